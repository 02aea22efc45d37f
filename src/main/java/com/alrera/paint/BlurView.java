package com.alrera.paint;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.util.Log;

/**
 * Preview of the blur amount: WeightView's paint and point size, drawn as a filled circle with a
 * BlurMaskFilter whose radius is the chosen point size.
 */
public class BlurView extends WeightView{
  
  public BlurView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  public BlurView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public BlurView(Context context) {
    super(context);
  }
  
  @Override
  public void onDraw(Canvas canvas){
    canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
    // BlurMaskFilter refuses a radius of 0, so sizes below 1 are drawn as 1.
    if(radius <= 0){
      radius = 1;
    }
    paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
    canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, Tools.numtodp(40, getContext()), paint);
    Log.d("paint","drawing on blurview");
  }
}

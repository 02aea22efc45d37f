package com.alrera.paint;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Preview of the blur amount: a filled circle drawn with a BlurMaskFilter whose radius is the
 * chosen point size.
 */
public class BlurView extends View{
  
  Paint paint;
  int radius;
  
  public BlurView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  public BlurView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  public BlurView(Context context) {
    super(context);
    init();
  }
  
  private void init(){
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.WHITE);
    paint.setStyle(Style.FILL);
  }
  
  public void setPointSize(int pointSize){
    radius=pointSize;
    invalidate();
  }
  
  @Override
  public void onDraw(Canvas canvas){
    super.onDraw(canvas);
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

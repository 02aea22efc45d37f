/*
 * Previews a stroke weight as a white filled circle centered in the view. setPointSize stores the
 * size and requests a redraw, and onDraw clears the canvas and paints the circle.
 */
package com.alrera.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class WeightView extends View{
  
  Paint paint;
  int radius;
  
  public WeightView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  public WeightView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  public WeightView(Context context) {
    super(context);
    init();
  }
  
  private void init(){
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.WHITE);
    paint.setTextSize(Tools.numtodp(15, getContext()));
    paint.setStyle(Style.FILL);
  }
  
  public void setPointSize(int pointSize){
    paint.setStrokeWidth(pointSize);
    radius=pointSize;
    invalidate();
  }
  
  @Override
  public void onDraw(Canvas canvas){
    super.onDraw(canvas);
    canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
    if((radius/2) <= 0){
      radius = 2;
    }
    // The size is used as the diameter: size 20 draws a circle of radius 10 px, while sizes below
    // 2 were raised to 2 above, giving radius 1.
    canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, radius/2, paint);
    Log.d("paint","drawing on weightview");
  }
}

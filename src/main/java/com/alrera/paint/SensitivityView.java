/*
 * Draws a white zigzag across the view to preview how the point size shapes a stroke. setPointSize
 * stores the size and requests a redraw. onDraw then clears the canvas and rebuilds the zigzag
 * from that size each time, placing a vertex every 31 dp and alternating above and below the
 * vertical center.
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

public class SensitivityView extends View{
  
  Paint paint;
  int radius;
  int num;
  int lastX;
  int lastY;
  int y;
  
  public SensitivityView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  public SensitivityView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  public SensitivityView(Context context) {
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
    // Sizes below 2 give a zero half-size, so the size is raised to 2 before drawing.
    if((radius/2) <= 0){
      radius = 2;
    }
    lastX = 0;
    lastY = canvas.getHeight()/2;
    num = 0;
    // zigzag line whose amplitude follows the point size
    for(int x = 0; x < canvas.getWidth(); x+=Tools.numtodp(31, getContext())){
      num++;
      if(num%2 == 0){
        y = (int) (-radius*1.5);
        Log.d("paint","down");
      }
      else{
        // Example: size 10 gives y = 15, so odd vertices sit 7 px above center (15/2 truncated)
        // and even ones sit 7 px below.
        y = (int) (radius*1.5);
        Log.d("paint","up");
      }
      // The first vertex is at x = 0 while lastX is still 0, so no segment is drawn until a second
      // vertex exists.
      if(lastX != 0)
        canvas.drawLine(lastX, lastY, x, (canvas.getHeight()/2 - y/2), paint);
      lastY = canvas.getHeight()/2 - y/2;
      lastX = x;
    }
    Log.d("paint","drawing on weightview");
  }
}

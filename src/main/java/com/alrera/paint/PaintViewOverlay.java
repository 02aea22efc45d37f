/*
 * PaintViewOverlay is a view layered over the painting that shows the stroke in progress. It keeps
 * an offscreen bitmap, sized by setSize. Each onDraw redraws the active PaintObject into that
 * bitmap in preview mode and copies the bitmap to the screen under the current zoom.
 * setUsingObject(false) commits the object to the selected layer and wipes the bitmap, and
 * clearObject hides the overlay and drops the object. Until setSize runs, the canvas is null and
 * nothing is drawn.
 */
package com.alrera.paint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

public class PaintViewOverlay extends SurfaceView {
	PaintView paintView;
	
	Bitmap overlayBitmap;
	PaintObject paintObject;
	Canvas overlayDrawCanvas;
	boolean usingObject;
	
	Paint p;
	
	@SuppressLint("NewApi")
	public PaintViewOverlay(Context context, PaintView pv) {
		super(context);
		paintView = pv;
		// setLayerType exists from API 11, so older versions skip it.
		if (Build.VERSION.SDK_INT > 10) {
			setLayerType(LAYER_TYPE_HARDWARE,null);
		}
		setWillNotDraw(false);
		Log.d("paint", "PAINTOVERLAY CREATED");
		p = new Paint();
	}
	
	public void setSize(int w,int h){
		overlayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		initCanvas();
	}
	
	public void initCanvas(){
		overlayDrawCanvas = new Canvas(overlayBitmap);
	}

	public void setPaintObject(PaintObject pt){
		paintObject = pt;
		if(paintObject != null){
			usingObject = true;
			if(this.getVisibility() != View.VISIBLE)
				this.setVisibility(View.VISIBLE);
		}
	}
	public PaintObject getObject(){
		return paintObject;
	}
	
	public void setUsingObject(boolean usingObj){
		usingObject = usingObj;
		
		// usingObject is already false when this commit runs, so PaintObject.draw also draws a
		// single pencil dot into the layer.
		if(usingObject == false && paintObject != null)
			paintObject.draw(paintView.layers.get(paintView.getSelectedLayer()).getCanvas(),null,null,false);
		if(overlayDrawCanvas != null){
			overlayDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}
	public void clearObject(){
		if(this.getVisibility() != View.INVISIBLE)
			this.setVisibility(View.INVISIBLE);
		paintObject = null;
		if(overlayDrawCanvas != null){
			overlayDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}
	public boolean isUsingObject(){
		return usingObject;
	}
	
	@Override  
    public void onDraw(Canvas c) { 
		super.onDraw(c);
		
		// The zoom transform is applied only when it is not the identity. The same test guards
		// restore, so save and restore stay paired.
		if(PaintView.zoomScaleFactor != 1f || PaintView.zoomXpos != 0 || PaintView.zoomYpos != 0){
			c.save();
			c.scale(PaintView.zoomScaleFactor, PaintView.zoomScaleFactor, paintView.getWidth()/2, paintView.getHeight()/2);
			c.translate(PaintView.zoomXpos,PaintView.zoomYpos);
		}
		
		// Brush strokes skip the clear because PaintObject draws only the new stamps in preview,
		// so earlier stamps must stay on the bitmap.
		if(overlayDrawCanvas != null && paintObject != null && paintObject.getStyle() != PaintViewStyle.TOOL_BRUSH){
			overlayDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		if(paintObject != null && overlayDrawCanvas != null){
			paintObject.draw(overlayDrawCanvas,null,null,true);
		}
		if(overlayBitmap != null)
			c.drawBitmap(overlayBitmap, 0, 0, p);
		
		if(MainActivity.paintView.isMicEnabled() || MainActivity.paintView.isSnoopEnabled()){
			p.setStrokeWidth(Tools.numtodp(3,getContext()));
			// The line is 10px long per unit of mic level.
			c.drawLine(0, 1, MainActivity.paintView.getMicLevel()*10, 1, p);
		}
		
		if(PaintView.zoomScaleFactor != 1f || PaintView.zoomXpos != 0 || PaintView.zoomYpos != 0)
			c.restore();
    }
}

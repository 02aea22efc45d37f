/*
 * Holds one drawing layer: an overlay bitmap with its canvas, a permanent bitmap that thumbnails
 * draw beneath it, and the layer's paint objects. setSize or initCanvas must run before getCanvas
 * returns a canvas or clearCanvas can draw.
 */
package com.alrera.paint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.util.Vector;

public class LayerView {

	Bitmap overlayBitmap;

	Bitmap perminantBitmap;
	PaintViewOverlay paintViewOverlay;
	boolean selectedLayer;

	Canvas overlayDrawCanvas;
	Vector<PaintObject> paintObjects = new Vector<PaintObject>();
	Vector<PaintObject> undoPaintObjects;

	@SuppressLint("NewApi")
	public LayerView(Context context, PaintView pv, PaintViewOverlay overlay) {
		paintViewOverlay = overlay;
	}

	/**
	 * Replaces any earlier overlay, so its pixels are lost, then asks the layers drawer to redraw
	 * its rows.
	 */
	public void setSize(int w, int h) {
		overlayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		initCanvas();
		MainActivity.layersDrawer.invalidateViews();
	}

	/**
	 * With no overlay but a permanent bitmap, this creates a blank overlay of the same size. With
	 * neither, the canvas stays as it was.
	 */
	public void initCanvas() {
		if(overlayBitmap!=null) {
			overlayDrawCanvas = new Canvas(overlayBitmap);
		}else if(perminantBitmap!=null){
			overlayBitmap = Bitmap.createBitmap(perminantBitmap.getWidth(), perminantBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			overlayDrawCanvas = new Canvas(overlayBitmap);
		}
	}

	public Canvas getCanvas() {
		return overlayDrawCanvas;
	}

	public Bitmap getBitmap() {
		return overlayBitmap;
	}

	public Bitmap getPerminantBitmap() {
		return perminantBitmap;
	}

	public void setIsSelectedLayer(boolean s) {
		selectedLayer = s;
	}

	public boolean isSelectedLayer() {
		return selectedLayer;
	}

	public void clearCanvas() {
		overlayDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	public void clearPaintObjects() {
		paintObjects.clear();
	}

	/**
	 * Returns the live vector, so a caller's edits change this layer's list.
	 */
	public Vector<PaintObject> getPaintObjects() {
		return paintObjects;
	}
}

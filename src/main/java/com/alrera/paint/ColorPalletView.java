/*
 * Draws a colour swatch as a rounded rectangle with corner radius 10. The swatch is filled with a
 * repeating bitmap from a drawable and tinted by the chosen colour, or filled with a seven-colour
 * sweep gradient when the rainbow effect is on. setColor, onDraw and the flags share one Paint,
 * and the bitmap and its shader are made lazily on the first draw.
 */
package com.alrera.paint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.alrera.lucidcolors.R;

@SuppressLint("DrawAllocation")
public class ColorPalletView extends ImageView {

	/**
	 * Shared by setColor and onDraw, and whichever of them runs first creates it.
	 */
	Paint p;
	Bitmap alphaBG;
	BitmapShader shader;
	boolean selected;
	boolean rainbowEffect;
	final int PADDING=4;
	int color;
	
	public ColorPalletView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public ColorPalletView(Context context) {
		super(context);
	}

	public void setColor(int c) {
		color=c;
		if (p == null) {
			p = new Paint(Paint.FILTER_BITMAP_FLAG);
		}
		p.setAntiAlias(true);
		// SRC_ATOP keeps the alpha of what is drawn, so the tint covers only the tiled bitmap's
		// opaque parts and a translucent colour lets the pattern show through.
		p.setColorFilter(new PorterDuffColorFilter(c, PorterDuff.Mode.SRC_ATOP));
		invalidate();
	}
	
	@Override
	public void setSelected(boolean selected) {
		this.selected=selected;
	}
	
	public void enableRainBowEffect(boolean enabled) {
		this.rainbowEffect = enabled;
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("LC", "drawing on pallet");
		if(alphaBG==null) {
			alphaBG=BitmapFactory.decodeResource(getContext().getResources(), R.drawable.color_pallet_alpha_bg);
		}
		if (p == null) {
			p = new Paint(Paint.FILTER_BITMAP_FLAG);
			p.setAntiAlias(true);
		}
		// Built once and kept on the Paint, so later non-rainbow draws reuse the same tiled
		// bitmap.
		if(shader==null) {
			shader = new BitmapShader(alphaBG, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
			p.setShader(shader);
		}
		
		if(rainbowEffect) {
			
			int[] mColors = new int[] { Color.parseColor("#F76D6D"), Color.parseColor("#F76DF2"), Color.parseColor("#846DF7"),
					Color.parseColor("#6DBEF7"), Color.parseColor("#6DF76F"), Color.parseColor("#F7F76D"), Color.parseColor("#F7BB6D") };

			// The gradient sweeps around the view's centre, and null positions space the seven
			// colours evenly. The colour filter is cleared next so the tint does not cover the
			// gradient.
			Shader s = new SweepGradient(getWidth() / 2, getHeight() / 2, mColors, null);
			p.setShader(s);
			p.setColorFilter(null);
			if(selected) {
				// A selected swatch fills the whole view.
				canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10, 10, p);
			}else {
				// An unselected swatch is inset by half the padding value on each side. For
				// example, if Tools.numtodp(PADDING, ...) gives 4, a 100x100 view draws from (2,2)
				// to (98,98).
				canvas.drawRoundRect(new RectF(Tools.numtodp(PADDING,getContext()) / 2, Tools.numtodp(PADDING, getContext()) / 2,
						getWidth() - Tools.numtodp(PADDING, getContext()) / 2, getHeight() - Tools.numtodp(PADDING, getContext()) / 2), 10, 10, p);
			}
		}else {
			if(selected) {
				canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10, 10, p);
			}else {
				canvas.drawRoundRect(new RectF(Tools.numtodp(PADDING, getContext()) / 2, Tools.numtodp(PADDING, getContext()) / 2,
						getWidth() - Tools.numtodp(PADDING, getContext()) / 2, getHeight() - Tools.numtodp(PADDING, getContext()) / 2), 10, 10, p);
			}
		}

	}
}

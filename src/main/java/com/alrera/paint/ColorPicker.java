package com.alrera.paint;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alrera.lucidcolors.R;

/**
 * The library's colour wheel, plus isCenterPressed(): a press on the centre, which the library
 * ignores while the old centre colour is hidden, calls the OnColorSelectedListener on release.
 */
public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker {

	boolean centerPressed;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isCenterPressed() {
		return centerPressed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The library scales its centre radius with the measured wheel, which is half the
			// smaller side less the wheel thickness and the pointer halo.
			Resources res = getResources();
			float wheelRadius = Math.min(getWidth(), getHeight()) / 2 - res.getDimensionPixelSize(R.dimen.color_wheel_thickness)
					- res.getDimensionPixelSize(R.dimen.color_pointer_halo_radius);
			float centerRadius = res.getDimensionPixelSize(R.dimen.color_center_radius) * wheelRadius
					/ res.getDimensionPixelSize(R.dimen.color_wheel_radius);
			centerPressed = Math.abs(event.getX() - getWidth() / 2f) <= centerRadius
					&& Math.abs(event.getY() - getHeight() / 2f) <= centerRadius;
		}
		if (!centerPressed) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && getOnColorSelectedListener() != null) {
			getOnColorSelectedListener().onColorSelected(getColor());
		}
		return true;
	}
}

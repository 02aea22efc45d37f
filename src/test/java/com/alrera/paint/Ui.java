package com.alrera.paint;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

/** Starts the app as its host does and touches its views as a finger would. */
final class Ui {
	private Ui() {
	}

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Down on the first point, a move through each next one, up on the last. */
	static void stroke(View v, float... xy) {
		touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}
}

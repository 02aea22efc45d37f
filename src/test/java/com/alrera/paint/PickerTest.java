/*
 * Robolectric tests of the picker screens opened directly with the extras MainActivity would send.
 * Each test reads what the screen hands back through its result code and result intent. Bar
 * pickers show the bar's progress plus one, and the colour picker returns its colour and the
 * colorid it was given.
 */
package com.alrera.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrera.lucidcolors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {

	/**
	 * MainActivity.c is used as the intent's context, so Ui.start() must run before any screen is
	 * opened here.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras.setClass(MainActivity.c, screen)).setup().get();
	}

	/**
	 * Back on a screen opened for a result ends in its finish(); Robolectric's shadow of
	 * onBackPressed skips that override, so the tests call it as Android does.
	 */
	private static void back(Activity a) {
		a.finish();
	}

	/**
	 * The default of -1 makes a missing "weight" extra fail the comparison instead of passing by
	 * chance.
	 */
	private static int weightReturned(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getIntExtra("weight", -1);
	}

	@Test
	public void barPickersPreviewTheBarAndReturnProgressPlusOne() {
		MainActivity main = Ui.start();
		Intent in = new Intent().putExtra("currentweight", 10);

		WeightPickerActivity weight = open(WeightPickerActivity.class, in);
		// A current weight of 10 shows as progress 9: the bar holds the value minus one.
		assertEquals(9, weight.weightBar.getProgress());
		weight.weightBar.setProgress(29);
		assertEquals(30, weight.weightView.radius);
		// Moving the bar also updates the weight label on the main screen while the picker is
		// still open.
		assertEquals("30", ((TextView) main.findViewById(R.id.sidebar_style_weight)).getText().toString());
		weight.findViewById(R.id.done).performClick();
		assertEquals(30, weightReturned(weight));

		BlurPickerActivity blur = open(BlurPickerActivity.class, in);
		blur.blurBar.setProgress(4);
		assertEquals(5, blur.blurView.radius);
		back(blur);
		// Back returns the bar's value with RESULT_OK, just as the done button does.
		assertEquals(5, weightReturned(blur));

		SensitivityPickerActivity sensitivity = open(SensitivityPickerActivity.class, in);
		sensitivity.sensitivityBar.setProgress(49);
		assertEquals(50, sensitivity.sensitivityView.radius);
		sensitivity.findViewById(R.id.done).performClick();
		assertEquals(50, weightReturned(sensitivity));
	}

	@Test
	public void colorPickerReturnsItsColourAndClosesOnTheCentre() {
		Ui.start();
		ColorPickerActivity bg = open(ColorPickerActivity.class,
				new Intent().putExtra("colorid", 10).putExtra("currentcolor", 0xff2040a0));
		// Colour id 10 hides the opacity bar, while id 2 below shows it.
		assertEquals(View.GONE, bg.findViewById(R.id.opacitybar).getVisibility());
		back(bg);
		assertEquals(10, shadowOf(bg).getResultIntent().getIntExtra("colorid", -1));
		// Backing out returns the colour the screen was opened with, unchanged.
		assertEquals(0xff2040a0, shadowOf(bg).getResultIntent().getIntExtra("color", 0));

		ColorPickerActivity swatch = open(ColorPickerActivity.class,
				new Intent().putExtra("colorid", 2).putExtra("currentcolor", 0xff20a040));
		assertEquals(View.VISIBLE, swatch.findViewById(R.id.opacitybar).getVisibility());
		ColorPicker picker = swatch.picker;
		// A press off the centre leaves the screen open.
		Ui.touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 2);
		Ui.touch(picker, MotionEvent.ACTION_UP, picker.getWidth() / 2f, 2);
		assertTrue(!swatch.isFinishing());
		Ui.touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 2f);
		Ui.touch(picker, MotionEvent.ACTION_UP, picker.getWidth() / 2f, picker.getHeight() / 2f);
		assertTrue(swatch.isFinishing());
		assertEquals(2, shadowOf(swatch).getResultIntent().getIntExtra("colorid", -1));
		assertEquals(picker.getColor(), shadowOf(swatch).getResultIntent().getIntExtra("color", 0));
	}
}

/*
 * Robolectric tests of the colour controls: choosing swatches, picking a colour through
 * ColorPickerActivity, the rainbow swatch, the background colour and the eyedropper. Each is
 * checked by the colour that a stroke leaves on the first layer. Every test starts a fresh
 * MainActivity with a pen size of 10 and reads shared state through MainActivity's statics.
 * pickThroughSwatch drives the whole round trip: the swatch tap starts the picker, the picker
 * activity is built from that intent, and its result is handed back to MainActivity's
 * onActivityResult.
 */
package com.alrera.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alrera.lucidcolors.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorTest {
	MainActivity main;
	PaintView pv;

	@Before
	public void start() {
		main = Ui.start();
		pv = MainActivity.paintView;
		// A 10 px pen keeps strokes at y 100 and y 150 well apart.
		pv.setSize(10);
	}

	ColorPalletView swatch(int id) {
		return (ColorPalletView) main.findViewById(id);
	}

	/**
	 * Strokes from x 50 to x 150 along y and returns the pixel at its middle, x 100, from layer
	 * 0's bitmap.
	 */
	int strokeColor(int y) {
		Ui.stroke(pv, 50, y, 150, y);
		return pv.layers.get(0).getBitmap().getPixel(100, y);
	}

	/** Taps the swatch, runs the ColorPickerActivity it starts, picks the colour there and returns. */
	void pickThroughSwatch(int swatchId, int expectedId, int color) {
		// A colour swatch starts the picker only if it is already active, which is why callers tap
		// it once first; the background swatch starts the picker on any tap.
		swatch(swatchId).performClick();
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(expectedId, started.getIntExtra("colorid", -1));
		assertEquals(swatch(swatchId).color, started.getIntExtra("currentcolor", 0));
		// The picker is built from the very intent that MainActivity started, so it sees the
		// colorid and currentcolor extras.
		ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, started).setup().get();
		picker.picker.setColor(color);
		picker.finish();
		// Delivers the picker's result intent as a returned result, which runs
		// MainActivity.onActivityResult with COLOR_REQUEST.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void chosenSwatchColoursTheNextStroke() {
		// Swatch 0 starts with the paint view's own colour, black here, and swatch 2 starts green.
		assertEquals(Color.BLACK, strokeColor(100));
		swatch(R.id.color_2).performClick();
		assertTrue(swatch(R.id.color_2).selected);
		assertFalse(swatch(R.id.color_0).selected);
		assertEquals(2, MainActivity.activeColor);
		assertEquals(Color.GREEN, strokeColor(150));
		// A tap on an inactive swatch only selects it.
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void pickedColourReachesItsSwatchAndTheNextStroke() {
		swatch(R.id.color_3).performClick();
		pickThroughSwatch(R.id.color_3, 3, 0xff804020);
		assertEquals(0xff804020, swatch(R.id.color_3).color);
		assertEquals(0xff804020, strokeColor(100));
	}

	@Test
	public void rainbowStrokesTakeRandomColours() {
		swatch(R.id.color_5).performClick();
		assertEquals(5, MainActivity.activeColor);
		// Replacing the shared Random with a seeded one makes the rainbow colours predictable. A
		// second Random(7), drawing three nextInt(255) per stroke, yields the same red, green and
		// blue values, each 0 to 254, with alpha 255.
		PaintView.rand = new Random(7);
		Random same = new Random(7);
		for (int y : new int[] { 100, 150 }) {
			int expected = Color.argb(255, same.nextInt(255), same.nextInt(255), same.nextInt(255));
			assertEquals(expected, strokeColor(y));
		}
		// The rainbow swatch has no colour to pick.
		swatch(R.id.color_5).performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void backgroundColourIsDrawnUnderTheLayersAndTintsTheBars() {
		strokeColor(100);
		// The background swatch sends colour id 10, BACKGROUND_COLOR_ID, so the result goes to
		// setBGColor and not to the stroke colour.
		pickThroughSwatch(R.id.color_background, 10, 0xff3060c0);
		assertEquals(0xff3060c0, swatch(R.id.color_background).color);
		Bitmap shown = Bitmap.createBitmap(pv.getWidth(), pv.getHeight(), Bitmap.Config.ARGB_8888);
		pv.draw(new Canvas(shown));
		// The pixel at (100,200) has no stroke, so it shows the background; (100,100) shows the
		// black stroke drawn over it.
		assertEquals(0xff3060c0, shown.getPixel(100, 200));
		assertEquals(Color.BLACK, shown.getPixel(100, 100));

		int tinted = 0;
		// The tint views are children of the decor view, found by a ColorDrawable background in
		// the new colour.
		ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			View bar = decor.getChildAt(i);
			if (bar.getBackground() instanceof ColorDrawable && ((ColorDrawable) bar.getBackground()).getColor() == 0xff3060c0) {
				tinted++;
			}
		}
		// The status bar, and the navigation bar where the host has one.
		assertEquals(MainActivity.tintManager.getConfig().hasNavigtionBar() ? 2 : 1, tinted);
	}

	@Test
	public void eyedropperTakesADrawnColourAndKeepsTheCurrentOneOnBlank() {
		// Swatch 1 is red and swatch 3 is blue, so a red result after the pick shows that the
		// colour came from the drawn pixel and not from the active swatch.
		swatch(R.id.color_1).performClick();
		strokeColor(100);
		swatch(R.id.color_3).performClick();
		main.findViewById(R.id.pick_color).performClick();
		Ui.touch(pv, MotionEvent.ACTION_DOWN, 100, 100);
		assertTrue(PaintView.colorPickerPreview.showPreview);
		Ui.touch(pv, MotionEvent.ACTION_UP, 100, 100);
		assertEquals(Color.RED, pv.getColor());
		// Each press of pick_color gives one pick, since the flag is off again after the release.
		assertFalse(pv.colorPicking);
		assertEquals(Color.RED, strokeColor(150));

		main.findViewById(R.id.pick_color).performClick();
		// The pixel at (100,300) was never drawn on, and the colour stays red.
		Ui.touch(pv, MotionEvent.ACTION_DOWN, 100, 300);
		Ui.touch(pv, MotionEvent.ACTION_UP, 100, 300);
		assertEquals(Color.RED, pv.getColor());
	}
}

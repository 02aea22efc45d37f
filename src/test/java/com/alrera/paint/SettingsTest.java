/*
 * Robolectric tests of the drawer's tool, stroke, mirror, effect and picker controls, checked by
 * the pixels each stroke leaves on layer 0. Every test paints in opaque red. draw() clears the
 * paint before each stroke, so each check sees one stroke alone. Picker round trips are simulated
 * by catching the started intent and feeding a result back to MainActivity.
 */
package com.alrera.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.alrera.lucidcolors.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	static final int RED = 0xffff0000;
	MainActivity main;
	PaintView pv;

	@Before
	public void start() {
		main = Ui.start();
		pv = MainActivity.paintView;
		pv.setColor(RED);
	}

	void click(int id) {
		main.findViewById(id).performClick();
	}

	Bitmap layer() {
		return pv.layers.get(0).getBitmap();
	}

	/** Draws the stroke on an empty layer and returns a copy of what it left. */
	Bitmap draw(float... xy) {
		pv.clearPaint();
		Ui.stroke(pv, xy);
		return layer().copy(Bitmap.Config.ARGB_8888, false);
	}

	@Test
	public void eachToolDrawsAsItsCodeSays() {
		pv.setSize(20);
		click(R.id.tool_brush);
		draw(100, 100, 110, 100);
		assertEquals(RED, layer().getPixel(100, 100));
		assertEquals(0, layer().getPixel(100, 115));

		click(R.id.tool_shape);
		// The three points make a triangle, and (100,80) lies inside it, so the shape tool fills
		// the area.
		draw(50, 50, 150, 50, 100, 150);
		assertEquals(RED, layer().getPixel(100, 80));

		click(R.id.tool_rectangle);
		draw(50, 50, 100, 100, 150, 150);
		// Corners at (50,50) and (150,150) put x=140 inside the rectangle and x=160 outside.
		assertEquals(RED, layer().getPixel(140, 60));
		assertEquals(0, layer().getPixel(160, 60));

		click(R.id.tool_pencil);
		draw(50, 50, 150, 50, 100, 150);
		// The pencil draws only the path, so the inside of the triangle stays empty.
		assertEquals(0, layer().getPixel(100, 80));
		click(R.id.tool_eraser);
		// No clear here: the eraser crosses the pencil's top edge at x=100, removing (100,50) but
		// leaving (60,50).
		Ui.stroke(pv, 100, 30, 100, 70);
		assertEquals(0, layer().getPixel(100, 50));
		assertEquals(RED, layer().getPixel(60, 50));
	}

	@Test
	public void outlineClearsTheMiddleOfTheStroke() {
		pv.setSize(20);
		click(R.id.stroke_outline);
		draw(50, 100, 150, 100);
		assertEquals(0, layer().getPixel(100, 100));
		// With size 20 the half-width is 10, so y=109 is on the kept rim and fully opaque.
		assertEquals(255, Color.alpha(layer().getPixel(100, 109)));
		click(R.id.stroke_fill);
		draw(50, 100, 150, 100);
		assertEquals(RED, layer().getPixel(100, 100));
	}

	@Test
	public void mirrorModesRepeatTheStroke() {
		int w = PaintView.width, h = PaintView.height;
		// Each row is a mirror control followed by the points it must paint. The stroke's midpoint
		// (75,100) is reflected across the width, the height or both.
		int[][] mirrors = { { R.id.mirror_none }, { R.id.mirror_x, w - 75, 100 }, { R.id.mirror_y, 75, h - 100 },
				{ R.id.mirror_both, w - 75, 100, 75, h - 100, w - 75, h - 100 } };
		for (int[] m : mirrors) {
			click(m[0]);
			draw(50, 100, 100, 100);
			assertEquals(RED, layer().getPixel(75, 100));
			int drawn = 0;
			for (int[] p : new int[][] { { w - 75, 100 }, { 75, h - 100 }, { w - 75, h - 100 } }) {
				drawn += layer().getPixel(p[0], p[1]) == RED ? 1 : 0;
			}
			// Catches extra copies as well: none expects 0 of the three reflections, x and y
			// expect 1 each, and both expects 3.
			assertEquals((m.length - 1) / 2, drawn);
			for (int i = 1; i < m.length; i += 2) {
				assertEquals(RED, layer().getPixel(m[i], m[i + 1]));
			}
		}
	}

	@Test
	public void eachEffectChangesTheStroke() {
		pv.setSize(6);
		float[] touches = { 40, 100, 80, 110, 130, 100, 180, 120, 230, 100, 260, 140 };
		Bitmap plain = draw(touches);
		int[] effects = { R.id.effect_scrawl, R.id.effect_speed, R.id.effect_gradient, R.id.effect_splatter,
				R.id.effect_displace, R.id.effect_shadow, R.id.effect_blur, R.id.effect_connect, R.id.effect_connect_all };
		for (int effect : effects) {
			click(effect);
			assertFalse("effect " + main.getResources().getResourceEntryName(effect), plain.sameAs(draw(touches)));
			// Clicking again turns the effect off, so each one is tested alone.
			click(effect);
		}
		// With every effect off again, the stroke matches the first one pixel for pixel.
		assertTrue(plain.sameAs(draw(touches)));
	}

	/** Opens the picker that the drawer control starts and hands its weight back to the main screen. */
	void pick(int control, Class<? extends Activity> screen, int expectedCurrent, int weight) {
		click(control);
		// Checks the screen and current value the control passes, then hands a result to main as
		// if the picker had returned.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(expectedCurrent, started.getIntExtra("currentweight", -1));
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("weight", weight));
	}

	@Test
	public void pickersFromTheDrawerChangeTheNextStroke() {
		pick(R.id.sidebar_style_weight, WeightPickerActivity.class, 4, 30);
		assertEquals("30", ((TextView) main.findViewById(R.id.sidebar_style_weight)).getText().toString());
		draw(50, 100, 150, 100);
		// Weight 30 paints to y=114 but not y=117, about 15 pixels each side of the line at y=100.
		assertEquals(RED, layer().getPixel(100, 114));
		assertEquals(0, layer().getPixel(100, 117));

		click(R.id.effect_blur);
		pick(R.id.blur_amount, BlurPickerActivity.class, 10, 1);
		draw(50, 100, 150, 100);
		assertEquals(0, Color.alpha(layer().getPixel(100, 125)));
		// The current value sent is now 1, the result of the previous pick.
		pick(R.id.blur_amount, BlurPickerActivity.class, 1, 30);
		draw(50, 100, 150, 100);
		assertNotEquals(0, Color.alpha(layer().getPixel(100, 125)));

		pick(R.id.sensitivity, SensitivityPickerActivity.class, 50, 80);
		assertEquals(80, pv.getMicSensitivity());
		// Snoop sensitivity is held as a fraction of 127: 80 maps to about 0.63, and times 127
		// plus 0.5 rounds back to 80.
		assertEquals(80, (int) (127 * pv.getSnoopSensitivity() + 0.5f));
	}
}

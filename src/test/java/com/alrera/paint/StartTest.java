/*
 * Robolectric tests of the start state and of a first stroke and tap: one layer sized to the view,
 * a weight label of 4, and red strokes landing on layer 0.
 */
package com.alrera.paint;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.alrera.lucidcolors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void appStartsWithOneLayerAndTheWeightLabel() {
		MainActivity a = Ui.start();
		assertEquals(1, MainActivity.layersDrawer.getAdapter().getCount());
		Bitmap layer = MainActivity.paintView.layers.get(0).getBitmap();
		assertEquals(MainActivity.paintView.getWidth(), layer.getWidth());
		assertEquals(MainActivity.paintView.getHeight(), layer.getHeight());
		assertEquals("4", ((TextView) a.findViewById(R.id.sidebar_style_weight)).getText().toString());
	}

	@Test
	public void pencilStrokeAndTapLandOnLayerZero() {
		Ui.start();
		PaintView pv = MainActivity.paintView;
		pv.setColor(0xffff0000);
		pv.setSize(10);
		Ui.stroke(pv, 50, 100, 100, 100, 150, 100);
		Bitmap layer = pv.layers.get(0).getBitmap();
		assertEquals(0xffff0000, layer.getPixel(100, 100));
		assertEquals(0xffff0000, layer.getPixel(100, 103));
		// Size 10 gives a half-width of 5 around y=100: y=103 is painted and y=107 is not.
		assertEquals(0, layer.getPixel(100, 107));
		assertEquals(0, layer.getPixel(100, 200));

		// A single point sends only down and up, and that still leaves a dot, which y=210 shows
		// stays small.
		Ui.stroke(pv, 100, 200);
		assertEquals(0xffff0000, layer.getPixel(100, 200));
		assertEquals(0, layer.getPixel(100, 210));
	}
}

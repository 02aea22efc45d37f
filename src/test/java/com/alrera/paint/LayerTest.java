/*
 * Robolectric tests of layers, undo/redo/clear and pinch zoom, driven through MainActivity's
 * controls and touch events on the shared PaintView. Each test starts a fresh activity and reads
 * results from layer bitmaps, layer-drawer rows or a full render of the view. Redraws queued as
 * AsyncTasks wait on a paused executor until a test runs them, so those tests must drain it before
 * asserting. Zoom state lives in static PaintView fields, so it is reset after every test.
 */
package com.alrera.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alrera.lucidcolors.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerTest {
	MainActivity main;
	PaintView pv;
	/**
	 * Queued AsyncTask work stays here until runAll() is called, which lets a test choose when
	 * background redraws finish.
	 */
	PausedExecutorService background = new PausedExecutorService();

	@Before
	public void start() {
		main = Ui.start();
		pv = MainActivity.paintView;
		pv.setSize(20);
		// Routing AsyncTasks to the paused executor must happen before any control that queues
		// work is clicked.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/**
	 * The zoom fields are static, so a test that leaves zoom or edit mode on would change how
	 * later tests map touches.
	 */
	@After
	public void leaveZoom() {
		pv.setIsInEditMode(false);
		pv.cancelZoom();
	}

	int pixel(int layer, int x, int y) {
		return pv.layers.get(layer).getBitmap().getPixel(x, y);
	}

	/**
	 * Idling the main looper first lets the drawer lay out rows for any pending adapter change;
	 * getChildAt then returns the visible row at that position.
	 */
	View row(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return MainActivity.layersDrawer.getChildAt(position);
	}

	/**
	 * Renders the whole view, so the result is the stack of all layers rather than one layer's
	 * bitmap.
	 */
	int shown(int x, int y) {
		Bitmap b = Bitmap.createBitmap(pv.getWidth(), pv.getHeight(), Bitmap.Config.ARGB_8888);
		pv.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	@Test
	public void strokesGoToTheSelectedLayerAndItsThumbnail() {
		main.findViewById(R.id.add_layer).performClick();
		assertEquals(2, pv.layers.size());
		assertEquals(1, pv.getSelectedLayer());
		Ui.stroke(pv, 50, 100, 150, 100);
		assertEquals(Color.BLACK, pixel(1, 100, 100));
		assertEquals(0, pixel(0, 100, 100));

		// Clicking row 0 selects the bottom layer, so the next stroke must land there and not on
		// layer 1.
		assertTrue(MainActivity.layersDrawer.performItemClick(row(0), 0, 0));
		assertEquals(0, pv.getSelectedLayer());
		Ui.stroke(pv, 50, 300, 150, 300);
		assertEquals(Color.BLACK, pixel(0, 100, 300));
		assertEquals(0, pixel(1, 100, 300));

		Bitmap thumb = ((BitmapDrawable) ((ImageView) row(1).findViewById(R.id.layer)).getDrawable()).getBitmap();
		// The thumbnail point is the canvas point scaled by 500 over the view size; multiplying
		// before dividing keeps integer division from truncating to 0. Were the view 1000 wide,
		// x=100 would map to 50.
		assertEquals(Color.BLACK, thumb.getPixel(100 * 500 / pv.getWidth(), 100 * 500 / pv.getHeight()));
		assertEquals(0, thumb.getPixel(100 * 500 / pv.getWidth(), 300 * 500 / pv.getHeight()));
	}

	@Test
	public void removingALayerTakesItsPixelsOffButNotTheLastLayer() {
		// A single layer has no remove button, so it can't be deleted.
		assertEquals(View.GONE, row(0).findViewById(R.id.layer_remove).getVisibility());
		main.findViewById(R.id.add_layer).performClick();
		Ui.stroke(pv, 50, 100, 150, 100);
		assertEquals(Color.BLACK, shown(100, 100));
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.layer_remove).getVisibility());
		row(1).findViewById(R.id.layer_remove).performClick();
		assertEquals(1, pv.layers.size());
		assertTrue(pv.layers.get(0).isSelectedLayer());
		// With the stroked layer gone, the composited render falls back to white at the stroke's
		// point.
		assertEquals(Color.WHITE, shown(100, 100));
		assertEquals(1, MainActivity.layersDrawer.getAdapter().getCount());
		assertEquals(View.GONE, row(0).findViewById(R.id.layer_remove).getVisibility());
	}

	/** Clicks the control, then runs the background redraw that it queued and its result. */
	void click(int id) {
		// Draining the executor and then the main looper runs the queued redraw and then delivers
		// its result, so pixels can be read right after.
		main.findViewById(id).performClick();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void undoRedoAndClear() {
		Ui.stroke(pv, 50, 100, 150, 100);
		Ui.stroke(pv, 50, 200, 150, 200);
		click(R.id.undo);
		assertEquals(Color.BLACK, pixel(0, 100, 100));
		assertEquals(0, pixel(0, 100, 200));
		click(R.id.redo);
		assertEquals(Color.BLACK, pixel(0, 100, 200));
		click(R.id.clear);
		assertEquals(0, pixel(0, 100, 100));
		assertEquals(0, pixel(0, 100, 200));
		// Clear leaves nothing to redo: the second stroke stays gone.
		click(R.id.redo);
		assertEquals(0, pixel(0, 100, 200));

		// A stroke undone on one layer is redone on that layer only.
		Ui.stroke(pv, 50, 300, 150, 300);
		click(R.id.undo);
		// The undone stroke was on layer 0; redoing while the new layer 1 is selected leaves layer
		// 1 empty.
		click(R.id.add_layer);
		click(R.id.redo);
		assertEquals(0, pixel(1, 100, 300));
		assertTrue(MainActivity.layersDrawer.performItemClick(row(0), 0, 0));
		click(R.id.redo);
		assertEquals(Color.BLACK, pixel(0, 100, 300));
	}

	/**
	 * Sends one finger down at cx-50, adds a second pointer (index 1) at cx+50, then spreads both
	 * out by 25 per step, to 150 each side at step 4. The gap grows from 100 to 300, three times
	 * wider, which the view reads as a zoom in.
	 */
	static void pinch(View v, float cx, float cy) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
		for (int step = 0; step <= 4; step++) {
			float half = 50 + 25 * step;
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			coords[0].x = cx - half;
			coords[1].x = cx + half;
			coords[0].y = coords[1].y = cy;
			coords[0].pressure = coords[1].pressure = 1;
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			// Arguments after the coordinates are meta and button state 0, x and y precision 1,
			// then device, edge flags, source and flags all 0.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx, cy, 0));
	}

	@Test
	public void pinchZoomsIntoEditModeWhereADragPansAndTheButtonsWork() {
		pinch(pv, 160, 235);
		assertTrue(pv.isCanvasInEditMode());
		assertTrue(PaintView.zoomScaleFactor > 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.check).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.menu).getVisibility());

		// In edit mode a drag pans instead of painting, so layer 0 stays empty and the x offset
		// moves.
		Ui.stroke(pv, 100, 100, 130, 110, 160, 120);
		assertEquals(0, pixel(0, 130, 110));
		assertNotEquals(0, PaintView.zoomXpos, 0.1f);

		main.findViewById(R.id.zoom_center).performClick();
		assertEquals(0, PaintView.zoomXpos, 0.1f);
		assertEquals(1, PaintView.zoomScaleFactor, 0.01f);
		pinch(pv, 160, 235);
		// Unlike zoom_center, zoom_100 is checked with no tolerance: scale exactly 1 and y offset
		// exactly 0.
		main.findViewById(R.id.zoom_100).performClick();
		assertEquals(1, PaintView.zoomScaleFactor, 0f);
		assertEquals(0, PaintView.zoomYpos, 0f);

		main.findViewById(R.id.check).performClick();
		assertFalse(pv.isCanvasInEditMode());
		assertEquals(View.GONE, main.findViewById(R.id.check).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.zoom_100).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
		assertEquals(main.getResources().getColor(R.color.action_bar),
				((ColorDrawable) main.findViewById(R.id.action_bar).getBackground()).getColor());
		Ui.stroke(pv, 100, 100, 130, 110, 160, 120);
		assertEquals(Color.BLACK, pixel(0, 130, 110));

		main.findViewById(R.id.menu).performClick();
		// The drawer slides as frames are drawn.
		Canvas frame = new Canvas(Bitmap.createBitmap(pv.getWidth(), pv.getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty 16 ms steps give about one second of frames for the open animation to finish.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			main.getWindow().getDecorView().draw(frame);
		}
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(MainActivity.settingsDrawer));
	}
}

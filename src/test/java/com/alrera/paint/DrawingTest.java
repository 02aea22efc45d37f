/*
 * Robolectric tests that saving and opening drawings, and saving a flat image, work end to end. A
 * drawing is saved as a folder of layer PNGs, with its background colour kept in the default
 * shared preferences. The tests list these folders in OpenDrawingActivity's grid, open one back
 * into the paint view and delete one through its long-press dialog. They check what each step
 * leaves on disk, in preferences and on screen. The image test registers LegacyMediaProvider under
 * the MediaStore authority to see what is handed to the gallery. Each test starts a fresh
 * MainActivity with a 20 px pen.
 */
package com.alrera.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.alrera.lucidcolors.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
	MainActivity main;
	PaintView pv;
	/**
	 * Holds the intent that openScreen saw started, so the result can later be delivered against
	 * it.
	 */
	Intent openStarted;

	/**
	 * The gallery of a device on which this app, targeting SDK 22, keeps legacy storage: it takes
	 * the file path in _data, which Robolectric's own media provider refuses.
	 */
	public static class LegacyMediaProvider extends ContentProvider {
		/**
		 * Stores every inserted row in order; insert returns an id equal to the row count, so the
		 * first row gets id 1.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/**
		 * The remaining operations answer nothing, since the test reads only the inserted rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void start() {
		main = Ui.start();
		pv = MainActivity.paintView;
		pv.setSize(20);
	}

	void click(int id) {
		main.findViewById(id).performClick();
	}

	/** A drawing of two layers, a stroke at y on each, on the given background. */
	void saveDrawing(int background, int y0, int y1) {
		pv.setBGColor(background);
		// add_layer appends a second layer and selects it, so layer 0 has to be selected again
		// before drawing on it.
		click(R.id.add_layer);
		pv.setSelectedLayer(0);
		Ui.stroke(pv, 50, y0, 150, y0);
		pv.setSelectedLayer(1);
		Ui.stroke(pv, 50, y1, 150, y1);
		click(R.id.save_drawing);
	}

	/**
	 * Clicks open, checks that the started intent targets OpenDrawingActivity, and sets that
	 * activity up from the same intent.
	 */
	OpenDrawingActivity openScreen() {
		click(R.id.open_drawing);
		openStarted = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(OpenDrawingActivity.class.getName(), openStarted.getComponent().getClassName());
		return Robolectric.buildActivity(OpenDrawingActivity.class, openStarted).setup().get();
	}

	@Test
	public void savedDrawingsShowAndOpenWithTheirLayersAndBackground() throws Exception {
		saveDrawing(0xff80c0ff, 100, 200);
		// Dropping the second layer makes the second drawing start from one layer, so
		// saveDrawing's add_layer again makes two.
		pv.layers.remove(1);
		pv.clearPaint();
		saveDrawing(0xffffe080, 300, 400);
		// A layer file that does not decode, as a save cut short leaves it, is passed over.
		for (File folder : new File(main.getApplicationInfo().dataDir + "/drawings/").listFiles()) {
			// An empty 0002.png sorts after the two real layers. openDrawing skips it because
			// BitmapFactory returns null for it, so the opened drawing still has 2 layers.
			assertTrue(new File(folder, "0002.png").createNewFile());
		}

		OpenDrawingActivity screen = openScreen();
		GridView grid = (GridView) screen.findViewById(R.id.open_drawing_grid);
		// The grid has one entry per saved folder. Their order is not assumed, so the loop finds
		// the blue drawing by its thumbnail's background.
		assertEquals(2, grid.getAdapter().getCount());
		int pick = -1;
		for (int i = 0; i < 2; i++) {
			ImageView thumbnail = (ImageView) grid.getAdapter().getView(i, null, grid);
			int background = ((ColorDrawable) thumbnail.getBackground()).getColor();
			int strokeY = background == 0xff80c0ff ? 100 : 300;
			pick = background == 0xff80c0ff ? i : pick;
			assertEquals(i == pick ? 0xff80c0ff : 0xffffe080, background);
			Bitmap drawn = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
			// Checks the thumbnail at the view point (100, strokeY) scaled by 500 over the view's
			// width and height, where layer 0's black stroke should show.
			assertEquals(Color.BLACK, drawn.getPixel(100 * 500 / pv.getWidth(), strokeY * 500 / pv.getHeight()));
		}
		// Tapping the blue drawing finishes the screen with its result, which is then delivered to
		// MainActivity as OPEN_DRAWING_REQUEST.
		grid.performItemClick(null, pick, pick);
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(openStarted, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

		// There are two layers, not three, because the empty file was passed over. The background
		// comes back from preferences, and layer 0 is selected.
		assertEquals(2, pv.layers.size());
		assertEquals(0xff80c0ff, pv.getBGColor());
		assertEquals(0, pv.getSelectedLayer());
		assertEquals(Color.BLACK, pv.layers.get(0).getPerminantBitmap().getPixel(100, 100));
		// A pixel that no stroke touched reads 0, fully transparent, so each layer holds only its
		// own stroke.
		assertEquals(0, pv.layers.get(0).getPerminantBitmap().getPixel(100, 200));
		assertEquals(Color.BLACK, pv.layers.get(1).getPerminantBitmap().getPixel(100, 200));
		assertEquals(0, pv.layers.get(1).getPerminantBitmap().getPixel(100, 300));

		pv.setColor(Color.RED);
		// A red vertical stroke on layer 0 crosses its loaded black stroke at (100,100). With the
		// 20 px pen it spans x 90 to 110, so the black at (60,100) stays, while layer 1's stroke
		// at y 200 and the background at y 300 show through.
		Ui.stroke(pv, 100, 50, 100, 150);
		Bitmap shown = Bitmap.createBitmap(pv.getWidth(), pv.getHeight(), Bitmap.Config.ARGB_8888);
		pv.draw(new Canvas(shown));
		assertEquals(Color.RED, shown.getPixel(100, 100));
		assertEquals(Color.BLACK, shown.getPixel(60, 100));
		assertEquals(Color.BLACK, shown.getPixel(100, 200));
		assertEquals(0xff80c0ff, shown.getPixel(100, 300));
	}

	@Test
	public void longPressDeletesADrawingAndAnEmptyListShowsNothing() {
		// With nothing saved yet, the grid is empty.
		assertEquals(0, ((GridView) openScreen().findViewById(R.id.open_drawing_grid)).getAdapter().getCount());

		saveDrawing(0xff80c0ff, 100, 200);
		File folder = new File(main.getApplicationInfo().dataDir + "/drawings/").listFiles()[0];
		OpenDrawingActivity screen = openScreen();
		GridView grid = (GridView) screen.findViewById(R.id.open_drawing_grid);
		// Long-presses the only drawing; its dialog offers two items, the second being delete.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals(main.getString(R.string.delete), dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		// Runs the work that the delete click posted to the main looper before its effects are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(folder.exists());
		// Deleting removes both the folder and its stored background colour, and the screen stays
		// open with an empty grid.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains(folder.getName() + "color"));
		assertEquals(0, grid.getAdapter().getCount());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void saveImageWritesTheBackgroundAndStrokesAndAddsThemToTheGallery() {
		// Registers the recording provider under the MediaStore authority, so that inserts into
		// the media store land in its rows.
		LegacyMediaProvider gallery = Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
		pv.setBGColor(0xff80c0ff);
		Ui.stroke(pv, 50, 100, 150, 100);
		click(R.id.save_image);
		// Saving twice checks the naming: the test expects the first file as drawing.png and the
		// second, with that name taken, as 1drawing.png in the same folder.
		click(R.id.save_image);

		assertEquals(2, gallery.rows.size());
		File first = new File(gallery.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
		File second = new File(gallery.rows.get(1).getAsString(MediaStore.Images.Media.DATA));
		// The folder is named after the app name, under the public Pictures directory.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lucid Colors"),
				first.getParentFile());
		assertEquals("drawing.png", first.getName());
		assertEquals("1drawing.png", second.getName());
		assertTrue(second.exists());
		// The toast names the path of the latest saved file.
		assertEquals(main.getString(R.string.image_saved, second.getAbsolutePath()), ShadowToast.getTextOfLatestToast());

		Bitmap image = BitmapFactory.decodeFile(first.getAbsolutePath());
		// The image has the paint view's width; the stroke at y 100 is black on top of the
		// background, which shows at y 200.
		assertEquals(pv.getWidth(), image.getWidth());
		assertEquals(Color.BLACK, image.getPixel(100, 100));
		assertEquals(0xff80c0ff, image.getPixel(100, 200));
	}
}

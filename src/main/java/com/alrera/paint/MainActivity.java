package com.alrera.paint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrera.lucidcolors.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * The start: the canvas under its own action bar, with the settings drawer on the left and the
 * layers drawer on the right. The other classes reach the shared parts through these statics.
 */
public class MainActivity extends Activity {

	static Context c;
	static PaintView paintView;
	static ListView layersDrawer;
	static View settingsDrawer;
	static SystemBarTintManager tintManager;
	// The id of the active colour swatch; RAINBOW_COLOR_ID gives each stroke a random colour.
	static int activeColor;

	static final int WEIGHT_REQUEST = 1;
	static final int BLUR_REQUEST = 2;
	static final int SENSITIVITY_REQUEST = 3;
	static final int COLOR_REQUEST = 4;
	static final int OPEN_DRAWING_REQUEST = 5;

	// The colour id of the background, for which ColorPickerActivity hides the opacity bar.
	static final int BACKGROUND_COLOR_ID = 10;
	static final int RAINBOW_COLOR_ID = 5;

	TextView weightLabel;
	LayersListAdapter layersAdapter;
	LinearLayout actionBar;
	ImageButton menuButton;
	// Indexed by colour id: color_0 to color_4 hold the user's colours, color_5 is the rainbow.
	ColorPalletView[] swatches;
	ColorPalletView backgroundSwatch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PaintView reads the context while it is inflated.
		c = this;
		setContentView(R.layout.activity_main);

		// The tint shows only under translucent system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		// The screen stays clear of the translucent bars that the tint is drawn in.
		SystemBarTintManager.SystemBarConfig bars = tintManager.getConfig();
		findViewById(android.R.id.content).setPadding(0, bars.getPixelInsetTop(false), bars.getPixelInsetRight(),
				bars.getPixelInsetBottom());

		paintView = (PaintView) findViewById(R.id.paint_view);
		layersDrawer = (ListView) findViewById(R.id.layers_drawer);
		settingsDrawer = findViewById(R.id.settings_drawer);

		paintView.preSetLayouts();
		actionBar = (LinearLayout) findViewById(R.id.action_bar);
		menuButton = (ImageButton) findViewById(R.id.menu);
		paintView.setLayouts(actionBar, menuButton, (FrameLayout) findViewById(R.id.frame));

		layersAdapter = new LayersListAdapter(paintView);
		layersDrawer.setAdapter(layersAdapter);
		layersDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				paintView.setSelectedLayer(position);
				layersAdapter.notifyDataSetChanged();
			}
		});

		paintView.setStyle(PaintViewStyle.TOOL_PENCIL);
		paintView.setStroke(PaintViewStyle.STROKE_FILL);
		paintView.setBGColor(Color.WHITE);
		paintView.setBrush(R.drawable.brush);
		// BlurMaskFilter refuses a radius of 0.
		paintView.setBlurAmount(10);
		setSensitivity(50);

		weightLabel = (TextView) settingsDrawer.findViewById(R.id.sidebar_style_weight);
		weightLabel.setText("" + paintView.getSize());

		swatches = new ColorPalletView[] { (ColorPalletView) findViewById(R.id.color_0), (ColorPalletView) findViewById(R.id.color_1),
				(ColorPalletView) findViewById(R.id.color_2), (ColorPalletView) findViewById(R.id.color_3),
				(ColorPalletView) findViewById(R.id.color_4), (ColorPalletView) findViewById(R.id.color_5) };
		int[] startingColors = { paintView.getColor(), Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		for (int id = 0; id < startingColors.length; id++) {
			swatches[id].setColor(startingColors[id]);
		}
		swatches[RAINBOW_COLOR_ID].enableRainBowEffect(true);
		backgroundSwatch = (ColorPalletView) findViewById(R.id.color_background);
		backgroundSwatch.setColor(paintView.getBGColor());
		selectColor(0);
	}

	/** Makes the swatch of this colour id the active one. */
	void selectColor(int id) {
		activeColor = id;
		paintView.setColor(swatches[id].color);
		for (ColorPalletView swatch : swatches) {
			swatch.setSelected(swatch == swatches[id]);
			swatch.invalidate();
		}
	}

	void pickColor(int id, int currentColor) {
		startActivityForResult(new Intent(this, ColorPickerActivity.class).putExtra("colorid", id).putExtra("currentcolor", currentColor),
				COLOR_REQUEST);
	}

	/** The swatches: a tap makes one active, a tap on the active one or on the background picks its colour. */
	public void colorClicked(View v) {
		if (v == backgroundSwatch) {
			pickColor(BACKGROUND_COLOR_ID, backgroundSwatch.color);
			return;
		}
		int id = Arrays.asList(swatches).indexOf(v);
		if (id == activeColor && id != RAINBOW_COLOR_ID) {
			pickColor(id, swatches[id].color);
		} else {
			selectColor(id);
		}
	}

	/**
	 * The mic level is a sample in -1..1 times the mic sensitivity and the snoop level an FFT byte
	 * (at most 127) times the snoop sensitivity, so both reach the same top.
	 */
	void setSensitivity(int sensitivity) {
		paintView.setMicSensitivity(sensitivity);
		paintView.setSnoopSensitivity(sensitivity / 127f);
	}

	public void menuClicked(View v) {
		((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(settingsDrawer);
	}

	/** The action bar's buttons that a pinch shows. */
	public void zoomClicked(View v) {
		switch (v.getId()) {
		case R.id.zoom_100:
			paintView.cancelZoom();
			break;
		case R.id.zoom_center:
			paintView.centerZoom();
			break;
		case R.id.check:
			paintView.setIsInEditMode(false);
			findViewById(R.id.zoom_100).setVisibility(View.GONE);
			findViewById(R.id.zoom_center).setVisibility(View.GONE);
			findViewById(R.id.check).setVisibility(View.GONE);
			menuButton.setVisibility(View.VISIBLE);
			actionBar.setBackgroundResource(R.color.action_bar);
			break;
		}
	}

	public void addLayerClicked(View v) {
		paintView.addLayer();
		paintView.setSelectedLayer(paintView.layers.size() - 1);
		layersAdapter.notifyDataSetChanged();
	}

	/** The remove button of a layer row, whose tag holds the row's position. */
	public void removeLayerClicked(View v) {
		paintView.removeLayer((Integer) ((View) v.getParent()).getTag());
		// Marks the layer that getSelectedLayer now gives, the first one if the selected layer went.
		paintView.setSelectedLayer(paintView.getSelectedLayer());
		paintView.invalidate();
		layersAdapter.notifyDataSetChanged();
	}

	/** The settings drawer's controls. */
	public void settingsClicked(View v) {
		switch (v.getId()) {
		case R.id.tool_pencil:
			paintView.setStyle(PaintViewStyle.TOOL_PENCIL);
			break;
		case R.id.tool_brush:
			paintView.setStyle(PaintViewStyle.TOOL_BRUSH);
			break;
		case R.id.tool_shape:
			paintView.setStyle(PaintViewStyle.TOOL_SHAPE);
			break;
		case R.id.tool_rectangle:
			paintView.setStyle(PaintViewStyle.TOOL_RECTANGLE);
			break;
		case R.id.tool_eraser:
			paintView.setStyle(PaintViewStyle.TOOL_ERASER);
			break;
		case R.id.stroke_fill:
			paintView.setStroke(PaintViewStyle.STROKE_FILL);
			break;
		case R.id.stroke_outline:
			paintView.setStroke(PaintViewStyle.STROKE_OUTLINE);
			break;
		case R.id.mirror_none:
			paintView.setMirrorMode(0);
			break;
		case R.id.mirror_x:
			paintView.setMirrorMode(1);
			break;
		case R.id.mirror_y:
			paintView.setMirrorMode(2);
			break;
		case R.id.mirror_both:
			paintView.setMirrorMode(3);
			break;
		case R.id.effect_scrawl:
			paintView.toggleScrawlShape();
			break;
		case R.id.effect_speed:
			paintView.toggleSpeedShape();
			break;
		case R.id.effect_gradient:
			paintView.toggleGradient();
			break;
		case R.id.effect_splatter:
			paintView.toggleSplatter();
			break;
		case R.id.effect_displace:
			paintView.toggleDisplace();
			break;
		case R.id.effect_shadow:
			paintView.toggleDropShaddow();
			break;
		case R.id.effect_blur:
			paintView.toggleBlur();
			break;
		case R.id.effect_connect:
			paintView.toggleConnect();
			break;
		case R.id.effect_connect_all:
			paintView.toggleConnectAll();
			break;
		case R.id.audio_mic:
			paintView.toggleMic();
			break;
		case R.id.audio_snoop:
			paintView.toggleSnoop();
			break;
		case R.id.undo:
			paintView.undo();
			break;
		case R.id.redo:
			paintView.redo();
			break;
		case R.id.clear:
			paintView.clearPaint();
			break;
		case R.id.save_drawing:
			saveDrawing();
			break;
		case R.id.open_drawing:
			startActivityForResult(new Intent(this, OpenDrawingActivity.class), OPEN_DRAWING_REQUEST);
			break;
		case R.id.save_image:
			saveImage();
			break;
		case R.id.pick_color:
			paintView.colorPicking = true;
			((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(settingsDrawer);
			break;
		case R.id.sidebar_style_weight:
			startActivityForResult(new Intent(this, WeightPickerActivity.class).putExtra("currentweight", paintView.getSize()),
					WEIGHT_REQUEST);
			break;
		case R.id.blur_amount:
			startActivityForResult(new Intent(this, BlurPickerActivity.class).putExtra("currentweight", paintView.getBlurAmount()),
					BLUR_REQUEST);
			break;
		case R.id.sensitivity:
			startActivityForResult(
					new Intent(this, SensitivityPickerActivity.class).putExtra("currentweight", paintView.getMicSensitivity()),
					SENSITIVITY_REQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		int weight = data.getIntExtra("weight", 0);
		switch (requestCode) {
		case WEIGHT_REQUEST:
			paintView.setSize(weight);
			weightLabel.setText("" + weight);
			break;
		case BLUR_REQUEST:
			paintView.setBlurAmount(weight);
			break;
		case SENSITIVITY_REQUEST:
			setSensitivity(weight);
			break;
		case COLOR_REQUEST:
			int color = data.getIntExtra("color", 0);
			int id = data.getIntExtra("colorid", 0);
			if (id == BACKGROUND_COLOR_ID) {
				paintView.setBGColor(color);
				backgroundSwatch.setColor(color);
			} else {
				swatches[id].setColor(color);
				paintView.setColor(color);
			}
			break;
		case OPEN_DRAWING_REQUEST:
			openDrawing(new File(data.getStringExtra("drawing")));
			break;
		}
	}

	/** Draws the layer as it shows: its permanent bitmap, if any, under its overlay bitmap. */
	static void drawLayer(Canvas canvas, LayerView layer) {
		if (layer.getPerminantBitmap() != null) {
			canvas.drawBitmap(layer.getPerminantBitmap(), 0, 0, null);
		}
		if (layer.getBitmap() != null) {
			canvas.drawBitmap(layer.getBitmap(), 0, 0, null);
		}
	}

	/**
	 * Writes each layer as a PNG into a new folder under dataDir/drawings/, named by number so
	 * that they sort in layer order, and the background colour under the folder's name + "color".
	 */
	void saveDrawing() {
		long name = System.currentTimeMillis();
		File folder;
		while ((folder = new File(getApplicationInfo().dataDir + "/drawings/" + name)).exists()) {
			name++;
		}
		folder.mkdirs();
		for (int i = 0; i < paintView.layers.size(); i++) {
			Bitmap layerBitmap = Bitmap.createBitmap(PaintView.width, PaintView.height, Bitmap.Config.ARGB_8888);
			drawLayer(new Canvas(layerBitmap), paintView.layers.get(i));
			try (FileOutputStream out = new FileOutputStream(new File(folder, String.format(Locale.US, "%04d.png", i)))) {
				layerBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(folder.getName() + "color", paintView.getBGColor()).commit();
	}

	/** Replaces the layers by those of a saved drawing, one per file that decodes, and takes its size and background. */
	void openDrawing(File folder) {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		paintView.layers.clear();
		for (File file : files) {
			LayerView layer = new LayerView(this, paintView, PaintView.overlay);
			layer.perminantBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (layer.perminantBitmap == null) continue;
			layer.initCanvas();
			paintView.layers.add(layer);
		}
		PaintView.width = paintView.layers.get(0).getPerminantBitmap().getWidth();
		PaintView.height = paintView.layers.get(0).getPerminantBitmap().getHeight();
		PaintView.overlay.setSize(PaintView.width, PaintView.height);
		paintView.setBGColor(PreferenceManager.getDefaultSharedPreferences(this).getInt(folder.getName() + "color", Color.WHITE));
		paintView.setSelectedLayer(0);
		paintView.invalidate();
		layersAdapter.notifyDataSetChanged();
	}

	/** Saves the background and every layer as one PNG in the app's folder of the public Pictures folder. */
	void saveImage() {
		Bitmap image = Bitmap.createBitmap(PaintView.width, PaintView.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(paintView.getBGColor());
		for (LayerView layer : paintView.layers) {
			drawLayer(canvas, layer);
		}
		File saved = Tools.saveImageToLocation(image,
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.app_name) + "/",
				"drawing.png");
		if (saved != null)
			Toast.makeText(this, getString(R.string.image_saved, saved.getAbsolutePath()), Toast.LENGTH_LONG).show();
	}
}

package com.alrera.paint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrera.lucidcolors.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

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
	// The id of the active colour swatch; 5 gives each stroke a random colour.
	static int activeColor;

	static final int WEIGHT_REQUEST = 1;
	static final int BLUR_REQUEST = 2;
	static final int SENSITIVITY_REQUEST = 3;

	TextView weightLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PaintView reads the context while it is inflated.
		c = this;
		setContentView(R.layout.activity_main);

		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);

		paintView = (PaintView) findViewById(R.id.paint_view);
		layersDrawer = (ListView) findViewById(R.id.layers_drawer);
		settingsDrawer = findViewById(R.id.settings_drawer);

		paintView.preSetLayouts();
		ImageButton menuButton = (ImageButton) findViewById(R.id.menu);
		paintView.setLayouts((LinearLayout) findViewById(R.id.action_bar), menuButton, (FrameLayout) findViewById(R.id.frame));
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(settingsDrawer);
			}
		});
		layersDrawer.setAdapter(new LayersListAdapter(paintView));

		paintView.setStyle(PaintViewStyle.TOOL_PENCIL);
		paintView.setStroke(PaintViewStyle.STROKE_FILL);
		paintView.setBGColor(Color.WHITE);
		paintView.setBrush(R.drawable.brush);
		// BlurMaskFilter refuses a radius of 0.
		paintView.setBlurAmount(10);
		setSensitivity(50);

		weightLabel = (TextView) settingsDrawer.findViewById(R.id.sidebar_style_weight);
		weightLabel.setText("" + paintView.getSize());
	}

	/**
	 * The mic level is a sample in -1..1 times the mic sensitivity and the snoop level an FFT byte
	 * (at most 127) times the snoop sensitivity, so both reach the same top.
	 */
	void setSensitivity(int sensitivity) {
		paintView.setMicSensitivity(sensitivity);
		paintView.setSnoopSensitivity(sensitivity / 127f);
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
		}
	}
}

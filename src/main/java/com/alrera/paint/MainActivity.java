package com.alrera.paint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
		paintView.setLayouts((LinearLayout) findViewById(R.id.action_bar), (ImageButton) findViewById(R.id.menu),
				(FrameLayout) findViewById(R.id.frame));
		layersDrawer.setAdapter(new LayersListAdapter(paintView));

		paintView.setStyle(PaintViewStyle.TOOL_PENCIL);
		paintView.setStroke(PaintViewStyle.STROKE_FILL);
		paintView.setBGColor(Color.WHITE);
		paintView.setBrush(R.drawable.brush);
		// BlurMaskFilter refuses a radius of 0.
		paintView.setBlurAmount(10);

		((TextView) settingsDrawer.findViewById(R.id.sidebar_style_weight)).setText("" + paintView.getSize());
	}
}

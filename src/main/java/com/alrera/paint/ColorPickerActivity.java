/*
 * Lets the user pick a colour with a wheel and a saturation/value bar, starting from the
 * "currentcolor" extra. An opacity bar is added for any colour id other than the background's. The
 * result carries the incoming "colorid" back with the colour, so the caller knows which slot it
 * fills, and pressing the wheel's centre closes the screen.
 */
package com.alrera.paint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.alrera.lucidcolors.R;

public class ColorPickerActivity extends Activity {

	ColorPicker picker;

	int colorID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_picker);

		// getExtras() must be non-null here, and a missing "colorid" reads as 0.
		colorID = getIntent().getExtras().getInt("colorid");

		picker = (ColorPicker) findViewById(R.id.picker);
		SVBar svBar = (SVBar) findViewById(R.id.svbar);
		OpacityBar opacityBar = (OpacityBar) findViewById(R.id.opacitybar);

		picker.addSVBar(svBar);

		// For the background's colour id the opacity bar is hidden and never attached, so that
		// colour gets no alpha control.
		if (colorID == MainActivity.BACKGROUND_COLOR_ID) {
			opacityBar.setVisibility(View.GONE);
		} else {
			picker.addOpacityBar(opacityBar);
		}

		picker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				// Close the picker when its center is pressed
				if (picker.isCenterPressed()) {
					finish();
				}
			}
		});
		Log.d("paint", getIntent().getExtras().getInt("currentcolor") + "RECIEVEd");
		picker.setColor(getIntent().getExtras().getInt("currentcolor"));
		// Called after setColor so the centre shows only the newly picked colour.
		picker.setShowOldCenterColor(false);

	}

	/**
	 * Runs on every close, including Back, so the result is always RESULT_OK with the picker's
	 * current colour.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("color", picker.getColor());
		data.putExtra("colorid", colorID);
		setResult(RESULT_OK, data);
		super.finish();
	}
}

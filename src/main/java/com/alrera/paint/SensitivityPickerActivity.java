package com.alrera.paint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.alrera.lucidcolors.R;

public class SensitivityPickerActivity extends Activity {
	SeekBar sensitivityBar;
	SensitivityView sensitivityView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mic_sensitivity_picker);
		sensitivityView = (SensitivityView) findViewById(R.id.sensitivityView);

		sensitivityBar = (SeekBar) findViewById(R.id.sensitivityPicker);
		// Progress 0..99 maps to sensitivity 1..100, so progress is always sensitivity minus 1.
		sensitivityBar.setMax(99);

		// If the extra is missing the sensitivity is 0, so the bar is set to -1 while the view gets
		// size 0.
		int currentSensitivity = this.getIntent().getIntExtra("currentweight", 0);
		sensitivityBar.setProgress(currentSensitivity - 1);
		sensitivityView.setPointSize(currentSensitivity);

		sensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.d("paint", "prog" + progress);
				sensitivityView.setPointSize(progress + 1);
			}
		});
	}

	public void weightPickerClicked(View view) {
		finish();
	}

	@Override
	public void finish() {
		// The result is set in finish(), so every way out, including back, returns the current
		// sensitivity.
		Intent data = new Intent();
		data.putExtra("weight", sensitivityBar.getProgress() + 1);
		setResult(RESULT_OK, data);
		super.finish();
	}
}

package com.alrera.paint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.alrera.lucidcolors.R;

/**
 * Screen for choosing a brush weight from 1 to 100 with a live preview. The chosen weight is
 * returned under "weight".
 */
public class BlurPickerActivity extends Activity {

	BlurView sensitivityView;
	SeekBar weightBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blur_picker);
	
		sensitivityView=(BlurView) findViewById(R.id.blurView);
		weightBar=(SeekBar) findViewById(R.id.blurPicker);
		
		// Progress runs 0 to 99 and weight is progress + 1, so weights span 1 to 100.
		weightBar.setMax(99);
		
		int currentWeight= getIntent().getIntExtra("currentweight", 0);
		// This undoes the +1 mapping. For example, a weight of 10 puts the bar at 9.
		weightBar.setProgress(currentWeight-1);
		sensitivityView.setPointSize(currentWeight);
		
		weightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.d("paint","prog"+progress);
				sensitivityView.setPointSize(progress + 1);
			}
		});
		
	}

	public void weightPickerClicked(View v) {
		finish();
	}

	/**
	 * Every close goes through here, back press included, so the current weight is always returned
	 * as RESULT_OK.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("weight", (weightBar.getProgress() + 1));
		setResult(RESULT_OK, data);
		super.finish();
	}
}

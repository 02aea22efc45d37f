package com.alrera.paint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.alrera.lucidcolors.R;

/**
 * Screen for choosing a blur amount from 1 to 100 with a live preview. The chosen amount is
 * returned under "weight".
 */
public class BlurPickerActivity extends Activity {

	BlurView blurView;
	SeekBar blurBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blur_picker);
	
		blurView=(BlurView) findViewById(R.id.blurView);
		blurBar=(SeekBar) findViewById(R.id.blurPicker);
		
		// Progress runs 0 to 99 and the amount is progress + 1, so amounts span 1 to 100.
		blurBar.setMax(99);
		
		int currentBlur= getIntent().getIntExtra("currentweight", 0);
		// This undoes the +1 mapping. For example, an amount of 10 puts the bar at 9.
		blurBar.setProgress(currentBlur-1);
		blurView.setPointSize(currentBlur);
		
		blurBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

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
				blurView.setPointSize(progress + 1);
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
		data.putExtra("weight", blurBar.getProgress() + 1);
		setResult(RESULT_OK, data);
		super.finish();
	}
}

/*
 * Lets the user pick a stroke weight from 1 to 100 with a seek bar. The weight is previewed in a
 * WeightView and mirrored into the weight label of MainActivity's settings drawer. The starting
 * weight comes from the "currentweight" extra, and the chosen weight goes back to the caller as
 * the "weight" extra.
 */
package com.alrera.paint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrera.lucidcolors.R;

public class WeightPickerActivity extends Activity{
  WeightView weightView;
  SeekBar weightBar;
  TextView weightNumber;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_weight_picker);
    weightView = (WeightView) findViewById(R.id.weightView);
    weightBar = (SeekBar) findViewById(R.id.weightPicker);
    // Progress 0–99 maps to weight 1–100 by adding one, here, in the listener and in finish.
    weightBar.setMax(99);
    int currentWeight = getIntent().getIntExtra("currentweight", 0);
    weightBar.setProgress(currentWeight-1);
    weightView.setPointSize(currentWeight);
    weightNumber = (TextView) MainActivity.settingsDrawer.findViewById(R.id.sidebar_style_weight);
    weightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d("paint","prog"+progress);
        weightView.setPointSize(progress+1);
        weightNumber.setText(""+(progress+1));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
  }
  public void weightPickerClicked(View v){
    finish();
  }
  @Override
  public void finish()
  {
    Intent data = new Intent();
    // Returned on every finish call, including through weightPickerClicked, always with RESULT_OK.
    data.putExtra("weight", weightBar.getProgress()+1);
    setResult(RESULT_OK, data);
    super.finish();
  }
}

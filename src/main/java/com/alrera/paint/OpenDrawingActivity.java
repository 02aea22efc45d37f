/*
 * Shows saved drawings in a grid and returns the chosen one's folder path under "drawing".
 * onCreate scans drawings/ in the app's data folder, treating each subfolder as a drawing and each
 * file in it as a layer. The layers are stacked into one 500x500 thumbnail and paired with a
 * background colour read from preferences. The adapter, the click handlers and deleteDrawing all
 * index the same drawingBitmaps list the grid shows, so a clicked position maps straight to its
 * entry.
 */
package com.alrera.paint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alrera.lucidcolors.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class OpenDrawingActivity extends AppCompatActivity {

	GridView grid;
	
	SharedPreferences prefs;
	
	/**
	 * One grid entry: its folder, its composed thumbnail and the colour shown behind it.
	 */
	class Drawing{
		File folder;
		Bitmap bitmap;
		int backgroundColor;
	}
	
	ArrayList<Drawing> drawingBitmaps=new ArrayList<Drawing>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_drawing);

		setTitle(R.string.open_drawing);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
				
		grid = (GridView) findViewById(R.id.open_drawing_grid);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				
				data.putExtra("drawing", drawingBitmaps.get(position).folder.getAbsolutePath());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				
			    final AlertDialog.Builder builderSingle = new AlertDialog.Builder(OpenDrawingActivity.this);
			    builderSingle.setTitle(R.string.select_action);

			    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(OpenDrawingActivity.this, android.R.layout.select_dialog_item);
			    arrayAdapter.add(getResources().getString(R.string.open_drawing));
			    arrayAdapter.add(getResources().getString(R.string.delete));

			    builderSingle.setNegativeButton(android.R.string.cancel, null);

			    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {	
			        	switch(which) {
			        	
			        	// Gives the same result as a plain tap.
			        	case 0:
			        		Intent data = new Intent();
							
							data.putExtra("drawing", drawingBitmaps.get(position).folder.getAbsolutePath());
							setResult(RESULT_OK, data);
							finish();
			        		break;
			        		
			        	case 1:
			        		  deleteDrawing(position);
			        		break;
			        	}
			        }
			    });
			    builderSingle.show();
				
				
				return true;
			}
		});
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Layers are decoded subsampled to save memory. Each is then stretched to 500x500, so its
		// aspect ratio is not kept.
		options.inSampleSize=3;
		
		String root = getApplicationInfo().dataDir;
		// listFiles returns null when the folder is missing, which leaves the grid empty.
		final File[] drawings = new File(root + "/drawings/").listFiles();
		
		if(drawings!=null&&drawings.length>0){
			// File.listFiles has no set order, so layers stack in whatever order it returns. A
			// folder with no files gets no entry.
			for(File folder:drawings){
				
				Log.d("LB",folder.getAbsolutePath());
				File[] layers = folder.listFiles();
				if(layers!=null&&layers.length>0){
					
					Bitmap finalBitmap = Bitmap.createBitmap(500,500 , Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(finalBitmap);
					Paint paint = new Paint();
					
					for(File layer:layers){
						Log.d("LB", layer.getAbsolutePath());
						try (FileInputStream is = new FileInputStream(layer)) {
					
							Bitmap layerBitmap = BitmapFactory.decodeStream(is, null, options);
							// A file that does not decode, such as an empty one, is passed over.
							if (layerBitmap == null) continue;
							layerBitmap = Bitmap.createScaledBitmap(layerBitmap, 500, 500, true);
							
							c.drawBitmap(layerBitmap, 0, 0, paint);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Drawing d=new Drawing();
					d.bitmap=finalBitmap;
					d.folder=folder;
					// The key is the folder name plus "color", so folder "abc" reads "abccolor". A
					// drawing without a saved colour shows on white.
					d.backgroundColor=prefs.getInt(folder.getName()+"color", Color.WHITE);
					drawingBitmaps.add(d);
				}
			}
		}
		
		// adapter is set by a field initializer, so it already exists when onCreate runs.
		Log.d("LB","DRAWINGS:"+adapter.getCount());
		grid.setAdapter(adapter);

	}

	/**
	 * Each call builds a new ImageView, and its background colour fills wherever the composed
	 * layers are transparent.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv= new ImageView(OpenDrawingActivity.this);
			iv.setBackgroundColor(drawingBitmaps.get(position).backgroundColor);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageBitmap(drawingBitmaps.get(position).bitmap);
			return iv;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return drawingBitmaps.size();
		}
	};
	
	/**
	 * Removes the colour key and then each file, since File.delete removes a directory only once
	 * it is empty. Dropping the list entry and notifying the adapter moves every later grid
	 * position down by one.
	 */
	public void deleteDrawing(int pos){
		
		File dir = drawingBitmaps.get(pos).folder;
		prefs.edit().remove(dir.getName()+"color").commit();
		for(File f:dir.listFiles()){
			f.delete();
		}
		dir.delete();
		drawingBitmaps.remove(pos);
		adapter.notifyDataSetChanged();
	}
}

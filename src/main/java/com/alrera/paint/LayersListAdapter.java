/*
 * Feeds the layers list with one row per entry in paintView.layers. Each row is inflated fresh and
 * tagged with its position. Its thumbnail is built by drawing the layer's permanent bitmap and
 * then its overlay onto one bitmap, and the row is shaded dark grey when it is the selected layer.
 */
package com.alrera.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alrera.lucidcolors.R;

public class LayersListAdapter extends BaseAdapter {

	PaintView paintView;

	public LayersListAdapter(PaintView pv) {
		paintView = pv;
	}

	@Override
	public int getCount() {
		return paintView.layers.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates and composes a new row.
		LayoutInflater inflater = (LayoutInflater) MainActivity.c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		FrameLayout ll = (FrameLayout) inflater.inflate(R.layout.layer_item, null);

		// The tag lets code holding the row view recover which layer it shows.
		ll.setTag(pos);

		if (paintView.layers.get(pos).getBitmap() != null) {
			// set layer view
			Bitmap result = Bitmap.createBitmap(paintView.layers.get(pos).getBitmap().getWidth(), paintView.layers.get(pos)
					.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();

			if (paintView.layers.get(pos).getPerminantBitmap() != null) {
				canvas.drawBitmap(paintView.layers.get(pos).getPerminantBitmap(), 0, 0, paint);
			}

			// Drawn last so overlay strokes sit on top of the permanent bitmap. The thumbnail is
			// then stretched to 500x500 whatever the layer's shape, so a 1080x1920 layer shrinks
			// more in height than in width.
			canvas.drawBitmap(paintView.layers.get(pos).getBitmap(), 0, 0, paint);

			((ImageView) ll.findViewById(R.id.layer)).setImageBitmap(Bitmap.createScaledBitmap(result, 500, 500, true));
		}

		// Compared by index, so this works only while getSelectedLayer returns a position in the
		// same list.
		if (pos == paintView.getSelectedLayer()) {
			ll.setBackgroundColor(Color.DKGRAY);
		} else {
			ll.setBackgroundColor(Color.TRANSPARENT);
		}

		// Hide remove layer button if it is the only layer
		if (getCount() == 1) {
			ll.findViewById(R.id.layer_remove).setVisibility(View.GONE);
		}

		return ll;
	}

}

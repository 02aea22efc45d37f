/*
 * Helper routines for the views and for saving. One converts dp to pixels. The other saves a
 * bitmap as a PNG under a name that does not overwrite an existing file, then registers it with
 * the device media store so it shows in the gallery.
 */
package com.alrera.paint;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tools {

  public static int numtodp(int i, Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // The result is truncated toward zero; for example, 31 dp at density 2.0 becomes 62 px.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, metrics);
  }

	public static File saveImageToLocation(Bitmap bitmap, String location,
			String fileName) {
		FileOutputStream out = null;
		File output = null;
		Log.d("LC", location);
		File dir = new File(location);
		dir.mkdirs();
		int pictureCount = -1;
		// prefix the name with a number until it no longer clashes with an existing file
		do {
			// Example: if location+fileName and location+"1"+fileName both exist, the loop stops
			// at count 2 and the image is saved as "2"+fileName.
			pictureCount++;
			if (pictureCount != 0) {
				output = new File(location + pictureCount + fileName);
			} else {
				output = new File(location + fileName);
			}
		} while (output.exists());
		if (pictureCount != 0) {
			fileName = pictureCount + fileName;
		}
		try {
			out = new FileOutputStream(location + fileName);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// A null stream means opening failed; the last line then returns null, as
				// nothing was written.
				if (out != null) {
					out.close();
					output = new File(location + fileName);
					addImageGallery(output);
					return output;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	static void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(Images.Media.DATA, file.getAbsolutePath());
		values.put(Images.Media.MIME_TYPE, "image/png");
		// Records the file's absolute path and PNG type as a new row in the external images table,
		// using the content resolver of MainActivity.c.
		MainActivity.c.getContentResolver().insert(
				Images.Media.EXTERNAL_CONTENT_URI, values);
	}

}

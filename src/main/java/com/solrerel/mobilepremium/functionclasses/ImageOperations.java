package com.solrerel.mobilepremium.functionclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
This class shows the contact images
 */

public class ImageOperations {

	private static final String ASSETS_PATH = "file:///android_asset/";
	// Larger images are read scaled down, so a camera photo fits in memory
	private static final int MAX_SIDE = 1024;
	String TAG = "ImageOperations";
	Context ctx;

	public ImageOperations(Context c) {
		ctx = c;
	}

	/**
	 * Shows the image at a file path, a file:// or content:// URI, or a file:///android_asset/
	 * path. An empty or null path, or an image that cannot be read, shows a plain grey placeholder.
	 */
	public void fillContactImage(String pathOrUri, ImageView view, Context context) {
		Bitmap bitmap = null;
		if (pathOrUri != null && !pathOrUri.equals("")) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inSampleSize = 1;
				decode(pathOrUri, context, options);
				options.inJustDecodeBounds = false;
				while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
					options.inSampleSize *= 2;
				}
				bitmap = decode(pathOrUri, context, options);
			} catch (IOException | SecurityException e) {
				Log.v(TAG, "Image could not be read: " + pathOrUri + " " + e.getMessage());
			}
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageDrawable(new ColorDrawable(Color.LTGRAY));
		}
	}

	private Bitmap decode(String pathOrUri, Context context, BitmapFactory.Options options) throws IOException {
		InputStream is;
		if (pathOrUri.startsWith(ASSETS_PATH)) {
			is = context.getAssets().open(pathOrUri.substring(ASSETS_PATH.length()));
		} else if (pathOrUri.contains("://")) {
			is = context.getContentResolver().openInputStream(Uri.parse(pathOrUri));
		} else {
			is = new FileInputStream(pathOrUri);
		}
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
	}
}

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
	String TAG = "ImageOperations";

	public ImageOperations(Context c) {
	}

	/**
	 * Shows the image at a file path, a file:// or content:// URI, or a file:///android_asset/
	 * path. An empty or null path, or an image that cannot be read, shows a plain grey placeholder.
	 */
	public void fillContactImage(String pathOrUri, ImageView view, Context context) {
		Bitmap bitmap = null;
		if (pathOrUri != null && !pathOrUri.equals("")) {
			try {
				bitmap = decode(pathOrUri, context);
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

	private Bitmap decode(String pathOrUri, Context context) throws IOException {
		InputStream is;
		if (pathOrUri.startsWith(ASSETS_PATH)) {
			is = context.getAssets().open(pathOrUri.substring(ASSETS_PATH.length()));
		} else if (pathOrUri.contains("://")) {
			is = context.getContentResolver().openInputStream(Uri.parse(pathOrUri));
		} else {
			is = new FileInputStream(pathOrUri);
		}
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}
}

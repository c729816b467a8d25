package com.solrerel.mobilepremium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.utils.AppUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lets the user pick a contact picture from the camera or the gallery and returns its file path
 * under AppUtility.FILE_URI with RESULT_OK. Leaving through cancel_image sets no result, so the
 * caller gets RESULT_CANCELED.
 */
public class ContactImageActivity extends Activity implements View.OnClickListener {

	Button openCamera;
	Button openGallery;
	Button cancelimage;
	Button reset_source_selection;
	
	final Context c = this;
	
	String TAG = "ContactImageActivity";

	/**
	 * Static, so the capture target survives a new instance of this activity in the same process
	 * while the camera app is in front; the saved state keeps it when the process is ended.
	 */
	private static Uri fileUri;
	public static final int MEDIA_TYPE_IMAGE = 1;

	// Directory name to store captured images
	private static final String IMAGE_DIRECTORY_NAME = "contactListApp";

	// Used for selecting image from gallery. It can be any number, say 200, 300
	private static final int GALLERY_SELECT_IMAGE_CODE = 200;
	// Used for opening camera for capturing a new image
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_image);
		
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		initializeControls();
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable(AppUtility.FILE_URI);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(AppUtility.FILE_URI, fileUri);
	}
	
	void initializeControls() {
		openCamera = (Button) findViewById(R.id.open_camera);
		openGallery = (Button) findViewById(R.id.open_gallery);
		cancelimage=(Button)findViewById(R.id.cancel_image);
		reset_source_selection = (Button)findViewById(R.id.reset_source_selection);

		
		openCamera.setOnClickListener(this);
		openGallery.setOnClickListener(this);
		cancelimage.setOnClickListener(this);
		reset_source_selection.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_camera:
			captureAndSaveImage();
			break;
		case R.id.open_gallery:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(Intent.createChooser(intent,
					getResources().getString(R.string.select_picture)),
					GALLERY_SELECT_IMAGE_CODE);
			break;
		case R.id.cancel_image:
			finish();
			break;
		default:
			break;
		}

	}
	
	/*
	 * Capturing Camera Image will lauch camera app requrest image capture
	 */
	private void captureAndSaveImage() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		// With no storage folder there is no file for the camera to write, so it is not started.
		if (fileUri == null) {
			return;
		}
		Log.v(TAG,
				"In CaptureAndSaveImage method : fileURI generated is "
						+ fileUri);
		takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		// start the image capture Intent
		startActivityForResult(takePictureIntent,
				CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

	}

	/**
	 * Builds a file Uri for a new media file, or null when there is no file
	 */

	public Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/**
	 * returning image file, or null for other types
	 */
	public File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Returns null when the directory cannot be created.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("message", "cant create Directory");

				return null;
			} else {
				Log.d("message", "created directory");

			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		// Names have one-second resolution (IMG_yyyyMMdd_HHmmss.jpg), so two captures within the
		// same second map to the same file.
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			Log.d("media", "comming");
			mediaFile = new File(mediaStorageDir.getAbsolutePath()
					+ File.separator + "IMG_" + timeStamp + ".jpg");
		} else {
			Log.d("media", "not comming");
		}

		return mediaFile;
	}
	
	
	/*
	 * Returning the captured image path to the calling activity
	 */
	private void saveImage() {
		try{
			
			
			Log.v(TAG,"before returning back from this activity");
			Intent i=new Intent();
			// Sends a filesystem path, not a Uri string. It is taken from fileUri because a camera
			// app given EXTRA_OUTPUT need not return data.
			i.putExtra(AppUtility.FILE_URI,fileUri.getPath());
			setResult(Activity.RESULT_OK, i);
			
			finish();
		}
		catch(Exception ex){
			
			ex.printStackTrace();
		}
		
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if the result is capturing Image
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Log.v(TAG,
						"After taking pic in onActivityResult - in RESULT_OK");

				saveImage();

			} 
			else if (resultCode == RESULT_CANCELED) {
				// On cancel the activity stays open so the user can pick another source.
				Log.v(TAG, "After taking pic in onActivityResult - in RESULT_CANCELED");
			} 
		}

		else if (requestCode == GALLERY_SELECT_IMAGE_CODE) {
			if (resultCode == RESULT_OK) {
					Uri selectedImageUri = data.getData();
					String filePath = getPath(selectedImageUri);
					Log.v(TAG,"before returning back from this activity");
					
					
					Intent i=new Intent();
					i.putExtra(AppUtility.FILE_URI,filePath);
					setResult(Activity.RESULT_OK, i);
					
					finish();
				
			} else if (resultCode == RESULT_CANCELED) {
				Log.v(TAG,
						"After selecting pic from gallery in onActivityResult - in RESULT_CANCELED");
			}
		}
	}
	
	
	
	public String getPath(Uri uri) {
		// A missing Uri gives a null path, which is passed back to the caller as is.
		if (uri == null) {
			return null;
		}

		// DocumentsContract exists from API 19. Media document ids look like "image:42", so
		// splits[1] gives the row id "42" used to look up the DATA column.
		if ("com.android.providers.media.documents".equals(uri.getAuthority())
				&& Build.VERSION.SDK_INT >= 19) {
			String wholeID = DocumentsContract.getDocumentId(uri);
			String[] splits = wholeID.split(":");
			String id = splits[1];

			String[] projection = { MediaStore.Images.Media.DATA };
			String selection = MediaStore.Images.Media._ID + "=?";
			String[] selectionArgs = new String[] { id };
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
			cursor.moveToFirst();
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.getString(column_index);
		} else {
			// Other Uris are queried directly for DATA; when no cursor comes back, the Uri's own
			// path is returned, and when the provider has no DATA column, the Uri itself, which
			// ImageOperations reads through the content resolver.
			String[] projection = { MediaStore.Images.Media.DATA };
			android.database.Cursor cursor = managedQuery(uri, projection,
					null, null, null);

			if (cursor != null) {
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index < 0) {
					return uri.toString();
				}

				cursor.moveToFirst();
				return cursor.getString(column_index);
			} else
				return uri.getPath();
		}
	}

}

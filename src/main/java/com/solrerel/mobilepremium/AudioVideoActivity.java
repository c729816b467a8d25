package com.solrerel.mobilepremium;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.contactlistSoundFile.AdminModeActivity;

/**
 * Lets the user pick the media of a Music entry: an audio file, a local video or a typed YouTube
 * link. It returns RESULT_OK with the int "isAudio" (0 audio, 1 local video, 2 YouTube) and the
 * String "audio_path" (type 0) or "video_path" (types 1 and 2). Leaving through cancel sets no
 * result, so the caller gets RESULT_CANCELED.
 */
public class AudioVideoActivity extends Activity implements View.OnClickListener {

	Button openAudio;
	Button openVideo;
	Button addYoutubeLink;
	Button cancelAudioVideo;
	EditText youtubeLink;

	String TAG = "AudioVideoActivity";

	private static final int AUDIO_SELECT_CODE = 300;
	private static final int VIDEO_SELECT_CODE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_video);
		initializeControls();
	}

	void initializeControls() {
		openAudio = (Button) findViewById(R.id.open_audio);
		openVideo = (Button) findViewById(R.id.open_video);
		addYoutubeLink = (Button) findViewById(R.id.add_youtube_link);
		cancelAudioVideo = (Button) findViewById(R.id.cancel_audio_video);
		youtubeLink = (EditText) findViewById(R.id.youtube_link);

		openAudio.setOnClickListener(this);
		openVideo.setOnClickListener(this);
		addYoutubeLink.setOnClickListener(this);
		cancelAudioVideo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_audio:
			pickContent("audio/*", AUDIO_SELECT_CODE);
			break;
		case R.id.open_video:
			pickContent("video/*", VIDEO_SELECT_CODE);
			break;
		case R.id.add_youtube_link:
			String link = youtubeLink.getText().toString().trim();
			// Only a link the player can take a video id from is returned.
			if (AdminModeActivity.getVideoIdFromYoutubeUrl(link) == null) {
				Toast.makeText(this, "Not a YouTube link", Toast.LENGTH_SHORT).show();
			} else {
				returnMedia(2, "video_path", link);
			}
			break;
		case R.id.cancel_audio_video:
			finish();
			break;
		default:
			break;
		}
	}

	void pickContent(String type, int requestCode) {
		Intent intent = new Intent();
		intent.setType(type);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, requestCode);
	}

	/*
	 * Returning the chosen media to the calling activity
	 */
	void returnMedia(int isAudio, String key, String path) {
		Log.v(TAG, "before returning back from this activity " + isAudio + " " + path);
		Intent i = new Intent();
		i.putExtra("isAudio", isAudio);
		i.putExtra(key, path);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On cancel the activity stays open so the user can pick another source.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		if (requestCode == AUDIO_SELECT_CODE) {
			returnMedia(0, "audio_path",
					getPath(data.getData(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
		} else if (requestCode == VIDEO_SELECT_CODE) {
			returnMedia(1, "video_path",
					getPath(data.getData(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
		}
	}

	/**
	 * Gives the file path of a picked media Uri, so the entry can still be played after the
	 * picker's read grant ends. Media document ids look like "audio:42", and the part after ':'
	 * is looked up by _id in the given collection. When no path can be found the Uri itself is
	 * returned.
	 */
	public String getPath(Uri uri, Uri collection) {
		String path = null;
		Uri queryUri = uri;
		String selection = null;
		String[] selectionArgs = null;
		if ("com.android.providers.media.documents".equals(uri.getAuthority())
				&& Build.VERSION.SDK_INT >= 19) {
			queryUri = collection;
			selection = MediaStore.MediaColumns._ID + "=?";
			selectionArgs = new String[] { DocumentsContract.getDocumentId(uri).split(":")[1] };
		}
		try {
			Cursor cursor = getContentResolver().query(queryUri,
					new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Log.v(TAG, "No file path for " + uri + ": " + ex.getMessage());
		}
		return path != null ? path : uri.toString();
	}
}

package com.solrerel.mobilepremium.functionclasses;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

/*
This class manages the sound file playback
 */

public class AudioOperations {


	Handler mHandler;
	Runnable mJumpRunnable;
	MediaPlayer player;
	boolean isSoundPlaying = false;
	String TAG = "AudioOperations";
	Context ctx;
	AudioFileCompleteListener mListener;


    // Reference to other classes/activities that interact with this class
	public interface AudioFileCompleteListener{

            // Update the UI controls (i.e. the Play and Pause buttons)
		public void updateStateofAudioControls(boolean isPlaying);
	}

	public AudioOperations(Context c )
	{
		ctx = c;
		// The context must implement AudioFileCompleteListener, or this cast throws
		// ClassCastException when the object is built.
		mListener = (AudioFileCompleteListener)c;
	}

	// This method starts playing a sound file
	public Boolean startPlayingSoundFile(String updated_file_path_sound) {


		// Starts as false so an empty path or any caught exception returns false.
		isSoundPlaying = false;
		try {

			// Parse the given URI and play the file if it is not empty


			Uri soundFileUri = Uri.parse(updated_file_path_sound);

			if (updated_file_path_sound == null
					|| updated_file_path_sound.equals("")) {

				Log.v(TAG, "Sound File Uri is null ");
			} else {

				// extracts the asset file path (the default notification file) to obtain an Assetfiledescriptor
				// and then creates the media player
				if (updated_file_path_sound.contains("file:///android_asset"))
				{
				String assets_path = "file:///android_asset/";

					int start_index = assets_path.length();
					int end_index = updated_file_path_sound.length()-1;
					Log.v(TAG, "Start index is "+start_index);
					Log.v(TAG, "Sounds's related path is "+updated_file_path_sound.substring(start_index));

					AssetFileDescriptor afd = ctx.getAssets().openFd(updated_file_path_sound.substring(start_index));

					player = new MediaPlayer();

					// An asset descriptor can cover a region of a larger file, so the offset and
					// length limit playback to this asset.
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

					player.prepare();

				}else{
					Log.v(TAG, "Sound File Uri is "+soundFileUri);
						// MediaPlayer.create prepares the player itself and returns null on
						// failure; the null then throws at setLooping and is caught.
						player = MediaPlayer.create(ctx, soundFileUri);
				}

				player.setLooping(false);
				player.start();
				isSoundPlaying = true;


				// a listener is used to stop the operation once the file finishes playing and update the audio controls (stops the visual cues)
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// stopPlayingSoundFile releases the player and returns false on success,
						// so the listener is told playback has ended.
						isSoundPlaying = stopPlayingSoundFile();
						mListener.updateStateofAudioControls(isSoundPlaying);

					}
				});

			}
		} catch (Exception ex) {
			Log.v(TAG, "Exception is " + ex.getMessage());
		}
		return isSoundPlaying;
	}


	public Boolean stopPlayingSoundFile() {

		// Preset to true so a throwing stop or release, including a null player, reports the sound
		// as still playing.
		isSoundPlaying = true;
		try {

			player.stop();
			player.release();

			isSoundPlaying = false;
			Log.v(TAG, "Stopped");

		} catch (Exception ex) {

			Log.v(TAG, "Exception is " + ex.getMessage());
		}
		return isSoundPlaying;
	}

}

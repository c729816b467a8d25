package com.solrerel.mobilepremium.functionclasses;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Chronometer;

import java.io.File;
import java.io.IOException;

/*
This class manages the recording functions
 */

public class RecordingOperations {
 
	// Folder name used to store recording files
	private static final String DIRECTORY_NAME = "Recordings";
	public static final String TAG = "RecordingOperations";
	MediaRecorder recorder;
	boolean isRecording = false;
    
	
// Checks whether a file can be written to the external storage - returns true if possible
	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	//Checks whether a file can be read from the external storage - returns true if possible
	public boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
// Configures and creates a storage directory used to store recordings	
	public File getRecordStorageDirectory() {
	    // Recordings folder in the root of the external storage
	    File file = new File(Environment.getExternalStorageDirectory(), DIRECTORY_NAME);
	    // mkdirs also returns false when the folder already exists, so this is logged on every
	    // call after the first; the File is returned either way.
	    if (!file.mkdirs()) {
	        Log.e(TAG, "Directory not created");
	    }
	    return file;
	}
	
	
	// Builds the path of a new record file in the designated storage directory
	public String getPathofNewRecording(){
		
		// Stays empty if the path cannot be built.
		String updated_file_path_recording = "";
		try {

			// Uses current time as file name for uniqueness
			String recordfilename = System.currentTimeMillis()
					+ ".amr";
			updated_file_path_recording = getRecordStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ recordfilename;
		} catch (Exception ex) {
			
		}
		return updated_file_path_recording;
		
	}
	
	
	// Starts the recording and the recording chronometer
	public boolean startRecord(String updated_file_path_recording, Chronometer recordingMeter) {

		// True only once both prepare and start succeed.
		isRecording = false;
		   
		   try {
			   
				// MediaRecorder needs the source before the output format, and the format before
				// the file and encoder; another order throws IllegalStateException.
				recorder = new MediaRecorder();
		        recorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
		        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		        recorder.setOutputFile(updated_file_path_recording);
		        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		        
		        try {
		            recorder.prepare();
		            recorder.start();
		            recordingMeter.start();
		            // Setting the base right after start makes the chronometer count from zero.
		            recordingMeter.setBase(SystemClock.elapsedRealtime());

				   isRecording=true;
				   return true;
		        } catch (IllegalStateException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		   } catch (Exception ex) {
			   
			}
		return isRecording;
	}
	
	
	// Stops the recording and resets the recording chronometer
	public boolean stopRecord(Chronometer recordingMeter) {
      
		// Preset to true; a failed stop, such as a stop with no recorded data, which throws
		// RuntimeException, still releases the recorder and stops the chronometer, and the
		// recording is reported as ended.
		isRecording = true;
		try {
			
			recorder.stop();
	        recorder.release();
	        recordingMeter.setBase(SystemClock.elapsedRealtime());
	        recordingMeter.stop();

			isRecording = false;
			return false;
		} catch (Exception ex) {
			recorder.release();
			recordingMeter.stop();
			isRecording = false;
		}
		return isRecording;
      
	}
    
	


}

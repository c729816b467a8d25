/*
 * Downloads three URL lists, for images, sounds and recordings, into image, sound and recording
 * subfolders of server_data on external storage. The work runs on the AsyncTask background thread
 * while a caller-supplied ProgressDialog shows the percentage of the file currently downloading.
 * The constructor shows the dialog, and onPreExecute sets its message. doInBackground creates the
 * folders, then walks the three lists in that order, feeding onProgressUpdate through
 * publishProgress. onPostExecute dismisses the dialog. Each file is saved under the last path
 * segment of its URL, and a file that throws is skipped without stopping the rest.
 */
package com.solrerel.mobilepremium.app.webapiclasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Only doInBackground reads the three URL arrays. pd is the only dialog that is shown, updated and
 * dismissed.
 */
public class DownloadImagesAsyncTask extends AsyncTask<Void, String, Void> {

	String[] imageUrls;
	String[] soundUrls;
	String[] recordingUrls;
	String fpath;
	ProgressDialog pd, progressDialog1;
	String TAG = getClass().getName();

	/**
	 * This calls pd.show(), so construct the task on the UI thread. All three arrays must be
	 * non-null, because each loop reads length outside its try, and a null would end
	 * doInBackground with an exception.
	 */
	public DownloadImagesAsyncTask(Context context, 
			String[] imageUrls,  
			String[] soundUrls, 
			String[] recordingUrls,
			ProgressDialog pd) 
	{
		Log.v(TAG, "Inside ASync");
		Log.v(TAG, "In Constructor");
		this.imageUrls = imageUrls;
		this.soundUrls = soundUrls;
		this.recordingUrls = recordingUrls;
		this.pd = pd;
		this.pd.show();
		Log.v(TAG, "Inside ASync after pd.show()");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread after the constructor has already shown the dialog, so the message
		// appears just before the downloads start.
		pd.setMessage("Please Wait... Downloading Files from Internet");

	}
	@Override
	protected Void doInBackground(Void... params) {
		int count;
		// count and lenghtOfFile are shared by all three loops and reset for every file.
		int lenghtOfFile = 0;
		String message = "message";
		Log.v(TAG, "In doInbackground methods");
		// Built from FetchDataActivity's constant, so the files land beside that activity's server
		// data.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), 
				FetchDataActivity.APP_SERVER_DATA_DIR);
    	
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()) {
            // A failure here is only logged. Each download's FileOutputStream then fails, and that
            // file is skipped in its catch.
            if (! mediaStorageDir.mkdirs()) {
                Log.d(message, "cant create Directory" );
            }
            else{
            	Log.d(message, "created directory");
            }
        }
        File imageMediaStorageDir = new File(mediaStorageDir.getAbsoluteFile(), "image");
        if (! imageMediaStorageDir.exists()) {
            if (!imageMediaStorageDir.mkdirs()) {
                Log.d(message, "cant create Directory" );
            }
            else{
            	Log.d(message, "created directory");
            }
        }
        File soundMediaStorageDir = new File(mediaStorageDir.getAbsoluteFile(), "sound");
        // Create the storage directory if it does not exist
        if (! soundMediaStorageDir.exists()) {
            if (! soundMediaStorageDir.mkdirs()) {
                Log.d(message, "cant create Directory" );
            }
            else{
            	Log.d(message, "created directory");
            }
        }
        File recordingMediaStorageDir = new File(mediaStorageDir.getAbsoluteFile(), "recording");
        // Create the storage directory if it does not exist
        if (! recordingMediaStorageDir.exists()) {
            if (! recordingMediaStorageDir.mkdirs()) {
                Log.d(message, "cant create Directory" );
            }
            else{
            	Log.d(message, "created directory");
            }
        }
        
        
        Log.v(TAG, "Starting downloading image files");
        //Starting downloading image files
        for(int i = 0; i < imageUrls.length; i++)
		{
            try{
                    Log.v(TAG, "File starting for Downloading is " + imageUrls[i]);
                    // The local name is the text after the last '/'. A URL ending in "/a/pic.png"
                    // saves as "pic.png". With no '/', index is -1, so the whole string is used.
                    // Two URLs with the same last segment write to the same file, and the later
                    // one wins.
                    int index = imageUrls[i].lastIndexOf('/');
                    //Stored the local URL of the current file
                    String fileLocalUrl = imageMediaStorageDir +"/"+ imageUrls[i].substring(index+1);
                    Log.v(TAG, "Url is " + imageUrls[i] + ", and Image local URL is " + fileLocalUrl);

                    URL url = new URL(imageUrls[i]);
                    // The connection is opened here only to read the length. url.openStream below
                    // opens a second connection to fetch the body, so each file costs two
                    // requests.
                    URLConnection conexion = url.openConnection();
                    conexion.connect();
                    lenghtOfFile = conexion.getContentLength();

                    // getContentLength gives -1 when the server sends no length, or when the
                    // length is too large for an int. Such files are skipped silently, since the
                    // percentage below needs a known length.
                    if(lenghtOfFile!=-1)
                    {
                            InputStream is = url.openStream();
                            //Buffer the download stream
                            InputStream in =  new BufferedInputStream(is, 512);
                            Log.v(TAG, "File is being Downloaded is " + imageUrls[i]);
                            OutputStream fos = new FileOutputStream(fileLocalUrl);

                            //Copy the download into the local file
                            byte data[] = new byte[512];
                            long total = 0;
                            while((count=in.read(data))!=-1)
                            {
                                    total += count;
                                    // total is a long, so total*100 cannot overflow an int. With a
                                    // length of 2048 and 512-byte reads, the dialog goes 25, 50,
                                    // 75, 100. Progress restarts for every file. A body longer
                                    // than its declared length pushes the value past 100.
                                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                                    fos.write(data,0,count);
                            }
                            Log.v(TAG, "File Downloaded is " + imageUrls[i]);
                            // A file that throws partway through the copy keeps whatever bytes
                            // were already written, and the loop moves on to the next URL.
                            fos.flush();
                            fos.close();
                            in.close();
                    }	
            }	
            catch(Exception ex)
            {
            	// skip files that fail to download
            }
		}
        
        Log.v(TAG, "Starting downloading sound files");
        // Same steps as the image loop, but into the sound folder. The progress bar restarts at
        // the first chunk.
        for(int i = 0; i < soundUrls.length; i++)
		{
            try{
                    Log.v(TAG, "File starting for Downloading is " + soundUrls[i]);
                    int index = soundUrls[i].lastIndexOf('/');
                    //Stored the local URL of the current file
                    String fileLocalUrl = soundMediaStorageDir +"/"+ soundUrls[i].substring(index+1);
                    Log.v(TAG, "Url is " + soundUrls[i] + ", and Sound local URL is " + fileLocalUrl);

                    URL url = new URL(soundUrls[i]);
                    URLConnection conexion = url.openConnection();
                    conexion.connect();
                    lenghtOfFile = conexion.getContentLength();

                    if(lenghtOfFile!=-1)
                    {
                            InputStream is = url.openStream();
                            //Buffer the download stream
                            InputStream in =  new BufferedInputStream(is, 512);
                            Log.v(TAG, "File is being Downloaded is " + soundUrls[i]);
                            OutputStream fos = new FileOutputStream(fileLocalUrl);

                            //Copy the download into the local file
                            byte data[] = new byte[512];
                            long total = 0;
                            while((count=in.read(data))!=-1)
                            {
                                    total += count;
                                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                                    fos.write(data,0,count);
                            }
                            Log.v(TAG, "File Downloaded is " + soundUrls[i]);
                            fos.flush();
                            fos.close();
                            in.close();
                    }	
            }	
            catch(Exception ex)
            {
            	// skip files that fail to download
            }
		}
        
        Log.v(TAG, "Starting downloading recording files");
        // Same steps again for recordings, which are the last batch, so the dialog closes once
        // this loop ends.
        for(int i = 0; i < recordingUrls.length; i++)
		{
            try{
                    Log.v(TAG, "File starting for Downloading is " + recordingUrls[i]);
                    int index = recordingUrls[i].lastIndexOf('/');
                    //Stored the local URL of the current file
                    String fileLocalUrl = recordingMediaStorageDir +"/"+ recordingUrls[i].substring(index+1);
                    Log.v(TAG, "Url is " + recordingUrls[i] + ", and Recording local URL is " + fileLocalUrl);

                    URL url = new URL(recordingUrls[i]);
                    URLConnection conexion = url.openConnection();
                    conexion.connect();
                    lenghtOfFile = conexion.getContentLength();

                    if(lenghtOfFile!=-1)
                    {
                            InputStream is = url.openStream();
                            //Buffer the download stream
                            InputStream in =  new BufferedInputStream(is, 512);
                            Log.v(TAG, "File is being Downloaded is " + recordingUrls[i]);
                            OutputStream fos = new FileOutputStream(fileLocalUrl);

                            //Copy the download into the local file
                            byte data[] = new byte[512];
                            long total = 0;
                            while((count=in.read(data))!=-1)
                            {
                                    total += count;
                                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                                    fos.write(data,0,count);
                            }
                            Log.v(TAG, "File Downloaded is " + recordingUrls[i]);
                            fos.flush();
                            fos.close();
                            in.close();
                    }	
            }	
            catch(Exception ex)
            {
            	// skip files that fail to download
            }
		}
        		
		// AsyncTask<..., Void> needs a return value, and null is the only one Void allows.
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread after every loop ends, however many files failed or were skipped.
		pd.dismiss();
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Each update carries one string made in doInBackground, which is parsed back to the
		// integer percentage.
		pd.setProgress(Integer.parseInt(progress[0]));
	} // end of onProgressUpdate() function

}

/*
 * Gates app start on whether an initial password has been stored. If the preferences already hold
 * the first-time key, it forwards straight to HomeActivity; otherwise it shows a
 * password-and-confirm form. Saving the form writes the password, the first-time key and an active
 * session flag, and switches the app mode through PrefManager. It then seeds the web server
 * preferences with fixed defaults and opens SettingsActivity, asking it to confirm sample data
 * insertion. The media player created with the form is stopped in onStop.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.utils.PrefManager;

public class FirstTimePasswordActivity extends Activity{
    
    EditText password, confirm_password;
    Button insert, cancel;
    boolean first_time;
    SharedPreferences sp;
    Boolean audioAssistance = false;
    MediaPlayer mPlayer;
    String TAG = "FirstTimePasswordActivity";

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  

        //Preference Code
        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, 0);  

        // contains is true as soon as the key exists, whatever value it holds. The insert handler
        // below writes it with false, so after one successful setup this is true and the form is
        // skipped.
        first_time = sp.contains(AppUtility.APP_FIRST_TIME);
        Log.v(TAG, "First time "+ first_time );

        if (first_time == true)
        {
            Log.v(TAG, "sp.getBoolean(AppUtility.HOME_INSTANCE, true) " +sp.getBoolean(AppUtility.HOME_INSTANCE, true));
            Log.v(TAG, "sp.getBoolean(AppUtility.SETTING_INSTANCE, true)" +sp.getBoolean(AppUtility.SETTING_INSTANCE, true));
            Log.v(TAG, "Not first time");

            // finish removes this screen from the back stack, so Back from home does not land on
            // this activity, which has no layout in this branch.
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
            finish();
        }


        else if (first_time == false)
        { 
            setContentView(R.layout.activity_first_time_password);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    // Get the resources for inserting new password
            password = (EditText) findViewById(R.id.new_password);
            confirm_password = (EditText) findViewById(R.id.confirm_password);
            insert = (Button) findViewById(R.id.insert);


            // The player is created only on the form path, which is why onStop checks it for null.
            mPlayer = MediaPlayer.create(getBaseContext(), R.raw.sound1);

            if(mPlayer.isPlaying())
            {
                mPlayer.stop();
                mPlayer.release();
            }



            if(audioAssistance)
            {
                mPlayer.start();
            }




    // Insert the new password
            insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Exact string comparison: an empty password with an empty confirmation matches and is
            // saved.
            if(password.getText().toString().equals(confirm_password.getText().toString())){

                SharedPreferences.Editor editor = sp.edit();
                editor.putString(AppUtility.PASSWORD, password.getText().toString());

                // Writing this key is what makes the contains check in onCreate true on later
                // launches.
                editor.putBoolean(AppUtility.APP_FIRST_TIME, false);

                // Marks a session as active; the settings screens ignore their Change buttons
                // while this flag is false.
                editor.putBoolean(AppUtility.SESSION, true);
                editor.commit();

                PrefManager pm = new PrefManager(getApplicationContext() );
                pm.setAppMode(true);


                Log.v(TAG, "New password inserted");

//Initializing App preferences for Web Server
                final SharedPreferences.Editor webEditor = sp.edit();


                webEditor.putString(AppUtility.WEB_URL,      "demo".trim());
                webEditor.putString(AppUtility.WEB_ENDPOINT, "platformservices".trim());
                webEditor.putString(AppUtility.WEB_DOMAIN,   "https://www.platform-server.example/gcm608c1/platformservices/".trim());

                webEditor.putString(AppUtility.WEB_USER_NAME,       "demo".trim());
                webEditor.putString(AppUtility.WEB_USER_PASSWORD,   "demo".trim());

                webEditor.commit();


                Intent intent = new Intent(getBaseContext(),SettingsActivity.class);
                // finish after starting settings so the setup form cannot be reached again with
                // Back.
                intent.putExtra(SettingsActivity.CONFIRM_SAMPLE_DATA_INSERTION, true);
                startActivity(intent);
                finish();
            }
            else
            {
                Toast.makeText(getBaseContext(), R.string.password_not_match, Toast.LENGTH_SHORT).show();
            }
            }
            });

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Covers the path where onCreate went straight to home and no player was created.
        if(mPlayer != null)
            mPlayer.stop();
    }
}

/*
 * Edits the lock-user enabled flag in the app preferences. The toggle saves nothing itself: each
 * change writes "true" or "false" into the duration text field. The Change button parses that text
 * and stores the matching boolean, provided a session was active when the screen opened. Text
 * typed directly into the field is handled the same way, and anything else only shows an info
 * message.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solrerel.mobilelite.R;

public class LockUserSettingsActivity extends Activity {

    Button  cancel;
    EditText duration;
    boolean session;
    SharedPreferences sp;
    ToggleButton toggleButton_audio_guidance;
    /**
     * Written by the toggle listener but not read by the save path, which goes by the field's
     * text.
     */
    String new_enabled_toggleButton = "false";
    Button change_duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, 0);
        setContentView(R.layout.lock_user_enabled);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        duration = (EditText) findViewById(R.id.duration);

        toggleButton_audio_guidance = (ToggleButton) findViewById(R.id.toggleButton_audio_guidance);

        toggleButton_audio_guidance.setTextOn(getBaseContext().getString(R.string.yes) );
        toggleButton_audio_guidance.setTextOff(getBaseContext().getString(R.string.no) );

        change_duration = (Button) findViewById(R.id.change_duration);

        boolean stored_enabled = sp.getBoolean(AppUtility.LOCK_USER_ENABLED, false );
        session = sp.getBoolean(AppUtility.SESSION, false);
        // Shows the stored flag as text, for example "false" when the key is absent, so Change
        // with no edits rewrites the same value.
        duration.setText(stored_enabled+"");

        // The change listener is attached only further down, so setting the initial state here
        // does not run it; the text was already filled above.
        if(stored_enabled == true)
        {
            toggleButton_audio_guidance.setChecked(true);
        }
        else
        {
            toggleButton_audio_guidance.setChecked(false);
        }

        cancel = (Button) findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        toggleButton_audio_guidance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    new_enabled_toggleButton = "false";

                    if (isChecked)
                    {
                        new_enabled_toggleButton = "true";
                        // The text field is the value Change reads, so the toggle's state reaches
                        // the preferences only through this text.
                        duration.setText("true");
                    }
                    else
                    {
                        new_enabled_toggleButton = "false";
                        duration.setText("false");


                    }
            }

        });


        change_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session flag was captured in onCreate; without it the click is silently
                // ignored.
                if(session)
                {
                    String new_enabled = duration.getText().toString();


                    // Case is ignored, so "TRUE" typed by hand also enables the lock.
                    if(new_enabled.equalsIgnoreCase("true"))
                    {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(AppUtility.LOCK_USER_ENABLED, true);
                        editor.commit();

                        Toast.makeText(getBaseContext(), R.string.lock_user_enabled, Toast.LENGTH_SHORT).show();

                        finish();

                    }

                    else if(new_enabled.equalsIgnoreCase("false"))
                    {



                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(AppUtility.LOCK_USER_ENABLED, false);
                        editor.commit();

                        Toast.makeText(getBaseContext(), R.string.lock_user_disabled, Toast.LENGTH_SHORT).show();

                        finish();

                    }

                    else
                    {
                        // Any text other than true or false keeps the screen open and stores
                        // nothing.
                        Toast.makeText(getBaseContext(), R.string.lock_user_enable_disable_info, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}

/*
 * Shows the stored password duration, or 10 when absent, in an editable field, and saves a new
 * integer value to the app preferences when it exceeds 5. The Change handler acts only if a
 * session flag was set when onCreate ran. It closes the screen after a save, a rejected value or
 * unparsable text alike.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrerel.mobilelite.R;

public class PasswordDurationActivity1 extends Activity {

    EditText duration;
    Button change_duration, cancel;
    SharedPreferences sp;
    boolean session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, 0);
        setContentView(R.layout.activity_password_duration);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        duration = (EditText) findViewById(R.id.duration);

        change_duration = (Button) findViewById(R.id.change_duration);

        int stored_duration = sp.getInt(AppUtility.PASSWORD_DURATION, 10);
        // Captured once; the click handler uses this copy rather than rereading the preferences.
        session = sp.getBoolean(AppUtility.SESSION, false);
        duration.setText(stored_duration+"");

        cancel = (Button) findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        change_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No session means no save and no message; the screen stays open.
                if(session)
                {
                    int new_duration;
                    try {
                        // parseInt rejects blanks, letters and numbers beyond int range, all
                        // handled by the catch below.
                        new_duration = Integer.parseInt(duration.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getBaseContext(), "Enter duration above 5 sec", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // Example: entering 30 stores 30; entering 5 shows the message and leaves the
                    // old value.
                    if(new_duration > 5)
                    {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt(AppUtility.PASSWORD_DURATION, new_duration);
                        editor.commit();

                        Toast.makeText(getBaseContext(), R.string.password_duration_changed_successfully, Toast.LENGTH_SHORT).show();

                        finish();
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), "Enter duration above 5 sec", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });
    }

}

/*
 * Lets the user edit two integers, a return-to-home timeout and its warning value, stored in the
 * app preferences. onCreate reads resource defaults, fills both fields with stored or default
 * values and captures the session flag once. The Change handler saves only when a session was
 * active at creation, both fields parse as integers and the timeout exceeds the warning value.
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

public class HomeBackTimeoutActivity extends Activity {

    Button change_timeout, cancel;
    EditText duration, warning_duration;
    SharedPreferences sp;
    boolean session;
    /**
     * Both defaults are replaced in onCreate by values parsed from string resources before any
     * preference is read.
     */
    int timeoutValueDefault = 50;
    int timeoutWarningDefault = 10;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, 0);

        setContentView(R.layout.activity_back_home_timeout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        duration = (EditText) findViewById(R.id.update_backTohome_timeout);
        warning_duration = (EditText) findViewById(R.id.update_backTohome_timeout_warning);

        change_timeout = (Button) findViewById(R.id.change);

        String timeoutValueDefault_string = getResources().getString(R.string.default_timeout_return_to_home);
        // parseInt throws if the resource text is not a plain integer, which would stop onCreate.
        timeoutValueDefault = Integer.parseInt(timeoutValueDefault_string);
        String timeoutWarningDefault_string = getResources().getString(R.string.default_timeout_return_to_home_warning);
        timeoutWarningDefault = Integer.parseInt(timeoutWarningDefault_string);

        int stored_duration = sp.getInt(AppUtility.BACK_HOME_TIMEOUT, timeoutValueDefault);
        int stored_warning_duration = sp.getInt(AppUtility.BACK_HOME_TIMEOUT_WARNING, timeoutWarningDefault);

        // Read once here, so a session that starts or ends while this screen is open does not
        // change what Change does.
        session = sp.getBoolean(AppUtility.SESSION, false);
        duration.setText(stored_duration+"");
        warning_duration.setText(stored_warning_duration+"");

        cancel = (Button) findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        change_timeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no session the click does nothing and shows no message.
                if(session)
                {
                    int new_duration, new_warning_duration;
                    try {
                        new_duration = Integer.parseInt(duration.getText().toString());
                        new_warning_duration = Integer.parseInt(warning_duration.getText().toString());
                    } catch (NumberFormatException e) {
                        // Empty or non-numeric text in either field lands here and leaves the
                        // stored values untouched.
                        Toast.makeText(getBaseContext(), R.string.timeout_return_to_home_unsuccessfully, Toast.LENGTH_LONG).show();
                        return;
                    }


                    // Strictly greater: 50 and 10 are saved, while 10 and 10, or 5 and 10, are
                    // rejected with the same message as a parse failure.
                    if(new_duration > new_warning_duration)
                    {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt(AppUtility.BACK_HOME_TIMEOUT, new_duration);
                        editor.putInt(AppUtility.BACK_HOME_TIMEOUT_WARNING, new_warning_duration);
                        editor.commit();
                        Toast.makeText(getBaseContext(), R.string.timeout_return_to_home_changed_successfully, Toast.LENGTH_SHORT).show();

                        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, 0);
                        final SharedPreferences.Editor reloadedEditor = sp.edit();
                        reloadedEditor.commit();

                        finish();
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), R.string.timeout_return_to_home_unsuccessfully, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}

/*
 * Changes the stored password after checking the current one. Each Change click reads the session
 * flag and stored password fresh from the preferences, then requires the current password to
 * match. It refuses an empty new password unless the stored one is empty, and saves only when the
 * new password and confirmation agree. Each failure clears the fields involved and keeps the
 * screen open.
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

public class PasswordChangeActivity extends Activity {

    EditText current_password, new_password, confirm_password;
    Button change, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, 0);
        setContentView(R.layout.activity_password_change);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        current_password = (EditText) findViewById(R.id.current_password);
        new_password = (EditText) findViewById(R.id.new_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);

        change = (Button) findViewById(R.id.change);

        cancel = (Button) findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each click rather than once in onCreate, so a session flag written
                // meanwhile is seen; with none, the click does nothing.
                if(sp.getBoolean(AppUtility.SESSION, false))
                {
                    // Defaults to empty, so with no stored password an empty current-password
                    // field passes the check.
                    String stored_password = sp.getString(AppUtility.PASSWORD, "");
                    if(stored_password.equals(current_password.getText().toString()))
                    {

                        // Example: stored "" with new "" passes on to the confirmation check and
                        // saves an empty password again; stored "abc" with an empty new password
                        // is refused here.
                        if(new_password.getText().toString().equals("")&&!stored_password.equals(""))
                        {

                            Toast.makeText(getBaseContext(), R.string.enter_new_password, Toast.LENGTH_SHORT).show();
                            return;

                        }

                        if(new_password.getText().toString().equals(confirm_password.getText().toString()))
                        {


                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(AppUtility.PASSWORD, new_password.getText().toString());
                            editor.commit();

                            Toast.makeText(getBaseContext(), R.string.password_changed_successfully, Toast.LENGTH_SHORT).show();

                            finish();



                        }
                        else
                        {
                            Toast.makeText(getBaseContext(), R.string.password_not_confirmed, Toast.LENGTH_SHORT).show();
                            new_password.setText("");
                            confirm_password.setText("");
                        }

                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), R.string.password_is_wrong, Toast.LENGTH_SHORT).show();
                        current_password.setText("");
                    }
                }
            }
        });

    }

    /**
     * Declared last but assigned at the start of onCreate, before any listener can read it.
     */
    SharedPreferences sp;
}

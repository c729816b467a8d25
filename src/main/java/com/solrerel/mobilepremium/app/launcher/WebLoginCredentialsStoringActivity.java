/*
 * Lets the user view and edit a web username, password and URL kept in the app's private shared
 * preferences. onCreate reads the preferences first and fills each field that has a non-empty
 * stored value. Cancel closes the screen without writing anything. Save stores the trimmed text of
 * each field and then closes.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrerel.mobilelite.R;

public class WebLoginCredentialsStoringActivity extends Activity {

	EditText webUserName;
	EditText webPassword;
	EditText webUrl;

	Button save;
	Button cancel;
	SharedPreferences sp;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);

		setContentView(R.layout.activity_web_login_credentials_storing);


		// Asks for the soft keyboard to show when the window gets input focus, so the user can
		// start typing at once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		webUserName = (EditText) findViewById(R.id.web_username);
		webPassword = (EditText) findViewById(R.id.web_password);
		webUrl = (EditText) findViewById(R.id.web_url);
		save = (Button) findViewById(R.id.change);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A missing key reads as the empty default, so a field with no stored value keeps its
		// layout contents.
		if (!(sp.getString(AppUtility.WEB_USER_NAME, "").equals("")))
			webUserName.setText(sp.getString(AppUtility.WEB_USER_NAME, ""));
		if (!(sp.getString(AppUtility.WEB_USER_PASSWORD, "").equals("")))
			webPassword.setText(sp
					.getString(AppUtility.WEB_USER_PASSWORD, ""));
		if (!(sp.getString(AppUtility.WEB_URL, "").equals("")))
			webUrl.setText(sp.getString(AppUtility.WEB_URL, ""));
		
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three keys are written, so clearing a field saves an empty value; commit
				// writes synchronously before the toast shows and finish runs.
				SharedPreferences.Editor e = sp.edit();
				e.putString(AppUtility.WEB_USER_NAME, webUserName.getText()
						.toString().trim());
				e.putString(AppUtility.WEB_USER_PASSWORD, webPassword.getText()
						.toString().trim());
				e.putString(AppUtility.WEB_URL, webUrl.getText().toString().trim());

				e.commit();
				Toast.makeText(getBaseContext(),
						"Information saved successfully", Toast.LENGTH_LONG)
						.show();
				finish();
			}
		});

	}



}

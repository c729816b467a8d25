/*
 * Lets the user switch audio assistance on or off and saves the choice under
 * AUDIO_ASSISTANCE_ENABLED in the app preference file. The stored flag is shown both as the toggle
 * state and as the text true or false in an EditText. Flipping the toggle rewrites that text and
 * the new_enabled_toggleButton string. Pressing change_duration saves only when the SESSION
 * preference is true; it reads the text field first and uses the toggle string as a fallback, then
 * closes the screen. Cancel closes the screen without saving.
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

/**
 * Class for configuring voice assistance 
 */

public class AudioGuidanceSettingsActivity extends Activity{
	
	/**
	 * Holds the text true or false; the save button reads this first, ignoring case.
	 */
	EditText duration ;
	
	
	Button cancel, change_duration;

	
	SharedPreferences sp;
	
	/**
	 * The string flag "true" or "false" follows the toggle. It starts as the stored value.
	 */
	String new_enabled_toggleButton = "false";
	
	/**
	 * Read from the SESSION preference once in onCreate; while it is false, the save button does
	 * nothing.
	 */
	boolean session;
	
	ToggleButton toggleButton_audio_guidance;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		sp = getSharedPreferences(AppUtility.APP_PREFERENCES,
				Activity.MODE_PRIVATE);
	
		setContentView(R.layout.activity_audio_guidance_enabled);
		
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		

		duration = (EditText) findViewById(R.id.duration);
		toggleButton_audio_guidance = (ToggleButton) findViewById(R.id.toggleButton_audio_guidance);
				change_duration = (Button) findViewById(R.id.change_duration);
		
		
		boolean stored_enabled = sp.getBoolean(
				AppUtility.AUDIO_ASSISTANCE_ENABLED, false );
		
		session = sp.getBoolean(AppUtility.SESSION,false);
		
		duration.setText(""+stored_enabled);
		new_enabled_toggleButton = ""+stored_enabled;
		toggleButton_audio_guidance.setTextOn(getBaseContext().getString(R.string.yes));
		toggleButton_audio_guidance.setTextOff(getBaseContext().getString(R.string.no));
		
		// This runs before the listener is attached below, so the initial state does not trigger
		// onCheckedChanged.
		if(stored_enabled)	
		toggleButton_audio_guidance.setChecked(true);
		else
			toggleButton_audio_guidance.setChecked(false);
		
		
		cancel = (Button) findViewById(R.id.cancel);
	
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		
		
		// Keeps the text field and the toggle string in step, so each reflects the latest toggle
		// position.
		toggleButton_audio_guidance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				new_enabled_toggleButton = "false";
		        if(isChecked)
		        {
		        	new_enabled_toggleButton = "true";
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
				
				// Example: with false stored, the user types TRUE; equalsIgnoreCase matches, true
				// is committed and the screen closes.
				if(session){
				String new_enabled =duration.getText().toString();
				String new_enabled_toggle = new_enabled_toggleButton;
				
				if(new_enabled.equalsIgnoreCase("true"))
				{
				
				SharedPreferences.Editor e = sp.edit();
				e.putBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED,
						true);
				// commit writes before returning, so the new value is stored before finish runs.
				e.commit();
				Toast.makeText(getBaseContext(), R.string.audio_guidance_enabled,
						Toast.LENGTH_SHORT).show();
				
			
				
				finish();
				return;
				
				}
				else if(new_enabled.equalsIgnoreCase("false"))
				{
					
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED,
							false);
					e.commit();
					Toast.makeText(getBaseContext(), R.string.audio_guidance_disabled,
							Toast.LENGTH_SHORT).show();
					
				
					
					finish();
					return;
					
				}
				else {
					
					// For any other text, such as yes, this hint shows and the code continues to
					// the toggle string below.
					Toast.makeText(getBaseContext(), R.string.audio_guidance_enable_disable_info,
							Toast.LENGTH_SHORT).show();
					
				}
				
				// This runs only when the text field holds neither true nor false. An untouched
				// toggle keeps the stored value.
				if(new_enabled_toggle.equalsIgnoreCase("true")) 
				{
					
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED,
							true);
					e.commit();
					Toast.makeText(getBaseContext(), R.string.audio_guidance_enabled,
							Toast.LENGTH_SHORT).show();
					
				
					
					finish();
					
				}
				else if(new_enabled_toggle.equalsIgnoreCase("false")) 
				{
					
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED,
							false);
					e.commit();
					Toast.makeText(getBaseContext(), R.string.audio_guidance_disabled,
							Toast.LENGTH_SHORT).show();
					
				
					
					finish();
					
				}
				else {
					
					Toast.makeText(getBaseContext(), R.string.audio_guidance_enable_disable_info,
							Toast.LENGTH_SHORT).show();
					
				}
				
				}
			}
		});
		
		


		
		
	}

}

/*
 * Holds the launcher's shared-preference file name and key strings, plus parallel tables that
 * describe the built-in sub-apps shown on the home screen. Index i in activity_icon_array,
 * activities, app_labels and app_labels_gr describes the same sub-app, and each table has six
 * entries. For example, index 4 pairs the photos icon, contactlistrecord.FirstActivity and the
 * label Photos.
 */
package com.solrerel.mobilepremium.app.launcher;

import com.solrerel.mobilelite.R;

public class AppUtility {

	public static final String BACK_HOME_TIMEOUT_WARNING = "8";
	public static final String BACK_HOME_TIMEOUT = "13";
	/**
	 * Name of the private preference file that the settings and authentication screens open.
	 */
	public static String APP_PREFERENCES = "app_preferences";

	public static String APP_FIRST_TIME = "first_time";
	public static String PASSWORD = "password";
	public static String PASSWORD_DURATION = "password_duration";
	public static String AUDIO_ASSISTANCE_ENABLED = "audio_assistance_enabled";
	public static String LOCK_USER_ENABLED = "lock_user_enabled";
	
	public static String HOME_INSTANCE = "instance";
	public static String SETTING_INSTANCE = "setting_instance";
	public static String SESSION = "session";
	public static String HOME_ACTIVITY_MODE = "HOME_ACTIVITY_MODE";
	
	public static String WEB_USER_NAME = "WEB_USER_NAME";
	public static String WEB_USER_PASSWORD = "WEB_USER_PASSWORD";
	public static String WEB_URL = "WEB_URL";
	public static String WEB_ENDPOINT = "WEB_ENDPOINT";
	public static String WEB_DOMAIN = "WEB_DOMAIN";
	public static String WEB_UPDATE_CONTENT = "WEB_UPDATE_CONTENT";
	public static String AUTO_WEB_UPDATE_CONTENT = "AUTO_WEB_UPDATE_CONTENT";
	public static String AUTO_UPDATE = "AUTO_UPDATE";
	public static String SHOW_WEB_UPDATE_DIALOG = "SHOW_WEB_UPDATE_DIALOG";
	

	// Default values of app icon names and classes
	public static int[] activity_icon_array = new int[] {
			R.drawable.subapp_remninders_icon_100px,
			R.drawable.subapp_games_icon_100px,
			R.drawable.subapp_music_icon_100px,

			R.drawable.subapp_contacts_icon_100px,
			R.drawable.subapp_photos_icon_100px,
			R.drawable.subapp_sos_icon_100px, };

	/**
	 * Reordering any one of the four parallel arrays without the others mismatches the icon, the
	 * label and the activity launched.
	 */
	public static Class<?>[] activities = new Class<?>[] {
			com.solrerel.mobilepremium.app.taskreminder.app.MainActivity.class,
			com.solrerel.mobilepremium.app.contactlistquiz.FirstActivity.class,
			com.solrerel.mobilepremium.app.contactlistSoundFile.FirstActivity.class,

			com.solrerel.mobilepremium.app.contactlist.FirstActivity.class,
			com.solrerel.mobilepremium.app.contactlistrecord.FirstActivity.class,
			com.solrerel.mobilepremium.app.contactlistSos.FirstActivity.class, };

	public static String[] app_labels = { "Reminders", "Games", "Music",
			"Calls", "Photos", "Help SOS" };
	
	/**
	 * Greek labels in the same order as app_labels.
	 */
	public static String[] app_labels_gr = { "Υπενθυμίσεις", "Παιχνίδια",
			"ΜΟΥΣΙΚΗ", "Κλήσεις", "Φωτογραφίες", "Βοήθεια SOS" };
	
	public static String APP_MODE="app_mode";

}

/*
 * Stores a few app settings in the private SharedPreferences file "app_preferences": one boolean
 * mode flag and twelve long ids, a default and a current one for each of six slots LT1 to LT6.
 * Every getter checks contains first and returns a fixed fallback when the key is absent. Every
 * setter writes one key and commits it at once. Instances made in the same process share one
 * preferences object for this name, so they all see the same stored values.
 */
package com.solrerel.mobilepremium.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefManager {
	public static final String APP_MODE = "APP_MODE";
	public static String APP_PREFERENCES  = "app_preferences";
	
	public static String DEFAULT_LIST_ID_IN_DB_LT1 = "DEFAULT_LIST_ID_IN_DB_LT1";
	public static String DEFAULT_LIST_ID_IN_DB_LT2 = "DEFAULT_LIST_ID_IN_DB_LT2";
	public static String DEFAULT_LIST_ID_IN_DB_LT3 = "DEFAULT_LIST_ID_IN_DB_LT3";
	public static String DEFAULT_LIST_ID_IN_DB_LT4 = "DEFAULT_LIST_ID_IN_DB_LT4";
	public static String DEFAULT_LIST_ID_IN_DB_LT5 = "DEFAULT_LIST_ID_IN_DB_LT5";
	public static String DEFAULT_LIST_ID_IN_DB_LT6 = "DEFAULT_LIST_ID_IN_DB_LT6";
	
	public static String CURRENT_LIST_ID_IN_DB_LT1 = "CURRENT_LIST_ID_IN_DB_LT1";
	public static String CURRENT_LIST_ID_IN_DB_LT2 = "CURRENT_LIST_ID_IN_DB_LT2";
	public static String CURRENT_LIST_ID_IN_DB_LT3 = "CURRENT_LIST_ID_IN_DB_LT3";
	public static String CURRENT_LIST_ID_IN_DB_LT4 = "CURRENT_LIST_ID_IN_DB_LT4";
	public static String CURRENT_LIST_ID_IN_DB_LT5 = "CURRENT_LIST_ID_IN_DB_LT5";
	public static String CURRENT_LIST_ID_IN_DB_LT6 = "CURRENT_LIST_ID_IN_DB_LT6";
	
	
	public static String FIRST_TIME = "first_time";
	/**
	 * Plain static field, not kept in the preferences file, so it starts as false in each process
	 * and lasts only while the process lives.
	 */
	public static boolean PREMIUM = false;
	Context context;
	/**
	 * The one preferences handle that every getter and setter reads and writes.
	 */
	SharedPreferences sp;

	/**
	 * Opens the file with MODE_PRIVATE, so only this app can read it; a null context throws
	 * NullPointerException here.
	 */
	public PrefManager(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

	}

	/**
	 * Returns false both when APP_MODE was never set and when it was stored as false, so callers
	 * cannot tell the two apart.
	 */
	public boolean getAppMode(){
		boolean value = false;
		if(sp.contains(APP_MODE)){
			value = sp.getBoolean(APP_MODE, false);
		}
		return value;
	}
	
	/**
	 * Takes a boxed Boolean; passing null throws NullPointerException on unboxing before anything
	 * is written.
	 */
	public void setAppMode(Boolean mode){
		Editor ed = sp.edit();
        ed.putBoolean(APP_MODE, mode);
        // commit writes to disk before returning, so it blocks the calling thread; its boolean
        // result is not checked.
        ed.commit();
	}
	
	/**
	 * Returns -1 for a missing key, e.g. on a fresh install. The 0 default passed to getLong is
	 * never reached because contains was checked, and a stored -1 looks the same as no value. All
	 * six default and six current getters follow this scheme.
	 */
	public long getDefaultListLT1(){
		long  value = -1;
		if(sp.contains(DEFAULT_LIST_ID_IN_DB_LT1)){
			// If this key holds a value of another type, getLong throws ClassCastException.
			value = sp.getLong(DEFAULT_LIST_ID_IN_DB_LT1, 0);
		}
		return value;
	}
	
	public long getDefaultListLT2(){
		long  value = -1;
		if(sp.contains(DEFAULT_LIST_ID_IN_DB_LT2)){
			value = sp.getLong(DEFAULT_LIST_ID_IN_DB_LT2, 0);
		}
		return value;
	}
	
	public long getDefaultListLT3(){
		long  value = -1;
		if(sp.contains(DEFAULT_LIST_ID_IN_DB_LT3)){
			value = sp.getLong(DEFAULT_LIST_ID_IN_DB_LT3, 0);
		}
		return value;
	}
	
	public long getDefaultListLT4(){
		long  value = -1;
		if(sp.contains(DEFAULT_LIST_ID_IN_DB_LT4)){
			value = sp.getLong(DEFAULT_LIST_ID_IN_DB_LT4, 0);
		}
		return value;
	}
	
	public long getDefaultListLT5(){
		long  value = -1;
		if(sp.contains(DEFAULT_LIST_ID_IN_DB_LT5)){
			value = sp.getLong(DEFAULT_LIST_ID_IN_DB_LT5, 0);
		}
		return value;
	}
	
	public long getDefaultListLT6(){
		long  value = -1;
		if(sp.contains(DEFAULT_LIST_ID_IN_DB_LT6)){
			value = sp.getLong(DEFAULT_LIST_ID_IN_DB_LT6, 0);
		}
		return value;
	}
	
	public void setDefaultListLT1(long id){
		Editor ed = sp.edit();
        ed.putLong(DEFAULT_LIST_ID_IN_DB_LT1, id);
        ed.commit();
	}
	
	public void setDefaultListLT2(long id){
		Editor ed = sp.edit();
        ed.putLong(DEFAULT_LIST_ID_IN_DB_LT2, id);
        ed.commit();
	}
	
	public void setDefaultListLT3(long id){
		Editor ed = sp.edit();
        ed.putLong(DEFAULT_LIST_ID_IN_DB_LT3, id);
        ed.commit();
	}
	
	public void setDefaultListLT4(long id){
		Editor ed = sp.edit();
        ed.putLong(DEFAULT_LIST_ID_IN_DB_LT4, id);
        ed.commit();
	}
	
	public void setDefaultListLT5(long id){
		Editor ed = sp.edit();
        ed.putLong(DEFAULT_LIST_ID_IN_DB_LT5, id);
        ed.commit();
	}
	
	public void setDefaultListLT6(long id){
		Editor ed = sp.edit();
        ed.putLong(DEFAULT_LIST_ID_IN_DB_LT6, id);
        ed.commit();
	}
	
	/**
	 * Same scheme as the default-list getters, but for the current id of each slot. A slot with no
	 * current id set returns -1 even if its default id is set.
	 */
	public long getCurrentListLT1(){
		long  value = -1;
		if(sp.contains(CURRENT_LIST_ID_IN_DB_LT1)){
			value = sp.getLong(CURRENT_LIST_ID_IN_DB_LT1, 0);
		}
		return value;
	}
	
	public long getCurrentListLT2(){
		long  value = -1;
		if(sp.contains(CURRENT_LIST_ID_IN_DB_LT2)){
			value = sp.getLong(CURRENT_LIST_ID_IN_DB_LT2, 0);
		}
		return value;
	}
	
	public long getCurrentListLT3(){
		long  value = -1;
		if(sp.contains(CURRENT_LIST_ID_IN_DB_LT3)){
			value = sp.getLong(CURRENT_LIST_ID_IN_DB_LT3, 0);
		}
		return value;
	}
	
	public long getCurrentListLT4(){
		long  value = -1;
		if(sp.contains(CURRENT_LIST_ID_IN_DB_LT4)){
			value = sp.getLong(CURRENT_LIST_ID_IN_DB_LT4, 0);
		}
		return value;
	}
	
	public long getCurrentListLT5(){
		long  value = -1;
		if(sp.contains(CURRENT_LIST_ID_IN_DB_LT5)){
			value = sp.getLong(CURRENT_LIST_ID_IN_DB_LT5, 0);
		}
		return value;
	}
	
	public long getCurrentListLT6(){
		long  value = -1;
		if(sp.contains(CURRENT_LIST_ID_IN_DB_LT6)){
			value = sp.getLong(CURRENT_LIST_ID_IN_DB_LT6, 0);
		}
		return value;
	}
	
	/**
	 * Overwrites only the current id for slot LT1 and leaves the default id as it was; each of the
	 * twelve setters touches just its own key.
	 */
	public void setCurrentListLT1(long id){
		Editor ed = sp.edit();
        ed.putLong(CURRENT_LIST_ID_IN_DB_LT1, id);
        ed.commit();
	}
	
	public void setCurrentListLT2(long id){
		Editor ed = sp.edit();
        ed.putLong(CURRENT_LIST_ID_IN_DB_LT2, id);
        ed.commit();
	}
	
	public void setCurrentListLT3(long id){
		Editor ed = sp.edit();
        ed.putLong(CURRENT_LIST_ID_IN_DB_LT3, id);
        ed.commit();
	}
	
	public void setCurrentListLT4(long id){
		Editor ed = sp.edit();
        ed.putLong(CURRENT_LIST_ID_IN_DB_LT4, id);
        ed.commit();
	}
	
	public void setCurrentListLT5(long id){
		Editor ed = sp.edit();
        ed.putLong(CURRENT_LIST_ID_IN_DB_LT5, id);
        ed.commit();
	}
	
	public void setCurrentListLT6(long id){
		Editor ed = sp.edit();
        ed.putLong(CURRENT_LIST_ID_IN_DB_LT6, id);
        ed.commit();
	}
	



}

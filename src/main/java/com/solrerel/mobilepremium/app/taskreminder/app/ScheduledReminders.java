/*
 * Keeps process-wide static state: a reminder map sorted by string key and a list of duration
 * strings.
 */
package com.solrerel.mobilepremium.app.taskreminder.app;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

public class ScheduledReminders {
	
	public static SortedMap<String,String> reminderQueue = new TreeMap<String,String>();
	
	public static ArrayList<String> rDurations = new ArrayList<String>();
}

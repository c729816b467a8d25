/*
 * Holds app-wide constants and one mutable static flag shared across classes.
 */
package com.solrerel.mobilepremium;

public class Global {

	public static final int ENDUSER_Youtube_Player_Type = 1;
	public static Boolean YTExtractor = false;
	public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
}

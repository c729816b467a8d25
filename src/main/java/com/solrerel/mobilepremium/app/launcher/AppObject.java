package com.solrerel.mobilepremium.app.launcher;

import android.content.pm.ApplicationInfo;

import java.io.Serializable;

/**
 * Built either from name, class and icon path or from an installed app's ApplicationInfo.
 * getAppInfo returns null for the first form.
 */
public class AppObject implements Serializable{

	private static final long serialVersionUID = 1L;

	String appName="";
	
	ApplicationInfo appInfo;
	
	Class<?> appClass;
	
	String iconPath;

	public AppObject (String appName,Class<?> appClass,String iconPath)
	{
		this.appName=appName;
		this.appClass=appClass;
		this.iconPath=iconPath;
		
	}
	
	public AppObject (ApplicationInfo appInfo)
	{
		
		this.appInfo=appInfo;
		
	}
	public ApplicationInfo getAppInfo() {
		return this.appInfo;
	}
	


	
}

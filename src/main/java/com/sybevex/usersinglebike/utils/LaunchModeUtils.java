/*
 * Classifies the current launch as new install, update or repeat by comparing the stored
 * "lastVersion" preference with the app's current version name. It writes the current version back
 * on install or update. markOpenApp does this work only on its first call for the singleton. Until
 * it runs, getLaunchMode and isFirstOpen report LMODE_AGAIN.
 */
package com.sybevex.usersinglebike.utils;

import android.text.TextUtils;

import com.sybevex.usersinglebike.MyApplication;

public class LaunchModeUtils {
	
	public static final int LMODE_NEW_INSTALL = 1;
	public static final int LMODE_UPDATE = 2;
	public static final int LMODE_AGAIN = 3;
	
	private static LaunchModeUtils instance = null;
	public static LaunchModeUtils getInstance() {
    	if (instance == null) {
    		instance = new LaunchModeUtils();
    	}
    	
    	return instance;
    }

	private boolean isOpenMarked = false;
	private int launchMode = LMODE_AGAIN;
	
	public void markOpenApp() {
		if (!isOpenMarked) {
			isOpenMarked = true;
			String lastVersion = (String)PreferencesUtils.get(MyApplication.instance().getBaseContext(), 
					"lastVersion", "");
			String thisVersion = ApplicationUtils.getAppVersionName(MyApplication.instance().getBaseContext());
			
			if (TextUtils.isEmpty(lastVersion)) {
				launchMode = LMODE_NEW_INSTALL;
				PreferencesUtils.put(MyApplication.instance().getBaseContext(), "lastVersion", thisVersion);
			} else if (!thisVersion.equals(lastVersion)) {
				launchMode = LMODE_UPDATE;
				PreferencesUtils.put(MyApplication.instance().getBaseContext(), "lastVersion", thisVersion);
			} else {
				launchMode = LMODE_AGAIN;
			}
		}
	}
	
	public int getLaunchMode() {
		return launchMode;
	}
	
	public boolean isFirstOpen() {
		// True for both a fresh install and an update to a different version name.
		return launchMode != LMODE_AGAIN;
	}
}

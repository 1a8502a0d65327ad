/*
 * Checks whether a package is installed, through a lazily created shared instance, by asking the
 * activity's PackageManager for the package and treating NameNotFoundException as absent.
 */
package com.landerex.zhixun.tools;

import android.app.Activity;
import android.content.pm.PackageManager;

public class DeviceTool {

	private static DeviceTool instance;

	public static DeviceTool getInstance() {
		if (instance == null) {
			instance = new DeviceTool();
		}
		return instance;
	}

	/**
	 * True when the package is installed. On Android 11 and later the manifest must name it in
	 * its queries, or it stays hidden.
	 */
	public boolean apkInstalled(Activity activity, String packageName) {
		try {
			// The returned info is discarded; only whether the lookup throws decides the answer.
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

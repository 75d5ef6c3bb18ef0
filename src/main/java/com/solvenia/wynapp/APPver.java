/*
 * Returns the installed app's version name from the package manager, or an empty string if any
 * exception is thrown.
 */
package com.solvenia.wynapp;

import android.content.Context;

public class APPver {
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}

/*
 * Opens five named preference files once, when the process starts and before any activity, and
 * offers read-only getters over them. Each getter returns a fixed default when its key was never
 * written: null for password and token, 0 for test and first, false for the license flag, and "no"
 * for the free result, which ListFromWebService copies into Utils.isFree.
 */
package com.solraria.paid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class MyApplication extends Application {
	private SharedPreferences firstTimePrefs;
	private SharedPreferences passwordPrefs;
	private SharedPreferences boolLicensePreferences;
	private SharedPreferences resultPreferences;
	private SharedPreferences tokenPrefs;

	@Override
	public void onCreate() {
		// Fired before all other activities are created.
		super.onCreate();
		passwordPrefs = getSharedPreferences("passwordPrefs", Context.MODE_WORLD_READABLE);
		boolLicensePreferences = getSharedPreferences("boolLicensePrefs", Context.MODE_WORLD_READABLE);
		resultPreferences = getSharedPreferences("resultPreferences", Context.MODE_WORLD_READABLE);
		tokenPrefs = getSharedPreferences("tokenPrefs", Context.MODE_WORLD_READABLE);
		firstTimePrefs = getSharedPreferences("firstTimePrefs", Context.MODE_WORLD_READABLE);
	}

	public String getPassword() {
		return passwordPrefs.getString("password", null);
	}

	public int getTest() {
		return passwordPrefs.getInt("test", 0);
	}

	public boolean getboolLicense() {
		return boolLicensePreferences.getBoolean("boolLicense", false);
	}

	public String getIsFreeResult() {
		return resultPreferences.getString("result", "no");
	}

	public String getToken() {
		return tokenPrefs.getString("token", null);
	}
	public int getFirstTime() {
		return firstTimePrefs.getInt("first", 0);
	}
}

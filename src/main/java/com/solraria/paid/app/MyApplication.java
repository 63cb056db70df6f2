/*
 * Opens five private preference files once when the application starts and offers getters that
 * return stored values or fixed defaults.
 */
package com.solraria.paid.app;

import android.app.Application;
import android.content.SharedPreferences;

public class MyApplication extends Application {

	private SharedPreferences passwordPrefs;

	private SharedPreferences boolLicensePreferences;
	private SharedPreferences resultPreferences;
	private SharedPreferences tokenPrefs;
	private SharedPreferences firstTimePrefs;

	@Override
	public void onCreate() {
		super.onCreate();
		// The files are opened only here, so the getters work only after Application.onCreate has
		// run.
		passwordPrefs = getSharedPreferences("passwordPrefs",
				MODE_PRIVATE);

		boolLicensePreferences = getSharedPreferences("boolLicensePrefs",
				MODE_PRIVATE);

		resultPreferences = getSharedPreferences("resultPreferences",
				MODE_PRIVATE);

		// VideoWallpaperSettings.saveTokenInPreferences writes this file.
		tokenPrefs = getSharedPreferences("tokenPrefs", MODE_PRIVATE);

		firstTimePrefs = getSharedPreferences("firstTimePrefs",
				MODE_PRIVATE);

	}

	public String getPassword() {
		String password = passwordPrefs.getString("password", null);
		return password;

	}

	public int getTest() {
		int test = passwordPrefs.getInt("test", 0);
		return test;

	}

	public boolean getboolLicense() {

		boolean boolLicense = boolLicensePreferences.getBoolean("boolLicense",
				false);

		return boolLicense;

	}

	public String getIsFreeResult() {

		// Returns "no" when no result is stored.
		String result = resultPreferences.getString("result", "no");

		return result;

	}

	public String getToken() {

		// Null until a token is saved, and VideoWallpaperSettings treats null as different from
		// any token it receives.
		return tokenPrefs.getString("token", null);

	}

	public int getFirstTime() {

		return firstTimePrefs.getInt("first", 0);
	}

}

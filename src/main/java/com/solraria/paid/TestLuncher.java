/*
 * Activity that opens the system live wallpaper chooser on start and finishes at once, leaving no
 * screen of its own behind.
 */
package com.solraria.paid;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;

public class TestLuncher extends Activity{
		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
			finish();

		}
}

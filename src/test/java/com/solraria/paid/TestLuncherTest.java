package com.solraria.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestLuncherTest {

	@Test
	public void opensTheLiveWallpaperChooserAndCloses() {
		TestLuncher launcher = Robolectric.buildActivity(TestLuncher.class).setup().get();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(launcher).getNextStartedActivity().getAction());
		assertTrue(launcher.isFinishing());
	}
}

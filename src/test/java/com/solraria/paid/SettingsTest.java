package com.solraria.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.CheckBoxPreference;

import com.solraria.paid.videoslist.ExistingVideosList;
import com.solraria.paid.videoslist.VideosListFromServer;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final String MESSAGE = "Welcome to the new waterfalls!";
	/**
	 * The application context reaches the same preference files the activities write.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		AppHost.mountEmptyStorage();
		AppHost.startService();
	}

	private static CharSequence latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the next start.
	 */
	private static Class<?> started(VideoWallpaperSettings settings) {
		return AppHost.classOf(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void termsAcceptedOnceLeadStraightToTheSettings() {
		LicenseActivity terms = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		assertFalse(terms.isFinishing());
		assertTrue(terms.txtlicense.getText().length() > 0);

		terms.btnAccept.performClick();
		assertTrue(context.getSharedPreferences("boolLicensePrefs", Context.MODE_PRIVATE).getBoolean("boolLicense", false));
		assertSame(VideoWallpaperSettings.class, AppHost.classOf(shadowOf(terms).getNextStartedActivity()));
		assertTrue(terms.isFinishing());

		// A second opening reads the stored flag and forwards during setup, with no click.
		LicenseActivity again = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		assertSame(VideoWallpaperSettings.class, AppHost.classOf(shadowOf(again).getNextStartedActivity()));
		assertTrue(again.isFinishing());
	}

	@Test
	public void declinedTermsCloseAndShowAgain() {
		LicenseActivity terms = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		terms.btnDecline.performClick();
		assertTrue(terms.isFinishing());
		assertNull(shadowOf(terms).getNextStartedActivity());
		// Declining writes no key at all, so the next opening shows the terms again.
		assertFalse(context.getSharedPreferences("boolLicensePrefs", Context.MODE_PRIVATE).contains("boolLicense"));

		assertFalse(Robolectric.buildActivity(LicenseActivity.class).setup().get().isFinishing());
	}

	@Test
	public void settingsShowTheNewMessageAndOpenTheServerList() {
		VideoWallpaperSettings settings = AppHost.openSettings().get();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message from Alive team", shadowOf(message).getTitle());
		assertEquals(MESSAGE, shadowOf(message).getMessage());
		// The message shown is stored as the token, and that token is what stops it from showing
		// next time.
		assertEquals(MESSAGE, context.getSharedPreferences("tokenPrefs", Context.MODE_PRIVATE).getString("token", null));

		AppHost.click(settings, "aliveWallpaperList");
		assertSame(VideosListFromServer.class, started(settings));
		// Opening the server list also finishes the settings screen.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aMessageAlreadySeenIsNotShownAgain() {
		context.getSharedPreferences("tokenPrefs", Context.MODE_PRIVATE).edit().putString("token", MESSAGE).commit();
		AppHost.openSettings();
		// One shown dialog rather than two: the message alert is skipped when the stored token
		// matches.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theQuickCheckboxOrNoNetworkOpenTheExistingList() {
		ActivityController<VideoWallpaperSettings> controller = AppHost.openSettings();
		VideoWallpaperSettings settings = controller.get();
		AppHost.click(settings, "RapidCheck");
		// Pausing and resuming checks that the ticked state survives the lifecycle.
		controller.pause().resume();
		assertTrue(((CheckBoxPreference) settings.findPreference("RapidCheck")).isChecked());
		AppHost.click(settings, "aliveWallpaperList");
		assertSame(ExistingVideosList.class, started(settings));

		AppHost.goOffline();
		VideoWallpaperSettings offline = AppHost.openSettings().get();
		// A fresh settings screen still shows the box ticked, so the choice is stored rather than
		// kept per screen.
		assertTrue(((CheckBoxPreference) offline.findPreference("RapidCheck")).isChecked());
		((CheckBoxPreference) offline.findPreference("RapidCheck")).setChecked(false);
		// With the box cleared, the lack of a network alone sends the click to the existing list,
		// along with a toast.
		AppHost.click(offline, "aliveWallpaperList");
		assertSame(ExistingVideosList.class, started(offline));
		assertEquals("No Network Connection.Set wallpaper from existing videos.", ShadowToast.getTextOfLatestToast());
		assertTrue(offline.isFinishing());
	}

	@Test
	public void downloadAllAsksFirstAndIsRefusedOffline() {
		VideoWallpaperSettings settings = AppHost.openSettings().get();
		AppHost.click(settings, "download_all_videos_button");
		assertEquals("All videos will be downloaded in one go. This could take a while, but only needs doing once.",
				latestMessage());

		// When offline, the same click shows an alert instead of the confirmation.
		AppHost.goOffline();
		AppHost.click(settings, "download_all_videos_button");
		assertEquals("Alert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("No Network Connection.", latestMessage());
	}

	@Test
	public void licenseShowsTheLicenceText() {
		VideoWallpaperSettings settings = AppHost.openSettings().get();
		AppHost.click(settings, "License");
		// Only the start of the licence text is checked.
		assertTrue(latestMessage().toString().startsWith("Waterfall Video Wallpapers+"));
	}
}

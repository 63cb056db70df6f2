package com.solraria.paid;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.os.HandlerCaller;
import com.solraria.paid.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.VideoService;

/**
 * The app's start in its host: does Android's part and no more, printing what each start did.
 * Its static helpers serve the tests too. Run by the README's start command, not by plain runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private static VideoService service;
	private static Path storage;

	/** Starts the web service stand-in once, on stubs/data, and points the app's URLs at it. */
	public static VideoService startService() throws IOException {
		if (service == null)
			service = new VideoService(0, new File("stubs/data"));
		pointAt(service.host());
		return service;
	}

	/**
	 * Starts a server in front of the stand-in and points the app at it: it sends what the stand-in
	 * sends with no length (chunked), and the video list after an XML declaration line, once
	 * beforeList has returned.
	 */
	public static HttpServer relay(VideoService to, Runnable beforeList) throws IOException {
		HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String host = "http://127.0.0.1:" + relay.getAddress().getPort();
		relay.createContext("/", exchange -> {
			try (exchange; InputStream in = new URL(to.host() + exchange.getRequestURI()).openStream()) {
				byte[] body = in.readAllBytes();
				if (exchange.getRequestURI().getPath().contains("GetVideosList")) {
					if (beforeList != null)
						beforeList.run();
					body = ("<?xml version=\"1.0\"?>\n" + new String(body, UTF_8).replace(to.host(), host)).getBytes(UTF_8);
				}
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(body);
			}
		});
		relay.start();
		pointAt(host);
		return relay;
	}

	public static void pointAt(String host) {
		String base = host + VideoService.SERVICE;
		Utils.getVideosJsonURL = base + "GetVideosList/";
		Utils.getTokenURL = base + "GetMessageDetails/";
		Utils.verifyCodeJsonURL = base + "VerifyCode/";
	}

	/**
	 * Marks external storage mounted, on one folder for the whole run as on a device (the app keeps
	 * its paths in static fields), and empties the library and the thumbnails. Call before Utils is used.
	 */
	public static void mountEmptyStorage() throws IOException {
		if (storage == null)
			storage = Files.createTempDirectory("external-storage");
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String path : new String[] { Utils.VIDEOS_LIBRARY_PATH, Utils.THUMBS_LIBRARY_PATH }) {
			File folder = new File(path);
			folder.mkdirs();
			for (File file : folder.listFiles())
				file.delete();
		}
	}

	/** Gives the player's stand-in media info for each library file, as it is opened without ".dll". */
	public static void mediaInfoForLibrary() {
		for (String name : new File(Utils.VIDEOS_LIBRARY_PATH).list())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.VIDEOS_LIBRARY_PATH + name.replace(".dll", "")),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	public static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	public static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static ActivityController<VideoWallpaperSettings> openSettings() {
		ActivityController<VideoWallpaperSettings> controller = Robolectric.buildActivity(VideoWallpaperSettings.class).setup();
		AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return controller;
	}

	/** Clicks the preference's row in the settings list, as the user does. */
	public static void click(VideoWallpaperSettings settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		Preference preference = settings.findPreference(key);
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			if (screen.getPreference(i) == preference) {
				ListView list = settings.getListView();
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(key);
	}

	public static VideoLiveWallpaper.MyWallpaperServiceEngine showEngine(VideoLiveWallpaper wallpaper) {
		VideoLiveWallpaper.MyWallpaperServiceEngine engine = (VideoLiveWallpaper.MyWallpaperServiceEngine) wallpaper.onCreateEngine();
		// Android attaches an engine to its window through a caller; no window here, so its messages go nowhere.
		ReflectionHelpers.setField(engine, "mCaller", new HandlerCaller(wallpaper, Looper.getMainLooper(), message -> {
		}, true));
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		mediaInfoForLibrary();
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return engine;
	}

	@Test
	public void start() throws IOException {
		mountEmptyStorage();
		VideoService running = startService();
		System.out.println("Web service stand-in: " + running.host() + VideoService.SERVICE);
		Application application = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + application.getClass().getName());

		Activity launcher = Robolectric.buildActivity(TestLuncher.class).setup().get();
		Intent sent = shadowOf(launcher).getNextStartedActivity();
		System.out.println("TestLuncher sent: " + sent.getAction() + ", finishing: " + launcher.isFinishing());

		VideoLiveWallpaper wallpaper = Robolectric.setupService(VideoLiveWallpaper.class);
		showEngine(wallpaper);
		ShadowMediaPlayer player = shadowOf(wallpaper.mMediaplayer);
		System.out.println("Wallpaper plays: " + wallpaper.current_running_videoname + ", player " + player.getState()
				+ ", looping " + wallpaper.mMediaplayer.isLooping() + ", volume " + player.getLeftVolume());

		Activity terms = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		System.out.println("Wallpaper settings entry shows: " + terms.getClass().getSimpleName() + ": "
				+ ((TextView) terms.findViewById(R.id.txtLicense)).getText());
	}
}

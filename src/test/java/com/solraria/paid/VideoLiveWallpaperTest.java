package com.solraria.paid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solraria.paid.preferences.PreferenceConnector;
import com.solraria.paid.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoLiveWallpaperTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private String library;

	@Before
	public void setUp() throws IOException {
		AppHost.mountEmptyStorage();
		library = Utils.VIDEOS_LIBRARY_PATH;
	}

	private static void touch(String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		new File(path).createNewFile();
	}

	private String read(String key) {
		return PreferenceConnector.readString(context, key, null);
	}

	@Test
	public void playsTheChosenVideoMutedAndLooping() {
		VideoLiveWallpaper wallpaper = Robolectric.setupService(VideoLiveWallpaper.class);
		AppHost.showEngine(wallpaper);

		ShadowMediaPlayer player = shadowOf(wallpaper.mMediaplayer);
		assertEquals(DataSource.toDataSource(library + "alive"), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(wallpaper.mMediaplayer.isLooping());
		assertEquals(0f, player.getLeftVolume(), 0f);
		assertEquals(0f, player.getRightVolume(), 0f);
		assertTrue(new File(library + "alive.dll").isFile());
	}

	@Test
	public void firstStartSetsUpTheLibraryAndALaterStartKeepsTheChoice() throws IOException {
		touch(library + "Gold Dusk.dll");
		Robolectric.setupService(VideoLiveWallpaper.class);
		assertEquals(Utils.EMBED_VIDEO_PATH + "alive.dll", read("KEY"));
		assertEquals(Arrays.asList("SECOND", "YES", "SECONDVIDEO"), Arrays.asList(read("FIRST"), read("NOT"), read("FIRSTVIDEO")));
		assertTrue(new File(library + "alive.dll").length() > 0);
		assertFalse(new File(library + "Gold Dusk.dll").exists());

		PreferenceConnector.writeString(context, "KEY", library + "mist.dll");
		for (String path : new String[] { library + "mist.dll", library + "Gold Dusk.dll", library + "Default.dll",
				Utils.THUMBS_LIBRARY_PATH + "default", Utils.OLD_LIBRARY_PATH + "old/clip.mp4" })
			touch(path);
		Robolectric.setupService(VideoLiveWallpaper.class);
		assertEquals(library + "mist.dll", read("KEY"));
		assertFalse(new File(library + "Default.dll").exists());
		assertFalse(new File(Utils.THUMBS_LIBRARY_PATH + "default").exists());
		assertFalse(new File(Utils.OLD_LIBRARY_PATH).exists());
		assertTrue(new File(library + "Gold Dusk.dll").exists());
		assertTrue(new File(library + "mist.dll").exists());
	}

	@Test
	public void aFailedFirstCopyIsTriedAgainOnTheNextStart() throws IOException {
		File folder = new File(library);
		folder.delete();
		folder.createNewFile();
		Robolectric.setupService(VideoLiveWallpaper.class);
		assertNull(read("NOT"));

		folder.delete();
		Robolectric.setupService(VideoLiveWallpaper.class);
		assertEquals("YES", read("NOT"));
		assertTrue(new File(library + "alive.dll").length() > 0);
	}

	@Test
	public void hidingSavesThePositionAndShowingResumesThere() {
		VideoLiveWallpaper wallpaper = Robolectric.setupService(VideoLiveWallpaper.class);
		VideoLiveWallpaper.MyWallpaperServiceEngine engine = AppHost.showEngine(wallpaper);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));

		ShadowMediaPlayer first = shadowOf(wallpaper.mMediaplayer);
		engine.onVisibilityChanged(false);
		assertEquals("4000", read("0"));
		assertEquals(ShadowMediaPlayer.State.END, first.getState());

		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(wallpaper.mMediaplayer).getState());
		assertEquals(4000, wallpaper.mMediaplayer.getCurrentPosition());
	}

	@Test
	public void onlyTheOpenedFileLosesItsSuffixAndANewChoicePlaysOnTheNextShow() throws IOException {
		VideoLiveWallpaper wallpaper = Robolectric.setupService(VideoLiveWallpaper.class);
		VideoLiveWallpaper.MyWallpaperServiceEngine engine = AppHost.showEngine(wallpaper);
		touch(library + "clip.mp4");
		touch(library + "river");
		touch(library + "mist.dll");
		PreferenceConnector.writeString(context, "KEY", library + "mist.dll");
		AppHost.mediaInfoForLibrary();
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);

		assertEquals(DataSource.toDataSource(library + "mist"), shadowOf(wallpaper.mMediaplayer).getDataSource());
		String[] files = new File(library).list();
		Arrays.sort(files);
		assertArrayEquals(new String[] { "alive.dll", "clip.mp4.dll", "mist.dll", "river.dll" }, files);
	}
}

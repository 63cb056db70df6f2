package com.solraria.paid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.solraria.paid.downloadallvideos.DownloadAllVideos;
import com.solraria.paid.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.VideoService;

@RunWith(RobolectricTestRunner.class)
public class DownloadAllVideosTest {
	private String library;

	@Before
	public void setUp() throws IOException {
		AppHost.mountEmptyStorage();
		AppHost.startService();
		library = Utils.VIDEOS_LIBRARY_PATH;
	}

	private static ShadowAlertDialog waitForReport() {
		AppHost.waitFor(() -> Arrays.asList("Info", "Download Complete", "Download Interrupted")
				.contains(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	private String[] libraryFiles() {
		String[] files = new File(library).list();
		Arrays.sort(files);
		return files;
	}

	@Test
	public void downloadsEveryActiveVideoIntoAnEmptyLibrary() {
		VideoWallpaperSettings settings = AppHost.openSettings().get();
		AppHost.click(settings, "download_all_videos_button");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		ShadowAlertDialog report = waitForReport();
		assertEquals("All videos downloaded sucessfully.", report.getMessage());
		assertArrayEquals(new String[] { "alive.dll", "mist.dll" }, libraryFiles());
		assertEquals(new File("stubs/data/free/mist.mp4").length(), new File(library + "mist.dll").length());
		assertTrue(new File(Utils.THUMBS_LIBRARY_PATH, "river").isFile());
	}

	@Test
	public void aCompleteLibraryFetchesNothing() throws IOException {
		new File(library + "alive.dll").createNewFile();
		new File(library + "mist").createNewFile();
		new DownloadAllVideos(AppHost.openSettings().get());

		assertEquals("All videos have been downloaded.", waitForReport().getMessage());
		assertArrayEquals(new String[] { "alive.dll", "mist" }, libraryFiles());
	}

	@Test
	public void aFailedDownloadLeavesNoPartFile() throws IOException {
		File data = Files.createTempDirectory("videos").toFile();
		new File(data, "free/gone.mp4").mkdirs();
		Files.copy(new File("stubs/data/free/alive.mp4").toPath(), new File(data, "free/alive.mp4").toPath());
		VideoService service = new VideoService(0, data);
		AppHost.pointAt(service.host());

		DownloadAllVideos download = new DownloadAllVideos(AppHost.openSettings().get());
		AppHost.waitFor(() -> {
			AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(download, "asyncParseJson");
			return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
		});
		service.stop();
		assertArrayEquals(new String[] { "alive.dll" }, libraryFiles());
	}
}

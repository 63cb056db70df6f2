package com.solraria.paid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.solraria.paid.downloadallvideos.DownloadAllVideos;
import com.solraria.paid.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.VideoService;

@RunWith(RobolectricTestRunner.class)
public class DownloadAllVideosTest {
	private String library;

	@Before
	public void setUp() throws IOException {
		// Storage is mounted before the library path is read, as AppHost requires.
		AppHost.mountEmptyStorage();
		AppHost.startService();
		library = Utils.VIDEOS_LIBRARY_PATH;
	}

	/**
	 * String.valueOf turns a missing title into "null", which matches none of the three titles, so
	 * polling goes on.
	 */
	private static ShadowAlertDialog waitForReport() {
		AppHost.waitFor(() -> Arrays.asList("Info", "Download Complete", "Download Interrupted")
				.contains(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	private String[] libraryFiles() {
		String[] files = new File(library).list();
		// File.list returns names in no set order, so they are sorted before the array
		// comparisons.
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
		// Only alive and mist are saved as videos, each with the ".dll" suffix. river shows up
		// only as a thumbnail.
		assertArrayEquals(new String[] { "alive.dll", "mist.dll" }, libraryFiles());
		assertEquals(new File("stubs/data/free/mist.mp4").length(), new File(library + "mist.dll").length());
		assertTrue(new File(Utils.THUMBS_LIBRARY_PATH, "river").isFile());
	}

	@Test
	public void aCompleteLibraryFetchesNothing() throws IOException {
		// A video counts as present with or without its suffix: the file "mist" is enough to stop
		// a fetch of mist.dll.
		new File(library + "alive.dll").createNewFile();
		new File(library + "mist").createNewFile();
		new DownloadAllVideos(AppHost.openSettings().get());

		assertEquals("All videos have been downloaded.", waitForReport().getMessage());
		assertArrayEquals(new String[] { "alive.dll", "mist" }, libraryFiles());
	}

	@Test
	public void aFailedRunIsReportedAsInterrupted() throws IOException {
		// Port 0 picks a free port, and stopping the service at once leaves an address that
		// nothing answers on.
		VideoService stopped = new VideoService(0, new File("stubs/data"));
		stopped.stop();
		AppHost.pointAt(stopped.host());
		new DownloadAllVideos(AppHost.openSettings().get());
		assertEquals("All videos download interrupted.", waitForReport().getMessage());
		// The class in com.solraria.paid is a different one from the imported DownloadAllVideos.
		// Its task is checked to end with the interrupted toast.
		AsyncTask<?, ?, ?> older = ReflectionHelpers.getField(new com.solraria.paid.DownloadAllVideos(AppHost.openSettings().get()),
				"asyncParseJson");
		AppHost.waitFor(() -> older.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("Download Interrupted", ShadowToast.getTextOfLatestToast());

		AppHost.startService();
		File folder = new File(library);
		// setUp has already emptied the library, so the folder can be deleted and replaced by a
		// plain file, which makes saving into it fail.
		folder.delete();
		folder.createNewFile();
		new DownloadAllVideos(AppHost.openSettings().get());
		ShadowAlertDialog report = waitForReport();
		// The file is deleted again before the assertion, so later setUp calls can recreate the
		// folder.
		folder.delete();
		assertEquals("All videos download interrupted.", report.getMessage());
	}

	@Test
	public void aReplyOfSeveralLinesWithNoLengthDownloadsAllToo() throws IOException {
		// The relay answers chunked and puts an XML declaration line before the list, so the run
		// must read the whole multi-line body.
		HttpServer relay = AppHost.relay(AppHost.startService(), null);
		new DownloadAllVideos(AppHost.openSettings().get());
		ShadowAlertDialog report = waitForReport();
		relay.stop(0);
		assertEquals("All videos downloaded sucessfully.", report.getMessage());
		assertArrayEquals(new String[] { "alive.dll", "mist.dll" }, libraryFiles());
	}

	@Test
	public void cancelKeepsTheVideosAlreadyInTheLibrary() throws IOException {
		Files.copy(new File("stubs/data/free/alive.mp4").toPath(), new File(library + "alive.dll").toPath());
		// The count's list passes; the download run's waits until Cancel has been pressed.
		Semaphore lists = new Semaphore(1);
		HttpServer relay = AppHost.relay(AppHost.startService(), lists::acquireUninterruptibly);
		DownloadAllVideos download = new DownloadAllVideos(AppHost.openSettings().get());
		AppHost.waitFor(() -> ReflectionHelpers.getField(download, "asyncParseJson") != null);
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(download, "asyncParseJson");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(task::isCancelled);
		// The permit is released only after the task is cancelled, so the blocked request
		// completes into a run that is already cancelled.
		lists.release();
		AppHost.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		relay.stop(0);
		assertEquals("Download Interrupted", ShadowToast.getTextOfLatestToast());
		// Only the copied alive.dll remains; mist was never added.
		assertArrayEquals(new String[] { "alive.dll" }, libraryFiles());
	}

	@Test
	public void aFailedDownloadLeavesNoPartFile() throws IOException {
		File data = Files.createTempDirectory("videos").toFile();
		// gone.mp4 is created as a directory rather than a file, so that video's download cannot
		// succeed.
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

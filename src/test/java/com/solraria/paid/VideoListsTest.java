package com.solraria.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solraria.paid.preferences.PreferenceConnector;
import com.solraria.paid.utils.Utils;
import com.solraria.paid.videoslist.ExistingVideosList;
import com.solraria.paid.videoslist.VideosListFromServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.VideoService;

@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private String library;

	@Before
	public void setUp() throws IOException {
		AppHost.mountEmptyStorage();
		AppHost.startService();
		library = Utils.VIDEOS_LIBRARY_PATH;
		copy("stubs/data/free/alive.mp4", library + "alive.dll");
		PreferenceConnector.writeString(context, "KEY", library + "alive.dll");
	}

	private static void copy(String from, String to) throws IOException {
		new File(to).getParentFile().mkdirs();
		Files.copy(new File(from).toPath(), new File(to).toPath());
	}

	private static VideosListFromServer openServerList() {
		VideosListFromServer list = Robolectric.buildActivity(VideosListFromServer.class).setup().get();
		AppHost.waitFor(() -> list.getListView().getAdapter() != null);
		return list;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int thumbWidth(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	private String key() {
		return PreferenceConnector.readString(context, "KEY", null);
	}

	@Test
	public void serverListShowsTheVideosAndDownloadsTheChosenOne() {
		VideosListFromServer list = openServerList();
		ListView rows = list.getListView();
		assertEquals(4, rows.getCount());
		assertEquals("mist", name(row(rows, 1), R.id.video_name));
		assertEquals(32, thumbWidth(row(rows, 1), R.id.video_thumb));
		assertTrue(new File(Utils.THUMBS_LIBRARY_PATH, "sunset").isFile());

		tap(rows, 1);
		AppHost.waitFor(list::isFinishing);
		assertEquals(library + "mist.dll", key());
		assertEquals(new File("stubs/data/free/mist.mp4").length(), new File(library + "mist.dll").length());
	}

	@Test
	public void aVideoOnDiskIsSetAtOnceAndALockedOneStartsNothing() {
		VideosListFromServer list = openServerList();
		PreferenceConnector.writeString(context, "KEY", library + "other.dll");
		tap(list.getListView(), 3);
		assertFalse(list.isFinishing());
		assertEquals(1, new File(library).list().length);

		tap(list.getListView(), 0);
		assertTrue(list.isFinishing());
		assertEquals(library + "alive.dll", key());
	}

	@Test
	public void aFailedDownloadRemovesThePartFileAndRestoresTheVideo() throws IOException {
		File data = Files.createTempDirectory("videos").toFile();
		copy("stubs/data/free/mist.mp4", data + "/free/mist.mp4");
		VideoService service = new VideoService(0, data);
		AppHost.pointAt(service.host());
		VideosListFromServer list = openServerList();
		new File(data, "free/mist.mp4").delete();

		tap(list.getListView(), 0);
		AsyncTask<?, ?, ?> download = ReflectionHelpers.getField(list, "asyncToDownloadVideos_Obj");
		AppHost.waitFor(() -> download.getStatus() == AsyncTask.Status.FINISHED);
		service.stop();
		assertEquals("Download Interrupted", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(library + "mist.dll").exists());
		assertEquals(new File(library + "alive.dll").getCanonicalPath(), new File(key()).getCanonicalPath());
	}

	@Test
	public void aReplyOfSeveralLinesWithNoLengthListsAndDownloadsBeforeAnyVideoIsChosen() throws IOException {
		HttpServer relay = AppHost.relay(AppHost.startService(), null);
		PreferenceConnector.getEditor(context).remove("KEY").commit();
		VideosListFromServer list = openServerList();
		tap(list.getListView(), 1);
		AppHost.waitFor(list::isFinishing);
		assertEquals(library + "mist.dll", key());
		assertEquals(new File("stubs/data/free/mist.mp4").length(), new File(library + "mist.dll").length());

		new File(library + "mist.dll").delete();
		PreferenceConnector.getEditor(context).remove("KEY").commit();
		ListFromWebService older = Robolectric.buildActivity(ListFromWebService.class).setup().get();
		AppHost.waitFor(() -> older.getListView().getAdapter() != null);
		tap(older.getListView(), 1);
		AppHost.waitFor(older::isFinishing);
		relay.stop(0);
		assertEquals(library + "mist.dll", key());
		assertEquals(new File("stubs/data/free/mist.mp4").length(), new File(library + "mist.dll").length());
	}

	@Test
	public void offlineOpensTheExistingListAndNoAnswerShowsTheEmptyView() throws IOException {
		VideoService stopped = new VideoService(0, new File("stubs/data"));
		stopped.stop();
		AppHost.pointAt(stopped.host());
		VideosListFromServer unanswered = openServerList();
		assertEquals(View.VISIBLE, unanswered.findViewById(R.id.empty).getVisibility());
		assertEquals(0, unanswered.getListView().getCount());

		AppHost.goOffline();
		VideosListFromServer offline = Robolectric.buildActivity(VideosListFromServer.class).setup().get();
		assertSame(ExistingVideosList.class, AppHost.classOf(shadowOf(offline).getNextStartedActivity()));
		assertEquals("No Network Connection.Set wallpaper from existing videos.", ShadowToast.getTextOfLatestToast());
		assertTrue(offline.isFinishing());
	}

	@Test
	public void existingListShowsTheLibraryAndSetsTheTappedVideo() throws IOException {
		copy("stubs/data/free/mist.mp4", library + "mist.dll");
		copy("stubs/data/thumbs/mist.png", Utils.THUMBS_LIBRARY_PATH + "mist");
		ExistingVideosList list = Robolectric.buildActivity(ExistingVideosList.class).setup().get();
		ListView rows = list.getListView();
		int mist = name(row(rows, 0), R.id.vedioName).equals("mist") ? 0 : 1;
		assertEquals("alive", name(row(rows, 1 - mist), R.id.vedioName));
		assertEquals(48, thumbWidth(row(rows, 1 - mist), R.id.thumbId));
		assertEquals(32, thumbWidth(row(rows, mist), R.id.thumbId));

		tap(rows, mist);
		assertEquals(library + "mist.dll", key());
		assertTrue(list.isFinishing());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}

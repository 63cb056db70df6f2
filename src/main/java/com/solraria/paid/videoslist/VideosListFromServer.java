/*
 * Lists the videos a server offers and stores the path of a chosen one under the preference "KEY",
 * downloading it into the local library first when it is not there yet. On start, a background
 * task builds a request URL from the screen resolution and the free flag. It reads the reply, cuts
 * the JSON out of it, saves each thumbnail and fills the list. Without a network, the screen hands
 * over to ExistingVideosList instead. A tap stores the row's name, its active flag and the
 * library's file names in fields, and the later steps and the download task read those fields, so
 * onItemClick must run first.
 */
package com.solraria.paid.videoslist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraria.paid.R;
import com.solraria.paid.app.MyApplication;
import com.solraria.paid.lazylist.LazyAdapter;
import com.solraria.paid.log.VideoLog;
import com.solraria.paid.preferences.PreferenceConnector;
import com.solraria.paid.thumbstore.ThumbsStore;
import com.solraria.paid.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a PreferenceActivity it supplies getListView(), the list the parsed rows go into; its
 * preference callback does nothing.
 */
public class VideosListFromServer extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {
	private ProgressDialog progressDialog;
	TextView empty;
	Intent intent;
	LazyAdapter lazyAdapter;
	File videoFolderPathInSDCard;
	/**
	 * Hold the row being parsed: mParseResponse sets them and mSaveThumbsInToSDCard reads
	 * thumbLink and videoName straight from them.
	 */
	String thumbLink, videoName, videoLink, isActive, videoFileName;
	String[] videoFilesInSDCard, videoNameInArrayFromSDCard;
	/**
	 * mGetDeviceType sets this to "small" or "large" before mGetFinalUrl puts it in the URL;
	 * isactive holds the tapped row's IsActive text.
	 */
	String typeOfVideoSmallOrLargeOrXLarge = "", isactive;
	/**
	 * Filled by the parse task and handed to the adapter; onItemClick indexes it with the tapped
	 * position, so both see the same order.
	 */
	ArrayList<VideoLog> arrayListTypeOfVideoLog = new ArrayList<VideoLog>();
	/**
	 * The last percent the download reached; only a value of 100 makes the download's
	 * onPostExecute store the new path.
	 */
	int countPercentDownload = 0, deviceResolution;
	/**
	 * The path stored under "KEY" before the tap, and its file name; a failed download writes the
	 * old path back from these.
	 */
	String currentVideoUri = "", currentVideoName = "";
	/**
	 * Shared by the parse task's steps: mGetFinalUrl sets url, mGetResponseFromServer uses it and
	 * leaves the JSON text in response.
	 */
	URLConnection urlConnection = null;
	BufferedReader in = null;
	String response = "", line = "";
	URL url = null;
	String videoURL;
	ListView listView;
	RelativeLayout parentRelativeLayout;
	String video_name;
	AsyncToDownloadVideos asyncToDownloadVideos_Obj;
	AsyncParseJson asyncParseJson;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		// The keep-screen-on flag is cleared and the keyguard dismissed before anything is shown.
		mClearKeepScreenOnAndDismissKeyguard();
		parentRelativeLayout = (RelativeLayout) findViewById(R.id.parentRelativeLayout);
		parentRelativeLayout.setBackgroundResource(R.drawable.master_bg_port);
		empty = (TextView) findViewById(R.id.empty);
		MyApplication mApplication = (MyApplication) getApplicationContext();
		// isFree is set here, before the list loads.
		Utils.isFree = mApplication.getIsFreeResult();
		// Used twice: to choose the video size for the URL and by the adapter when it draws the
		// rows.
		deviceResolution = Utils.deviceResolution(this);

		videoFolderPathInSDCard = new File(Utils.VIDEOS_LIBRARY_PATH);
		listView = getListView();
		getListView().setDivider(null);
		mGetListOfVideos();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			parentRelativeLayout.setBackgroundResource(R.drawable.master_bg_land);
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			parentRelativeLayout.setBackgroundResource(R.drawable.master_bg_port);
	}

	/* Loads the list from the server, or falls back to the local videos when offline */
	private void mGetListOfVideos() {
		try {
			// The network check decides between the server list and the local one before any task
			// starts.
			if (!Utils.checkInternet(getBaseContext())) {
				mShowLongToast("No Network Connection.Set wallpaper from existing videos.");
				intent = mGetIntent(VideosListFromServer.this, ExistingVideosList.class);
				startActivity(intent);
				// finish() takes this screen off the back stack, so back from the local list does
				// not return here.
				finish();
			} else {
				asyncParseJson = new AsyncParseJson();
				asyncParseJson.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class AsyncParseJson extends AsyncTask<String, String, String> {
		private ProgressDialog _progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mClearKeepScreenOn();
			mSetProgressDialog();
		}

		/* Set Progress Dialog */
		private void mSetProgressDialog() {
			_progressDialog = new ProgressDialog(VideosListFromServer.this);
			_progressDialog.setMessage("Loading...");
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
					// adapter is never set; the empty text is shown here instead.
					asyncParseJson.cancel(true);
					empty.setVisibility(View.VISIBLE);
				}
			});
			_progressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// The order matters: the size must be chosen before the URL is built, and the URL
				// before the fetch. Any exception skips the remaining steps, and rows parsed
				// before it stay in the list.
				mGetDeviceType();
				mGetFinalUrl();
				mGetResponseFromServer();
				mParseResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_progressDialog.dismiss();
			mSetLazyAdapter();
			// No rows means the fetch, the slicing or the parsing failed, or the server listed
			// nothing. The adapter is still set, so the list shows whatever rows were parsed.
			if (arrayListTypeOfVideoLog.isEmpty())
				empty.setVisibility(View.VISIBLE);
		}

		/* Parse response */
		private void mParseResponse() throws JSONException {
			// getJSONArray throws when "Table" is absent, and getString throws when a row lacks
			// one of the four keys, which ends the loop with the earlier rows kept.
			JSONObject videolistObject = new JSONObject(response);
			JSONArray videolistArray = videolistObject.getJSONArray("Table");
			for (int i = 0; i < videolistArray.length(); i++) {
				JSONObject videoObject = videolistArray.getJSONObject(i);
						videoName = videoObject.getString("VideoName");
						videoLink = videoObject.getString("VideoLink");
						thumbLink = videoObject.getString("ThumbnailLink");
						isActive = videoObject.getString("IsActive");
						// The thumbnail is saved before the row is added, using the fields just
						// set for this row.
						mSaveThumbsInToSDCard();
						VideoLog videoLog = new VideoLog();
						// The suffix is added to the stored name, e.g. "Rain" becomes "Rain.dll",
						// the name that a tap later looks up in the library.
						videoLog.setVideoName(videoName+".dll");
						videoLog.setVideoLink(videoLink);
						videoLog.setThumbLink(thumbLink);
						videoLog.setIsActive(isActive);
						arrayListTypeOfVideoLog.add(videoLog);
			}
		}

		/* Save thumbs automatically into SDCard of device */
		private void mSaveThumbsInToSDCard() {
			// Thumbnail link and name are passed through static fields set just before the call.
			ThumbsStore.thumbURL = thumbLink;
			ThumbsStore.thumbName = videoName;
			ThumbsStore.SaveThumbIntoSDcard();
		}

		/* Read response */
		private void mGetResponseFromServer() throws IOException {
			urlConnection = url.openConnection();
			in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			// The whole reply is read, whatever lines it spans (an XML declaration may come first),
			// and then cut from its first "{" to the closing result tag. A reply without both
			// makes substring throw. The caller's catch then leaves the list empty.
			StringBuilder reply = new StringBuilder();
			try {
				while ((line = in.readLine()) != null)
					reply.append(line).append('\n');
			} finally {
				in.close();
			}
			// For example, a reply of <r>{"Table":[]}</GetVideosListResult> leaves response as
			// {"Table":[]}.
			response = reply.substring(reply.indexOf("{"), reply.lastIndexOf("</GetVideosListResult>"));
		}

		/* Build the videos list URL */
		private void mGetFinalUrl() throws MalformedURLException {
			// The URL is the base, then the size, the free flag and the app id, separated by "/",
			// e.g. base + "small/" + flag + "/" + id.
			url = new URL(Utils.getVideosJsonURL + typeOfVideoSmallOrLargeOrXLarge + "/" + Utils.isFree + "/" + "YOUR_APP_ID");
		}

		/* Pick the video size for the device resolution */
		private void mGetDeviceType() {
			// E.g. a resolution of 1280 or exactly 1500 picks "small", while 1920 picks "large".
			if (deviceResolution <= 1500)
				typeOfVideoSmallOrLargeOrXLarge = "small";
			else
				typeOfVideoSmallOrLargeOrXLarge = "large";
		}

		/* Set the list adapter and item click listener */
		private void mSetLazyAdapter() {
			lazyAdapter = new LazyAdapter(VideosListFromServer.this, deviceResolution, arrayListTypeOfVideoLog);
			listView.setAdapter(lazyAdapter);
			// The activity itself handles taps, through onItemClick.
			listView.setOnItemClickListener(VideosListFromServer.this);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		try {
			video_name = arrayListTypeOfVideoLog.get(position).getvideoName();
			// The folder is created first so that list() reads an existing directory.
			if (!videoFolderPathInSDCard.exists())
				videoFolderPathInSDCard.mkdirs();
			videoFilesInSDCard = videoFolderPathInSDCard.list();
			isactive = arrayListTypeOfVideoLog.get(position).getIsActive();
			currentVideoUri = PreferenceConnector.readString(VideosListFromServer.this, "KEY", "");
			// The name after the last "/", e.g. "a.dll"; empty when no video was ever stored
			// under "KEY".
			currentVideoName = currentVideoUri.substring(currentVideoUri.lastIndexOf("/") + 1);
			mDownloadOrSetVideoWallpaper(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Download Or Set Video Wallpaper based on isactive status */
	private void mDownloadOrSetVideoWallpaper(int position) {
		// A row whose file is already present, under its name or with a further ".dll", and which
		// is active, gets its path written at once, and the screen closes without downloading.
		// E.g. "Rain.dll" matches a file named "Rain.dll" or "Rain.dll.dll".
		if ((Arrays.asList(videoFilesInSDCard).contains(video_name) || Arrays.asList(videoFilesInSDCard).contains(video_name + ".dll")) && isactive.equalsIgnoreCase("true")) {
			PreferenceConnector.writeString(VideosListFromServer.this, "KEY", Utils.VIDEOS_LIBRARY_PATH + video_name);
			finish();
		} else {
			// These two fields are what the download task and mGetVideoFile read.
			videoURL = arrayListTypeOfVideoLog.get(position).getVideoLink();
			videoFileName = arrayListTypeOfVideoLog.get(position).getvideoName();
			try {
				mDownloadHere();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* Start the download, or fall back to the local videos when offline */
	private void mDownloadHere() {
		if (Utils.checkInternet(getBaseContext())) {
			// A download starts only for an active row whose file is absent; an inactive row does
			// nothing here while online.
			if (isactive.equalsIgnoreCase("true") && !Arrays.asList(videoFilesInSDCard).contains(video_name) && !Arrays.asList(videoFilesInSDCard).contains(video_name + ".dll")) {
				asyncToDownloadVideos_Obj = new AsyncToDownloadVideos();
				asyncToDownloadVideos_Obj.execute();
			}
		} else {
			mShowLongToast("No network connection. Set wallpapers from existing videos.");
			intent = mGetIntent(VideosListFromServer.this, ExistingVideosList.class);
			startActivity(intent);
			finish();
		}
	}

	/* Downloads the chosen video from its link into the library */
	public class AsyncToDownloadVideos extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mClearKeepScreenOn();
			mSetProgressDialog();
		}

		/* Shows the download progress dialog with its Cancel button */
		private void mSetProgressDialog() {
			progressDialog = new ProgressDialog(VideosListFromServer.this);
			progressDialog.setMessage("Downloading...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Dismissing the dialog and pressing its Cancel button both cancel the task and show
			// the same toast.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					asyncToDownloadVideos_Obj.cancel(true);
					mShowSmallToast("Download Interrupted");
				}
			});
			progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					asyncToDownloadVideos_Obj.cancel(true);
					mShowSmallToast("Download Interrupted");
				}
			});
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// This connection only supplies the length; the bytes come from url.openStream(),
				// which is a second request.
				URL url = new URL(videoURL);
				URLConnection connection = url.openConnection();
				connection.connect();
				/* Save Video into SD-Card of Device */
				File dir = new File(Utils.VIDEOS_LIBRARY_PATH);
				if (!dir.exists())
					dir.mkdirs();

				// A null result means the name resolved outside the library folder, so the thrown
				// exception sends the task into its catch block.
				File videoFile = mGetVideoFile(dir);
				if (videoFile == null)
					throw new IOException("Invalid video file name");

				// The length is -1 when the server sends none. No percent can be shown then, and a
				// download read to its end counts as complete.
				int lengthOfFile = connection.getContentLength();
				try (InputStream input = new BufferedInputStream(url.openStream());
						OutputStream output = new FileOutputStream(videoFile)) {

					byte data[] = new byte[1024 * 5];
					long total = 0;
					int count;

					while ((count = input.read(data)) != -1) {
						// Cancellation is checked between reads: the partial file is deleted and
						// reading stops.
						if (isCancelled()) {
							videoFile.delete();
							break;
						}
						total += count;
						if (lengthOfFile > 0) {
							// E.g. 5120 bytes of 10240 give 50. total is a long, so total * 100
							// does not overflow for files above about 21 MB.
							progressDialog.setProgress((int) ((total * 100) / lengthOfFile));
							countPercentDownload = (int) ((total * 100) / lengthOfFile);
						}
						output.write(data, 0, count);
					}
					output.flush();
					// With no length known, a read that ends without cancellation counts as
					// complete.
					if (lengthOfFile < 0 && !isCancelled())
						countPercentDownload = 100;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure, the dialog is cancelled, the partial file is deleted and "KEY" is
				// set back to the library path plus the previously stored file name.
				progressDialog.cancel();
				File dir = new File(Utils.VIDEOS_LIBRARY_PATH);
				File videoFile = mGetVideoFile(dir);
				if (videoFile != null)
					videoFile.delete();
				PreferenceConnector.writeString(VideosListFromServer.this, "KEY", Utils.VIDEOS_LIBRARY_PATH + currentVideoName);
			}
			return null;
		}

		@Override
		public void onProgressUpdate(String... args) {
			super.onProgressUpdate(args);
			progressDialog.setProgress(Integer.valueOf(args[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			// 100 is reached only when the reads complete a known length, or when the length was
			// unknown; otherwise the file is treated as partial.
			if (countPercentDownload == 100)
				PreferenceConnector.writeString(VideosListFromServer.this, "KEY", Utils.VIDEOS_LIBRARY_PATH + video_name);
			else {
				File dir = new File(Utils.VIDEOS_LIBRARY_PATH);
				File videoFile = mGetVideoFile(dir);
				if (videoFile != null)
					videoFile.delete();
			}
			finish();
		}
	}

	/* Returns the file for the current video inside dir, or null if the name leads outside of it */
	private File mGetVideoFile(File dir) {
		try {
			// Both paths are made canonical before comparing, so a name such as "../x.dll"
			// resolves outside dir and yields null. The separator appended to the base stops a
			// sibling folder whose name starts with the same text from matching.
			File file = new File(dir, videoFileName);
			String basePath = dir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath))
				return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/* An intent from this screen to the given activity */
	private Intent mGetIntent(VideosListFromServer videosListFromServer, Class<?> mClass) {
		return new Intent(videosListFromServer, mClass);
	}

	/* Shows a long toast */
	private void mShowLongToast(String string) {
		Toast.makeText(VideosListFromServer.this, string, Toast.LENGTH_LONG).show();
	}

	/* Shows a short toast */
	private void mShowSmallToast(String string) {
		Toast.makeText(getBaseContext(), string, Toast.LENGTH_SHORT).show();
	}

	/* Clears the keep-screen-on flag and dismisses the keyguard */
	private void mClearKeepScreenOnAndDismissKeyguard() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	/* Unregisters the listener and dismisses the download dialog */
	@Override
	protected void onDestroy() {
		if (getPreferenceManager().getSharedPreferences() != null)
			getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
		try {
			// Only the download dialog is dismissed here; the list task keeps its own dialog.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/* Back closes the screen */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/* Clears the keep-screen-on flag */
	private void mClearKeepScreenOn() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * YES opens the store page for the app's package and closes the dialog; NO only closes it.
	 */
	private void showDialog(Context baseContext) {
		new AlertDialog.Builder(VideosListFromServer.this).setTitle("Choose an option")
				.setMessage("To get these videos, download Waterfall" + " Video Wallpapers Ace")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadProVersion();
						dialog.cancel();
					}

					private void downloadProVersion() {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.solraria.paid"));
						startActivity(goToMarket);
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}

				}).show();
	}
}

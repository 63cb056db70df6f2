/*
 * Shows the videos offered by a remote web service and lets the user pick one as the stored
 * wallpaper video. With no network at start it opens ExistingVideosList and closes. Otherwise
 * AsyncParseJson fetches a JSON list sized to the screen, keeps entries whose names stay inside
 * the videos folder, saves their thumbnails and fills arrayListTypeOfVideoLog, which backs the
 * list. A tap looks up that list by position: an active video already on storage is written to the
 * "KEY" preference at once, an active one not on storage is fetched by AsyncToDownloadVideos using
 * videoURL and videoFileName set just before, and an inactive one brings up a dialog. After a
 * download, countPercentDownload decides whether the preference is updated or the partial file
 * removed, and the activity finishes either way.
 */
package com.solraria.paid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.solraria.paid.app.MyApplication;
import com.solraria.paid.lazylist.LazyAdapter;
import com.solraria.paid.log.VideoLog;
import com.solraria.paid.preferences.PreferenceConnector;
import com.solraria.paid.thumbstore.ThumbsStore;
import com.solraria.paid.utils.Constants;
import com.solraria.paid.utils.Utils;
import com.solraria.paid.videoslist.ExistingVideosList;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ListFromWebService extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Constants,
		OnItemClickListener {

	String videoName, videoLink, thumbLink,isActive;
	/**
	 * Set during the background parse to "small" or "large" and inserted into the request URL.
	 */
	String typeOfVideoSmallOrLargeOrXLarge = "";
	/**
	 * Width plus height in pixels, not their product; a 480x800 screen gives 1280 and asks for
	 * "small", while a 720x1280 screen gives 2000 and asks for "large".
	 */
	int deviceResolution;
	ListView listView;
	LazyAdapter lazyAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Filled on the parse task's background thread and bound as the adapter's data in
	 * onPostExecute; onItemClick indexes it by the tapped position.
	 */
	ArrayList<VideoLog> arrayListTypeOfVideoLog = new ArrayList<VideoLog>();
	/**
	 * Last percentage the download reached; only exactly 100 counts as a finished file in
	 * onPostExecute.
	 */
	int countPercentDownload = 0;
	/**
	 * Kept so the progress dialog's Cancel button can cancel the running download.
	 */
	AsyncToDownloadVideos asyncToDownloadVideos_Obj;
	/**
	 * Together with videoFileName, set in onItemClick from the tapped entry right before the
	 * download starts, then read on the download's background thread.
	 */
	String videoURL;
	String videoFileName;
	File videoFolderPathInSDCard;
	String[] videoNameInArrayFromSDCard;
	/**
	 * Previous choice read from the "KEY" preference in onItemClick; currentVideoName is its text
	 * after the last '/', which a failed download writes back.
	 */
	String currentVideoUri = "";
	String currentVideoName = "";
	AsyncParseJson asyncParseJson;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// The cast holds only when MyApplication is the app's application class; the stored
		// result, "no" by default, is copied into the shared Utils.isFree.
		MyApplication mApplication = (MyApplication) getApplicationContext();
		Utils.isFree = mApplication.getIsFreeResult();
		
		deviceResolution = Utils.deviceResolution(ListFromWebService.this);
		videoFolderPathInSDCard = new File(Constants.videosFolderPath);

		listView = getListView();
		// The web list cannot load without a network, so the user is sent to the stored videos and
		// this screen closes.
		if (!Utils.checkInternet(getBaseContext())) {
			Toast.makeText(
					ListFromWebService.this,
					"No network connection. Set wallpapers from existing videos.",
					Toast.LENGTH_LONG).show();
			Intent i = new Intent(ListFromWebService.this, ExistingVideosList.class);
			startActivity(i);
			finish();

		} else {
			asyncParseJson = new AsyncParseJson();
			asyncParseJson.execute();
		}
	}

	/**
	 * Both buttons only close the dialog.
	 */
	private void showDialog(Context baseContext) {
		new AlertDialog.Builder(ListFromWebService.this)
				.setTitle("Choose an option")
				.setMessage(
						"To get these videos, download Waterfall Video Wallpaper Ace......Coming soon")
				.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}

							private void downloadProVersion() {
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW)
										.setData(Uri
												.parse("market://details?id=com.example.ace"));
								startActivity(goToMarket);
							}
						})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	public class AsyncParseJson extends
			AsyncTask<String, String, String> {

		/**
		 * Shown from onPreExecute until onPostExecute, so it covers the whole fetch and parse.
		 */
		private ProgressDialog _progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			_progressDialog = new ProgressDialog(ListFromWebService.this);
			_progressDialog
					.setMessage("Loading...");
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String output = null;
			try {
				// 1500 splits small from large screens by width plus height; exactly 1500 still
				// counts as small.
				if (deviceResolution <= 1500) {
					typeOfVideoSmallOrLargeOrXLarge = "small";
				} else {
					typeOfVideoSmallOrLargeOrXLarge = "large";
				}
				// Built as getVideosJsonURL, then the size, then "/yes/", then THEME, for example
				// .../GetVideosList/small/yes/ followed by the theme.
				URL url = new URL(Utils.getVideosJsonURL + typeOfVideoSmallOrLargeOrXLarge + "/" + "yes" + "/" + Utils.THEME);
				Log.d("URL", Utils.getVideosJsonURL + typeOfVideoSmallOrLargeOrXLarge + "/" + "yes" + Utils.THEME);

				// read JSONObject and get JSON Array
				URLConnection connection = url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine;
				// The whole reply is read, whatever lines it spans, before the JSON is cut out.
				StringBuilder reply = new StringBuilder();
				try {
					while ((inputLine = in.readLine()) != null) {
						System.out.println(inputLine);
						reply.append(inputLine).append('\n');
					}
				} finally {
					in.close();
				}
				// The reply wraps the JSON in markup, so the text from the first '{' up to, not
				// including, the closing GetVideosListResult tag is taken; if either marker is
				// missing, an index of -1 makes substring throw, the catch below swallows it and
				// the list stays empty.
				output = reply.substring(reply.indexOf("{"),
						reply.lastIndexOf("</GetVideosListResult>"));
				Log.i("response", output);
				JSONObject videolistObject = new JSONObject(output);
				// Each video is one object in the "Table" array; getString throws if any of the
				// four keys is missing, which ends the loop.
				JSONArray videolistArray = videolistObject.getJSONArray("Table");

				for (int i = 0; i < videolistArray.length(); i++) {
					// Get Array
					JSONObject videoObject = videolistArray.getJSONObject(i);
					videoName = videoObject.getString("VideoName");
					videoLink = videoObject.getString("VideoLink");
					thumbLink = videoObject.getString("ThumbnailLink");
					isActive = videoObject.getString("IsActive");
					// Skips an entry whose name plus ".dll" would resolve outside the videos
					// folder, for example one containing "../", since that name becomes the file
					// the download writes.
					if (!isInsideFolder(videoFolderPathInSDCard, videoName + ".dll")) {
						continue;
					}
					ThumbsStore.thumbURL = thumbLink; // to save thumbnail
														// into sd card
					ThumbsStore.thumbName = videoName; // to save thumbnail
															// into sd card
					ThumbsStore.SaveThumbIntoSDcard();
					VideoLog _typeOfVideoLog = new VideoLog();
					// The stored name keeps the ".dll" suffix; the download uses it as the file
					// name and onItemClick compares it with the folder's listing.
					_typeOfVideoLog.setVideoName(videoName + ".dll");
					_typeOfVideoLog.setVideoLink(videoLink);
					_typeOfVideoLog.setThumbLink(thumbLink);
					_typeOfVideoLog.setIsActive(isActive);
					arrayListTypeOfVideoLog.add(_typeOfVideoLog);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result travels through arrayListTypeOfVideoLog, not the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String response) {

			super.onPostExecute(response);
			// Runs on the UI thread after the background work ends, so the list is complete when
			// it is bound.
			_progressDialog.dismiss();
			lazyAdapter = new LazyAdapter(ListFromWebService.this, deviceResolution,
					arrayListTypeOfVideoLog);
			listView.setAdapter(lazyAdapter);
			listView.setOnItemClickListener(ListFromWebService.this);
			// With no entries, the layout's empty view is made visible.
			if (arrayListTypeOfVideoLog.isEmpty())
				findViewById(R.id.empty).setVisibility(View.VISIBLE);

		}

	}


	/**
	 * Copies videoURL into videoFileName inside the videos folder while a horizontal progress
	 * dialog shows the percentage, then records the file or deletes it.
	 */
	public class AsyncToDownloadVideos extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressDialog = new ProgressDialog(ListFromWebService.this);
			progressDialog
					.setMessage("Downloading...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancel only flags the task; the copy loop notices on its next chunk, deletes the
			// partial file and stops.
			progressDialog.setButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							asyncToDownloadVideos_Obj.cancel(true);
							Toast.makeText(getBaseContext(),
									"Download Interrupted", 1000).show();
						}
					});
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Download Video from server
				URL url = new URL(videoURL);
				Log.d("URLTEST", videoURL);
				URLConnection connection = url.openConnection();
				connection.connect();
				// This local folder hides the field; it is created when absent so the output file
				// can be opened.
				File videoFolderPathInSDCard = new File(videosFolderPath);
				if (!videoFolderPathInSDCard.exists()) {
					videoFolderPathInSDCard.mkdirs();
				}
				// Get File Length; -1 when the server sends none
				int lengthOfFile = connection.getContentLength();
				// Read Inputstream and save in a file; both are closed however the copy ends
				try (InputStream input = new BufferedInputStream(url.openStream());
						OutputStream output = new FileOutputStream(new File(
								videoFolderPathInSDCard, videoFileName))) {
					// Copies at most 5120 bytes per read.
					byte data[] = new byte[5120];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						if (isCancelled()) {
							new File(videoFolderPathInSDCard, videoFileName)
									.delete();
							break;
						}
						total += count;
						// Set the count in percentage
						if (lengthOfFile > 0) {
							progressDialog.setProgress((int) (total * 100 / lengthOfFile));
							countPercentDownload = (int) (total * 100 / lengthOfFile);
						}
						output.write(data, 0, count);
					}
					output.flush();
					// With no length sent, a download read to its end is complete
					if (lengthOfFile < 0 && !isCancelled())
						countPercentDownload = 100;
				}
			} catch (Exception e) {
				// On any failure the dialog closes, the partial file is deleted and "KEY" is set
				// to the videos folder plus currentVideoName, the name last read from that
				// preference in onItemClick.
				Log.e("exception in downloading", "" + e);
				progressDialog.cancel();
				File videoFolderPathInSDCard = new File(videosFolderPath);
				new File(videoFolderPathInSDCard, videoFileName).delete();
				PreferenceConnector.writeString(
						ListFromWebService.this,
						"KEY",
						videosFolderPath
								+ currentVideoName);
			}

			return null;
		}

		@Override
		public void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Update the progress bar
			progressDialog.setProgress(Integer.valueOf(values[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Exactly 100 is reached when all announced bytes arrived, or when no length was sent
			// and the copy ended uncancelled; a cancelled or failed download stays below it, so
			// its file is deleted.
			if (countPercentDownload == 100) {
				// Records the tapped entry's name, which already ends in ".dll".
				PreferenceConnector.writeString(
						ListFromWebService.this,
						"KEY",
						videosFolderPath + video_name);
			} else {
				File videoFolderPathInSDCard = new File(videosFolderPath);
				new File(videoFolderPathInSDCard, videoFileName).delete();
			}
			finish();

		}
	}

	@Override
	protected void onDestroy() {

		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
		// progressDialog stays null when no download was started, so the NullPointerException from
		// isShowing is caught and ignored.
		try {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (NullPointerException e) {

		}
		Log.i("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", "onDestroy");
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}

	/**
	 * Name of the last tapped entry, ".dll" suffix included; the download's onPostExecute writes
	 * it to "KEY".
	 */
	String video_name;

	/**
	 * Resolves a tap in order: an active video already in the folder is selected at once;
	 * otherwise, with a network, an active one is downloaded and an inactive one brings up the
	 * dialog, and with no network the user goes to the stored videos list.
	 */
	public void onItemClick(AdapterView< ? > parent, View view, int position,
			long id) {
		video_name =arrayListTypeOfVideoLog.get(position).getvideoName();
		if (!videoFolderPathInSDCard.exists()) {
			videoFolderPathInSDCard.mkdirs();
		}
		String[] fileNames = videoFolderPathInSDCard.list();
		String isactive = arrayListTypeOfVideoLog.get(position).getIsActive();
		currentVideoUri = PreferenceConnector
				.readString(ListFromWebService.this, "KEY",
						"");
		// Text after the last '/': "/x/v/a.dll" gives "a.dll", and an empty preference gives ""
		// because -1 + 1 is 0.
		currentVideoName = currentVideoUri.substring(currentVideoUri
				.lastIndexOf("/") + 1);
		if ((Arrays.asList(fileNames).contains(video_name) || Arrays.asList(fileNames)
				.contains(video_name + ".dll"))
				&& isactive.equalsIgnoreCase("true")) {
			PreferenceConnector
			.writeString(
					ListFromWebService.this,
					"KEY",
					videosFolderPath
							+ video_name);
			finish();
		}
			else {
				videoURL = arrayListTypeOfVideoLog.get(position).getVideoLink();
				videoFileName = arrayListTypeOfVideoLog.get(position).getvideoName();
				if (!Utils.checkInternet(getBaseContext())) {
					Toast.makeText(
							ListFromWebService.this,
							"No network connection. Set wallpapers from existing videos.",
							Toast.LENGTH_LONG).show();
					Intent i = new Intent(ListFromWebService.this,
							ExistingVideosList.class);
					startActivity(i);
					finish();
				} else {
					if (isactive.equalsIgnoreCase("true")) {
						if (!Arrays.asList(fileNames).contains(video_name)
								&& !Arrays.asList(fileNames).contains(video_name + ".dll")) {
							asyncToDownloadVideos_Obj = new AsyncToDownloadVideos();
							asyncToDownloadVideos_Obj.execute();
						}
					} else {
						showDialog(ListFromWebService.this);
					}
				}
		}
	}

	/**
	 * Required by the listener interface; a changed preference triggers nothing here.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}

	/**
	 * Resolves both paths canonically, so "..", "." and links are settled before comparing: with
	 * folder /a/v, "x.dll" gives /a/v/x.dll and passes, while "../v2/x.dll" gives /a/v2/x.dll and
	 * fails. The trailing separator keeps a sibling such as /a/v2 from matching the prefix /a/v,
	 * and an I/O error counts as outside.
	 */
	private static boolean isInsideFolder(File folder, String name) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return new File(folder, name).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}

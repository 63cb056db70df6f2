/*
 * Builds the settings screen for picking, downloading and licensing wallpaper videos, and on open
 * asks the server for a message token. onCreate wires the click handlers: the wallpaper list opens
 * the local list when offline or when "RapidCheck" is ticked, and the server list otherwise; the
 * download entry asks for confirmation first. MessageServiceAsyncTask runs messagingService off
 * the UI thread, and that call fills the token field. onPostExecute compares the token, ignoring
 * case, with the one MyApplication reads from "tokenPrefs". When they differ it shows the token
 * and stores it there, so each new message appears once.
 */
package com.solraria.paid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.widget.Toast;

import com.solraria.paid.app.MyApplication;
import com.solraria.paid.downloadallvideos.DownloadAllVideos;
import com.solraria.paid.utils.Utils;
import com.solraria.paid.videoslist.ExistingVideosList;
import com.solraria.paid.videoslist.VideosListFromServer;
import com.solraria.paid.webprocess.ProcessPostService;

import java.io.BufferedReader;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;

/**
 * Settings for the video wallpaper app; also fetches a message token from the
 * server and shows it when it has changed.
 */
public class VideoWallpaperSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static String TAG = "VideoSettings";
	Intent intent;
	CheckBoxPreference RapidCheckBoxPreference;
	public int deviceResolution;
	private SharedPreferences mPrefs;
	public String videoLink, typeOfVideoSmallOrLargeOrXLarge;
	public String isActive;
	File videoFolderPathInSDCard;
	String[] videoNameInArrayFromSDCard;

	public URL url;
	public URLConnection urlConnection;
	public BufferedReader in;

	/**
	 * Filled in onPostExecute from MyApplication just before the comparison; null when no token
	 * has been stored yet.
	 */
	String savedToken = "";
	String result = null;
	/**
	 * Written on the background thread by messagingService and read on the UI thread in
	 * onPostExecute; null means no token was received.
	 */
	String token = null;
	MessageServiceAsyncTask messageServiceAsyncTask;
	int first = 0;

	public String videoName, thumbLink;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setBackgroundDrawableResource(R.drawable.master_bg_port);
		
		// The direct call below passes a null key, and the empty listener body ignores it.
		mPrefs = getSharedPreferences("PEOPLE_PREFERENCES", MODE_PRIVATE);
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(mPrefs, null);
		// Must run before the findPreference calls below, which would otherwise return null and
		// fail when their click listeners are set.
		addPreferencesFromResource(R.xml.video_settings);
		deviceResolution = Utils.deviceResolution(VideoWallpaperSettings.this);
		videoFolderPathInSDCard = new File(Utils.VIDEOS_LIBRARY_PATH);
		try {
			if (Utils.checkInternet(getBaseContext())) {

				// Started only when a connection is present; the spinner shown in onPreExecute
				// stays up until onPostExecute, or until onDestroy drops the request.
				messageServiceAsyncTask = new MessageServiceAsyncTask();
				messageServiceAsyncTask.execute();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A transparent cache hint lets the window background show through the list while it
		// scrolls.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setDivider(null);

		// Registers on the preference manager's default preferences as well; onDestroy unregisters
		// both this and the "PEOPLE_PREFERENCES" registration above.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// Returning false from this listener leaves the click to the preference's default
		// handling.
		RapidCheckBoxPreference = (CheckBoxPreference) findPreference("RapidCheck");
		RapidCheckBoxPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference arg0) {
						return false;
					}
				});

		/*
		 * Checking whether internet connection is available and redirecting
		 * according to the conditions.
		 */

		PreferenceScreen aliveWallpaperList = (PreferenceScreen) findPreference("aliveWallpaperList");
		// The offline check comes first, so with no connection the local list opens whatever the
		// checkbox says. Online, a ticked RapidCheck also picks the local list; only an unticked
		// one opens the server list.
		aliveWallpaperList
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference arg0) {
						try {
							if (!Utils.checkInternet(getBaseContext())) {
								mShowLongToast("No Network Connection.Set wallpaper from existing videos.");

								intent = mGetIntent(getBaseContext(),
										ExistingVideosList.class);

							} else if (RapidCheckBoxPreference.isChecked()) {

								intent = mGetIntent(getBaseContext(),
										ExistingVideosList.class);

							} else {

								intent = mGetIntent(getBaseContext(),
										VideosListFromServer.class);

							}
							startActivity(intent);
							// Closing this screen after the launch means Back from the list does
							// not return here; onPause still saves the checkbox on the way out.
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// True marks the click as handled.
						return true;
					}
				});

		/*
		 * Checking internet connection and starting the download of all
		 * videos.
		 */

		Preference download_all_videos_button = findPreference("download_all_videos_button");
		download_all_videos_button
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						// With no connection only an alert is shown; the download can start only
						// from the Yes button of showDialog_Download.
						if (!Utils.checkInternet(getBaseContext())) {
							Utils.showDialog(VideoWallpaperSettings.this,
									"Alert", "No Network Connection.");
						} else {
							showDialog_Download();
						}

						return false;
					}
				});

		PreferenceScreen license = (PreferenceScreen) findPreference("License");
		license.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				showLicenseDialog(VideoWallpaperSettings.this);
				return false;
			}

		});
	}

	// Creating intent for redirecting between two activities.
	private Intent mGetIntent(Context baseContext, Class<?> activityClass) {

		// Builds an explicit intent for the given activity class.
		return new Intent(baseContext, activityClass);
	}

	// Toast with long timing.
	protected void mShowLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	// SMall Toast.
	private void mShowSmallToast(String msg) {
		Toast.makeText(getBaseContext(),

		msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// save checkbox state on onPause so it can be restored in onResume
	@Override
	public void onPause() {
		super.onPause();
		// Saved here and restored in onResume, which runs after onCreate, so the stored value
		// replaces the XML default every time the screen returns.
		saveCheckBoxState(RapidCheckBoxPreference.isChecked());
	}

	// save state of the checkbox
	private void saveCheckBoxState(boolean checked) {
		// getPreferences opens a file private to this activity, separate from "PEOPLE_PREFERENCES"
		// and the default preferences.
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The same "check" key is read back in loadCheckBoxState.
		editor.putBoolean("check", RapidCheckBoxPreference.isChecked());
		editor.commit();
	}

	// load checkbox state on resume to reflect its correct state
	@Override
	public void onResume() {
		super.onResume();
		RapidCheckBoxPreference.setChecked(loadCheckBoxState());
	}

	// load state of checkbox
	private boolean loadCheckBoxState() {
		// False on first run, before anything has been saved.
		return getPreferences(Context.MODE_PRIVATE).getBoolean("check", false);
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {

	}

	@Override
	protected void onDestroy() {
		// Removes both listener registrations made in onCreate, so no callbacks arrive after the
		// activity is destroyed.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		// A token request still running is dropped with its spinner, so that neither reaches the
		// closed screen.
		if (messageServiceAsyncTask != null) {
			// cancel(true) may interrupt the background thread, and a cancelled AsyncTask does not
			// run onPostExecute, so no dialog is built for this screen.
			messageServiceAsyncTask.cancel(true);
			messageServiceAsyncTask._progressDialog.dismiss();
		}
		super.onDestroy();
	}

	// Async task for the messaging service.
	public class MessageServiceAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Created in onPreExecute on the UI thread; closed in onPostExecute or in onDestroy.
		 */
		private ProgressDialog _progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			_progressDialog = new ProgressDialog(VideoWallpaperSettings.this);
			_progressDialog.setMessage("Loading...");
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Touches outside do not close the spinner, but the Back key still can.
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Exceptions are only printed; the return value is unused because the outcome
				// travels in the token field.
				messagingService();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The spinner may already be closed, for example by the Back key.
				if (_progressDialog.isShowing()) {
					_progressDialog.dismiss();
				}
				// token is assigned only by messagingService; if the request never ran, threw or
				// got no answer, it stays null and nothing is shown or saved.
				if (token != null) {

					MyApplication mApplication = (MyApplication) getApplicationContext();
					savedToken = mApplication.getToken();
					// equalsIgnoreCase returns false for a null argument, so the first token
					// received is always shown. With "hello" stored, a new "HELLO" is treated as
					// the same and not shown again.
					if (!token.equalsIgnoreCase(savedToken)) {
						showDialogWithMessageToken(token);
						// Stored after showing, so the next launch compares against this token.
						saveTokenInPreferences(token);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void messagingService() {
		// The connection is checked again because it may have dropped since onCreate started the
		// task.
		if (Utils.checkInternet(getBaseContext())) {

			// The request URL is Utils.getTokenURL with a fixed app id appended.
			token = ProcessPostService.parseTokenService(Utils.getTokenURL
					+ "APP_ID_PLACEHOLDER");
		}
	}

	private void saveTokenInPreferences(String token) {
		// The same file and "token" key that MyApplication.getToken reads.
		SharedPreferences tokenPrefs = getSharedPreferences("tokenPrefs",
				MODE_PRIVATE);
		SharedPreferences.Editor tokenEditor = tokenPrefs.edit();
		tokenEditor.putString("token", token);
		// commit writes the value before it returns.
		tokenEditor.commit();
	}

	private void showDialogWithMessageToken(String token) {

		// The token text itself is the dialog's message.
		new AlertDialog.Builder(this).setTitle("Message from Alive team")
				.setMessage(token)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	private void showDialog_Download() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setTitle("Find fast & free internet connection");
		alertDialog
				.setMessage("All videos will be downloaded in one go. This could take a while, but only needs doing once.");

		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Yes only constructs DownloadAllVideos with this activity. Any exception is
					// printed, and the dialog still closes.
					new DownloadAllVideos(VideoWallpaperSettings.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}

	public void showLicenseDialog(Context context) {
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Waterfall Video Wallpapers+");
		// The license text is HTML stored in the styledText1 string and rendered with
		// Html.fromHtml.
		alertDialog.setMessage(Html.fromHtml(getResources().getString(
				R.string.styledText1)));

		// The handler is empty; the button still closes the dialog through the default dialog
		// behaviour.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
}

/*
 * Holds shared configuration and static helpers: the service base URLs with endpoint URLs built
 * from build_url, storage paths, a JSON POST helper, a connectivity check, stream reading, alert
 * dialogs and a screen-size measure. The endpoint strings and paths are fixed when the class first
 * loads, so they follow build_url's value at that moment. getResponse keeps one HTTP client in a
 * static field, created on its first call and reused afterwards.
 */
package com.solraria.paid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.os.Environment;
import android.util.Log;

import com.solraria.paid.VideoWallpaperSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Utils {
	public final static String THEME = "Waterfalls8136";

	public static String UAT = "http://staging.example/VideoUploaderServices/Android/AndroidService.svc/";
	public static String DEV = "http://staging.example/VideoUploaderService/Android/AndroidService.svc/";
	public static String LIVE = "https://services.example/webservices/Android/AndroidService.svc/";
	/**
	 * Selects the base URL that the endpoint strings below are built from.
	 */
	public static String build_url = LIVE;
	
	/**
	 * Overwritten from the stored result when ListFromWebService starts.
	 */
	public static String isFree = "no";
	public static final String VIDEOS_LIBRARY_PATH = Constants.videosFolderPath;
	public static final String THUMBS_LIBRARY_PATH = Environment.getExternalStorageDirectory() + "/Library/Library_w/Thumbs_w/";
	public static final String EMBED_VIDEO_PATH = VIDEOS_LIBRARY_PATH;
	public static final String OLD_LIBRARY_PATH = Environment.getExternalStorageDirectory() + "/Alive/";
	public static String verifyCodeJsonURL = build_url + "VerifyCode/";
	public static String getVideosJsonURL = build_url + "GetVideosList/";
	public static String getTokenURL = build_url + "GetMessageDetails/";
	private static HttpClient client = null;
	/**
	 * Connect timeout in milliseconds, 10 seconds; it does not limit how long reading the reply
	 * takes.
	 */
	private static final int TIMEOUT_CONNECTION = 10000;
	
	
	/**
	 * Posts jObj as a UTF-8 JSON body and returns the reply body as text; a parse or I/O failure
	 * is logged and null is returned.
	 */
	@SuppressWarnings("resource")
	public static String getResponse(String URL, JSONObject jObj)
	{
		if (client == null)
			client = new DefaultHttpClient();
		
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				TIMEOUT_CONNECTION);

		BasicHttpResponse response = null;
		String result = null;
		HttpPost post = new HttpPost(URL);
		try {
			StringEntity entity = new StringEntity(jObj.toString(), "UTF-8");
			entity.setContentType("application/json");
			post.setEntity(entity);
			response = (BasicHttpResponse) client.execute(post);
			result = EntityUtils.toString(response.getEntity());

		} catch (ParseException e) {
			Log.e(" Parse Exception", e.getMessage());
		} catch (IOException e) {

			Log.e(" IO Exception", e.getMessage());

		}
		return result;
	}
	
	/**
	 * Reports true only when an active network exists and is connected or connecting; the second
	 * condition leads to no action, so every other case, including no active network, gives false.
	 */
	public static boolean checkInternet(Context context) {
		boolean connected = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			return true;
		} else if (activeNetwork != null
				&& activeNetwork.getState() != NetworkInfo.State.DISCONNECTED
				&& activeNetwork.getState() != NetworkInfo.State.DISCONNECTING
				&& activeNetwork.getState() != NetworkInfo.State.SUSPENDED
				&& activeNetwork.getState() == NetworkInfo.State.UNKNOWN) {
		}
		return connected;
	}

	/**
	 * Decodes as ISO-8859-1 line by line and ends each line with '\n', so a last line without one
	 * gains it; the stream is closed only when reading completes.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"iso-8859-1"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");

		}
		is.close();
		return sb.toString();
	}
	
	public static AlertDialog showDialog(Context baseContext, String msg) {
		// Uses the fixed title "Promo code".
		return showDialog(baseContext, "Promo code", msg);
	}

	public static AlertDialog showDialog(Context baseContext, String title, String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(baseContext).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		// The OK handler does nothing itself; pressing the button closes the dialog, which is
		// shown before being returned.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				return;
			}
		});
		alertDialog.show();
		return alertDialog;

	}
	
	/**
	 * Returns width plus height, not the pixel count; a 1080x1920 display gives 3000, which
	 * ListFromWebService compares with 1500.
	 */
	public static int deviceResolution(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		Log.d("~~~Deviceresolution~~~~", width + " by " + height);
		return width + height;
	}
	
	/**
	 * Same width-plus-height measure, taken from a VideoWallpaperSettings window.
	 */
	public static int deviceResolution(VideoWallpaperSettings mBaseContext) {
		DisplayMetrics dm = new DisplayMetrics();
		mBaseContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		Log.d("~~~Deviceresolution~~~~", width + " by " + height);
		return width + height;
	}

}

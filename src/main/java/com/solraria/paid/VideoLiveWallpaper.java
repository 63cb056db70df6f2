/*
 * Keeps a single looping muted MediaPlayer drawing a video file onto the live wallpaper surface,
 * with the file path held in the shared preference "KEY". Service startup clears older folders,
 * deletes bundled defaults and copies the "video" assets to external storage once, guarded by the
 * "FIRST", "NOT" and "FIRSTVIDEO" flags. Each engine rebuilds the player through videoInit when it
 * becomes visible, and saves the playback position under the preference key "0" when it is hidden.
 * Library files carry a ".dll" suffix on disk, which is removed from the selected file just while
 * it is opened and then added back.
 */
package com.solraria.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.solraria.paid.preferences.PreferenceConnector;
import com.solraria.paid.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoLiveWallpaper extends WallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {

	// =============================================================================================================================================================================================
	/**
	 * Variables
	 **/
	Surface curSurface = null;
	/**
	 * These flags, like nowEngine and preference, are only declared here and are not read by any
	 * method of this class.
	 */
	boolean copied = false, hasRun = false;
	/**
	 * seekto is the saved resume position in milliseconds; buffper holds the last buffering
	 * percentage reported by the player and is reset to 0 per engine.
	 */
	int seekto = 0, buffper, hashCode;
	MediaPlayer mMediaplayer;
	File videoFolderPathInSDCard, thumbsFolderPathInSDCard, embededVideoPathInSDCard;
	File aliveWallpaperFolderSdCard;
	String[] videoNameInArrayFromSDCard;
	/**
	 * videoUri is shared by the service and every engine: it is reloaded from "KEY" on visibility,
	 * orientation and preference changes, and still carries its ".dll" suffix.
	 */
	String videoFolderNameInAssets = "video", TAG = "TAG", videoUri = "";
	int currentposition, device_resolution;
	WallpaperService.Engine nowEngine;
	/**
	 * Counts engines alive: incremented in onCreateEngine and decremented when an engine's surface
	 * is destroyed.
	 */
	int engineCount;
	boolean visible, mHorizontal, boolScreenOrientation;
	boolean isSound;
	SharedPreferences preference;
	String current_running_videoname;

	// =============================================================================================================================================================================================
	/**
	 * OnCreate **
	 **/

	@Override
	public void onCreate() {
		super.onCreate();
		isSound = true;

		/** On update deleting the old Alive Wallpaper Folder from SD card */

		aliveWallpaperFolderSdCard = new File(Utils.OLD_LIBRARY_PATH);
		// Runs before the flag checks below; if the preference clear inside it takes effect,
		// "FIRST" and "NOT" read as their defaults again and the first-run setup repeats.
		mDeleteOldDirectory(aliveWallpaperFolderSdCard);

		/** Delete the default Library Files **/
		mDeleteDefaultVideo();

		Log.i("onCreate****************", "###########");

		// A missing "FIRST" value reads back as its default "FIRST", which marks a first run;
		// "KEY" then points at the embedded "alive.dll" file.
		if (PreferenceConnector.readString(getApplicationContext(), "FIRST", "FIRST").equals("FIRST")) {
			PreferenceConnector.writeString(getApplicationContext(), "KEY", Utils.EMBED_VIDEO_PATH + "alive" + ".dll");
			PreferenceConnector.writeString(getApplicationContext(), "FIRST", "SECOND");
		}

		// The asset copy happens once: after it has worked "NOT" becomes "YES", and later starts
		// only reload the saved path; a failed copy is tried again.
		if (PreferenceConnector.readString(getApplicationContext(), "NOT", "NOT").equals("NOT")) {
			if (mCopyAssetsToSDCard())
				PreferenceConnector.writeString(getApplicationContext(), "NOT", "YES");
		} else {
			videoUri = PreferenceConnector.readString(VideoLiveWallpaper.this, "KEY", "KEY");
		}


	}

	// =============================================================================================================================================================================================
	/**
	 * Creates the wallpaper engine **
	 **/
	@Override
	public Engine onCreateEngine() {
		Engine engine = new MyWallpaperServiceEngine();
		engineCount++;
		Log.i("onCreateEngine****************", "###########");
		return engine;

	}

	// =============================================================================================================================================================================================
	/**
	 * Destroy **
	 **/
	@Override
	public void onDestroy() {
		super.onDestroy();
		// One player is shared by all engines, so tearing down the service releases whichever
		// engine last built it.
		if (mMediaplayer != null) {
			mMediaplayer.release();
		}
	}

	// =============================================================================================================================================================================================
	/**
	 * Wallpaper engine playing the selected video **
	 **/
	public class MyWallpaperServiceEngine extends Engine {
		boolean loadingComplete = false;
		boolean seekComplete = false;

		/**
		 * On Creation of WallpaperServiceEngine
		 * 
		 * **/
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			/*
			 * By default we don't get touch events, so enable them. Register for touch events
			 */
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			setTouchEventsEnabled(true);
			Log.i("SurfaceHolder onCreate****************", "###########");
			// Engines write the service-level field, so a new engine resets the buffering value
			// for all of them.
			buffper = 0;
		}

		// =============================================================================================================================================================================================
		/**
		 * On Destruction of WallpaperServiceEngine
		 * 
		 * **/
		@Override
		public void onDestroy() {

			super.onDestroy();
		}

		// =============================================================================================================================================================================================
		/**
		 * On Surface Change of WallpaperServiceEngine
		 * 
		 * **/
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// mGetOrientation also stores the result in mHorizontal; the video path is reloaded
			// only for 90 or 270 degree rotations.
			boolScreenOrientation = mGetOrientation();
			Log.i("onSurfaceChanged****************", "###########");
			if (boolScreenOrientation) {
				videoUri = PreferenceConnector.readString(getApplicationContext(), "KEY", "KEY");
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			Log.i("onSurfaceCreated****************", "###########");
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Decremented per destroyed surface rather than per destroyed engine, so the count
			// follows surfaces.
			engineCount--;
		}

		// =============================================================================================================================================================================================
		/**
		 * On Touch of WallpaperServiceEngine
		 * 
		 * **/
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);

		}

		// =============================================================================================================================================================================================
		/**
		 * On Show and Hide of WallpaperServiceEngine
		 * 
		 * **/
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			try {
				// The path is refreshed on every visibility change, so a selection saved while
				// hidden is used on the next show.
				videoUri = PreferenceConnector.readString(getApplicationContext(), "KEY", "KEY");
				if (!visible) {
					if (mMediaplayer != null && mMediaplayer.isPlaying()) {
						// Only a playing player is torn down; a prepared but stopped player stays
						// as it is while hidden.
						currentposition = mMediaplayer.getCurrentPosition();

						mMediaplayer.stop();
						mMediaplayer.release();
						// The position goes into preferences as text, for example 12345 ms becomes
						// "12345", so a rebuilt player can resume from it.
						PreferenceConnector.writeString(getApplicationContext(), "0", currentposition + "");
						Log.i("Paused at@@@@@@@@", currentposition + "");
						Log.i("onVisibilityChanged*************", visible + "#################");

					}
				} else if (visible) {

					// With isSound true, videoInit sets the volume to zero.
					isSound = true;
					Log.i("onVisibilityChanged*********", visible + "##########");
					videoInit();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// =============================================================================================================================================================================================
		/**
		 * Video Init
		 * 
		 * **/


		public void videoInit() {
			try {
				Log.i("videoInit****************", "###########");
				// An empty path falls back to the saved "KEY" value, whose own default is the
				// literal "KEY".
				if (videoUri.equals("")) {
					videoUri = PreferenceConnector.readString(VideoLiveWallpaper.this, "KEY", "KEY");
				}

				// Repeats the one-time asset copy in case the service's onCreate copy failed or its
				// flag check was reset or skipped.
				if (PreferenceConnector.readString(getApplicationContext(), "NOT", "NOT").equals("NOT")) {
					if (mCopyAssetsToSDCard())
						PreferenceConnector.writeString(getApplicationContext(), "NOT", "YES");
				}

				// Every library file gets its ".dll" suffix before the selected one has it
				// removed, so only the selected file is left without it.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mSuffixdllWithAllVideos();
				}
				// Renames the chosen file on disk without its ".dll" suffix and returns that bare
				// path for the player.
				String tempVideoUri = mRemovedllFromCurrentVideo(videoUri);
				if (mMediaplayer != null) {
					mMediaplayer.release();
				}
				mMediaplayer = new MediaPlayer();
				// isSound true mutes both channels; the volume is set before the data source.
				if (isSound) {
					mMediaplayer.setVolume(0f, 0f);
				}
				mMediaplayer.setDataSource(tempVideoUri);
				seekComplete = false;
				// Wraps the engine's surface holder so the player renders onto the wallpaper; this
				// must be set before prepare.
				mMediaplayer.setDisplay(new VideoSurfaceHolder(getSurfaceHolder()));
				mMediaplayer.prepare();
				// A missing value yields "0", which parses to 0 and starts from the beginning;
				// text that is not a number throws and lands in the catch below.
				seekto = Integer.parseInt(PreferenceConnector.readString(VideoLiveWallpaper.this, "0", "0"));
				Log.i("seekTo@@@@@@@@", seekto + "");
				// Runs after prepare, so the bare file just opened gets its ".dll" suffix back.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mSuffixdllWithAllVideos();
				}

				// When the player reports it is prepared, it loops, starts and then jumps to the
				// saved position.
				mMediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.setLooping(true);
						mp.start();
						mp.seekTo(seekto);

					}
				});

				mMediaplayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						buffper = percent;

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// =============================================================================================================================================================================================
	/**
	 * ******* Listiner for Currently Set WallPaper **********
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Builds a separate engine to rebuild the shared player from the newly saved path.
		videoUri = PreferenceConnector.readString(getApplicationContext(), "KEY", "KEY");

		MyWallpaperServiceEngine myWallpaperServiceEngine = new MyWallpaperServiceEngine();
		Log.i("onSharedPreferenceChanged****************", "###########");
		myWallpaperServiceEngine.videoInit();

	}

	// =============================================================================================================================================================================================
	/**
	 * Adding dll extension to all videos file names
	 * **/

	private void mSuffixdllWithAllVideos() {

		videoFolderPathInSDCard = new File(Utils.VIDEOS_LIBRARY_PATH);
		if (videoFolderPathInSDCard.exists()) {

			// list() returns plain names, so each one is joined to the library path to form a full
			// File.
			videoNameInArrayFromSDCard = videoFolderPathInSDCard.list();

			// list() gives null when the folder cannot be read; nothing is renamed then.
			if (videoNameInArrayFromSDCard != null && videoNameInArrayFromSDCard.length != 0) {
				for (int i = 0; i < videoNameInArrayFromSDCard.length; i++) {

					File from = new File(Utils.VIDEOS_LIBRARY_PATH + videoNameInArrayFromSDCard[i]);
					File to = new File(Utils.VIDEOS_LIBRARY_PATH + videoNameInArrayFromSDCard[i] + ".dll");
					// The check is contains rather than endsWith, so a name with ".dll" anywhere
					// inside it is left alone; other names gain the suffix, for example "clip.mp4"
					// becomes "clip.mp4.dll".
					if (!videoNameInArrayFromSDCard[i].contains(".dll")) {
						from.renameTo(to);
					}
				}
			}
		}
	}

	// ==============================================================================================================================================================================================
	/**
	 * Resolution for Live wallpapers **
	 **/

	private int mResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Width plus height of the default display, for example 480 by 800 gives 1280.
		return width + height;
	}

	// =============================================================================================================================================================================================
	/**
	 * Deleting Default video from SD Card
	 * **/
	private void mDeleteDefaultVideo() {

		File default_videopath = new File(Utils.VIDEOS_LIBRARY_PATH + "Default" + ".dll");
		File default_iconpath = new File(Utils.THUMBS_LIBRARY_PATH + "default");
		File Golden_Dusk = new File(Utils.VIDEOS_LIBRARY_PATH + "Gold Dusk" + ".dll");

		// The default video and its thumbnail are removed on every service start, if they are
		// present.
		if (default_videopath.exists()) {
			default_videopath.delete();
		}
		if (default_iconpath.exists()) {
			default_iconpath.delete();
		}

		// "Gold Dusk.dll" is deleted only the first time, while "FIRSTVIDEO" still reads as its
		// default.
		if (PreferenceConnector.readString(getApplicationContext(), "FIRSTVIDEO", "FIRSTVIDEO").equals("FIRSTVIDEO")) {
			if (Golden_Dusk.exists()) {
				Golden_Dusk.delete();
			}
			PreferenceConnector.writeString(getApplicationContext(), "FIRSTVIDEO", "SECONDVIDEO");
		}

	}

	// =============================================================================================================================================================================================
	/**
	 * Deleting the Old Alive Wallpaper Directory on Update**
	 */

	public boolean mDeleteOldDirectory(File path) {

		if (path.exists()) {
			// Each call goes through PreferenceConnector.getEditor; whether clear and commit act
			// on the same editor depends on that helper.
			PreferenceConnector.getEditor(getApplicationContext()).clear();
			PreferenceConnector.getEditor(getApplicationContext()).commit();

			File[] files = path.listFiles();
			// listFiles gives null when the path is not a directory or cannot be read, and the
			// method returns true without deleting the path itself.
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					mDeleteOldDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		// Subdirectories are emptied by the recursive calls first, so this delete works on an
		// empty folder; a path that never existed returns false.
		return (path.delete());
	}

	// ================================================================================================================================================================
	/**
	 * Paste Video to Alive Wallpaper Folder**
	 */
	public boolean mCopyAssetsToSDCard() {
		// The target folders must exist before any FileOutputStream is opened into them.
		mCreateDirectories();

		device_resolution = mResolution(getApplicationContext());

		// Repoints "KEY" at the embedded "alive.dll", so a copy always resets the selection to
		// that file.
		PreferenceConnector.writeString(VideoLiveWallpaper.this, "KEY", Utils.EMBED_VIDEO_PATH + "alive" + ".dll");

		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			// If listing fails, files stays null and the loop below throws; the outer catch
			// then reports that the copy failed.
			files = assetManager.list(videoFolderNameInAssets);

		} catch (IOException e) {
			Log.e("TAG", e.getMessage());
		}

		try {

			// Each asset is written into the embedded video folder under its trimmed name,
			// overwriting any file already there.
			for (String filename : files) {

				try (InputStream in = assetManager.open(videoFolderNameInAssets + "/" + filename);
						OutputStream out = new FileOutputStream(Utils.EMBED_VIDEO_PATH + filename.trim())) {
					// Copies in chunks of up to 5024 bytes, writing exactly the count returned by
					// each read until read returns -1.
					byte[] buffer = new byte[5024];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					out.flush();
				}
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// ================================================================================================================================================================
	/**
	 * Creating the directories in sdcard**
	 */
	private void mCreateDirectories() {
		videoFolderPathInSDCard = new File(Utils.VIDEOS_LIBRARY_PATH);
		/** Creating Thumb Folder in SdCard if not exists **/
		thumbsFolderPathInSDCard = new File(Utils.THUMBS_LIBRARY_PATH);

		embededVideoPathInSDCard = new File(Utils.EMBED_VIDEO_PATH);

		if (!videoFolderPathInSDCard.exists()) {
			videoFolderPathInSDCard.mkdirs();

		}
		if (!thumbsFolderPathInSDCard.exists()) {
			thumbsFolderPathInSDCard.mkdirs();
		}
		if (!embededVideoPathInSDCard.exists()) {
			embededVideoPathInSDCard.mkdirs();
		}

	}

	// =============================================================================================================================================================================================================================
	/**
	 * Helper: Remove Extension(.dll) from Current video**
	 */

	private String mRemovedllFromCurrentVideo(String _videoUri) {
		String current_videoUri_with_dll = _videoUri;
		File from = new File(_videoUri);
		File to;
		if (current_videoUri_with_dll.contains(".dll")) {
			// Cuts at the first ".dll", so "dir/clip.mp4.dll" becomes "dir/clip.mp4" and
			// "a.dll.dll" becomes "a"; the file is renamed to match.
			current_videoUri_with_dll = current_videoUri_with_dll.substring(0, current_videoUri_with_dll.indexOf(".dll"));
			to = new File(current_videoUri_with_dll);
			from.renameTo(to);
			current_running_videoname = current_videoUri_with_dll;
			_videoUri = current_videoUri_with_dll;
		} else {
			// A path without ".dll" is returned unchanged and no file is renamed.
			current_running_videoname = _videoUri;
		}
		return _videoUri;
	}

	// =============================================================================================================================================================================================================================
	/**
	 * To calculate the Screen Orientations of the Wallpaper
	 * 
	 * **/
	private boolean mGetOrientation() {

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// getOrientation gives the display rotation as a Surface.ROTATION_ constant, which is not
		// the same as portrait or landscape.
		int rotation = display.getOrientation();
		// any rotation other than 0 or 180 degrees counts as horizontal
		if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {

			mHorizontal = true;
		} else {

			mHorizontal = false;
		}

		return mHorizontal;
	}

	// =============================================================================================================================================================================================================================

}

package com.solraria.paid.downloadallvideos;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solraria.paid.R;
import com.solraria.paid.VideoWallpaperSettings;
import com.solraria.paid.log.VideoLog;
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

public class DownloadAllVideos {
	/**************** Focal Data Members ****************/
		VideoWallpaperSettings mBaseContext;// Context Object
		ArrayList<VideoLog> arrayListTypeOfVideoLog; 
		String videoFileName; 
		int deviceResolution;// For device resolution.
		File videoFolderPathInSDCard; // For video Folder in SDCard
		private int firstProgressInPercent, noOfVideosInSdcard, noOfVideosOnServer; 
		CountVideosAsyncTask mCountVideosAsyncTask; 
		AsyncParseJson asyncParseJson;
	/**************** Progress ***************/
		private ProgressDialog mProgressDialog; //For Progress Dailog
	/**************** Service Calling ****************/
		URL url;	// URl Object	
		URLConnection urlConnection;	//URLConnection Object 
		BufferedReader in ;			//Buffered Reader for service	
	/**************** Service URL & Response ****************/
		String videoURL, typeOfVideoSmallOrLarge = "";	//Video URl, Small or large video type
		private String typeOfVideoSmallOrLargeOrXLarge;
		String response = null, line= null;		//Response string
	/**************** Video Count & Parse Video ****************/
		int count_free_videos_on_server = 0; // For Video Count on server
		String videoName ; 
		String isActive;
		String video_name;
		String videoLink; 
		String thumbLink; 
		VideoLog videoLog;
 	/**************** Progress Percentage Handling************/
		private int secondaryProgressInPercent = 0; //Progress Percentage
		 
		
		
		/**
		 * The constructor starts work straight away. It creates the folder, then launches the
		 * count task, which shows a dialog, so it must be called on the UI thread with a context
		 * that can show dialogs.
		 */
		public DownloadAllVideos(VideoWallpaperSettings baseContext){
			this.mBaseContext = baseContext;
			this.arrayListTypeOfVideoLog= new ArrayList<VideoLog>();
			// for get the Device resolution
			this.deviceResolution = Utils.deviceResolution(mBaseContext);
			// Create the videos library directory
			mCreateDirectories();
			// Count the videos available on the server
			mCountVideosOnServer();
		}
		
		private void mCountVideosOnServer(){
			mCountVideosAsyncTask= new CountVideosAsyncTask();
			mCountVideosAsyncTask.execute();
		}
		private void mShowMySmallToast(String msg) {
	        // A duration of 1000 is not LENGTH_SHORT (0) or LENGTH_LONG (1). Toast treats any
	        // value other than LENGTH_SHORT as the long duration.
	        Toast.makeText(mBaseContext, msg, 1000).show();
	 
	    }
		// For Create the videos library folder if not present
		private void mCreateDirectories() {
			videoFolderPathInSDCard = new File(Utils.VIDEOS_LIBRARY_PATH);
			// Create a new directory if not created
			if (!videoFolderPathInSDCard.exists())
				videoFolderPathInSDCard.mkdirs();
		}
		
		private void mAsyncParseJson(){
			asyncParseJson= new AsyncParseJson();
			asyncParseJson.execute();
		}
		// Checks that the given file resolves to a location within the given folder
		private static boolean isInsideFolder(File folder, File file) {
			try {
				String folderPath = folder.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
				return filePath.startsWith(prefix);
			} catch (IOException e) {
				return false;
			}
		}
		/**
		 * Method used to download a file from http url.
		 * @param videolink This is the url of the file you want to download.
		 * @param fileName This is the name that you want to give to the file. It can include its extension.
		 */
		public void downloadAllVideos(String videolink, String fileName) {
	        try {
	            // Rejects a name that resolves outside the videos folder, for example one
	            // containing "../". Nothing is opened or written in that case.
	            if (!isInsideFolder(new File(Utils.VIDEOS_LIBRARY_PATH), new File(Utils.VIDEOS_LIBRARY_PATH, fileName)))
	                return;
	            URL url = new URL(videolink);
	            // This first connection is used only for the content length. The data itself is
	            // read over a second connection opened by url.openStream().
	            URLConnection connection = url.openConnection();
	            connection.connect();

	            File videoFolderPathInSDCard = new File(Utils.VIDEOS_LIBRARY_PATH);
	            
	            if (!videoFolderPathInSDCard.exists()) 
	                videoFolderPathInSDCard.mkdirs();
	            
	            int lengthOfFile = connection.getContentLength();

	            // Names the part file while it is written, so that a cancel removes only that.
	            videoFileName = fileName;
	            try (InputStream input = new BufferedInputStream(url.openStream());
	            		OutputStream output = new FileOutputStream(new File(videoFolderPathInSDCard, fileName))) {

	                byte data[] = new byte[5 * 1024];
	                long total = 0;
	                int count = 0;
	            
	                while ((count = input.read(data)) != -1) {
	                    total += count;
	                    // getContentLength returns -1 when the length is unknown. In that case no
	                    // percentage is shown. The division is done in long, so total * 100 does not
	                    // overflow for large files.
	                    mProgressDialog.setProgress(lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0);
	                    // Progress for the whole run is files in the folder over the active videos
	                    // counted by CountVideosAsyncTask. With 3 files present and 12 on the server
	                    // it shows 25. If the count task never set noOfVideosOnServer, the divisor is
	                    // zero, the ArithmeticException is caught below, and the partial file is
	                    // deleted.
	                    mProgressDialog.setSecondaryProgress( noOfVideosInSdcard * 100 / noOfVideosOnServer );// Total progress over all videos
	            		secondaryProgressInPercent = lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0;
	            		// Counts as finished only when the percentage lands on exactly 100, which
	            		// happens only when total reaches the content length.
	            		if(secondaryProgressInPercent==100){
	            			firstProgressInPercent++;
	            		}
	                    output.write(data, 0, count);
	                }
	        		output.flush();
	            }
	            videoFileName = null;
	        } catch (Exception e) {
	            e.printStackTrace();
	            mProgressDialog.cancel();
	            File dir = new File(Utils.VIDEOS_LIBRARY_PATH);
				File file = new File(dir,  fileName);
				file.delete();
				videoFileName = null;
	        }
	    } 
		/**************************************************************************
		 * This AsyncTask counts the active videos available on the Server
		 * and starts the download if some are missing on the SDCard.
		 **************************************************************************/
		public class CountVideosAsyncTask extends AsyncTask<String, String, String> {
			/************************** Data Member(s) ****************************/
			private ProgressDialog _progressDialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mSetProgressDialog();
			}

			private void mSetProgressDialog() {
				/****************** For Dialog Progress Bar Setting ******************/
				_progressDialog = new ProgressDialog(mBaseContext);
				_progressDialog.setMessage("Loading...");
				_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progressDialog.setCanceledOnTouchOutside(false);
			    _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			        public void onCancel(DialogInterface arg0) {
			            mCountVideosAsyncTask.cancel(true);
			            
			        }
			    });
				_progressDialog.show();
				/***************************************************************/
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					/*********** To get the device Type ************/
					mGetDeviceType();
					/*********** To get the final URL of the service ***************/
					mGetFinalUrl();
					/*********** To get the Response from the server **********/
					mGetResponseFromServer();
					/************ Parse the Response *****************/
					mParseResponse();
				}catch (Exception e) {
					e.printStackTrace();
					// Reported by onPostExecute, so that a failed count is not taken for a full
					// library.
					return e.toString();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				_progressDialog.dismiss();
				// list() returns null if the folder is missing or cannot be read. Then, as when
				// the count failed, nothing can be compared or downloaded.
				String[] videoFiles = videoFolderPathInSDCard.list();
				if (result != null || videoFiles == null) {
					Utils.showDialog(mBaseContext, "Download Interrupted", "All videos download interrupted.");
					return;
				}
				noOfVideosInSdcard = videoFiles.length;
				Log.i("noOfVideosInSdcard", String.valueOf(noOfVideosInSdcard));
				// When the server lists no active video, noOfVideosOnServer stays at 0. Any
				// folder content then shows the "all downloaded" dialog.
				if (noOfVideosInSdcard >= noOfVideosOnServer ) {
					Utils.showDialog(mBaseContext, "Info",
							"All videos have been downloaded.");
				} else {
					try {
						mAsyncParseJson();
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			}

			private void mParseResponse() throws JSONException {
				if (response != null && !response.equals("")) {
					JSONObject videolistObject = new JSONObject(response);
					JSONArray videolistArray = videolistObject.getJSONArray("Table");
					for (int i = 0; i < videolistArray.length(); i++) {
						JSONObject videoObject = videolistArray.getJSONObject(i);
						videoName = videoObject.getString("VideoName");
						videoLink = videoObject.getString("VideoLink");
						thumbLink = videoObject.getString("ThumbnailLink");
						isActive = videoObject.getString("IsActive");
						if (isActive.equalsIgnoreCase("True")){
							// The counter is a field and is never reset, so running this task a
							// second time on the same instance would add to the previous total.
							count_free_videos_on_server++;
						}
					}
					// Only entries whose IsActive is "True", ignoring case, are counted. This is
					// the total that the SD card contents are measured against.
					noOfVideosOnServer=count_free_videos_on_server;
				}
			}

			private void mGetResponseFromServer() throws IOException {
				urlConnection = url.openConnection();
				in = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				// The whole reply is read, whatever lines it spans (an XML declaration may come
				// first), and kept from its first "{" up to the closing result tag. A reply
				// without both markers makes substring throw. The exception propagates and ends
				// doInBackground, which reports the failure.
				StringBuilder reply = new StringBuilder();
				try {
					while ((line = in.readLine()) != null)
						reply.append(line).append('\n');
				} finally {
					in.close();
				}
				response = reply.substring(reply.indexOf("{"),
						reply.lastIndexOf("</GetVideosListResult>"));
			}
			private void mGetFinalUrl() throws MalformedURLException {
				// This task builds the URL from typeOfVideoSmallOrLargeOrXLarge. AsyncParseJson
				// uses typeOfVideoSmallOrLarge, which is set by the same 1500 threshold.
				url = new URL(Utils.getVideosJsonURL + typeOfVideoSmallOrLargeOrXLarge
						+ "/" + Utils.isFree + "/"
						+ Utils.THEME);
			}
			private void mGetDeviceType() {
				// A resolution of 1500 or less selects the "small" video set. Anything above it
				// selects "large".
				if (deviceResolution <= 1500) {
					typeOfVideoSmallOrLargeOrXLarge = "small";
				}
				else {
					typeOfVideoSmallOrLargeOrXLarge = "large";
				}
			}
		}// AsyncTask end brace
		/**************************************************************************
		 * This AsyncTask gets the videos list from the Server
		 * and downloads the active videos missing on the SDCard
		 **************************************************************************/
		public class AsyncParseJson extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				/****************** For Dialog Progress Bar Setting ******************/
				mSetProgressDialog();
				/*********************************************************************/
			}

			private void mSetProgressDialog() {
				mProgressDialog = new ProgressDialog(mBaseContext);
				mProgressDialog.setMessage("Downloading...");
				mProgressDialog.setProgressDrawable(mBaseContext.getResources().getDrawable(R.drawable.greenprogress));
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setProgress(0);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				    public void onCancel(DialogInterface dialog) {
				    	asyncParseJson.cancel(true);
				    }
				});
				
				mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	asyncParseJson.cancel(true);
				    	// Cancellation only sets a flag, and the download loop keeps running in
				    	// the background. The file removed here is the part file being written,
				    	// if any; complete videos stay.
				    	String partFileName = videoFileName;
				    	if (partFileName != null) {
				    		File file = new File(videoFolderPathInSDCard,  partFileName);
							if (isInsideFolder(videoFolderPathInSDCard, file))
								file.delete();
				    	}
						Log.d("delete~~~~~~~~~~~~~~~~~~~~~", videoName+".dll");
				        mShowMySmallToast("Download Interrupted");
				    }
				});
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}

			/**********************************  
			 *     Loads the videos list and downloads the missing videos
			 **********************************/
			@Override
			protected String doInBackground(String... params) {
				try {
					/*********** For calculate the video Type Large or Small ************/
					mCalculateVideoType();
					/*********** To get the final URL of service ***************/
					mMakeFinalUrl();
					/*********** To get the Response from the server **********/
					mGetResponseFromService();
					/************ Parse the Response *****************/
					mParseResponse();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
		        if(secondaryProgressInPercent!=100){
		        	// Runs only if publishProgress is called. When the current file has not
		        	// reached 100 percent, the partial file is removed.
		        	File file = new File(videoFolderPathInSDCard,  videoName+".dll");
					if (isInsideFolder(videoFolderPathInSDCard, file))
						file.delete();
					
		        }
				
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);	
		        if (mProgressDialog.isShowing())
		        	mProgressDialog.dismiss();
				String[] videoFiles = videoFolderPathInSDCard.list();
				// list() returns null if the folder cannot be read; nothing is counted then.
				noOfVideosInSdcard = videoFiles == null ? 0 : videoFiles.length;
				Log.i("noOfVideosOnServer----chek----", String.valueOf(noOfVideosOnServer));
				Log.i("noOfVideosInSdcard----chek----", String.valueOf(noOfVideosInSdcard));
				// Requires an exact match between the two counts, so any extra file in the folder
				// causes the interrupted message to appear.
				if (noOfVideosInSdcard == noOfVideosOnServer) {
					Utils.showDialog(mBaseContext,"Download Complete", "All videos downloaded sucessfully.");
				} else {
					Utils.showDialog(mBaseContext, "Download Interrupted", "All videos download interrupted.");
				}
				
			}

			private void mGetResponseFromService() throws IOException {
				urlConnection = url.openConnection();
	            in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));            
	            // The whole reply is read, whatever lines it spans, before the JSON is cut out.
	            StringBuilder reply = new StringBuilder();
	            try {
	                while ((line = in.readLine()) != null) {        
	                    System.out.println(line);
	                    reply.append(line).append('\n');
	                }
	            } finally {
	                in.close();
	            }
	            response = reply.substring(reply.indexOf("{"), reply.lastIndexOf("</GetVideosListResult>"));
	            Log.i("response", response);
			}

			/*************************
			 * To Parse the response
			 ************************/
			private void mParseResponse() throws JSONException {
				// Unlike the count task, this method does not check for a null or empty response.
				// A failed request ends in a JSONException, which is caught in doInBackground.
				JSONObject videolistObject = new JSONObject(response);
				JSONArray videolistArray = videolistObject.getJSONArray("Table");
				for (int index = 0; index < videolistArray.length(); index++) {
					JSONObject videosObject = videolistArray.getJSONObject(index);
					videoName = videosObject.getString("VideoName");
					videoLink = videosObject.getString("VideoLink");
					thumbLink = videosObject.getString("ThumbnailLink");
					isActive = videosObject.getString("IsActive");
					
					/**************** Thumbnails To Store ***********************/
					mSaveThumbsInToSDCard();
					/*************** Add All video List ****************************/
					videoLog = new VideoLog();
					videoLog.setVideoName(videoName+".dll");
					videoLog.setVideoLink(videoLink);
					videoLog.setThumbLink(thumbLink);
					videoLog.setIsActive(isActive);
					arrayListTypeOfVideoLog.add(videoLog);
					/************ Calling Download All NW Videos ******************/
					mCheckAndGoForDownload();
					// Cancellation is checked only between entries, after the current download has
					// run to completion or removed its part file. A part file still named is
					// removed, complete videos stay, then the loop stops.
					if(isCancelled()){
						if (videoFileName != null) {
							File file = new File(videoFolderPathInSDCard,  videoFileName);
							if (isInsideFolder(videoFolderPathInSDCard, file))
								file.delete();
						}
						break;
					}
				}
			}

			private void mCheckAndGoForDownload() {
				String[] videoFiles = videoFolderPathInSDCard.list();
				// Subtracts one from the raw file count, while both onPostExecute methods count
				// every entry in the folder. The ratio used for the secondary progress bar
				// therefore lags by one file compared with the final completion check.
				noOfVideosInSdcard = videoFiles.length - 1;
				if (Utils.checkInternet(mBaseContext)) {
					// A file matches under either the bare name or the name with ".dll", so a
					// video that is already present is never fetched again. Inactive entries are
					// still listed and get their thumbnail saved, but they are not downloaded.
					if (isActive.equalsIgnoreCase("true")	&& !Arrays.asList(videoFiles).contains(videoName) && !Arrays.asList(videoFiles).contains(videoName +".dll")) {
						downloadAllVideos(videoLink, videoName + ".dll");
					} 
				} else {
					mShowLongToast("No Network Connection");
				}
			}

			private void mShowLongToast(final String msg) {
				// Called from doInBackground, so the toast is shown from the UI thread.
				mBaseContext.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mBaseContext, msg, Toast.LENGTH_LONG).show();
					}
				});
			}


			/****************
			 * Method for store thumbs in to the SDCard
			 ************************************/
			private void mSaveThumbsInToSDCard() {
				ThumbsStore.thumbURL = thumbLink;
				ThumbsStore.thumbName = videoName;
				ThumbsStore.SaveThumbIntoSDcard();
			}
			private void mMakeFinalUrl() throws MalformedURLException {
				url = new URL(Utils.getVideosJsonURL+ typeOfVideoSmallOrLarge + "/" + Utils.isFree + "/" + Utils.THEME);
				Log.d("URL",Utils.getVideosJsonURL+typeOfVideoSmallOrLarge + "/" + Utils.isFree + "/" + Utils.THEME);
			}

			private void mCalculateVideoType() {
				if (deviceResolution <= 1500) {
					typeOfVideoSmallOrLarge = "small";
				} else {
					typeOfVideoSmallOrLarge = "large";
				}
			}
		}// Asynctask brace end

}

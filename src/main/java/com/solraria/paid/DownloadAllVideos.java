package com.solraria.paid;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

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

import com.solraria.paid.log.VideoLog;
import com.solraria.paid.thumbstore.ThumbsStore;
import com.solraria.paid.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes sure the shared video folder exists and, unless it already holds 15 entries, fetches the
 * server video list in the background and downloads each active video not yet on storage.
 */
public class DownloadAllVideos {
	
	
	File videoFolderPathInSDCard;
	private ProgressDialog mProgressDialog;
	int deviceResolution;
	private int noOfVideosOnServer;
	private int noOfVideosInSdcard;
	private int firstProgressInPercent;
	private int secondaryProgressInPercent = 0;
	
	VideoWallpaperSettings mBaseContext;
	String typeOfVideoSmallOrLargeOrXLarge="";
	String video_name;
	VideoLog videoLog;
	ArrayList<VideoLog> arrayListTypeOfVideoLog;
	AsyncParseJson asyncParseJson;
	
	//Our Json format
	String videoName;String videoLink;String thumbLink;
	String videoURL;String videoFileName;
	String isActive;
	
	
	

	public DownloadAllVideos(VideoWallpaperSettings baseContext) {
		
		this.mBaseContext=baseContext;
		arrayListTypeOfVideoLog = new ArrayList<VideoLog>();
		// This folder path must match the one in ExistingVideosList, which lists the same
		// folder to offer videos for selection.
		videoFolderPathInSDCard = new File(Utils.VIDEOS_LIBRARY_PATH); 
		if(!(videoFolderPathInSDCard.exists()))
		{
			videoFolderPathInSDCard.mkdirs();
		}
		deviceResolution = Utils.deviceResolution(mBaseContext);
		String[] fileNames=videoFolderPathInSDCard.list();
		
		// Counts every entry in the folder, not only finished videos, so stray files
		// affect the check below; none when the folder cannot be read (list() gives null).
		noOfVideosInSdcard = fileNames == null ? 0 : fileNames.length;
		
		// Exactly 15 entries is treated as the full set, and no network request is made.
		if(noOfVideosInSdcard==15)
		{
			Toast.makeText(mBaseContext,"All videos downloaded",1000).show();
		}
		else
		{
			// Fetch the video list from the server and download the missing videos
			mAsyncParseJson();
		}

	}
	private void mAsyncParseJson() {
		asyncParseJson = new AsyncParseJson(); 
		asyncParseJson.execute();
	}
	
	
	
	public void downloadAllVideos (String videoURL,String videoFileName)
	{
		File targetDir = new File(Utils.VIDEOS_LIBRARY_PATH);
		// Rejects names that resolve outside the video folder, such as "../x", before any
		// connection is opened or any file is written.
		if (videoFileName == null || !isInsideFolder(targetDir, new File(targetDir, videoFileName))) {
			return;
		}
		try {
			URL url = new URL(videoURL);
			//Open a connection to that URL.
			URLConnection connection = url.openConnection();

			// this will be useful so that you can show a
			// typical 0-100% progress bar
			connection.connect();

			File dir = new File(Utils.VIDEOS_LIBRARY_PATH); 
			
			if(!(dir.exists())){ //If it doesn't exist 
				dir.mkdirs();
			}
			// Used as the divisor for the percentage. For example, 2,560,000 of 5,120,000 bytes
			// gives (2560000*100)/5120000 = 50. It is -1 when the server sends no length, and
			// no percentage is shown then.
			int lengthOfFile = connection.getContentLength();
			// Names the part file while it is written, so that a cancel removes only that.
			this.videoFileName = videoFileName;
			//Define InputStreams to read from the URLConnection; both are closed however the copy ends.
			try (InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(new File(dir,videoFileName ))) {
				// Copies the download in 5120-byte chunks and updates the dialog once per chunk.
				byte data[] = new byte[5120]; 
				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					
					//For primary progress bar
					mProgressDialog.setProgress(lengthOfFile > 0 ? (int)((total*100)/lengthOfFile) : 0);
					//For Secondry progress bar
					mProgressDialog.setSecondaryProgress((noOfVideosInSdcard*100)/noOfVideosOnServer);

					// Recomputed on every chunk. The counter below only advances when the current file
					// reaches exactly 100 percent.
					secondaryProgressInPercent = lengthOfFile > 0 ? (int)((total*100)/lengthOfFile) : 0;
					
					if(secondaryProgressInPercent ==100)
					{
						firstProgressInPercent = firstProgressInPercent + 1;
					}
					
					output.write(data, 0, count);
				}
				output.flush();
			}
			this.videoFileName = null;
		} catch (Exception e) {
			e.printStackTrace();
			mProgressDialog.cancel();
			File dir = new File(Utils.VIDEOS_LIBRARY_PATH);
			File partFile = new File(dir,videoFileName );
			partFile.delete();
			this.videoFileName = null;
			// Ends the run, which then reports the interruption rather than a full library.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The trailing separator keeps a sibling folder such as ".../Library_wX" from matching
	 * ".../Library_w". Canonical paths resolve ".." and links before the comparison.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Parses the server list and downloads the videos on a worker thread. The dialog is set up and
	 * torn down on the UI thread.
	 */
	public class AsyncParseJson extends AsyncTask<String, String, String> {
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mBaseContext);
			mProgressDialog.setMessage("Downloading...");
			
			mProgressDialog.setProgressDrawable(mBaseContext.getResources().getDrawable(R.drawable.greenprogress));
			
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			
			 mProgressDialog.setCanceledOnTouchOutside(false);
			 mProgressDialog.setProgress(0);
			 //To cancel the complete download
	   		     mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener(){
	   		    	 
	   		    	    // Deletes the file being written when Cancel is pressed, so a half-written
	   		    	    // file is not left behind as if it were complete; complete videos stay.
	   		    	    public void onClick(DialogInterface dialog, int which){

	   		    	        asyncParseJson.cancel(true);
	   		    	        String partFileName = videoFileName;
	   		    	        File partialFile = partFileName == null ? null : new File(videoFolderPathInSDCard ,partFileName);
	   		    	        if (partialFile != null && isInsideFolder(videoFolderPathInSDCard, partialFile)) {
	   		    	            partialFile.delete();
	   		    	        }
	   		    	        Log.d("delete~~~~~~~~~~~~~~~~~~~~~", videoName + ".dll");
	   		    	     Toast.makeText(mBaseContext, "Download Interrupted", 1000).show();

	   		    	}});
			
			 mProgressDialog.setCanceledOnTouchOutside(false);
			 
			mProgressDialog.show();

		}
		@Override
		protected String doInBackground(String... params) {

			
			String jsonStr = null;
			
			try {
				//Calling API for JSON
				if(deviceResolution<=1500) 
				{
					typeOfVideoSmallOrLargeOrXLarge = "small";

				}
				else
				{
					typeOfVideoSmallOrLargeOrXLarge = "large";
				}

				URL url = new URL(Utils.getVideosJsonURL +  typeOfVideoSmallOrLargeOrXLarge +"/"+ Utils.isFree +"/"+ Utils.THEME);
				Log.d("URL", Utils.getVideosJsonURL +  typeOfVideoSmallOrLargeOrXLarge +"/"+ Utils.isFree + Utils.THEME);
				URLConnection urlConnection = url.openConnection();

				// Connecting to the URL..
				BufferedReader in = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				String inputLine;


				// The whole reply is read, whatever lines it spans, then cut from its first "{" to
				// its last closing result tag.
				StringBuilder reply = new StringBuilder();
				try {
					while( null != ( inputLine = in.readLine()) ) {
						System.out.println(inputLine);
						reply.append(inputLine).append('\n');
					}
				} finally {
					in.close();
				}
				int beginIndex = reply.indexOf("{");
				int endIndex = reply.lastIndexOf("</GetVideosListResult>");
				jsonStr  = reply.substring(beginIndex,endIndex);
				Log.i("response", jsonStr);
				


				JSONObject videolistObject = new JSONObject(jsonStr);


				JSONArray videolistArray =videolistObject.getJSONArray("Table");
				// The server count is the divisor for the secondary progress bar.
				noOfVideosOnServer = videolistArray.length();
				
				for(int i=0; i<videolistArray.length(); i++)
				{
					
					JSONObject videoObject = videolistArray.getJSONObject(i);
					videoName = videoObject.getString("VideoName");
					videoLink = videoObject.getString("VideoLink");
					thumbLink = videoObject.getString("ThumbnailLink");
					isActive =  videoObject.getString("IsActive");
					
				
							
					ThumbsStore.thumbURL = thumbLink;
					ThumbsStore.thumbName = videoName;
					ThumbsStore.SaveThumbIntoSDcard();
					videoLog = new VideoLog();
					// Videos are stored with a ".dll" suffix. The check below skips a video
					// whether the bare name or the suffixed name is present.
					videoLog.setVideoName(videoName+".dll");
					videoLog.setVideoLink(videoLink);
					videoLog.setThumbLink(thumbLink);
					videoLog.setIsActive(isActive);
					
					arrayListTypeOfVideoLog.add(videoLog);
					
					String[] fileNames=videoFolderPathInSDCard.list();
					
					// One less than the number of folder entries. For example, 6 entries gives 5.
					noOfVideosInSdcard = fileNames.length - 1;
					
					if(Utils.checkInternet(mBaseContext))
					{
					if(isActive.equalsIgnoreCase("true") && 
						
					!Arrays.asList(fileNames).contains(videoName) &&
					!Arrays.asList(fileNames).contains(videoName+".dll")
					){
						
						downloadAllVideos(videoLink, videoName+".dll");
					}
					}
					else
					{
						// doInBackground runs off the UI thread, where no toast can be made. With no
						// network nothing more can be fetched, so the run ends as a failed one.
						mBaseContext.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mBaseContext, "No Network Connection", Toast.LENGTH_LONG).show();
							}
						});
						return "No Network Connection";

					}
					
					// Cancellation is checked only between videos, after the current download has
					// returned complete or removed its part file. A part file still named is
					// removed; complete videos stay.
					if (isCancelled()) {
	                	File partFile = videoFileName == null ? null : new File(videoFolderPathInSDCard ,videoFileName);
	                	if (partFile != null && isInsideFolder(videoFolderPathInSDCard, partFile)) {
	                		partFile.delete();
	                	}
	                	Log.d("delete~~~~~~~dddd~~~~~~~~~~~~~~", videoName + ".dll");
	                    break;
	                }
					
				}
				

			} catch(Exception e) {
				e.printStackTrace();
				// Reported by onPostExecute, so that a failed run is not shown as done.
				return e.toString();

			}

			
			
			
			
			return null;
		}
		
		public void onProgressUpdate(String...strings)
		{
			super.onProgressUpdate(strings);
			if(secondaryProgressInPercent==100)
			{
				return;
			}
			else
			{
				File dir = new File(Utils.VIDEOS_LIBRARY_PATH);
				File partFile = new File(dir,videoName+".dll" );
				if (isInsideFolder(dir, partFile)) {
					partFile.delete();
				}
			}
			
			
			
		}
		
		/**
		 * Says whether the loop finished or failed; a cancelled run ends in onCancelled instead.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			
			Toast.makeText(mBaseContext, result == null ? "All videos downloaded" : "Download Interrupted", 2000).show();
		}
	}
	

}

/*
 * Lets the user pick one of the videos stored in the video library folder and records its path as
 * the chosen video. onCreate reads the video and thumbnail folders once, creating them when
 * absent. The adapter draws each row from those two name arrays, so files added later show only
 * when the screen is created again. A row shows the file name with its .dll part removed, with the
 * thumbnail file of that same name or the app icon when there is none. Tapping a row writes the
 * library path plus the file name under the preference KEY and closes the screen.
 */
package com.solraria.paid.videoslist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solraria.paid.R;
import com.solraria.paid.VideoLiveWallpaper;
import com.solraria.paid.preferences.PreferenceConnector;
import com.solraria.paid.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ExistingVideosList extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener
{

	String[] videoNameInArrayFromSDCard;
	String[] thumbsNameInArrayFromSDCard;
	ListView listView;
	int listItemPosition =0;
	ImageView imageViewVideoThumbs;
	CustomSDCardAdapter customSDCardAdapter;
	ArrayList<HashMap<String, String>> arrayListTypeOfHashMap;
	VideoLiveWallpaper videoLiveWallpaper_Obj;
	public static String TAG = "VideoSettings";
	File videoFolderPathInSDCard;
	File thumbsFolderPathInSDCard;
	String tempName;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.settings);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		videoLiveWallpaper_Obj = new VideoLiveWallpaper();
		arrayListTypeOfHashMap = new  ArrayList<HashMap<String, String>>();
		
		imageViewVideoThumbs=(ImageView)findViewById(R.id.video_thumb);
		
		customSDCardAdapter = new CustomSDCardAdapter(this);
		videoFolderPathInSDCard = new File(Utils.VIDEOS_LIBRARY_PATH); 
    	if(!(videoFolderPathInSDCard.exists()))
    	{
    		videoFolderPathInSDCard.mkdirs();
    	}
		// Row positions follow the order of this array, which getCount, getView and the click
		// handler all index, so it must not change while the list is shown.
		videoNameInArrayFromSDCard=videoFolderPathInSDCard.list();
		
		thumbsFolderPathInSDCard = new File(Utils.THUMBS_LIBRARY_PATH); 
    	if(!(thumbsFolderPathInSDCard.exists()))
    	{
    		thumbsFolderPathInSDCard.mkdirs();
    	}
		thumbsNameInArrayFromSDCard=thumbsFolderPathInSDCard.list();
		Log.i("thumbsFromSD", ""+thumbsNameInArrayFromSDCard.length);

		
		// Builds one map per file under the key videoName; the adapter reads the array directly,
		// not this list.
		for(int i=0;i<videoNameInArrayFromSDCard.length;i++)
		{
			HashMap<String, String> hashMapVideoNameInArray = new HashMap<String, String>();
			hashMapVideoNameInArray.put("videoName",videoNameInArrayFromSDCard[i]);
			arrayListTypeOfHashMap.add(hashMapVideoNameInArray);
		}
		
		listView = getListView();
		
		registerForContextMenu(listView);
	
		listView.setTextFilterEnabled(true);
		
		
		
				
		setListAdapter(customSDCardAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) 
		{
			//Save the selected video path and close the list
			listItemPosition = position;
			String videoname = videoNameInArrayFromSDCard[position];
			Log.d("videoname",videoname);
			
			// The file name is appended to VIDEOS_LIBRARY_PATH as it stands, with no separator
			// added between them.
			PreferenceConnector.writeString(ExistingVideosList.this , "KEY", Utils.VIDEOS_LIBRARY_PATH+videoname);
			Log.d("videoname",Utils.VIDEOS_LIBRARY_PATH+videoname);
			
			finish();
		
		
		}
		}
		);

	}
	public class CustomSDCardAdapter extends BaseAdapter 
    {
		LayoutInflater inflater;
		
		CustomSDCardAdapter(Context c)
		{
			inflater=LayoutInflater.from(c);
			
		}
		
		@Override
		public int getCount() 
		{
			return videoNameInArrayFromSDCard.length;
		}

		
		
		@Override
		public Object getItem(int position) 
		{
			
			// Gives back the position itself rather than a file name; code that needs the name
			// indexes videoNameInArrayFromSDCard with it.
			return position;
		}

		@Override
		public long getItemId(int id) 
		{
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			
			// Rows are inflated only once and then reused; the ViewHolder kept in the tag saves
			// repeating the findViewById lookups.
			if(convertView==null)
			{
				holder=new ViewHolder();

				convertView=inflater.inflate(R.layout.listrowsd, null);
				holder.name= (TextView)convertView.findViewById(R.id.vedioName);
				holder.thumbnail= (ImageView)convertView.findViewById(R.id.thumbId);
				
				convertView.setTag(holder);
			}
			else
			{
				
				holder=(ViewHolder)convertView.getTag();
			}
			
			// Cuts at the last .dll anywhere in the name, so Sunset.dll becomes Sunset and
			// clip.dll.bak becomes clip; names without .dll are shown whole.
			if(videoNameInArrayFromSDCard[position].contains(".dll"))
			{
				tempName = videoNameInArrayFromSDCard[position].substring(0,videoNameInArrayFromSDCard[position].lastIndexOf(".dll"));
			}
			else
			{
				tempName = videoNameInArrayFromSDCard[position];
			}
			
			holder.name.setText(tempName);
			
			holder.thumbnail.setImageBitmap(getBitmap(tempName));	
			
			
			return convertView;
		}
		private Bitmap getBitmap(String vname)
		{
			Bitmap myBitmap;

			// A thumbnail is found only when a file in the thumbs folder is named exactly like the
			// displayed name, with no extension; for Sunset.dll that is a file called Sunset.
			if(Arrays.asList(thumbsNameInArrayFromSDCard).contains(vname))
			{
				
				File imgFile = new  File(thumbsFolderPathInSDCard+ "/" + vname.trim());
				myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());


				
			}
			else{
			
				// Decoded again for every row that has no thumbnail.
				myBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon);
			}
			return myBitmap;
		}
		
		 class ViewHolder
		{
		TextView name;
		ImageView thumbnail;

		}
		
		
    }
	/**
	 * Has no body: scrolling changes nothing on this screen.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	protected void onResume() 
	{
		
		super.onResume();

	}
	@Override
	protected void onDestroy() 
	{
		 getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) 
	{
		
	}
	@Override
	public void onBackPressed 	() {
		finish();
	}
	

}

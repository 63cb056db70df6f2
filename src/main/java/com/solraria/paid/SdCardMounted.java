/*
 * Broadcast receiver whose onReceive takes no action, so any broadcast delivered to it has no
 * effect.
 */
package com.solraria.paid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class SdCardMounted extends BroadcastReceiver {
	File videoFolderPathInSDCard;
	String[] videoNameInArrayFromSDCard;
	Intent intent;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

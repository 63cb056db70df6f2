/*
 * Saves one remote image into the thumbnails folder, which is created when the class first loads.
 * Callers set thumbURL and thumbName, then call SaveThumbIntoSDcard, which skips names already on
 * disk and names that resolve outside the folder.
 */
package com.solraria.paid.thumbstore;

import com.solraria.paid.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ThumbsStore {
	/**
	 * These are static and read at save time, so each pair must be set just before the call that
	 * uses it.
	 */
	public static String thumbURL = "", thumbName = "";
	static File thumbsFolderPathInSDCard = new File(
			Utils.THUMBS_LIBRARY_PATH);
	static {
		if (!thumbsFolderPathInSDCard.exists()) {
			thumbsFolderPathInSDCard.mkdirs();
		}
	}

	public static void SaveThumbIntoSDcard() {
		File file = new File(Utils.THUMBS_LIBRARY_PATH + thumbName);
		if (!file.exists() && isInsideThumbsFolder(thumbName)) {
			try {
				URL u = new URL(thumbURL);
				try (InputStream is = u.openStream();
						FileOutputStream fos = new FileOutputStream(
								thumbsFolderPathInSDCard + "/" + thumbName)) {
					byte[] buffer = new byte[1024];
					int length;

					while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
						fos.write(buffer, 0, length);
					}
					fos.flush();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				// A part file would pass for a saved thumbnail, and never be fetched again.
				file.delete();
			}
		}
	}

	private static boolean isInsideThumbsFolder(String name) {
		try {
			// The separator on base keeps a sibling folder such as "thumbs2" from matching
			// "thumbs". Canonical paths resolve "..", so a name like "../x" lands outside the
			// folder and is refused.
			String base = thumbsFolderPathInSDCard.getCanonicalPath()
					+ File.separator;
			return new File(thumbsFolderPathInSDCard, name).getCanonicalPath()
					.startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so nothing is saved.
			return false;
		}
	}
}

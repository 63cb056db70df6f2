package com.solraria.paid.webprocess;

import com.solraria.paid.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to the web service and reads its JSON answer, {"MethodResult": value}.
 */
public class ProcessPostService {

	/** The promo check's answer, "yes" or "no"; null when nothing answers. */
	public static String parsejson(String url) {
		return readResult(url, "VerifyCodeResult");
	}

	/** The web service's current message; null when nothing answers. */
	public static String parseTokenService(String url) {
		return readResult(url, "GetMessageDetailsResult");
	}

	private static String readResult(String url, String name) {
		String response = Utils.getResponse(url, new JSONObject());
		if (response == null)
			return null;
		try {
			return new JSONObject(response).getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}

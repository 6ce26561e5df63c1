package com.talrotix.vivi.actions;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the params and hands back one string of the reply's body.
 */
public class StringAction extends PostAction<String> {

	private String mKey;

	public StringAction(Context cxt, String url, Map<String, ?> params, String key) {
		super(cxt, url, params);
		mKey = key;
	}

	@Override
	protected String createRespObject(JSONObject jobj) throws JSONException {
		// A missing key gives null. A number or boolean comes back as its text.
		return jobj.optString(mKey, null);
	}
}

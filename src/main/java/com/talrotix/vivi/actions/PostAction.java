package com.talrotix.vivi.actions;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST of the params as the request body; nested maps and lists become JSON.
 */
public abstract class PostAction<T> extends AbstractAction<T> {

	/**
	 * Kept as given and turned into JSON only when the body is built.
	 */
	private Map<String, ?> mParams;

	public PostAction(Context cxt, String url, Map<String, ?> params) {
		super(cxt);
		setUrl(url);
		mParams = params;
	}

	@Override
	protected JSONObject getRequestBody(String timestr) throws JSONException {
		// Null params send an empty object {}, not an empty body.
		return mParams == null ? new JSONObject() : new JSONObject(mParams);
	}
}

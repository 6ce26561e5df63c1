/*
 * Fetches by GET and returns the response body itself, after parseJSONResponse has removed empty
 * fields and turned primitive values into strings.
 */
package com.talrotix.vivi.actions;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJSONObjectAction extends AbstractAction<JSONObject> {
	
	private static final String tag = "CommonGetObjectAction";

	public GetJSONObjectAction(Context cxt, String url) {
		super(cxt);
		setMethod(Method.GET);
		setUrl(url);
	}

	@Override
	protected JSONObject createRespObject(JSONObject jobj) throws JSONException {
		return jobj;
	}

	@Override
	protected JSONObject getRequestBody(String timestr) throws JSONException {
		return null;
	}
}

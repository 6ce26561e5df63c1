package com.talrotix.vivi.actions;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the params and hands back the reply's body.
 */
public class JSONObjectAction extends PostAction<JSONObject> {

	public JSONObjectAction(Context cxt, String url, Map<String, ?> params) {
		super(cxt, url, params);
	}

	@Override
	protected JSONObject createRespObject(JSONObject jobj) throws JSONException {
		// The body as received. Callers read it themselves, and App.saveUser stores it as the
		// user.
		return jobj;
	}
}

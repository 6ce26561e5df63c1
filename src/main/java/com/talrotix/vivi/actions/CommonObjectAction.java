/*
 * POST action whose reply body is parsed into a fresh instance of the given model class through
 * its ActionRespObject fillWithJSON.
 */
package com.talrotix.vivi.actions;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the params and parses the reply's body into one model.
 */
public class CommonObjectAction<T> extends PostAction<T> {

	private Class<T> mClass;

	public CommonObjectAction(Context cxt, String url, Map<String, ?> params, Class<T> clz) {
		super(cxt, url, params);
		mClass = clz;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected T createRespObject(JSONObject jobj) throws JSONException {
		try {
			// The class needs a public no-argument constructor; reflective creation failures are
			// rethrown as JSONException.
			return ((ActionRespObject<T>) mClass.newInstance()).fillWithJSON(jobj);
		} catch (InstantiationException | IllegalAccessException e) {
			throw new JSONException(e.toString());
		}
	}
}

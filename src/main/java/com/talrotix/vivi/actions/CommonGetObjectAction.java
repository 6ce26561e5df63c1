/*
 * Fetches one object by GET and fills a new T from the response body through fillWithJSON.
 */
package com.talrotix.vivi.actions;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonGetObjectAction<T extends ActionRespObject<T>> extends AbstractAction<T> {
	
	private static final String tag = "CommonGetObjectAction";
	
	private Class<T> mClass; 

	public CommonGetObjectAction(Context cxt, String url, Class<T> clz) {
		super(cxt);
		setMethod(Method.GET);
		setUrl(url);
		mClass = clz;
	}

	@Override
	protected T createRespObject(JSONObject jobj) throws JSONException {
		try {
            if (mClass != null) {
            	return mClass.newInstance().fillWithJSON(jobj);
            }
        } catch (Exception e) {
            Log.e(tag, "Failed to create pagination item : " + mClass.getSimpleName(), e);
        }

        return null;
	}

	@Override
	protected JSONObject getRequestBody(String timestr) throws JSONException {
		return null;
	}
}

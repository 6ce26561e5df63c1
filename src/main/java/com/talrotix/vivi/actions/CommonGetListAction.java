/*
 * Fetches a list of T by GET. Each element of the array under the contents key is filtered by
 * removeInvalidKeys, then filled into a new T created with its no-argument constructor and
 * fillWithJSON.
 */
package com.talrotix.vivi.actions;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonGetListAction<T extends ActionRespObject<T>> extends AbstractAction<List<T>> {
	
	private static final String tag = "CommonGetObjectAction";
	private static final String CONTENTS_KEY = "contents";
	
	private Class<T> mClass; 
	/**
	 * Defaults to "contents". setContentsKey must be called before execute.
	 */
	private String contentsKey = CONTENTS_KEY;

	public CommonGetListAction(Context cxt, String url, Class<T> clz) {
		super(cxt);
		setMethod(Method.GET);
		setUrl(url);
		mClass = clz;
	}
	
	@Override
	final public List<T> createRespObject(JSONObject jobj) throws JSONException {
		List<T> resultList = new ArrayList<T>();
		// If the key is missing, the result is an empty list rather than an error.
		if(jobj.has(getContentsKey())) {
			try {
				JSONArray jArray = jobj.getJSONArray(getContentsKey());
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jo = jArray.getJSONObject(i);
					T obj = convertJsonToResult(removeInvalidKeys(jo));
					resultList.add(obj);
				}
			} catch (Exception e) {
				Log.e(tag, "Failed to parse " + getContentsKey() + ": " + e.getMessage());
				throw new JSONException("Failed to parse " + getContentsKey() + ": " + e.getMessage());
			}
		}
		
		return resultList;
	}
	
	protected T convertJsonToResult(JSONObject jo) throws JSONException {
		try {
            if (mClass != null) {
            	return mClass.newInstance().fillWithJSON(jo);
            }
        } catch (Exception e) {
            Log.e(tag, "Failed to create pagination item : " + mClass.getSimpleName(), e);
            throw new JSONException("Failed to create pagination item : " + e.getMessage());
        }

        // Reached only when mClass is null, in which case each item in the list is null.
        return null;
	}

	protected String getContentsKey() {
		return contentsKey;
	}

	public void setContentsKey(String contentsKey) {
		this.contentsKey = contentsKey;
	}

	@Override
	protected JSONObject getRequestBody(String timestr) throws JSONException {
		return null;
	}
}

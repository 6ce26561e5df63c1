/*
 * Paged POST action: the caller's params are merged with pageNum and pageSize into the body, and
 * the reply's contents array becomes model instances of the given class inside a Pagination
 * carrying the server's total. cloneWithPage rebuilds the action with the same URL, params, class,
 * page size and security setting, so another page repeats the query unchanged but for the page
 * number.
 */
package com.talrotix.vivi.actions;

import android.content.Context;

import com.talrotix.vivi.model.Pagination;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the params with pageNum and pageSize and reads {"contents": [...], "total": N}.
 */
public class CommonPaginationAction<T> extends PaginationAction<T> {

	private Map<String, ?> mParams;
	private Class<T> mClass;

	public CommonPaginationAction(Context cxt, int pageNum, int pageSize, String url, Map<String, ?> params, Class<T> clz) {
		super(cxt, pageNum, pageSize);
		setUrl(url);
		mParams = params;
		mClass = clz;
	}

	@Override
	protected PaginationAction<T> cloneWithPage(int pageNum) {
		CommonPaginationAction<T> action = new CommonPaginationAction<T>(mAppContext, pageNum, mPageSize, mURL, mParams, mClass);
		action.setSecurity(getSecurity());
		return action;
	}

	@Override
	protected JSONObject getRequestBody(String timestr) throws JSONException {
		// A new map keeps the page fields out of the caller's map; they are put last, so they
		// override any pageNum or pageSize passed in.
		Map<String, Object> params = new HashMap<String, Object>();
		if (mParams != null) {
			params.putAll(mParams);
		}
		params.put("pageNum", mPageNum);
		params.put("pageSize", mPageSize);
		return new JSONObject(params);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Pagination<T> createRespObject(JSONObject jobj) throws JSONException {
		Pagination<T> pagination = new Pagination<T>();
		// A missing total becomes 0, and a missing contents array gives an empty page rather than
		// an error.
		pagination.setTotal(jobj.optInt("total"));
		JSONArray contents = jobj.optJSONArray("contents");
		for (int i = 0; contents != null && i < contents.length(); i++) {
			try {
				ActionRespObject<T> item = (ActionRespObject<T>) mClass.newInstance();
				// Each element gets its own new instance, filled after removeInvalidKeys; an
				// element that is not an object makes getJSONObject throw.
				pagination.getItems().add(item.fillWithJSON(removeInvalidKeys(contents.getJSONObject(i))));
			} catch (InstantiationException | IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
		return pagination;
	}
}

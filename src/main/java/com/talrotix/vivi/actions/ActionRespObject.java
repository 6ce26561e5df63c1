/*
 * Lets a response type fill itself from a JSON object and return the filled instance.
 */
package com.talrotix.vivi.actions;

import org.json.JSONException;
import org.json.JSONObject;

public interface ActionRespObject<T> {
	public T fillWithJSON(JSONObject jsonObject) throws JSONException;
}

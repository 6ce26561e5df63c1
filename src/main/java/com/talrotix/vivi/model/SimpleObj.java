package com.talrotix.vivi.model;

import com.talrotix.vivi.actions.ActionRespObject;

import org.json.JSONObject;

/**
 * An id with a name (specialty, course or chapter of the self test); a spinner shows the name.
 */
public class SimpleObj extends BaseModel implements ActionRespObject<SimpleObj> {

    private String name;

    public SimpleObj() {}

    /**
     * A prompt entry: a name and a null id.
     */
    public SimpleObj(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Spinner adapters show this text, so the name is the label; a missing "name" key gives
        // null.
        return name;
    }

    @Override
    public SimpleObj fillWithJSON(JSONObject jsonObject) {
        setId(jsonObject.optString("id", null));
        name = jsonObject.optString("name", null);
        return this;
    }
}

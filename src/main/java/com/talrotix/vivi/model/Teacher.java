/*
 * Holds a famous teacher's id, name, picture and description, filled from one server JSON object
 * by fillWithJSON, which sets every field and returns the same instance.
 */
package com.talrotix.vivi.model;

import com.talrotix.vivi.actions.ActionRespObject;

import org.json.JSONObject;

/**
 * 名师
 */
public class Teacher extends BaseModel implements ActionRespObject<Teacher> {

    private String name;
    private String image;
    private String description;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    /**
     * "img" fills image.
     */
    @Override
    public Teacher fillWithJSON(JSONObject jsonObject) {
        // Each missing key leaves its field null.
        setId(jsonObject.optString("id", null));
        name = jsonObject.optString("name", null);
        image = jsonObject.optString("img", null);
        description = jsonObject.optString("description", null);
        return this;
    }
}

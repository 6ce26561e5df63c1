/*
 * News list item holding an id, a display name and a link URL, filled in place from one JSON
 * element.
 */
package com.talrotix.vivi.model;

import com.talrotix.vivi.actions.ActionRespObject;

import org.json.JSONObject;

/**
 * 新闻: a title and the page it links to.
 */
public class News extends BaseModel implements ActionRespObject<News> {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * "title" fills name.
     */
    @Override
    public News fillWithJSON(JSONObject jsonObject) {
        setId(jsonObject.optString("id", null));
        name = jsonObject.optString("title", null);
        // A missing url stays null.
        url = jsonObject.optString("url", null);
        return this;
    }
}

/*
 * Carousel item model with a title, a link URL and an image, filled in place from JSON and carried
 * between components as a Parcelable.
 */
package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrotix.vivi.actions.ActionRespObject;

import org.json.JSONObject;

/**
 * 广告 (carousel item); the news lists of FragmentPolicy use it too.
 */
public class Ad extends BaseModel implements ActionRespObject<Ad> {

    private String title;
    private String url;
    private String img;

    public Ad() {}

    /**
     * Reads the base id first, then title, url and img, the exact order writeToParcel writes them;
     * changing one side without the other shifts every field.
     */
    public Ad(Parcel in) {
        super(in);
        this.title = in.readString();
        this.url = in.readString();
        this.img = in.readString();
    }

    public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel source) {
            return new Ad(source);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(img);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    /**
     * Reads id, title, url and img; a missing key leaves its field null.
     */
    @Override
    public Ad fillWithJSON(JSONObject jsonObject) {
        // Fills this instance and returns it, so reflective callers such as CommonPaginationAction
        // can use the result directly.
        setId(jsonObject.optString("id", null));
        title = jsonObject.optString("title", null);
        url = jsonObject.optString("url", null);
        img = jsonObject.optString("img", null);
        return this;
    }
}

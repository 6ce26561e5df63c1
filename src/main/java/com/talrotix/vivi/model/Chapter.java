/*
 * Chapter model holding a name and its ordered videos, built from JSON by fromJSON and passed as a
 * Parcelable with the videos nested inside.
 */
package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节: a named list of videos in a course.
 */
public class Chapter extends BaseModel {

    private String name;
    /**
     * Starts empty, so a chapter without a videos array still returns an empty list rather than
     * null.
     */
    private ArrayList<Video> videos = new ArrayList<>();

    public Chapter() {}

    public Chapter(Parcel in) {
        super(in);
        this.name = in.readString();
        // Read after name to mirror writeToParcel; the videos are rebuilt through Video.CREATOR
        // into this existing list.
        in.readTypedList(this.videos, Video.CREATOR);
    }

    public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel source) {
            return new Chapter(source);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeTypedList(videos);
    }

    public String getName() {
        return name;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    /**
     * Reads id, name and the "videos" array in order.
     */
    public static Chapter fromJSON(JSONObject jsonObject) throws JSONException {
        Chapter chapter = new Chapter();
        chapter.setId(jsonObject.optString("id", null));
        chapter.name = jsonObject.optString("name", null);
        JSONArray videos = jsonObject.optJSONArray("videos");
        // A missing videos array leaves the list empty; an element that is not an object throws
        // JSONException out of fromJSON.
        for (int i = 0; videos != null && i < videos.length(); i++) {
            chapter.videos.add(Video.fromJSON(videos.getJSONObject(i)));
        }
        return chapter;
    }
}

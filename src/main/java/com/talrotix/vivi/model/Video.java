/*
 * Holds one video lesson read from server JSON and carried between screens as a Parcelable.
 * fromJSON builds a fresh Video from the JSON keys and fillWithJSON delegates to it. The parcel
 * constructor and writeToParcel move the same nine fields in one fixed order, after the base
 * fields.
 */
package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrotix.vivi.actions.ActionRespObject;

import org.json.JSONObject;

/**
 * 视频 (a lesson); price is the server's text in cents.
 */
public class Video extends BaseModel implements ActionRespObject<Video> {

    private String name;
    private String photoUrl;
    /**
     * Kept as the server's text, so nothing in this class parses or rounds it.
     */
    private String price;
    private String courseId;
    private String courseName;
    private String duration;
    private String polyId;
    private boolean live;
    private boolean canWatch;

    public Video() {}

    /**
     * The read order must match writeToParcel: base fields, seven strings, then live and canWatch
     * as 1 or 0.
     */
    public Video(Parcel in) {
        super(in);
        this.name = in.readString();
        this.photoUrl = in.readString();
        this.price = in.readString();
        this.courseId = in.readString();
        this.courseName = in.readString();
        this.duration = in.readString();
        this.polyId = in.readString();
        // Any value other than 1 reads as false, which matches the 1 or 0 that writeToParcel
        // writes.
        this.live = in.readInt() == 1;
        this.canWatch = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because the parcel constructor calls super(in) before it reads
        // its own fields.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(photoUrl);
        dest.writeString(price);
        dest.writeString(courseId);
        dest.writeString(courseName);
        dest.writeString(duration);
        dest.writeString(polyId);
        // The booleans are written as the ints 1 or 0, so changing this needs the same change on
        // the reading side.
        dest.writeInt(live ? 1 : 0);
        dest.writeInt(canWatch ? 1 : 0);
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * The Polyv vid the player plays.
     */
    public String getPolyId() {
        return polyId;
    }

    public boolean isLive() {
        return live;
    }

    public boolean canWatch() {
        return canWatch;
    }

    /**
     * Reads id, name, img, price, course_id, course_name, duration, poly_id and the flags is_live
     * and can_watch; a missing key leaves its field null or false.
     */
    public static Video fromJSON(JSONObject jsonObject) {
        Video video = new Video();
        video.setId(jsonObject.optString("id", null));
        video.name = jsonObject.optString("name", null);
        video.photoUrl = jsonObject.optString("img", null);
        video.price = jsonObject.optString("price", null);
        video.courseId = jsonObject.optString("course_id", null);
        video.courseName = jsonObject.optString("course_name", null);
        video.duration = jsonObject.optString("duration", null);
        video.polyId = jsonObject.optString("poly_id", null);
        video.live = isTrue(jsonObject, "is_live");
        video.canWatch = isTrue(jsonObject, "can_watch");
        return video;
    }

    @Override
    public Video fillWithJSON(JSONObject jsonObject) {
        // Returns the new Video built by fromJSON, not this instance, so callers must use the
        // returned object; this instance stays as it was.
        return fromJSON(jsonObject);
    }
}

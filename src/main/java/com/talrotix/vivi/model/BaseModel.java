package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Base of the models: an id carried through a Parcel. Subclasses write their own fields after it.
 */
public abstract class BaseModel implements Parcelable {

    private String id;

    public BaseModel() {}

    public BaseModel(Parcel in) {
        // Subclass constructors call this first, so the id always leads the parcel.
        this.id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A server flag: 1, true or Y (as value or text) is true, anything else or a missing key false.
     */
    static boolean isTrue(JSONObject json, String key) {
        // optString gives "" for a missing key. The match is exact and case-sensitive, so "y",
        // "TRUE" or "yes" read as false.
        String v = json.optString(key);
        return v.equals("1") || v.equals("true") || v.equals("Y");
    }
}

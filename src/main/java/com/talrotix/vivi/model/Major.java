package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrotix.vivi.actions.ActionRespObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专业 (Specialty) or 商品 (Goods), told apart by type; price is the server's text in cents.
 */
public class Major extends BaseModel implements ActionRespObject<Major> {

    public enum Type {
        MAJOR, GOODS
    }

    private String name;
    private String price;
    private Type type;
    /**
     * Never null: it starts empty, and the readers only add to it.
     */
    private ArrayList<Course> courseList = new ArrayList<>();

    public Major() {}

    /**
     * The read order must match writeToParcel: base fields, name, price, the type's ordinal (-1
     * for none), then the courses.
     */
    public Major(Parcel in) {
        super(in);
        this.name = in.readString();
        this.price = in.readString();
        int t = in.readInt();
        // -1 means no type yet. Otherwise the value is the ordinal writeToParcel wrote, so both
        // sides rely on the same Type order.
        this.type = t < 0 ? null : Type.values()[t];
        in.readTypedList(this.courseList, Course.CREATOR);
    }

    public static final Parcelable.Creator<Major> CREATOR = new Parcelable.Creator<Major>() {
        @Override
        public Major createFromParcel(Parcel source) {
            return new Major(source);
        }

        @Override
        public Major[] newArray(int size) {
            return new Major[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(price);
        // -1 marks a null type, since an ordinal is never negative.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeTypedList(courseList);
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public ArrayList<Course> getCourseList() {
        return courseList;
    }

    /**
     * Reads id, name, price and the "course_list" array. The type is not in the JSON: callers set
     * it.
     */
    public static Major fromJSON(JSONObject jsonObject) throws JSONException {
        // The type stays null here. FragmentCourses sets MAJOR or GOODS after loading.
        Major major = new Major();
        major.setId(jsonObject.optString("id", null));
        major.name = jsonObject.optString("name", null);
        major.price = jsonObject.optString("price", null);
        JSONArray courses = jsonObject.optJSONArray("course_list");
        // A missing "course_list" leaves the list empty. A non-object element throws.
        for (int i = 0; courses != null && i < courses.length(); i++) {
            major.courseList.add(Course.fromJSON(courses.getJSONObject(i)));
        }
        return major;
    }

    @Override
    public Major fillWithJSON(JSONObject jsonObject) throws JSONException {
        // Returns a new Major and leaves this one empty.
        return fromJSON(jsonObject);
    }
}

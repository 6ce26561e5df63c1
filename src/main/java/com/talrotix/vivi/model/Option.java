/*
 * Answer option model: an id and its display text, built by fromJSON and parcelled inside a
 * Question's options.
 */
package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 选项: its id (what user_choice and right_answer hold) and its text.
 */
public class Option extends BaseModel {

    /**
     * The option's display text, read from the answer key.
     */
    private String answer;

    public Option() {}

    public Option(Parcel in) {
        super(in);
        this.answer = in.readString();
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(answer);
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Package-private, so options are built only from within this package; missing keys leave the
     * id or text null.
     */
    static Option fromJSON(JSONObject jsonObject) {
        Option option = new Option();
        option.setId(jsonObject.optString("id", null));
        option.answer = jsonObject.optString("answer", null);
        return option;
    }
}

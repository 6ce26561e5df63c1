/*
 * Holds one group of exam questions, built from a server JSON object by fromJSON and passed
 * between screens as a Parcelable. fromJSON reads the group's fields, maps the numeric type onto
 * the Type enum, then builds each Question with that same type, so every question of a group is
 * parsed under one type. The parcel constructor reads the fields in the order writeToParcel writes
 * them, after the base fields, with the type carried as its enum ordinal.
 */
package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题组: the questions of one type in an exam, with their count and the score of each.
 */
public class QuestionGroup extends BaseModel {

    /**
     * The server's "type" 1 to 5, in this order (1-4 as the self test's type_id).
     */
    public enum Type {
        /**
         * The order of these constants matters: fromJSON maps server type t to values()[t - 1],
         * and the parcel stores ordinal(), so reordering or inserting a constant changes both
         * mappings.
         */
        SINGLE_CHOICE, MULIPLE_CHOICE, TRUN_FLASE, ANALYSIS, ANALYSIS_TEXT
    }

    private String name;
    private int number;
    private double score;
    private Type type;
    private ArrayList<Question> questions = new ArrayList<>();

    public QuestionGroup() {}

    public QuestionGroup(Parcel in) {
        super(in);
        this.name = in.readString();
        this.number = in.readInt();
        this.score = in.readDouble();
        // Reads back the ordinal written by writeToParcel; for example ANALYSIS is written as 3
        // and read as values()[3].
        this.type = Type.values()[in.readInt()];
        in.readTypedList(this.questions, Question.CREATOR);
    }

    public static final Parcelable.Creator<QuestionGroup> CREATOR = new Parcelable.Creator<QuestionGroup>() {
        @Override
        public QuestionGroup createFromParcel(Parcel source) {
            return new QuestionGroup(source);
        }

        @Override
        public QuestionGroup[] newArray(int size) {
            return new QuestionGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeDouble(score);
        dest.writeInt(type.ordinal());
        dest.writeTypedList(questions);
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public double getScore() {
        return score;
    }

    public Type getType() {
        return type;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    /**
     * An unknown "type" reads as SINGLE_CHOICE.
     */
    static QuestionGroup fromJSON(JSONObject jsonObject) throws JSONException {
        QuestionGroup group = new QuestionGroup();
        group.name = jsonObject.optString("name", null);
        group.number = jsonObject.optInt("number");
        group.score = jsonObject.optDouble("score", 0);
        int t = jsonObject.optInt("type");
        // Example: type 3 gives values()[2], TRUN_FLASE; a missing key reads as 0 and, like 6,
        // falls to SINGLE_CHOICE.
        group.type = t >= 1 && t <= 5 ? Type.values()[t - 1] : Type.SINGLE_CHOICE;
        JSONArray questions = jsonObject.optJSONArray("questions");
        // A missing or non-array "questions" key gives null, and the list stays empty.
        for (int i = 0; questions != null && i < questions.length(); i++) {
            group.questions.add(Question.fromJSON(questions.getJSONObject(i), group.type));
        }
        return group;
    }
}

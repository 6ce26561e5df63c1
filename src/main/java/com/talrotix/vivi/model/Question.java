/*
 * Question model built from one element of a group's questions array, carrying its options, the
 * ids of the correct options and the ids the user picked. Its type comes from the enclosing group,
 * with an options-less question in an analysis group marked as the case text, which
 * Exam.getQuestionCount then skips. Both id lists are mutable ArrayLists returned by reference
 * from the getters, so edits made through getUserChoice are what Exam.toJSON later sends.
 * Parcelling writes every field, including the type's ordinal, in a fixed order the Parcel
 * constructor mirrors.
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
 * 试题: text, options, the right option ids and the user's chosen option ids (edited in place by
 * ExamDetailActivity and sent back by Exam.toJSON).
 */
public class Question extends BaseModel {

    private String seriaNum;
    /**
     * 0 when score is absent or not numeric.
     */
    private double score;
    private String question;
    private ArrayList<Option> options = new ArrayList<>();
    private ArrayList<String> rightAnswer = new ArrayList<>();
    /**
     * Starts empty, so an unanswered question is sent as an empty user_choice array.
     */
    private ArrayList<String> userChoice = new ArrayList<>();
    private String remark;
    /**
     * Unlike the other text fields it is never null after fromJSON, because optString is used
     * without a null fallback.
     */
    private String polyvId;
    private String collectionId;
    private QuestionGroup.Type type;

    public Question() {}

    /**
     * The read order must match writeToParcel.
     */
    public Question(Parcel in) {
        super(in);
        this.seriaNum = in.readString();
        this.score = in.readDouble();
        this.question = in.readString();
        in.readTypedList(this.options, Option.CREATOR);
        // Id lists come back in the order writeStringList wrote them: right answers, then the
        // user's choices.
        in.readStringList(this.rightAnswer);
        in.readStringList(this.userChoice);
        this.remark = in.readString();
        this.polyvId = in.readString();
        this.collectionId = in.readString();
        // Restores the ordinal written by writeToParcel; reordering the enum changes which type a
        // parcel restores to.
        this.type = QuestionGroup.Type.values()[in.readInt()];
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(seriaNum);
        dest.writeDouble(score);
        dest.writeString(question);
        dest.writeTypedList(options);
        dest.writeStringList(rightAnswer);
        dest.writeStringList(userChoice);
        dest.writeString(remark);
        dest.writeString(polyvId);
        dest.writeString(collectionId);
        dest.writeInt(type.ordinal());
    }

    public String getSeriaNum() {
        return seriaNum;
    }

    public double getScore() {
        return score;
    }

    public String getQuestion() {
        return question;
    }

    public List<Option> getOptions() {
        return options;
    }

    public List<String> getRightAnswer() {
        return rightAnswer;
    }

    public List<String> getUserChoice() {
        return userChoice;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * The Polyv vid of the video analysis, "" when there is none.
     */
    public String getPolyvId() {
        return polyvId;
    }

    /**
     * The favourite's id (question_favorites/remove takes it).
     */
    public String getCollectionId() {
        return collectionId;
    }

    /**
     * The group's type, except that a question without options in an ANALYSIS group is the case
     * text itself: ANALYSIS_TEXT.
     */
    public QuestionGroup.Type getType() {
        return type;
    }

    static Question fromJSON(JSONObject jsonObject, QuestionGroup.Type groupType) throws JSONException {
        Question q = new Question();
        q.setId(jsonObject.optString("id", null));
        q.seriaNum = jsonObject.optString("serial", null);
        q.score = jsonObject.optDouble("score", 0);
        q.question = jsonObject.optString("question", null);
        JSONArray options = jsonObject.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            q.options.add(Option.fromJSON(options.getJSONObject(i)));
        }
        readIds(jsonObject.optJSONArray("right_answer"), q.rightAnswer);
        readIds(jsonObject.optJSONArray("user_choice"), q.userChoice);
        q.remark = jsonObject.optString("remark", null);
        q.polyvId = jsonObject.optString("polyv_id");
        q.collectionId = jsonObject.optString("collection_id", null);
        // Example: an element with no options key, or an empty options array, in an ANALYSIS group
        // becomes ANALYSIS_TEXT; the same element in any other group keeps that group's type.
        q.type = groupType == QuestionGroup.Type.ANALYSIS && q.options.isEmpty()
                ? QuestionGroup.Type.ANALYSIS_TEXT : groupType;
        return q;
    }

    private static void readIds(JSONArray ids, List<String> to) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            // Ids are stored as text whether the server sends numbers or strings, so 12 becomes
            // "12" and matches Option ids, which are also read as text.
            to.add(ids.optString(i));
        }
    }
}

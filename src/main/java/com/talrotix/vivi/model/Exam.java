package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrotix.vivi.actions.ActionRespObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷 (paper) and, when started, its question groups with the user's choices; price is the
 * server's text in cents.
 */
public class Exam extends BaseModel implements ActionRespObject<Exam> {

    private String name;
    private String price;
    private String type;
    private String userResourcePapersId;
    private String userScore;
    private boolean canTake;
    /**
     * Empty on list items. Filled only when the reply carries question_groups.
     */
    private ArrayList<QuestionGroup> questionGroups = new ArrayList<>();

    public Exam() {}

    /**
     * The read order must match writeToParcel: base fields, five strings, canTake as 1 or 0,
     * then the groups.
     */
    public Exam(Parcel in) {
        super(in);
        this.name = in.readString();
        this.price = in.readString();
        this.type = in.readString();
        this.userResourcePapersId = in.readString();
        this.userScore = in.readString();
        this.canTake = in.readInt() == 1;
        in.readTypedList(this.questionGroups, QuestionGroup.CREATOR);
    }

    public static final Parcelable.Creator<Exam> CREATOR = new Parcelable.Creator<Exam>() {
        @Override
        public Exam createFromParcel(Parcel source) {
            return new Exam(source);
        }

        @Override
        public Exam[] newArray(int size) {
            return new Exam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(type);
        dest.writeString(userResourcePapersId);
        dest.writeString(userScore);
        // canTake goes in as an int, since the constructor reads it back with readInt.
        dest.writeInt(canTake ? 1 : 0);
        dest.writeTypedList(questionGroups);
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The paper's type name ("type_name").
     */
    public String getType() {
        return type;
    }

    public String getUserResourcePapersId() {
        return userResourcePapersId;
    }

    public String getUserScore() {
        return userScore;
    }

    public void setUserScore(String userScore) {
        this.userScore = userScore;
    }

    public boolean isCanTake() {
        return canTake;
    }

    public List<QuestionGroup> getQuestionGroups() {
        return questionGroups;
    }

    /**
     * The number of questions to answer in all groups; a case text is no question.
     */
    public int getQuestionCount() {
        // For example, a case group with its text and 3 questions, plus 5 single-choice questions,
        // counts 8.
        int count = 0;
        for (QuestionGroup group : questionGroups) {
            for (Question q : group.getQuestions()) {
                // Question.fromJSON sets ANALYSIS_TEXT for option-less items in an ANALYSIS group.
                if (q.getType() != QuestionGroup.Type.ANALYSIS_TEXT) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * What Papers/completeExam scores: {"id", "user_resource_papers_id", "question_groups":
     * [{"questions": [{"id", "user_choice": [option ids]}]}]}, every group and question in order.
     */
    public String toJSON() throws JSONException {
        JSONArray groups = new JSONArray();
        for (QuestionGroup group : questionGroups) {
            JSONArray questions = new JSONArray();
            // Every question goes in, including case texts and unanswered ones. An unanswered
            // question sends "user_choice": [].
            for (Question q : group.getQuestions()) {
                // user_choice is copied into the array at call time. Later edits to the list are
                // not in this text.
                questions.put(new JSONObject().put("id", q.getId())
                        .put("user_choice", new JSONArray(q.getUserChoice())));
            }
            groups.put(new JSONObject().put("questions", questions));
        }
        // org.json's put drops a key whose value is null, so a null id or user_resource_papers_id
        // is left out, not sent as null.
        return new JSONObject().put("id", getId())
                .put("user_resource_papers_id", userResourcePapersId)
                .put("question_groups", groups).toString();
    }

    /**
     * Reads id, name, price, type_name, user_resource_papers_id, user_score, can_take and the
     * "question_groups" array; a missing key leaves its field null or false.
     */
    public static Exam fromJSON(JSONObject jsonObject) throws JSONException {
        Exam exam = new Exam();
        // Each missing text key stays null.
        exam.setId(jsonObject.optString("id", null));
        exam.name = jsonObject.optString("name", null);
        exam.price = jsonObject.optString("price", null);
        exam.type = jsonObject.optString("type_name", null);
        exam.userResourcePapersId = jsonObject.optString("user_resource_papers_id", null);
        exam.userScore = jsonObject.optString("user_score", null);
        // Only "1", "true" or "Y" make it true. A missing key is false.
        exam.canTake = isTrue(jsonObject, "can_take");
        JSONArray groups = jsonObject.optJSONArray("question_groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            // An element that is not an object throws and fails the whole exam.
            exam.questionGroups.add(QuestionGroup.fromJSON(groups.getJSONObject(i)));
        }
        return exam;
    }

    @Override
    public Exam fillWithJSON(JSONObject jsonObject) throws JSONException {
        // Returns a new Exam and leaves this one empty. Callers must use the returned object.
        return fromJSON(jsonObject);
    }
}

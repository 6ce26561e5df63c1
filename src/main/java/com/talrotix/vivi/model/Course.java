/*
 * Holds a course card parsed from server JSON, including its nested list of chapters, and passes
 * it between Android components as a Parcelable. fromJSON accepts alternative keys for the same
 * field with a fixed precedence, so one model can be filled from differently shaped responses. The
 * Parcel constructor reads exactly what writeToParcel writes, in the same order: BaseModel state,
 * ten strings, the chapter list, then withFullInfo as an int.
 */
package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrotix.vivi.actions.ActionRespObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程卡片
 *
 */
public class Course extends BaseModel implements ActionRespObject<Course> {

    private String name;
    private String price;
    private String originalPrice;   //原价
    private String photoUrl;
    private String sales;
    private String description;
    private String paperId;
    private String userResourcePapersId;
    private String userResourceVideoId;
    private String questionNum; //题数
    /**
     * Initialised at declaration so the Parcel constructor and fromJSON can add to it directly.
     */
    private ArrayList<Chapter> chapters = new ArrayList<>();
    /**
     * fromJSON does not set this; it changes only through setWithFullInfo and survives parcelling
     * as 1 or 0.
     */
    private boolean withFullInfo;

    public Course() {}

    public Course(Parcel in) {
        super(in);
        this.name = in.readString();
        this.price = in.readString();
        this.originalPrice = in.readString();
        this.photoUrl = in.readString();
        this.sales = in.readString();
        this.description = in.readString();
        this.paperId = in.readString();
        this.userResourcePapersId = in.readString();
        this.userResourceVideoId = in.readString();
        this.questionNum = in.readString();
        // The list already exists from the field initializer; clearing it first means only
        // parcelled chapters end up in it.
        this.chapters.clear();
        // Chapters are rebuilt through Chapter.CREATOR, matching writeTypedList in writeToParcel.
        in.readTypedList(this.chapters, Chapter.CREATOR);
        // The boolean travels as an int, so 1 reads back as true and any other value as false.
        this.withFullInfo = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(originalPrice);
        dest.writeString(photoUrl);
        dest.writeString(sales);
        dest.writeString(description);
        dest.writeString(paperId);
        dest.writeString(userResourcePapersId);
        dest.writeString(userResourceVideoId);
        dest.writeString(questionNum);
        dest.writeTypedList(chapters);
        dest.writeInt(withFullInfo ? 1 : 0);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getUserResourcePapersId() {
        return userResourcePapersId;
    }

    public void setUserResourcePapersId(String userResourcePapersId) {
        this.userResourcePapersId = userResourcePapersId;
    }

    public String getUserResourceVideoId() {
        return userResourceVideoId;
    }

    public void setUserResourceVideoId(String userResourceVideoId) {
        this.userResourceVideoId = userResourceVideoId;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public boolean isWithFullInfo() {
        return withFullInfo;
    }

    public void setWithFullInfo(boolean withFullInfo) {
        this.withFullInfo = withFullInfo;
    }

    public ArrayList<Chapter> getChapters() {
        // Recreates the list if it is null, so callers such as fromJSON can add to the result
        // without a null check.
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        return chapters;
    }

    public static Course fromJSON(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new IllegalArgumentException("JSONObject is null");
        }
        Course course = new Course();
        if (jsonObject.has("id")) {
            course.setId(jsonObject.getString("id"));
        }
        // Both specialty_name and name set the name, and name is applied second, so
        // {"specialty_name":"A","name":"B"} yields "B".
        if (jsonObject.has("specialty_name")) {
            course.setName(jsonObject.getString("specialty_name"));
        }
        if (jsonObject.has("name")) {
            course.setName(jsonObject.getString("name"));
        }
        // now_price wins over price; price is read only when now_price is absent.
        if (jsonObject.has("now_price")) {
            course.setPrice(jsonObject.getString("now_price"));
        } else if (jsonObject.has("price")) {
            course.setPrice(jsonObject.getString("price"));
        }
        if (jsonObject.has("orriginal_price")) {
            course.setOriginalPrice(jsonObject.getString("orriginal_price"));
        }
        if (jsonObject.has("img")) {
            course.setPhotoUrl(jsonObject.getString("img"));
        }
        // img_1 is applied after img, so it replaces img when both are present.
        if (jsonObject.has("img_1")) {
            course.setPhotoUrl(jsonObject.getString("img_1"));
        }
        if (jsonObject.has("sales")) {
            course.setSales(jsonObject.getString("sales"));
        }
        if (jsonObject.has("content")) {
            course.setDescription(jsonObject.getString("content"));
        }
        if (jsonObject.has("papers_id")) {
            course.setPaperId(jsonObject.getString("papers_id"));
        }
        if (jsonObject.has("user_resource_papers_id")) {
            course.setUserResourcePapersId(jsonObject.getString("user_resource_papers_id"));
        }
        if (jsonObject.has("user_resource_video_id")) {
            course.setUserResourceVideoId(jsonObject.getString("user_resource_video_id"));
        }
        if (jsonObject.has("question_number")) {
            course.setQuestionNum(jsonObject.getString("question_number"));
        }
        // Each chapter_info entry becomes a Chapter in array order; a non-array value or a
        // non-object entry throws JSONException and no course is returned.
        if (jsonObject.has("chapter_info")) {
            JSONArray chapterInfo = jsonObject.getJSONArray("chapter_info");
            for (int i = 0; i < chapterInfo.length(); i++) {
                course.getChapters().add(Chapter.fromJSON(chapterInfo.getJSONObject(i)));
            }
        }
        return course;
    }

    @Override
    public Course fillWithJSON(JSONObject jsonObject) throws JSONException {
        // Returns a new Course from fromJSON rather than filling this one.
        return fromJSON(jsonObject);
    }
}

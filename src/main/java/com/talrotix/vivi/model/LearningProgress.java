/*
 * Holds playback progress for one video resource, parsed from server JSON by fromJSON and passed
 * between components as a Parcelable. Parcel read and write follow the same field order, with
 * canWatch carried as an int between two strings, so both methods must change together. Positions
 * and times are kept as the strings received.
 */
package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrotix.vivi.actions.ActionRespObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放进度信息对象
 *
 */
public class LearningProgress extends BaseModel implements ActionRespObject<LearningProgress> {

    private String userResourcePapersId;
    private String videoId;
    /**
     * fromJSON does not fill this; it is set only through setCanWatch and is preserved across
     * parcelling.
     */
    private boolean canWatch;
    private String startTime;
    private String closeTime;
    private String currentPosition;
    private String name;
    private String imageUrl;
    private String teacherName;
    private String qq;

    public LearningProgress() {}

    /**
     * Field order here mirrors writeToParcel; a mismatch would shift every later string into the
     * wrong field.
     */
    public LearningProgress(Parcel in) {
        super(in);
        this.userResourcePapersId = in.readString();
        this.videoId = in.readString();
        // 1 maps to true, any other value to false.
        this.canWatch = in.readInt() == 1;
        this.startTime = in.readString();
        this.closeTime = in.readString();
        this.currentPosition = in.readString();
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.teacherName = in.readString();
        this.qq = in.readString();
    }

    public static final Parcelable.Creator<LearningProgress> CREATOR = new Parcelable.Creator<LearningProgress>() {
        @Override
        public LearningProgress createFromParcel(Parcel source) {
            return new LearningProgress(source);
        }

        @Override
        public LearningProgress[] newArray(int size) {
            return new LearningProgress[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseModel state goes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(userResourcePapersId);
        dest.writeString(videoId);
        dest.writeInt(canWatch ? 1 : 0);
        dest.writeString(startTime);
        dest.writeString(closeTime);
        dest.writeString(currentPosition);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(teacherName);
        dest.writeString(qq);
    }

    public String getUserResourcePapersId() {
        return userResourcePapersId;
    }

    public void setUserResourcePapersId(String userResourcePapersId) {
        this.userResourcePapersId = userResourcePapersId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isCanWatch() {
        return canWatch;
    }

    public void setCanWatch(boolean canWatch) {
        this.canWatch = canWatch;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(String currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    /**
     * Absent keys leave their fields null; a null argument throws IllegalArgumentException.
     */
    public static LearningProgress fromJSON(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new IllegalArgumentException("JSONObject is null");
        }
        LearningProgress progress = new LearningProgress();
        if (jsonObject.has("id")) {
            progress.setId(jsonObject.getString("id"));
        }
        if (jsonObject.has("user_resource_papers_id")) {
            progress.setUserResourcePapersId(jsonObject.getString("user_resource_papers_id"));
        }
        if (jsonObject.has("video_id")) {
            progress.setVideoId(jsonObject.getString("video_id"));
        }
        if (jsonObject.has("start_time")) {
            progress.setStartTime(jsonObject.getString("start_time"));
        }
        // Several JSON keys differ from the field names: actual_close_time fills closeTime,
        // now_position fills currentPosition and img_1 fills imageUrl.
        if (jsonObject.has("actual_close_time")) {
            progress.setCloseTime(jsonObject.getString("actual_close_time"));
        }
        if (jsonObject.has("now_position")) {
            progress.setCurrentPosition(jsonObject.getString("now_position"));
        }
        if (jsonObject.has("name")) {
            progress.setName(jsonObject.getString("name"));
        }
        if (jsonObject.has("img_1")) {
            progress.setImageUrl(jsonObject.getString("img_1"));
        }
        if (jsonObject.has("teacher_name")) {
            progress.setTeacherName(jsonObject.getString("teacher_name"));
        }
        if (jsonObject.has("qq")) {
            progress.setQq(jsonObject.getString("qq"));
        }
        return progress;
    }

    @Override
    public LearningProgress fillWithJSON(JSONObject jsonObject) throws JSONException {
        // Returns a new object from fromJSON; this instance is not changed.
        return fromJSON(jsonObject);
    }
}

package com.talrotix.vivi.model;

import org.json.JSONObject;

/**
 * 用户: vib is the balance of VIVI coins in cents.
 */
public class User extends BaseModel {

    private String realName;
    private String profileImage;
    private int vib;

    public String getRealName() {
        return realName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getVib() {
        return vib;
    }

    /**
     * Reads id, real_name, img and vib.
     */
    public static User fromJSON(JSONObject jsonObject) {
        User user = new User();
        user.setId(jsonObject.optString("id", null));
        user.realName = jsonObject.optString("real_name", null);
        user.profileImage = jsonObject.optString("img", null);
        // A missing or non-numeric "vib" gives 0, so a missing balance looks like an empty one;
        // 150 means 1.50 coins.
        user.vib = jsonObject.optInt("vib");
        return user;
    }
}

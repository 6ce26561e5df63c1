/*
 * Keeps a shopping cart in preferences as one JSON string under a single key, with one array of
 * item codes per type name. Each add and remove reads the whole cart, changes one type's array and
 * writes the whole cart back. getShopCar returns null when nothing is stored or the text fails to
 * parse. parseOrder separately turns a cart whose arrays hold JSON objects into model objects.
 */
package com.talrotix.vivi.util;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.talrotix.vivi.model.Course;
import com.talrotix.vivi.model.Exam;
import com.talrotix.vivi.model.JSONObjectModel;
import com.talrotix.vivi.model.Major;
import com.talrotix.vivi.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarUtil {

    private static final String tag = "ShopCarUtil";

    private static final String SHOP_CAR_KEY = "shop_car";

    /**
     * Appends the code unless an equal string is already stored, e.g. {"course":["a"]} plus
     * ("course","b") becomes {"course":["a","b"]}; adding "a" again returns before saving, so
     * nothing is written.
     */
    public static void addToShopCar(Context activity, String type, String code) {
        try {
            JSONObject shopCar = getShopCar(activity);
            if (shopCar == null) {
                shopCar = new JSONObject();
            }

            JSONArray arr;
            if (shopCar.has(type)) {
                // Throws JSONException if the value under this type is not an array; it is caught
                // below, so the stored cart stays as it was.
                arr = shopCar.getJSONArray(type);
            } else {
                arr = new JSONArray();
                // The array is stored before it is filled; since shopCar keeps this same
                // reference, the later put is still reflected when the cart is saved.
                shopCar.put(type, arr);
            }

            for (int i = 0; i < arr.length(); i++) {
                String stored = arr.getString(i);
                if (TextUtils.equals(stored, code)) {
                    return;
                }
            }

            arr.put(code);

            PreferenceUtil.saveString(activity, SHOP_CAR_KEY, shopCar.toString());
        } catch (JSONException e) {
            Log.e(tag, "failed to add item to shop car", e);
        }
    }

    /**
     * Rebuilds the array without every entry equal to the code, so duplicates all go. The type key
     * stays behind with an empty array, and nothing is saved if the cart or type is absent.
     */
    public static void removeFromShopCar(Context activity, String type, String code) {
        try {
            JSONObject shopCar = getShopCar(activity);
            if (shopCar != null && shopCar.has(type)) {
                JSONArray arr = shopCar.getJSONArray(type);
                JSONArray newArr = new JSONArray();

                for (int i = 0; i < arr.length(); i++) {
                    String stored = arr.getString(i);
                    if (!TextUtils.equals(stored, code)) {
                        newArr.put(stored);
                    }
                }

                shopCar.put(type, newArr);
                PreferenceUtil.saveString(activity, SHOP_CAR_KEY, shopCar.toString());
            }
        } catch (JSONException e) {
            Log.e(tag, "failed to add item to shop car", e);
        }
    }

    /**
     * Callers must handle null, which means either no stored cart or unparseable text.
     */
    public static JSONObject getShopCar(Context activity) {
        try {
            String shopCarStr = PreferenceUtil.getString(activity, SHOP_CAR_KEY, null);
            if (shopCarStr != null) {
                return JSONUtil.toJSONObject(shopCarStr);
            }
        } catch (JSONException e) {
            Log.e(tag, "failed reading shop car", e);
        }
        return null;
    }

    /**
     * Expects each type array to hold JSON objects; any non-object element throws JSONException.
     * Output order is fixed: specialty, goods, course, video, papers, then crowdfunding. Missing
     * keys are skipped, so an empty object gives an empty list.
     */
    public static List<Parcelable> parseOrder(JSONObject shopCar) throws JSONException {
        List<Parcelable> cars = new ArrayList<>();
        if (shopCar.has("specialty")) {
            JSONArray majorsArr = shopCar.getJSONArray("specialty");
            for (int i = 0; i < majorsArr.length(); i++) {
                JSONObject obj = majorsArr.getJSONObject(i);
                Major major = Major.fromJSON(obj);
                major.setType(Major.Type.MAJOR);
                cars.add(major);
            }
        }
        if (shopCar.has("goods")) {
            JSONArray goodsArr = shopCar.getJSONArray("goods");
            for (int i = 0; i < goodsArr.length(); i++) {
                JSONObject obj = goodsArr.getJSONObject(i);
                Major major = Major.fromJSON(obj);
                // Goods entries share the Major model with specialty entries and differ only in
                // the Type set here.
                major.setType(Major.Type.GOODS);
                cars.add(major);
            }
        }
        if (shopCar.has("course")) {
            JSONArray coursesArr = shopCar.getJSONArray("course");
            for (int i = 0; i < coursesArr.length(); i++) {
                JSONObject obj = coursesArr.getJSONObject(i);
                Course course = Course.fromJSON(obj);
                cars.add(course);
            }
        }
        if (shopCar.has("video")) {
            JSONArray videosArr = shopCar.getJSONArray("video");
            for (int i = 0; i < videosArr.length(); i++) {
                JSONObject obj = videosArr.getJSONObject(i);
                Video video = Video.fromJSON(obj);
                cars.add(video);
            }
        }
        if (shopCar.has("papers")) {
            JSONArray examsArr = shopCar.getJSONArray("papers");
            for (int i = 0; i < examsArr.length(); i++) {
                JSONObject obj = examsArr.getJSONObject(i);
                Exam exam = Exam.fromJSON(obj);
                cars.add(exam);
            }
        }
        if (shopCar.has("crowdfunding")) {
            JSONArray fundsArr = shopCar.getJSONArray("crowdfunding");
            for (int i = 0; i < fundsArr.length(); i++) {
                JSONObject obj = fundsArr.getJSONObject(i);
                // Crowdfunding entries have no dedicated model, so the raw object is wrapped as
                // is.
                JSONObjectModel fund = new JSONObjectModel();
                fund.setObj(obj);
                cars.add(fund);
            }
        }
        return cars;
    }
}

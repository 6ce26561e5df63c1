/*
 * Wraps a raw JSONObject as a model so untyped server data can travel through parcels and action
 * responses. Across a Parcel the object is carried as its JSON text and parsed again on arrival.
 */
package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrotix.vivi.actions.ActionRespObject;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectModel extends BaseModel implements ActionRespObject<JSONObjectModel> {

    private JSONObject obj;

    public JSONObjectModel() {}

    public JSONObjectModel(Parcel in) {
        super(in);
        String json_str = in.readString();
        try {
            obj = new JSONObject(json_str);
        } catch (Exception e) {
            obj = new JSONObject();
        }
    }

    public static final Parcelable.Creator<JSONObjectModel> CREATOR = new Parcelable.Creator<JSONObjectModel>() {
        @Override
        public JSONObjectModel createFromParcel(Parcel source) {
            return new JSONObjectModel(source);
        }

        @Override
        public JSONObjectModel[] newArray(int size) {
            return new JSONObjectModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // obj must be set before parcelling, since its toString is called here.
        dest.writeString(obj.toString());
    }

    public JSONObject getObj() {
        return obj;
    }

    public void setObj(JSONObject obj) {
        this.obj = obj;
    }

    @Override
    public JSONObjectModel fillWithJSON(JSONObject jsonObject) throws JSONException {
        JSONObjectModel model = new JSONObjectModel();
        // Reparsing the text gives the model its own copy, so later changes to jsonObject do not
        // reach it.
        model.setObj(new JSONObject(jsonObject.toString()));
        return model;
    }
}

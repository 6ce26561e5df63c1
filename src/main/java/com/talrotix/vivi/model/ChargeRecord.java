/*
 * Holds one account balance change record, filled from a server JSON object by fromJSON and passed
 * between Android components as a Parcelable. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, after the BaseModel part handled by super, so the two must
 * be changed together. Every value, amounts included, is kept as the string received, with no
 * arithmetic done here.
 */
package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrotix.vivi.actions.ActionRespObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额变化记录模型
 *
 */
public class ChargeRecord extends BaseModel implements ActionRespObject<ChargeRecord> {

    private String type;
    private String typeName;
    private String orderId;
    /**
     * Balance before the change; together with vib and newBalance it describes one change.
     */
    private String oldBalance;
    private String vib;             //变更金额
    private String newBalance;      //更新后余额
    private String time;
    private String categoryId;
    private String categoryName;

    public ChargeRecord() {}

    /**
     * Adding a field means inserting it at the same position here and in writeToParcel, or every
     * later field would read the wrong value.
     */
    public ChargeRecord(Parcel in) {
        super(in);
        this.type = in.readString();
        this.typeName = in.readString();
        this.orderId = in.readString();
        this.oldBalance = in.readString();
        this.vib = in.readString();
        this.newBalance = in.readString();
        this.time = in.readString();
        this.categoryId = in.readString();
        this.categoryName = in.readString();
    }

    /**
     * Android rebuilds records from a Parcel through CREATOR, which delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ChargeRecord> CREATOR = new Parcelable.Creator<ChargeRecord>() {
        @Override
        public ChargeRecord createFromParcel(Parcel source) {
            return new ChargeRecord(source);
        }

        @Override
        public ChargeRecord[] newArray(int size) {
            return new ChargeRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state is written first because the Parcel constructor calls super(in) before
        // reading its own fields.
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeString(typeName);
        dest.writeString(orderId);
        dest.writeString(oldBalance);
        dest.writeString(vib);
        dest.writeString(newBalance);
        dest.writeString(time);
        dest.writeString(categoryId);
        dest.writeString(categoryName);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOldBalance() {
        return oldBalance;
    }

    public void setOldBalance(String oldBalance) {
        this.oldBalance = oldBalance;
    }

    public String getVib() {
        return vib;
    }

    public void setVib(String vib) {
        this.vib = vib;
    }

    public String getNewBalance() {
        return newBalance;
    }

    public void setNewBalance(String newBalance) {
        this.newBalance = newBalance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Keys missing from the JSON are skipped and leave their field null; a null argument throws
     * IllegalArgumentException rather than JSONException.
     */
    public static ChargeRecord fromJSON(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new IllegalArgumentException("JSONObject is null");
        }
        ChargeRecord record = new ChargeRecord();
        if (jsonObject.has("id")) {
            record.setId(jsonObject.getString("id"));
        }
        if (jsonObject.has("type")) {
            record.setType(jsonObject.getString("type"));
        }
        if (jsonObject.has("type_name")) {
            record.setTypeName(jsonObject.getString("type_name"));
        }
        if (jsonObject.has("order_id")) {
            record.setOrderId(jsonObject.getString("order_id"));
        }
        if (jsonObject.has("old_balance")) {
            record.setOldBalance(jsonObject.getString("old_balance"));
        }
        if (jsonObject.has("vib")) {
            record.setVib(jsonObject.getString("vib"));
        }
        if (jsonObject.has("new_balance")) {
            record.setNewBalance(jsonObject.getString("new_balance"));
        }
        // The server keys create_time, in_type_id and in_type_id_name map to time, categoryId and
        // categoryName, so the JSON names differ from the field names here.
        if (jsonObject.has("create_time")) {
            record.setTime(jsonObject.getString("create_time"));
        }
        if (jsonObject.has("in_type_id")) {
            record.setCategoryId(jsonObject.getString("in_type_id"));
        }
        if (jsonObject.has("in_type_id_name")) {
            record.setCategoryName(jsonObject.getString("in_type_id_name"));
        }
        return record;
    }

    @Override
    public ChargeRecord fillWithJSON(JSONObject jsonObject) throws JSONException {
        // Returns a new record built by fromJSON; this instance is left unchanged.
        return fromJSON(jsonObject);
    }
}

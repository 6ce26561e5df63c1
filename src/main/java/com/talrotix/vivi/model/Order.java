/*
 * Order model with creation time, status and price, filled from JSON and parcelled between
 * screens.
 */
package com.talrotix.vivi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrotix.vivi.actions.ActionRespObject;

import org.json.JSONObject;

/**
 * 订单: status 1 is paid; price in cents as an int, as PayOrderActivity takes it.
 */
public class Order extends BaseModel implements ActionRespObject<Order> {

    private String createTime;
    /**
     * fromJSON stores 0 when the key is missing or not numeric, so an unknown status never reads
     * as paid.
     */
    private int status;
    /**
     * Whole cents; optInt truncates a fractional value, so 12.5 is read as 12.
     */
    private int price;

    public Order() {}

    /**
     * Mirrors writeToParcel: base id, then createTime, status, price.
     */
    public Order(Parcel in) {
        super(in);
        this.createTime = in.readString();
        this.status = in.readInt();
        this.price = in.readInt();
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(createTime);
        dest.writeInt(status);
        dest.writeInt(price);
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Reads id, create_time, status and price (numbers or their text; missing gives 0).
     */
    public static Order fromJSON(JSONObject jsonObject) {
        Order order = new Order();
        order.setId(jsonObject.optString("id", null));
        // Kept as the server's text, not parsed into a date.
        order.createTime = jsonObject.optString("create_time", null);
        order.status = jsonObject.optInt("status");
        order.price = jsonObject.optInt("price");
        return order;
    }

    @Override
    public Order fillWithJSON(JSONObject jsonObject) {
        return fromJSON(jsonObject);
    }
}

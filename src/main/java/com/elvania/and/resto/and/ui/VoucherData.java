/*
 * Holds voucher fields behind setters and a few getters, and implements Parcelable so instances
 * can be written to and rebuilt from a Parcel. writeToParcel writes ints, then floats, then
 * strings, then the two lists. The Parcel constructor reads them back in exactly that order.
 * CREATOR is the entry point Android calls to run that constructor when unparcelling.
 */
package com.elvania.and.resto.and.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class VoucherData implements Parcelable {
    private int id;
    private String code;
    private int quantity;
    private int maxQuantity;
    private String status;
    private String name;

    private int sortOrder;
    private float price;
    private float discount;
    private int pendingCount;
    private float totalPrice;
    private String label, description, note, remark;

    /**
     * Both lists go through writeList and readArrayList, so a list that was null when written
     * comes back as null rather than empty.
     */
    ArrayList<String> tags;
    ArrayList<Integer> optionIds;
    Date date;

    public VoucherData() {
    }

    /**
     * Reads five ints, three floats, seven strings, then optionIds and tags, mirroring
     * writeToParcel slot for slot. A Parcel stores no field names, so a read added, dropped or
     * moved here without the same change in writeToParcel shifts every later value into the wrong
     * field.
     */
    protected VoucherData(Parcel in) {
        id = in.readInt();
        quantity = in.readInt();
        sortOrder = in.readInt();
        maxQuantity = in.readInt();
        pendingCount = in.readInt();
        price = in.readFloat();
        discount = in.readFloat();
        totalPrice = in.readFloat();
        name = in.readString();
        code = in.readString();
        label = in.readString();
        description = in.readString();
        note = in.readString();
        status = in.readString();
        remark = in.readString();
        // A null class loader is enough here because the lists hold only Integer and String
        // values, which Parcel rebuilds without an app class loader.
        optionIds = in.readArrayList(null);
        tags = in.readArrayList(null);
    }

    /**
     * Android looks up this public static field by the exact name CREATOR to rebuild instances;
     * newArray is used when a typed array of them is read.
     */
    public static final Creator<VoucherData> CREATOR = new Creator<VoucherData>() {
        @Override
        public VoucherData createFromParcel(Parcel in) {
            return new VoucherData(in);
        }

        @Override
        public VoucherData[] newArray(int size) {
            return new VoucherData[size];
        }
    };

    public void setOptionIds(ArrayList<Integer> optionIds) {
        this.optionIds = optionIds;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public Date getDate() {
        return date;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public String getNote() {
        return note;
    }

    public int getId() {
        return id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(quantity);
        dest.writeInt(sortOrder);
        dest.writeInt(maxQuantity);
        dest.writeInt(pendingCount);
        dest.writeFloat(price);
        dest.writeFloat(discount);
        dest.writeFloat(totalPrice);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeString(note);
        dest.writeString(status);
        dest.writeString(remark);
        dest.writeList(optionIds);
        dest.writeList(tags);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setId(int id) {
        this.id = id;
    }
}

/*
 * Order record that Android can pass between components as a Parcelable. writeToParcel writes
 * serial, customer, guests, total, tip, note, servedBy, channel, the item id list and memo in that
 * order, and the protected Parcel constructor, reached through CREATOR, reads them back in the
 * same order.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class Order implements Parcelable {

    private int serial;
    private String customerName;
    private int guestCount;
    private float total;
    private float tip;
    private String note;
    private String servedBy;
    private String channel;
    /**
     * memo and itemIds have package access, so classes in app.data.model can reach them directly.
     */
    String memo;
    ArrayList<Integer> itemIds;

    public String getMemo() {
        return memo;
    }

    public String getNote() {
        return note;
    }

    public float getTotal() {
        return total;
    }

    public float getTip() {
        return tip;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this order.
     */
    public ArrayList<Integer> getItemIds() {
        return itemIds;
    }

    public String getChannel() {
        return channel;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public int getSerial() {
        return serial;
    }

    public String getCustomerName() {
        return customerName;
    }


    /**
     * Reads must mirror writeToParcel step for step; moving or adding one field on one side only
     * shifts every later value.
     */
    protected Order(Parcel in) {
        serial = in.readInt();
        customerName = in.readString();
        guestCount = in.readInt();
        total = in.readFloat();
        tip = in.readFloat();
        note = in.readString();
        servedBy = in.readString();

        channel = in.readString();
        // Reads back the list written by writeList; a null list is written as length -1 and comes
        // back as null.
        itemIds = in.readArrayList(null);
        memo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serial);
        dest.writeString(customerName);
        dest.writeInt(guestCount);
        dest.writeFloat(total);
        dest.writeFloat(tip);
        dest.writeString(note);
        dest.writeString(servedBy);
        dest.writeString(channel);
        dest.writeList(itemIds);
        dest.writeString(memo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public Order() {
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPlacedAt(Date placedAt) {
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setTip(float tip) {
        this.tip = tip;
    }

    /**
     * servedBy has no getter; it is only carried through the Parcel.
     */
    public void setServedBy(String servedBy) {
        this.servedBy = servedBy;
    }

    /**
     * Keeps the caller's reference; later edits to that list show up here.
     */
    public void setItemIds(ArrayList<Integer> itemIds) {
        this.itemIds = itemIds;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}

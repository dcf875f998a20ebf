/*
 * Reservation record that Android can pass between components as a Parcelable. writeToParcel
 * flattens all seven fields, and the protected Parcel constructor, reached through CREATOR, reads
 * them back in the same order. The public no-argument constructor plus setters build new
 * instances; only name, party size, deposit and fee have getters.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Booking implements Parcelable {
    private String name;
    private int partySize;
    private int tableNumber;
    private float deposit;
    private float fee;
    private long createdAt;
    private long dueAt;


    public float getDeposit() {
        return deposit;
    }

    public int getPartySize() {
        return partySize;
    }

    public float getFee() {
        return fee;
    }

    public String getName() {
        return name;
    }


    /**
     * Reads must mirror writeToParcel exactly: a Parcel stores values without field tags, so
     * reordering or adding a field on one side only shifts every later value.
     */
    protected Booking(Parcel in) {
        partySize = in.readInt();
        tableNumber = in.readInt();
        name = in.readString();
        deposit = in.readFloat();
        fee = in.readFloat();
        createdAt = in.readLong();
        dueAt = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(partySize);
        dest.writeInt(tableNumber);
        dest.writeString(name);
        dest.writeFloat(deposit);
        dest.writeFloat(fee);
        dest.writeLong(createdAt);
        dest.writeLong(dueAt);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this factory by the field name CREATOR; newArray returns an array of
     * nulls of the given size.
     */
    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    public Booking() {
    }

    public void setDueAt(long dueAt) {
        this.dueAt = dueAt;
    }

    public void setDeposit(float deposit) {
        this.deposit = deposit;
    }

    public void setPartySize(int partySize) {
        this.partySize = partySize;
    }

    public void setTableNumber(int tableNumber) {
        this.tableNumber = tableNumber;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }
}

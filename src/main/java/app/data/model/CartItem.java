/*
 * Models one orderable item: quantity, rank, price in cents, maximum quantity, name, discount,
 * description, availability and an optional list of per-option selection flags. Instances travel
 * between Android components through Parcelable; the Parcel constructor and writeToParcel must
 * handle the same fields in the same order. copy() duplicates an item through Object.clone.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

public class CartItem implements Parcelable,Cloneable {
    int quantity;
    int rank;
    int priceCents;
    int maxQuantity;
    String name;
    float discount;
    String description;
    boolean available;

    /**
     * Stays null unless the full constructor is given a positive option count, so callers of
     * getSelections must allow for null.
     */
    ArrayList<Boolean> selections = null;
    public ArrayList<Boolean> getSelections() {
        return selections;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Object.clone makes a shallow copy, so the copy and the original share one selections list;
     * flipping a flag in one shows in the other. The catch returns null instead of throwing.
     */
    public CartItem copy() {
        CartItem obj;
        try {
            obj = (CartItem) clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            obj = null;
        }
        return obj;
    }

    public CartItem(){

    }

    public CartItem(int qty,int order,int price,int maxQty,String name,float discount,String description,String unused,boolean activated,int optionCount) {
        this.quantity = qty;
        this.rank = order;
        this.priceCents = price;
        this.maxQuantity = maxQty;
        this.name = name;
        this.discount = discount;
        this.description = description;
        this.available = activated;
        // Only a positive count builds the list, e.g. 3 gives [false, false, false]; zero or a
        // negative count leaves selections null.
        if(optionCount>0) {
            this.selections = new ArrayList<Boolean>(Collections.nCopies(optionCount, Boolean.FALSE));
        }
    }

    /**
     * Returning 0 means the parceled data holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
    public int getMaxQuantity() {
        return maxQuantity;
    }

    public int getPriceCents() {
        return priceCents;
    }

    public int getRank() {
        return rank;
    }

    public float getDiscount() {
        return discount;
    }

    public boolean isAvailable() {
        return available;
    }



    /**
     * Reads four ints, then name, discount, description and the availability byte, in exactly
     * writeToParcel's order; any byte other than 0 counts as available.
     */
    protected CartItem(Parcel in) {
        quantity = in.readInt();
        rank = in.readInt();
        priceCents = in.readInt();
        maxQuantity = in.readInt();
        name = in.readString();
        discount = in.readFloat();
        description = in.readString();
        available = (in.readByte() != 0);
    }

    /**
     * Android looks up this public static CREATOR to rebuild items, one at a time through the
     * Parcel constructor or as typed arrays.
     */
    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new CartItem(in);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setPriceCents(int priceCents) {
        this.priceCents = priceCents;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public void writeToParcel(Parcel dest, int position) {
        dest.writeInt(quantity);
        dest.writeInt(rank);
        dest.writeInt(priceCents);
        dest.writeInt(maxQuantity);
        dest.writeString(name);
        dest.writeFloat(discount);
        dest.writeString(description);
        // Booleans go into the parcel as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (available ? 1 : 0));
    }
}

/*
 * Carries one summary of an order's totals, counts, texts and item list, and can be written to and
 * rebuilt from an Android Parcel. writeToParcel and the Parcel constructor must move the same
 * twelve values in the same order, because a Parcel is read back sequentially by position; CREATOR
 * calls that constructor. The identifier, menu and price fields declared after CREATOR are plain
 * getter and setter pairs that are not written to the parcel.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PaymentSummary implements Parcelable {
    /**
     * Only note gets the "" initializer; title and footer start as null.
     */
    String title, footer, note = "";
    int itemCount, seatCount, roundCount, guestCount;
    /**
     * total is stored as given; it is never recomputed from subtotalAmount and tipAmount.
     */
    float subtotalAmount, total, tipAmount;
    String printable = "N";
    /**
     * Null until setItems runs; getItems returns this same list object, so changes made through it
     * show up here.
     */
    ArrayList<CartItem> items;

    /**
     * Leaves counts and amounts at 0, title, footer and items at null, note at "" and printable at
     * "N".
     */
    public PaymentSummary() {
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getPrintable() {
        return printable;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<CartItem> getItems() {
        return items;
    }

    public float getTipAmount() {
        return tipAmount;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public float getSubtotalAmount() {
        return subtotalAmount;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public int getRoundCount() {
        return roundCount;
    }

    public String getNote() {
        return note;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setPrintable(String printable) {
        this.printable = printable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<CartItem> items) {
        this.items = items;
    }

    public void setTipAmount(float tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public void setSubtotalAmount(float subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public void setRoundCount(int roundCount) {
        this.roundCount = roundCount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public float getTotal() {
        return total;
    }

    public String getFooter() {
        return footer;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field initializers run before this body, so note and printable first get "" and "N" and are
     * then replaced by what was read, which is null if null was written.
     */
    protected PaymentSummary(Parcel in) {
        title = in.readString();
        itemCount = in.readInt();
        seatCount = in.readInt();
        roundCount = in.readInt();
        guestCount = in.readInt();
        subtotalAmount = in.readFloat();
        total = in.readFloat();
        tipAmount = in.readFloat();
        footer = in.readString();
        note = in.readString();
        printable = in.readString();
        // Elements are rebuilt with PaymentSummary's class loader, so each CartItem must be a type
        // that loader can resolve; a list written as null comes back as null.
        items = in.readArrayList(PaymentSummary.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(itemCount);
        dest.writeInt(seatCount);
        dest.writeInt(roundCount);
        dest.writeInt(guestCount);
        dest.writeFloat(subtotalAmount);
        dest.writeFloat(total);
        dest.writeFloat(tipAmount);
        dest.writeString(footer);
        dest.writeString(note);
        dest.writeString(printable);
        // writeList writes each element through Parcel's generic value writing, so every CartItem
        // must be a type Parcel supports, such as a Parcelable, or the call throws.
        dest.writeList(items);
    }

    /**
     * Required for Parcelable; newArray returns an array of nulls for the framework to fill.
     */
    public static final Creator<PaymentSummary> CREATOR = new Creator<PaymentSummary>() {
        @Override
        public PaymentSummary createFromParcel(Parcel in) {
            return new PaymentSummary(in);
        }

        @Override
        public PaymentSummary[] newArray(int size) {
            return new PaymentSummary[size];
        }
    };

    // Fields read and written by the table layer under these names.
    private int id;

    /**
     * id and every field after it are left out of writeToParcel, so a summary rebuilt from a
     * Parcel has them at 0 or null.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int orderDetailId;

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(int orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    private int orderId;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    private int menuId;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    /**
     * A float, so fractional quantities are kept as given rather than rounded to whole units.
     */
    private float menuQuantity;

    public float getMenuQuantity() {
        return menuQuantity;
    }

    public void setMenuQuantity(float menuQuantity) {
        this.menuQuantity = menuQuantity;
    }

    private float price;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    private String priceLabel;

    public String getPriceLabel() {
        return priceLabel;
    }

    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    private float loyaltyAmountApplied;

    public float getLoyaltyAmountApplied() {
        return loyaltyAmountApplied;
    }

    public void setLoyaltyAmountApplied(float loyaltyAmountApplied) {
        this.loyaltyAmountApplied = loyaltyAmountApplied;
    }

    /**
     * A String with no initializer, null until setClosedDealMenu runs; shortDesc and priceLabel
     * behave the same.
     */
    private String closedDealMenu;

    public String getClosedDealMenu() {
        return closedDealMenu;
    }

    public void setClosedDealMenu(String closedDealMenu) {
        this.closedDealMenu = closedDealMenu;
    }

    private String shortDesc;

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }
}

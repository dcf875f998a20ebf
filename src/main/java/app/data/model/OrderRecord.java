/*
 * A Parcelable record of one placed order: counts, status, rating, customer and service data, text
 * fields, several epoch-style long timestamps, a table label, a tracking URL and a restaurant id.
 * Plain getters and setters carry the values. The Parcel constructor and writeToParcel move the
 * same fields in the same order, so the record passes between Android components intact.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderRecord implements Parcelable {
    private int orderNumber;
    private int guestCount;
    private int status;
    private float rating;
    private int itemCount;
    private String customerName;
    private String serviceType;
    private String address;
    /**
     * Kept as text, unlike createdAt and the other timestamps, which are longs.
     */
    private String placedAt;
    private long createdAt;
    private String paymentMethod;
    private String receiptCode;
    private String notes;
    private String cancelReason;
    private long startTime;
    private long endTime;
    private long deliveredAt;
    private long updatedAt;
    private long lastSyncedAt;
    private String tableLabel;
    private String trackingUrl;
    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setReceiptCode(String receiptCode) {
        this.receiptCode = receiptCode;
    }

    public void setDeliveredAt(long deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setTableLabel(String tableLabel) {
        this.tableLabel = tableLabel;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setLastSyncedAt(long lastSyncedAt) {
        this.lastSyncedAt = lastSyncedAt;
    }

    public void setTrackingUrl(String url) {
        this.trackingUrl = url;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPlacedAt() {
        return placedAt;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public String getAddress() {
        return address;
    }

    public String getNotes() {
        return notes;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getReceiptCode() {
        return receiptCode;
    }

    public long getDeliveredAt() {
        return deliveredAt;
    }

    public String getTableLabel() {
        return tableLabel;
    }

    public float getRating() {
        return rating;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Must read in exactly the order writeToParcel writes: ints, then rating, then strings, then
     * longs, then the last two strings, then restaurantId. A mismatch puts values in the wrong fields or misreads the
     * data.
     */
    public OrderRecord(Parcel in) {
        orderNumber = in.readInt();
        guestCount = in.readInt();
        itemCount = in.readInt();
        status = in.readInt();
        rating = in.readFloat();
        customerName = in.readString();
        serviceType = in.readString();
        address = in.readString();
        placedAt = in.readString();
        notes = in.readString();
        paymentMethod = in.readString();
        receiptCode = in.readString();
        cancelReason = in.readString();
        createdAt = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        deliveredAt = in.readLong();
        updatedAt = in.readLong();
        lastSyncedAt = in.readLong();
        tableLabel = in.readString();
        trackingUrl = in.readString();
        restaurantId = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR to rebuild records; createFromParcel calls the
     * Parcel constructor, and newArray makes typed arrays for lists of records.
     */
    public static final Creator<OrderRecord> CREATOR = new Creator<OrderRecord>() {
        @Override
        public OrderRecord createFromParcel(Parcel in) {
            return new OrderRecord(in);
        }

        @Override
        public OrderRecord[] newArray(int size) {
            return new OrderRecord[size];
        }
    };

    /**
     * Returning 0 means the parceled data holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every field at its Java default (0, 0f or null) until the setters fill it in.
     */
    public OrderRecord() {
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getStatus() {
        return status;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPlacedAt(String placedAt) {
        this.placedAt = placedAt;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Writes in the same order the Parcel constructor reads: four ints, the rating float, eight
     * strings, six longs, tableLabel, trackingUrl and finally restaurantId. Any field added here
     * needs a matching read at the same place in the constructor, or every later field is read
     * from the wrong bytes. Null strings pass through writeString and come back as null.
     */
    public void writeToParcel(Parcel dest, int position) {
        dest.writeInt(orderNumber);
        dest.writeInt(guestCount);
        dest.writeInt(itemCount);
        dest.writeInt(status);
        dest.writeFloat(rating);
        dest.writeString(customerName);
        dest.writeString(serviceType);
        dest.writeString(address);
        dest.writeString(placedAt);
        dest.writeString(notes);
        dest.writeString(paymentMethod);
        dest.writeString(receiptCode);
        dest.writeString(cancelReason);
        dest.writeLong(createdAt);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(deliveredAt);
        dest.writeLong(updatedAt);
        dest.writeLong(lastSyncedAt);
        dest.writeString(tableLabel);
        dest.writeString(trackingUrl);
        // restaurantId is declared below the parcel code but is still written last, after
        // trackingUrl.
        dest.writeInt(restaurantId);
    }

    // Fields read and written by the table layer under these names.
    private int restaurantId;

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }
}

/*
 * Holds the details of one order: identifiers, seating, party size, contact data, timestamps, a
 * comment, a discount code and three service-type flags. Every field except the flags has a plain
 * getter and setter. The three flag strings start as "" so they are never null unless set to null.
 * getDeliveryTypeLabel reads the flags back and builds a localized label through the Context's
 * resources.
 */
package app.data.model;

import android.content.Context;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.Date;

public class OrderDetails {

    private String code;
    private int sequence;
    private String seatingArea;
    private int covers;
    private int partySize;
    private int queuePosition;
    private String pickupLabel;
    private String reference;
    private String address;
    private String phone;
    private String email;
    private Date openedAt;
    private Date dueAt;
    private Date closedAt;
    private Date lastModifiedAt;
    private String comment;
    private String discountCode;
    private long elapsedMillis;
    /**
     * Service-type flags compared against "Y" ignoring case; the "" default counts as not enabled.
     */
    private String takeaway = "";
    private String homeDelivery = "";
    private String dineIn = "";

    public void setTakeaway(String takeaway) {
        this.takeaway = takeaway;
    }

    public void setHomeDelivery(String homeDelivery) {
        this.homeDelivery = homeDelivery;
    }

    public void setDineIn(String dineIn) {
        this.dineIn = dineIn;
    }

    public void setClosedAt(Date closedAt) {
        this.closedAt = closedAt;
    }

    public void setLastModifiedAt(Date lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public void setElapsedMillis(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDueAt(Date dueAt) {
        this.dueAt = dueAt;
    }

    public void setPartySize(int partySize) {
        this.partySize = partySize;
    }

    public void setCovers(int covers) {
        this.covers = covers;
    }

    public void setPickupLabel(String pickupLabel) {
        this.pickupLabel = pickupLabel;
    }

    public void setOpenedAt(Date openedAt) {
        this.openedAt = openedAt;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSequence() {
        return sequence;
    }

    public String getCode() {
        return code;
    }

    public String getSeatingArea() {
        return seatingArea;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public String getTakeaway() {
        return takeaway;
    }

    public String getHomeDelivery() {
        return homeDelivery;
    }

    public String getDineIn() {
        return dineIn;
    }

    // Joins the enabled service types with "/"; "I" when none is enabled.
    public String getDeliveryTypeLabel(Context context) {
        // The builder stays null until the first enabled type, which tells whether a "/" separator
        // is needed before the next label.
        StringBuilder builder = null;
        // The order is fixed: dine-in, then takeaway, then home delivery. With dine-in "Y",
        // takeaway "n" and home delivery "y", the result is the dining label, "/" and the
        // home-delivery label.
        if ("Y".equalsIgnoreCase((getDineIn()))) {
            builder = new StringBuilder();
            builder.append(context.getResources().getString(R.string.DeliveryType_Dining));
        }
        if ("Y".equalsIgnoreCase((getTakeaway()))) {
            if (builder != null) {
                builder.append("/");
            } else {
                builder = new StringBuilder();
            }
            builder.append(context.getResources().getString(R.string.DeliveryType_Takeaway));
        }

        if ("Y".equalsIgnoreCase((getHomeDelivery()))) {
            if (builder != null) {
                builder.append("/");
            } else {
                builder = new StringBuilder();
            }
            builder.append(context.getResources().getString(R.string.DeliveryType_HomeDelivery));
        }

        // With all three flags not "Y" (for example all still ""), no builder was made and the
        // fixed fallback is returned.
        return builder != null ? builder.toString() : "I";
    }

    public Date getClosedAt() {
        return closedAt;
    }

    public Date getLastModifiedAt() {
        return lastModifiedAt;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public String getComment() {
        return comment;
    }

    public Date getDueAt() {
        return dueAt;
    }

    public int getPartySize() {
        return partySize;
    }

    public int getCovers() {
        return covers;
    }

    public String getPickupLabel() {
        return pickupLabel;
    }

    public Date getOpenedAt() {
        return openedAt;
    }

    public String getAddress() {
        return address;
    }

    public String getReference() {
        return reference;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSeatingArea(String seatingArea) {
        this.seatingArea = seatingArea;
    }

    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }
}

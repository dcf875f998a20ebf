/*
 * Invoice record with print layout text, money amounts, counters, payment details, time values and
 * status flags, all held as plain fields. Every field has one getter and one setter that store and
 * return it unchanged; no total, balance or status is derived here, so callers combine the parts
 * themselves.
 */
package app.data.model;

public class Invoice {
    /**
     * serviceCharge is an int, unlike the float subtotal, taxAmount and tipAmount, so it holds
     * whole units only; adding it to them yields a float.
     */
    private int serviceCharge;
    private int orderNumber;
    private String receiptCode;
    private int discountCount;
    /**
     * printCount, copies and pages are unrelated ints; none is computed from another.
     */
    private int printCount;
    private int copies;
    /**
     * Kept separately: a total must be summed by the caller, e.g. 20.0 + 1.6 + 3.0 = 24.6, subject
     * to float rounding.
     */
    private float subtotal;
    private float taxAmount;
    private float tipAmount;
    /**
     * header, footer and trailer are independent Strings with null defaults; nothing here joins
     * them into printed text.
     */
    private String footer;
    private String header;
    private String trailer;
    private String remark;
    private int rounds;
    /**
     * guestCount, seats and itemCount are separate counts with no check that they agree.
     */
    private int guestCount;
    private int itemCount;
    /**
     * The explicit false equals the boolean default; voided and paid are independent, so nothing
     * here stops an invoice being both.
     */
    private boolean voided=false;
    private String customerName;
    private String cardType;
    private String paymentMethod;
    /**
     * issuedAt and dueAt are raw longs with no unit fixed here, and nothing checks that dueAt is
     * not earlier than issuedAt.
     */
    private long issuedAt;
    private long dueAt;
    private int seats;
    private boolean paid;
    private int pages;

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public void setRemark(String remark){
        this.remark = remark;
    }

    public void setMessage(String message) {
    }

    public void setVoided(boolean voided){
        this.voided = voided;
    }

    /**
     * The parameter is named dueTime but writes dueAt, which getDueAt returns unchanged.
     */
    public void setDueAt(long dueTime) {
        this.dueAt = dueTime;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Same pattern as setDueAt: issuedTime is stored in issuedAt as is.
     */
    public void setIssuedAt(long issuedTime) {
        this.issuedAt = issuedTime;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setServiceCharge(int serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setReceiptCode(String receiptCode) {
        this.receiptCode = receiptCode;
    }

    public void setDiscountCount(int discountCount) {
        this.discountCount = discountCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }

    public void setTaxAmount(float taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setTipAmount(float tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Sets only paid; voided is left as it was.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int getPages() {
        return pages;
    }

    public int getSeats() {
        return seats;
    }

    public String getRemark() {
        return remark;
    }

    public long getDueAt() {
        return dueAt;
    }

    public String getCardType() {
        return cardType;
    }

    public long getIssuedAt() {
        return issuedAt;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public int getServiceCharge() {
        return serviceCharge;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public String getReceiptCode() {
        return receiptCode;
    }

    public int getDiscountCount() {
        return discountCount;
    }

    public int getPrintCount() {
        return printCount;
    }

    public int getCopies() {
        return copies;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public float getTaxAmount() {
        return taxAmount;
    }

    public float getTipAmount() {
        return tipAmount;
    }

    public String getFooter() {
        return footer;
    }

    public String getHeader() {
        return header;
    }

    public String getTrailer() {
        return trailer;
    }

    public int getRounds() {
        return rounds;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public boolean isVoided() {
        return voided;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}

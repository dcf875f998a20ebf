/*
 * Keeps one payment's charges, reductions, identifiers and display texts, and works out five
 * totals on demand from the stored amounts instead of caching them. getNetAmount and
 * getAfterDiscount each take a single reduction off subtotal; getNetTotal, getBalanceDue and
 * getGrossDue all start from the same seven-field gross sum, and only getNetTotal and
 * getBalanceDue subtract discount, loyaltyAmount and adhocDiscount from it. Because nothing is
 * cached, every setter call is reflected in the next total read, and the order of setter calls
 * makes no difference. Apart from those totals and getConvenienceFeeLabel, each member stores or
 * returns one field.
 */
package app.data.model;

import app.util2.TextUtils2;

/**
 * Mutable holder for one payment's amounts, texts and flags. Most text fields start as "" so
 * getters return non-null until a setter stores null. currency and status start as "N"; address
 * and deliveryStatus start as null. All amounts are float, so derived totals carry float rounding.
 */
public class PaymentDetails {
    String orderStatus = "";
    String firstName = "";
    String lastName = "";
    String note = "";
    /**
     * Three longs declared together, each 0 until its setter runs; nothing in this class compares,
     * converts or orders them.
     */
    long startTime, dueDate, timestamp;
    String label = "";
    String hint = "";
    String subtitle = "";
    String unit = "";
    String message = "";
    String title = "";
    String reason = "";
    String paymentStatus = "";
    String receiptCode = "";
    /**
     * subtotal, loyaltyAmount, discount, taxAmount and the fields below feed the derived totals further down.
     * Changing which fields a total uses changes what callers show as due.
     */
    float subtotal;
    float loyaltyAmount;
    float discount;
    float taxAmount;
    int id;
    int sortOrder;
    int serverOrderId;
    String deliveryStatus;
    float adhocDiscount;
    /**
     * All four of these are added into every gross sum below, along with subtotal, taxAmount, tipAmount
     * and amount.
     */
    float convenienceFee, tipAmount, surcharge, service;
    /**
     * Applied last in getBalanceDue and getGrossDue, after the gross sum and any reductions;
     * getNetTotal, getNetAmount and getAfterDiscount never read it.
     */
    float deduction;
    String address;
    /**
     * Four ints at 0 until set; no method here compares limit with count or attempts, so staying
     * under a limit is up to the caller.
     */
    int flags, count, attempts, limit;
    String summary = "";
    private String header = "";
    String url = "";
    String detail = "";
    int kind;
    String bankName = "";
    String merchant = "";
    String description = "";
    String branch = "";
    String accountNumber = "";
    int index = 0;
    String currency = "N";
    int mode = 0;
    String status = "N";
    int points = 0;
    int appliedCouponId = 0;
    /**
     * Stored on its own: setPaid(true) does not make getBalanceDue return 0, and a balance of 0
     * does not set this flag.
     */
    boolean paid = false;
    float amount;
    int restaurantId;
    boolean enabled = false;
    /**
     * The only double among the numeric fields; none of the totals in this class reads it.
     */
    double rate;
    String phone = "";
    String email = "";
    String tag = "";
    String token = "";
    String reference = "";
    private String signature = "";
    private String footer = "";

    public float getDiscount() {
        return discount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSurcharge(float surcharge) {
        this.surcharge = surcharge;
    }

    public int getCount() {
        return count;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getReference() {
        return reference;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    // The value is ignored.
    public void setPlaceholder(int placeholder) {
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getLimit() {
        return limit;
    }

    public void setDeduction(float deduction) {
        this.deduction = deduction;
    }

    public String getMessage() {
        return message;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getLabel() {
        return label;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getHint() {
        return hint;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getStatus() {
        return status;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getLoyaltyAmount() {
        return loyaltyAmount;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getPoints() {
        return points;
    }

    /**
     * amount enters every gross sum as its own charge next to subtotal; it is not a total of the
     * other fields and is never derived from them.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    public int getMode() {
        return mode;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Only loyaltyAmount is taken from subtotal; no clamp, so a loyaltyAmount above the subtotal gives a negative
     * result.
     */
    public float getNetAmount() {
        // Example: subtotal 20 with loyaltyAmount 25 returns -5; discount, tax, tip and fees play
        // no part here.
        return subtotal - loyaltyAmount;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    /**
     * Subtracts only discount from subtotal, with no clamp and none of the fees or loyaltyAmount;
     * subtotal 50 with discount 60 returns -10.
     */
    public float getAfterDiscount() {
        return subtotal - discount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getNote() {
        return note;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public String getReceiptCode() {
        return receiptCode;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getBankName() {
        return bankName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBranch() {
        return branch;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getAdhocDiscount() {
        return adhocDiscount;
    }

    public String getSignature() {
        return signature;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getId() {
        return id;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getAppliedCouponId() {
        return appliedCouponId;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public float getService() {
        return service;
    }

    public void setLoyaltyAmount(float loyaltyAmount) {
        this.loyaltyAmount = loyaltyAmount;
    }

    public String getTag() {
        return tag;
    }

    public String getToken() {
        return token;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public float getConvenienceFee() {
        return convenienceFee;
    }

    // Uses the given text when it is a percentage, otherwise the currency symbol with the formatted fee.
    public String getConvenienceFeeLabel(String feeText, String currencySymbol) {
        // feeText is checked with contains, so it must not be null. When it has no "%", the amount
        // shown comes from the convenienceFee field and feeText itself is dropped. Example:
        // feeText "3%" yields "Convenience Fee\n(3% convenience fee per transaction)", while
        // feeText "3.00" yields the currency symbol followed by
        // TextUtils2.formatMoney(convenienceFee) and the same suffix, so the figure follows the
        // field even if feeText holds a different number.
        return "Convenience Fee\n(" + (!feeText.contains("%") ? currencySymbol + TextUtils2.formatMoney(convenienceFee) : feeText)
                + " convenience fee per transaction)";
    }

    public float getTaxAmount() {
        return taxAmount;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getTipAmount() {
        return tipAmount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFooter() {
        return footer;
    }

    public String getCurrency() {
        return currency;
    }

    public void setServerOrderId(int serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public int getServerOrderId() {
        return serverOrderId;
    }

    public String getHeader() {
        return header;
    }

    public String getReason() {
        return reason;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getAddress() {
        return address;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhone() {
        return phone;
    }

    // Net total less the deduction, never below zero.
    public float getBalanceDue() {
        // Adds surcharge before service, while getGrossDue and getNetTotal add service first;
        // float addition is not associative, so the sums can differ in the last bit. The final
        // test is strictly greater, so a deduction exactly equal to the reduced total also returns
        // 0, as 85 against 85 shows. It also floors negative totals: gross 40 with 45 of
        // reductions gives -5, and with a deduction of 0 the method returns 0 rather than -5.
        float gross = subtotal + taxAmount + tipAmount + amount + convenienceFee + surcharge + service;
        // Discount, loyaltyAmount and adhocDiscount all reduce the total here, so adhocDiscount is treated as a deduction, not a
        // charge.
        float deducted = gross - (discount + loyaltyAmount + adhocDiscount);
        // Example: gross 100, discount 5, loyaltyAmount 8, adhocDiscount 2 gives 85; a deduction of 10 returns 75. A
        // deduction of 90 or more returns 0.
        return (deducted > deduction) ? deducted - deduction : 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getEmail() {
        return email;
    }

    // Sum of all charges less the deduction, never below zero.
    public float getGrossDue() {
        // Unlike getBalanceDue, discount, loyaltyAmount and adhocDiscount are not subtracted here.
        float gross = subtotal + taxAmount + tipAmount + amount + convenienceFee + service + surcharge;
        // Strictly greater again: gross 60 with deduction 60 returns 0, and with deduction 20
        // returns 40. With no reductions subtracted, the result only falls to 0 when the deduction
        // reaches the gross sum.
        return (gross > deduction) ? gross - deduction : 0;
    }

    public void setReceiptCode(String receiptCode) {
        this.receiptCode = receiptCode;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Shares the gross sum of getGrossDue and the reductions of getBalanceDue but applies no
     * deduction and no floor at zero, so whenever the reduced total is above deduction this result
     * is larger than getBalanceDue by the deduction, up to float rounding.
     */
    public float getNetTotal() {
        float gross = subtotal + taxAmount + tipAmount + amount + convenienceFee + service + surcharge;
        // Example: gross 40, discount 30, loyaltyAmount 15, adhocDiscount 0 gives -5.
        return gross - (discount + loyaltyAmount + adhocDiscount);
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public float getSurcharge() {
        return surcharge;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public float getDeduction() {
        return deduction;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public int getKind() {
        return kind;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Subtracted as given in getNetTotal and getBalanceDue, so a positive value lowers both and a
     * negative value raises them.
     */
    public void setAdhocDiscount(float adhocDiscount) {
        this.adhocDiscount = adhocDiscount;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getSummary() {
        return summary;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public double getRate() {
        return rate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setService(float service) {
        this.service = service;
    }

    public int getIndex() {
        return index;
    }

    public void setAppliedCouponId(int appliedCouponId) {
        this.appliedCouponId = appliedCouponId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getFlags() {
        return flags;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTaxAmount(float taxAmount) {
        this.taxAmount = taxAmount;
    }

    public float getAmount() {
        return amount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTipAmount(float tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Feeds all three gross-based totals and the amount printed by getConvenienceFeeLabel when
     * feeText has no "%".
     */
    public void setConvenienceFee(float convenienceFee) {
        this.convenienceFee = convenienceFee;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setSubtotal(float subtotal) {
        // subtotal is read by all five totals, so changing it shifts each of them on their next
        // call.
        this.subtotal = subtotal;
    }

    // Fields read and written by the table layer under these names.
    private String comments;

    /**
     * Returns null until setComments runs, because comments has no initializer.
     */
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * A different field from note declared near the top: note starts as "" and notes starts as
     * null, and neither setter writes the other.
     */
    private String notes;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    // No column: MenuItemService marks 2 when the menu list holds both open and closing-deal items.
    private int stage;

    public void setStage(int stage) {
        this.stage = stage;
    }
}

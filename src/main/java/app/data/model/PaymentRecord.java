/*
 * Holds one payment's amounts, card details, receipt, close, error and audit texts, plus a group
 * of selection and filter values, all as independent mutable fields. Each getter returns one field
 * and each setter stores one value unchanged, so no method here derives a value, validates input
 * or keeps two fields consistent with each other; setPlaceholder1 through setPlaceholder11 take a
 * String and store nothing. Yes/no style states are held as Strings, several starting at "N", and
 * are set and compared as text. Text fields start as "" when declared with an initializer and as
 * null otherwise, and numeric fields start at 0.
 */
package app.data.model;

public class PaymentRecord {
    /**
     * Package-private like cashierName, tableCount, serial, guestCount, grossAmount and netAmount,
     * so classes in app.data.model can change it without setNote; it starts as "" while
     * cashierName and serial start as null.
     */
    String note = "";
    String cashierName;
    int tableCount;
    String serial;
    int guestCount;
    /**
     * Three counters at 0; no method increments them, so each changes only when its setter is
     * called with a new value.
     */
    private int copyCount, pageNumber, attemptCount;
    /**
     * Two separately stored amounts: setting grossAmount does not recompute netAmount or the
     * reverse, and neither is tied to cashTendered or changeDue.
     */
    float grossAmount, netAmount;
    /**
     * Floats with no range check; tipPercent is unrelated to tipRate declared further down, and
     * each keeps its own value.
     */
    private float tipPercent, serviceRate;
    /**
     * All three start as null; cashier and cashierName are separate fields, so setting one leaves
     * the other unchanged.
     */
    private String invoiceNo, cashier, terminal;
    /**
     * Only sessionId has an initializer in this declaration, so merchantCode and authKey start as
     * null while sessionId starts as "".
     */
    private String merchantCode, sessionId = "", authKey;
    private String reference = "";

    /**
     * Each text field in this block starts as "" except authCode, so their getters return non-null
     * strings until a setter is passed null.
     */
    private String batchNo = "";
    private String cardMask = "";
    private String merchantName = "";
    private String currencyCode = "";
    private String payerName = "";
    private String payerEmail = "";
    /**
     * Starts as "N" and is not updated when authCode, authStatus or approvalCode change; each of
     * these must be set on its own.
     */
    private String approvedFlag = "N";
    private String payerPhone = "";
    private String signatureData = "";
    private String cardNumber = "";
    private String cardLast4 = "";
    /**
     * Declared without an initializer, so unlike the fields around it this one starts as null.
     */
    private String authCode;
    private String authStatus = "";
    private String voidReason = "";
    private String tender = "";
    private String terminalName = "";
    private String approvalCode = "";
    private String rrn = "";

    private String cardBrand = "";
    private String cardExpiry = "";
    private String cardHolder = "";
    private String cardIssuer = "";
    private String cardToken = "";
    private String cardCountry = "";
    private String cardScheme = "";
    private String cardProduct = "";
    private String cardBin = "";
    /**
     * cardMasked and cardMask are separate fields with separate setters, and neither, like cardBin
     * and cardLast4, is derived from cardNumber.
     */
    private String cardMasked = "";
    private String cardNetwork = "";
    private String cardFunding = "";
    private String cardProcessor = "";
    private String cardSwipe = "";
    /**
     * The only card field that starts as "N"; the other card texts in this block start as "".
     */
    private String cardChip = "N";
    private String cardPin = "";
    private String cardContactless = "";
    private String cardSignature = "";

    /**
     * cashTendered and changeDue are doubles while the other amounts are floats, and changeDue is
     * stored as given rather than worked out from cashTendered.
     */
    private double cashTendered = 0;
    private double changeDue = 0;

    private String receiptMode = "";
    /**
     * Starts at 0 and is independent of tipPercent; tipAdded is not switched when either changes.
     */
    private float tipRate = 0;
    private String receiptUrl = "";
    private String refundReason = "";
    private String refundNote = "";
    /**
     * printed and printedAt are stored separately: setPrinted does not stamp printedAt, and
     * setPrintedAt does not move printed away from "N".
     */
    private String printed = "N";
    private long printedAt = 0;
    /**
     * settled, voided, refunded, split and tipAdded each start as "N", change only through their
     * own setter and are never checked against each other.
     */
    private String settled = "N";
    private String voided = "N";
    private String refunded = "N";
    private String split = "N";
    private String tipAdded = "N";
    private String courseNote = "";

    /**
     * Starts as "N"; the close texts that follow start as "" and are neither cleared nor filled
     * when setClosed runs.
     */
    private String closed = "N";
    private String closeReason = "";
    private String closeNote = "";
    private String closeUser = "";
    private String closeCode = "";
    private String closeStatus = "";

    /**
     * Three error texts, each "" by default; setting one leaves the others as they were, so a new
     * lastError can sit next to an older lastErrorCode.
     */
    private String lastError = "";
    private String lastErrorCode = "";
    private String lastErrorText = "";

    /**
     * The audit texts all start as ""; auditTime is a String, unlike createdTime and printedAt,
     * which are longs.
     */
    private String auditTrail = "";
    private String auditUser = "";
    private String auditTime = "";
    private String auditNote = "";
    private String auditCode = "";
    /**
     * ownerName and lastUpdate have no initializer and start as null; createdTime starts at 0.
     */
    private String ownerName;
    private long createdTime;
    /**
     * Held as a String, while createdTime is a long; no conversion between them happens here.
     */
    private String lastUpdate;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCardProcessor() {
        return cardProcessor;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public void setAuditNote(String auditNote) {
        this.auditNote = auditNote;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCardChip() {
        return cardChip;
    }

    public void setCardLast4(String cardLast4) {
        this.cardLast4 = cardLast4;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public String getSplit() {
        return split;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovedFlag(String approvedFlag) {
        this.approvedFlag = approvedFlag;
    }

    public void setServiceRate(float serviceRate) {
        this.serviceRate = serviceRate;
    }

    public String getReference() {
        return reference;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setTender(String tender) {
        this.tender = tender;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getRefunded() {
        return refunded;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setCloseCode(String closeCode) {
        this.closeCode = closeCode;
    }

    public void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public String getSettled() {
        return settled;
    }

    public String getAuditNote() {
        return auditNote;
    }

    public void setCardSignature(String cardSignature) {
        this.cardSignature = cardSignature;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setCardContactless(String cardContactless) {
        this.cardContactless = cardContactless;
    }

    public String getPayerEmail() {
        return payerEmail;
    }

    public float getServiceRate() {
        return serviceRate;
    }

    public void setCashTendered(double cashTendered) {
        this.cashTendered = cashTendered;
    }

    public String getPayerName() {
        return payerName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setChangeDue(double changeDue) {
        this.changeDue = changeDue;
    }

    public String getCardLast4() {
        return cardLast4;
    }

    public String getCardExpiry() {
        return cardExpiry;
    }

    public void setReceiptMode(String receiptMode) {
        this.receiptMode = receiptMode;
    }

    /**
     * Returns "N" until setApprovedFlag is called.
     */
    public String getApprovedFlag() {
        return approvedFlag;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setReceiptUrl(String receiptUrl) {
        this.receiptUrl = receiptUrl;
    }

    public String getTender() {
        return tender;
    }

    public void setAuditTrail(String auditTrail) {
        this.auditTrail = auditTrail;
    }

    public void setAuditUser(String auditUser) {
        this.auditUser = auditUser;
    }

    public String getCloseCode() {
        return closeCode;
    }

    public void setTipAdded(String tipAdded) {
        this.tipAdded = tipAdded;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getCardSignature() {
        return cardSignature;
    }

    public void setCourseNote(String courseNote) {
        this.courseNote = courseNote;
    }

    public void setPrintedAt(long printedAt) {
        this.printedAt = printedAt;
    }

    public String getCardContactless() {
        return cardContactless;
    }

    public void setSignatureData(String signatureData) {
        this.signatureData = signatureData;
    }

    public void setCloseStatus(String closeStatus) {
        this.closeStatus = closeStatus;
    }

    public double getCashTendered() {
        return cashTendered;
    }

    // The value is ignored.
    public void setPlaceholder1(String placeholder) {
    }

    public void setGrossAmount(float grossAmount) {
        this.grossAmount = grossAmount;
    }

    public double getChangeDue() {
        return changeDue;
    }

    /**
     * Like setPlaceholder1, the argument is discarded and no field changes.
     */
    public void setPlaceholder2(String placeholder) {
    }

    public void setTipPercent(float tipPercent) {
        this.tipPercent = tipPercent;
    }

    public String getReceiptMode() {
        return receiptMode;
    }

    /**
     * Discards its argument; no field changes.
     */
    public void setPlaceholder3(String placeholder) {
    }

    public void setLastErrorCode(String lastErrorCode) {
        this.lastErrorCode = lastErrorCode;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setTipRate(float tipRate) {
        this.tipRate = tipRate;
    }

    public String getAuditUser() {
        return auditUser;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setLastErrorText(String lastErrorText) {
        this.lastErrorText = lastErrorText;
    }

    public void setAuditCode(String auditCode) {
        this.auditCode = auditCode;
    }

    public long getPrintedAt() {
        return printedAt;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setRefundNote(String refundNote) {
        this.refundNote = refundNote;
    }

    public String getCloseStatus() {
        return closeStatus;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public float getGrossAmount() {
        return grossAmount;
    }

    public void setTableCount(int tableCount) {
        this.tableCount = tableCount;
    }

    public void setCardCountry(String cardCountry) {
        this.cardCountry = cardCountry;
    }

    public float getTipPercent() {
        return tipPercent;
    }

    public void setPayerPhone(String payerPhone) {
        this.payerPhone = payerPhone;
    }

    public void setCardNetwork(String cardNetwork) {
        this.cardNetwork = cardNetwork;
    }

    public String getLastErrorCode() {
        return lastErrorCode;
    }

    /**
     * Discards its argument; no field changes.
     */
    public void setPlaceholder4(String placeholder) {
    }

    public void setCardFunding(String cardFunding) {
        this.cardFunding = cardFunding;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public float getTipRate() {
        return tipRate;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setCardMasked(String cardMasked) {
        this.cardMasked = cardMasked;
    }

    public String getAuditTrail() {
        return auditTrail;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public String getTipAdded() {
        return tipAdded;
    }

    public String getAuditCode() {
        return auditCode;
    }

    public void setNetAmount(float netAmount) {
        this.netAmount = netAmount;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getCourseNote() {
        return courseNote;
    }

    public String getRefundNote() {
        return refundNote;
    }

    public void setCardPin(String cardPin) {
        this.cardPin = cardPin;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getSignatureData() {
        return signatureData;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Discards its argument; no field changes.
     */
    public void setPlaceholder5(String placeholder) {
    }

    public void setVoidReason(String voidReason) {
        this.voidReason = voidReason;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getCardCountry() {
        return cardCountry;
    }

    /**
     * Discards its argument; no field changes.
     */
    public void setPlaceholder6(String placeholder) {
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public String getCardMask() {
        return cardMask;
    }

    public String getCardNetwork() {
        return cardNetwork;
    }

    /**
     * Writes transactionId, which is declared further down beside setAuthKey; Java lets a method
     * body use a field declared later in the class.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getLastErrorText() {
        return lastErrorText;
    }

    public String getCardFunding() {
        return cardFunding;
    }

    public void setCloseUser(String closeUser) {
        this.closeUser = closeUser;
    }

    /**
     * Discards its argument; no field changes.
     */
    public void setPlaceholder7(String placeholder) {
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getCardMasked() {
        return cardMasked;
    }

    public void setClosed(String closed) {
        this.closed = closed;
    }

    /**
     * Discards its argument; no field changes.
     */
    public void setPlaceholder8(String placeholder) {
    }

    public String getRrn() {
        return rrn;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public void setCardScheme(String cardScheme) {
        this.cardScheme = cardScheme;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public int getTableCount() {
        return tableCount;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setCopyCount(int copyCount) {
        this.copyCount = copyCount;
    }

    public String getPayerPhone() {
        return payerPhone;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setCardIssuer(String cardIssuer) {
        this.cardIssuer = cardIssuer;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getVoidReason() {
        return voidReason;
    }

    public void setCardBin(String cardBin) {
        this.cardBin = cardBin;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setCardProduct(String cardProduct) {
        this.cardProduct = cardProduct;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public float getNetAmount() {
        return netAmount;
    }

    public String getCardToken() {
        return cardToken;
    }

    /**
     * Discards its argument; no field changes.
     */
    public void setPlaceholder9(String placeholder) {
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getCardPin() {
        return cardPin;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCloseReason(String closeReason) {
        this.closeReason = closeReason;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public String getLastError() {
        return lastError;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getCopyCount() {
        return copyCount;
    }

    public void setVoided(String voided) {
        this.voided = voided;
    }

    public void setCloseNote(String closeNote) {
        this.closeNote = closeNote;
    }

    public String getCloseUser() {
        return closeUser;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Discards its argument; no field changes.
     */
    public void setPlaceholder10(String placeholder) {
    }

    public String getClosed() {
        return closed;
    }

    public String getSerial() {
        return serial;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCardScheme() {
        return cardScheme;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    public void setPrinted(String printed) {
        this.printed = printed;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setCardSwipe(String cardSwipe) {
        this.cardSwipe = cardSwipe;
    }

    public String getCardIssuer() {
        return cardIssuer;
    }

    public void setRefunded(String refunded) {
        this.refunded = refunded;
    }

    public void setCardProcessor(String cardProcessor) {
        this.cardProcessor = cardProcessor;
    }

    public String getCardBin() {
        return cardBin;
    }

    public String getCloseNote() {
        return closeNote;
    }

    public void setSettled(String settled) {
        this.settled = settled;
    }

    public void setCardChip(String cardChip) {
        this.cardChip = cardChip;
    }

    public String getCardProduct() {
        return cardProduct;
    }

    public String getNote() {
        return note;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public String getCloseReason() {
        return closeReason;
    }

    public String getPrinted() {
        return printed;
    }

    /**
     * Discards its argument; no field changes.
     */
    public void setPlaceholder11(String placeholder) {
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public String getVoided() {
        return voided;
    }

    public String getCardSwipe() {
        return cardSwipe;
    }

    public void setPayerEmail(String payerEmail) {
        this.payerEmail = payerEmail;
    }

    /**
     * Read by getTransactionId and written by setTransactionId above; with no initializer it is
     * null until setTransactionId runs.
     */
    private String transactionId;
    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    // Fields read and written by the table layer under these names.
    private String selectedRestoName;

    /**
     * Returns null until setSelectedRestoName runs, as do the other text fields in this trailing
     * group.
     */
    public String getSelectedRestoName() {
        return selectedRestoName;
    }

    public void setSelectedRestoName(String selectedRestoName) {
        this.selectedRestoName = selectedRestoName;
    }

    private int selectedRestoId;

    public int getSelectedRestoId() {
        return selectedRestoId;
    }

    public void setSelectedRestoId(int selectedRestoId) {
        this.selectedRestoId = selectedRestoId;
    }

    /**
     * 0 until set; a stored 0 and a never-set value read the same.
     */
    private int currentOrderIdInProgress;

    public int getCurrentOrderIdInProgress() {
        return currentOrderIdInProgress;
    }

    public void setCurrentOrderIdInProgress(int currentOrderIdInProgress) {
        this.currentOrderIdInProgress = currentOrderIdInProgress;
    }

    private String selectedDeliveryType;

    public String getSelectedDeliveryType() {
        return selectedDeliveryType;
    }

    public void setSelectedDeliveryType(String selectedDeliveryType) {
        this.selectedDeliveryType = selectedDeliveryType;
    }

    private String filterCity;

    public String getFilterCity() {
        return filterCity;
    }

    public void setFilterCity(String filterCity) {
        this.filterCity = filterCity;
    }

    private String filterAddress;

    public String getFilterAddress() {
        return filterAddress;
    }

    public void setFilterAddress(String filterAddress) {
        this.filterAddress = filterAddress;
    }

    /**
     * filterLat and filterLng are doubles at 0.0 until set, so an unset pair reads as 0.0, 0.0;
     * nothing here checks their ranges or that both are set together.
     */
    private double filterLat;

    public double getFilterLat() {
        return filterLat;
    }

    public void setFilterLat(double filterLat) {
        this.filterLat = filterLat;
    }

    private double filterLng;

    public double getFilterLng() {
        return filterLng;
    }

    public void setFilterLng(double filterLng) {
        this.filterLng = filterLng;
    }

    private String filterZipcode;

    public String getFilterZipcode() {
        return filterZipcode;
    }

    public void setFilterZipcode(String filterZipcode) {
        this.filterZipcode = filterZipcode;
    }

    /**
     * A long at 0 until set; the class does no time arithmetic with it.
     */
    private long lastRateUsTime;

    public long getLastRateUsTime() {
        return lastRateUsTime;
    }

    public void setLastRateUsTime(long lastRateUsTime) {
        this.lastRateUsTime = lastRateUsTime;
    }

    /**
     * An int at 0 until set, with no link to guestCount or tableCount declared at the top.
     */
    private int selectedDineInNumberOfGuest;

    public int getSelectedDineInNumberOfGuest() {
        return selectedDineInNumberOfGuest;
    }

    public void setSelectedDineInNumberOfGuest(int selectedDineInNumberOfGuest) {
        this.selectedDineInNumberOfGuest = selectedDineInNumberOfGuest;
    }

    /**
     * A String, null until set, and not linked to corporateDeliveryId; setting one leaves the
     * other unchanged.
     */
    private String corporateDeliveryFlag;

    public String getCorporateDeliveryFlag() {
        return corporateDeliveryFlag;
    }

    public void setCorporateDeliveryFlag(String corporateDeliveryFlag) {
        this.corporateDeliveryFlag = corporateDeliveryFlag;
    }

    private int corporateDeliveryId;

    public int getCorporateDeliveryId() {
        return corporateDeliveryId;
    }

    public void setCorporateDeliveryId(int corporateDeliveryId) {
        this.corporateDeliveryId = corporateDeliveryId;
    }
}

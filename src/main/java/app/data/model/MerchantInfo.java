/*
 * Holds one merchant's profile, contact details and a long list of settings as plain mutable
 * state, with one getter and one setter per field and no other logic. Nothing is validated,
 * trimmed or derived: each setter stores exactly what it is given, including null, and each getter
 * returns the stored value. Defaults differ by group: most private text fields start as "", active
 * starts as "N", the package-private text fields and every text field declared after getVatNumber
 * start as null, and all int fields start at 0. Several fields have no access modifier, so other
 * classes in app.data.model can read or write them directly without the setters.
 */
package app.data.model;

public class MerchantInfo {
    /**
     * Package-private, like vatNumber, storeId, displayName and the other fields here with no
     * modifier, so same-package code can assign it without setMerchantId; it stays 0 until
     * something sets it.
     */
    int merchantId;
    String vatNumber;
    int storeId;
    String displayName;
    String website;
    String address;
    String city;
    String region;
    String taxId;
    /**
     * Explicitly 0, which is also Java's default for an int; setVersion accepts any value,
     * negatives included, and nothing here compares it with another version field.
     */
    int version = 0;
    /**
     * Each private String in this block starts as "" rather than null, so its getter returns a
     * non-null string until a setter is passed null.
     */
    private String postcode = "";
    private String country = "";
    private String phone = "";
    private String email = "";
    private String contact = "";
    private String logoUrl = "";
    private String bankAccount = "";
    private String licenseNo = "";
    private String openingHours = "";
    private String notes = "";
    private String currency = "";
    /**
     * Starts as "N" and holds any text the setter receives, so callers comparing it must allow for
     * null and for values other than this default.
     */
    private String active = "N";
    private String timezone = "";
    /**
     * Package-private with no initializer, so getLegalName returns null until setLegalName runs,
     * unlike the private text fields around it that start as "".
     */
    String legalName;
    private String category = "";
    /**
     * Starts at 0; no range or ordering rule is enforced by setRank.
     */
    private int rank = 0;
    private String manager = "";


    public String getLegalName() {
        return legalName;
    }

    /**
     * Stores the argument as given; this setter and every other one here does no null check,
     * trimming or validation, and a later call simply overwrites the earlier value.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    /**
     * Returns null until setRegion is called, because region has no initializer; city, address,
     * taxId, displayName and website behave the same way.
     */
    public String getRegion() {
        return region;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public String getCity() {
        return city;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns "" rather than null by default, since logoUrl is initialised; it only becomes null
     * if setLogoUrl is passed null.
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Returns 0 when setVersion has never been called, so a stored 0 and a never-set version read
     * the same.
     */
    public int getVersion() {
        return version;
    }

    public String getTaxId() {
        return taxId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getContact() {
        return contact;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Returns "N" until setActive is called with something else.
     */
    public String getActive() {
        return active;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getWebsite() {
        return website;
    }

    public String getCategory() {
        return category;
    }

    public int getRank() {
        return rank;
    }

    public String getManager() {
        return manager;
    }

    /**
     * 0 until set; a merchant id that was never assigned cannot be told apart from a stored 0.
     */
    public int getMerchantId() {
        return merchantId;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    // Fields read and written by the table layer under these names.
    private int organizationId;

    /**
     * 0 until set, like every int field in this trailing group; the getter does not signal whether
     * a value was ever stored.
     */
    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    private int facilityId;

    public int getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId;
    }

    /**
     * Null until set, as with every text field in this trailing group, none of which has an
     * initializer.
     */
    private String userLoginId;

    public String getUserLoginId() {
        return userLoginId;
    }

    public void setUserLoginId(String userLoginId) {
        this.userLoginId = userLoginId;
    }

    private String userLoginPassword;

    public String getUserLoginPassword() {
        return userLoginPassword;
    }

    public void setUserLoginPassword(String userLoginPassword) {
        this.userLoginPassword = userLoginPassword;
    }

    /**
     * An int at 0 until setCurrentLoginPersonId runs; it has no link to userLoginId and neither
     * setter changes the other field.
     */
    private int currentLoginPersonId;

    public int getCurrentLoginPersonId() {
        return currentLoginPersonId;
    }

    public void setCurrentLoginPersonId(int currentLoginPersonId) {
        this.currentLoginPersonId = currentLoginPersonId;
    }

    private String facilityName;

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    private String gcmAppRegId;

    public String getGcmAppRegId() {
        return gcmAppRegId;
    }

    public void setGcmAppRegId(String gcmAppRegId) {
        this.gcmAppRegId = gcmAppRegId;
    }

    /**
     * Held as a String rather than a boolean, so any text is accepted and null is returned until
     * it is set.
     */
    private String debugMode;

    public String getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(String debugMode) {
        this.debugMode = debugMode;
    }

    private String cateringSupport;

    public String getCateringSupport() {
        return cateringSupport;
    }

    public void setCateringSupport(String cateringSupport) {
        this.cateringSupport = cateringSupport;
    }

    private String urlOfflineSupport;

    public String getUrlOfflineSupport() {
        return urlOfflineSupport;
    }

    public void setUrlOfflineSupport(String urlOfflineSupport) {
        this.urlOfflineSupport = urlOfflineSupport;
    }

    /**
     * The feature-prefixed fields from here on are independent Strings with no default; setting
     * one never changes another, and each starts as null.
     */
    private String featureOrder;

    public String getFeatureOrder() {
        return featureOrder;
    }

    public void setFeatureOrder(String featureOrder) {
        this.featureOrder = featureOrder;
    }

    private String featureCoupon;

    public String getFeatureCoupon() {
        return featureCoupon;
    }

    public void setFeatureCoupon(String featureCoupon) {
        this.featureCoupon = featureCoupon;
    }

    private String featureFundraiser;

    public String getFeatureFundraiser() {
        return featureFundraiser;
    }

    public void setFeatureFundraiser(String featureFundraiser) {
        this.featureFundraiser = featureFundraiser;
    }

    private String featureLoyaltiPoint;

    public String getFeatureLoyaltiPoint() {
        return featureLoyaltiPoint;
    }

    public void setFeatureLoyaltiPoint(String featureLoyaltiPoint) {
        this.featureLoyaltiPoint = featureLoyaltiPoint;
    }

    private String featureCommunication;

    public String getFeatureCommunication() {
        return featureCommunication;
    }

    public void setFeatureCommunication(String featureCommunication) {
        this.featureCommunication = featureCommunication;
    }

    private String featureOrderNotes;

    public String getFeatureOrderNotes() {
        return featureOrderNotes;
    }

    public void setFeatureOrderNotes(String featureOrderNotes) {
        this.featureOrderNotes = featureOrderNotes;
    }

    private String featureOrderComments;

    public String getFeatureOrderComments() {
        return featureOrderComments;
    }

    public void setFeatureOrderComments(String featureOrderComments) {
        this.featureOrderComments = featureOrderComments;
    }

    private String appConfigUrl;

    public String getAppConfigUrl() {
        return appConfigUrl;
    }

    public void setAppConfigUrl(String appConfigUrl) {
        this.appConfigUrl = appConfigUrl;
    }

    private String featurePaymentGateway;

    public String getFeaturePaymentGateway() {
        return featurePaymentGateway;
    }

    public void setFeaturePaymentGateway(String featurePaymentGateway) {
        this.featurePaymentGateway = featurePaymentGateway;
    }

    private String featureBuffet;

    public String getFeatureBuffet() {
        return featureBuffet;
    }

    public void setFeatureBuffet(String featureBuffet) {
        this.featureBuffet = featureBuffet;
    }

    private String featureWifi;

    public String getFeatureWifi() {
        return featureWifi;
    }

    public void setFeatureWifi(String featureWifi) {
        this.featureWifi = featureWifi;
    }

    private String featureReferral;

    public String getFeatureReferral() {
        return featureReferral;
    }

    public void setFeatureReferral(String featureReferral) {
        this.featureReferral = featureReferral;
    }

    private String adhocPublicKey;

    public String getAdhocPublicKey() {
        return adhocPublicKey;
    }

    public void setAdhocPublicKey(String adhocPublicKey) {
        this.adhocPublicKey = adhocPublicKey;
    }

    private String adhocPaymentProcessor;

    public String getAdhocPaymentProcessor() {
        return adhocPaymentProcessor;
    }

    public void setAdhocPaymentProcessor(String adhocPaymentProcessor) {
        this.adhocPaymentProcessor = adhocPaymentProcessor;
    }

    /**
     * Null until set, like the feature-prefixed fields; nothing ties it to masterReferralFeature.
     */
    private String masterBuyGiftcardFeature;

    public String getMasterBuyGiftcardFeature() {
        return masterBuyGiftcardFeature;
    }

    public void setMasterBuyGiftcardFeature(String masterBuyGiftcardFeature) {
        this.masterBuyGiftcardFeature = masterBuyGiftcardFeature;
    }

    /**
     * An int at Java's default of 0 until setForceUpgradeVersionCode runs; no code here compares
     * it with version.
     */
    private int forceUpgradeVersionCode;

    public int getForceUpgradeVersionCode() {
        return forceUpgradeVersionCode;
    }

    public void setForceUpgradeVersionCode(int forceUpgradeVersionCode) {
        this.forceUpgradeVersionCode = forceUpgradeVersionCode;
    }

    private String masterReferralFeature;

    public String getMasterReferralFeature() {
        return masterReferralFeature;
    }

    public void setMasterReferralFeature(String masterReferralFeature) {
        this.masterReferralFeature = masterReferralFeature;
    }
}

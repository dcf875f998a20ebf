package app.data.model;

/**
 * Holder for merchant profile fields. vatNumber, displayName, website, address, city, region,
 * taxId and legalName start as null. The private text fields start as "", except active, which
 * starts as "N". Callers formatting the null-default fields must handle null.
 */
public class MerchantInfo {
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
     * Starts at 0; setVersion stores any value unchanged.
     */
    int version = 0;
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
     * Flag kept as text, starting at "N" rather than a boolean.
     */
    private String active = "N";
    private String timezone = "";
    String legalName;
    private String category = "";
    /**
     * Plain int starting at 0 with no range check.
     */
    private int rank = 0;
    private String manager = "";


    public String getLegalName() {
        return legalName;
    }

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

    public String getLogoUrl() {
        return logoUrl;
    }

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

    public int getMerchantId() {
        return merchantId;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getVatNumber() {
        return vatNumber;
    }
}

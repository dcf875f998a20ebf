/*
 * Holds one restaurant's settings as plain properties, each reached only through its own getter
 * and setter, with no validation, conversion or derived value anywhere in the class. A loader sets
 * each property from its column and any later reader gets the same value back unchanged, so the
 * column noted at a field, not the accessor name, tells what a getter returns. Whole-number
 * columns use int, times use long, most amounts use float, latitude and longitude use double, and
 * every other column, including some amounts and all the feature switches, is kept as a String.
 * storeCode is the one property with a getter and no setter.
 */
package app.data.model;

/**
 * One RESTAURANT_DATA row (app.database.tables.RestaurantDao). The property names do not tell
 * what they hold: each field notes its column, and the column decides the value. RestaurantSync
 * fills the same properties from the server record, in the order readRestaurant reads them.
 */
public class OfferDetail {
    /**
     * Until its setter runs, each primitive field reads back as 0, 0L or 0.0 and each String or
     * other object field as null, so a caller cannot tell an unset int from a stored 0.
     */
    private int rank; // RESTAURANT_ID
    private String label; // RESTAURANT_NAME
    private String title; // ADDRESS_LINE1
    private String subtitle; // ADDRESS_LINE2
    private String description; // PHONE_NO
    private String logo; // EMAIL_ID
    /**
     * latitude and longitude are the only double fields; every other fractional value in the class
     * is a float.
     */
    private double latitude; // LATITUDE
    private double longitude; // LONGITUDE
    /**
     * The ZIP_CODE value is a String, so it comes back exactly as it was stored; a code such as
     * 01234 keeps its leading 0, which an int would drop.
     */
    private String link; // ZIP_CODE
    private String website; // DATE_FORMAT
    private String phone; // TIMEZONE
    /**
     * The TIP column is text here while MAX_TIP_AMOUNT further down is a float, so code doing
     * arithmetic with this value has to parse it first.
     */
    private String imageLink; // TIP
    /**
     * A float keeps about seven significant digits: a TAX of 8.25 is held exactly, but 0.1 is held
     * as the nearest float, slightly above 0.1, so exact equality tests on it are unreliable.
     */
    private float rating; // TAX
    private String thumbnail; // CURRENCY_TYPE
    /**
     * ORDER_DELIVERY_TIME is held as an int, so the caller must round or truncate any fractional
     * value before calling setWidth.
     */
    private int width; // ORDER_DELIVERY_TIME
    private String email; // SHOW_MENUIMAGES
    /**
     * MINIMUM_DEL_AMOUNT and DELIVERY_CHARGES are floats, so they can be compared with or added to
     * an order total directly, e.g. an order of 18.50 against a minimum of 20.0.
     */
    private float distance; // MINIMUM_DEL_AMOUNT
    private float score; // DELIVERY_CHARGES
    private String street; // CATERING_SUPPORT
    private String zipCode; // URL_OFFLINE_SUPPORT
    private String name; // FEATURE_ORDER
    private String address; // FEATURE_COUPON
    private String city; // FEATURE_FUNDRAISER
    private String region; // FEATURE_LOYALTIPOINT
    private String district; // FEATURE_COMMUNICATION
    private String provider; // DELIVERY_OPTION_DINEIN
    private String fax; // DELIVERY_OPTION_CARRYOUT
    private String status; // DELIVERY_OPTION_DELIVERY
    /**
     * ALLOWABLE_ZIP_CODES is one String; the class does not split it, so any list inside it is the
     * caller's to parse.
     */
    private String category; // ALLOWABLE_ZIP_CODES
    /**
     * ORDER_PICKUP_TIME and ORDER_DINEIN_TIME are ints as well, read and written whole with no
     * unit conversion.
     */
    private int height; // ORDER_PICKUP_TIME
    private int count; // ORDER_DINEIN_TIME
    /**
     * MAX_TIP_AMOUNT is a float, unlike TIP and DEFAULT_TIP, which are Strings.
     */
    private float weight; // MAX_TIP_AMOUNT
    private String country; // FEATURE_ORDER_NOTES
    private String state; // FEATURE_ORDER_COMMENTS
    private String brand; // RESTAURANT_REVIEW_URL
    private String model; // BUFFET_SUPPORT
    private String notes; // BUFFET_BTN_NAME
    private String reference; // BUFFET_BTN_ALERT
    private String keyword; // CURR_ANDROID_APP_VERSION
    /**
     * TECH_PROP_LAST_MODIFIED_TIME is a long, wide enough to hold a millisecond time; it reads 0
     * until setStartTime is called.
     */
    private long startTime; // TECH_PROP_LAST_MODIFIED_TIME
    private String sku; // ANDROID_APP_URL
    private String barcode; // ALLOW_COUPON_AND_LOYALTIPOINTS
    private String landmark; // FEATURE_PAYMENT_GATEWAY
    private String priceText; // PAYMENT_CONFIG
    private String amountText; // PAYMENT_PUBLISHERKEY
    private String flag; // FEATURE_BUFFET
    private String color; // BUFFET_LINE1
    private String size; // BUFFET_LINE2
    private String material; // BUFFET_LINE3
    private String warranty; // BUFFET_IMAGE1
    private String origin; // BUFFET_IMAGE2
    private String badge; // BUFFET_IMAGE3
    private String iconUrl; // FEATURE_WIFI
    private String bannerUrl; // WIFI_SSID
    private String shortText; // WIFI_SECURITY_MODE
    private String longText; // WIFI_PASSWORD
    private String imageAlt; // WIFI_MODE
    private String tagList; // PAYMENT_PROCESSOR
    private String ctaText; // THIRD_PARTY_DELIVERY_URL
    private String linkUrl; // DEFAULT_VEG_NONVEG
    private String pricing; // VEG_NONVEG_INDICATOR
    /**
     * CARD_CONV_FEES is text, unlike the float amount columns, so it needs parsing before any
     * arithmetic.
     */
    private String audience; // CARD_CONV_FEES
    private String visibility; // TEST_MODE
    private String method; // FACEBOOK_PAGE_URL
    private String tier; // IOS_APP_URL
    private String variant; // REFERRAL_BENEFITS
    private String approval; // FEATURE_REFERRAL
    /**
     * REFERRAL_CUST_DISC and REFERRAL_CUST_FRND_DISC are floats and can be used as numbers
     * directly.
     */
    private float minAmount; // REFERRAL_CUST_DISC
    private float maxAmount; // REFERRAL_CUST_FRND_DISC
    private String deadline; // REFERRAL_BENEFITS_TYPE
    private String language; // REFERRAL_MSG
    /**
     * REFERRAL_ENDDATE is a long, like startTime, while the other referral columns nearby are
     * floats or Strings.
     */
    private long createdAt; // REFERRAL_ENDDATE
    private String updatedAt; // RESTAURANT_WSITE_URL
    private String timezone; // ONLY_TODAYS_ORDER
    private String schedule; // PAYMENT_MODE
    private String period; // EARN_LOYALTIPOINTS_WITHCOUPON
    private String frequency; // FACEBOOK_SHARE_URL
    private String recipient; // FACEBOOK_SHARE_TEXT
    private String sender; // PAYMENT_OPTION_FOR_DINEIN
    private String shippingNote; // PAYMENT_OPTION_FOR_CARRYOUT
    private String template; // PAYMENT_OPTION_FOR_DELIVERY
    private String subject; // SUSPEND_ORDER
    private String replyTo; // SUSPEND_ORDER_REASONS
    private String tagline; // DEL_DISTANCE_UNIT
    private String footer; // FORCED_UPGRADE_ANDROID_VERSION
    private String enabled; // SHOW_DEL_TYPE_ICONS
    private String header; // ONLY_CC_FOR_GIFTCARD
    private String published; // SHOW_ORDER_BANNER
    private String approved; // FEATURE_GIFTCARD
    private String deleted; // FEATURE_GIFTAMEAL
    private String locked; // FEATURE_CREDIT
    private String couponCode; // DEFAULT_TIP
    /**
     * TIME_SLOT_INTERVAL is an int; the class places no bound on it, so a value of 0 or below is
     * stored as given.
     */
    private int itemCount; // TIME_SLOT_INTERVAL
    /**
     * MAX_AMOUNT_PAYBY_RESTAURANT is a float amount, usable in arithmetic without parsing.
     */
    private float discountRate; // MAX_AMOUNT_PAYBY_RESTAURANT
    private String theme; // ANDROID_PAY_FEATURE
    private String comment; // ANDROIDPAY_MODE
    private String confirmed; // ALLOW_DISCOUNT_ONLY_CC
    /**
     * MAX_DAYS_ADVANCE_ORDER is an int, and MAX_DAYS_ADVANCE_CATERING_ORDER below is a separate
     * int, so ordinary and catering orders keep their own limits.
     */
    private int maxUses; // MAX_DAYS_ADVANCE_ORDER
    private String note2; // FEATURE_BUY_GIFTCARD
    private String ref2; // SHOW_CLOSING_DEALS_POPUP
    /**
     * callback holds the STATE column, while state holds FEATURE_ORDER_COMMENTS, so the accessor
     * to use is chosen by column, never by name.
     */
    private String callback; // STATE
    private int minQuantity; // MAX_DAYS_ADVANCE_CATERING_ORDER
    private String imageUrl; // ONLY_TODAYS_CATERING_ORDER
    private String theme2; // DELIVERY_POPUP
    private String layout; // FEEDBACK_FEATURE
    private String source; // LIKE_AND_SHARE_FEATURE
    private String format; // SERVICE_CHARGE_MESSAGE
    private String mode; // MENU_IMAGE_MESSAGE_FEATURE
    private String type; // DELIVERY_OPTION_CORPORATE_DELIVERY
    private String thumbnailAlt; // TODAYS_ORDER_FOR_RESTAURANT
    private String origin2; // ALLOW_COUPON_WITH_DEAL
    private String state2; // FEATURE_RATING
    private String archived; // FEATURE_BUYVOUCHER
    private String rule; // GCM_SERVER_API_KEY
    private String priority; // TIP_LABEL_NAME
    private String condition; // TIP_DISPLAY_MESSAGE
    private String summary; // MIN_TIP_AMOUNT
    private String serviceCharge; // SERVICE_CHARGE
    /**
     * UNDER_VALUE_DELIVERY_CHARGE and MIN_DELIVERY_AMOUNT_WITH_CHARGE are floats, whereas
     * SERVICE_CHARGE and MIN_SERVICE_CHARGE are Strings.
     */
    private float weightFactor; // UNDER_VALUE_DELIVERY_CHARGE
    private float penalty; // MIN_DELIVERY_AMOUNT_WITH_CHARGE
    private String shareUrl; // MIN_SERVICE_CHARGE
    private String ruleText; // PRE_DISCOUNT_TAX_CALCULATION
    private String statusNote; // ENABLE_ZIPCODE_CC
    private String subLabel; // DELIVERY_PARTNER
    private String iconText; // PRE_VALIDATION_WITH_DELIVERY_PARTNER
    private String storeCode; // no column: saved by RestaurantSync to LocationPrefs; nothing sets it

    /**
     * Returns the RESTAURANT_ID value last passed to setRank, or 0 if setRank was never called.
     */
    public int getRank() {
        return rank;
    }

    /**
     * Stores the id as given; zero or a negative value is accepted without any check.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Returns RESTAURANT_NAME, or null when no name was set.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns ADDRESS_LINE1; ADDRESS_LINE2 is kept separately under getSubtitle, and the class
     * never joins the two lines.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Returns the PHONE_NO text exactly as stored, with no formatting.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Returns LATITUDE, or 0.0 when it was never set, which cannot be told apart from a real 0.0
     * coordinate.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Any double is accepted, including NaN and values outside -90 to 90; no range is enforced
     * here.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the ZIP_CODE text.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    /**
     * Returns the TAX value as a float.
     */
    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns ORDER_DELIVERY_TIME as a whole number.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns MINIMUM_DEL_AMOUNT, or 0.0 when it was never set.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Returns DELIVERY_CHARGES as a float.
     */
    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Returns the FEATURE_ORDER text; the restaurant's name comes from getLabel.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns ORDER_PICKUP_TIME; getCount gives ORDER_DINEIN_TIME.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns MAX_TIP_AMOUNT as a float.
     */
    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns FEATURE_ORDER_COMMENTS; the STATE column is read through getCallback.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns TECH_PROP_LAST_MODIFIED_TIME as a long, 0 until it is set.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    /**
     * Returns the PAYMENT_CONFIG text unchanged; the class does not parse it.
     */
    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public String getAmountText() {
        return amountText;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getWarranty() {
        return warranty;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public String getImageAlt() {
        return imageAlt;
    }

    public void setImageAlt(String imageAlt) {
        this.imageAlt = imageAlt;
    }

    public String getTagList() {
        return tagList;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Returns VEG_NONVEG_INDICATOR; DEFAULT_VEG_NONVEG is kept separately under getLinkUrl.
     */
    public String getPricing() {
        return pricing;
    }

    public void setPricing(String pricing) {
        this.pricing = pricing;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public String getApproval() {
        return approval;
    }

    public void setApproval(String approval) {
        this.approval = approval;
    }

    /**
     * Returns REFERRAL_CUST_DISC; getMaxAmount gives REFERRAL_CUST_FRND_DISC.
     */
    public float getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(float minAmount) {
        this.minAmount = minAmount;
    }

    public float getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(float maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns REFERRAL_ENDDATE as a long.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Returns PAYMENT_MODE; the per-type payment options are kept separately under getSender,
     * getShippingNote and getTemplate.
     */
    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getShippingNote() {
        return shippingNote;
    }

    public void setShippingNote(String shippingNote) {
        this.shippingNote = shippingNote;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    /**
     * Returns FORCED_UPGRADE_ANDROID_VERSION as text; the class does no version comparison, so any
     * ordering of versions is the caller's to work out.
     */
    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    /**
     * Returns DEFAULT_TIP as text.
     */
    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    /**
     * Returns TIME_SLOT_INTERVAL as an int.
     */
    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Returns MAX_AMOUNT_PAYBY_RESTAURANT as a float.
     */
    public float getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(float discountRate) {
        this.discountRate = discountRate;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Returns MAX_DAYS_ADVANCE_ORDER as an int.
     */
    public int getMaxUses() {
        return maxUses;
    }

    public void setMaxUses(int maxUses) {
        this.maxUses = maxUses;
    }

    public String getNote2() {
        return note2;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    public String getRef2() {
        return ref2;
    }

    public void setRef2(String ref2) {
        this.ref2 = ref2;
    }

    /**
     * Returns the STATE column.
     */
    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    /**
     * Returns MAX_DAYS_ADVANCE_CATERING_ORDER as an int.
     */
    public int getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTheme2() {
        return theme2;
    }

    public void setTheme2(String theme2) {
        this.theme2 = theme2;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnailAlt() {
        return thumbnailAlt;
    }

    public void setThumbnailAlt(String thumbnailAlt) {
        this.thumbnailAlt = thumbnailAlt;
    }

    public String getOrigin2() {
        return origin2;
    }

    public void setOrigin2(String origin2) {
        this.origin2 = origin2;
    }

    public String getState2() {
        return state2;
    }

    public void setState2(String state2) {
        this.state2 = state2;
    }

    public String getArchived() {
        return archived;
    }

    public void setArchived(String archived) {
        this.archived = archived;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Returns SERVICE_CHARGE as text; MIN_SERVICE_CHARGE is kept separately under getShareUrl.
     */
    public String getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    /**
     * Returns UNDER_VALUE_DELIVERY_CHARGE as a float.
     */
    public float getWeightFactor() {
        return weightFactor;
    }

    public void setWeightFactor(float weightFactor) {
        this.weightFactor = weightFactor;
    }

    /**
     * Returns MIN_DELIVERY_AMOUNT_WITH_CHARGE as a float.
     */
    public float getPenalty() {
        return penalty;
    }

    public void setPenalty(float penalty) {
        this.penalty = penalty;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Returns PRE_DISCOUNT_TAX_CALCULATION as text.
     */
    public String getRuleText() {
        return ruleText;
    }

    public void setRuleText(String ruleText) {
        this.ruleText = ruleText;
    }

    public String getStatusNote() {
        return statusNote;
    }

    public void setStatusNote(String statusNote) {
        this.statusNote = statusNote;
    }

    /**
     * Returns DELIVERY_PARTNER; getIconText gives PRE_VALIDATION_WITH_DELIVERY_PARTNER.
     */
    public String getSubLabel() {
        return subLabel;
    }

    public void setSubLabel(String subLabel) {
        this.subLabel = subLabel;
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    /**
     * Returns null on every instance, since the class has no setter for storeCode and no
     * constructor that fills it; callers must be ready for null.
     */
    public String getStoreCode() {
        return storeCode;
    }
}

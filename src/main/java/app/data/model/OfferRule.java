/*
 * Holds one restaurant-list row as plain mutable fields, each reached only through its own
 * accessor, with no method computing, converting or checking a value. Whatever the last setter
 * call stored is exactly what the matching getter returns, and no field depends on another.
 */
package app.data.model;

/**
 * One restaurant-list entry: a RESTAURANT_DEPLOYMENT row (app.database.tables.RestaurantDeploymentDao),
 * filled from the server by app.order.service.RestaurantDao.fetchItems. Each field notes its column.
 */
public class OfferRule {
    /**
     * Until a setter runs, the int, long, float and double fields read as 0 and the String fields
     * as null. No setter checks its argument, so negative numbers, null and empty strings are all
     * stored as given.
     */
    private int index; // _id
    private int sequence; // DEPLOYMENT_ID
    private int pageSize; // organization id (2 for rows read back)
    private int pageIndex; // FACILITY_ID
    private int maxPerUser; // RESTAURANT_ID
    private String sourceId; // BUSINESS_TAG
    private String method; // SERVER_URL
    private String owner; // CITY
    private String reason; // AREA
    private String token; // FILTERS
    private int priority; // REST_USER_ID
    private String group; // ZIPCODE
    private double longitude; // LONGITUDE
    private double latitude; // LATTITUDE
    private String note; // DEL_TYPE_DINEIN
    private String zone; // DEL_TYPE_CARRYOUT
    private String origin; // DEL_TYPE_DELIVERY
    private float multiplier; // DISTANCE2REST
    private String source; // CUISINE
    /**
     * Kept as a long, so values of 2^31 and above, which would overflow an int, are held whole.
     */
    private long expiresAt; // LASTMODIFIED_TIME
    private String enabled; // REST_OPEN_STATUS
    private String active; // CREDIT_FEATURE
    private String extra; // NEXT_OPEN_TIME
    private String channel; // STATE
    private String extra2; // PHONE_NO
    private String extra3; // RATING
    private String meta; // FEATURE_RATING
    private String detail; // CATERING_SUPPORT

    /**
     * The row's index is written here under a name unlike the other setters, and this class has no
     * getter for it, so callers can set the index but not read it back through this object.
     */
    public void resetIndex(int index) {
        this.index = index;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getMaxPerUser() {
        return maxPerUser;
    }

    public void setMaxPerUser(int maxPerUser) {
        this.maxPerUser = maxPerUser;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Stored without any range check, so a value outside the usual coordinate range, such as
     * 200.0, comes back unchanged from this getter.
     */
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Both the setter and the getter use float rather than double, so a distance passed in keeps
     * only about seven significant digits. For example, 1.23456789 is stored and returned as about
     * 1.2345679.
     */
    public float getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Held as text rather than a boolean, so the flag comes back exactly as it was stored. Any
     * comparison against specific values is up to the caller.
     */
    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    /**
     * Like every String field here, this returns the stored reference itself, or null if setDetail
     * was never called.
     */
    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

/*
 * Holds a user profile: name, phone, address parts, language, avatar URL, title, website, tagline,
 * nickname and signature as strings, plus integer flags, points and level, coordinates and two
 * long time values. Every string field starts as "", so its getter returns non-null until a setter
 * is given null. Numeric fields start at 0.
 */
package app.data.model;

public class ProfileDetails {
    private String name="";
    private String phone="";
    private String city = "";
    private String street = "";
    private String postcode = "";
    private String country = "";
    private String region = "";
    private String language = "";
    private String avatarUrl="";
    private String title="";
    private int flags;
    private int points;
    private int level;
    /**
     * Coordinates and both time values are package-private, so other classes in app.data.model can
     * read or write them without the accessors.
     */
    double latitude;
    double longitude;
    long timestamp;
    private String website = "";
    private String tagline = "";
    /**
     * There is no setter for nickname, so getNickname returns "" unless code in this package sets
     * the field.
     */
    private String nickname = "";
    private String signature = "";
    long createdAt;
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Stores the int as given; nothing here reads or decodes individual bits.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Stored as given, with no range check on either coordinate.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getLanguage() {
        return language;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getCity() {
        return city;
    }

    public int getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getFlags() {
        return flags;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getTitle() {
        return title;
    }

    public int getPoints() {
        return points;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSignature() {
        return signature;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getWebsite() {
        return website;
    }

    public String getTagline() {
        return tagline;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

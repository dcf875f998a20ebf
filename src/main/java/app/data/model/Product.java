/*
 * Catalog product bean of text, ordering and stock fields with two defaults: mode starts at "N"
 * and flag is defaulted when read. All other accessors store or return their field as is, and
 * position is set through setPosition.
 */
package app.data.model;

import app.util.AppUtil;

public class Product {

    /**
     * position has no default beyond 0 and is written through setPosition(int i).
     */
    private int position;
    private String summary;
    private String unit;
    /**
     * Unlike flag, mode is returned as stored, so setMode(null) makes getMode return null.
     */
    private String mode = "N";
    private String label;
    private String color;
    /**
     * stock is an int here, unlike the float stock of Portion.
     */
    private int stock;
    private int sortOrder;
    /**
     * updatedAt is a raw long; nothing here sets it when other setters run.
     */
    private long updatedAt;
    private String icon;
    /**
     * The raw value stays here; since only getFlag substitutes, setFlag(x) followed by getFlag()
     * may not give back x.
     */
    private String flag;
    private String group;
    private String sku;
    /**
     * rank, sortOrder and position are separate ints; none is derived from another.
     */
    private int rank;
    private float rating;
    private String tagline;
    private String notes;
    private String brand;
    private String category;

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }



    public int getPosition() {
        return position;
    }

    public String getBrand() {
        return brand;
    }

    public int getRank() {
        return rank;
    }

    public float getRating() {
        return rating;
    }

    public String getTagline() {
        return tagline;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getCategory() {
        return category;
    }

    public String getSummary() {
        return summary;
    }

    public String getLabel() {
        return label;
    }

    public String getUnit() {
        return unit;
    }

    public String getColor() {
        return color;
    }

    public String getGroup() {
        return group;
    }

    public String getIcon() {
        return icon;
    }

    public int getStock() {
        return stock;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSku() {
        return sku;
    }

    // Falls back to "Y" when no flag has been set
    public String getFlag() {
        // AppUtil.isBlank decides which stored values count as missing; the field itself is never
        // changed by this read.
        return AppUtil.isBlank(flag) ? "Y" : flag;
    }

    public String getMode() {
        return mode;
    }

    public String getNotes() {
        return notes;
    }


    /**
     * Stores i as given; no range check is made.
     */
    public void setPosition(int i) {
        this.position = i;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}

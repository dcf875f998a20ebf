/*
 * Menu item model that extends BaseOffer with its own text descriptors, numeric amounts and
 * ordering values. Each of its fields has one getter and one setter, and none of them validates or
 * converts a value, so the object holds exactly what callers last set. Pricing values are kept
 * side by side without derivation.
 */
package app.data.model;

public class Dish extends BaseOffer {

    private String summary;
    /**
     * tags and allergens are single Strings, not lists; any separator inside them is left to
     * callers.
     */
    private String tags;
    private String code;
    private String color;
    private String unit;
    private String cuisine;
    private String thumbnail;
    /**
     * notes starts as an empty non-null String, so getNotes never returns null unless
     * setNotes(null) is called; the other String fields start as null.
     */
    private String notes ="";
    /**
     * The explicit 0 is the same as the int default; quantity, rank and sortOrder also start at 0.
     */
    private int servings = 0;
    private int quantity;
    /**
     * rating and margin are floats while weight, calories, price and cost are doubles; arithmetic
     * mixing them is done in double.
     */
    private float rating;
    private double weight;
    private double calories;
    private String vendor;
    /**
     * price, cost and margin are independent; e.g. setting price 12.0 and cost 4.0 leaves margin
     * at its last value, so keep them consistent when editing.
     */
    private double price;
    private double cost;
    private String allergens;
    /**
     * sortOrder and rank are separate ints; nothing here sorts by either.
     */
    private int sortOrder;
    private String size;
    private String brand;
    private int rank;
    private String origin;
    private String category;
    private float margin;

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setServings(int servings) {
        this.servings = servings;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setAllergens(String allergens) {
        this.allergens = allergens;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }


    /**
     * code and thumbnail are read here but set by the two setters at the end of the class.
     */
    public String getCode() {
        return code;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSummary() {
        return summary;
    }

    public String getTags() {
        return tags;
    }

    public String getColor() {
        return color;
    }

    public String getUnit() {
        return unit;
    }

    public String getNotes() {
        return notes;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getServings() {
        return servings;
    }

    public float getRating() {
        return rating;
    }

    public double getWeight() {
        return weight;
    }

    public String getCuisine() {
        return cuisine;
    }

    public double getCalories() {
        return calories;
    }

    public double getPrice() {
        return price;
    }

    public String getVendor() {
        return vendor;
    }

    public double getCost() {
        return cost;
    }

    public String getAllergens() {
        return allergens;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSize() {
        return size;
    }

    public String getBrand() {
        return brand;
    }

    public int getRank() {
        return rank;
    }

    public String getOrigin() {
        return origin;
    }

    public String getCategory() {
        return category;
    }

    public float getMargin() {
        return margin;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}

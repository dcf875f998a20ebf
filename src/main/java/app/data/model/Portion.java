/*
 * Sellable portion with price, cost, margin, tax, stock and ordering values; isSoldOut is the only
 * derived value, computed from stock on each call.
 */
package app.data.model;

public class Portion {

    private String label;
    private String unit;
    private float price;
    private float cost;
    /**
     * stock is a float, so fractional amounts such as 0.5 are allowed.
     */
    private float stock;
    private int sequence;
    /**
     * maxCount is separate from stock; isSoldOut ignores it.
     */
    private int maxCount;
    /**
     * margin is stored, not computed from price and cost.
     */
    private float margin;
    private float tax;
    private int rank;




    public float getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public int getSequence() {
        return sequence;
    }

    public float getStock() {
        return stock;
    }

    public float getCost() {
        return cost;
    }

    public float getMargin() {
        return margin;
    }

    public float getTax() {
        return tax;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }



    /**
     * True for 0 or any negative stock, so 0.5 still reports available while -1 does not; a NaN
     * stock compares false and reports not sold out.
     */
    public boolean isSoldOut() {
        return stock <= 0;
    }

    public void setBatch(int maxBatchSize) {
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setStock(float stock) {
        this.stock = stock;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

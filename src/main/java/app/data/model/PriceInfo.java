/*
 * Carries a price as a float, starting at 0, together with a currency and a label that both start
 * as "" and so are non-null until set.
 */
package app.data.model;

public class PriceInfo {
    private float price=0f;
    private String currency="";
    private String label="";
    public float getPrice() {
        return price;
    }

    public void setMinimum(float min){

    }

    public String getCurrency() {
        return currency;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

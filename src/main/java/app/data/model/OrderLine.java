/*
 * Line of an order extending BaseOffer with a code, label, quantity, sequence number and float
 * unit price.
 */
package app.data.model;

public class OrderLine extends BaseOffer{
	private String code;
	private String label;
	private int quantity;
    private int sequence;
	private float unitPrice;

    public String getLabel() {
        return label;
    }
    public float getUnitPrice() {
        return unitPrice;
    }

    public int getQuantity() {
        return quantity;
    }
	public int getSequence() {
        return sequence;
	}

	public String getCode() {
        return code;
	}


    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores the per-unit price only; no line amount is kept, so callers multiply, e.g. quantity 3
     * at 2.5 gives 7.5.
     */
    public void setUnitPrice(float price) {
        this.unitPrice = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

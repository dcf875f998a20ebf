/*
 * Holds a float weight with its unit, a label and a long time; these four fields are the whole
 * state, each with a getter and setter.
 */
package app.data.model;

public class Measure {
    private long time;
    private String label;
    private String unit;
    /**
     * No conversion happens here, so weight only makes sense read together with unit.
     */
    private float weight;

    public float getWeight() {
        return weight;
    }

    public long getTime() {
        return time;
    }

    public String getUnit() {
        return unit;
    }

    public String getLabel() {
        return label;
    }



    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setSlot(int slot) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRating(int rating) {
    }

    public void setColumn(int column) {
    }

    public void setDepth(int depth) {
    }
}

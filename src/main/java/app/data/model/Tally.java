package app.data.model;

/**
 * Holds three package-private ints (total, maximum and count), read and written through plain
 * accessors. Each starts at 0.
 */
public class Tally {
    int total;
    int maximum;
    int count;

    /**
     * Returns the stored value as set; nothing computes it from count or maximum.
     */
    public int getTotal() {
        return total;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getCount() {
        return count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLabel(String label) {
    }

    public void setLimit(int limit) {
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

/*
 * Plain holder of a count, limit, level, long expiry and label; those five fields are the only
 * state, each read by a getter and written by a setter.
 */
package app.data.model;

public class Counter {
    private int count;
    private long expiry;
    private String label;
    private int level;
    private int limit;


    public long getExpiry() {
        return expiry;
    }

    public int getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }


    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setStep(int step) {
    }

    public void setNote(String note) {
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Stores the value as given; nothing here compares count with limit or level, so any bound has
     * to be checked by the caller.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(int offset) {
    }

    public void setAlias(String alias) {
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSuffix(String suffix) {
    }

    public void setRetries(int retries) {
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

package app.data.model;

/**
 * Holds order counts by state (total, pending, completed, cancelled, refunded) as ints, with
 * revenue as a long. Each value moves only through its own getter and setter, and nothing here
 * checks that the state counts add up to total.
 */
public class SalesStats {
    private int total;
    private int pending;
    private int completed;
    private int cancelled;
    /**
     * A long, unlike the count fields, so large sums do not overflow int.
     */
    private long revenue;
    private int refunded;

    public int getTotal() {
        return total;
    }

    public int getRefunded() {
        return refunded;
    }

    public int getCompleted() {
        return completed;
    }

    public long getRevenue() {
        return revenue;
    }

    public int getCancelled() {
        return cancelled;
    }

    public int getPending() {
        return pending;
    }

    public void setBatchSize(int batchSize){
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRefunded(int refunded) {
        this.refunded = refunded;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public void setRevenue(long revenue) {
        this.revenue = revenue;
    }

    public void setCancelled(int cancelled) {
        this.cancelled = cancelled;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }
}

/*
 * Pairs a start Date with an open flag; only open has a setter.
 */
package app.data.model;

import java.util.Date;

public class Slot {
    Date start;
    boolean open;

    public Slot(Date start, boolean open) {
        this.start = start;
        this.open = open;
    }

    /**
     * Returns the stored Date itself, which callers can mutate.
     */
    public Date getStart() {
        return start;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}

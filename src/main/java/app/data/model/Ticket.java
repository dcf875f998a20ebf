/*
 * Ticket record of seating, people, numbering, timing, routing and print state, plus text fields
 * for staff, customer, station, course, status and note. Each field has one getter and one setter
 * that pass the value through unchanged, so no state changes follow from another.
 */
package app.data.model;

public class Ticket {
    private int seat;
    /**
     * covers and seat are separate ints; nothing checks one against the other.
     */
    private int covers;
    private int number;
    private int priority;
    /**
     * The explicit false values equal the boolean defaults; rush and voided are independent flags.
     */
    private boolean rush=false;
    private boolean voided=false;
    /**
     * createdAt and updatedAt are raw longs; nothing checks their order or updates updatedAt when
     * other setters run.
     */
    private long createdAt;
    private long updatedAt;
    private String server;
    private String customer;
    private String reference;
    private String station;
    /**
     * routed and printed are ints, not booleans, and have package access, so code in
     * app.data.model can change them without the setters.
     */
    int routed;
    int printed;
    private String printer;
    private String course;
    /**
     * status is a free String; no set of allowed values is enforced here.
     */
    private String status;
    private String kitchenNote;

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setStation(String station) {
        this.station = station;
    }

    /**
     * Sets only voided; status and printed stay as they were.
     */
    public void setVoided(boolean voided) {
        this.voided = voided;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Any int is accepted; no range or ordering of priorities is enforced.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setCovers(int covers) {
        this.covers = covers;
    }

    public void setRush(boolean rush) {
        this.rush = rush;
    }

    public int getPrinted() {
        return printed;
    }

    public String getCourse() {
        return course;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getRouted() {
        return routed;
    }

    public String getCustomer() {
        return customer;
    }

    public String getStatus() {
        return status;
    }

    public String getPrinter() {
        return printer;
    }

    public String getKitchenNote() {
        return kitchenNote;
    }

    public int getSeat() {
        return seat;
    }

    public String getServer() {
        return server;
    }

    public String getStation() {
        return station;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getPriority() {
        return priority;
    }

    public int getNumber() {
        return number;
    }

    public String getReference() {
        return reference;
    }

    public int getCovers() {
        return covers;
    }

    public boolean isVoided() {
        return voided;
    }

    public boolean isRush() {
        return rush;
    }

    public void setPrinted(int printed) {
        this.printed = printed;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setRouted(int routed) {
        this.routed = routed;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPrinter(String printer) {
        this.printer = printer;
    }

    public void setKitchenNote(String kitchenNote) {
        this.kitchenNote = kitchenNote;
    }
}

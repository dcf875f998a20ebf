/*
 * Mutable bill record holding amounts, counts, text, a kind code and dates through plain getters
 * and setters. Only getNetTotal computes anything; the other getters return their fields
 * unchanged.
 */
package app.data.model;

import java.util.Date;

public class Bill {

    /**
     * Amounts are floats, so sums and differences carry binary rounding error; compare them with a
     * tolerance, not ==.
     */
    private float total;
    private long time;
    private String name;
    private int count;
    private String memo;

    private int kind;
    private String code;
    private float discount;
    private Date date;

    private float tip;
    /**
     * paid is a plain flag; nothing here ties it to total or tip.
     */
    private boolean paid;

    public float getTotal() {
        return total;
    }

    /**
     * Computed on each call, never stored: total 50.0 with discount 7.5 gives 42.5, and a discount
     * larger than total gives a negative result; tip is not included.
     */
    public float getNetTotal(){
        return total - discount;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getMemo() {
        return memo;
    }

    public int getKind() {
        return kind;
    }

    public String getCode() {
        return code;
    }

    public float getDiscount() {
        return discount;
    }

    public Date getDate() {
        return date;
    }

    public float getTip() {
        return tip;
    }

    public boolean isPaid() {
        return paid;
    }


    public void setTotal(float total) {
        this.total = total;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setRounding(int rounding) {
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setDueDate(Date date) {
    }

    public void setTip(float tip) {
        this.tip = tip;
    }
}

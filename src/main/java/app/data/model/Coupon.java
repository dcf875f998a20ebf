/*
 * Coupon terms as a flat bean: fixed amount, percent, minimum spend and use counters, with no
 * logic linking them.
 */
package app.data.model;

public class Coupon {

    /**
     * Fields have package access, so other classes in app.data.model can read or change them
     * without the accessors.
     */
    String code;
    String title;

    /**
     * amount and percent are stored side by side; nothing here picks which one applies, checks
     * minSpend, or compares usedCount with maxUses.
     */
    float amount;
    float percent;
    float minSpend;
    /**
     * uses, maxUses and usedCount are three separate ints with no relation enforced between them.
     */
    int uses;
    int maxUses;
    int usedCount;
    String note;

    public float getAmount() {
        return amount;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public float getMinSpend() {
        return minSpend;
    }

    public int getUses() {
        return uses;
    }

    public float getPercent() {
        return percent;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public String getNote() {
        return note;
    }


    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMinSpend(float minSpend) {
        this.minSpend = minSpend;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public void setTier(int tier) {
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setMaxUses(int maxUses) {
        this.maxUses = maxUses;
    }

    public void setNote(String note) {
        this.note = note;
    }
}

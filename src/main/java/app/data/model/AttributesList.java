/*
 * Ordered list of Attributes maps; the helpers only wrap add, get and size.
 */
package app.data.model;

import java.util.ArrayList;

public class AttributesList extends ArrayList<Attributes> {
    public void addAttributes(Attributes attributes) {
        this.add(attributes);
    }

    /**
     * Throws IndexOutOfBoundsException unless idx is from 0 to getCount() minus one.
     */
    public Attributes getAttributes(int idx) {
        return this.get(idx);
    }
    public int getCount(){
        return this.size();
    }
}

/*
 * String-to-String map; addAttribute is put, so repeating a key replaces its value.
 */
package app.data.model;

import java.util.HashMap;

public class Attributes extends HashMap<String,String> {
    public void addAttribute(String key, String value) {
        this.put(key, value);
    }
}

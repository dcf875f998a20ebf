/*
 * Pairs an int code with a label; there are no setters, though the package-access fields can be
 * reassigned within app.data.model.
 */
package app.data.model;

public class LabeledCode {
    int code;
    String label;

    public LabeledCode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

}

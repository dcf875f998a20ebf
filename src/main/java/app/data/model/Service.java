package app.data.model;

/**
 * A backend reply as the sync classes read it: the rows are its data list.
 */
public class Service extends NoteList {
    public AttributesList getDataList() {
        return getExtras();
    }
}

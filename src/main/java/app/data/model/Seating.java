/*
 * Seating record of a number, guest count, floor, label and a MenuItemType value kept in the table
 * field.
 */
package app.data.model;

import com.elvania.and.resto.and.ui.MenuItemType;

public class Seating {
    /**
     * Package-access fields let classes in app.data.model bypass the setters.
     */
    int number;
    /**
     * guests is not checked against anything; any int is accepted.
     */
    int guests;
    int floor;
    MenuItemType table;
    String label;

    public int getNumber() {
        return number;
    }

    public int getGuests() {
        return guests;
    }

    public int getFloor() {
        return floor;
    }

    public MenuItemType getTable() {
        return table;
    }

    public String getLabel() {
        return label;
    }


    public void setNumber(int number) {
        this.number = number;
    }

    public void setGuests(int guests) {
        this.guests = guests;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setTable(MenuItemType table) {
        this.table = table;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

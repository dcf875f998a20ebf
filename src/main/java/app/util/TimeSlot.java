/*
 * Holds one bookable time, its display label and a selection flag; SlotScheduler sets time and
 * label directly.
 */
package app.util;

import java.util.Calendar;

public class TimeSlot {
	Calendar time;
	String label;
	boolean selected;

	public String getLabel() {
		return label;
	}

	public Calendar getTime() {
		return time;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

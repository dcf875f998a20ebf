/*
 * Builds selectable time slots on the day of a start time, stepping by intervalMinutes from each
 * event's window start until just past its end. mergeTime moves event times onto the start day,
 * and seenLabels skips duplicate labels. slots and seenLabels live on the instance, so a second
 * buildSlots call returns the same list with only unseen labels added.
 */
package app.util;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.config.AppSession;
import app.data.model.OrderDetails;

public class SlotScheduler {
	Set<String> seenLabels;
	Calendar startCalendar;
	int intervalMinutes;
	ArrayList<OrderDetails> events;
	boolean enabled;
	int defaultDuration;
	ArrayList<TimeSlot> slots;
	Activity activity;

	public SlotScheduler(long startTimeMillis, int intervalMinutes,
			int defaultDuration, ArrayList<OrderDetails> events, String title,
			boolean enabled, Activity activity) {
		// The calendar is made in the app zone and then reset to startTimeMillis, so only its zone
		// comes from the adjusted now.
		this.startCalendar = TimeUtils.getCalendar(activity,
				TimeUtils.getAdjustedNow(activity));
		startCalendar.setTimeInMillis(startTimeMillis);
		this.intervalMinutes = intervalMinutes;
		this.defaultDuration = defaultDuration;
		this.events = events;
		this.enabled = enabled;
		this.activity = activity;
		this.slots = new ArrayList<TimeSlot>();
		seenLabels = new HashSet<String>();
	}

	/**
	 * Labels hold only the clock time, so the same time reached from two events is added once.
	 */
	private void addSlotOnce(TimeSlot slot) {
		if (!seenLabels.contains(slot.getLabel())) {
			slots.add(slot);
		}
		seenLabels.add(slot.getLabel());
	}

	/**
	 * Rounds the minute to the nearest multiple of intervalMinutes, with ties going down: with 15,
	 * minute 37 becomes 30 and 38 becomes 45, and 60 rolls into the next hour. An interval of zero
	 * throws on the remainder.
	 */
	private Calendar roundToInterval(Calendar cal) {
		int min = cal.get(Calendar.MINUTE);
		int remainder = min % intervalMinutes;
		int diff = 0;
		if ((intervalMinutes / 2) >= remainder) {
			diff = remainder;
			cal.set(Calendar.MINUTE, min - diff);
		} else {
			diff = intervalMinutes - remainder;
			cal.set(Calendar.MINUTE, min + diff);
		}
		return cal;
	}

	public ArrayList<TimeSlot> buildSlots() {

		SimpleDateFormat sdf = TimeUtils.getDateFormat(activity,
				"dd/MMM/yyyy hh:mm a");

		for (OrderDetails ev : events) {
			this.mergeTime(startCalendar.getTime(), ev.getOpenedAt());
			this.mergeTime(startCalendar.getTime(), ev.getClosedAt());
			this.mergeTime(startCalendar.getTime(), ev.getLastModifiedAt());
			this.mergeTime(startCalendar.getTime(), ev.getDueAt());
			// e1 opens the window at the last-modified time, or at the opened time when that is
			// zero or earlier; e2 closes it at the due time, or at the closed time under the same
			// rule.
			Calendar e1 = this.mergeTime(startCalendar.getTime(),
					ev.getLastModifiedAt().getTime() <= 0 ? ev.getOpenedAt()
							: ev.getLastModifiedAt());
			Calendar e2 = this
					.mergeTime(
							startCalendar.getTime(),
							ev.getDueAt().getTime() <= 0 ? ev.getClosedAt() : ev
									.getDueAt());
			int duration = ev.getPartySize() > 0 ? ev.getPartySize()
					: this.defaultDuration;
			if (e1 != null && e2 != null) {
				Calendar occupiedUntil = Calendar.getInstance();
				// If start plus duration comes before e1, slots begin at e1; otherwise they begin
				// at start plus duration, rounded to the interval.
				if ((this.startCalendar.getTimeInMillis() + duration * 60 * 1000) < e1
						.getTime().getTime()) {
					occupiedUntil.setTime(e1.getTime());
				} else {
					occupiedUntil.setTime(startCalendar.getTime());
					occupiedUntil.add(Calendar.MINUTE, duration);
					occupiedUntil = this.roundToInterval(occupiedUntil);
				}
				Calendar eventEnd = Calendar.getInstance();
				eventEnd.setTime(e2.getTime());
				if ((startCalendar.getTimeInMillis() <= e2.getTimeInMillis())
						&& (this.startCalendar.getTimeInMillis() + (duration - 5)
								* 60 * 1000) < e2.getTimeInMillis()) {
					SimpleDateFormat formatter = TimeUtils.getDateFormat(
							activity, "hh:mm a");
					// Stops once occupiedUntil reaches eventEnd plus 306000 ms, so a slot at
					// exactly eventEnd is still made.
					while (!(occupiedUntil.getTimeInMillis() >= (eventEnd
							.getTimeInMillis() + 306000.0))) {
						TimeSlot slot = new TimeSlot();
						Calendar slotCal = TimeUtils.getCalendar(activity,
								occupiedUntil.getTime());
						int slotCount = this.slots.size();

						slot.time = slotCal;
						slot.label = formatter.format(slotCal.getTime())
								.toUpperCase();

						addSlotOnce(slot);

						// With the strict flag, a slot past eventEnd has already been added above
						// before the loop ends.
						if ("Y".equalsIgnoreCase(AppSession.getInstance(activity)
								.getStrictEndTimeFlag())) {
							if (occupiedUntil.getTimeInMillis() > eventEnd
									.getTimeInMillis()) {
								break;
							}
						}
						addSlotOnce(slot);
						occupiedUntil.add(Calendar.MINUTE, this.intervalMinutes);
					}
				}
			}
		}
		return this.slots;
	}

	public Calendar mergeTime(Date date, Date time) {
		Calendar dateCalendar = TimeUtils.getCalendar(activity, date);
		if (time == null) {
			return null;
		}
		Calendar timeCalendar = TimeUtils.getCalendar(activity, time);
		dateCalendar.set(Calendar.HOUR_OF_DAY,
				timeCalendar.get(Calendar.HOUR_OF_DAY));
		dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
		return dateCalendar;
	}
}

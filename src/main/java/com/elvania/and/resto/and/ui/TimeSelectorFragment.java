/*
 * Lets the user pick a date and a time slot for the current order, stores the pick, and hands it
 * to the host activity once the continue button's checks pass. onActivityCreated loads the order
 * and its restaurant record, then setupTimeSelection builds a horizontal strip of dates and a
 * three-column grid of slots. Choosing a date runs loadSlots and then refreshSlots, which picks a
 * slot through onSlotClicked; that writes the time through saveSlotTime and sets
 * isTimestampUpdated. Fields such as selectedDate, selectedTime, timeSlotList, expTime and
 * prepTime are shared between these steps, so setupTimeSelection must run before any date or slot
 * callback.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSession;
import app.data.model.OfferDetail;
import app.data.model.OrderDetails;
import app.data.model.PaymentDetails;
import app.data.model.PaymentSummary;
import app.data.model.Slot;
import app.database.tables.OrderDetailDao;
import app.order.service.CategoryAvailability;
import app.order.service.LocationPrefs;
import app.order.service.MenuItemService;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.order.service.RestaurantSchedule;
import app.order.service.RestaurantSync;
import app.util.AppUtil;
import app.util.SlotScheduler;
import app.util.TimeSlot;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment used for picking an order slot time. On confirm, the selected
 * time is handed back to the parent activity via {@link OrderTimeListener}.
 */
public class TimeSelectorFragment extends Fragment implements MenuCallback, SelectionListener, FutureDateAdapter.DateSelectListener {

    RecyclerView futureDateRecyclerView;
    RecyclerView rvTimeSlot;
    View rootView;
    /**
     * Slots for the selected date, rebuilt by loadSlots; the continue handler treats its last
     * element as the final slot of the day.
     */
    ArrayList<TimeSlot> timeSlotList;
    TextView textViewRestoClose;
    /**
     * Reference time in milliseconds: it starts from getExpDelTime or now, its calendar day
     * decides which date in the strip is marked open, and saveSlotTime and loadSlots overwrite it.
     */
    long expTime;
    /**
     * Number of dates offered in the strip; it is taken from the restaurant record, and zero is
     * raised to one in setupTimeSelection.
     */
    int maxDays;
    PaymentDetails orderDetails;
    FutureDateAdapter dateAdapter;
    OrderTimeListener listener;
    Date selectedDate;
    /**
     * Milliseconds of the chosen slot; 0 means nothing chosen, and a date change resets it to 0.
     */
    long selectedTime;
    /**
     * Position in timeSlotList of the slot refreshSlots selected; it stays -1 for an empty list
     * and ends on the last index if no slot matched.
     */
    int selectedIndex;
    /**
     * Set only by saveSlotTime; the continue handler uses it to tell whether any slot time has
     * been stored.
     */
    boolean isTimestampUpdated = false;
    Button btnTimeContinue = null;
    /**
     * Restaurant flag; when it equals "Y" (any case), slots for today are blocked both in
     * loadSlots and in the continue handler.
     */
    String isTodaysOrderSlot;
    /**
     * Set by onSlotClicked when today's first slot is chosen before it begins; saveSlotTime reads
     * it, stores "Y" and clears it.
     */
    boolean hasCarryOutOrder = false;

    /**
     * Implemented by the host activity; onTimeSelected receives milliseconds only after every
     * continue check passes.
     */
    interface OrderTimeListener {
        void onTimeSelected(long time);
    }

    /**
     * Takes no arguments, because all state is read from AppSession and the services in
     * onActivityCreated.
     */
    public static TimeSelectorFragment newInstance() {
        TimeSelectorFragment fragment = new TimeSelectorFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_timeselector_new, null);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement OrderTimeListener the cast error is swallowed and
        // listener stays null.
        try {
            listener = (OrderTimeListener) context;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the session's current order; orderDetails is read by nearly every later step.
        orderDetails = new OrderService(getActivity()).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);
        OfferDetail option = new RestaurantSync(getActivity()).getRestaurant(orderDetails.getRestaurantId());
        // The order's note decides the source of the day count: "C" uses getMinQuantity, anything
        // else uses getMaxUses.
        if("C".equalsIgnoreCase(orderDetails.getNote()))
            maxDays = option.getMinQuantity();
        else
            maxDays = option.getMaxUses();

        isTodaysOrderSlot = option.getThumbnailAlt();

        // Any exception during setup is printed and the view is left as far as it got.
        try {
            setupTimeSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole picker: header label, continue handler, date strip, slot grid, then loads
     * slots for the chosen date unless it has a closure message.
     */
    private void setupTimeSelection() {
        rootView.findViewById(R.id.customeTimePicker).setVisibility(View.VISIBLE);
        String deliveryType = AppSession.getInstance(getActivity()).getDeliveryType();
        // Order type "D" shows the dine-in label and "H" the delivery label; every other value
        // falls back to carry out.
        String type = "D".equalsIgnoreCase(deliveryType) ? "Dine in time" : "H".equalsIgnoreCase(deliveryType) ? "Delivery time" : "Carry Out time";
        ((TextView) rootView.findViewById(R.id.txtViewDeliveryType)).setText(type);

        rootView.findViewById(R.id.btnTimeContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = TimeUtils.getAdjustedNow(getActivity()).getTime();
                // Only the day of the year is compared, not the year, both here and in loadSlots.
                int systemDate = TimeUtils.getCalendar(getActivity(), TimeUtils.getAdjustedNow(getActivity())).get(Calendar.DAY_OF_YEAR);
                Calendar c1 = TimeUtils.getCalendar(getActivity(), TimeUtils.getAdjustedNow(getActivity()));
                c1.setTime(selectedDate);
                int selectedDateInt = c1.get(Calendar.DAY_OF_YEAR);
                // This branch shows a message but does not return; since the listener call sits
                // inside the later branch, the handler still ends without notifying the host.
                if (selectedDateInt == systemDate && isTodaysOrderSlot.equalsIgnoreCase("Y")) {
                    AppUtil.showMessageDialog(getActivity(), "", getResources().getString(R.string.lblTodaysOrderFlagOFF), getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
                } else if (selectedTime < now) {
                    AppUtil.showMessageDialog(getActivity(), "Order Time", "Selected time slot is expired .Please select another time slot .", getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
                    return;
                } else if (selectedTime > 0) {
                    // Lead-time check when the time flag is "Y": now plus prepTime must not pass
                    // the slot. Example: now 12:10 and prepTime 30 give 12:40; a 12:30 slot is
                    // refused with last order time 12:00, the slot minus 30 minutes.
                    if ("Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getTimeFlag()) && prepTime > 0) {
                        Calendar cal2 = TimeUtils.getCalendar(getActivity(), TimeUtils.getAdjustedNow(getActivity()));
                        cal2.setTime(TimeUtils.getAdjustedNow(getActivity()));
                        cal2.add(Calendar.MINUTE, prepTime);
                        SimpleDateFormat format = TimeUtils.getDateFormat(getActivity(), "h:mm aa");
                        if(cal2.getTime().getTime() > selectedTime) {
                            cal2.setTime(new Date(selectedTime));
                            cal2.add(Calendar.MINUTE, -prepTime);
                            new AlertDialogBuilder(TimeSelectorFragment.this).show(getActivity(), "For Delivery Time " + format.format(new Date(selectedTime))+" Last Order Time is " + format.format(cal2.getTime()) +",But you can place future order", getResources().getString(R.string.lblOk), null);
                            return;
                        }
                    }

                    // True once onSlotClicked has saved a slot through saveSlotTime.
                    if (isTimestampUpdated) {

                        //validate items
                        String message = new CategoryAvailability(getActivity()).joinAvailableItems(new Date(orderDetails.getDueDate()), new OrderItemService(getActivity()).getOrderItemList(orderDetails.getId()), orderDetails.getUnit());
                        int facilityId = orderDetails.getId();
                        // Items for the order's type id feed the popup's checkbox list.
                        final ArrayList<PaymentSummary> selectedItems = new OrderDetailDao(getActivity()).searchDetails(facilityId, 0, null);

                        if (!AppUtil.isBlank(message)) {
                            showRemoveItemsPopup(selectedItems, orderDetails.getUnit());
                            return;
                        } else {

                            RestaurantSchedule schedule = new RestaurantSchedule(getActivity());
                            // The schedule check takes the last slot's time as the day's closing
                            // reference; a non-blank message stops the handler.
                            String errMsg = schedule.getOrderTimeMessage(selectedTime, orderDetails, timeSlotList.get(timeSlotList.size() - 1).getTime().getTimeInMillis());
                            if (!AppUtil.isBlank(errMsg)) {
                                new AlertDialogBuilder(TimeSelectorFragment.this).show(getActivity(), errMsg, getString(R.string.lblOk), null);
                                return;
                            }
                            // The picker is hidden before the closing alert and before the
                            // listener call.
                            rootView.findViewById(R.id.customeTimePicker).setVisibility(View.GONE);

                            // Choosing the last slot of the day with the time flag not "Y" shows a
                            // closing warning that includes the restaurant description; there is
                            // no return, so the listener is still called.
                            if (timeSlotList.get(timeSlotList.size() - 1).getTime().getTimeInMillis() == selectedTime) {
                                OfferDetail option = new RestaurantSync(getActivity()).getRestaurant(orderDetails.getRestaurantId());
                                if (!"Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getTimeFlag()))
                                    new CommonAlertDialog(TimeSelectorFragment.this, TimeSelectorFragment.this, false, true).show(getActivity(), "Restaurant is about to close. Please confirm with restaurant -(" + option.getDescription() + ")", "Ok", null);
                            }
                        }

                    } else {

                        // Without a stored slot, selectedTime is zeroed in both cases so the
                        // listener call below is skipped; a null or empty list shows the closed
                        // message.
                        if (!(timeSlotList != null && timeSlotList.size() > 0)) {
                            selectedTime = 0;

                            AppUtil.showMessageDialog(getActivity(), "Restaurant Closed", "You cannot process your order as Restaurant is closed.", getResources().getString(R.string.lblOk), null, R.drawable.ic_closed);
                        } else {
                            selectedTime = 0;
                            AppUtil.showMessageDialog(getActivity(), "Order Time", "Please select order time for food preparation.", getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
                        }
                    }
                    // The only place the host is notified, reached after all checks on the
                    // stored-slot path.
                    if (selectedTime > 0) {
                        listener.onTimeSelected(selectedTime);
                    }
                }
            }
        });
        // A non-positive expiry from OrderService falls back to now.
        if ((expTime = new OrderService(getActivity()).getExpDelTime()) <= 0)
            expTime = TimeUtils.getAdjustedNow(getActivity()).getTime();
        // The carry-out credit flag applies when the note is "C", otherwise the default one; when
        // it is "Y" only one date is shown.
        boolean isCreditEnabled = "Y".equals(("C".equalsIgnoreCase(orderDetails.getNote())) ? AppSession.getInstance(getActivity()).getCurbsideScheduleFlag() : AppSession.getInstance(getActivity()).getScheduleFlag());
        textViewRestoClose = (TextView) rootView.findViewById(R.id.textViewRestoClose);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textViewRestoClose.setLayoutParams(params);
        ((NestedScrollView) rootView.findViewById(R.id.nestesScrollView)).scrollTo(0, 0);
        rvTimeSlot = (RecyclerView) rootView.findViewById(R.id.rvTimeSlot);
        // Slots are laid out three per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        rvTimeSlot.setNestedScrollingEnabled(false);
        rvTimeSlot.setLayoutManager(layoutManager);

        ArrayList<Slot> openDates = new ArrayList<Slot>();
        // Holds expTime so each strip date can be compared against its calendar day.
        Calendar startDate = TimeUtils.getCalendar(getActivity(), TimeUtils.getAdjustedNow(getActivity()));
        startDate.setTimeInMillis(expTime);

        Calendar curDate = TimeUtils.getCalendar(getActivity(), TimeUtils.getAdjustedNow(getActivity()));
        curDate.setTime(TimeUtils.getAdjustedNow(getActivity()));

        if (maxDays == 0)
            maxDays = 1;
        int tmpCnt = maxDays;
        if (isCreditEnabled) tmpCnt = 1;
        selectedDate = null;
        boolean selectFirst = false;
        // Day 0 keeps the current moment; later days are set to 00:00:00.001. Example: maxDays 3
        // at 15:20 gives today 15:20, then tomorrow and the day after, each at the first
        // millisecond of the day.
        for (int i = 0; i < tmpCnt; i++) {
            Calendar date = TimeUtils.getCalendar(getActivity(), TimeUtils.getAdjustedNow(getActivity()));
            date.add(Calendar.DATE, i);
            if (i > 0) {
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 1);
            }
            // A date is marked open when its day, month and year equal those of expTime.
            selectFirst = (startDate.get(Calendar.DATE) == date.get(Calendar.DATE) && startDate.get(Calendar.MONTH) == date.get(Calendar.MONTH) && startDate.get(Calendar.YEAR) == date.get(Calendar.YEAR));
            openDates.add(new Slot(date.getTime(), selectFirst));
            // The first pass forces selection, so selectedDate is always at least today; a later
            // date overrides it when it matches expTime's day. Example: expTime tomorrow leaves
            // selectedDate at tomorrow 00:00:00.001.
            if (openDates.size() == 1) selectFirst = true;
            if (selectFirst)
                selectedDate = date.getTime();
        }

        // The strip highlights the first open date, or position 0 when none is open.
        int selectPosition = 0;
        int index = 0;
        for (Slot d : openDates) {
            if (d.isOpen()) {
                selectPosition = index;
                break;
            }
            index++;
        }

        // The adapter receives this fragment as its DateSelectListener, so a tap reaches
        // onDateSelected.
        dateAdapter = new FutureDateAdapter(openDates, selectPosition, getActivity(), this);
        futureDateRecyclerView = (RecyclerView) rootView.findViewById(R.id.futureDateRecyclerView);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager2.scrollToPosition(selectPosition);
        futureDateRecyclerView.setLayoutManager(layoutManager2);
        futureDateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        futureDateRecyclerView.setAdapter(dateAdapter);
        dateAdapter.notifyDataSetChanged();
        futureDateRecyclerView.setItemViewCacheSize(maxDays);
        // The previously stored slot time is restored so refreshSlots can select the same clock
        // time again.
        selectedTime = new OrderService(getActivity()).getSelectedTimeSlot();
        // A closure message for the date replaces the grid; only without one are slots loaded.
        if (!showMessage(new RestaurantSchedule(getActivity()).getClosureMessage(selectedDate))) {
            loadSlots(selectedDate);
        }
    }

    /**
     * A non-null message shows the text, hides the grid and returns true; null reverses both and
     * returns false.
     */
    public boolean showMessage(String message) {
        if (message != null) {
            textViewRestoClose.setVisibility(View.VISIBLE);
            textViewRestoClose.setText(message);
            rvTimeSlot.setVisibility(View.GONE);
            return true;
        } else {
            textViewRestoClose.setVisibility(View.GONE);
            rvTimeSlot.setVisibility(View.VISIBLE);
            return false;
        }
    }

    @Override
    public void onDateSelected(Date position) {
        selectedTime = 0;
        selectedDate = position;
        // Old slot views are cleared before the new date's list is built.
        rvTimeSlot.removeAllViews();
        if (!showMessage(new RestaurantSchedule(getActivity()).getClosureMessage(selectedDate))) {
            try {
                loadSlots(selectedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default slot count, replaced by the session's max slots in loadSlots.
     */
    int slotsPerDay = 20;
    /**
     * Lead time in minutes, taken in loadSlots from the first orderable facility's party size; 0
     * turns off the continue-time lead check.
     */
    int prepTime;


    /**
     * Persists ts with now as the second time, writing "Y" if hasCarryOutOrder is set and "N"
     * otherwise, mirrors that flag into the order description, stores ts as the due date and
     * recomputes expTime from now for carry out or from ts otherwise.
     */
    public void saveSlotTime(long ts, boolean carryOut, String orderTypeSelected, String orderType) {
        if (hasCarryOutOrder) {
            new OrderService(getActivity()).setDeliveryTimes(ts, TimeUtils.getAdjustedNow(getActivity()).getTime(), "Y", false);
            hasCarryOutOrder = false;
            orderDetails.setDescription("Y");
        } else {
            new OrderService(getActivity()).setDeliveryTimes(ts, TimeUtils.getAdjustedNow(getActivity()).getTime(), "N", false);
            orderDetails.setDescription("N");
        }
        isTimestampUpdated = true;
        orderDetails.setDueDate(ts);
        expTime = new OrderService(getActivity()).computeDeliveryTime(getDeliveryType(), carryOut ? TimeUtils.getAdjustedNow(getActivity()).getTime() : ts, carryOut);
    }

    @Override
    public void onMenuEvent(String menuId, String menuGroupId) {
    }

    @Override
    public void onMenuSelected(int facilityId, int menuCount, int offerId) {

    }

    @Override
    public void onOrderClearConfirmed(boolean status) {
    }

    /**
     * Read from the session on every call, so a change of order type there applies immediately.
     */
    public String getDeliveryType() {
        return AppSession.getInstance(getActivity()).getDeliveryType();
    }

    @Override
    public void onSelected(String value) {
        try {
            Uri uri = Uri.parse("tel:" + value);
            startActivity(new Intent(Intent.ACTION_DIAL, uri));
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds timeSlotList for the date from the orderable facilities, sets prepTime, slot count,
     * delay and expTime, then fills the grid unless today is blocked.
     */
    public void loadSlots(Date date) {
        timeSlotList = new ArrayList<TimeSlot>();
        ArrayList<OrderDetails> offerlist = new RestaurantSchedule(getActivity()).getOrderableFacilities(date, getDeliveryType());

        if (offerlist != null && offerlist.size() != 0) {
            // Only the first facility's party size is used as prepTime.
            prepTime = offerlist.get(0).getPartySize();
            Calendar sysCal = TimeUtils.getCalendar(getActivity(), date);
            sysCal.setTime(date);
            slotsPerDay = AppSession.getInstance(getActivity()).getMaxSlots();
            int delayInMinutes = new OrderService(getActivity()).getPrepTimeMinutes(getDeliveryType());
            boolean isCreditEnabled = "Y".equals(("C".equalsIgnoreCase(orderDetails.getNote())) ? AppSession.getInstance(getActivity()).getCurbsideScheduleFlag() : AppSession.getInstance(getActivity()).getScheduleFlag());

            // With the time flag "Y" slots start with no delay; the lead time is then checked on
            // continue through prepTime.
            if ("Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getTimeFlag()))
                delayInMinutes = 0;

            // For an existing order expTime comes from its due date, or is recomputed from now
            // when its description is "Y", the carry-out mark written by saveSlotTime.
            if (AppSession.getInstance(getActivity()).getCurrentOrderId() > 0) {
                PaymentDetails tempOrder = new OrderService(getActivity()).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, 0, false, AppSession.getInstance(getActivity()).getRestaurantId());
                if ("Y".equals(tempOrder.getDescription()))
                    expTime = new OrderService(getActivity()).computeDeliveryTime(AppSession.getInstance(getActivity()).getDeliveryType(), TimeUtils.getAdjustedNow(getActivity()).getTime(), true);
                else
                    expTime = tempOrder.getDueDate();
            }

            SlotScheduler scheduler = null;
            // Date.getDate compares day of month only; another day starts slots at 00:00:02 of
            // that day, today starts at now.
            if (TimeUtils.getAdjustedNow(getActivity()).getDate() != date.getDate()) {
                Calendar cal = TimeUtils.getCalendar(getActivity(), sysCal.getTime());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 2);
                scheduler = new SlotScheduler(cal.getTime().getTime(), slotsPerDay, delayInMinutes, offerlist, AppSession.getInstance(getActivity()).getDeliveryType(), isCreditEnabled, getActivity());

            } else {
                scheduler = new SlotScheduler(TimeUtils.getAdjustedNow(getActivity()).getTime(), slotsPerDay, delayInMinutes, offerlist, AppSession.getInstance(getActivity()).getDeliveryType(), isCreditEnabled, getActivity());

            }
            int systemDate = TimeUtils.getCalendar(getActivity(), TimeUtils.getAdjustedNow(getActivity())).get(Calendar.DAY_OF_YEAR);
            Calendar c1 = TimeUtils.getCalendar(getActivity(), TimeUtils.getAdjustedNow(getActivity()));
            c1.setTime(selectedDate);
            int selectedDateInt = c1.get(Calendar.DAY_OF_YEAR);
            // Same today block as the continue handler, so today shows the message and no grid.
            if (selectedDateInt == systemDate && isTodaysOrderSlot.equalsIgnoreCase("Y")) {
                textViewRestoClose.setVisibility(View.VISIBLE);
                textViewRestoClose.setText(getActivity().getResources().getText(R.string.lblTodaysOrderFlagOFF));
                rvTimeSlot.setVisibility(View.GONE);
            } else {
                timeSlotList = scheduler.buildSlots();
                refreshSlots();
            }
        } else {
            // No orderable facilities leaves timeSlotList empty and shows the today-off message.
            textViewRestoClose.setVisibility(View.VISIBLE);
            textViewRestoClose.setText(getActivity().getResources().getText(R.string.lblTodaysOrderFlagOFF));
            rvTimeSlot.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Shows the grid or a closed message, selects and saves one slot, then binds the adapter.
     */
    public void refreshSlots() {
        int size = timeSlotList != null ? timeSlotList.size() : 0;
        SimpleDateFormat targetFormat = TimeUtils.getDateFormat(getActivity(), "hh:mm a");
        if (size > 0) {
            textViewRestoClose.setVisibility(View.GONE);
            rvTimeSlot.setVisibility(View.VISIBLE);
        } else {
            textViewRestoClose.setVisibility(View.VISIBLE);
            textViewRestoClose.setText(getActivity().getResources().getText(R.string.lblRestaurantClose));
            rvTimeSlot.setVisibility(View.GONE);
        }

        String message = null;
        // Matching uses the "hh:mm a" text, not milliseconds, so a stored 06:30 PM selects the
        // 06:30 PM slot on whatever date is shown.
        if (selectedTime > 0) {
            message = targetFormat.format(new Date(selectedTime));
        }
        selectedIndex = -1;
        // Only one slot is selected, and onSlotClicked saves it at once, so loading a date already
        // writes a delivery time; with no stored time the first slot is taken.
        for (TimeSlot timeSlot : timeSlotList) {
            selectedIndex = selectedIndex + 1;
            if (TextUtils2.isEmpty(message) && selectedIndex == 0) {
                timeSlot.setSelected(true);
                onSlotClicked(timeSlot);
                break;
            } else if (TextUtils2.notEmpty(message) && message.equalsIgnoreCase(targetFormat.format(timeSlot.getTime().getTime()))) {
                timeSlot.setSelected(true);
                onSlotClicked(timeSlot);
                break;
            }
        }

        // The adapter gets the list size and the index found above.
        TimeSlotAdapter slotAdapter = new TimeSlotAdapter(this, timeSlotList, size, this.selectedIndex);
        rvTimeSlot.setAdapter(slotAdapter);


        // After 200 milliseconds, giving the grid time to lay out, the positioning calls run
        // against selectedIndex; the null check covers a cleared view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (rvTimeSlot != null && selectedIndex >= 0) {
                    rvTimeSlot.getLayoutManager().scrollToPosition(selectedIndex);
                    rvTimeSlot.smoothScrollToPosition(selectedIndex);
                    rvTimeSlot.getLayoutManager().scrollToPosition(selectedIndex);
                }
            }
        }, 200);
    }



    /**
     * Full-screen, focusable popup listing unavailable order items as pre-checked boxes; the
     * remove button drops the checked ones from the order.
     */
    public void showRemoveItemsPopup(final ArrayList<PaymentSummary> selectedItems, String orderType) {
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View mView = layoutInflaterAndroid.inflate(R.layout.popup_remove_menuitems, null);
        final PopupWindow popup = new PopupWindow(mView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        if (Build.VERSION.SDK_INT >= 3) {
            popup.setOutsideTouchable(true);
        }

        // Tapping the backdrop or Cancel dismisses without changing the order.
        mView.findViewById(R.id.relativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        mView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });


        // One params object is shared by every checkbox added below.
        LinearLayout.LayoutParams layoutParamFL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParamFL.rightMargin = 1;
        layoutParamFL.topMargin = 5;
        layoutParamFL.leftMargin = 12;

        LinearLayout linearLayoutRemoverItems = (LinearLayout) mView.findViewById(R.id.linearLayoutRemoverItems);
        int id = 0;
        final Map<CheckBox, PaymentSummary> selectedMenuItems = new HashMap<>();
        boolean isSelectionUpdated = false;
        String calStatus = "";
        String listedStatus = "";
        MenuItemService menuItemService = new MenuItemService(getActivity());
        for (PaymentSummary summary : selectedItems) {
            // Each item's status is resolved at the order's due date for its menu item's type id;
            // items returning "V" get no checkbox.
            calStatus = new CategoryAvailability(getActivity()).resolveStatus(new Date(orderDetails.getDueDate()), menuItemService.getItem(summary.getMenuId(), null).getSeats(), orderType);
            if ("V".equalsIgnoreCase(calStatus))
                continue;

            id = id + 1;
            CheckBox cb = new CheckBox(getActivity());
            cb.setId(id);
            cb.setChecked(true);
            // The checkbox label is the menu item's getAmount value as text.
            cb.setText("" + menuItemService.getItem(summary.getMenuId(), null).getCustomerName());
            cb.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.checkbox_selector));
            cb.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
            cb.setTypeface(null, Typeface.BOLD);
            cb.setPadding(10, 0, 0, 0);
            linearLayoutRemoverItems.addView(cb, layoutParamFL);
            // Links each checkbox to its item so the remove handler can find what to delete.
            selectedMenuItems.put(cb, summary);
            // Any listed item whose status is not "I" turns on the message, which quotes the status
            // of the first such listed item.
            if (!isSelectionUpdated && !"I".equalsIgnoreCase(calStatus)) {
                isSelectionUpdated = true;
                listedStatus = calStatus;
            }
        }
        if (isSelectionUpdated) {
            TextView textViewCalCatAssValMsg = (TextView) mView.findViewById(R.id.txtViewCalCatAssValMsg);
            textViewCalCatAssValMsg.setText("Please select " + listedStatus + " for following menus or for proceeding your order you need to remove these menus.");
        }
        mView.findViewById(R.id.btnRemoveMenuItems).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean updateService = false;
                // Checked items leave both the list and the stored order; clearing LocationPrefs
                // and dismissing happen whether or not anything was removed.
                for (CheckBox cb : selectedMenuItems.keySet()) {
                    if (cb.isChecked()) {
                        selectedItems.remove(selectedMenuItems.get(cb));
                        PaymentSummary summary = selectedMenuItems.get(cb);
                        new OrderItemService(getActivity()).removeOrderItem(summary.getId(), summary.getOrderId(), false);
                        updateService = true;
                    }
                }
                new LocationPrefs(getActivity()).clearSelection(null, null);
                popup.dismiss();
                // selectedItems still holds items skipped as "V", so they count here; an empty
                // order is removed and the menu list opened.
                int orderItemCount = selectedItems.size();
                if (orderItemCount <= 0) {
                    new OrderService(getActivity()).setDeliveryTimes(0, 0, "N", true);
                    new OrderService(getActivity()).removeOrder(0, AppSession.getInstance(getActivity()).getCurrentOrderId());
                    new OrderService(getActivity()).openMenuList();
                } else if (updateService) {
                    Intent in = new Intent(getActivity(), ReviewOrderActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.putExtra("appOrderId", AppSession.getInstance(getActivity()).getCurrentOrderId());
                    startActivity(in);
                }
            }
        });
        // Shown at the top-left with no gravity; its MATCH_PARENT size covers the screen.
        popup.showAtLocation(mView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Non-positive times are ignored, so nothing is saved for an unset slot.
     */
    public void applySlotTime(long ts) {
        if (ts <= 0) {
            return;
        }
        saveSlotTime(ts, false, null, getDeliveryType());
    }


    /**
     * Marks a carry-out start when now is before the first slot, the slot falls on today's day of
     * month and it is that first slot. Example: at 10:50 with a first slot of 11:00, choosing
     * 11:00 sets hasCarryOutOrder so saveSlotTime stores "Y".
     */
    public void onSlotClicked(TimeSlot timeSlot) {
        Calendar cal = timeSlot.getTime();
        long currentDate = TimeUtils.getAdjustedNow(getActivity()).getTime();
        if (currentDate < timeSlotList.get(0).getTime().getTimeInMillis() && cal.getTime().getDate() == TimeUtils.getAdjustedNow(getActivity()).getDate()) {
            if (timeSlotList.get(0).getTime().getTimeInMillis() == cal.getTimeInMillis())
                hasCarryOutOrder = true;
        }

        applySlotTime(cal.getTime().getTime());
        selectedTime = cal.getTime().getTime();
        // Storing the time in OrderService lets setupTimeSelection restore it and refreshSlots
        // reselect it later.
        new OrderService(getActivity()).setSelectedTimeSlot(selectedTime);

    }
}

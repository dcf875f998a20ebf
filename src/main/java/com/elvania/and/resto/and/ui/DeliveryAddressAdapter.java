/*
 * Shows saved delivery addresses, each held as a Dish, in a list and tracks which single one is
 * selected. getView fills the rows and wires an overflow menu that reports edit or delete to the
 * MenuCallback; in the new layout a row tap also toggles its checkbox. Checking a row starts
 * AddressSelectTask, which checks delivery eligibility in the background and then either marks the
 * row selected with its charges or clears it with an error. Selection state lives in
 * selectedPosition, selectedCheckBox and selectedChargesView, shared by getView, the click handler
 * and the task, and each outcome is reported to the ListView through performItemClick.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import app.config.AppSession;
import app.data.model.Dish;
import app.data.model.PaymentDetails;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.location.task.ErrorReportTask;
import app.order.service.DeliveryAddressService;
import app.order.service.OrderService;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DeliveryAddressAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    Context context = null;
    ArrayList<Dish> addresses;
    MenuCallback listener;
    /**
     * Views of the currently selected row, kept so that the next selection can uncheck and hide
     * them; both are null when nothing is selected.
     */
    CheckBox selectedCheckBox;
    TextView selectedChargesView;
    /**
     * Position of the selected row, or -1 for none; -1 is also the position passed to
     * performItemClick when a selection is cleared.
     */
    int selectedPosition = -1;
    boolean useNewLayout = false;
    /**
     * The getServings value of an address to preselect; getView selects the first row bound with
     * that value and then resets this to 0, so the preselection applies once. A value of 0 or less
     * means no preselection.
     */
    int pendingAddressId = 0;

    public DeliveryAddressAdapter(ArrayList<Dish> addresses, Context context, MenuCallback listener, boolean useNewLayout, int addrIdToSelect) {
        this.context = context;
        this.addresses = addresses;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.useNewLayout = useNewLayout;
        this.pendingAddressId = addrIdToSelect;
    }

    /**
     * Makes the view visible and writes "Free Delivery" when charges are 0 or less; otherwise it
     * writes the charge with the session currency symbol. The extra-fee line appears only when
     * extraCharges is positive and charges are also positive, because it is appended only in that
     * branch.
     */
    private void showDeliveryCharges(TextView txtViewDelCharges, float charges, float extraCharges){
        txtViewDelCharges.setVisibility(View.VISIBLE);
        String extraChargesInfo = "";
        if(extraCharges>0){
            extraChargesInfo = AppSession.getInstance(context).getCurrencySymbol() + TextUtils2.formatMoney(extraCharges)+" will be added as extra delivery fees as food total is less than "+AppSession.getInstance(context).getCurrencySymbol() + TextUtils2.formatMoney(AppSession.getInstance(context).getUnderValueThreshold());
        }
        txtViewDelCharges.setText("" + (charges > 0 ? "Delivery charges " + AppSession.getInstance(context).getCurrencySymbol() +TextUtils2.formatMoney(charges) +" will be added. \n" + extraChargesInfo : "Free Delivery"));
    }


    @Override
    public int getCount() {
        // A null list shows as empty.
        return (addresses!=null) ? addresses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Without a list this returns the position itself instead of an address; AddressSelectTask
        // casts the result to Dish, so it needs a list to be set.
        return (addresses!=null) ? addresses.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder = null;
        // Rows are inflated only for new views, and their child views are cached in an
        // AddressViewHolder tag; useNewLayout is set only in the constructor, so recycled rows
        // always match the layout.
        if (convertView == null) {
            convertView = inflater.inflate((useNewLayout) ? R.layout.listview_new_deladdress_new : R.layout.listview_deladdress, parent, false);
            holder = new AddressViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.txtAddressTitle);
            holder.detailsView = (TextView) convertView.findViewById(R.id.txtAddressDetails);
            holder.mobileView = (TextView) convertView.findViewById(R.id.txtAddressMobile);
            holder.chargesInfoView = (TextView) convertView.findViewById(R.id.txtViewDelChargesInfo);
            holder.overflowMenu = convertView.findViewById(R.id.overflowMenu);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxSelectAddress);
            convertView.setTag(holder);
        } else{
            holder = (AddressViewHolder)convertView.getTag();
        }

        final Dish address = addresses.get(position);

        // The details text is the thumbnail value on its own line, then code, unit and color
        // joined by commas, skipping blank parts; code "A" and unit "5" with no color give "A,5,".
        StringBuilder sb = new StringBuilder();
        sb.append(address.getThumbnail()).append("\n");
        if(!AppUtil.isBlank(address.getCode())){
            sb.append(""+address.getCode()).append(",");
        }
        if(!AppUtil.isBlank(address.getUnit())){
            sb.append(address.getUnit()).append(",");
        }
        if(!AppUtil.isBlank(address.getColor())) {
            sb.append(""+address.getColor());
        }

        // The title is the category alone, or the category with the notes in parentheses; the
        // title view is hidden when the category is blank.
        holder.titleView.setText((AppUtil.isBlank(address.getNotes())) ? address.getCategory() : address.getCategory()+"("+address.getNotes()+")");
        holder.detailsView.setText(sb.toString());
        holder.titleView.setVisibility((AppUtil.isBlank(address.getCategory()))? View.GONE : View.VISIBLE);
        // The mobile line formats getSize and, when present, getBrand as phone numbers separated
        // by a comma.
        holder.mobileView.setText(PhoneNumberUtils.formatNumber(address.getSize())+((!AppUtil.isBlank(address.getBrand()))? ", "+PhoneNumberUtils.formatNumber(address.getBrand()) : ""));

        // The menu button carries the address's getServings value as its tag; the click handler
        // reads it back as the id sent to the callback.
        holder.overflowMenu.setTag(address.getServings());

        // The session's delivery address is looked up on every row bind; while it exists and its
        // notes are "LOCATIONS", each row bound has its overflow menu hidden.
        Dish addressFromDb = (AppSession.getInstance(context).getDeliveryAddressId() == 0) ? null : new DeliveryAddressService(context).getAddress(AppSession.getInstance(context).getDeliveryAddressId());
        if(addressFromDb != null && "LOCATIONS".equalsIgnoreCase(addressFromDb.getNotes())){
            holder.overflowMenu.setVisibility(View.GONE);
        }else {
            holder.overflowMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = (int) view.getTag();
                    PopupMenu popup = new PopupMenu(context, view);
                    popup.getMenuInflater().inflate(R.menu.addressmenu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // 2 = edit address, 1 = delete address
                            listener.onMenuSelected(0, (item.getItemId() == R.id.action_menu_edit) ? 2 : 1, id);
                            // Returning false leaves the menu click unconsumed after the callback
                            // has already run.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }


        // Only the new layout supports row selection; the old layout gets no row click handler or
        // checkbox state here.
        if(useNewLayout){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardView cardAddress = (CardView) view.findViewById(R.id.cardviewAddress);
                    CheckBox chkBoxSelectAddr = (CheckBox) view.findViewById(R.id.checkBoxSelectAddress);
                    // Tapping a different row first unchecks and hides the previous selection;
                    // tapping the selected row again only toggles it off below.
                    if(selectedCheckBox!=null && selectedPosition != position){
                        selectedCheckBox.setChecked(false);
                    }

                    if(selectedChargesView !=null && selectedPosition != position){
                        selectedChargesView.setVisibility(View.GONE);
                    }

                    TextView chargesView = (TextView) view.findViewById(R.id.txtViewDelChargesInfo);
                    chkBoxSelectAddr.toggle();
                    // Checking does not select yet: AddressSelectTask validates the address and
                    // sets the selection fields only when it finishes. Unchecking clears them at
                    // once and reports position -1 to the list.
                    if(chkBoxSelectAddr.isChecked()) {
                        new AddressSelectTask((Activity) context, true, position, view, (ListView) parent, chkBoxSelectAddr, chargesView).execute();
                    } else {
                        selectedCheckBox = null;
                        selectedPosition = -1;
                        selectedChargesView = null;
                        chargesView.setVisibility(View.GONE);
                        ((ListView) parent).performItemClick(view, selectedPosition, 0);
                    }
                }
            });



            // On bind, a row shows as unselected unless it is the selected position or matches
            // pendingAddressId. A match selects it, unchecks the previous checkbox, hides the
            // previous charges and clears pendingAddressId.
            if(selectedPosition != position && (pendingAddressId <= 0 || pendingAddressId != address.getServings())){
                holder.chargesInfoView.setVisibility(View.GONE);
                CheckBox chkBox1 = (CheckBox) convertView.findViewById(R.id.checkBoxSelectAddress);
                chkBox1.setChecked(false);
            } else {
                if(selectedCheckBox != null) {
                    selectedCheckBox.setChecked(false);
                }
                CheckBox chkBox1 = (CheckBox) convertView.findViewById(R.id.checkBoxSelectAddress);
                chkBox1.setChecked(true);
                selectedCheckBox = chkBox1;
                pendingAddressId = 0;
                selectedPosition = position;
                if(selectedChargesView !=null){
                    selectedChargesView.setVisibility(View.GONE);
                }
                selectedChargesView = holder.chargesInfoView;
                showDeliveryCharges(holder.chargesInfoView, address.getRating(), address.getMargin());
            }
        }
        final CardView cardAddress = (CardView) convertView.findViewById(R.id.cardviewAddress);
        // The card background follows the checkbox: checked gives the light red color and
        // unchecked gives white.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                cardAddress.setCardBackgroundColor((b) ? context.getResources().getColor(R.color.veryLightRedBag) : context.getResources().getColor(R.color.white));
            }
        });

        return convertView;
    }


    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups.
     */
    static class AddressViewHolder {
        TextView titleView;
        TextView detailsView;
        TextView mobileView;
        TextView chargesInfoView;
        View overflowMenu;
        CheckBox checkBox;
    }

    /**
     * Validates one address off the main thread for the row at position, then updates the shared
     * selection state when it finishes. The address is read through getItem in the constructor, so
     * it comes from the list as it stands when the task is created.
     */
    public class AddressSelectTask extends BaseTask{
        int position;
        View itemView;
        ListView listView;
        CheckBox checkBox;
        TextView chargesView;
        Dish address;
        String errorMessage = null;
        boolean deliverable = false;

        public AddressSelectTask(Activity activity, boolean displayProgress, int position,
                                 View itemView, ListView listView, CheckBox checkBox, TextView chargesView) {
            super(activity, displayProgress, false);
            this.position = position;
            this.itemView = itemView;
            this.listView = listView;
            this.checkBox = checkBox;
            this.chargesView = chargesView;
            address = (Dish) getItem(position);
        }

        @Override
        protected void onPostExecute(Void v){
            super.onPostExecute(v);
            // With delivery on and order type "DS", an address not confirmed deliverable fails even
            // without an error message, using a default message.
            if(!deliverable && "Y".equals(AppSession.getInstance(appContext).getValidateDeliveryFlag()) && "DS".equalsIgnoreCase(AppSession.getInstance(appContext).getDeliveryServiceType())){
                errorMessage = !AppUtil.isBlank(errorMessage) ? errorMessage : "We don't provide delivery for this location. Sorry for inconvenience. You can place carry out order.";
            }
            // A non-blank error clears the selection, shows the error in the row's charges view
            // and in a toast, and reports position -1 to the list. It also sends an error report
            // for the address and, when an order is open, calls updateOrderTotals for that order
            // with zero values.
            if(!AppUtil.isBlank(errorMessage)){
                selectedCheckBox = null;
                selectedPosition = -1;
                chargesView.setText(errorMessage);
                chargesView.setVisibility(View.VISIBLE);
                selectedChargesView = chargesView;
                checkBox.setChecked(false);
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                listView.performItemClick(itemView, selectedPosition, 0);
                new ErrorReportTask(activity, address, errorMessage).execute();
                // update totals of the open order
                if(AppSession.getInstance(appContext).getCurrentOrderId() > 0) {
                    new OrderService(appContext).updateOrderTotals(AppSession.getInstance(appContext).getCurrentOrderId(), 0, 0.0F, 0.0F, 0.0);
                }
            } else {
                // On success this row becomes the selection, its charges from getRating and
                // getMargin are shown, and the real position is reported to the list.
                selectedPosition = position;
                selectedCheckBox = checkBox;
                showDeliveryCharges(chargesView, address.getRating(), address.getMargin());
                selectedChargesView = chargesView;
                listView.performItemClick(itemView, selectedPosition, 0);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The eligibility check runs first, and any message it returns ends the method. Only
            // when there is no message, the validation flag is "Y" and the service type is "DS" is
            // the address also validated against the open order's subtotal and an estimated ready
            // time.
            errorMessage = new DeliveryAddressService(appContext).checkDeliveryEligibility(address, useNewLayout);
            if(AppUtil.isBlank(errorMessage) && "Y".equals(AppSession.getInstance(context).getValidateDeliveryFlag()) && ("DS".equalsIgnoreCase(AppSession.getInstance(context).getDeliveryServiceType()))){
                PaymentDetails details = new OrderService(context).findOrder(AppSession.getInstance(context).getCurrentOrderId(), null, -1, false, 0);
                // The ready time is the adjusted current time plus the prep time for the order's
                // unit: 20 minutes of prep adds 20*60*1000 = 1,200,000 ms.
                long now = TimeUtils.getAdjustedNow(context).getTime();
                int prepTimeMin = new OrderService(context).getPrepTimeMinutes(details.getUnit());
                Calendar calendar = TimeUtils.getCalendar(context, TimeUtils.getAdjustedNow(context));
                calendar.setTimeInMillis(now);
                now = calendar.getTimeInMillis()+(prepTimeMin*60*1000);
                // A ServiceException becomes the error message and leaves deliverable false, which
                // onPostExecute then shows.
                try{
                    deliverable = new DeliveryAddressService(activity).validateDeliveryAddress(address.getRank(), address.getServings(), details.getSubtotal(), now, "", "", "", "", "");
                } catch (ServiceException e) {
                    errorMessage =  e.getMessage();
                }
            }
            return null;
        }
    }
}

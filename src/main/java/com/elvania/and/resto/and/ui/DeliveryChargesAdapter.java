/*
 * Turns a list of Portion rows into a delivery-charge table: rank 1 gives the heading row, rank 2
 * gives the column-label row and every other rank gives a charge row. isSoldOut on a row picks
 * zip-code mode (getLabel holds the zip code) or distance mode (getStock holds metres). getTax is
 * the minimum order amount and getMargin its upper bound. getPrice is the charge, and a unit of
 * "P" makes it a percentage. Item rows read the row above them, so the list must start with a
 * header or sub-header row. allChargesZero is shared by the sub-header and item rows, so both show
 * or hide the minimum-amount column together.
 */
package com.elvania.and.resto.and.ui;

import android.text.TextUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSession;
import app.data.model.Portion;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

class DeliveryChargesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    ArrayList<Portion> items;
    Context context;

    public DeliveryChargesAdapter(Context context, ArrayList<Portion> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * True only if the list is non-empty and every getTax is 0. Taxes [0, 0] give true, [0, 5]
     * give false, and an empty list gives false because the loop never sets the flag.
     */
    public boolean allChargesZero(){
        boolean allChargesZero = false;

        for (Portion portion : items) {
            if(portion.getTax() != 0){
                allChargesZero= false;
                break;
            }

            allChargesZero = true;
        }

        return allChargesZero;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's rank is used directly as the view type that onCreateViewHolder switches on.
        return items.get(position).getRank();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            itemViewHolder.bind();
        }else if(holder instanceof HeaderViewHolder) {
            HeaderViewHolder orderViewHolder = (HeaderViewHolder)holder;
            orderViewHolder.bind();
        }else{
            SubHeaderViewHolder subHeaderViewHolder = (SubHeaderViewHolder)holder;
            subHeaderViewHolder.bind();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the heading and type 2 the column labels. Every other value, including the
        // rank 0 of plain charge rows, inflates a charge row.
        if (viewType == 1) {
            View orderView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_del_charge, parent, false);
            return new HeaderViewHolder(orderView);
        } else if (viewType == 2) {
            View orderView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.subheader_del_charge, parent, false);
            return new SubHeaderViewHolder(orderView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_delcharges_info_new, parent, false);
            return new ItemViewHolder(itemView);
        }
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerLabel = itemView.findViewById(R.id.txtHeader);
        }

        public void bind(){
            // The heading reads its own row's isSoldOut flag to choose the zip-code or distance
            // wording.
            if(items.get(this.getAdapterPosition()).isSoldOut()){
                headerLabel.setText("Delivery Charges by Zip Code");
            }else{
                headerLabel.setText("Delivery Charges by Distance");
            }
        }
    }

    public class SubHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView chargeByLabel;
        TextView minAmountLabel;

        public SubHeaderViewHolder(View itemView) {
            super(itemView);
            this.chargeByLabel = itemView.findViewById(R.id.txtviewLblDelChargeBy);
            TextView chargesLabel = itemView.findViewById(R.id.txtviewLblDelCharges);
            this.minAmountLabel = itemView.findViewById(R.id.txtviewLblDelMinAmt);
        }

        public void bind(){
            if(items.get(this.getAdapterPosition()).isSoldOut()){
                chargeByLabel.setText("Zip Code");
            }else{
                chargeByLabel.setText("Distance");
            }
            // Hides the minimum-amount label when no row has a minimum, matching the item rows
            // below.
            if(allChargesZero()){
                minAmountLabel.setVisibility(View.GONE);
            }else{
                minAmountLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView chargeByView;
        TextView chargeView;
        TextView minAmountView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.chargeByView = itemView.findViewById(R.id.txtviewDelChargeBy);
            this.chargeView = itemView.findViewById(R.id.txtviewDelCharges);
            this.minAmountView = itemView.findViewById(R.id.txtviewDelMinAmt);
            TableLayout delByTotalTableLayout = itemView.findViewById(R.id.tblayoutDelChargesByTotal);
        }

        public void bind() {
            String currency = AppSession.getInstance(context).getCurrencySymbol();
            if(allChargesZero()){
                minAmountView.setVisibility(View.GONE);
            }else{
                minAmountView.setVisibility(View.VISIBLE);
            }

            Portion item = items.get(this.getAdapterPosition());
            // Reads the row above, so an item row at position 0 would throw. The header row comes
            // first to prevent this.
            Portion prevItem = items.get(this.getAdapterPosition() - 1);
            // the previous row only counts when it is a plain row for the same zip code or distance
            if(prevItem.getRank() == 0) {
                if (item.isSoldOut()) {
                    if (!item.getLabel().trim().equalsIgnoreCase(prevItem.getLabel().trim())) {
                        prevItem = null;
                    }
                } else {
                    if (item.getStock() != prevItem.getStock()) {
                        prevItem = null;
                    }
                }
            }else{
                prevItem = null;
            }

            if(item.isSoldOut()){
                chargeByView.setText(item.getLabel());
            }else{
                // distance is stored in metres
                double range;
                String uom;
                // getStock is converted to the chosen unit. For example, 3218.688 metres in miles
                // is 3218.688 / 1609.344 = 2.
                if ("Km".equals(AppSession.getInstance(context).getDistanceUnit())) {
                    range = 1000;
                    uom = "Km";
                } else {
                    range = 1609.344;
                    uom = "mi";
                }

                chargeByView.setText(TextUtils2.formatMoney(item.getStock() / range) + " " + uom);
            }

            // A margin below 10000 is a real upper bound and gives a range such as minimum 20 and
            // margin 50, shown as "20 - 50" with the currency before each. A larger margin counts
            // as open-ended.
            if (item.getTax() > 0 && item.getMargin() < 10000) {
                minAmountView.setText(currency + TextUtils2.formatMoney(item.getTax()) + " - " + currency + TextUtils2.formatMoney(item.getMargin()));
            }else if (item.getTax() > 0){
                // An open-ended minimum gets the "Above" prefix only when the previous row is a
                // plain row for the same zip code or distance. That row would hold the lower tier
                // of the same tier list.
                if((prevItem != null && ((item.getStock() == prevItem.getStock() || TextUtils.equals(item.getLabel(), prevItem.getLabel()))))){
                    minAmountView.setText("Above " + currency + TextUtils2.formatMoney(item.getTax()));
                }else{
                    minAmountView.setText(currency + TextUtils2.formatMoney(item.getTax()));
                }
            }else{
                // A minimum of 0 still shows the currency followed by the formatted 0.
                minAmountView.setText(currency + TextUtils2.formatMoney(item.getTax()));
            }

            // Percentage charges are shown as the raw price with "%", without money formatting.
            if ("P".equals(item.getUnit())) chargeView.setText(item.getPrice() + "%");
            else chargeView.setText(currency + TextUtils2.formatMoney(item.getPrice()));

            // Runs after the text was set, so a price of zero or less always replaces it with
            // "FREE DELIVERY".
            if (item.getPrice() <= 0f) {
                chargeView.setText("FREE DELIVERY");
            }

        }
    }
}

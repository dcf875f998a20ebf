/*
 * Shows purchasable vouchers in a RecyclerView and filters them by maximum quantity. The adapter
 * keeps a snapshot of the starting list in allVouchers and displays the list it was given. The
 * filter clears and refills that list, so the caller's list changes too. Each row shows name,
 * note, price, days left and stock, and switches to a sold-out layout at zero quantity. View
 * details opens a web page for the voucher, while buy taps and list changes are passed to the
 * VoucherActionListener.
 */
package com.elvania.and.resto.and.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppNavigator;
import app.config.AppSession;
import app.order.service.ServerUrl;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.HashSet;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder> implements Filterable {

    /**
     * The list being displayed. It is the caller's own list, rewritten in place by publishResults.
     */
    ArrayList<VoucherData> vouchers;
    /**
     * A separate list filled with the vouchers present at construction; every filter pass draws
     * from it, and later changes to the caller's list don't reach it.
     */
    ArrayList<VoucherData> allVouchers;

    FragmentActivity fragment = null;

    VoucherActionListener listener;

    public VoucherAdapter(ArrayList<VoucherData> vouchers, FragmentActivity fragment, VoucherActionListener listener) {
        this.fragment = fragment;
        this.allVouchers = new ArrayList<>();
        allVouchers.addAll(vouchers);
        this.vouchers = vouchers;

        AppSession.getInstance(fragment).getCurrencySymbol();
        TimeUtils.getDateFormat(fragment, "dd MMM yyyy");
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(VoucherViewHolder holder, int position) {
        // The voucher is taken from the holder's current adapter position.
        VoucherData vData = vouchers.get(holder.getAdapterPosition());
        holder.restaurantName.setText(vData.getName());
        holder.description.setText(vData.getNote());
        // A quantity above 0 shows the stock, buy button, divider lines, days left and details
        // link, and hides the sold-out label. A quantity of 0 or less does the opposite.
        if (vData.getQuantity() > 0) {
            holder.remainingQty.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.layoutLine.setVisibility(View.VISIBLE);
            holder.layoutLine1.setVisibility(View.VISIBLE);
            holder.daysLeft.setVisibility(View.VISIBLE);
            holder.soldOut.setVisibility(View.GONE);
            holder.viewDetails.setVisibility(View.VISIBLE);

        } else {
            holder.remainingQty.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.GONE);
            holder.daysLeft.setVisibility(View.GONE);
            holder.layoutLine.setVisibility(View.GONE);
            holder.layoutLine1.setVisibility(View.GONE);
            holder.viewDetails.setVisibility(View.GONE);
            holder.soldOut.setVisibility(View.VISIBLE);
        }
        // The expression is evaluated left to right, so daysLeft + 1 is added as numbers before
        // being joined to the text. For example, 2 days until the date gives "3 days left".
        long daysLeft = TimeUtils.getDaysUntil(fragment, vData.getDate());
        holder.daysLeft.setText(daysLeft + 1 + " days left");
        holder.remainingQty.setText("Only "+vData.getQuantity()+ " left");
        // The price is formatted with the session currency symbol, read again on every bind.
        holder.price.setText(TextUtils2.formatCurrency(vData.getPrice(), AppSession.getInstance(fragment).getCurrencySymbol()));
    }


    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_voucher4buy, parent, false);
        return new VoucherViewHolder(view);
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A non-empty constraint is split on commas, and a voucher is kept when its max
                // quantity as text equals one of the parts; "1,5" keeps vouchers with max quantity
                // 1 or 5. The parts aren't trimmed, so "1, 5" matches only 1. A null or empty
                // constraint restores every voucher in allVouchers.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<VoucherData> searchResults = new ArrayList<>();
                    String constraintString = constraint.toString();
                    String[] searchStrArry = constraintString.split(",");
                    HashSet<String> filterType = new HashSet<>(com.google.android.gms.common.util.CollectionUtils.listOf(searchStrArry));
                    for (int i = 0; i < allVouchers.size(); i++) {
                        if (filterType.contains(String.valueOf(allVouchers.get(i).getMaxQuantity()))) {
                            searchResults.add(allVouchers.get(i));
                        }
                    }
                    results.values = searchResults;
                } else {
                    results.values = allVouchers;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The displayed list is refilled in place and passed to the listener before the
                // RecyclerView is told to redraw.
                vouchers.clear();
                vouchers.addAll((ArrayList<VoucherData>) results.values);
                listener.onVouchersUpdated(vouchers);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    public class VoucherViewHolder extends RecyclerView.ViewHolder {
        TextView restaurantName;
        LinearLayout layoutLine;
        LinearLayout layoutLine1;
        TextView description;
        TextView price;
        TextView remainingQty;
        TextView daysLeft;
        TextView viewDetails;
        TextView soldOut;
        Button buyButton;

        public VoucherViewHolder(View itemView) {
            super(itemView);
            restaurantName = (TextView) itemView.findViewById(R.id.txtViewRestaurantName);
            layoutLine = (LinearLayout) itemView.findViewById(R.id.layoutline);
            layoutLine1 = (LinearLayout) itemView.findViewById(R.id.layoutline1);
            description = (TextView) itemView.findViewById(R.id.txtViewDescription);
            remainingQty = (TextView) itemView.findViewById(R.id.txtViewRemainingQty);
            soldOut = (TextView) itemView.findViewById(R.id.tvsoldoutcount);
            price = (TextView) itemView.findViewById(R.id.tvVoucherPrise);
            daysLeft = (TextView) itemView.findViewById(R.id.tvVoucherDaysLeft);
            soldOut = (TextView) itemView.findViewById(R.id.tvSoldOut);
            buyButton = (Button) itemView.findViewById(R.id.btnBuyVoucher);
            viewDetails = (TextView) itemView.findViewById(R.id.tvViewDetails);
            // Both click handlers read the current adapter position and do nothing when it is
            // NO_POSITION, which RecyclerView reports while the row is not bound to an item, such
            // as during removal.
            viewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ServerUrl sURL = new ServerUrl(fragment);
                    // The voucher id is Base64-encoded by AppUtil, sent as the vid parameter of a
                    // page under the server's base URL, and opened in a web view titled Voucher
                    // Details.
                    String url = sURL.getBaseUrl() + "hmpg/default/imvp.jsp?"
                            + "vid=" + AppUtil.base64Encode(String.valueOf(vouchers.get(pos).getId()));
                    AppNavigator.openWebView(fragment, url, "Voucher Details");
                }
            });
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Buying is left to the listener, which receives the voucher at the clicked
                    // position.
                    listener.onBuyClicked(vouchers.get(pos));
                }
            });
        }
    }

    /**
     * Callbacks to the host: onBuyClicked runs for a buy tap, and onVouchersUpdated receives the
     * displayed list after each filter pass.
     */
    public interface VoucherActionListener {
        public void onBuyClicked(VoucherData vData);
        public void onVouchersUpdated(ArrayList<VoucherData> vList);
    }
}

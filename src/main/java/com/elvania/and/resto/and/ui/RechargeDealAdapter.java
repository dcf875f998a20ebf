/*
 * Binds a list of Booking entries to rows that each show a name and a button; a tap on the button
 * looks up that row's Booking and passes it to the listener's onEntryRemoved. Rows are recycled
 * through a small view holder kept in each view's tag.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;

import app.util.ThemeColors;
import app.data.model.Booking;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class RechargeDealAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    ArrayList<Booking> recharges;
    private GcHistoryListener listener;

    public RechargeDealAdapter(ArrayList<Booking> recharges, Context context, GcHistoryListener listener) {
        this.recharges = recharges;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        int color = ThemeColors.getColor2(context, "APP_CUST_THEME_COLOR");
        int headerTextColor = ThemeColors.getColor2(context, "APP_CUST_HEADER_TEXT_COLOR");
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return (recharges != null) ? recharges.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (recharges != null) ? recharges.get(position) : position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        RechargeDealViewHolder holder;
        // A new row is inflated only when there is no view to reuse; otherwise the holder saved in
        // the tag skips the lookups.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.listview_recharge_deal, null);
            holder = new RechargeDealViewHolder();
            holder.nameView = (CheckedTextView) vi.findViewById(android.R.id.text1);
            holder.buyButton = (Button) vi.findViewById(R.id.btnRechargeDeal);
            vi.setTag(holder);
        }else {
            holder = (RechargeDealViewHolder) vi.getTag();
        }

        Booking r = recharges.get(position);

        holder.nameView.setText(r.getName());

        // Recycled rows keep the button from an earlier position, so the tag is rewritten on every
        // bind and read only when clicked.
        holder.buyButton.setTag(position);
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Booking r = (Booking)getItem((int)(view.getTag()));
                listener.onEntryRemoved(r);
            }
        });

        return vi;
    }

    static class RechargeDealViewHolder {
        CheckedTextView nameView;
        Button buyButton;
    }

}

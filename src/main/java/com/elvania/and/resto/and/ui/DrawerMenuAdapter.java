/*
 * Fills the search drawer list from Seating items, where each row shows the item's label as text
 * and uses its guests value as the icon's drawable resource id. Rows are recycled through a holder
 * stored in the view tag, so each view is looked up only once.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.model.Seating;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter {
    private ArrayList<Seating> items;
    private LayoutInflater inflater;

    public DrawerMenuAdapter(ArrayList<Seating> items, Context context) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        // Returns null, not an exception, when no list was given.
        return items != null ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemViewHolder holder;
        View v = null;

        // Only newly inflated rows look up their views; recycled ones take the holder from the
        // tag.
        if (null == convertView) {
            v = inflater.inflate(R.layout.listview_searchdrawer_item_layout, parent, false);
            holder = new DrawerItemViewHolder();
            holder.nameView = (TextView) v.findViewById(R.id.txtViewRestoOption);
            holder.iconView = (ImageView) v.findViewById(R.id.imgViewDrawerItem);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (DrawerItemViewHolder) v.getTag();
        }

        Seating item = items.get(position);
        holder.nameView.setText(item.getLabel());
        // The guests number is used directly as a drawable resource id, so it must name an
        // existing drawable.
        holder.iconView.setImageResource(item.getGuests());

        return v;
    }

    static class DrawerItemViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}

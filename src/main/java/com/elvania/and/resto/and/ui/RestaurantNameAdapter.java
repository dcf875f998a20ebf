/*
 * Adapts a list of OfferRule objects for an AdapterView, showing each rule's getSourceId as one
 * line of text in the listview_restname4credits layout. A null list yields zero rows.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.data.model.OfferRule;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class RestaurantNameAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<OfferRule> items;

    public RestaurantNameAdapter(ArrayList<OfferRule> items, Context context){
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items != null) ? items.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, not a value taken from the OfferRule.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RestNameViewHolder viewHolder;

        // A row is inflated only when no recycled view is passed in; the holder kept in the view's
        // tag spares later binds the findViewById lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_restname4credits, parent, false);
            viewHolder = new RestNameViewHolder();
            viewHolder.nameText = convertView.findViewById(R.id.txtViewRestName4Credit);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (RestNameViewHolder) convertView.getTag();
        }

        OfferRule rest = items.get(position);
        viewHolder.nameText.setText(rest.getSourceId());

        return convertView;
    }

    private static class RestNameViewHolder {
        TextView nameText;
    }
}

/*
 * Shows a list of Dish items, displaying each dish's category text in the Poppins regular
 * typeface. getView recycles rows by keeping a CompanyRowHolder in the view tag, so the TextView
 * is looked up only once per inflated row.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.data.model.Dish;
import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class CompanyListAdapter extends BaseAdapter {

    ArrayList<Dish> companies;
    LayoutInflater inflater = null;
    Context context = null;

    public CompanyListAdapter(Context context, ArrayList<Dish> companies) {
        super();
        this.companies = companies;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return companies != null ? companies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With a null list, the position itself is returned. getCount is 0 in that case, so
        // getView never casts it.
        return companies != null ? companies.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyRowHolder rowHolder;

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // attached.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.company_list_spinner_row, parent, false);
            rowHolder = new CompanyRowHolder(convertView);
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (CompanyRowHolder) convertView.getTag();
        }
        Dish item = (Dish) getItem(position);
        rowHolder.nameView.setText(item.getCategory());

        // The typeface is loaded again on every bind, including for recycled rows.
        Typeface type = AppUtil.loadTypeface(context, "poppins-regular.ttf");
        rowHolder.nameView.setTypeface(type);

        return convertView;
    }

    private class CompanyRowHolder {
        TextView nameView;

        public CompanyRowHolder(View row){
            this.nameView = row.findViewById(R.id.tvCompanylist);
        }
    }

}

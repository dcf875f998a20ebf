/*
 * Adapts a list of LabeledCode categories for a list view, showing each label in a recycled row
 * and switching a separator line on or off per row.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.data.model.LabeledCode;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

	/**
	 * May be null, in which case the adapter reports zero rows.
	 */
	ArrayList<LabeledCode> categories;
	LayoutInflater inflater;

	public CategoryAdapter(Context ctx, ArrayList<LabeledCode> categories) {
		this.categories = categories;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override public LabeledCode getItem(int position) {
		return (categories != null) ? categories.get(position) : null;
	}

	@Override public int getCount() {
		return (categories != null) ? categories.size() : 0;
	}

	@Override public long getItemId(int position) {
		return (categories != null) ? categories.size() : 0;
	}

	/**
	 * Rows are inflated once, and their label and line views are cached in a CategoryViewHolder
	 * tag so that recycled views skip findViewById.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder vh;
        if (convertView == null) {
            // The row is inflated without a parent, so the root layout params of
            // item_category_layout are not applied.
            convertView = inflater.inflate(R.layout.item_category_layout, null);
            vh = new CategoryViewHolder();
            vh.label = (TextView) convertView.findViewById(R.id.text1);
            vh.line = convertView.findViewById(R.id.viewline);
            convertView.setTag(vh);
        } else{
            vh = (CategoryViewHolder) convertView.getTag();
        }

        // The separator line is shown only for the category with code -1
        LabeledCode code=getItem(position);
		if (code.getCode()==-1)
        {
            vh.line.setVisibility(View.VISIBLE);
        }else{
            vh.line.setVisibility(View.GONE);
        }

        // Visibility and text are reset on every call because a recycled row may still show
        // another category's values.
        vh.label.setText(code.getLabel());
		return convertView;
	}

    static class CategoryViewHolder {
        TextView label;
        View line;
    }
}

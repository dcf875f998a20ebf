/*
 * Builds menu rows from Seating items. An item with floor 1 is a section header that shows only
 * its label. Every other item shows a label, an icon, a divider and, for the "Notifications" row,
 * a badge with the current banner count. Each holder keeps the MenuItemType from getTable(). This
 * adapter is the click listener for every row and passes a non-null item to the ItemClickListener.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.data.model.Seating;
import app.order.service.BannerManager;
import app.config.AppSession;
import app.util.TimeUtils;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter implements View.OnClickListener {

    ArrayList<Seating> items;
    Context context = null;
    LayoutInflater inflater = null;
    /**
     * Overwritten on each getView call; it only holds the row currently being bound.
     */
    MenuItemHolder holder;
    ItemClickListener itemClickListener;

    public MenuListAdapter(Context context, ArrayList<Seating> items, ItemClickListener itemClickListener) {
        super();
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (items != null) ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.listview_more_offer_list_layout_new, viewGroup, false);

            holder = new MenuItemHolder();
            holder.rootLayout = (ConstraintLayout) view.findViewById(R.id.relativeLayout);
            holder.labelView = (TextView) view.findViewById(R.id.textViewProfileMenu);
            holder.iconView = (ImageView) view.findViewById(R.id.imageViewProfile);
            holder.headerView = (TextView) view.findViewById(R.id.txtViewHeader);
            holder.dividerView = view.findViewById(R.id.line);
            holder.badgeView = (TextView) view.findViewById(R.id.txtViewNotification);
            view.setTag(holder);
        } else {
            holder = (MenuItemHolder) view.getTag();
        }

        // Read directly from items. With a null list, getCount is 0, so this line is never
        // reached.
        Seating seating = items.get(i);
        if (seating.getFloor() == 1) {
            holder.rootLayout.setVisibility(View.GONE);
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerView.setText(seating.getLabel());
            holder.headerView.setTextColor(context.getResources().getColor(R.color.newBtnBag1));
            // Headers also carry getTable(), so a header with a non-null table is clickable as
            // well.
            holder.menuItem = seating.getTable();
        } else {
            int count;

            // The count is computed only for the "Notifications" row, on every bind, for the
            // session's restaurant at the adjusted current time. A count of 3 shows as "3".
            if (seating.getLabel().equals("Notifications") &&
                    (count = new BannerManager(context).countBanners(AppSession.getInstance(context).getRestaurantId(), TimeUtils.getAdjustedNow(context).getTime())) > 0) {
                holder.badgeView.setText("" + count);
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because a recycled view may still show a badge from an earlier
                // row.
                holder.badgeView.setVisibility(View.GONE);
            }
            holder.rootLayout.setVisibility(View.VISIBLE);
            holder.labelView.setText(seating.getLabel());
            // getGuests() is used as a drawable resource id, and getNumber() below as a View
            // visibility constant.
            holder.iconView.setImageResource(seating.getGuests());
            holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.carbon_black1), PorterDuff.Mode.MULTIPLY);
            holder.headerView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(seating.getNumber());
            holder.menuItem = seating.getTable();

            holder.dividerView.setBackgroundResource(R.drawable.dotted_border_darkgray);
        }

        // onClick finds the row's item through the holder in the view tag.
        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        MenuItemType menuItem = ((MenuItemHolder) v.getTag()).menuItem;
        if (menuItem != null) {
            itemClickListener.onItemClick(menuItem);
        }

    }

    static class MenuItemHolder {
        ImageView iconView;
        TextView labelView;
        TextView headerView;
        ConstraintLayout rootLayout;
        View dividerView;
        MenuItemType menuItem;
        TextView badgeView;
    }

    interface ItemClickListener {
        public void onItemClick(MenuItemType item);
    }
}

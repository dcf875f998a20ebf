/*
 * Fills a list of menu categories, one row per Product, using a themed label and, when the base
 * class's flagEnabled is true, an icon fetched from the server. Rows inflate once and keep their
 * holder in the view's tag for reuse. A Product whose getPosition is -11 is drawn as the localized
 * all-menus entry instead of a category.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.ThemeColors;
import app.data.model.Product;
import app.order.service.ServerUrl;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class MenuCategoryAdapter extends BaseListAdapter {
	private ArrayList<Product> items;
	
	public MenuCategoryAdapter(ArrayList<Product> items, Context context, PopupWindow popupWindow) {
		super(context, popupWindow);
		this.items = items;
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
		// The item id is the Product's getPosition, so the all-menus entry reports an id of -11.
		return (items != null) ? items.get(position).getPosition() : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MenuCategoryViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_menu_category_layout, parent, false);
			
			viewHolder = new MenuCategoryViewHolder();
			
			viewHolder.label = convertView.findViewById(R.id.txtViewShortDesc);
			viewHolder.label.setTextColor(ThemeColors.getColor2(context, "APP_CUST_DRAWERCOLOR_PRESSED"));
			viewHolder.icon = convertView.findViewById(R.id.imageViewItem);

			// The icon is hidden once at inflation, and recycled views keep that state; while
			// flagEnabled is false, later binds also skip all icon work.
			if (!flagEnabled) {
				viewHolder.icon.setVisibility(View.GONE);
			}
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MenuCategoryViewHolder) convertView.getTag();
		}
		
		Product product = items.get(position);
		// -11 marks the "all menus" entry
		if (product.getPosition() != -11) {
			viewHolder.label.setText(product.getSku());
			if (flagEnabled) {
				// Server base URL plus FileRendererServlet with the Product's getTagline as the
				// file name.
				String url = new ServerUrl(context).getBaseUrl() + "FileRendererServlet?fileName=" + product.getTagline();
				imageLoader.displayImage(url, viewHolder.icon);
			}

			viewHolder.label.setPadding(0,0,0,0);
		} else {
			viewHolder.label.setText(context.getResources().getString(R.string.lblAllMenus));
			if (flagEnabled) {
				// Clearing both the background and the bitmap keeps a recycled view from showing
				// an icon left over from an earlier category row.
				viewHolder.icon.setBackgroundResource(0);
				viewHolder.icon.setImageBitmap(null);
			}
		}
		
		return convertView;
	}
	
	static class MenuCategoryViewHolder {
		TextView label;
		ImageView icon;
	}
}

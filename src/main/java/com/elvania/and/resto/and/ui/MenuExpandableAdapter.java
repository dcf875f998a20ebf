/*
 * Feeds an ExpandableListView with menu categories as groups and their items as children. Groups
 * follow the categories list in order, and each group's children are looked up in
 * childrenByCategory under that category's getPosition() value. The constructor reads display
 * settings once from AppSession, ThemeColors and AppUtil, and prepares ImageLoader options for
 * item pictures. Rows are recycled through holders kept in view tags. Each child's add button
 * either opens the add-order screen, after saving the list's scroll and expansion state, or shows
 * an order info popup.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.AppSession;
import app.data.model.Invoice;
import app.data.model.Product;
import app.order.service.CategoryAvailability;
import app.order.service.MenuItemService;
import app.order.service.OrderService;
import app.order.service.ServerUrl;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util2.TextUtils2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MenuExpandableAdapter extends BaseExpandableListAdapter {

	private String currencySymbol=null;
	private String vegFilter = "";
	private Context context = null;
	protected LayoutInflater inflater = null;
	protected boolean showImages = false;
	private int themeColor = 0;
	protected boolean plainHeaders = false;
	MenuFragment menuFragment;
	private StringBuilder priceBuilder;
	
	protected ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	/**
	 * Maps a category's getPosition() value to its items. The map passed to the constructor is
	 * stored by reference, so changes the caller makes to it are seen by this adapter.
	 */
	private HashMap<Integer, ArrayList<Invoice>> childrenByCategory;
	
	/**
	 * Categories list.
	 */
	ArrayList<Product> categories = null;
	
	/**
	 * Current category.
	 */
	private Product category;
	
	int orderType;
	String orderMode;

	public MenuExpandableAdapter(HashMap<Integer, ArrayList<Invoice>> categoryDataForList, ArrayList<Product> categoryList,Context applicationContext,
			Product category,PopupWindow indexPopupWindow, Fragment fragment,
			int orderType,String orderMode) {

		this.context = applicationContext;
		HashMap<Integer, ArrayList<Invoice>> tempChildMap = new HashMap<Integer, ArrayList<Invoice>>(categoryDataForList);
		
		this.childrenByCategory = categoryDataForList;
		this.categories = categoryList;
		this.category = category;

		// When AppUtil.isTestMode() is true, group headers skip the theme background colour.
		this.plainHeaders = AppUtil.isTestMode();
		this.currencySymbol= AppSession.getInstance(context).getCurrencySymbol();

		vegFilter = AppSession.getInstance(context).getVegFilter();

		inflater = (LayoutInflater)applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are shown only when the session setting equals Y ignoring case. The flag is read
		// once, so a later change needs a new adapter.
		showImages = "Y".equalsIgnoreCase(AppSession.getInstance(applicationContext).getShowMenuImages());

		themeColor = ThemeColors.getColor2(applicationContext, "APP_CUST_THEME_COLOR_ALT");
		
		// The fragment must be a MenuFragment or this cast throws ClassCastException; the add
		// button later uses its expandableListView and skipScrollReset.
		this.menuFragment = (MenuFragment)fragment;
		
		this.orderType=orderType;
		this.orderMode=orderMode;
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(applicationContext));
		// Failed loads and empty URLs both fall back to the default menu image. RGB_565 stores 2
		// bytes per pixel instead of the 4 used by ARGB_8888, halving the memory for cached
		// bitmaps.
		DisplayImageOptions.Builder aProduct= new DisplayImageOptions.Builder();
		aProduct.showImageOnFail(R.drawable.default_menu_img);
		aProduct.showImageForEmptyUri(R.drawable.default_menu_img);
		aProduct.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		aProduct.cacheInMemory(true);
		aProduct.cacheOnDisk(true);
		aProduct.bitmapConfig(Bitmap.Config.RGB_565);
		displayOptions = aProduct.build();
		
	}
	
	/**
	 * Does a linear scan for the group whose category position equals categoryId. It returns 0
	 * both when the first group matches and when none does; for example, id 7 in positions [3,7,9]
	 * gives 1, while id 8 gives 0.
	 */
	public int findGroupPosition(int categoryId){
		int index = 0;
		int size = this.categories.size();
		for(int counter = 0; counter < size; counter++){
			if(categoryId == this.categories.get(counter).getPosition()){
				index = counter;
				break;
			}
		}
		return index;
	}

	public Object getChild(int groupPosition, int childPosititon) {
		// Returns null when the map holds no item list for the category's key.
		ArrayList<Invoice> childList = this.childrenByCategory.get(this.categories.get(groupPosition).getPosition());
		return (childList != null ? childList.get(childPosititon) : null);
	}

	/**
	 * Every child and group reports id 0, which matches hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,ViewGroup parent){
		
		ChildViewHolder holder;
		// A row is inflated only when no recycled view is supplied; otherwise its holder is read
		// back from the tag. Every field below is set again on each bind, so nothing from the
		// previous item stays on a reused row.
		if(view == null){
			view = inflater.inflate(R.layout.listview_item_menu_layout_new, null, false);
			
			holder = new ChildViewHolder();
			holder.shortDescView = (TextView) view.findViewById(R.id.txtViewShortDesc);
			holder.longDescView = (TextView) view.findViewById(R.id.txtViewLongDesc);
			holder.priceView = (TextView) view.findViewById(R.id.txtViewItemPrices);
			TextView typeIndicatorView = (TextView) view.findViewById(R.id.txtViewTypeIndicator);
			holder.prepTimeView = (TextView) view.findViewById(R.id.txtViewPreparationTime);
			holder.imageView = (ImageView) view.findViewById(R.id.imageViewItem);
			holder.vegIcon = (ImageView) view.findViewById(R.id.imageViewVegNonveg);
			holder.addButton = (Button) view.findViewById(R.id.btnAdd);
			
			// showImages never changes after construction, so hiding the image view only at
			// inflation also covers recycled rows.
			if(!showImages){
				holder.imageView.setVisibility(View.GONE);	
			}
			
			view.setTag(holder);
		} else {
			holder = (ChildViewHolder)view.getTag();
		}

		Invoice menuDisplayObj = (Invoice) getChild(groupPosition, childPosition);
		holder.shortDescView.setText(menuDisplayObj.getCustomerName());
		holder.longDescView.setText(menuDisplayObj.getPaymentMethod());
		holder.longDescView.setVisibility(AppUtil.isBlank(menuDisplayObj.getPaymentMethod()) ? View.GONE : View.VISIBLE);

		// Plain text is used when the second and third price labels are both empty. The labels
		// come from the category if one was given, and otherwise from the item's header and
		// trailer.
		boolean displayPlainText =  category != null ?
				((TextUtils2.isEmpty(category.getColor())) && (TextUtils2.isEmpty(category.getIcon()))) : (TextUtils2.isEmpty(menuDisplayObj.getHeader()) && TextUtils2.isEmpty(menuDisplayObj.getTrailer()));
		if(!displayPlainText){
			// Subtotal, tax amount and tip amount each add a "label: symbol amount" part only when
			// above 0, followed by two spaces. For example, values 5, 0 and 8 give two parts: the
			// first uses the first label and the second uses the third label.
			priceBuilder = new StringBuilder();
			if(menuDisplayObj.getSubtotal() > 0){
				priceBuilder.append(category != null ? category.getLabel() : menuDisplayObj.getFooter())
				.append(": ").append(currencySymbol + TextUtils2.formatMoney(menuDisplayObj.getSubtotal())).append("  ");
			}

			if(menuDisplayObj.getTaxAmount() > 0){
				priceBuilder.append(category != null ? category.getColor() : menuDisplayObj.getHeader())
				.append(": ").append(currencySymbol + TextUtils2.formatMoney(menuDisplayObj.getTaxAmount())).append("  ");
			}

			if(menuDisplayObj.getTipAmount() > 0){
				priceBuilder.append(category != null ? category.getIcon() : menuDisplayObj.getTrailer())
				.append(": ").append(currencySymbol + TextUtils2.formatMoney(menuDisplayObj.getTipAmount())).append("  ");
			}
			holder.priceView.setText(priceBuilder);

		} else {
			// In this branch the subtotal is always shown, even at 0. A label equal to "price" in
			// any case is dropped, leaving only the symbol and amount.
			String priceLike = category != null ? category.getLabel() : menuDisplayObj.getFooter();		
			String priceDesc = priceLike + ": " + currencySymbol + TextUtils2.formatMoney(menuDisplayObj.getSubtotal());
			if("price".equalsIgnoreCase(priceLike)){
				priceDesc = currencySymbol + TextUtils2.formatMoney(menuDisplayObj.getSubtotal());
			}
			holder.priceView.setText(priceDesc);	
		}

		if(showImages) {
			// The item's getCardType value becomes the fileName query parameter of
			// FileRendererServlet under the server's base URL.
			String fileViewURL = new ServerUrl(context).getBaseUrl() + "FileRendererServlet?"
					+ "fileName" + "=" + menuDisplayObj.getCardType();
			
			imageLoader.displayImage(fileViewURL,holder.imageView,displayOptions, null);
			
			holder.imageView.setClipToOutline(true);
			
		}

		// The veg icon shows only for items with a non-blank receipt code, and then only when no
		// veg filter is set or the filter differs from that code. For example, filter V with code
		// N shows the icon, while filter V with code V hides it.
		if((AppUtil.isBlank(vegFilter) && !AppUtil.isBlank(menuDisplayObj.getReceiptCode()))
				|| (!AppUtil.isBlank(menuDisplayObj.getReceiptCode()) && (!AppUtil.isBlank(vegFilter) && !vegFilter.equals(menuDisplayObj.getReceiptCode())))){
				// With indicator type T the image resource is left unchanged and only visibility
				// is set. Otherwise code V picks the veg drawable and any other code picks the
				// non-veg one.
				if(!"T".equals(AppSession.getInstance(context).getVegIndicatorType())){
					if(Build.VERSION.SDK_INT >= 17) {
						holder.vegIcon.setImageResource(("V".equals(menuDisplayObj.getReceiptCode())  ? R.drawable.ic_veg : R.drawable.ic_nonveg));
					} else {
						holder.vegIcon.setImageResource(("V".equals(menuDisplayObj.getReceiptCode())  ? R.drawable.ic_veg : R.drawable.ic_nonveg));
					}
				}
				holder.vegIcon.setVisibility(View.VISIBLE);
		} else {
			holder.vegIcon.setVisibility(View.GONE);
		}
		
		// The preparation time is built from the item's print count and copies values; a blank
		// result hides the time view.
		String prepTimeCategory = AppUtil.formatDuration(menuDisplayObj.getPrintCount(), menuDisplayObj.getCopies());
		if(!AppUtil.isBlank(prepTimeCategory)){
			holder.prepTimeView.setVisibility(View.VISIBLE);
			holder.prepTimeView.setText(this.context.getString(R.string.msgPreparationTime, prepTimeCategory));
		} else {
			holder.prepTimeView.setVisibility(View.GONE);
		}
		
		final Invoice menuItem= menuDisplayObj;
		// The listener is replaced on every bind, so a recycled button always acts on the item
		// currently bound to it.
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtil.hideKeyboard(menuFragment.getActivity());
				OrderService orderService = new OrderService(context);
					// When the expected delivery time is non-zero, the add-order screen opens.
					// Before that, skipScrollReset is set, and the indices of expanded groups (as
					// strings) and the first visible position are saved through MenuItemService.
					// When it is zero, the order info popup is shown instead.
					if(orderService.getExpDelTime()!=0){
						menuFragment.skipScrollReset = true;
						Set<String> expandedGroups = new HashSet<String>();
						int count = getGroupCount();
						for(int counter = 0; counter < count; counter++){
							if(menuFragment.expandableListView.isGroupExpanded(counter)){
								expandedGroups.add(String.valueOf(counter));
							}
						}
						MenuItemService menuService = new MenuItemService(context);
						menuService.saveScrollPosition(menuFragment.expandableListView.getFirstVisiblePosition());
						menuService.saveExpandedGroups(expandedGroups);
						menuService.startAddOrderActivity(menuItem.getOrderNumber(),orderType,orderMode,0,false,null);
					}else{
						OrderInfoPopup orderInfoPopup = new OrderInfoPopup(menuFragment,orderMode);
				 		orderInfoPopup.show(menuFragment.getActivity());
					}
			}
		});
		
		return view;
	}

	public int getChildrenCount(int groupPosition) {
		// Items are found the same way as in getChild; a category with no list counts as 0
		// children.
		ArrayList<Invoice> childList = this.childrenByCategory.get(this.categories.get(groupPosition).getPosition());
		return (childList != null ? childList.size() : 0);
	}

	public Object getGroup(int groupPosition) {
		return this.categories.get(groupPosition);
	}

	public int getGroupCount() {
		// A null categories list gives 0 groups.
		return (this.categories != null ? this.categories.size() : 0);
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

		GroupViewHolder holder;
		if(view == null){
			view = inflater.inflate(R.layout.listview_menulist_header_new, null, false);
			
			// The theme background is set only when a header is first inflated. Recycled headers
			// keep it, because plainHeaders and themeColor never change after construction.
			if(!plainHeaders){
				view.setBackgroundColor(themeColor);
			}
			
			holder = new GroupViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.txtCategoryTitle);
			holder.descView = (TextView) view.findViewById(R.id.txtViewCategoryDesc);
			holder.timeView = (TextView) view.findViewById(R.id.txtViewCategoryTime);
			
			view.setTag(holder);
		} else {
			holder = (GroupViewHolder) view.getTag();
		}
		
		Product category = (Product)getGroup(groupPosition);
		holder.titleView.setText(category.getSku());
		holder.descView.setText(category.getCategory());

		// The availability text is looked up by the category's position. A blank message hides the
		// time line, and a blank getCategory value hides the description.
		String message = new CategoryAvailability(context).describeHours(category.getPosition());

		holder.timeView.setText(message);
		holder.timeView.setVisibility(AppUtil.isBlank(message) ? View.GONE : View.VISIBLE);
		holder.descView.setVisibility(AppUtil.isBlank(category.getCategory()) ? View.GONE : View.VISIBLE);

		return view;
	}
	

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Keeps a child row's views in its tag, so findViewById runs only once per inflated row.
	 */
	static class ChildViewHolder {
		TextView shortDescView;
		TextView longDescView;
		TextView priceView;
		TextView prepTimeView;
		ImageView imageView;
		ImageView vegIcon;
		Button addButton;
	}

	static class GroupViewHolder {
		TextView titleView;
		TextView descView;
		TextView timeView;
	}
}

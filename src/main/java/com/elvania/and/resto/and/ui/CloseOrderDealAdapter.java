/*
 * Binds a list of Invoice objects to a RecyclerView. Voided invoices become plain-text section
 * headers, and all others become deal rows with an image, prices, add/remove buttons and a
 * quantity stepper. A deal's rounds value is its chosen quantity, and every change to it is
 * mirrored into the order through OrderItemService. The value returned by addItemToOrder is kept
 * in pages so the same order entry can later be removed. The shared selectedPosition tracks the
 * one paid deal currently chosen, and removing the last quantity can hand over to a dialog that
 * clears the whole order.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;
import app.config.AppSession;
import app.data.model.Invoice;
import app.data.model.PaymentDetails;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.order.service.ServerUrl;
import app.util2.TextUtils2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class CloseOrderDealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context context = null;
	ArrayList<Invoice> items;
	Typeface typeface;
	PaymentDetails callback;
	String currencySymbol;
	protected ImageLoader imageLoader;
	/**
	 * getItemCount returns itemCount, taken from the list size once in the constructor rather than
	 * re-read. selectedPosition is -1 while no paid deal is selected.
	 */
	int itemCount, selectedPosition = -1;
	
	public CloseOrderDealAdapter(ArrayList<Invoice> items, Context context, Typeface typeface, PaymentDetails callback) {
		this.context = context;
		this.items = items;
		currencySymbol = AppSession.getInstance(context).getCurrencySymbol();
		this.typeface = typeface;
		this.callback = callback;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// A null list gives zero rows, so getItemViewType is never asked to index a null list.
		itemCount = (items != null) ? items.size() : 0;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_closeorderdeal_header, parent, false);
			return new HeaderViewHolder(view);
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_closeorderdeal, parent, false);
		return new DealViewHolder(view);
	}
	
	@Override
	public int getItemCount() {
		return itemCount;
	}
	
	@Override
	public int getItemViewType(int position) {
		Invoice invoice = items.get(position);
		return !invoice.isVoided() ? 1 : 0;
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == 1) {
			final DealViewHolder dealHolder = (DealViewHolder) holder;
			// One listener serves all four buttons, so each button carries its row position as a
			// tag that the listener reads back at click time.
			dealHolder.minusButton.setTag(position);
			dealHolder.plusButton.setTag(position);
			dealHolder.removeButton.setTag(position);
			dealHolder.addButton.setTag(position);
			
			final Invoice deal = items.get(position);
			
			dealHolder.descText.setText(deal.getCustomerName());
			dealHolder.longDescText.setText(deal.getPaymentMethod());
			dealHolder.basePriceText.setText(TextUtils2.formatCurrency(deal.getSubtotal(), currencySymbol));
			dealHolder.longDescText.setTypeface(typeface);
			dealHolder.descText.setTypeface(typeface, Typeface.BOLD);
			dealHolder.qtyCounter.setTypeface(typeface);
			dealHolder.totalPriceText.setTypeface(typeface);
			dealHolder.basePriceText.setTypeface(typeface);
			dealHolder.addButton.setTypeface(typeface, Typeface.BOLD);
			
			// The selected look is rebuilt from the Invoice's own state because the holder may
			// have been recycled from a different row.
			selectItem(dealHolder,deal,position);
			
			
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					int position = Integer.parseInt(view.getTag().toString());
					final Invoice deal = items.get(position);
					
					callback.setEnabled(true);
					switch (view.getId()) {
						case R.id.btnAddItem:
							// When the session flag is "N", a deal with a subtotal of zero or less
							// is refused if callback.getAppliedCouponId() is positive (coupon message) or
							// callback.getLoyaltyAmount() is positive (loyalty point message). The row is
							// forced back to unselected and its quantity is left unchanged.
							if ("N".equalsIgnoreCase(AppSession.getInstance(context).getFreeDealWithDiscountFlag()) && callback.getAppliedCouponId() > 0 && deal.getSubtotal()<=0){
								new AlertDialogBuilder().show((Activity)context, "You can not get this free deal with coupon applied","OK",null);
								setRowSelected(dealHolder, false);
							}  else  if ("N".equalsIgnoreCase(AppSession.getInstance(context).getFreeDealWithDiscountFlag()) && callback.getLoyaltyAmount() > 0 && deal.getSubtotal()<=0){
								new AlertDialogBuilder().show((Activity)context, "You can not get this free deal with loyalty point applied","OK",null);
								setRowSelected(dealHolder, false);
							}else{
							setRowSelected(dealHolder, true);
							// Adding goes through changeQuantity, so a first tap moves rounds from
							// 0 to 1 and creates the order entry.
							changeQuantity(dealHolder, deal, true);

							// only one such deal stays selected: clear the one selected before
							if(deal.isPaid() && selectedPosition != -1){
								Invoice selectedDeal = items.get(selectedPosition);
								selectedDeal.setRounds(0);
								// The earlier deal's pages value, which addItemToOrder returned
								// for it, identifies the entry to remove. Its pages is then zeroed
								// so selectItem draws it unselected on the redraw that
								// notifyDataSetChanged triggers.
								new OrderItemService(context).removeOrderItem(selectedDeal.getPages(), callback.getId(), true);
								selectedDeal.setPages(0);
								notifyDataSetChanged();
							}

							selectedPosition = deal.isPaid()?position:selectedPosition;
							}
							break;
						case R.id.btnRemoveItem:
							removeItem(dealHolder, deal);
							break;
						case R.id.btnPlus:
							changeQuantity(dealHolder, deal, true);
							break;
						case R.id.btnMinus:
							changeQuantity(dealHolder,deal, false);
							break;
					}
				}
			};
			// The stepper is hidden only when getDiscountCount equals getServiceCharge and is
			// positive. Values of 3 and 3 hide it; 0 and 0, or 3 and 2, show it.
			if (deal.getDiscountCount() == deal.getServiceCharge() && deal.getDiscountCount() > 0) {
				dealHolder.plusButton.setVisibility(View.GONE);
				dealHolder.minusButton.setVisibility(View.GONE);
			} else {
				dealHolder.plusButton.setVisibility(View.VISIBLE);
				dealHolder.minusButton.setVisibility(View.VISIBLE);
			}
			dealHolder.addButton.setOnClickListener(listener);
			dealHolder.removeButton.setOnClickListener(listener);
			dealHolder.minusButton.setOnClickListener(listener);
			dealHolder.plusButton.setOnClickListener(listener);
			
			// Server base URL plus FileRendererServlet with the deal's getCardType as the file
			// name, passed with the row's ImageView to imageLoader.displayImage.
			String url = new ServerUrl(context).getBaseUrl() + "FileRendererServlet?fileName=" + deal.getCardType();
			imageLoader.displayImage(url, dealHolder.imageView);
		}
		if (getItemViewType(position) == 0) {
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
			Invoice item = items.get(position);
			headerViewHolder.titleText.setText(item.getRemark());
		}
	}

	/**
	 * A deal with pages above 0 is in the order. Its counter shows rounds and its total is
	 * subtotal times rounds; for example, 4.50 with 2 rounds formats as 9.00 with the currency
	 * symbol. A paid deal in this state also becomes selectedPosition, while pages of 0 draws the
	 * row unselected.
	 */
	private void selectItem(DealViewHolder holder, Invoice deal,int selPos) {
		if (deal.getPages() > 0) {
			int rounds = deal.getRounds();
			deal.setRounds(rounds);
			holder.qtyCounter.setText(String.valueOf(rounds));
			holder.totalPriceText.setText(TextUtils2.formatCurrency(deal.getSubtotal() * rounds, currencySymbol));
			setRowSelected(holder, true);
			selectedPosition = deal.isPaid()?selPos:selectedPosition;
		} else {
			setRowSelected(holder, false);
		}
	}

	/**
	 * When getItemPrice returns 1 for the callback's type id, nothing is changed here and
	 * showDeleteConfirm takes over. Otherwise the deal's rounds and pages are zeroed, its entry is
	 * removed, and the row is unselected. selectedPosition is cleared only if the deal is paid.
	 */
	private void removeItem(DealViewHolder holder, Invoice deal) {

		int itemPrice = 0;
		itemPrice = new OrderItemService(context).getItemPrice(callback.getId());
		if(itemPrice == 1){
			showDeleteConfirm();
		}else{
			deal.setRounds(0);
			new OrderItemService(context).removeOrderItem(deal.getPages(), callback.getId(), true);
			deal.setPages(0);
			setRowSelected(holder, false);
			selectedPosition= deal.isPaid()?-1:selectedPosition;
		}


	}

	/**
	 * Only visibility and background change: selected rows swap Add for Remove and show the added
	 * icon and quantity controls. Texts are left as they are.
	 */
	private void setRowSelected(DealViewHolder holder, boolean selected) {
		if (selected) {
			holder.addButton.setVisibility(View.GONE);
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.addedIcon.setVisibility(View.VISIBLE);
			holder.qtyLayout.setVisibility(View.VISIBLE);
			holder.itemView.setBackgroundResource(R.drawable.closedeal_selected_rowbg);
		} else {
			holder.addButton.setVisibility(View.VISIBLE);
			holder.removeButton.setVisibility(View.GONE);
			holder.addedIcon.setVisibility(View.GONE);
			holder.qtyLayout.setVisibility(View.GONE);
			holder.itemView.setBackgroundResource(R.drawable.closedeal_unselect_rowbg);
		}
	}
	
	/**
	 * Example: with rounds 2, minus gives nQty 1. That sets rounds to 1, shows "1", totals
	 * subtotal times 1, and stores the new pages from addItemToOrder. From rounds 1, minus gives
	 * nQty 0. If getItemPrice returns 1, the dialog opens and rounds stays 1; otherwise the entry
	 * is removed and the row unselected.
	 */
	private void changeQuantity(DealViewHolder dealHolder, Invoice deal,boolean isAdd) {

		int nQty,itemPrice = 0;
		if (isAdd) {
			nQty = deal.getRounds() + 1;
		} else {
			nQty = deal.getRounds() - 1;
		}
		if(nQty == 0){
			itemPrice = new OrderItemService(context).getItemPrice(callback.getId());
			if(itemPrice == 1){
				showDeleteConfirm();
				return;
			}
		}

		deal.setRounds(nQty);
		dealHolder.qtyCounter.setText(String.valueOf(nQty));
		dealHolder.totalPriceText.setText(TextUtils2.formatCurrency(deal.getSubtotal() * nQty, currencySymbol));

		if (nQty <= 0) {
			new OrderItemService(context).removeOrderItem(deal.getPages(), callback.getId(), true);
			deal.setPages(0);
			setRowSelected(dealHolder, false);
			selectedPosition= deal.isPaid()?-1:selectedPosition;
		} else {
			// pages receives whatever addItemToOrder returns, and selectItem treats a value above
			// 0 as "in the order".
			int pages = new OrderItemService(context).addItemToOrder(deal, callback.getNote(), nQty);
			deal.setPages(pages);
		}
	}
	

	public static class DealViewHolder extends RecyclerView.ViewHolder {
		TextView descText, longDescText, totalPriceText, basePriceText, qtyCounter;
		Button addButton;
		View removeButton, qtyLayout, addedIcon, minusButton, plusButton;
		ImageView imageView;
		View itemView;
		
		public DealViewHolder(View itemView) {
			super(itemView);
			descText = itemView.findViewById(R.id.txtViewDealMenuDesc);
			longDescText = itemView.findViewById(R.id.txtViewDealMenuLongDesc);
			totalPriceText = itemView.findViewById(R.id.txtViewTotalDealPrice);
			basePriceText = itemView.findViewById(R.id.txtViewDealBasePrice);
			qtyCounter = itemView.findViewById(R.id.txtViewQtyCounter);
			addButton = itemView.findViewById(R.id.btnAddItem);
			removeButton = itemView.findViewById(R.id.btnRemoveItem);
			qtyLayout = itemView.findViewById(R.id.layoutQty);
			addedIcon = itemView.findViewById(R.id.imgDealAdded);
			minusButton = itemView.findViewById(R.id.btnMinus);
			plusButton = itemView.findViewById(R.id.btnPlus);
			imageView = itemView.findViewById(R.id.imgViewDealMenu);
			this.itemView = itemView;
		}
	}
	
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		
		TextView titleText;
		
		public HeaderViewHolder(View itemView) {
			super(itemView);
			// The header layout's root view itself is cast to TextView, so that root must be a
			// TextView.
			titleText = (TextView) itemView;
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick a button. Yes calls removeOrder(0,
	 * typeId) and then openMenuList; No only dismisses. The title is the session's app title, or
	 * the app_name string when that is blank.
	 */
	public void showDeleteConfirm(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder
				.setMessage("Do you want to delete this item? This will clear order.")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								OrderService service = new OrderService(context);
								service.removeOrder(0, callback.getId());
								service.openMenuList();
							}
						})

				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = dialogBuilder.create();
		String title = AppSession.getInstance(context).getFacilityName();
		if (AppUtil.isBlank(title)) {
			title = context.getResources().getString(R.string.app_name);
		}

		alert.setTitle(title);
		alert.show();
	}

}

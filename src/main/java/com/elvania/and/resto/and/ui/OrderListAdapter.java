/*
 * Binds a list of PaymentDetails records to list rows that show a restaurant header, order time,
 * subtotal and action buttons, and runs the reorder, favourite, note and tracking flows those
 * buttons start. Click handlers record the chosen row in shared fields (serverOrderId,
 * lastOrderId, orderRefId, localOrderId), set pendingAction, and open a yes/no dialog that reports
 * back through onOrderClearConfirmed. A confirmed reorder then runs a chain of background tasks:
 * SaveOrderTask in local mode, then ReorderTask, LoadOrderTask, CheckMenuTask when a coupon must
 * be applied, and finally OpenReviewTask, which starts ReviewOrderActivity. The tasks read the
 * shared fields when they run, so a new selection made before a chain ends changes what that chain
 * works on.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppSession;
import app.data.model.OfferDetail;
import app.data.model.OfferInfo;
import app.data.model.OfferRule;
import app.data.model.PaymentDetails;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.AddressService;
import app.order.service.BannerManager;
import app.order.service.CategoryAvailability;
import app.order.service.CouponService;
import app.order.service.DeliveryAddressService;
import app.order.service.LocationPrefs;
import app.order.service.MenuCategoryService;
import app.order.service.MenuItemService;
import app.order.service.MenuOptionService;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.order.service.RestaurantDao;
import app.order.service.RestaurantSchedule;
import app.order.service.RestaurantSync;
import app.order.service.ServerUrl;
import app.order.service.UserAccountService;
import app.util2.TextUtils2;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util.TimeUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The adapter passes itself to every AlertDialogBuilder and MarkFavouriteDialog it creates, so
 * those dialogs report back through its MenuCallback methods. onMenuEvent and onMenuSelected are
 * left empty.
 */
public class OrderListAdapter extends BaseAdapter implements MenuCallback{

	private LayoutInflater inflater=null;
	Context context=null;
	
	/**
	 * Backing rows, which may be null; getCount then reports 0. reloadOrders replaces this
	 * reference instead of editing the list, and click handlers read it when they fire.
	 */
	ArrayList<PaymentDetails> orders;
	
	SimpleDateFormat dateFormat = null; 
	/**
	 * Selection state shared between a click and the work it triggers. The reorder button sets
	 * serverOrderId, lastOrderId and orderRefId. showNoteDialog also sets lastOrderId.
	 * localOrderId is set only in local mode. These values are read after a dialog answer and on
	 * background threads.
	 */
	int serverOrderId, lastOrderId,localOrderId,orderRefId;
	/**
	 * True while the open note popup is in edit mode. The edit button saves when this is true and
	 * switches to edit mode when it is false.
	 */
	boolean noteEditable = false;
	/**
	 * showComments controls the comments button. useLocalOrders picks the local listing and
	 * tracking behaviour, and also hides comments and note. hideActions hides favourite, comments
	 * and note on every row.
	 */
	boolean showComments = false, useLocalOrders, hideActions;
	boolean showReorder = false;
	
	/**
	 * Maps order status codes to display labels. The only code getView tests directly is OIP,
	 * which it treats as a not-yet-placed order.
	 */
	public static HashMap<String,String> orderStatusLabels = new HashMap<String, String>();
	public static HashMap<String,String> deliveryStatusLabels = new HashMap<String, String>();
	
	/**
	 * Runs once when the class loads. Both maps are public, mutable statics, so a put from
	 * anywhere changes the labels for every instance.
	 */
	static
	{
		orderStatusLabels.put("OIP", "Order not Placed");
		orderStatusLabels.put("OP", "Order Placed");
		orderStatusLabels.put("OCF", "Order Confirmed");
		orderStatusLabels.put("OPR", "Order in Progress");
		orderStatusLabels.put("ORD", "Order Ready");
		orderStatusLabels.put("OD", "Order Delivered");
		orderStatusLabels.put("OCL", "Order Cancelled");
		orderStatusLabels.put("PFD", "Delivery In Progress");
		
		deliveryStatusLabels.put("DOR", "Order Received");
		deliveryStatusLabels.put("DRQ", "Delivery Requested");
		deliveryStatusLabels.put("DAS", "Driver Assigned");
		deliveryStatusLabels.put("OWR", "On The Way To Restaurant");
		deliveryStatusLabels.put("DFP", "Food Pickedup");
		deliveryStatusLabels.put("OWC", "On The Way To Customer");
		deliveryStatusLabels.put("ODD", "Order Delivered");
		deliveryStatusLabels.put("DOC", "Delivery Cancelled");
	}
	
	/**
	 * context must be an Activity, because row handlers, dialog answers and tasks cast it to
	 * Activity. The orders list may be null. The three flags are stored as given, and showReorder
	 * also controls whether the note button is shown.
	 */
	public OrderListAdapter(ArrayList<PaymentDetails> orders, Context context, 
			boolean showComments, boolean showReorder, boolean useLocalOrders,boolean hideActions)
	{
		this.context=context;
		this.orders=orders;
		inflater = ( LayoutInflater )context.
		                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Typeface.createFromAsset throws when font.otf is absent from the assets, so construction
		// fails in that case.
		Typeface typefaceNormal = Typeface.createFromAsset(context.getAssets(), "font.otf");
		
		this.showComments = showComments;
		this.showReorder = showReorder;
		
		String dineInReadyTime = context.getResources().getString(R.string.lblDineInTimeMyOrder);
		String pickUpReadyTime =  context.getResources().getString(R.string.lblPickUpTimeMyOrder);
		String deliveredAtTime = context.getResources().getString(R.string.lblDelveryTimeMyOrder);
	
		// A 12-hour pattern followed by month and day, so a time of 18:05 prints as 06:05 PM and
		// then the month abbreviation and the two-digit day.
		dateFormat = TimeUtils.getDateFormat(context,"hh:mm a MMM dd");
		this.useLocalOrders = useLocalOrders;
		this.hideActions = hideActions;
		
		// Must run before the first getView, which uses imageLoader and imageOptions.
		setImageLoader();
		
	}
		
	/**
	 * Called when a dialog opened by this adapter is answered. Nothing happens when the answer is
	 * no. Otherwise pendingAction picks the follow-up: 10 opens the review screen for lastOrderId,
	 * 11 runs the reorder flow, 12 reloads the list after a favourite change, and 13 deletes the
	 * note. Each branch sets
	 * pendingAction back to 0 before starting work, so a later answer is not handled twice.
	 */
	@Override
	public void	onOrderClearConfirmed(boolean result)
	{
		if(result)
		{
			if(pendingAction == 10)
			{
				pendingAction = 0;
				new OpenReviewTask((Activity)context, true, lastOrderId).execute();
			}
			if(pendingAction == 11)
			{
				pendingAction = 0;
				if(useLocalOrders)
				{
					OfferRule offerRule = new RestaurantDao(context).findLocalItem(orderRefId);
					new SaveOrderTask((Activity)context, true, offerRule, true, null).execute();
				}
				else if(AppSession.getInstance(context).getCurrentOrderId() != lastOrderId && 
						new OrderItemService(context).isItemVoided(lastOrderId) == false )
					new LoadOrderTask((Activity)context, true).execute();
				else
				{
					// This branch runs when the order is already the session's current order or
					// has a voided item. The message warns about clearing when a current order id
					// is positive, and a yes answer opens the review directly without reloading.
					String msg = AppSession.getInstance(context).getCurrentOrderId() > 0
							? context.getResources().getString(R.string.msgConfirmReorderWithClearORder)
									: context.getResources().getString(R.string.msgConfirmReorder);
							// Setting 10 here does not trigger the 10 branch in this call, because
							// that check has already run. The new dialog's yes answer arrives as a
							// later call.
							pendingAction = 10;
							new AlertDialogBuilder(OrderListAdapter.this).show((Activity)context, msg, 
									context.getResources().getString(R.string.lblYesNo_Yes), context.getResources().getString(R.string.lblYesNo_NO));
				}
			}
			// This is a plain if after the 11 block. Branch 11 always leaves pendingAction at 0 or
			// 10, so neither this check nor the 13 check fires in the same call.
			if(pendingAction == 12)
			{
				pendingAction = 0;
				reloadOrders();
			}
			else if(pendingAction == 13)
			{
				pendingAction = 0;
				// Clears the note of the selected order
				new OrderService(context).updateOrderInstructions(0, lastOrderId, "");
			}
		}
	}

	@Override
	public void onMenuEvent(String status, String id) {
		
	}


	/**
	 * Set by a click handler just before its dialog opens, and read when the answer arrives.
	 * LoadOrderTask and CheckMenuTask also reset it to 0 on failure. A single field serves every
	 * dialog, so opening another dialog before answering the first overwrites the first one's
	 * action.
	 */
	int pendingAction = 0;
	@Override
	public void onMenuSelected(int menuId, int tag1, int tag2) {
		
	}
	
	/**
	 * Shows a centred popup holding the stored note of orderId and lets the user edit, save or
	 * delete it. An empty or null note opens straight into edit mode. A non-empty note stays
	 * read-only until the edit button or a touch on the text switches mode. Saving and deleting
	 * both target lastOrderId, which is set to orderId first.
	 */
	public void showNoteDialog(final int orderId)
	{
		lastOrderId = orderId;
		View popupView = inflater.inflate(R.layout.popup_note_layout, null);
    
        View headerView =  popupView.findViewById(R.id.noteHeader);
        headerView.setBackgroundColor(ThemeColors.getColor2(context, "APP_CUST_THEME_COLOR"));
        
        // Reset for each popup, because the field is shared by every popup this adapter opens.
        noteEditable = false;
		final PopupWindow popup = new PopupWindow(popupView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		final EditText noteInput = (EditText)popupView.findViewById(R.id.editTxtNote);
		String note = new OrderService(context).getOrderNotes(orderId);
		noteInput.setText(note);
		final ImageView editButton = (ImageView)popupView.findViewById(R.id.img_EditNote);
	
		View closeButton = popupView.findViewById(R.id.imgBtnQuit);
		closeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		editButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The second click saves the text for lastOrderId and closes the popup. The first
				// click makes the text focusable, focuses it and shows the done icon.
				if((noteEditable))
				{
					new OrderService(context).updateOrderInstructions(0, lastOrderId, noteInput.getText().toString());
					popup.dismiss();
				}
				else
				{
					noteInput.setFocusableInTouchMode(true);
					noteInput.requestFocus();
					// Removes the touch listener, which would otherwise perform the same mode
					// switch again.
					noteInput.setOnTouchListener(null);
					editButton.setBackgroundResource(R.drawable.note_done);
					noteEditable = true;
				}
			}
		});
		
		View deleteButton = popupView.findViewById(R.id.img_DeleteNote);
		deleteButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Only a non-empty note asks for confirmation, and the delete itself runs in
				// onOrderClearConfirmed under code 13. The popup closes whether or not the user
				// then confirms.
				if(noteInput.getText().toString().length() > 0)
				{
					pendingAction = 13;
					new AlertDialogBuilder(OrderListAdapter.this).show((Activity)context, "Do you want to delete note?", 
							"Yes", "No");
					popup.dismiss();
				}
			}
		});
		if(note!=null && note.length() > 0)
		{
			noteInput.setFocusableInTouchMode(false);
		}
		else
		{
			noteEditable = true;
			noteInput.setFocusableInTouchMode(true);
			editButton.setBackgroundResource(R.drawable.note_done);
		}
		// Any touch on the text enters edit mode once. Returning false lets the EditText still
		// handle that touch, for example to place the cursor.
		noteInput.setOnTouchListener(new OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
         		noteInput.setFocusableInTouchMode(true);
				noteInput.setOnTouchListener(null);
				editButton.setBackgroundResource(R.drawable.note_done);
				noteEditable = true;
                return false;
            }
		});
		
		popup.update();
		popup.setAnimationStyle(R.style.popupAnimation);
		// The popup must be focusable so the EditText inside it can receive keyboard input.
		popup.setFocusable(true);
		popup.showAtLocation(popupView, Gravity.CENTER, 10, 10);
	}
	
	/**
	 * Local mode lists orders with restaurant id 0, and otherwise those of the session restaurant,
	 * with the same three flags in both cases. Only the orders reference changes; handlers pick up
	 * the new list the next time they fire.
	 */
	public void reloadOrders()
	{
		if(useLocalOrders)
			orders = new OrderService(context).listOrders(0, false, true , false);
		else
			orders = new OrderService(context).listOrders(AppSession.getInstance(context).getRestaurantId(), false, true , false);
	}

	@Override
	public int getCount() {
		// A null list yields no rows, so getView is not asked for any position.
		return (orders != null)?orders.size():0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the position boxed as an Integer instead of an order.
		return (orders != null)?orders.get(position):position;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot and not a particular order once
		// the list is reloaded.
		return position;
	}
	
	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView address;
		TextView orderDate;
		TextView orderTotal;
		Button favouriteButton;
		Button reorderButton;
		Button noteButton;
		Button commentsButton;
		TextView receiptLink;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final ViewHolder holder;
		// Inflates with the parent for layout params but without attaching, because the list adds
		// the row itself.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.listview_item_allresto_myorder_layout_new, parent, false);
			holder = new ViewHolder();
			
			holder.icon = (ImageView) vi.findViewById(R.id.imgRestoIcon);
			holder.title = (TextView) vi.findViewById(R.id.txtViewRestoName);
			holder.address = (TextView) vi.findViewById(R.id.txtViewRestoAddress);
			holder.receiptLink = (TextView) vi.findViewById(R.id.txtViewShowReceipt);
			holder.orderDate = (TextView) vi.findViewById(R.id.txtViewOrderDate);
			holder.reorderButton = (Button) vi.findViewById(R.id.btnReOrder);
			holder.orderTotal = (TextView) vi.findViewById(R.id.txtViewOrderTotal);
			holder.commentsButton = (Button) vi.findViewById(R.id.btnComments);
			holder.noteButton = (Button) vi.findViewById(R.id.btnNote);
			holder.favouriteButton = (Button) vi.findViewById(R.id.btnMarkFavourite);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		// Captured when the row binds. Most click listeners below read orders.get(position) again
		// at click time. The comments listener instead uses this captured order for the display
		// number.
		final PaymentDetails order = orders.get(position);
		String iconUrl = null;
		// In test mode the header comes from the offer rule for order.getRestaurantId(). Otherwise it
		// comes from the synced restaurant. When neither is found, the recycled row keeps its old
		// title and icon.
		if(AppUtil.isTestMode())
		{
			OfferRule offerRule = new RestaurantDao(context).findLocalItem(order.getRestaurantId());
			if(offerRule != null)
			{
				holder.title.setText(offerRule.getSourceId());
				// The address text is the reason, a line break, then owner and channel, with the
				// group added only when it is not blank. For example, reason R, owner O, channel C
				// and group G gives R, a line break, then "O, C, G".
				String offerInfo = offerRule.getReason()+"\n"+offerRule.getOwner()+", "+offerRule.getChannel();
				if(!AppUtil.isBlank(offerRule.getGroup()))
					offerInfo += ", "+offerRule.getGroup();
				holder.address.setText(offerInfo);
				
				// In test mode the icon URL comes from the offer rule's page index. The branch
				// below takes it from the session restaurant id, not from the row's restaurant.
				iconUrl = AppUtil.getReceiptLogoUrl(offerRule.getPageIndex());
				imageLoader.displayImage((iconUrl),holder.icon,imageOptions,null);
				holder.icon.setClipToOutline(true);
			}
		}
		else
		{
			OfferDetail restaurant = new RestaurantSync(context).getRestaurant(order.getRestaurantId());
			if(restaurant != null)
			{
				holder.title.setText(restaurant.getLabel());
				String offerInfo = restaurant.getTitle()+"\n"+restaurant.getSubtitle()+", "+restaurant.getCallback();
				if(!AppUtil.isBlank(restaurant.getLink()))
					offerInfo += ", "+restaurant.getLink();
				holder.address.setText(offerInfo);
				
				iconUrl = AppUtil.getReceiptLogoUrl(AppSession.getInstance(context).getRestaurantId());
				imageLoader.displayImage((iconUrl),holder.icon,imageOptions,null);
				holder.icon.setClipToOutline(true);
			}
		}
	  
		//Order status staff
		boolean isFutureOrder = "OIP".equalsIgnoreCase(order.getOrderStatus());
		// OIP rows hide reorder and favourite (invisible, so they keep their space), remove the
		// receipt link (gone) and recolour the date. Other rows set these back to visible, which
		// matters because a recycled row keeps its last visibility.
		if(isFutureOrder)
		{
			holder.orderDate.setTextColor(context.getResources().getColor(R.color.newBtnBag));	
			holder.reorderButton.setVisibility(View.INVISIBLE);
			holder.receiptLink.setVisibility(View.GONE);
			holder.favouriteButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.reorderButton.setVisibility(View.VISIBLE);
			holder.receiptLink.setVisibility(View.VISIBLE);
			holder.favouriteButton.setVisibility(View.VISIBLE);
		}
		
		// Placed after the status branch so that it overrides the VISIBLE set there.
		if(hideActions)
		{
			holder.favouriteButton.setVisibility(View.INVISIBLE);
			holder.commentsButton.setVisibility(View.INVISIBLE);
			holder.noteButton.setVisibility(View.INVISIBLE);
		}
		
		if(this.useLocalOrders)
		{
			holder.commentsButton.setVisibility(View.INVISIBLE);
			holder.noteButton.setVisibility(View.INVISIBLE);
		}
		
		long orderTime = 0l;
		// The display time is chosen as follows. When a due date is set, it is passed with
		// getIndex() to addMinutesToTime if the index is positive, or used alone if the index is 0
		// or less. When the due date is 0 or less, the start time is used regardless of the index.
		if(order.getDueDate() > 0l)
		{
			if(order.getIndex() > 0)
				orderTime = AppUtil.addMinutesToTime(context, order.getDueDate(), order.getIndex());
			else
				orderTime = order.getDueDate();
		}
		else
		{
			orderTime = order.getStartTime();
		}
		
		Date originalDate = new Date(orderTime);
		
		holder.orderDate.setText(dateFormat.format(originalDate));
		
		holder.orderTotal.setText(AppSession.getInstance(context).
				getCurrencySymbol()+TextUtils2.formatMoney(order.getSubtotal()));
		
		// The receipt link opens the tracking page for the server order id, titled with getCount()
		// as the shown order number.
		holder.receiptLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				PaymentDetails order = orders.get(position);
				openTrackingPage(order.getServerOrderId(),order.getCount());
			}
		});
		
		// The note button depends on showReorder. When that is true, clicking opens the note popup
		// for the row's local order id (getId).
		if(showReorder == false)
		{
			holder.noteButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.noteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PaymentDetails orderHdr = orders.get(position);
					showNoteDialog(orderHdr.getId());
				}
			});
		}
		
		if(showComments == false)
		{
			holder.commentsButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			// The server order id travels in the button's tag and is read back on click. A value
			// of 0 or less only shows a toast.
			holder.commentsButton.setTag(order.getServerOrderId());
			holder.commentsButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int serverOrderId = (Integer) v.getTag();
					if(serverOrderId > 0)
					{
						Intent intent = new Intent(context, OrderCommentActivity.class);
						intent.putExtra("orderId", serverOrderId);
						intent.putExtra("displayOrderId", order.getCount());
						context.startActivity(intent);
					}
					else
						Toast.makeText(context, "Order is not Placed", Toast.LENGTH_LONG).show();
				}
			});
		}
		
		AppUtil.isBlank(orderStatusLabels.get(order.getOrderStatus()));
		
		holder.reorderButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the row in the shared fields that onOrderClearConfirmed and the task
				// chain read later.
				serverOrderId = orders.get(position).getServerOrderId();
				lastOrderId = orders.get(position).getId();
				orderRefId = orders.get(position).getRestaurantId();
				
				if(useLocalOrders)
				{
					// In local mode LoadOrderTask passes this facility id for the row's restaurant
					// in place of the session restaurant id.
					localOrderId = new RestaurantDao(context).getFacilityId(orders.get(position).getRestaurantId());
					// When no item is voided, the dialog asks to reorder under code 11, which goes
					// through the reload or save chain. Otherwise it asks under code 10 with the
					// clearing message when a current order exists, and a yes opens the review
					// directly.
					if(new OrderItemService(context).isItemVoided(orders.get(position).getId()) == false )
					{
						pendingAction = 11;
		        		new AlertDialogBuilder(OrderListAdapter.this).show((Activity)context, context.getResources().getString(R.string.msgConfirmReorder), 
		        				context.getResources().getString(R.string.lblYesNo_Yes), context.getResources().getString(R.string.lblYesNo_NO));
					}
					else
					{
						String msg = AppSession.getInstance(context).getCurrentOrderId() > 0
							? context.getResources().getString(R.string.msgConfirmReorderWithClearORder)
									: context.getResources().getString(R.string.msgConfirmReorder);
						pendingAction = 10;
						new AlertDialogBuilder(OrderListAdapter.this).show((Activity)context, msg, 
								context.getResources().getString(R.string.lblYesNo_Yes), context.getResources().getString(R.string.lblYesNo_NO));
					}
				}
				else
				{
					// Uses the order captured at bind time, whereas the local branch reads
					// orders.get(position). Both give the same id while the list has not been
					// replaced.
					if(new OrderItemService(context).isItemVoided(order.getId()) == false )
					{
						pendingAction = 11;
		        		new AlertDialogBuilder(OrderListAdapter.this).show((Activity)context, context.getResources().getString(R.string.msgConfirmReorder), 
		        				context.getResources().getString(R.string.lblYesNo_Yes), context.getResources().getString(R.string.lblYesNo_NO));
					}
					else
					{
						String msg = AppSession.getInstance(context).getCurrentOrderId() > 0
							? context.getResources().getString(R.string.msgConfirmReorderWithClearORder)
									: context.getResources().getString(R.string.msgConfirmReorder);
						pendingAction = 10;
						new AlertDialogBuilder(OrderListAdapter.this).show((Activity)context, msg, 
								context.getResources().getString(R.string.lblYesNo_Yes), context.getResources().getString(R.string.lblYesNo_NO));
					}
				}
			}
		});
		
		holder.favouriteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 12 makes a confirmed answer from the favourite dialog reload the list.
				pendingAction = 12;
				MarkFavouriteDialog dialog = new MarkFavouriteDialog((Activity) context, OrderListAdapter.this, orders.get(position));
				dialog.toggleFavourite();
			}
		});
		

		// In local mode a not-placed row gets no row listener, and placed rows open tracking. In
		// the other mode every row opens ReviewOrderActivity for its local order id.
		if(useLocalOrders)
		{
			if(isFutureOrder)
				return vi;
			else
				vi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						PaymentDetails order = orders.get(position);
						openTrackingPage(order.getServerOrderId(),order.getCount());
					}
				});
		}
		else
			vi.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					PaymentDetails selectedOrder = orders.get(position);
					
					Intent intent = new Intent(context, ReviewOrderActivity.class);
					intent.putExtra("appOrderId", selectedOrder.getId());
					context.startActivity(intent);
				}
			});
		return vi;
	}
	
	/**
	 * Builds the URL from the server base URL, the fixed path and query key, and orderId passed
	 * through TextUtils2.appendDigitCodes with "C". It then opens the URL in WebViewActivity
	 * titled "Order " plus displayOrderId.
	 */
	public void openTrackingPage(int orderId,int displayOrderId)
	{
		ServerUrl serverUrl = new ServerUrl(context);
		String url=serverUrl.getBaseUrl()+"tracko?trackorderId=";
		String trackingOrderId = TextUtils2.appendDigitCodes(orderId,"C");
		url += trackingOrderId;
		
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "Order "+displayOrderId);
		context.startActivity(intent);
	}
	
	
	/**
	 * Loads the selected order's menu items in the background, then decides how to open the
	 * review. doInBackground reads serverOrderId, lastOrderId and localOrderId from the adapter at
	 * the moment it runs.
	 */
	public class LoadOrderTask extends BaseTask
	{
		boolean loaded;
		String errorMessage = null;
		
		public LoadOrderTask(Activity activity, boolean restaurantExists) {
			super(activity, restaurantExists);
		}
		
	    @Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			// A false result or any exception message counts as failure. The generic text is used
			// only when the message is blank, and pendingAction is cleared so that the OK answer
			// does nothing.
			if(loaded == false ||  errorMessage != null)
			{
				String msg = AppUtil.isBlank(errorMessage)? "You may not be able to see order details of this order as menus are not available or changed."
						: errorMessage;
				pendingAction = 0;
				new AlertDialogBuilder(OrderListAdapter.this).show(activity, msg, 
						activity.getResources().getString(R.string.lblOk),null);
				return;
			}
			
			// Re-reads the header for lastOrderId after the load, so the coupon id checked below
			// is the one stored locally.
			PaymentDetails orderHeader = new OrderService(context).findOrder(lastOrderId, null, -1, false, 0);
			OfferInfo offer = null;
			// A positive applied coupon id that is not found locally is applied by CheckMenuTask
			// first. With a coupon found locally, or none, the review opens directly.
			if(orderHeader.getAppliedCouponId() > 0)
				offer = new CouponService(context).getCouponById(orderHeader.getAppliedCouponId());
			
			if(offer == null && orderHeader.getAppliedCouponId() > 0)
			{
				new CheckMenuTask(activity, false, orderHeader.getAppliedCouponId(),orderHeader.getId()).execute();
			}
			if(offer != null || orderHeader.getAppliedCouponId() == 0 )
			{
				new OpenReviewTask((Activity)context, true, orderHeader.getId()).execute();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				// Loads by server id into local order lastOrderId. The third argument is
				// localOrderId in local mode and the session restaurant id otherwise.
				loaded = new OrderItemService(appContext).loadMenuItems(serverOrderId, lastOrderId, 
						useLocalOrders ? localOrderId : AppSession.getInstance(context).getRestaurantId());
			}
			catch(ServiceException se)
			{
				errorMessage = se.getMessage();
				loaded = false;
			}
			return null;
		}
	}
	
	/**
	 * Applies a coupon in the background, where orderId holds the coupon id passed by
	 * LoadOrderTask. On success it opens the review for appOrderId; on failure it shows an OK
	 * dialog after clearing pendingAction.
	 */
	public class CheckMenuTask extends BaseTask 
	{
		String errorMessage = null;
		boolean menuAvailable;
		int orderId = 0, appOrderId = 0;
		
		public CheckMenuTask(Activity activity,boolean restaurantExists, int orderId, int appOrderId) 
		{
			super(activity,restaurantExists);
			this.orderId = orderId;
			this.appOrderId = appOrderId;
		}
		
	    @Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			if(menuAvailable == false || errorMessage != null)
			{
				String msg = AppUtil.isBlank(errorMessage)? "You may not be able to see order details of this order as menus are not available or changed."
						: errorMessage;
						pendingAction = 0;
						new AlertDialogBuilder(OrderListAdapter.this).show(activity, msg, 
								activity.getResources().getString(R.string.lblOk),null);
			}
			else
				new OpenReviewTask((Activity)context, true, appOrderId).execute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				menuAvailable = new CouponService(appContext).applyCouponById(orderId);
			}
			catch(ServiceException se)
			{
				errorMessage = se.getMessage();
				menuAvailable = false;
			}
			return null;
		}
	}
	
	/**
	 * The first reorder step in local mode. It saves server config and a timestamp from the offer
	 * rule, then checks whether the rule's restaurant is already synced. If synced, the restaurant
	 * id and label are saved and restaurantExists becomes true. If not, the restaurant list is
	 * fetched and restaurantExists stays false. With no error, ReorderTask follows with that flag.
	 */
	protected class SaveOrderTask extends BaseTask
	{
		String errorMessage = null;
		OfferRule offerRule;
		OfferInfo offer;
		boolean dismissable = false;
		/**
		 * This field is set in doInBackground and is separate from the restaurantExists value
		 * passed to the BaseTask constructor.
		 */
		boolean restaurantExists = false;
		
		public SaveOrderTask(Activity activity, boolean restaurantExists, OfferRule offerRule, boolean dismissable, OfferInfo offer) {
			super(activity, restaurantExists, false);
			this.offerRule = offerRule;
			this.dismissable = dismissable;
			this.offer = offer;
		}
		
	    @Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if(errorMessage != null)
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			else
				new ReorderTask(activity, restaurantExists, dismissable, offer, offerRule.getSourceId(), offerRule.getSource()).execute();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				new LocationPrefs(appContext).saveServerConfig(offerRule.getPageSize(), offerRule.getPageIndex(), offerRule.getMethod());
				// Stores the adjusted current time against the rule's sequence for the current
				// person.
				new RestaurantDao(appContext).storeLongValue(offerRule.getSequence(),TimeUtils.getAdjustedNow(appContext).getTime(), AppSession.getInstance(appContext).getPersonId());
				OfferDetail restaurant = new RestaurantSync(appContext).getRestaurant(offerRule.getMaxPerUser());
				if(restaurant == null)
				{
					restaurantExists = false;
					new RestaurantSync(appContext).fetchRestaurants(offerRule.getMaxPerUser());
				}
				else
				{
					restaurantExists = true;
					new LocationPrefs(appContext).saveRestaurantId(restaurant.getRank());
					new LocationPrefs(appContext).saveRestaurantLabel(restaurant.getLabel());
				}
			}
			catch(ServiceException se)
			{
				errorMessage = se.getMessage();
			}
			return null;
		}
	}
	
	/**
	 * Refreshes account and restaurant data before the order reloads. Login type 1 registers the
	 * person again with the stored FCM token; a failure there is only printed and does not stop
	 * the task. A synced restaurant gets a change check and a theme cache clear, while an unsynced
	 * one pulls categories, items, options, schedule, associations, addresses, banners and
	 * locations. Given an offer, the first coupon from getCoupons whose headline matches, ignoring
	 * case, is set in progress.
	 */
	protected class ReorderTask extends BaseTask
	{
		String errorMessage = null;
		boolean restaurantExists;
		OfferInfo offer;
		
		public ReorderTask(Activity activity, boolean restaurantExists, boolean cancelOnSelect, OfferInfo offer, String offerType, String endTime) 
		{
			super(activity, cancelOnSelect, false);
			this.restaurantExists = restaurantExists;
			this.offer = offer;
		}
		
	    @Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if(errorMessage != null)
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			else
				new LoadOrderTask((Activity)context, true).execute();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				if(AppUtil.getLoginType(appContext) == 1)
				{
					try{
						new UserAccountService(appContext).registerPerson(null, false, true, AppSession.getInstance(appContext).getFcmToken(), false);
					}catch(Exception ex){ex.printStackTrace();}
				}	
				
				if(restaurantExists)
				{
					new RestaurantSync(appContext).checkForChanges();
					ThemeColors.clearCache();
				}
				else
				{
					new MenuCategoryService(appContext).getAllCategories();
					new MenuItemService(appContext).fetchItems(0);
					
					new MenuOptionService(appContext).fetchOptions(0);
					new RestaurantSchedule(appContext).getScheduleList(AppSession.getInstance(appContext).getRestaurantId(), "", false);
					new CategoryAvailability(appContext).syncAssociations();
					new AddressService(appContext).refreshDeliveryAddresses();
					new BannerManager(appContext).syncBanners();
					new DeliveryAddressService(appContext).getLocations();
				}
				
				if(offer != null)
				{
					ArrayList<OfferInfo> coupons = new CouponService(appContext).getCoupons(null,  "N", "N");
					int size = (coupons != null)?coupons.size():0;
					for(int i =0; i < size; i++)
					{
						if(offer.getHeadline().equalsIgnoreCase(coupons.get(i).getHeadline()))
						{
							new CouponService(appContext).setInProgressCoupon(coupons.get(i), false);
							break;
						}
					}
				}
			}
			catch(ServiceException se)
			{
				// On a service failure the session restaurant's last-modified value is set to 0
				// and the message is shown as a toast. LoadOrderTask is then not started.
				errorMessage = se.getMessage();
				new RestaurantSync(appContext).updateLastModified(AppSession.getInstance(appContext).getRestaurantId(), 0l);
			}
			return null;
		}
	}
	
	/**
	 * Prepares order orderId for reorder in the background, then opens ReviewOrderActivity unless
	 * the result is -1, in which case only a toast appears. A result of 0 sets hasMenuChange and 2
	 * sets hasPriceChanged. The activity receives the session's current order id rather than
	 * orderId.
	 */
	public class OpenReviewTask extends BaseTask 
	{
		int result, orderId;
		
		public OpenReviewTask(Activity activity,boolean restaurantExists, int orderId) 
		{
			super(activity,restaurantExists);
			this.orderId = orderId;
		}
		
	    @Override
		protected void onPostExecute(Void arg0) 
		{
			super.onPostExecute(arg0);
			
			if(result != -1 )
			{
				Intent intent = new Intent(activity, ReviewOrderActivity.class);
				// The server order id is added only in local mode.
				if(useLocalOrders)
					intent.putExtra("serverOrderId", serverOrderId);
				intent.putExtra("appOrderId", AppSession.getInstance(context).getCurrentOrderId());
				intent.putExtra("hasMenuChange", result == 0?true:false);
				intent.putExtra("hasPriceChanged", result==2?true:false);
				
				activity.startActivity(intent);
			}
			else
				Toast.makeText(activity, "You may not be able to see order details of this order as menus are not available or changed.", Toast.LENGTH_LONG).show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				result = new OrderService(context).prepareReorder(orderId);
			}
			catch(Exception se)
			{
				se.getMessage();
			}
			return null;
		}
	}
	
	/**
	 * The shared image loader and display options, set once by setImageLoader from the
	 * constructor.
	 */
	ImageLoader imageLoader;
	DisplayImageOptions imageOptions;
	
	private void setImageLoader()
	{
		
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, and calling init again on an already configured
		// instance keeps the first configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Failed loads and empty URLs both show img_not_available. Images are cached in memory and
		// on disk and decoded as RGB_565, which takes 2 bytes per pixel instead of 4 and has no
		// alpha.
		builder.showImageOnFail(R.drawable.img_not_available);
		builder.showImageForEmptyUri(R.drawable.img_not_available);
		builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		imageOptions = builder.build();
	}
}

/*
 * Shows a bottom sheet describing a restaurant's delivery charges, for the restaurant id held in
 * AppSession. onCreateView inflates the layout into the view field, and onActivityCreated later
 * looks up its children there, so it relies on onCreateView having run first. A list built by
 * AddressService fills the RecyclerView. When that list is empty, the message falls back to the
 * score and distance of the restaurant's OfferDetail.
 */
package com.elvania.and.resto.and.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSession;
import app.data.model.OfferDetail;
import app.data.model.Portion;
import app.order.service.AddressService;
import app.order.service.RestaurantSync;
import app.util2.TextUtils2;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class DeliveryChargesDialog extends BottomSheetDialogFragment {
	
	RecyclerView recyclerView;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSession.getInstance(getActivity()).getCurrencySymbol();
		// Applies the custom dialog theme; setStyle must run in onCreate, before the dialog is
		// built.
		setStyle(STYLE_NORMAL, R.style.DialogStyle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		// Kept in a field because onActivityCreated finds the RecyclerView, the buttons and the
		// message text through it.
		view = inflater.inflate(R.layout.fragment_deliverychargesinfo_new, null);
	    return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // Drops the title bar and makes the window background transparent, so only the inflated
	    // layout shows.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lbltransparant))); 
	    return dialog;
	}
	
	
	 
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 recyclerView = (RecyclerView) view.findViewById(R.id.recylerviewDelCharges);
	     LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
	     recyclerView.setLayoutManager(layoutManager);
	     AddressService addressService = new AddressService(getActivity());
	     // Gives one row per Portion returned for the current restaurant; the same list also
	     // decides which message is shown below.
	     ArrayList<Portion>  items = addressService.buildAddressList(AppSession.getInstance(getActivity()).getRestaurantId());
	     DeliveryChargesAdapter adapter = new DeliveryChargesAdapter(getActivity(),items);
	     recyclerView.setAdapter(adapter);
	     
	     // Used by the OK button; the close image gets its own listener that does the same thing.
	     OnClickListener ocl =  new OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		};
		
		view.findViewById(R.id.imgClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		((Button)view.findViewById(R.id.btnOkDelChargeInfo)).setOnClickListener(ocl);
		
		TextView txtViewMsg = (TextView)view.findViewById(R.id.txtViewMsg);
	    StringBuilder sb = new StringBuilder();
	    // The restaurant name, when present, heads the message on its own line.
	    if(TextUtils2.notEmpty(AppSession.getInstance(getActivity()).getRestaurantName())){
	    	sb.append(AppSession.getInstance(getActivity()).getRestaurantName());
	    	sb.append("\n");
	    }
		OfferDetail offer = new RestaurantSync(getActivity()).getRestaurant(AppSession.getInstance(getActivity()).getRestaurantId());
		// A non-empty list means the rows above already give the charges, so only the generic
		// applicable-charges line is added.
		if(items != null && items.size() > 0){
			sb.append(getString(R.string.msgDelChargeApplicable));
			sb.append("\n");
		}else{
			// With no rows, the score is shown as the delivery charge and the distance as the
			// minimum order total. With symbol "$", score 0 and distance 15 skip this line, and
			// the next line gives "Minimum $15.0 order total required for delivery."; score 2.5
			// and distance 15 add the minimum line here plus the formatted charge line next. A
			// distance of 0.01 or less counts as no minimum.
			sb.append(offer.getScore() > 0f && offer.getDistance() > 0.01f?"Minimum "+AppSession.getInstance(getActivity()).getCurrencySymbol()+offer.getDistance()+" Order Total required for delivery.\n":"");
			sb.append(offer.getScore() > 0f? TextUtils2.formatCurrency(offer.getScore(), AppSession.getInstance(getActivity()).getCurrencySymbol())+" Delivery charges will be applicable. ": (offer.getDistance() > 0.01f?"Minimum "+AppSession.getInstance(getActivity()).getCurrencySymbol() +offer.getDistance()+" order total required for delivery.": "Delivery charges are not applicable."));
		}
		txtViewMsg.setText(sb.toString()); 
	}
}

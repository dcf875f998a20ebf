/*
 * Shows a bottom sheet where the user either types an address or captures the device position, and
 * hands either one to SetLocationTask with a shared progress dialog and the host's listener.
 * Capture checks that a provider is on, then permission, then asks FusedLocationProviderClient for
 * the last known fix, falling back to a one-shot stream of updates handled by locationCallback.
 * onCreateView must run before onActivityCreated, which uses rootView, and onDetach stops pending
 * updates. Back and outside touches cannot cancel the sheet, leaving imgClose as its own close
 * control.
 */
package com.elvania.and.resto.and.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import app.config.AppSession;
import app.location.task.SetLocationTask;
import app.order.service.LocationPrefs;
import app.util.AppUtil;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.imenu4u.restaurant.lovinghut.R;

public class LocationPickerDialog extends BottomSheetDialogFragment implements MenuCallback{
	
	/**
	 * Created lazily by whichever path first needs it, then reused by the address search and both
	 * position paths.
	 */
	ProgressDialog progressDialog = null;
	
	/**
	 * Set to true before each position-based SetLocationTask; the address path passes its current
	 * value unchanged.
	 */
	boolean isLocating = false;
	
	/**
	 * Null when the host context does not implement LocationPickerListener; see onAttach.
	 */
	private LocationPickerListener listener;
	
	EditText locationEditText = null;

	View rootView = null;

	public static interface LocationPickerListener{
		public void onLocationPickerClosed();
	}
	
	/**
	 * Shows the clear icon only while the field holds non-blank text, matching the same check done
	 * in onCreateView.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int b, int c) {
		}
		public void beforeTextChanged(CharSequence s, int a, int b,
				int c) {
			
		}
			
		public void afterTextChanged(Editable s) {
			if(AppUtil.isBlank(locationEditText.getText().toString())) {
				rootView.findViewById(R.id.imgClearText).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.imgClearText).setVisibility(View.VISIBLE);
			}
			
		}
	};
	
	View.OnClickListener captureClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 
			 // When both GPS and network providers are off, the user is asked to enable them with
			 // this fragment as the callback, whose onOrderClearConfirmed opens settings;
			 // otherwise permission is checked next.
			 if(!AppUtil.isGpsEnabled(getActivity()) && !AppUtil.isNetworkProviderEnabled(getActivity())) {
				 AlertDialogBuilder alertHelper = new AlertDialogBuilder(LocationPickerDialog.this);
					alertHelper.show(getActivity(), "Location services are not enabled.Do you want to enable location services?", "Yes", "No");
			 } else {
				 ensureLocationPermission(); 
			 } 
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);		
		dialog.getWindow().setWindowAnimations(R.style.Animation);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle is called here because the dialog is built later in onCreateDialog and reads
		// the style at that point.
		setStyle(STYLE_NORMAL, R.style.DialogStyle);
	}
	
	LocationCallback locationCallback;

	FusedLocationProviderClient locationClient;

	Location lastLocation;

	public void ensureLocationPermission() {
		// Either permission alone lets the fetch proceed; only when both are missing are they
		// requested together, under request code 1010.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			fetchCurrentLocation();
		} else {
			requestPermissions(
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION}, 1010);
		}
	}

	private void fetchCurrentLocation() {
		Task<Location> lastLocationTask = locationClient.getLastLocation();
		// A non-null cached fix goes straight to SetLocationTask; a null one means no recent
		// position, so updates are requested every 1000 ms on the main looper and locationCallback
		// finishes the work.
		lastLocationTask.addOnSuccessListener(getActivity(), (OnSuccessListener<Location>) location -> {
               // Returns early once the activity is gone, since no dialog can be shown on it.
               if(AppUtil.isActivityDestroyed(getActivity())) return; 
               if (location != null) {
				   if(progressDialog == null) {
					   progressDialog = new ProgressDialog(getActivity());
					   progressDialog.setMessage("Please wait.Getting nearby location.");
				   }
				   isLocating = true;
				   progressDialog.show();
				   new SetLocationTask(getActivity(), null, null, true, location, listener, LocationPickerDialog.this, progressDialog, isLocating).execute();
			   } else {
				   if(progressDialog == null) {
					   progressDialog = new ProgressDialog(getActivity());
					   progressDialog.setMessage("Please wait.Getting nearby location.");
				   }
				   LocationRequest locationRequest = new LocationRequest();
				   locationRequest.setInterval(1000);
				   locationRequest.setFastestInterval(1000);
				   locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
				   progressDialog.show();
			   }
            });
         // A failed lookup takes the same fallback as a null fix: start updates and show the
         // progress dialog until locationCallback fires.
         lastLocationTask.addOnFailureListener(e -> {
             if(AppUtil.isActivityDestroyed(getActivity())) return;
             if(progressDialog == null) {
				 progressDialog = new ProgressDialog(getActivity());
				 progressDialog.setMessage("Please wait.Getting nearby location.");
			 }
			 LocationRequest locationRequest = new LocationRequest();
			 locationRequest.setInterval(1000);
			 locationRequest.setFastestInterval(1000);
			 locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
			 progressDialog.show();
         });

	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The client and callback are built here, after onCreateView, so they exist before any
		// click on the capture button can reach fetchCurrentLocation.
		locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				super.onLocationResult(locationResult);
				if (locationResult == null) return; 
				if(AppUtil.isActivityDestroyed(getActivity())) return;
				// Only the latest position of the batch is used, and updates are removed after the
				// first result, making the request one-shot.
				lastLocation = locationResult.getLastLocation();				  
				isLocating = true; 
				new SetLocationTask(getActivity(), null, null, true, lastLocation, listener, LocationPickerDialog.this, progressDialog, isLocating).execute();
				locationClient.removeLocationUpdates(locationCallback);
			}
		};
		rootView.findViewById(R.id.txtViewCaptureLocation).setOnClickListener(captureClickListener); 
		LocationPrefs prefs = new LocationPrefs(getContext());
		// Without a saved location the close icon is hidden, so the sheet offers no close control
		// of its own until a location has been saved.
		if(!prefs.isLocationSet()) {
			rootView.findViewById(R.id.imgClose).setVisibility(View.GONE);
		}  
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {	
		 rootView = inflater.inflate(R.layout.popup_setlocation_new, null); 
		 AppSession preferenceManager = AppSession.getInstance(getActivity());
	     String location = preferenceManager.getLocationAddress();
	 
	    locationEditText =(EditText) rootView.findViewById(R.id.editTxtLocation); 
	    locationEditText.setText(AppUtil.isBlank(location) ? "" : location); 
		    
	    if(AppUtil.isBlank(locationEditText.getText().toString())) {
			rootView.findViewById(R.id.imgClearText).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.imgClearText).setVisibility(View.VISIBLE);
		}
	    
	    locationEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent arg1) {
				return false;
			}
		});
		
		rootView.findViewById(R.id.btnSetLocation).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			  searchByAddress();
			}
		});
		locationEditText.addTextChangedListener(textWatcher);
		
		// Clears the text on touch and returns false so the event continues to normal handling;
		// the text watcher then hides the icon.
		rootView.findViewById(R.id.imgClearText).setOnTouchListener(new View.OnTouchListener() {	
			public boolean onTouch(View v, MotionEvent event) {
				locationEditText.setText("");
				return false;
			}
		});
		// Any touch on the sheet hides the keyboard; the catch covers the case where no view holds
		// focus and getCurrentFocus returns null.
		rootView.setOnTouchListener(new View.OnTouchListener() {
    		
    		public boolean onTouch(View v, MotionEvent event) {
    			try {
    				InputMethodManager imm = (InputMethodManager)getActivity().
    	    	             getSystemService(Context.INPUT_METHOD_SERVICE);
    	    	       imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().
    	    	            getWindowToken(), 0);
    			} catch (Exception e) { }
    			return false;
    		}
    	});	
		    
        rootView.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		return rootView;  
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 1010 matches the request code sent from ensureLocationPermission; results for other
		// codes are ignored here.
		if (requestCode == 1010) {
			// Either the fine or the coarse grant is enough to read a position.
			if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
					|| (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
				fetchCurrentLocation();
			} else {
				Toast.makeText(getActivity(), "Grant location permisssion to see nearby restaurant", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void searchByAddress() {
		String address = ((EditText)rootView.findViewById(R.id.editTxtLocation)).getText().toString();
	    if(!AppUtil.isBlank(address)) {  	
	    	rootView.findViewById(R.id.imgClearText).setVisibility(View.VISIBLE);
	    	if(progressDialog == null) {
	    	   progressDialog = new ProgressDialog(getActivity());
		       progressDialog.setMessage("Please wait.Getting nearby location."); 
	    	}
	    	progressDialog.show();
	    	// The address path passes false and a null Location, the reverse of the position path,
	    	// which passes true and a fix with a null address.
	    	new SetLocationTask(getActivity(), address, null, false, null, listener, this, progressDialog, isLocating).execute();
	    } else { 
	    	Toast.makeText(getActivity(), "Please enter the address or Zipcode", Toast.LENGTH_LONG).show();
	    }
	  
	}

	@Override
	public void onMenuSelected(int levelSeq, int menuSeq, int quantity) { 
		
	}

	@Override
	public void onOrderClearConfirmed(boolean selectedOK) { 
		// true opens the system location settings so the user can switch a provider on; false
		// leaves the sheet as it is.
		if(selectedOK) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    startActivity(intent);
		} 
	}

	/**
	 * Relies on rootView, so it may only be called after onCreateView has run.
	 */
	public void setLocationText(String location){
		((EditText)rootView.findViewById(R.id.editTxtLocation)).setText(location);
	}
	
	@Override
	public void onMenuEvent(String eventName, String arg) { 
		
	}
	
	@Override 
	public void onDetach() {
		super.onDetach(); 
		// locationClient is null if the fragment detaches before onActivityCreated; otherwise
		// pending updates are removed so locationCallback cannot fire after detach.
		if(locationClient != null){
			locationClient.removeLocationUpdates(locationCallback);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement LocationPickerListener makes the cast throw; the
			// exception is swallowed and listener stays null.
			listener = (LocationPickerListener) context;
		} catch (Exception e) { }
	}
}

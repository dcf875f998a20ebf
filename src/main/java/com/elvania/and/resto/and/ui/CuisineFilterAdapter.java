/*
 * Builds a single-row cuisine filter panel: an "all cuisines" radio button above one checkbox for
 * each cuisine that matches the current search. Selections are kept in selectedCuisines, which is
 * seeded from LocationPrefs. They survive searches because each rebuild rechecks the boxes from
 * that set. filterCuisines narrows filteredCuisines and redraws through refreshCheckBoxes, which
 * works only after getView has created the panel. Checking any cuisine clears "all", and clearing
 * the last one sets it again.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtil;
import app.order.service.LocationPrefs;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class CuisineFilterAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private AppCompatActivity activity = null;
	private Set<String> savedCuisines;
	private SortedSet<String> selectedCuisines;
	public ArrayList<String> allCuisines;
	/**
	 * A TreeSet, so the shown cuisines are sorted in String order and duplicates collapse.
	 */
	public SortedSet<String> filteredCuisines;
	private String searchQuery = "";
	/**
	 * The last inflated panel; refreshCheckBoxes and the "all" button handler work on it.
	 */
	private View view = null;
	private RadioButton allCuisinesButton = null;
	
	public CuisineFilterAdapter(AppCompatActivity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LocationPrefs locationPrefs = new LocationPrefs(activity);
		savedCuisines = locationPrefs.getSelectedCuisineSet();
		selectedCuisines = locationPrefs.getSelectedCuisineSet();
		if(savedCuisines == null) savedCuisines = new HashSet<>();
		if(selectedCuisines == null) selectedCuisines = new TreeSet<String>();
		this.filteredCuisines = new TreeSet<String>();
		if(locationPrefs.getAllCuisines() != null)
			this.filteredCuisines.addAll(locationPrefs.getAllCuisines());

		this.allCuisines = new ArrayList<String>();
		if(locationPrefs.getAllCuisines() != null)
			this.allCuisines.addAll(locationPrefs.getAllCuisines());
	}
	
	/**
	 * Matching is a case-insensitive substring test: the query "ind" keeps "Indian" and
	 * "Indonesian". A query that notEmpty rejects restores every cuisine.
	 */
	public void filterCuisines(String searchQuery){
		this.searchQuery = searchQuery;
		if(TextUtils2.notEmpty(searchQuery)) {
			this.filteredCuisines.clear();
			for(String aCuisine : this.allCuisines){
				if(aCuisine.toLowerCase().contains(searchQuery.toLowerCase())){
					this.filteredCuisines.add(aCuisine);
				}
			}
		} else {
			this.filteredCuisines.clear();
			this.filteredCuisines.addAll(this.allCuisines);
		}
		refreshCheckBoxes();
	}
	/*
	 * Returns the remembered checked values
	 */
	public SortedSet<String> getSelectedCuisines(){
		return selectedCuisines;
	}
	
	/**
	 * The whole panel is one list row.
	 */
	@Override public int getCount() {
		return 1;
	}

	@Override public Object getItem(int position) {
		return (allCuisines != null) ? allCuisines.get(position):null;
	}

	@Override public long getItemId(int position) {
		return (allCuisines != null) ? allCuisines.size():0;
	}
	
	/**
	 * Shared by every checkbox; it keys selectedCuisines by the box text, which refreshCheckBoxes
	 * sets to the cuisine name.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				allCuisinesButton.setChecked(false);
				selectedCuisines.add(buttonView.getText().toString());
			} else {
				selectedCuisines.remove(buttonView.getText().toString());
				// Removing the last selection sets the "all" button again, so an empty selection
				// is shown as all cuisines.
				if(selectedCuisines.size() <= 0) allCuisinesButton.setChecked(true);
			}
		}
	};
	
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh panel is inflated on each call, ignoring convertView, and the view and
		// allCuisinesButton fields are repointed to it.
		view = inflater.inflate(R.layout.listview_filter_cuisines, parent, false);
		allCuisinesButton = (RadioButton) view.findViewById(R.id.radioBtnAllCuisions);
		allCuisinesButton.setTypeface(AppUtil.loadTypeface(activity, null));
		// "All" starts checked exactly when nothing is selected.
		allCuisinesButton.setChecked(selectedCuisines.size() <= 0);
		allCuisinesButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				RadioButton allCuisines = (RadioButton) v;
				if(allCuisines.isChecked()){
					ViewGroup cuisionLayout = (ViewGroup) view.findViewById(R.id.layoutCuisions);
					int childCount =  cuisionLayout.getChildCount();
					// Unchecking each box fires checkListener, which removes it from
					// selectedCuisines; cuisines hidden by the search are then cleared too.
					for(int i=0; i<childCount; i++){
						View aChild = cuisionLayout.getChildAt(i);
						if(aChild instanceof CheckBox){
							((CheckBox)aChild).setChecked(false);
						}
					}
					selectedCuisines.clear();
				}
			}
		});
		refreshCheckBoxes();
		return view;
	}

	public void refreshCheckBoxes(){
		if(view == null) return;
		
		LinearLayout.LayoutParams  checkBoxLayoutParam	= new  LinearLayout.LayoutParams(    
				LinearLayout.LayoutParams.MATCH_PARENT,   
				LinearLayout.LayoutParams.WRAP_CONTENT );
		// One LayoutParams instance, with margins of 5, 5, 0 and 10 pixels, is shared by every
		// checkbox.
		checkBoxLayoutParam.setMargins(5, 5, 0, 10);
		
		ViewGroup.LayoutParams l1 = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, 1);
		LinearLayout layoutCuisions =  (LinearLayout) view.findViewById(R.id.layoutCuisions);
		// Old boxes are removed first so that repeated refreshes do not stack duplicates.
		layoutCuisions.removeAllViews();
		for(String cuisine: this.filteredCuisines) {
			CheckBox checkBox = new CheckBox(activity);
			// The checked state is set before the listener is attached, so restoring it does not
			// add to or remove from selectedCuisines.
			checkBox.setChecked(selectedCuisines.contains(cuisine));
			checkBox.setLayoutParams(checkBoxLayoutParam);
			checkBox.setText(cuisine);

			if (Build.VERSION.SDK_INT >= 17) {
				checkBox.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
			}

			checkBox.setOnCheckedChangeListener(checkListener);
			// Zero removes the default check button; checkboxdrawable draws the state at the start
			// side instead.
			checkBox.setButtonDrawable(0);
			checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.checkboxdrawable, 0, 0, 0);
			checkBox.setCompoundDrawablePadding(40);
			checkBox.setPadding(15,15,15,15);
			Typeface tf = AppUtil.loadTypeface(activity, "poppins-regular.ttf");
			checkBox.setTypeface(tf);
			checkBox.setTextSize(14);
			checkBox.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			checkBox.setBackground(null);
			layoutCuisions.addView(checkBox);
		}
	}
	
	/**
	 * Returns the last query given to filterCuisines, or the empty string before any search.
	 */
	public String getSearchQuery(){
		return this.searchQuery;
	}
}

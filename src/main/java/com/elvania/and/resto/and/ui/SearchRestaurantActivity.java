/*
 * Lets the user type a query into a toolbar SearchView, searches restaurants in the background
 * through RestaurantDao, and returns the tapped row to the calling activity. onCreateOptionsMenu
 * wires the query listeners and expands the search item at once. Each submit or text change starts
 * a new SearchRestaurantTask, whose onPostExecute either fills restoListView with a
 * RestaurantAdapter or shows txtItemNA with a message. A row tap finishes with RESULT_OK and the
 * row's getSequence() value in the "deploymentId" extra, while collapsing the search item finishes
 * with RESULT_CANCELED.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import androidx.core.view.MenuItemCompat;

import app.location.task.BaseTask;
import app.order.service.RestaurantDao;
import app.data.model.OfferRule;
import app.util.AppLog;
import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class SearchRestaurantActivity extends AppCompatActivity implements MenuCallback, LoadingListener, RestaurantPickListener {

	/**
	 * Holds the search results; it stays hidden until a search returns rows, and each finished
	 * search replaces its adapter.
	 */
	ListView restoListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		
		setContentView(R.layout.activity_searchrestaurant);
		
	    Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(mActionBarToolbar);
	    mActionBarToolbar.setTitle("Search Restaurant");
	    
	    restoListView = (ListView)findViewById(R.id.listViewRestoList);
	    restoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {		
				// Hides the soft keyboard opened by the SearchView before the activity closes.
				AppUtil.hideKeyboard(SearchRestaurantActivity.this);
				
				// The cast relies on the adapter holding OfferRule rows, as set up in
				// onPostExecute.
				OfferRule restaurant = (OfferRule)arg0.getItemAtPosition(arg2);				
				Intent returnIntent = new Intent();
				// The caller reads the pick under the "deploymentId" key, and the value sent is
				// the picked row's getSequence().
				returnIntent.putExtra("deploymentId",restaurant.getSequence());
				setResult(RESULT_OK,returnIntent);
				finish();				
			}
		});
	}
	
	/**
	 * These interface callbacks do nothing here; a pick is handled by the list's item click
	 * listener instead.
	 */
	@Override
	public void onMenuEvent(String moduleName, String tag) {
	}
	
	@Override
	public void onMenuSelected(int modId, int itemId, int position) {
	}
	
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onRestaurantPicked(OfferRule restaurantDetail) {
	}	
	
	@Override
	public void onOrderClearConfirmed(boolean confirmed) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	// The toolbar up arrow closes the screen without calling setResult, so the caller gets
	    	// Android's default RESULT_CANCELED.
	    	case android.R.id.home:  {
	    		finish();
	        	return true;
	    	}
	    }	    	    
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(getResources().getString(R.string.lblHintSearchResto));           
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {  
        	@Override
            public boolean onQueryTextSubmit(String query) {  
                // A blank query hides the list instead of searching, and a query of 50 or more
                // characters starts no search and leaves the list as it is; for example, 49
                // characters are searched and 50 are ignored.
                if (!AppUtil.isBlank(query) && query.length() < 50)	{ 
                    new SearchRestaurantTask(SearchRestaurantActivity.this,false,query).execute();
                } else if (AppUtil.isBlank(query)) {
                	restoListView.setVisibility(View.INVISIBLE);
                }            	
                // Returning false lets the SearchView also run its default submit handling.
                return false;  
            }  
            @Override  
            public boolean onQueryTextChange(String newText) {                  
            	 // Each change under 50 characters starts its own task, and whichever task
            	 // finishes replaces the list contents.
            	 if (newText.length() < 50)	{
            		 new SearchRestaurantTask(SearchRestaurantActivity.this,false,newText).execute();
            	 } 
                return false;  
            }  
        });
        
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
            	return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
            	// Collapsing the search view counts as cancelling the whole search, so the
            	// activity ends with RESULT_CANCELED.
            	restoListView.setVisibility(View.INVISIBLE);
        		setResult(RESULT_CANCELED);
        		finish();    
        		return true;
            }
        });        
		// Expanding here, once the menu is built, lets the user type without tapping the search
		// icon first.
		searchItem.expandActionView();
		return true;
	}	
	
	/**
	 * Runs one search for the query given at construction: doInBackground fills restaurants off
	 * the UI thread and onPostExecute shows the outcome.
	 */
	public  class SearchRestaurantTask extends BaseTask {
		String errorMessage = null;
		ArrayList<OfferRule> restaurants = null;
		String query = null;
		
		public SearchRestaurantTask(Activity activity, boolean showProgressBar, String query) {
			super(activity, showProgressBar);
			this.query = query;
		}
	 
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);		
		
			// Stops if the activity is gone or already closing, as after a pick or a collapse, so
			// the views of a finishing screen are never touched.
			if (activity == null || activity.isFinishing())
				return;
			
			// A null list, as after an exception in doInBackground, and an empty list both fall to
			// the else branch.
			if (restaurants!= null && restaurants.size() > 0) {
				RestaurantAdapter adapter = new RestaurantAdapter(appContext, restaurants, SearchRestaurantActivity.this,false,SearchRestaurantActivity.class.getName(),SearchRestaurantActivity.this,SearchRestaurantActivity.this);
				restoListView.setAdapter(adapter);
				restoListView.setVisibility(View.VISIBLE);
				findViewById(R.id.txtItemNA).setVisibility(View.GONE);
			} else {
				TextView txtItemNA  = (TextView)findViewById(R.id.txtItemNA);
				// A set errorMessage picks the network-error text over the no-result text.
				if (!AppUtil.isBlank(errorMessage)) {
					txtItemNA.setText(getResources().getString(R.string.msgCheckNetworkConnection));
					restoListView.setVisibility(View.GONE);
				} else {  
					txtItemNA.setText(getResources().getString(R.string.msgNoResultFound));
					restoListView.setVisibility(View.GONE);
				}
				txtItemNA.setVisibility(View.VISIBLE);	
			}	
		}
	 
		@Override
		protected Void doInBackground(Void... params) {
			try {
				RestaurantDao restaurantDao = new RestaurantDao(appContext);
				restaurants = restaurantDao.searchItems(0, query,null,null,null);
			} catch (Exception e) {
				AppLog.logException(appContext, e);
			}
			return null;
		}
	}
}

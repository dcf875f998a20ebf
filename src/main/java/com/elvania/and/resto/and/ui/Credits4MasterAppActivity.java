/*
 * Shows the user's credits grouped by restaurant in an expandable list. onCreate starts
 * LoadCreditsTask, which fetches bills per restaurant from CreditService and builds one
 * CreditSummary per restaurant with its summed credit. onPostExecute hides the progress bar and
 * either binds the map and summaries to CreditsExpandableAdapter or shows the no-data layout.
 * Picking a restaurant in the credit dialog stores the OfferRule, sets pendingMarketLaunch to 1
 * and asks for confirmation; onOrderClearConfirmed then runs a SyncDataTask with it or drops it,
 * and resets the flag.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import app.data.model.Bill;
import app.data.model.OfferRule;
import app.location.task.BaseTask;
import app.order.service.CreditService;
import app.exception.ServiceException;
import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class Credits4MasterAppActivity extends DataSyncActivity implements MenuCallback, CreditRestaurantListDialog.OnCreditRestaurantSelectedListener {

    /**
     * Credit picked in the restaurant dialog; meaningful only while pendingMarketLaunch is 1.
     */
    OfferRule selectedCredit;

    @Override
    public void onRestaurantSelected(OfferRule credit) {
        selectedCredit = credit;
        pendingMarketLaunch = 1;
        AlertDialogBuilder alertDialogHelper = new AlertDialogBuilder(Credits4MasterAppActivity.this);
        String message = "Do you want to select "+credit.getSourceId();
        alertDialogHelper.show(Credits4MasterAppActivity.this,message,"Yes","No");
    }

    @Override
    public void onMenuSelected(int joinType, int linkId, int position) { }

    @Override
    public void onMenuEvent(String eventType, String eventData) {  }

    @Override
    public void onOrderClearConfirmed(boolean isConfirmed) {
        // Confirmations are acted on only while pendingMarketLaunch is 1; both answers reset it to
        // 0.
        if(pendingMarketLaunch == 1) {
            if(isConfirmed) {
                new SyncDataTask(this, true, selectedCredit, true, null).execute();
            } else {
                selectedCredit = null;
            }
            pendingMarketLaunch = 0;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit4allrest_layout);

		initToolbar();

        setToolbarTitle(getResources().getString(R.string.lblAvailableCredit));

        new LoadCreditsTask(this).execute();

	}

    /**
     * Returns true without calling super or inflating anything, so this screen adds no menu items
     * of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(getIntent().getBooleanExtra("isFromCustomerView", false)) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes false for the flag that the coupon task's constructor names cancelable; results are
     * kept in fields for onPostExecute.
     */
    public class LoadCreditsTask extends BaseTask {
        String errorMessage = null;
        Map<Integer, ArrayList<Bill>> creditsByRestaurant = null;
        ArrayList<CreditSummary> summaries = null;

        public LoadCreditsTask(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Hidden in every outcome, including errors.
            Credits4MasterAppActivity.this.findViewById(R.id.progressBar).setVisibility(View.GONE);
            // Null after a ServiceException or a null service result; an empty map still binds an
            // adapter with no groups.
            if(creditsByRestaurant != null) {
                CreditsExpandableAdapter adapter = new CreditsExpandableAdapter(this.activity, creditsByRestaurant, summaries, getSupportFragmentManager());
                ExpandableListView listView = ((ExpandableListView)Credits4MasterAppActivity.this.findViewById(R.id.listViewCredit4AllRest));
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
            } else {
                Credits4MasterAppActivity.this.findViewById(R.id.listViewCredit4AllRest).setVisibility(View.GONE);
                findViewById(R.id.layoutDataNA).setVisibility(View.VISIBLE);
            }

            if(!AppUtil.isBlank(errorMessage)) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CreditService creditService = new CreditService(getApplicationContext());
                creditsByRestaurant = creditService.fetchCreditsByFacility();

                // The early return leaves summaries null, and onPostExecute then shows the no-data
                // layout.
                if(creditsByRestaurant == null) {
                    return null;
                } else {
                    Iterator<Integer> keys = creditsByRestaurant.keySet().iterator();
                    int restaurantId;
                    float totalCredit;
                    int len;
                    summaries = new ArrayList<>();
                    // One summary per restaurant key, in the map's iteration order.
                    while(keys.hasNext()) {
                        restaurantId = keys.next();
                        ArrayList<Bill> bills = creditsByRestaurant.get(restaurantId);
                        // Reset for each restaurant so totals do not carry over.
                        totalCredit = 0;
                        len = bills.size();
                        for(int i=0; i < len; i++) {
                            // Credit per bill is total minus discount: bills of 20 with 5 off and
                            // 15 with none give 15 + 15 = 30.
                            totalCredit += bills.get(i).getTotal() - bills.get(i).getDiscount();
                        }
                        CreditSummary summary = new CreditSummary();
                        summary.restaurantId = restaurantId;
                        summary.totalCredit = totalCredit;
                        summaries.add(summary);
                    }
                }
            } catch (ServiceException ex) {
                errorMessage = ex.getMessage();
            }

            return null;
        }
    }

    /**
     * Per-restaurant total computed in LoadCreditsTask and passed to the adapter alongside the
     * bill map.
     */
    class CreditSummary {
        int restaurantId;
        float totalCredit;
    }
}

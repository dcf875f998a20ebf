/*
 * Lists the user's delivery addresses, lets them pick one, edit or delete it from a row menu, or
 * add a new one, and returns the chosen address id with its charge and distance values as the
 * activity result. onActivityCreated reads the preselected address from the arguments, then
 * setupViews wires the views and calls loadAddresses. loadAddresses reads stored addresses, moves
 * the selected one to the top and shows them. An empty list either starts LoadAddressesTask in
 * delivery mode or sends the host to new-address entry through onAddressSelected(0). Deleting goes
 * through a confirmation dialog, onOrderClearConfirmed and DeleteAddressTask, then reloads the
 * list.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.config.AppSession;
import app.data.model.Dish;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.DeliveryAddressService;
import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Iterator;

public class DeliveryAddressFragment extends Fragment implements MenuCallback {

    View rootView;
    AddressSelectionListener listener;

    ArrayList<Dish> addresses;
    ListView addressListView;

    /**
     * Its getServings value is used as the address id throughout.
     */
    Dish selectedAddress;
    /**
     * Id of the address awaiting delete confirmation, read by DeleteAddressTask.
     */
    int pendingDeleteId = 0;

    /**
     * True when the login type is 1; only then does an empty stored list trigger a fetch from the
     * service.
     */
    boolean deliveryModeEnabled = false;

    public DeliveryAddressFragment() {
    }

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) (getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        addressListView = (ListView) rootView.findViewById(R.id.listviewAddressList);
        addressListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The footer is added here once; showAddresses later replaces only the adapter.
        addressListView.addFooterView(inflater.inflate(R.layout.listview_address_footer, null));

        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the row; the selection is confirmed and returned by the Done
                // button.
                selectedAddress = position >= 0 ? (Dish) parent.getItemAtPosition(position) : null;
            }
        });

        final TextView tvAddAddress = (TextView) rootView.findViewById(R.id.tvAddCorpDelAdd);
        final TextView newAddress = (TextView) rootView.findViewById(R.id.txtViewAddNewAddress);

        tvAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the session's delivery address id when nothing has been tapped.
                listener.onAddressSelected(selectedAddress != null ? selectedAddress.getServings() : AppSession.getInstance(getContext()).getDeliveryAddressId());
            }
        });

        Dish aType = AppSession.getInstance(getActivity()).getDeliveryAddressId() != 0 ? new DeliveryAddressService(getActivity()).getAddress(AppSession.getInstance(getActivity()).getDeliveryAddressId()) : null;
        // For a session address whose notes are "LOCATIONS", the corporate add link is shown
        // instead of the new-address link.
        boolean isLoc = aType != null && "LOCATIONS".equalsIgnoreCase(aType.getNotes());

        if (isLoc) {
            newAddress.setVisibility(android.view.View.GONE);
            ((TextView) rootView.findViewById(R.id.tvAddCorpDelAdd)).setVisibility(android.view.View.VISIBLE);
        } else {
            newAddress.setVisibility(android.view.View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tvAddCorpDelAdd)).setVisibility(android.view.View.GONE);
        }


        newAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 asks the host to enter a new address.
                listener.onAddressSelected(0);
            }
        });

        Button btnDone = (Button) rootView.findViewById(R.id.btnDoneAddress);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        loadAddresses(false);
    }

    /**
     * 1 means a delete is waiting for the user's answer; any answer resets it to 0.
     */
    protected int pendingAction = 0;

    @Override
    public void onMenuEvent(String tag, String data) {
    }

    @Override
    public void onOrderClearConfirmed(boolean result) {
        if (result && pendingAction == 1) {
            DeleteAddressTask deleteTask = new DeleteAddressTask(getActivity(), true);
            deleteTask.execute();
        }
        pendingAction = 0;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // The arguments must be present; when the key is missing, -1 is looked up, and getAddress
        // may then return null.
        selectedAddress = new DeliveryAddressService(getActivity()).getAddress(args.getInt("deliveryAddressId", -1));

        deliveryModeEnabled = 1 == AppUtil.getLoginType(getActivity());

        setupViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (AddressSelectionListener) activity;
        } catch (ClassCastException ex) {
            // A host without AddressSelectionListener fails at attach time with a clearer message.
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_delivery_address_list, null);
        return rootView;
    }

    /**
     * Builds a new adapter with the selected id highlighted and returns true when the list is
     * empty; an empty list is hidden.
     */
    public boolean showAddresses(ArrayList<Dish> addresses) {

        // 0 when nothing is selected.
        int selAddressId = selectedAddress != null ? selectedAddress.getServings() : 0;
        DeliveryAddressAdapter adapter = new DeliveryAddressAdapter(addresses, getActivity(), this, true, selAddressId);
        addressListView = (ListView) rootView.findViewById(R.id.listviewAddressList);
        addressListView.setAdapter(adapter);

        boolean isEmpty = addresses.size() <= 0;
        addressListView.setVisibility(isEmpty ? android.view.View.GONE : android.view.View.VISIBLE);

        return isEmpty;
    }

    public void confirmSelection() {
        // A missing selection or a negative id is rejected before any result is set.
        if (selectedAddress == null || selectedAddress.getServings() < 0) {
            Toast.makeText(getActivity(), "Please Select Delivery Address", Toast.LENGTH_LONG).show();
            return;
        }

        Intent returnIntent = new Intent();
        // The result carries the id and the selected address's charge, under-value charge and
        // distance, then the activity closes.
        returnIntent.putExtra("selectedAddressId", selectedAddress.getServings());
        returnIntent.putExtra("deliveryCharges", selectedAddress.getRating());
        returnIntent.putExtra("underValueDelCharge", selectedAddress.getMargin());
        returnIntent.putExtra("delDistance", selectedAddress.getWeight());
        getActivity().setResult(getActivity().RESULT_OK, returnIntent);
        getActivity().finish();
    }

    @Override
    public void onMenuSelected(int menuId, int action, int id) {

        // Action 2 edits the address, any other action asks to delete it
        if (action == 2) {
            listener.onAddressSelected(id);

        } else {
            // The id and the pending flag are kept so the dialog's answer callback knows what to
            // delete.
            pendingDeleteId = id;
            pendingAction = 1;
            AlertDialogBuilder helper = new AlertDialogBuilder(this);
            helper.show(getActivity(), "Do you want to delete this address?",
                    getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
        }
    }


    public interface AddressSelectionListener {

        public void onAddressSelected(int addressId);
    }

    public class LoadAddressesTask extends BaseTask {

        ArrayList<Dish> addresses = new ArrayList<Dish>();
        String loadError = null;

        public LoadAddressesTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The list is refreshed even on failure, when it stays empty.
            boolean isEmpty = showAddresses(addresses);

            // An error stops the jump to new-address entry that an empty list would otherwise
            // cause.
            if (loadError != null) {
                Toast.makeText(getActivity(), loadError, Toast.LENGTH_LONG).show();
                return;
            }

            if (isEmpty) {
                listener.onAddressSelected(0);
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                addresses = new DeliveryAddressService(appContext).getAllAddresses();
            } catch (ServiceException ex) {
                // On failure, addresses stays as the empty list and the error is shown instead of
                // going to new-address entry.
                loadError = !AppUtil.isBlank(ex.getMessage()) ? ex.getMessage() : "Delivery addresses could not be loaded";
            }
            // The UI step picks up addresses and loadError from these fields.
            return null;
        }
    }

    public class DeleteAddressTask extends BaseTask {

        String deleteMessage = null;
        boolean deleteSuccess;

        public DeleteAddressTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The service's message wins; otherwise success or failure picks a default text.
            String message = !AppUtil.isBlank(deleteMessage) ? deleteMessage : (deleteSuccess ? "Delivery address deleted successfully" : "Delivery address could not be deleted!!");
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

            if (deleteSuccess) {
                // A selection pointing at the deleted address is cleared.
                selectedAddress = selectedAddress != null && pendingDeleteId == selectedAddress.getServings() ? null : selectedAddress;
                addresses = new DeliveryAddressService(getActivity()).getAddressesForRestaurant(AppSession.getInstance(getActivity()).getRestaurantId());

                // When nothing is left, the user goes straight to new-address entry.
                if (addresses == null || addresses.size() <= 0) {
                    listener.onAddressSelected(0);
                    return;
                }

                // Reloading with true shows the list without a background fetch or an automatic
                // jump when it is empty.
                loadAddresses(true);
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                deleteSuccess = new DeliveryAddressService(activity).deleteAddress(pendingDeleteId);
            } catch (ServiceException ex) {
                deleteMessage = ex.getMessage();
            }
            return null;
        }
    }

    /**
     * The list source depends on the session address. A "LOCATIONS" address whose id differs from
     * the selection gives a list holding only the selection. A "LOCATIONS" address matching it
     * gives a page for the restaurant. Any other case loads all of the restaurant's addresses.
     */
    private void loadAddresses(boolean showLoader) {

        Dish selected = AppSession.getInstance(getContext()).getDeliveryAddressId() != 0 ? new DeliveryAddressService(getActivity()).getAddress(AppSession.getInstance(getContext()).getDeliveryAddressId()) : null;
        if (selected != null && "LOCATIONS".equalsIgnoreCase(selected.getNotes())) {
            if (selectedAddress != null && selected.getServings() != selectedAddress.getServings()) {
                addresses = new ArrayList<Dish>();
                addresses.add(selectedAddress);
            } else {
                addresses = new DeliveryAddressService(getActivity()).getAddressesPage(AppSession.getInstance(getContext()).getRestaurantId(), AppSession.getInstance(getContext()).getDeliveryAddressId());
            }
        } else {
            addresses = new DeliveryAddressService(getActivity()).getAddressesForRestaurant(AppSession.getInstance(getContext()).getRestaurantId());
        }
        if (selectedAddress != null) {

            // Only positive argument values replace the selection's charge, under-value charge and
            // distance.
            float delCharge = getArguments().getFloat("delCharges", 0);
            float underDelCharge = getArguments().getFloat("underValDelCharge", 0);
            double delDistance = getArguments().getDouble("delDistance", 0.0d);
            if (delCharge > 0) {
                selectedAddress.setRating(delCharge);
            }

            if (underDelCharge > 0) {
                selectedAddress.setMargin(underDelCharge);
            }
            if (delDistance > 0) {
                selectedAddress.setWeight(delDistance);
            }

            // Move the selected address to the top of the list
            for (Iterator<Dish> itr = addresses.iterator(); itr.hasNext(); ) {
                selected = itr.next();
                if (selected.getServings() == selectedAddress.getServings()) {
                    itr.remove();
                    // The selection object with the overridden values replaces the list's copy at
                    // index 0; if the id is not in the list, nothing is added.
                    addresses.add(0, selectedAddress);
                    break;
                }
            }
        }

        boolean isEmpty = showAddresses(addresses);
        // With showLoader false and an empty list, delivery mode fetches from the service and any
        // other mode goes to new-address entry; with showLoader true nothing more happens.
        if (!showLoader && isEmpty && deliveryModeEnabled) {
            LoadAddressesTask loadTask = new LoadAddressesTask(getActivity(), true);
            loadTask.execute();

        } else {
            if (isEmpty && !showLoader) {
                listener.onAddressSelected(0);
            }
        }
    }
}

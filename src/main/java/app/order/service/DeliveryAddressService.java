/*
 * Manages a customer's delivery addresses by sending requests through the inherited callService
 * and mirroring accepted results into the local address table reached through DatabaseHolder.
 * Every request starts from buildParams with the current AppSession and then adds its own fields.
 * saveAddress, deleteAddress and validateDeliveryAddress count a call as successful only when the
 * first result row has "status" equal to "Y", ignoring case. Addresses travel as Dish objects
 * whose generic fields hold address data: parseAddress reads server rows in a fixed column order,
 * and saveAddress sends the same fields back. checkDeliveryEligibility uses the locally stored
 * zip-code and distance configurations to set delivery charges on an address, returning null when
 * delivery is possible or a message when it is not.
 */
package app.order.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.Attributes;
import app.data.model.AttributesList;
import app.data.model.Dish;
import app.data.model.NoteList;
import app.data.model.OfferDetail;
import app.data.model.PaymentDetails;
import app.data.model.Portion;
import app.database.tables.DeliveryAddressConfigTable;
import app.database.tables.DeliveryAddressTable;
import app.db.DatabaseHolder;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.elvania.and.resto.and.ui.DeliveryAddressActivity;
import com.elvania.and.resto.and.ui.DeliveryChargesDialog;
import com.elvania.and.resto.and.ui.OrderDeliveryAddressActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeliveryAddressService extends BaseService {

    public DeliveryAddressService(Context context) {
        super(context);
    }

    /**
     * Builds a Dish from one server row already split on "~". Columns are read strictly by
     * position through index++, so one missing or extra column shifts every field after it.
     * Numeric columns go through parseIntSafe or parseFloatSafe. The order here has to match the
     * column order the server uses for the rows that fetchAddresses reads.
     */
    private Dish parseAddress(String[] data) {
        Dish dlvAddress = new Dish();
        int index = 0;

        dlvAddress.setServings(AppUtil.parseIntSafe (AppUtil.getStringAt(data, index++)));    //deliveryAddressId
        dlvAddress.setSortOrder(AppUtil.parseIntSafe (AppUtil.getStringAt(data, index++)));
        dlvAddress.setCategory (AppUtil.getStringAt(data, index++));                          //title
        dlvAddress.setCuisine (AppUtil.getStringAt(data, index++));                           //instructions
        dlvAddress.setThumbnail (AppUtil.getStringAt(data, index++));                         //addressLine1
        dlvAddress.setSummary (AppUtil.getStringAt(data, index++));                           //addressLine2
        dlvAddress.setTags (AppUtil.getStringAt(data, index++));                              //addressLine3
        dlvAddress.setCode (AppUtil.getStringAt(data, index++));                              //city
        dlvAddress.setUnit (AppUtil.getStringAt(data, index++));                              //state
        dlvAddress.setColor (AppUtil.getStringAt(data, index++));                             //pin
        dlvAddress.setSize (AppUtil.getStringAt(data, index++));                              //phone1
        dlvAddress.setBrand (AppUtil.getStringAt(data, index++));                             //phone2
        dlvAddress.setAllergens (AppUtil.getStringAt(data, index++));                         //oneTimeUse
        dlvAddress.setWeight(AppUtil.parseFloatSafe (AppUtil.getStringAt(data, index++)));   //distance
        dlvAddress.setRank(AppUtil.parseIntSafe (AppUtil.getStringAt(data, index++)));       //RestaurantId
        dlvAddress.setNotes (AppUtil.getStringAt(data, index++));                             //addresstype
        dlvAddress.setVendor (AppUtil.getStringAt(data, index++));
        dlvAddress.setOrigin (AppUtil.getStringAt(data, index++));                            //status
        return dlvAddress;
    }

    /**
     * Sends every address field under the keys shown, taking customerId from the session rather
     * than from the address. The local table changes only when the first result row reports status
     * "Y". An address whose id (kept in servings) is positive is updated in place. An id of 0 or
     * below is treated as new: it gets the id the server returned and is inserted. Any other
     * response returns false and leaves the local table untouched.
     */
    public boolean saveAddress(Dish address){
        boolean saved = false;

        Map<String, String> postParams = buildParams(AppSession.getInstance(context));
        postParams.put("customerId", String.valueOf (AppSession.getInstance(context).getPersonId()));
        postParams.put("deliveryAddressId", String.valueOf(address.getServings()));
        postParams.put("Title", address.getCategory());
        postParams.put("Instructions", address.getCuisine());
        postParams.put("AddressLine1", address.getThumbnail());
        postParams.put("AddressLine2", address.getSummary());
        postParams.put("AddressLine3", address.getTags());
        postParams.put("City", address.getCode());
        postParams.put("State", address.getUnit());
        postParams.put("Pin", address.getColor());
        postParams.put("Phone1", address.getSize());
        postParams.put("Phone2", address.getBrand());
        postParams.put("OneTimeUse", address.getAllergens());
        postParams.put("restaurantId", String.valueOf(address.getRank()));
        postParams.put("addressType", address.getNotes());
        postParams.put("status", address.getOrigin());

        NoteList resultList = callService (postParams, "a1008", "s2044");

        Attributes attrs = null;
        if (resultList!=null && resultList.getExtras()!=null && resultList.getExtras().size()>0){
            attrs = resultList.getExtras().get(0);
        }

        if (attrs != null && "Y".equalsIgnoreCase(attrs.get("status"))) {
            saved =  true;
            if (address.getServings()>0) {
                DatabaseHolder.getInstance(context).getCategoryTable().updateAddress(address);
            }else{
                // The server id is assigned before insertAddress so the local row uses it; for
                // example, servings 0 and a reply deliveryAddressId of "57" store the row with id
                // 57.
                address.setServings( TextUtils2.parseInt(attrs.get("deliveryAddressId"))); // deliveryAddressId
                DatabaseHolder.getInstance(context).getCategoryTable().insertAddress(address);
            }
        }
        return saved;
    }

    /**
     * The local row is removed only after the server reports status "Y", so a failed call leaves
     * both copies in place. The flag named saved reports whether the deletion succeeded.
     */
    public boolean deleteAddress(int delAddrId){
        boolean saved = false;

        Map<String, String> postParams = buildParams(AppSession.getInstance(context));
        postParams.put("deliveryAddressId", String.valueOf(delAddrId));

        NoteList resultList = callService (postParams, "a1008", "s2041");

        Attributes attrs = null;
        if (resultList!=null && resultList.getExtras()!=null && resultList.getExtras().size()>0){
            attrs = resultList.getExtras().get(0);
        }

        if (attrs != null && "Y".equalsIgnoreCase(attrs.get("status"))) {
            saved = true;
            DatabaseHolder.getInstance(context).getCategoryTable().deleteAddress(delAddrId);
        }
        return saved;
    }

    /**
     * Reads only from the local table and makes no server call, so the result reflects the last
     * fetch or save.
     */
    public Dish getAddress(int addressId){
        return DatabaseHolder.getInstance(context).getCategoryTable().getAddress(addressId);
    }
    /**
     * Any non-empty type makes fetchAddresses ask for corporate addresses and replace only the
     * location rows locally. "LOCATIONS" is also the address type that checkDeliveryEligibility
     * skips.
     */
    public ArrayList<Dish> getLocations(){
        return fetchAddresses("LOCATIONS");
    }

    /**
     * Local paging only: lastAddressId and pageSize are passed straight to the table's
     * getLocations.
     */
    public ArrayList<Dish> getAddressesPage(int lastAddressId, int pageSize){
        return DatabaseHolder.getInstance(context).getCategoryTable().getLocations(lastAddressId, pageSize);
    }
    /**
     * A null type fetches the person's own addresses and clears the restaurant's address rows
     * before storing the new ones.
     */
    public ArrayList<Dish> getAllAddresses(){
        return fetchAddresses(null);
    }

    /**
     * Downloads the addresses for the session's person and restaurant and replaces the cached
     * copies. Only the emptiness of addrType matters: any non-empty value adds
     * getCorporateAddress=Y, and the value itself is not sent. When the response has at least one
     * row, the matching local rows are deleted first and each entry of the first row's map is then
     * parsed and inserted, so rows that are no longer on the server do not remain. On an empty
     * response the local rows are kept and an empty list is returned.
     */
    public ArrayList<Dish> fetchAddresses(String addrType){
        Map<String, String> postParams = buildParams(AppSession.getInstance(context));
        postParams.put("personId", String.valueOf (AppSession.getInstance(context).getPersonId()));
        postParams.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));

        if (TextUtils2.notEmpty(addrType))
            postParams.put("getCorporateAddress", "Y");

        NoteList noteList = callService (postParams, "a1008", "s2028");

        ArrayList<Dish> addressList = new ArrayList<>();
        AttributesList attrs = noteList.getExtras();

        if (!attrs.isEmpty()) {
            DeliveryAddressTable table = DatabaseHolder.getInstance(context).getCategoryTable();
            // The location branch clears only the location addresses of the restaurant; the other
            // branch calls deleteAddresses with the restaurant id and 0.
            if (TextUtils2.notEmpty(addrType))
                table.deleteLocationAddresses(AppSession.getInstance(context).getRestaurantId());
            else
                table.deleteAddresses(AppSession.getInstance(context).getRestaurantId(), 0);

            HashMap<String, String> cfgMap = attrs.getAttributes(0);

            // Each map value is one "~"-separated address row and the keys themselves are not
            // used. Because the map is a HashMap, the returned list follows hash order, not the
            // server's order.
            for (String key : cfgMap.keySet()) {
                String row = cfgMap.get(key);
                Dish addrInfo = parseAddress (row.split("~"));
                // The int returned by insertAddress is kept as the Dish quantity, so callers read
                // it through getQuantity.
                int quantity = table.insertAddress(addrInfo);
                addrInfo.setQuantity(quantity);

                addressList.add(addrInfo);
            }
            return addressList;
        }
        return addressList;
    }

    public ArrayList<Dish> getAddressesForRestaurant(int restaurantId){
       return DatabaseHolder.getInstance(context).getCategoryTable().getAddresses(restaurantId);
    }

    /**
     * Opens OrderDeliveryAddressActivity inside the order flow and DeliveryAddressActivity
     * otherwise, passing the id, charges and distance as extras under the keys shown.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and finishes the
     * activities above it. A requestCode above 0 delivers a result to the caller's
     * onActivityResult. A requestCode of 0 or below starts the screen without expecting a result.
     */
    public void openAddressScreen(Activity activity, boolean isOrderProcess, int requestCode, int deliveryAddressId, float delCharges, float underValDelCharge, double delDistance) {
        Intent intent = null;
        if (isOrderProcess)
            intent = new Intent(activity, OrderDeliveryAddressActivity.class);
        else
            intent = new Intent(activity, DeliveryAddressActivity.class);

        intent.putExtra("isOrderProcessFlow", isOrderProcess);
        intent.putExtra("deliveryAddressId", deliveryAddressId);
        intent.putExtra("delCharges", delCharges);
        intent.putExtra("underValDelCharge", underValDelCharge);
        intent.putExtra("delDistance", delDistance);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * The dialog is shown with an empty fragment tag, so the tag cannot be used to find it later.
     */
    public void showAddressDialog(FragmentActivity activity){
        DeliveryChargesDialog dialog=  new DeliveryChargesDialog();
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * The response from callService is not read, so callers get no signal of success or failure.
     */
    public void submitPurpose(String customerNote, String purposeCode){
        Map<String, String> postParams = buildParams(AppSession.getInstance(context));
        postParams.put("personId", String.valueOf (AppSession.getInstance(context).getPersonId()));
        postParams.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        postParams.put("purposeCode", purposeCode);
        postParams.put("comments", customerNote);

        callService (postParams, "a1019", "s2103");
    }

    /**
     * Asks the server whether delivery to an address is allowed for this order subtotal and
     * expected delivery time. A saved address is sent by id alone. An id of exactly 0 means a
     * typed-in address, so city, state, street, zip code and the full text are added as well. The
     * first callService argument is "a1008" only for a positive id; for example, id -1 sends no
     * address fields yet still uses "a1103". Returns true only on status "Y".
     */
    public boolean validateDeliveryAddress(int restaurantId, int selDelAddressId, float subTotal,  long expDeliveryTime, String city, String state, String street, String zipcode, String customAddr){
        boolean validated = false;

        Map<String, String> postParams = buildParams (AppSession.getInstance(context));
        postParams.put("restaurantId", String.valueOf(restaurantId));
        postParams.put("deliveryAddressId", String.valueOf(selDelAddressId));
        postParams.put("orderSubTotal", String.valueOf(subTotal));
        postParams.put("expDelTime", String.valueOf(expDeliveryTime));

        if(selDelAddressId == 0) {
            postParams.put("city", city);
            postParams.put("state", state);
            postParams.put("street", street);
            postParams.put("zipCode", zipcode);
            postParams.put("fullAddress", customAddr);
        }

        NoteList noteList = callService (postParams, selDelAddressId > 0 ? "a1008" : "a1103", "s2562");

        Attributes attrs = null;
        if (noteList!=null && noteList.getExtras()!=null && noteList.getExtras().size()>0){
            attrs = noteList.getExtras().get(0);
        }

        if (attrs != null && "Y".equalsIgnoreCase(attrs.get("status"))) {
            validated = true;
        }
        return validated;
    }

    /**
     * Returns null when the address can be served and a customer-facing message when it cannot.
     * When zipCheckforOrder is true, it also loads the current order and writes the delivery
     * charge into the address rating and any under-value surcharge into its margin. Zip-code
     * configurations are tried first. Distance configurations, which need a routing distance
     * lookup, are used only if the zip stage gives neither a match nor a message. With no
     * configuration at all, the session's flat delivery charge applies.
     */
    public String checkDeliveryEligibility(Dish address, boolean zipCheckforOrder){
        // If the session's currently selected address is stored with type "LOCATIONS", every check
        // is skipped, whatever address is passed in.
        Dish deliveryAddress =   DatabaseHolder.getInstance(context).getCategoryTable().getAddress(AppSession.getInstance(context).getDeliveryAddressId());
        if(deliveryAddress !=null && "LOCATIONS".equalsIgnoreCase(deliveryAddress.getNotes()))
            return null;


        String notEligibleMsg =null;
        boolean deliveryPossible = false;
        DeliveryAddressConfigTable daConfigTable = DatabaseHolder.getInstance(context).getSearchTable();
        HashMap <String, ArrayList<Portion>> zipConfigMap = daConfigTable.getConfigsGroupedByZip(AppSession.getInstance(context).getRestaurantId());
        LinkedHashMap<Float,ArrayList<Portion>> distConfigMap = daConfigTable.getConfigsGroupedByDistance(AppSession.getInstance(context).getRestaurantId());

        PaymentDetails payDetails =  null;
        // The order is loaded only for the order check. Otherwise payDetails stays null, and the
        // loops below stop at the first matching key before any portion is read.
        if (zipCheckforOrder)
            payDetails =  new OrderService(context).findOrder(AppSession.getInstance(context).getCurrentOrderId(), null, -1, false, 0);


        // With no configuration and no order check, any address is accepted.
        if (zipConfigMap==null && distConfigMap==null && !zipCheckforOrder)
            return null;
        // Flat session charge with an under-value surcharge. For example, with a threshold of 20
        // and an under-value charge of 2, a subtotal of 15 gives margin 2 and a subtotal of 25
        // gives 0. If the order lookup returned null, this is skipped and the method ends at the
        // zipcode message at the bottom.
        if (zipConfigMap==null && distConfigMap==null && payDetails!=null){
            address.setRating (AppSession.getInstance(context).getDeliveryCharge());
            address.setMargin (payDetails.getSubtotal()<AppSession.getInstance(context).getUnderValueThreshold() ? AppSession.getInstance(context).getUnderValueCharge() : 0);
            return null;
        }

        // Only the configuration whose key equals the address color field (the pin column) is
        // examined. Equality is exact, so a zip with extra spaces finds no match.
        if(zipConfigMap !=null){
            for (String key: zipConfigMap.keySet()){
                if (key.equals (address.getColor()) ){
                    if (!zipCheckforOrder){
                        deliveryPossible = true;
                        break;
                    }
                    //found match, now check for min and max..
                    ArrayList<Portion> sizeList = zipConfigMap.get(key);
                    Iterator<Portion> iterator = sizeList.iterator();
                    while (iterator.hasNext()) {
                        Portion portion = iterator.next();
                        // Portion tax is the order's lower bound, margin is its upper bound, and
                        // price is the charge. Because && binds tighter than ||, the test reads:
                        // no limits at all, or tax <= subtotal <= margin. Unit "P" makes the price
                        // a percentage, so a subtotal of 40 at price 5 gives a rating of 2.0. With
                        // tax 10, margin 0 and subtotal 30, none of the three branches matches,
                        // and the next portion is tried.
                        if((portion.getTax()<=0 && portion.getMargin() <=0) || payDetails.getSubtotal() >= portion.getTax() && payDetails.getSubtotal() <= portion.getMargin()){
                            //order value fits this range, apply its delivery charge
                            address.setRating ("P".equalsIgnoreCase(portion.getUnit()) ? (payDetails.getSubtotal() * (portion.getPrice()/100)) : portion.getPrice());
                            address.setMargin (payDetails.getSubtotal()<AppSession.getInstance(context).getUnderValueThreshold() ? AppSession.getInstance(context).getUnderValueCharge() : 0);
                            deliveryPossible = true;
                            break;
                        }else if(portion.getTax() > 0 && payDetails.getSubtotal() < portion.getTax()){
                            //order value is below the minimum of this range
                            String currencyCode = AppSession.getInstance(context).getCurrencySymbol();
                            String amt1 =  TextUtils2.formatCurrency(portion.getTax(), currencyCode);
                            // amt1 and amt3 both show the minimum and amt2 shows the shortfall;
                            // for example, a minimum of 25 with a subtotal of 18 asks the customer
                            // to add 7 to make 25.
                            String amt2 =  TextUtils2.formatCurrency(portion.getTax() - payDetails.getSubtotal(), currencyCode);
                            String amt3 =  TextUtils2.formatCurrency( portion.getTax(), currencyCode);
                            notEligibleMsg = "Minimum "+amt1+" order is required to request delivery for this location. Please add "+amt2+ " to make "+amt3;
                            break;
                        }else if(portion.getMargin() > 0 && !iterator.hasNext() && payDetails.getSubtotal() > portion.getMargin()){
                            String currencyCode = AppSession.getInstance(context).getCurrencySymbol();
                            String amt1 =  TextUtils2.formatCurrency(portion.getMargin(), currencyCode);
                            notEligibleMsg = "Maximum "+amt1+" order allowed to request delivery for this location.";
                            break;
                        }
                    }
                }

                //stop once a charge or a message has been found
                if (deliveryPossible || !AppUtil.isBlank(notEligibleMsg))
                    break;
            }
        }

        // A zip match or zip message ends the method here, and the distance configurations are
        // never consulted.
        if(deliveryPossible){
            return null;
        }else if(!AppUtil.isBlank(notEligibleMsg)){
            return notEligibleMsg;
        }

        if(distConfigMap !=null){
            RestaurantSync rSync = new RestaurantSync(context);
            OfferDetail rDetail = rSync.getRestaurant(AppSession.getInstance(context).getRestaurantId());
            // The customer address is joined from addressLine1, city and pin, and the restaurant
            // from its subtitle, title and link. Both are URL-encoded as UTF-8 before the distance
            // lookup, and any exception produces the not-located message.
            String aptUnit = address.getThumbnail()+","+address.getCode()+","+address.getColor();
            String restInfo = rDetail.getSubtitle()+","+rDetail.getTitle()+","+rDetail.getLink();
            float distance;
            try {
                distance = AppUtil.getDirectionDistance (context, URLEncoder.encode(restInfo, "UTF-8"), URLEncoder.encode(aptUnit, "UTF-8"));
            }catch (Exception e){
                return  "Address could not be located.Please make sure to enter correct address.";
            }

            // The distance is stored in both weight and calories, and a value of zero or less is
            // treated as an address that could not be found.
            address.setWeight(distance);
            address.setCalories(distance);
            if (address.getWeight() <= 0) {
                return  "Address could not be located.Please make sure to enter correct address.";
            }
            // Keys are visited in the LinkedHashMap's insertion order, and the first key not less
            // than the distance is used. With keys inserted as 3, 5 and 10, a distance of 4.2
            // selects band 5.
            for (float key : distConfigMap.keySet()){
                if(address.getWeight() <= key){
                    if (!zipCheckforOrder) {
                        deliveryPossible = true;
                        break;
                    }

                    // This band's portions follow the same minimum, maximum and percentage rules
                    // as in the zip stage.
                    ArrayList<Portion> sizeList = distConfigMap.get(key);
                    Iterator<Portion> iterator = sizeList.iterator();
                    while (iterator.hasNext()) {
                        Portion portion = iterator.next();
                        //now order value check
                        if((portion.getTax()<=0 && portion.getMargin() <=0) || payDetails.getSubtotal() >= portion.getTax() && payDetails.getSubtotal() <= portion.getMargin()){
                            //order value fits this range, apply its delivery charge
                            address.setRating ("P".equalsIgnoreCase(portion.getUnit()) ? (payDetails.getSubtotal() * (portion.getPrice()/100)) : portion.getPrice());
                            address.setMargin (payDetails.getSubtotal()<AppSession.getInstance(context).getUnderValueThreshold()? AppSession.getInstance(context).getUnderValueCharge() : 0);
                            deliveryPossible = true;
                            break;
                        }else if(portion.getTax() > 0 && payDetails.getSubtotal() < portion.getTax()){
                            //order value is below the minimum of this range
                            String currencyCode = AppSession.getInstance(context).getCurrencySymbol();
                            String amt1 =  TextUtils2.formatCurrency(portion.getTax(), currencyCode);
                            String amt2 =  TextUtils2.formatCurrency(portion.getTax() - payDetails.getSubtotal(), currencyCode);
                            String amt3 =  TextUtils2.formatCurrency( portion.getTax(), currencyCode);
                            notEligibleMsg = "Minimum "+amt1+" order is required to request delivery for this location. Please add "+amt2+ " to make "+amt3;
                            break;
                        }else if(portion.getMargin() > 0 && !iterator.hasNext() && payDetails.getSubtotal() > portion.getMargin()){
                            String currencyCode = AppSession.getInstance(context).getCurrencySymbol();
                            String amt1 =  TextUtils2.formatCurrency(portion.getMargin(), currencyCode);
                            notEligibleMsg = "Maximum "+amt1+" order allowed to request delivery for this location.";
                            break;
                        }
                    }
                }

                //stop once a charge or a message has been found
                if (deliveryPossible || !AppUtil.isBlank(notEligibleMsg))
                    break;
            }

            // No band covering the distance and no order-value message leads to the generic
            // refusal.
            if(deliveryPossible){
                return null;
            }else if(AppUtil.isBlank(notEligibleMsg)){
                notEligibleMsg = "We don't provide delivery for this address.Sorry for inconvenience!!";
            }

            // On refusal, the charges and distance on the address, and the order rate when an
            // order was loaded, are reset to 0 so that no earlier charge remains.
            address.setRating  (0F);
            address.setWeight (0);
            if(payDetails !=null)
                payDetails.setRate(0);
            address.setMargin  (0F);
            return  notEligibleMsg;
        }

        // Reached when zip configurations exist but none match and there are no distance
        // configurations, or when there is no configuration and the order lookup returned null.
        return "We don't provide delivery for this zipcode.Sorry for inconvenience!!";
    }
}

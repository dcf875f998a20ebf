/*
 * Wraps the remote loyalty-point calls. Each method starts from buildParams with the AppSession
 * session, adds restaurant and customer ids from the session where the call needs them, calls
 * callService with the shared code "a1030" and an operation code, and reads only the first
 * attributes map of the reply. Multi-record replies hold "~"-separated records in the map values,
 * which are read by position; the history call also groups several records per value with "##".
 * openLoyaltyScreen is separate and only starts the loyalty activity.
 */
package app.order.service;

import android.content.Context;
import android.content.Intent;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.Attributes;
import app.data.model.AttributesList;
import app.data.model.Coupon;
import app.data.model.Counter;
import app.data.model.NoteList;
import app.data.model.ProfileDetails;
import app.data.model.Tally;
import app.database.tables.PersonDao;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.elvania.and.resto.and.ui.LoyaltyPoint4MasterAppActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class LoyaltyApi extends BaseService {

    public LoyaltyApi(Context c) {
        super(c);
    }

    /**
     * Maps eleven positional fields onto a Counter; numeric fields go through the safe parse
     * helpers, and indexes 4, 6, 7 and 10 stay as text.
     */
    private Counter parseLoyaltyRecord(String[] arr) {
        Counter lr = new Counter();
        lr.setStep(AppUtil.parseIntSafe(AppUtil.getStringAt(arr, 0)));
        lr.setLimit(AppUtil.parseIntSafe(AppUtil.getStringAt(arr, 1)));
        lr.setLevel(AppUtil.parseIntSafe(AppUtil.getStringAt(arr, 2)));
        lr.setCount(AppUtil.parseIntSafe(AppUtil.getStringAt(arr, 3)));

        lr.setLabel(AppUtil.getStringAt(arr, 4));
        lr.setExpiry(AppUtil.parseLongSafe(AppUtil.getStringAt(arr, 5)));
        lr.setNote(AppUtil.getStringAt(arr, 6));
        lr.setAlias(AppUtil.getStringAt(arr, 7));
        lr.setOffset(AppUtil.parseIntSafe(AppUtil.getStringAt(arr, 8)));
        lr.setRetries(AppUtil.parseIntSafe(AppUtil.getStringAt(arr, 9)));
        lr.setSuffix(AppUtil.getStringAt(arr, 10));

        return lr;
    }

    /**
     * Looks up customer records. For login type 1, the stored person's getStreet, getPhone and
     * getWebsite values are sent as emailId, phoneNo and socialKey.
     */
    public ArrayList<Tally> fetchCustomers(String enteredPhone) {

        AttributesList customers = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));

        params.put("facilityId", String.valueOf(0));
        params.put("groupName", "");
        int loginMethod = AppUtil.getLoginType(context);
        if (loginMethod == 1) {
            PersonDao loader = new PersonDao(context);
            ProfileDetails pd = loader.getPerson();
            params.put("emailId", pd.getStreet());
            params.put("phoneNo", pd.getPhone());
            params.put("socialKey", pd.getWebsite());
        }

        // A non-blank entered phone overwrites the stored phoneNo, since put replaces the earlier
        // value; a stored "555" and an entered "777" send "777".
        if (!AppUtil.isBlank(enteredPhone)) {
            params.put("phoneNo", enteredPhone);
        }

        NoteList listResponse = callService(params,"a1030", "s2091");
        // This method, like the others here, relies on callService returning a response whose
        // extras are not null.
        customers = listResponse.getExtras();

        ArrayList<Tally> result = null;
        // An empty reply list gives null; otherwise each map value becomes one Tally built from
        // five "~"-separated fields.
        if (!customers.isEmpty()) {

            Attributes extras = customers.getAttributes(0);

            Iterator iter = extras.keySet().iterator();
            result = new ArrayList<Tally>();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String val = extras.get(key);
                String[] arr = val.split("~");

                Tally rc = new Tally();
                rc.setCount(TextUtils2.parseIntArg(arr, 0));
                rc.setTotal(TextUtils2.parseIntArg(arr, 1));
                rc.setMaximum(TextUtils2.parseIntArg(arr, 2));
                rc.setLabel(TextUtils2.getArg(arr, 3));
                rc.setLimit(TextUtils2.parseIntArg(arr, 4));
                result.add(rc);
            }
        }
        return result;
    }

    /**
     * Returns six strings: available points, points expiring in 30 days, formula description,
     * minimum redeem points, amount per point and maximum redeem amount.
     */
    public String[] fetchPointsSummary() {

        AttributesList attribs = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));

        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));

        NoteList listResponse = callService(params,"a1030", "s2039");
        attribs = listResponse.getExtras();

        // These defaults survive only when the reply list is empty; once a map is present, every
        // slot takes whatever get returns for its key.
        String[] rtn = {"0", "0", "", "0", "0", "0"};
        if (!attribs.isEmpty()) {
            Attributes extras = attribs.getAttributes(0);

            rtn[0] = extras.get("availablePoints");
            rtn[1] = extras.get("pointExpiredIn30Days");
            rtn[2] = extras.get("LPFormulaDescription");
            rtn[3] = extras.get("MinRedeemPoint");
            rtn[4] = extras.get("amountForPoint");
            rtn[5] = extras.get("maxRedeemAmount");
        }
        return rtn;
    }

    /**
     * Returns the "result" value of the first reply map for the given mobile number, or null when
     * the reply list is empty.
     */
    public String fetchCustomerIdByMobile(String mobileNo) {

        AttributesList attribs = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));

        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        params.put("mobile", mobileNo);

        NoteList listResponse = callService(params,"a1030", "s2199");
        attribs = listResponse.getExtras();

        String result = null;
        if (!attribs.isEmpty()) {
            Attributes extras = attribs.getAttributes(0);
            result = extras.get("result");
        }
        return result;
    }

    /**
     * Builds the customer's loyalty history from every value of the first reply map, or returns
     * null when the reply list is empty.
     */
    public ArrayList<Counter> fetchLoyaltyHistory() {

        AttributesList attribs = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));

        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));

        NoteList listResponse = callService(params,"a1030", "s2545");
        attribs = listResponse.getExtras();

        ArrayList<Counter> result = null;
        if (!attribs.isEmpty()) {
            Attributes extras = attribs.getAttributes(0);
            Iterator iter = extras.keySet().iterator();
            result = new ArrayList<Counter>();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String val = extras.get(key);
                String[] dArr = val.split("##");
                for (String daVal : dArr) {
                    // Blank chunks are skipped: "##a~b" splits into "" and "a~b", and only the
                    // second becomes a record, while Java's split already drops the trailing empty
                    // chunk of "a~b##".
                    if (!AppUtil.isBlank(daVal)) {
                        String[] arr = daVal.split("~");
                        Counter lr = parseLoyaltyRecord(arr);
                        result.add(lr);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sends orderTotal with the session ids and copies the first reply map into a Coupon, or
     * returns null when the reply list is empty.
     */
    public Coupon calculateRedemption(float orderTotal) {

        AttributesList attribs = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));

        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));
        params.put("orderTotal", String.valueOf(orderTotal));


        NoteList listResponse = callService(params,"a1030", "s2037");
        attribs = listResponse.getExtras();

        Coupon coupon = null;
        if (!attribs.isEmpty()) {
            Attributes extras = attribs.getAttributes(0);

            // Reply keys land in differently named Coupon fields: errorMessage in code,
            // successMessage in note, redemablePoints in maxUses, redemableDiscount in percent,
            // availablePoints in usedCount, MinRedeemPoint in uses, amountForPoint in amount,
            // noOfPoint in tier and maxRedeemAmount in minSpend.
            coupon = new Coupon();
            coupon.setCode(extras.get("errorMessage"));
            coupon.setNote(extras.get("successMessage"));
            coupon.setMaxUses (AppUtil.parseIntSafe(extras.get("redemablePoints")));
            coupon.setPercent (AppUtil.parseFloatSafe(extras.get("redemableDiscount")));
            coupon.setUsedCount (AppUtil.parseIntSafe(extras.get("availablePoints")));
            coupon.setUses (AppUtil.parseIntSafe(extras.get("MinRedeemPoint")));
            coupon.setAmount (AppUtil.parseFloatSafe(extras.get("amountForPoint")));
            coupon.setTier (AppUtil.parseIntSafe(extras.get("noOfPoint")));
            coupon.setMinSpend (AppUtil.parseFloatSafe(extras.get("maxRedeemAmount")));
            coupon.setTitle(extras.get("LPFormulaDescription"));
        }

        return coupon;
    }

    /**
     * Starts the loyalty activity with two opposite extras, so exactly one of isFromCustomerView
     * and isFromRestaurantSelection is true.
     */
    public void openLoyaltyScreen (boolean isFromCustomerView) {
        Intent intent = new Intent(context, LoyaltyPoint4MasterAppActivity.class);
        intent.putExtra("isFromCustomerView", isFromCustomerView);
        intent.putExtra("isFromRestaurantSelection", !isFromCustomerView);
        // setFlags replaces any earlier flags; CLEAR_TOP brings an existing instance of the
        // activity forward by finishing the activities above it in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}

/*
 * Wraps the remote gift-card calls for the current restaurant and customer. Each public method
 * starts from buildParams with the AppSession session, adds its own fields, calls callService with
 * the shared code "a1059" and an operation code, and reads only the first attributes map of the
 * reply. List replies store one record per map value as a "~"-separated string, which
 * parseGiftCard and parseFacility turn into Order and Booking objects by position; the map keys
 * are ignored. When the reply has no extras the methods fall back to null, false, an array of
 * nulls or an empty string, so callers must check the result.
 */
package app.order.service;

import android.content.Context;
import android.os.Bundle;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.Attributes;
import app.data.model.Booking;
import app.data.model.NoteList;
import app.data.model.Order;
import app.data.model.PaymentDetails;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GiftCardApi extends BaseService {

    public GiftCardApi(Context c) {
        super(c);
    }

    /**
     * Maps eleven positional fields onto an Order: index 2 is a "##"-separated id list and index 8
     * is a time in epoch milliseconds.
     */
    private Order parseGiftCard(String[] arr) {
        Order giftCard = new Order();
        giftCard.setSerial(TextUtils2.parseIntArg(arr, 0));
        giftCard.setCustomerName(TextUtils2.getArg(arr, 1));
        giftCard.setItemIds(parseIntList(TextUtils2.getArg(arr, 2)));
        giftCard.setGuestCount(TextUtils2.parseIntArg(arr, 3));
        giftCard.setTotal(TextUtils2.parseFloatArg(arr, 4));
        giftCard.setTip(TextUtils2.parseFloatArg(arr, 5));
        giftCard.setNote(TextUtils2.getArg(arr, 6));
        giftCard.setServedBy(TextUtils2.getArg(arr, 7));

        long tt = TextUtils2.parseLongArg(arr, 8);

        // A time of zero or below leaves placedAt null rather than producing a Date at the 1970
        // epoch.
        giftCard.setPlacedAt(tt>0 ? new Date(tt) : null);

        giftCard.setChannel(TextUtils2.getArg(arr, 9));
        giftCard.setMemo(TextUtils2.getArg(arr, 10));

        return giftCard;
    }
    /**
     * A blank string yields null, not an empty list; "3##7##12" yields [3, 7, 12].
     */
    private ArrayList<Integer> parseIntList(String csv) {
        if (AppUtil.isBlank(csv)) return null;

        ArrayList<Integer> list = new ArrayList<Integer>();
        String[] arr = csv.split("##");
        for (String s : arr) {
            list.add(TextUtils2.parseInt(s));
        }
        return list;
    }

    /**
     * Maps seven positional fields onto a Booking; createdAt and dueAt are kept as raw long
     * values.
     */
    private Booking parseFacility(String[] arr) {
        Booking f = new Booking();
        f.setPartySize(TextUtils2.parseIntArg(arr, 0));
        f.setTableNumber(TextUtils2.parseIntArg(arr, 1));
        f.setName(TextUtils2.getArg(arr, 2));
        f.setDeposit(TextUtils2.parseFloatArg(arr, 3));
        f.setFee(TextUtils2.parseFloatArg(arr, 4));
        f.setCreatedAt(TextUtils2.parseLongArg(arr, 5));
        f.setDueAt(TextUtils2.parseLongArg(arr, 6));

        return f;
    }

    /**
     * Lists the options for a gift card code; every value of the first reply map is one
     * "~"-separated Booking record, and the list order follows the map's key iteration.
     */
    public ArrayList<Booking> fetchGiftCardOptions(String uniqeCode) {

        Attributes extras = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));

        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        // Same fixed masterFacId as fetchGiftCardStatus and isGiftCardValid send.
        params.put("masterFacId", String.valueOf(20));
        params.put("gcCode", uniqeCode);

        NoteList listResponse = callService(params,"a1059", "s2159");
        if (listResponse != null && listResponse.getExtras() != null && listResponse.getExtras().size() > 0) {
            extras = listResponse.getExtras().get(0);
        }

        ArrayList<Booking> facilities = null;
        // No reply map gives null; a map with no keys gives an empty list.
        if (extras != null) {
            Iterator iter = extras.keySet().iterator();
            facilities = new ArrayList<Booking>();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String val = extras.get(key);
                String[] arr = val.split("~");
                facilities.add(parseFacility(arr));
            }
        }
        return facilities;
    }

    /**
     * Always returns a three-slot array holding available credit, the attached flag and the gift
     * card's restaurant id. The slots stay null unless status is exactly "Y", so a reply with
     * status "N", or no reply, gives [null, null, null].
     */
    public String[] fetchGiftCardStatus(String uniqeCode) {
        Attributes extras = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        // This call sends the code under "uniqeCode", whereas fetchGiftCardOptions and
        // isGiftCardValid send it under "gcCode".
        params.put("uniqeCode", uniqeCode);
        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        params.put("masterFacId", String.valueOf(20));

        NoteList listResponse = callService(params,"a1059", "s2156");
        if (listResponse != null && listResponse.getExtras() != null && listResponse.getExtras().size() > 0) {
            extras = listResponse.getExtras().get(0);
        }

        String[] rtn = new String[3];
        if (extras != null) {
            String status = extras.get("status");
            if ("Y".equals(status)) {
                rtn[0] = extras.get("availableCredit");
                rtn[1] = extras.get("isGcAttached");
                rtn[2] = extras.get("gcRestId");
            }
        }
        return rtn;
    }

    /**
     * Fetches records for a comma-separated id string; outside the master app the session
     * restaurant is also sent as restaurantId4CustApp.
     */
    public ArrayList<Order> fetchRestaurants(String restoIds) {

        Attributes extras = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));

        params.put("restaurantIds", restoIds);
        params.put("groupName", "");

        if (!AppUtil.isMasterApp()) {
            params.put("restaurantId4CustApp", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        }

        NoteList listResponse = callService(params,"a1059", "s2161");
        if (listResponse != null && listResponse.getExtras() != null && listResponse.getExtras().size() > 0) {
            extras = listResponse.getExtras().get(0);
        }

        ArrayList<Order> list = null;
        if (extras != null) {
            Iterator iter = extras.keySet().iterator();
            list = new ArrayList<Order>();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String val = extras.get(key);
                Order ir = parseGiftCard(val.split("~"));
                // keep only entries whose id is in the requested comma-separated list
                if (restoIds != null) {
                    String[] arr = restoIds.split(",");
                    for (int i = 0; i < arr.length; i++) {
                        // Each serial is compared as text, ignoring case, against every requested
                        // id, so restoIds "5,9" keeps serials 5 and 9, " 9" with a space matches
                        // nothing, and "5,5" adds serial 5 twice.
                        if (arr[i].equalsIgnoreCase(String.valueOf(ir.getSerial()))) {
                            list.add(ir);
                        }
                    }
                } else {
                    // With null restoIds every parsed record is kept.
                    list.add(ir);
                }
            }
        }
        return list;
    }


    /**
     * True only when the first reply map has status exactly "Y"; no reply, no extras or any other
     * status gives false.
     */
    public boolean isGiftCardValid(String code) {

        Attributes extras = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("gcCode", code);
        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        params.put("personId", String.valueOf(AppSession.getInstance(context).getPersonId()));
        params.put("masterFacId", String.valueOf(20));

        NoteList listResponse = callService(params,"a1059", "s2160");
        if (listResponse != null && listResponse.getExtras() != null && listResponse.getExtras().size() > 0) {
            extras = listResponse.getExtras().get(0);
        }

        if (extras != null) {
            String status = extras.get("status");
            if ("Y".equals(status)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Sends a purchase with the amount, recipients and messages from reqData and the card fields
     * from PaymentDetails, and returns the whole first reply map copied into a Bundle of strings,
     * or null when there is no reply map.
     */
    public Bundle purchaseGiftCard(PaymentDetails pd,
                                   String token,
                                   Bundle reqData) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));

        // Bundle.getFloat returns 0.0 for a missing key, so an absent totalAmt is sent as "0.0".
        params.put("totalAmt", String.valueOf(reqData.getFloat("totalAmt")));
        params.put("giftcardIds", reqData.getString("giftcardIds"));
        params.put("buyerEmail", reqData.getString("buyerEmail"));
        params.put("buyerName", pd.getDetail());
        params.put("toEmailIds", reqData.getString("toEmailIds"));
        params.put("toMessages", reqData.getString("toMessages"));
        params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));

        params.put("token", token);
        // Card fields come from the PaymentDetails getters: footer is the card number, summary the
        // CVC, attempts the expiry month, limit the expiry year, header the card type and branch
        // the receipt email.
        params.put("cardNumber", pd.getFooter());
        params.put("cvc", pd.getSummary());
        params.put("expMonth", String.valueOf(pd.getAttempts()));
        params.put("expYear", String.valueOf(pd.getLimit()));
        params.put("cardType", pd.getHeader());
        params.put("receiptEmail", pd.getBranch());

        NoteList resp = callService(params,"a1059", "s2162");

        Attributes extras = null;
        if (resp != null && resp.getExtras() != null && resp.getExtras().size() > 0) {
            extras = resp.getExtras().get(0);
        }
        Bundle data = null;
        if (extras != null) {
            Set<String> keys = extras.keySet();
            data = new Bundle();
            for (String akey : keys) {
                String aval = extras.get(akey);
                data.putString(akey, aval);
            }
        }

        return data;
    }

    /**
     * Recharges a card and returns "status~availableCredit" from the first reply map, or an empty
     * string when there is no reply map.
     */
    public String rechargeGiftCard(PaymentDetails pd,
                                   String token,
                                   String uniqeCode,
                                   float rechargeAmt,
                                   Booking rechargeOption) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));

        params.put("uniqeCode", uniqeCode);
        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        params.put("rechargeAmt", String.valueOf(rechargeAmt));
        // The recharge amount is sent as both rechargeAmt and saleAmt.
        params.put("saleAmt", String.valueOf(rechargeAmt));
        // The option id is the Booking's partySize, which parseFacility fills from field 0;
        // without an option, 0 is sent.
        params.put("gcRechargeOptId", String.valueOf((rechargeOption != null ? rechargeOption.getPartySize() : 0)));


        params.put("token", token);
        params.put("cardNumber", pd.getFooter());
        params.put("cvc", pd.getSummary());
        params.put("expMonth", String.valueOf(pd.getAttempts()));
        params.put("expYear", String.valueOf(pd.getLimit()));
        params.put("cardType", pd.getHeader());
        params.put("receiptEmail", pd.getBranch());
        // createTime is the adjusted current time from TimeUtils in epoch milliseconds.
        params.put("createTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));


        NoteList resp = callService(params,"a1059", "s2158");

        Attributes extras = null;
        if (resp != null && resp.getExtras() != null && resp.getExtras().size() > 0) {
            extras = resp.getExtras().get(0);
        }

        String data = "";
        if (extras != null) {
            String status = extras.get("status");
            String availableCredit = extras.get("availableCredit");

            // String concatenation turns a null value into the text "null", so status "Y" with no
            // credit gives "Y~null", while "Y" and "25.0" give "Y~25.0".
            data = status + "~" + availableCredit;
        }

        return data;
    }

    /**
     * Sends buyerId under the key "giftCardIds" and returns the reply's giftCardId, or null when
     * there is no reply map.
     */
    public String fetchGiftCardId(String buyerId) {

        Attributes extras = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));

        params.put("giftCardIds", buyerId);


        NoteList listResponse = callService(params,"a1059", "s2383");
        if (listResponse != null && listResponse.getExtras() != null && listResponse.getExtras().size() > 0) {
            extras = listResponse.getExtras().get(0);
        }

        String giftCardId = null;
        if (extras != null) {
            giftCardId = extras.get("giftCardId");
        }
        return giftCardId;
    }

}

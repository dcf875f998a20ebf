/*
 * Static helpers used across the ordering app. Some read session and configuration state from
 * AppSession and the config tables, for example to derive the order mode, the extra-charge flag
 * and the maps key, and the class keeps no state of its own. Path helpers build on each other:
 * getRestaurantDir feeds getRootPath, which feeds the server and client bases and then each
 * endpoint or folder. The maps lookups (directions, geocode, reverse geocode) all go through the
 * blocking fetchUrlContent and then parse the JSON it returns. The rest covers parsing and
 * formatting, keyboard, dialog, notification and reveal-animation helpers, and discount and time
 * arithmetic.
 */
package app.util;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import app.config.AppSession;
import app.data.model.OfferInfo;
import app.data.model.PaymentDetails;
import app.database.tables.AppConfigTable;
import app.database.tables.ConfigMapTable;
import app.db.DatabaseHolder;
import app.order.service.LocationPrefs;
import app.order.service.ServerUrl;
import app.util2.TextUtils2;

import lib.ui.tooltip.TooltipBuilder;

import com.elvania.and.resto.and.ui.CommonBottomSheet;
import com.elvania.and.resto.and.ui.MenuCallback;
import com.google.android.material.snackbar.Snackbar;
import com.imenu4u.restaurant.lovinghut.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtil {

    /**
     * Fixed to false, so any branch keyed on it never runs in this build.
     */
    public static boolean isTestMode(){
        return false;
    }

    /** Debug lines are logged when the app configuration's DEBUG_MODE is "Y". */
    public static boolean isDebugLogEnabled(Context context){
        // The literal is the receiver, so a null debug mode gives false, and the match ignores
        // case.
        return "Y".equalsIgnoreCase(AppSession.getMerchantInfo(context).getDebugMode());
    }

    /** 1 when a person is logged in, else 0. */
    public static int getLoginType(Context context){
        // A person id of zero or below, including an unset one, counts as logged out.
        return AppSession.getInstance(context).getPersonId() > 0 ? 1 : 0;
    }

    /** Reloads the session's cached user and order state from the preference store. */
    public static void setUserData(Context context){
        AppSession.refreshMerchantInfo(context);
        AppSession.refreshPaymentRecord(context);
    }

    /** A typed card number as groups of four digits joined by "-" (the payment form strips them again). */
    public static StringBuilder formatCardNumber(String number){
        // Every non-digit is removed first, so "1234 5678-9012" becomes "123456789012" and then
        // "1234-5678-9012". A dash goes before each digit whose index is a positive multiple of
        // four, so no dash leads or trails. Input with no digits gives an empty builder, and a
        // null argument throws.
        String digits = number.replaceAll("[^\\d]", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append('-');
            }
            sb.append(digits.charAt(i));
        }
        return sb;
    }

    /** This build is the multi-restaurant app: the user picks the restaurant. */
    public static boolean isMasterApp(){
        return true;
    }

    /** The multi-restaurant app names the restaurant under the screen title. */
    public static boolean showRestaurantNameInToolbar(){
        return isMasterApp();
    }

    public static boolean isDemoMode(){
        return false;
    }

    /** The app has been set up on this device (its configuration row exists). */
    public static boolean isAppActive(Context context){
        // The holder is obtained before the table is built, and a null row from loadAppConfig
        // means set-up has not happened.
        DatabaseHolder.getInstance(context);
        return new AppConfigTable(context).loadAppConfig() != null;
    }

    /** No customised theme colours are kept, so the default colour resources are used. */
    public static boolean useDefaultColors(){
        return true;
    }

    public static String getRootPath(Context context){
        // Builds <external files dir>/Restaurant/<session folder name>, and every server and
        // client path below hangs off this root.
        String rootPath = getRestaurantDir(context)+"/"+AppSession.getInstance(context).getFolderName();
        return rootPath;
    }

    public static String getRestaurantDir(Context context){
        // getExternalFilesDir(null) is the app's own external storage, which needs no storage
        // permission and is removed with the app.
        return context.getExternalFilesDir(null)+"/Restaurant";
    }

    /**
     * These helpers return file-system paths under the root, such as <root>/server/<apiPath>, not
     * web addresses. apiPath is joined with one slash and is not checked for a leading slash.
     */
    public static String getServerEndpoint(Context context, String apiPath){
        return getServerBaseUrl(context)+"/"+apiPath;
    }

    public static String getClientEndpoint(Context context, String apiPath){
        return getClientBaseUrl(context)+"/"+apiPath;
    }

    public static String getAppRequestUrl(Context context){
        // The result ends in "?", so a query string can be appended to it directly.
        return new ServerUrl(context).getBaseUrl()+"AppRequestProcessor?";
    }

    public static String getDashUrl(Context context){
        return getServerBaseUrl(context)+"/dash";
    }

    public static String getServerBaseUrl(Context context){
        return getRootPath(context)+"/server";
    }

    public static String getClientBaseUrl(Context context){
        return getRootPath(context)+"/client";
    }

    public static String getBuffetUrl(Context context){
        return getServerBaseUrl(context)+"/buffet";
    }

    /**
     * imagePath is appended unchanged, so "a.png" maps to <root>/server/buffet/a.png.
     */
    public static String getBuffetFilePath(Context context, String imagePath){
        return getBuffetUrl(context)+"/"+imagePath;
    }

    public static String getBannersUrl(Context context){
        return getServerBaseUrl(context)+"/banners";
    }

    public static String getReceiptLogoUrl(int rstId){
        // The restaurant id forms the file name, so 12 gives "12_logo.png" in the fileName
        // parameter.
        return "https://restaurant.example/RestoWeb/FileRendererServlet?fileName="+rstId+"_logo.png&imgLoc=receipt_images";
    }

    public static void showSnackbar(View view, String message){
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showMessageDialog(final FragmentActivity activity, String id, String cancelBtn, String actionBtn, String title, int dialogType){
        // The activity is cast to MenuCallback, so an activity that does not implement it throws
        // ClassCastException. The sheet is shown under a fixed fragment tag.
        CommonBottomSheet bottomSheet = CommonBottomSheet.newInstance((MenuCallback) activity, id, cancelBtn, actionBtn, title, dialogType);
        if(bottomSheet.isAdded()){
            return;
        }
        bottomSheet.show(activity.getSupportFragmentManager(), "iMenu4u Dialog");
    }

    public static void showInfoDialog(final MenuCallback callback, final FragmentActivity activity, final String id, final String confirmBtn, final String declineBtn, final String title, final int dialogType){
        // The activity is cast to MenuCallback and receives the sheet's callbacks, and the sheet
        // is shown straight away with no isAdded check.
        CommonBottomSheet.newInstance((MenuCallback) activity, id, confirmBtn, declineBtn, title, dialogType).show(activity.getSupportFragmentManager(), "iMenu4u Dialog");
    }

    public static Typeface loadTypeface(Context context, String typefaceName){
        // An empty name falls back to the bundled poppins-regular.ttf asset, and a name with no
        // matching asset makes createFromAsset throw.
        if(TextUtils2.isEmpty(typefaceName))
            typefaceName = "poppins-regular.ttf";
        Typeface tf = Typeface.createFromAsset(context.getAssets(), typefaceName);
        return tf;
    }

    public static boolean isNotEmpty(List list){
        // Null and empty lists both count as empty.
        return (list != null && list.size() > 0);
    }

    public static int getColorById(Context context, int id){
        return context.getResources().getColor(id);
    }

    public static String getStringResource(Context context, int resourceId){
        return context.getResources().getString(resourceId);
    }

    public static int getOrderType(Context mContext){
        // 1: table number set and positive table id, 3: table id -11, 2: otherwise
        int orderType = 2;
        String tableNum = AppSession.getInstance(mContext).getTableNumber();
        // isBlank also treats the text "null" as no table number, so such a value never selects
        // order type 1.
        if(!isBlank(tableNum) && AppSession.getInstance(mContext).getTableId() > 0){
            orderType = 1;
        }else if(AppSession.getInstance(mContext).getTableId() == -11){
            orderType = 3;
        }
        return orderType;
    }

    public static boolean isInternetAvailable(Context context) {
        boolean isNetworkAvailable=false;
        // Any failure, such as a missing system service, is logged and reported as offline.
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null
            // otherwise check if we are connected
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isNetworkAvailable=true;
            }
        }catch (Exception ex){
            AppLog.logExceptionWithMessage(context, ex, "AndroidAppUtil:Error in isInternetAvailable");
        }
        return isNetworkAvailable;
    }

    public static void openUrlInBrowser(Activity activity, String url){
        Intent myAppLinkToGo = new Intent(Intent.ACTION_VIEW);
        myAppLinkToGo.setData(Uri.parse(url));

        PackageManager packageManager = activity.getPackageManager();
        // Resolving first avoids ActivityNotFoundException when no app handles the link; the user
        // gets a toast instead.
        ResolveInfo resolveInfo = packageManager.resolveActivity(myAppLinkToGo, 0);

        if(resolveInfo == null){
            Toast.makeText(activity, "Could not open the URL. Browser app not found.", Toast.LENGTH_LONG).show();
            return;
        }

        activity.startActivity(myAppLinkToGo);
    }

    public static String[] getAppVersion(Context context){
        // Slot 0 holds versionName and slot 1 holds versionCode as text; if the package lookup
        // fails, both stay null.
        String[] lastVerInfo = new String[2];
        try {
            String pName = context.getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(pName, 0);
            lastVerInfo[0] = pInfo.versionName;
            lastVerInfo[1] = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return lastVerInfo;
    }

    public static boolean hasExtraCharge(Context context){
        boolean extraCharge = TextUtils2.notEmpty(AppSession.getInstance(context).getFixedCharge());
        if(extraCharge){
            // The stored charge may carry a "P" marker. "P5" splits to ["", "5"] and uses "5",
            // "10" has no marker and is used whole, and "5P" splits to ["5"]. Only a parsed value
            // above zero counts as an extra charge.
            String[] chargeInfo = AppSession.getInstance(context).getFixedCharge().split("P");
            String chargeValue = chargeInfo.length>1 ? chargeInfo[1] : chargeInfo[0];
            extraCharge = TextUtils2.parseFloat(chargeValue) > 0;
        }
        return extraCharge;
    }

    public static boolean isBlank(String str){
        // Null, whitespace-only text and exactly "null" in any letter case count as blank. " null
        // " with spaces around it does not, because the "null" test uses the untrimmed string.
        return (str== null || str.trim().length() <= 0 || str.equalsIgnoreCase("null"));
    }

    public static boolean isNumericOrRange(String str){
        // An optional minus followed by digits passes, as in "-12". Any other text containing a
        // dash also passes, so "3-5" and "a-b" both return true. A null argument throws.
        if(str.matches("-?[0-9]+")){
            return true;
        } else if(str.contains("-")){
            return true;
        }
        return false;
    }

    public static String trimSafe(String src) {
        return (src == null) ? "" : src.trim();
    }

    /**
     * The four parsers below share one rule: only null and "" map to 0, while blank or non-numeric
     * text throws NumberFormatException.
     */
    public static long parseLongSafe(String val) {
        return (val != null && val.length() > 0) ? Long.parseLong(val) : 0;
    }

    public static double parseDoubleSafe(String val) {
        return (val != null && val.length() > 0) ? Double.parseDouble(val) : 0;
    }

    public static float parseFloatSafe(String val) {
        return (val != null && val.length() > 0) ? Float.parseFloat(val) : 0;
    }

    public static int parseIntSafe(String val) {
        return (val != null && val.length() > 0) ? Integer.parseInt(val) : 0;
    }

    public static String getCurrencySymbol(Context context){
        // The dollar string is the default. Only a device time zone ID of exactly "Asia/Calcutta"
        // switches to the Rs string, so the choice follows the device zone, not the locale.
        String currencyStr = context.getResources().getString(R.string.Currency_Dollar);
        boolean isRS=false;
        String value = TimeZone.getDefault().getID();
        if(value != null && value.equals("Asia/Calcutta")){
            isRS=true;
        }
        if(isRS){
            currencyStr = context.getResources().getString(R.string.Currency_Rs);
        }
        return currencyStr;
    }

    public static float getDirectionDistance(Context context, String originLatLong, String destinationLatLong) throws Exception{
        // The coordinates are inserted unencoded, so each must already be in "lat,lng" form. The
        // request blocks on the network through fetchUrlContent.
        String directionsUrlStr = ServerUrl.getMapsHost() + "/maps/api/directions/json?origin="+originLatLong+"&destination="+destinationLatLong;
        directionsUrlStr = directionsUrlStr+"&key="+AppSession.getInstance(context).getGoogleApiKey();

        String directionResp = fetchUrlContent(directionsUrlStr);
        float distance = 0;
        // No response (a network error or a status other than 200 or 201) yields 0, and a status
        // other than "OK" throws. Otherwise the distance value of the first route's first leg is
        // returned, cast to int and then widened to float.
        if(directionResp != null){
            JSONObject respObj = new JSONObject(directionResp);
            if(!((String)respObj.get("status")).equals("OK")) {
                throw new Exception();
            }
            JSONArray routeObj = (JSONArray)respObj.get("routes");
            JSONArray legsObj = (JSONArray)((JSONObject)routeObj.get(0)).get("legs");
            distance = (int)((JSONObject)((JSONObject)legsObj.get(0)).get("distance")).get("value");
        }
        return distance;
    }

    public static int getRatingColor(Context context, float ratedValue){
        int ratingColor = 0;
        // The bands are half-open: 1.9 uses ratingOne, 4.5 ratingFour and 5.0 ratingFive. Negative
        // values fall in the first band, and 6 or more, or NaN, falls to lightGray.
        if(ratedValue < 2){
            ratingColor = context.getResources().getColor(R.color.ratingOne);
        }else if(ratedValue < 3){
            ratingColor = context.getResources().getColor(R.color.ratingTwo);
        }else if(ratedValue < 4){
            ratingColor = context.getResources().getColor(R.color.ratingThree);
        }else if(ratedValue < 5){
            ratingColor = context.getResources().getColor(R.color.ratingFour);
        }else if(ratedValue < 6){
            ratingColor = context.getResources().getColor(R.color.ratingFive);
        }else{
            ratingColor = context.getResources().getColor(R.color.lightGray);
        }
        return ratingColor;
    }

    public static String[] geocodeAddress(Context context, String addrLocation, String defaultCoords){
        // The result is always three strings: formatted address, latitude and longitude. When
        // nothing is parsed they are "", "0.0" and "0.0".
        String fAddrLocation = "";
        double lat=0.0, lng=0.0;
        try {
            // A blank address falls back to defaultCoords, and whichever text is chosen is
            // URL-encoded as UTF-8.
            String geocodingUrlStr = ServerUrl.getMapsHost() + "/maps/api/geocode/json"+"?address="+URLEncoder.encode((isBlank(addrLocation) ? defaultCoords : addrLocation), "UTF-8");
            geocodingUrlStr = geocodingUrlStr +"&sensor=false";
            // The session's key is preferred. Otherwise the master-app key is read from the config
            // map for the current restaurant, with zero for the first two arguments.
            if(!isBlank(AppSession.getInstance(context).getGoogleApiKey())) {
                geocodingUrlStr = geocodingUrlStr + "&key=" + AppSession.getInstance(context).getGoogleApiKey();
            }else{
                geocodingUrlStr = geocodingUrlStr + "&key=" + new ConfigMapTable(context).getConfigRawValue(0, 0, AppSession.getInstance(context).getRestaurantId(), "MASTERAPP_CONFIG_GCM_SERVER_API_KEY");
            }
            String geocodingResp = fetchUrlContent(geocodingUrlStr);
            if(geocodingResp == null){
                String[] locationParams = {fAddrLocation, String.valueOf(lat), String.valueOf(lng)};
                return locationParams;
            }

            JSONObject respObj = new JSONObject(geocodingResp);
            if(!((String)respObj.get("status")).equals("OK")) {
                String[] locationParams = {fAddrLocation, String.valueOf(lat), String.valueOf(lng)};
                return locationParams;
            }
            // Only the first result is read. Any parse or cast error lands in the catch below, so
            // fields assigned before it keep their values in the returned array.
            JSONArray routeObj = respObj.getJSONArray("results");
            fAddrLocation = (String)((JSONObject)routeObj.get(0)).get("formatted_address");
            JSONObject geometryObj = (JSONObject)((JSONObject)routeObj.get(0)).get("geometry");
            JSONObject locObj = (JSONObject)geometryObj.get("location");
            lat = (Double)locObj.get("lat");
            lng = (Double)locObj.get("lng");
        } catch (Exception e) {
            // Errors are logged and swallowed so that callers always receive an array.
            AppLog.logException(context, e);
        }

        String[] locationParams = {fAddrLocation, String.valueOf(lat), String.valueOf(lng)};
        return locationParams;
    }

    public static Map<String, String> reverseGeocodeAddress(Context context, double lat, double lng) throws Exception{
        Map<String, String> locationDtlsMap = new HashMap<String, String>();
        try {
            // Unlike geocodeAddress, this uses the session key even when it is blank, and failures
            // reach the caller: a non-OK status throws, and the catch only rethrows.
            String geocodingUrlStr = ServerUrl.getMapsHost() + "/maps/api/geocode/json?latlng="+lat+","+lng;
            geocodingUrlStr = geocodingUrlStr +"&key="+ AppSession.getInstance(context).getGoogleApiKey();
            String geocodingResp = fetchUrlContent(geocodingUrlStr);
            // A null response gives an empty map, which differs from a parsed result by having
            // none of the five keys.
            if(geocodingResp != null) {
                JSONObject respObj = new JSONObject(geocodingResp);
                if (!((String) respObj.get("status")).equals("OK")) {
                    throw new Exception();
                }
                JSONArray routeObj = respObj.getJSONArray("results");
                String fAddrLocation = (String) ((JSONObject) routeObj.get(0)).get("formatted_address");
                JSONArray addr_comp = ((JSONObject) routeObj.get(0)).getJSONArray("address_components");
                String pinCode = "", city = "", state = "", addrLine="";
                StringBuilder addrLine1 = new StringBuilder();
                for (int i = 0; i < addr_comp.length(); i++) {
                    // Each component is sorted by its first type only. Postal code, state short
                    // name and city fill their own keys, while district and country are dropped.
                    // Every other component's long name is added to the address line with a
                    // newline, so a street number then a route give "12\nMain St\n".
                    String addrCompTyp = (String) addr_comp.getJSONObject(i).getJSONArray("types").get(0);
                    if (addrCompTyp.equalsIgnoreCase("postal_code")) {
                        pinCode = (String) addr_comp.getJSONObject(i).get("long_name");
                    } else if (addrCompTyp.equalsIgnoreCase("administrative_area_level_1")) {
                        state = (String) addr_comp.getJSONObject(i).get("short_name");
                    } else if (addrCompTyp.equalsIgnoreCase("locality")) {
                        city = (String) addr_comp.getJSONObject(i).get("long_name");
                    } else if (addrCompTyp.equalsIgnoreCase("administrative_area_level_2") || addrCompTyp.equalsIgnoreCase("country")) {
                        //Do Nothing
                    } else {
                        addrLine1.append((String) addr_comp.getJSONObject(i).get("long_name") + "\n");
                        addrLine = addrLine1.toString();
                    }
                }
                // Keys with no matching component hold empty strings.
                locationDtlsMap.put("addressPin", pinCode);
                locationDtlsMap.put("addressCity", city);
                locationDtlsMap.put("addressState", state);
                locationDtlsMap.put("addressLine", addrLine);
                locationDtlsMap.put("formatted_address", fAddrLocation);
            }
        }catch (Exception e){
            throw e;
        }

        return locationDtlsMap;
    }

    public static String getFormattedAddress(Context context, double lat, double lng) throws Exception{
        String fAddrLocation = null;
        String geocodingUrlStr = "";
        String geocodingResp = "";
        String geocodingKey = "";
        try {
            // The key is chosen as in geocodeAddress. A null response returns null, and a non-OK
            // status throws to the caller.
            if(!isBlank(AppSession.getInstance(context).getGoogleApiKey())) {
                geocodingUrlStr = ServerUrl.getMapsHost() + "/maps/api/geocode/json?latlng="+lat+","+lng+"&key="+ AppSession.getInstance(context).getGoogleApiKey();
            }else{
                geocodingKey = new ConfigMapTable(context).getConfigRawValue(0, 0, AppSession.getInstance(context).getRestaurantId(), "MASTERAPP_CONFIG_GCM_SERVER_API_KEY");
                geocodingUrlStr = ServerUrl.getMapsHost() + "/maps/api/geocode/json?latlng="+lat+","+lng+"&key="+geocodingKey;
            }
            geocodingResp = fetchUrlContent(geocodingUrlStr);
            if(geocodingResp != null){
                JSONObject respObj = new JSONObject(geocodingResp);
                if(!((String)respObj.get("status")).equals("OK")) {
                    throw new Exception();
                }
                JSONArray routeObj = respObj.getJSONArray("results");
                fAddrLocation = (String)((JSONObject)routeObj.get(0)).get("formatted_address");
            }
        }catch (Exception e){
            throw e;
        }
        return fAddrLocation;
    }

    public static boolean isValidEmail(String email) {
        // Uses the platform email pattern, and a null argument throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String validateMobile(String phone) {
        // Returns null when the number is acceptable and a message otherwise. Only the length is
        // checked, so ten or more kept characters pass, with a leading plus counted.
        String msg = null;
        if (normalizePhoneNumber(phone).length() < 10) {
            msg = "Please enter correct mobile number";
        }
        return msg;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String normalizePhoneNumber(final String dialString) {
        // From Lollipop on, the platform normalizer is used; older versions use the local routine
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PhoneNumberUtils.normalizeNumber(dialString);
        } else {
            return normalizePhoneDigits(dialString);
        }
    }

    private static String normalizePhoneDigits(String dialString) {
        // Digits from any script become ASCII digits, a plus survives only as the first character,
        // and other symbols are dropped. At the first letter, the whole input is converted by
        // keypad mapping and processed again, so "1-800-FLOWERS" becomes "18003569377". The
        // converted text has no letters, so recursion stops after one level.
        if (TextUtils.isEmpty(dialString)) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        final int length = dialString.length();
        for (int i = 0; i < length; i++) {
            final char c = dialString.charAt(i);
            // Character.digit() supports ASCII and Unicode digits (fullwidth, Arabic-Indic, etc.)
            final int digit = Character.digit(c, 10);
            if (digit != -1) {
                sb.append(digit);
            } else if (i == 0 && c == '+') {
                sb.append(c);
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                return normalizePhoneDigits(PhoneNumberUtils.convertKeypadLettersToDigits(dialString));
            }
        }
        return sb.toString();
    }

    public static Bitmap decodeSampledBitmap(File imageFile){
        Bitmap selectedImg=null;
        try{
            // Two passes over the file: the first reads only the bounds, and the second decodes
            // with a power-of-two sample size.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream inputStream = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(inputStream,null,o);
            inputStream.close();
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // The size is halved while both halves stay at least 70 pixels. For 1000x600 it goes
            // to 500x300, 250x150 and 125x75, then stops because 62 < 70, giving scale 8.
            while (true) {
                if (width_tmp / 2 < 70 || height_tmp / 2 < 70) { break; }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream inputStream2 = new FileInputStream(imageFile);
            selectedImg = BitmapFactory.decodeStream(inputStream2,null,o2);
            inputStream2.close();
        }catch (FileNotFoundException e) {
        }catch (IOException e) {
            e.printStackTrace();
        }
        return selectedImg;
    }

    public static void hideKeyboard(Activity activity) {
        if(activity == null){
            return;
        }
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null, and the resulting exception is
            // swallowed, so nothing happens.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            //ignore..app is going to exit anyway
        }
    }

    public static void hideKeyboardInDialog(Context context, AlertDialog dialog) {
        if(context == null || dialog == null){
            return;
        }
        try {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            //ignore..app is going to exit anyway
        }
    }

    public static void hideKeyboardFromView(Context context, EditText edittext) {
        // There is no null check here, so a null context or field ends in the catch like any other
        // failure.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        } catch (Exception e) {
            //ignore..app is going to exit anyway
        }
    }

    public static void showKeyboard(Context context, EditText edittext) {
        if(context == null || edittext == null){
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            //ignore..app is going to exit anyway
        }
    }

    /**
     * Non-word characters are stripped, so letters, digits and underscores stay, and a dash then
     * precedes every fourth character: "ab cd_efg" becomes "abcd-_efg". The insert index i +
     * dashCount always equals the builder's length, so the insert acts as an append. A null
     * argument throws.
     */
    public static StringBuilder formatWithDashes(String value){
        String valueAsString = value.toString();
        StringBuilder builder = new StringBuilder();
        char[] valueAsChars = valueAsString.replaceAll("\\W", "").toCharArray();
        int dashCount = 0;
        for (int i = 0; i < valueAsChars.length; i++) {
            if ((i % 4 == 0) && i != 0) {
                builder.insert((i + dashCount), "-");
                builder.append(valueAsChars[i]);
                dashCount = dashCount + 1;
            }
            else{
                builder.append(valueAsChars[i]);
            }
        }
        return builder;
    }

    /**
     * Blocking GET shared by the maps lookups, so it must run off the main thread. Only 200 or 201
     * bodies are returned, each line followed by "\n". Other statuses and URL or I/O errors give
     * null, and the connection is disconnected whenever it was opened.
     */
    private static String fetchUrlContent(String urlStr) {
        String responseJson = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            int status = conn.getResponseCode();
            if (status == 200 || status == 201) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                try {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    responseJson = sb.toString();
                } finally {
                    br.close();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseJson;
    }

    public static void copyToClipboard(Activity act, String val) {
        // Replaces the current primary clip with the given plain text.
        android.content.ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Activity.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("OrderApp", val);
        clipboard.setPrimaryClip(clip);
    }

    public static float distanceBetween(double srcLat, double srcLng, double destLat, double destLng){
        // Straight-line distance in metres from Location.distanceTo; the provider names are only
        // labels.
        Location locA = new Location("Source");
        locA.setLatitude(srcLat);
        locA.setLongitude(srcLng);
        Location locB = new Location("Destination");
        locB.setLatitude(destLat);
        locB.setLongitude(destLng);
        return locA.distanceTo(locB);
    }

    public static boolean isSettingEnabled(Context context) {
        LocationPrefs pref = new LocationPrefs(context);
        // A case-insensitive "Y" enables the setting; any other value, including null, disables
        // it.
        return "Y".equalsIgnoreCase(pref.getLocationSetting());
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports whether the provider is switched on in system settings, not whether a fix is
        // available.
        return service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static String makeImrcKey(int imgItemId){
        // For example, 42 gives "IMRC42".
        return "IMRC"+imgItemId;
    }

    public static boolean isDineInMode(Context mContext){
        // Only order type 1, a table number together with a positive table id, counts as dine-in.
        boolean isDineIn = false;
        if(getOrderType(mContext) == 1)
            isDineIn = true;
        return isDineIn;
    }

    public static boolean ensureInternet( Context context) {
        // Shows the no-internet toast when offline, and returns the same value as
        // isInternetAvailable.
        boolean netAvailable = AppUtil.isInternetAvailable(context);
        if(!netAvailable){
            Toast.makeText(context, getStringResource(context, R.string.internetNotAvailable), Toast.LENGTH_LONG).show();
        }
        return netAvailable;
    }

    public static void showNotification(Context context, PendingIntent pendingIntent, String subText, boolean isOnGoing, int notifyId, boolean isNotify, Uri uriSound, String title){
        if(AppUtil.isBlank(title)) {
            title = AppUtil.getStringResource(context, R.string.app_name);
        }
        // One fixed channel id serves every notification. On API 26 and up the sound is set on the
        // channel, and once that channel exists the platform keeps its first sound and importance,
        // so later uriSound values do not change it. Below 26 the sound goes on the builder for
        // each call. With isNotify and a null uriSound, the default notification tone is used.
        final String CHANNEL_ID = "im10001";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(subText);
        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(isOnGoing);
        builder.setPriority(100);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ID, "OrderApp Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            androidChannel.setDescription("");
            androidChannel.setLightColor(Color.GREEN);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if(isNotify) {
                if(uriSound == null)
                    uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                androidChannel.setSound(uriSound, attributes);
            }
            notificationManager.createNotificationChannel(androidChannel);
        }else{
            if(isNotify) {
                if(uriSound == null)
                    uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(uriSound);
            }
        }

        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Posting again with an id that is already shown replaces that notification.
        notificationManager.notify(notifyId, notification);
    }

    public static String base64Encode(String value){
        // Uses the platform default charset, and Base64.DEFAULT wraps long output and ends it with
        // a newline.
        return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
    }

    public static File getLocalFile(Context context, String fileName) {
        // The name is resolved inside the local buffet folder, and the returned File may not
        // exist.
        String imageUrl = AppUtil.getBuffetFilePath(context, fileName);
        return new File(imageUrl);
    }

    public static double minutesBetween(long dateInMilliseconds1,
                                        long dateInMilliseconds2){
        // Whole minutes of the first time minus the second, truncated toward zero: 150000 ms gives
        // 2 and -150000 ms gives -2, returned as a double.
        double minutes = (int) ((dateInMilliseconds1 - dateInMilliseconds2) / 1000 / 60);
        return minutes;
    }

    public static void copyStream(InputStream input, OutputStream output)
    {
        // Copies in 1024-byte chunks until end of stream. Neither stream is closed or flushed
        // here, and any read or write error stops the copy silently.
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer, 0, 1024)) != -1)
            {
                output.write(buffer, 0, bytesRead);
            }
        }catch (Exception ex){
        }
    }

    public static float formatRounded(double value) {
        // Non-positive values give 0. Values below 1 keep a leading zero ("0.46" from 0.456), and
        // larger ones use "#.00", so 12.3456 gives "12.35". The US symbols keep a dot as the
        // separator, which parseFloatSafe can read back.
        if (value <= 0) {
            return 0;
        }
        DecimalFormat decimalFormat;
        if (value < 1) {
            decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        } else {
            decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        }
        return parseFloatSafe(decimalFormat.format(value));
    }

    public static boolean isTablet(Context context) {
        // True for both the large and xlarge size classes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The screen size class (Configuration.SCREENLAYOUT_SIZE_*): 1 small, 2 normal, 3 large, 4 xlarge.
     */
    public static int getScreenType(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static String charAtSafe(char[] timeArr, int index) {
        // A null array, or an index at or past the end, gives ""; a negative index throws.
        int hrLen = (timeArr!= null) ? timeArr.length : 0;
        String value = "";
        if(timeArr!= null && hrLen != 0 && hrLen > index) {
            String charStr = String.valueOf(timeArr[index]);
            if(!"null".equalsIgnoreCase(charStr))
                value = charStr;
        }
        return value;
    }

    public static String getStringAt(String[] arr, int index) {
        // Only the upper bound is checked, so a null array or a negative index throws.
        if(arr.length <= index)
            return "";
        return arr[index];
    }

    public static String getDayName(int dayOfWeek) {
        // The numbering matches Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday; any
        // other value gives "".
        String dayName;
        switch (dayOfWeek) {
            case 1:
                dayName = "SUNDAY";
                break;
            case 2:
                dayName = "MONDAY";
                break;
            case 3:
                dayName = "TUESDAY";
                break;
            case 4:
                dayName = "WEDNESDAY";
                break;
            case 5:
                dayName = "THURSDAY";
                break;
            case 6:
                dayName = "FRIDAY";
                break;
            case 7:
                dayName = "SATURDAY";
                break;
            default:
                dayName = "";
                break;
        }
        return dayName;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed exists only from API 17, so older versions rely on the null and isFinishing
        // checks.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    public static float calculateDiscount(OfferInfo offerInfo, PaymentDetails payDtls){
        float totalDisc = 0.0f;
        // "P" takes a percentage of the subtotal, so 15 on 80 gives 12. "A" takes the coupon value
        // as a flat amount. Any other type leaves 0, and a null type throws.
        String valueType = offerInfo.getValueType();
        if(valueType.equals("P")){
            float percentValue = (offerInfo.getCouponValue() / 100.0f) * payDtls.getSubtotal();
            totalDisc = percentValue;
        }else if(valueType.equals("A")){
            totalDisc = offerInfo.getCouponValue();
        }
        // A positive max discount caps the discount. For example, 10% of 250 is 25, and with a
        // max discount of 20 the result is 20. A max discount of 0 or less means no cap.
        if(offerInfo.getMaxDiscount() > 0 && totalDisc > offerInfo.getMaxDiscount()) {
            totalDisc = offerInfo.getMaxDiscount();
        }
        return totalDisc;
    }

    public static String getCountdownText(Context context, long timeDuetoMilliSecs){
        // The current time comes from TimeUtils' adjusted clock, and a due time that is not after
        // it gives an empty string.
        long currTimeMilliSecs = TimeUtils.getAdjustedNow(context).getTime();
        String remainTime = "";

        if (currTimeMilliSecs < timeDuetoMilliSecs) {
            long diffMilliSecs = timeDuetoMilliSecs - currTimeMilliSecs;
            // With 26.5 hours left (95,400,000 ms), minutes is 30, hours 26, remainHours 2.0 and
            // days 1.0 from integer division, so the text is "1.0 day 2.0hrs30mins ". Under a
            // minute left, 30 seconds gives "0.5 min".
            double minutes = (diffMilliSecs / 1000.0 / 60.0) % 60;
            DecimalFormat df = new DecimalFormat("#.##");
            long hours = diffMilliSecs / 1000 / 60 / 60;
            double remainHours = hours % 24;
            double days = hours / 24;
            if (days > 0) {
                String dayStr = (days == 1) ? " day" : " days";
                remainTime = days + dayStr +" "+ remainHours + "hrs" + df.format(minutes) + "mins ";
            } else if (remainHours > 0) {
                String hourStr = (remainHours == 1) ? "hr" : "hrs";
                remainTime = remainHours + hourStr + " " + df.format(minutes) + "mins ";
            } else if (minutes > 0) {
                String minStr = (minutes == 1) ? "min" : "min";
                remainTime = df.format(minutes) + " " + minStr;
            }
        }
        return remainTime;
    }

    public static String formatDuration(int days, int minutes){
        String durationStr = null;
        // When both values are zero or negative, the result is null.
        if (days > 0 || minutes > 0) {
            if (days > 0) {
                durationStr = days + (days > 1 ? " days" : " day");
            }
            // hours and minutes are only shown when there are no days
            if (TextUtils2.isEmpty(durationStr)) {
                // Exactly 60 minutes stays "60 min". 150 gives 2 hours and 30 minutes, so "2 hour
                // 30 min". 120 gives "2 hour " with a trailing space.
                int hours = (minutes <= 60) ? 0 : minutes / 60;
                if (minutes > 60) {
                    minutes = minutes % 60;
                }
                durationStr = (hours > 0)
                        ? hours + " hour " + (minutes > 0 ? minutes + " min" : "")
                        : minutes + " min";
            }
        }
        return durationStr;
    }

    public static void showTooltip(Context context, View viewTarget) {
        // The text comes from the session's tooltip message; a click dismisses the tooltip and it
        // is cancelable.
        TooltipBuilder tooltipBuilder = new TooltipBuilder(viewTarget);
        tooltipBuilder.setText(AppSession.getInstance(context).getTooltipMessage());
        tooltipBuilder.setDismissOnClick(true);
        tooltipBuilder.setCancelable(true);
        tooltipBuilder.setTextColor(Color.BLACK);
        tooltipBuilder.setBackgroundColor(context.getResources().getColor(R.color.MsgbgColorbg));
        tooltipBuilder.setCornerRadius(5.0f);
        tooltipBuilder.setPadding(10);
        tooltipBuilder.show();
    }

    public static String getTrackOrderUrl(int currActiveOrderId){
        StringBuilder trackOrderBuilder = new StringBuilder();
        trackOrderBuilder.append("https://restaurant.example/RestoWeb/hmpg/default/TrackOrderForm.jsp?");
        // The order id and an "R" argument go through TextUtils2.appendDigitCodes before being set
        // as trackorderId, and hto=Y is always added.
        trackOrderBuilder.append("trackorderId="+TextUtils2.appendDigitCodes(currActiveOrderId, "R"));
        trackOrderBuilder.append("&hto=Y");
        return trackOrderBuilder.toString();
    }

    public static boolean isValidName(String name) {
        // Only ASCII letters, dots and spaces are allowed. The empty string passes and a null
        // argument throws.
        if(!name.matches("[a-zA-Z. ]*")){
            return false;
        }
        return true;
    }

    public static GradientDrawable createRoundedBox(int bgColor, int corners, int strokeWidth){
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(bgColor);
        shape.setCornerRadius(corners);
        // The stroke uses the fill colour, so no border of a different colour shows.
        shape.setStroke(strokeWidth, bgColor);
        return shape;
    }

    public static void revealView(final View view, int animDelay, int animCenterX, int animCenterY, final long duration){
        int cx = animCenterX;
        int cy = animCenterY;

        // animDelay serves as a divisor for the centre, not as a time: 2 on a 400x200 view gives
        // centre (200, 100) and radius 200. At 0 or below, the given centre is kept and the radius
        // becomes 2.5 times half the larger side, 500 here. Below Lollipop the view is simply made
        // visible; this method does not change visibility on newer versions.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(animDelay > 0) {
                cx = view.getMeasuredWidth() / animDelay;
                cy = view.getMeasuredHeight() / animDelay;
            }

            int finalRadius = Math.max(view.getWidth(), view.getHeight()) / 2;
            if(animDelay <= 0) {
                finalRadius = (int)((finalRadius*2.5));
            }
            Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
            anim.setDuration(duration);
            anim.start();
        }
        else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideViewAndFinish(final Activity activity, final View myView) {
        // Before API 21 there is no circular reveal, so the view is hidden and the activity is
        // finished at once.
        if (Build.VERSION.SDK_INT < 21) {
            myView.setVisibility(View.GONE);
            activity.finish();
            return ;
        }
        int cx = (myView.getWidth()/2);
        int cy = myView.getHeight()/2;
        float initialRadius = (float) cy;
        // create the animation (the final radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);
        anim.setDuration(500);
        anim.start();
        // The activity finishes only after the 500 ms collapse ends. The listener is added right
        // after start, and it still receives the end because that callback fires later.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                myView.setVisibility(View.GONE);
                activity.finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public static long addMinutesToTime(Context context, long timeInMillis, int minutes){
        // Calendar.add rolls over hours and days, so adding 90 minutes at 23:00 lands on 00:30 the
        // next day, and negative minutes subtract.
        Calendar calendar= TimeUtils.getCalendarFromMillis(context, timeInMillis); // creates calendar
        calendar.add(Calendar.MINUTE, minutes);
        Date timeDate = calendar.getTime();
        long timeInMillis2 = timeDate.getTime();
        return timeInMillis2;
    }
}

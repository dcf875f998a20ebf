package app.order.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.Attributes;
import app.data.model.NoteList;
import app.data.model.PriceInfo;
import app.data.model.ProfileDetails;
import app.database.tables.AppConfigTable;
import app.database.tables.PersonDao;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.elvania.and.resto.and.ui.MasterAppUserLoginActivityNew;

import java.util.ArrayList;
import java.util.Map;

/**
 * The signed-in person: login by phone and OTP or by password, registration, profile, password,
 * referral, the FCM key and log out. The person lives in PersonDao (one row); the login in
 * APP_CONFIG_DATA (AppConfigTable). Service ids: stubs/server/SERVICE_IDS.md.
 */
public class UserAccountService extends BaseService {

    public UserAccountService(Context context) {
        super(context);
    }

    public void startLogin(boolean isFromRestaurantSelection) {
        startLoginActivity(isFromRestaurantSelection, false);
    }

    public void startLoginActivity(boolean isFromRestaurantSelection, boolean fromLaunch) {
        Intent intent = new Intent(context, MasterAppUserLoginActivityNew.class);
        intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
        intent.putExtra("fromLaunch", fromLaunch);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The stored person, or null when nobody has signed in. */
    public ProfileDetails getCurrentPerson() {
        return new PersonDao(context).getPerson();
    }

    /** Sends a one-time password to the phone; returns {otp, time it was issued}. */
    public String[] requestOtp(String phoneNo) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("phoneNo", phoneNo);
        Attributes reply = firstRow(callService(params, "a1001", "s3001"));
        if (reply == null || AppUtil.isBlank(reply.get("otp"))) {
            return null;
        }
        return new String[]{reply.get("otp"), reply.get("otpTime")};
    }

    /** Login with password; returns the reply's status ("Y" when signed in). */
    public String loginUser(String loginId, String password, String deviceToken) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("loginId", loginId);
        params.put("password", password);
        params.put("deviceToken", deviceToken);
        Attributes reply = firstRow(callService(params, "a1001", "s3002"));
        String status = reply == null ? null : reply.get("status");
        if ("Y".equals(status)) {
            storeLogin(reply, password, false);
        }
        return status;
    }

    /**
     * Registers the person (or the stored one when person is null; isUpdate for a profile change)
     * with the device token; on success the person and the login are stored when storeLocally.
     */
    public boolean registerPerson(ProfileDetails person, boolean isUpdate, boolean storeLocally, String deviceToken, boolean fromRestaurantSelection) {
        if (person == null) {
            person = getCurrentPerson();
            if (person == null) {
                return false;
            }
        }
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("personId", String.valueOf(person.getPoints()));
        params.put("name", person.getName());
        params.put("phoneNo", person.getPhone());
        params.put("altPhoneNo", person.getCity());
        params.put("emailId", person.getStreet());
        params.put("password", person.getTitle());
        params.put("personType", person.getPostcode());
        params.put("socialKey", person.getWebsite());
        params.put("socialSource", person.getTagline());
        params.put("birthDate", String.valueOf(person.getTimestamp()));
        params.put("deviceToken", deviceToken);
        params.put("isUpdate", isUpdate ? "Y" : "N");
        Attributes reply = firstRow(callService(params, "a1001", "s3003"));
        boolean success = reply != null && "Y".equals(reply.get("status"));
        if (success && storeLocally) {
            storeLogin(reply, person.getTitle(), "Y".equals(reply.get("isNewUser")));
        }
        return success;
    }

    /**
     * The guest path: keeps the phone number as the (guest) person; nothing is sent (the screen
     * calls it on the main thread). placeOrder sends it as the guest phone.
     */
    public void registerPhone(String phoneNo) {
        ProfileDetails person = new ProfileDetails();
        person.setPhone(phoneNo);
        PersonDao personDao = new PersonDao(context);
        personDao.deleteAll();
        personDao.insertPerson(person);
    }

    /** Forgot password: the server mails or texts the password to the login id. */
    public NoteList findUserByEmail(String loginId) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("loginId", loginId);
        return callService(params, "a1001", "s3004");
    }

    /** Logs out on the server. */
    public boolean deactivate(String loginId, String password) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("loginId", loginId);
        params.put("password", password);
        Attributes reply = firstRow(callService(params, "a1001", "s3005"));
        return reply != null && "Y".equals(reply.get("status"));
    }

    /** Clears what is stored locally about the person (after log out). */
    public void resetUserData(boolean clearPerson, boolean clearRestaurants, boolean clearLogin, boolean clearSelection) {
        if (clearPerson) {
            clearPersons();
        }
        if (clearRestaurants) {
            new RestaurantDao(context).reset();
        }
        if (clearLogin) {
            new LocationPrefs(context).setLoggedIn(false);
        }
        if (clearSelection) {
            AppSession.clearCache(context);
        }
    }

    public void clearPersons() {
        new PersonDao(context).deleteAll();
    }

    /** Sends the FCM registration token; true when the server took it. */
    public boolean updateGcmKey(String token) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("deviceToken", token);
        Attributes reply = firstRow(callService(params, "a1001", "s3006"));
        if (reply != null && "Y".equals(reply.get("status"))) {
            new LocationPrefs(context).saveFcmToken(token);
            return true;
        }
        return false;
    }

    public boolean changePassword(String newPassword) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("newPassword", newPassword);
        Attributes reply = firstRow(callService(params, "a1001", "s3007"));
        if (reply != null && "Y".equals(reply.get("status"))) {
            new AppConfigTable(context).setLoginPassword(newPassword);
            AppSession.clearCache(context);
            return true;
        }
        return false;
    }

    /** True when name, email and phone are all known. */
    public boolean isProfileComplete() {
        ProfileDetails person = getCurrentPerson();
        return person != null && !AppUtil.isBlank(person.getName()) && !AppUtil.isBlank(person.getStreet())
                && !AppUtil.isBlank(person.getPhone());
    }

    /**
     * Registration details: name, email, a friend's referral code and the birth date (blank or 0
     * leave a value as it is).
     */
    public boolean sendReferralInvite(String name, String email, String referralCode, long birthDate) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("name", name);
        params.put("emailId", email);
        params.put("referralCode", referralCode);
        params.put("birthDate", String.valueOf(birthDate));
        Attributes reply = firstRow(callService(params, "a1001", "s3008"));
        if (reply != null && "Y".equals(reply.get("status"))) {
            new PersonDao(context).updateNameEmailBirthDate(name, email, birthDate);
            return true;
        }
        return false;
    }

    /** The friends who joined with the person's referral code; fills benefits. */
    public ArrayList<ProfileDetails> getReferralList(PriceInfo benefits) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        Attributes reply = firstRow(callService(params, "a1001", "s3009"));
        ArrayList<ProfileDetails> friends = new ArrayList<ProfileDetails>();
        if (reply == null) {
            return friends;
        }
        for (String key : reply.keySet()) {
            String value = reply.get(key);
            if ("referralBenefit".equals(key)) {
                benefits.setPrice(AppUtil.parseFloatSafe(value));
            } else if ("friendBenefit".equals(key)) {
                benefits.setLabel(value);
            } else if ("currency".equals(key)) {
                benefits.setCurrency(value);
            } else {
                String[] tokens = value.split("~");
                ProfileDetails friend = new ProfileDetails();
                friend.setPoints(TextUtils2.parseIntArg(tokens, 0));
                friend.setName(TextUtils2.getArg(tokens, 1));
                friend.setPhone(TextUtils2.getArg(tokens, 2));
                friend.setStreet(TextUtils2.getArg(tokens, 3));
                friend.setCreatedAt(TextUtils2.parseLongArg(tokens, 4));
                friend.setSignature(TextUtils2.getArg(tokens, 5));
                friends.add(friend);
            }
        }
        return friends;
    }

    /** Claims the referral benefit earned. */
    public boolean isActive() {
        Attributes reply = firstRow(callService(buildParams(AppSession.getInstance(context)), "a1001", "s3010"));
        return reply != null && "Y".equals(reply.get("status"));
    }

    /** Asks the server to delete the account. */
    public boolean verifyRegistration(String phoneNo, String email, String name) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("phoneNo", phoneNo);
        params.put("emailId", email);
        params.put("name", name);
        Attributes reply = firstRow(callService(params, "a1001", "s3011"));
        return reply != null && "Y".equals(reply.get("status"));
    }

    public void saveForgotPwdEmail(String loginId) {
        prefs().edit().putString("forgotPwdEmail", loginId).commit();
    }

    /** The login id of the last failed login, for the forgot-password screen. */
    public String getForgotPwdEmail() {
        return prefs().getString("forgotPwdEmail", null);
    }

    /** The phone and email a guest gave at checkout, for coupons. */
    public void savePublicMediaCoupon(String phoneNo, String email) {
        prefs().edit().putString("publicMediaMobile", phoneNo).putString("publicMediaEmail", email).commit();
    }

    public String getPublicMediaEmail() {
        return prefs().getString("publicMediaEmail", null);
    }

    public String getPublicMediaMobile() {
        return prefs().getString("publicMediaMobile", null);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE);
    }

    private static Attributes firstRow(NoteList reply) {
        if (reply != null && reply.getExtras() != null && reply.getExtras().size() > 0) {
            return reply.getExtras().get(0);
        }
        return null;
    }

    /** Stores the person of a login/registration reply as the one person, and the login. */
    private void storeLogin(Attributes reply, String password, boolean newUser) {
        ProfileDetails person = new ProfileDetails();
        person.setPoints(AppUtil.parseIntSafe(reply.get("personId")));
        person.setName(reply.get("name"));
        person.setPhone(reply.get("phoneNo"));
        person.setCity(reply.get("altPhoneNo"));
        person.setStreet(reply.get("emailId"));
        person.setPostcode(reply.get("personType"));
        person.setWebsite(reply.get("socialKey"));
        person.setTagline(reply.get("socialSource"));
        person.setTimestamp(AppUtil.parseLongSafe(reply.get("birthDate")));
        person.setFlags(AppUtil.parseIntSafe(reply.get("commonUserId")));
        PersonDao personDao = new PersonDao(context);
        personDao.deleteAll();
        personDao.insertPerson(person);

        new LocationPrefs(context).loadMerchantInfo(); // creates the config row on first use
        new AppConfigTable(context).saveLogin(person.getPoints(), reply.get("loginId"), password, "N");
        new LocationPrefs(context).setRegistrationFlag(newUser ? "Y" : "N");
        AppSession.clearCache(context);
    }
}

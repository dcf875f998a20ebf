package app.config;

import android.content.Context;

import com.imenu4u.restaurant.lovinghut.R;

import app.data.model.MerchantInfo;
import app.data.model.OfferDetail;
import app.data.model.PaymentRecord;
import app.db.DatabaseHolder;
import app.order.service.LocationPrefs;
import app.order.service.Preferences;

/**
 * Lazy process-wide caches of data kept in LocationPrefs; a value stays until a refresh call.
 * The session object (getInstance) reads the app state (AppStateStore), the app configuration
 * (AppConfigTable) and the selected restaurant's row (RestaurantDao) through those caches.
 */
public class AppSession {

    private static MerchantInfo merchantInfo;
    private static PaymentRecord paymentRecord;
    private static AppSession instance;

    private final Context context;
    private OfferDetail restaurant;
    private int restaurantLoadedFor = -1;

    private AppSession(Context context) {
        this.context = context;
    }

    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) {
            instance = new AppSession(context.getApplicationContext());
        }
        return instance;
    }

    /** Drops the cached session, state and configuration; the next read loads them again. */
    public static synchronized void clearCache(Context context) {
        instance = null;
        merchantInfo = null;
        paymentRecord = null;
    }

    public void resetSession() {
        clearCache(context);
    }

    /**
     * Not synchronized: two threads may both load, and the last write wins.
     */
    public static MerchantInfo getMerchantInfo(Context context){
        if(merchantInfo == null){
            merchantInfo = new LocationPrefs(context).loadMerchantInfo();
        }
        return merchantInfo;
    }

    public static PaymentRecord getPaymentRecord(Context context){
        if(paymentRecord == null){
            paymentRecord = new LocationPrefs(context).loadPaymentRecord();
        }
        return paymentRecord;
    }

    public static MerchantInfo refreshMerchantInfo(Context context){
        // Clearing first forces a reload from prefs on the next get.
        merchantInfo = null;
        return getMerchantInfo(context);
    }


    public static PaymentRecord refreshPaymentRecord(Context context){
        paymentRecord = null;
        return getPaymentRecord(context);
    }

    private PaymentRecord state() {
        return getPaymentRecord(context);
    }

    private MerchantInfo config() {
        return getMerchantInfo(context);
    }

    /** The selected restaurant's row; an empty one when none is selected or stored. */
    public OfferDetail getRestaurant() {
        int id = getRestaurantId();
        if (restaurant == null || restaurantLoadedFor != id) {
            OfferDetail row = DatabaseHolder.getInstance(context).getOrderTable().findById(id);
            restaurant = row != null ? row : new OfferDetail();
            restaurantLoadedFor = id;
        }
        return restaurant;
    }

    private Preferences prefs() {
        return Preferences.getInstance(context);
    }

    // ---- app state (APP_STATE_DATA)

    public int getRestaurantId() {
        return state().getSelectedRestoId();
    }

    public String getRestaurantName() {
        return state().getSelectedRestoName();
    }

    /** The local _id of the order in progress (0 when none). */
    public int getCurrentOrderId() {
        return state().getCurrentOrderIdInProgress();
    }

    /** "D" dine-in, "T" take-away, "H" home delivery, "C" corporate. */
    public String getDeliveryType() {
        return state().getSelectedDeliveryType();
    }

    public int getGuestCount() {
        return state().getSelectedDineInNumberOfGuest();
    }

    /** The corporate delivery flag ("Y" for a location-based delivery). */
    public String getLocationBased() {
        return state().getCorporateDeliveryFlag();
    }

    /** The delivery address (location) chosen for the order. */
    public int getDeliveryAddressId() {
        return state().getCorporateDeliveryId();
    }

    /** The address that restaurants are searched around. */
    public String getLocationAddress() {
        return state().getFilterAddress();
    }

    public double getLatitude() {
        return state().getFilterLat();
    }

    public double getLongitude() {
        return state().getFilterLng();
    }

    // ---- app configuration (APP_CONFIG_DATA)

    public int getPersonId() {
        return config().getCurrentLoginPersonId();
    }

    public int getOrganizationId() {
        return config().getOrganizationId();
    }

    public int getFacilityId() {
        return config().getFacilityId();
    }

    public String getLoginId() {
        return config().getUserLoginId();
    }

    public String getPassword() {
        return config().getUserLoginPassword();
    }

    public String getFacilityName() {
        return config().getFacilityName();
    }

    public String getFcmToken() {
        return config().getGcmAppRegId();
    }

    /** "Y" when a person is logged in. */
    public String isLoggedIn() {
        return getPersonId() > 0 ? "Y" : "N";
    }

    /** The key of an ad-hoc (not restaurant-bound) card payment. */
    public String getSecretKey() {
        return config().getAdhocPublicKey();
    }

    // ---- the selected restaurant (RESTAURANT_DATA)

    public String getCurrencySymbol() {
        return getRestaurant().getThumbnail();
    }

    public float getDeliveryCharge() {
        return getRestaurant().getScore();
    }

    public float getUnderValueThreshold() {
        return getRestaurant().getPenalty();
    }

    public float getUnderValueCharge() {
        return getRestaurant().getWeightFactor();
    }

    public String getGoogleApiKey() {
        return getRestaurant().getRule();
    }

    public String getTimeZoneId() {
        return getRestaurant().getPhone();
    }

    public String getTipLabel() {
        return getRestaurant().getPriority();
    }

    public String getTipMessage() {
        return getRestaurant().getCondition();
    }

    public float getMaxTipAmount() {
        return getRestaurant().getWeight();
    }

    public String getDefaultTip() {
        return getRestaurant().getCouponCode();
    }

    public String getTipConfig() {
        return getRestaurant().getImageLink();
    }

    /** SERVICE_CHARGE_MESSAGE. */
    public String getServiceNote() {
        return getRestaurant().getFormat();
    }

    /** SERVICE_CHARGE: a flat amount, or "P" and a percentage. */
    public String getFixedCharge() {
        return getRestaurant().getServiceCharge();
    }

    /** MIN_SERVICE_CHARGE, in the same form as the service charge. */
    public String getPercentCharge() {
        return getRestaurant().getShareUrl();
    }

    /** PRE_DISCOUNT_TAX_CALCULATION. */
    public String getDineInFlag() {
        return getRestaurant().getRuleText();
    }

    /** DELIVERY_OPTION_DINEIN. */
    public String getDineIn() {
        return getRestaurant().getProvider();
    }

    public String getTestMode() {
        return getRestaurant().getVisibility();
    }

    /** SHOW_ORDER_BANNER. */
    public String getOrderingEnabled() {
        return getRestaurant().getPublished();
    }

    public String getRestaurantSsid() {
        return getRestaurant().getBannerUrl();
    }

    public long getLastModifiedTimeForTechProp() {
        return getRestaurant().getStartTime();
    }

    /** PAYMENT_PUBLISHERKEY. */
    public String getPublishableKey() {
        return getRestaurant().getAmountText();
    }

    /** PAYMENT_PROCESSOR. */
    public String getGatewayKey() {
        return getRestaurant().getTagList();
    }

    /** CATERING_SUPPORT. */
    public String getFeatureMode() {
        return getRestaurant().getStreet();
    }

    /** BUFFET_SUPPORT. */
    public String getServiceType() {
        return getRestaurant().getModel();
    }

    /** DELIVERY_PARTNER. */
    public String getDeliveryServiceType() {
        return getRestaurant().getSubLabel();
    }

    /** PRE_VALIDATION_WITH_DELIVERY_PARTNER. */
    public String getValidateDeliveryFlag() {
        return getRestaurant().getIconText();
    }

    /** ENABLE_ZIPCODE_CC. */
    public String getZipcodeRequiredFlag() {
        return getRestaurant().getStatusNote();
    }

    /** CARD_CONV_FEES. */
    public String getConvFeeLabel() {
        return getRestaurant().getAudience();
    }

    /** ALLOW_COUPON_AND_LOYALTIPOINTS. */
    public String getCombinableFlag() {
        return getRestaurant().getBarcode();
    }

    /** EARN_LOYALTIPOINTS_WITHCOUPON. */
    public String getCouponMode() {
        return getRestaurant().getPeriod();
    }

    /** ALLOW_DISCOUNT_ONLY_CC. */
    public String getDiscountOnlyCreditCardFlag() {
        return getRestaurant().getConfirmed();
    }

    /** MAX_AMOUNT_PAYBY_RESTAURANT. */
    public float getCodAllowedLimit() {
        return getRestaurant().getDiscountRate();
    }

    /** ANDROID_PAY_FEATURE. */
    public String getAndroidPayFlag() {
        return getRestaurant().getTheme();
    }

    /** ONLY_TODAYS_ORDER. */
    public String getScheduleFlag() {
        return getRestaurant().getTimezone();
    }

    /** ONLY_TODAYS_CATERING_ORDER. */
    public String getCurbsideScheduleFlag() {
        return getRestaurant().getImageUrl();
    }

    /** TIME_SLOT_INTERVAL: the minutes between two order time slots. */
    public int getMaxSlots() {
        return getRestaurant().getItemCount();
    }

    /** SHOW_CLOSING_DEALS_POPUP. */
    public String getFlagValue() {
        return getRestaurant().getRef2();
    }

    /** ALLOW_COUPON_WITH_DEAL. */
    public String getFreeDealWithDiscountFlag() {
        return getRestaurant().getOrigin2();
    }

    /** SUSPEND_ORDER. */
    public String getOrderingBlocked() {
        return getRestaurant().getSubject();
    }

    /** SUSPEND_ORDER_REASONS. */
    public String getOrderingBlockedMessage() {
        return getRestaurant().getReplyTo();
    }

    /** REFERRAL_BENEFITS (when the referral benefit is given). */
    public String getAppMode() {
        return getRestaurant().getVariant();
    }

    /** SHOW_MENUIMAGES. */
    public String getShowMenuImages() {
        return getRestaurant().getEmail();
    }

    /** MENU_IMAGE_MESSAGE_FEATURE. */
    public String getHideImageMessage() {
        return getRestaurant().getMode();
    }

    /** VEG_NONVEG_INDICATOR. */
    public String getVegIndicatorType() {
        return getRestaurant().getPricing();
    }

    /** DEFAULT_VEG_NONVEG. */
    public String getVegFilter() {
        return getRestaurant().getLinkUrl();
    }

    public String getDistanceUnit() {
        return getRestaurant().getTagline();
    }

    public String getPaymentMode() {
        return getRestaurant().getSchedule();
    }

    /** CURR_ANDROID_APP_VERSION. */
    public String getAppVersion() {
        return getRestaurant().getKeyword();
    }

    /** ANDROID_APP_URL. */
    public String getUpgradeUrl() {
        return getRestaurant().getSku();
    }

    public String getFacebookPageUrl() {
        return getRestaurant().getMethod();
    }

    /** FACEBOOK_SHARE_URL. */
    public String getShareUrl() {
        return getRestaurant().getFrequency();
    }

    /** FACEBOOK_SHARE_TEXT. */
    public String getShareText() {
        return getRestaurant().getRecipient();
    }

    /** LIKE_AND_SHARE_FEATURE. */
    public String getFbLikeFlag() {
        return getRestaurant().getSource();
    }

    /** RESTAURANT_WSITE_URL. */
    public String getOnlineMenuUrl() {
        return getRestaurant().getUpdatedAt();
    }

    // Feature switches read by SettingFlags.
    /** FEATURE_CREDIT. */
    public String getSettingA() {
        return getRestaurant().getLocked();
    }

    /** FEATURE_FUNDRAISER. */
    public String getSettingB() {
        return getRestaurant().getCity();
    }

    /** FEATURE_LOYALTIPOINT. */
    public String getSettingC() {
        return getRestaurant().getRegion();
    }

    /** FEATURE_COUPON. */
    public String getSettingD() {
        return getRestaurant().getAddress();
    }

    /** FEATURE_GIFTAMEAL. */
    public String getSettingE() {
        return getRestaurant().getDeleted();
    }

    /** FEATURE_GIFTCARD. */
    public String getSettingF() {
        return getRestaurant().getApproved();
    }

    /** FEATURE_ORDER_NOTES. */
    public String getSettingG() {
        return getRestaurant().getCountry();
    }

    /** FEATURE_RATING. */
    public String getSettingH() {
        return getRestaurant().getState2();
    }

    /** FEATURE_PAYMENT_GATEWAY. */
    public String getSettingI() {
        return getRestaurant().getLandmark();
    }

    /** FEATURE_BUY_GIFTCARD. */
    public String getSettingJ() {
        return getRestaurant().getNote2();
    }

    /** FEATURE_REFERRAL. */
    public String getSettingK() {
        return getRestaurant().getApproval();
    }

    /** FEATURE_WIFI. */
    public String getSettingL() {
        return getRestaurant().getIconUrl();
    }

    /** FEEDBACK_FEATURE. */
    public String getSettingM() {
        return getRestaurant().getLayout();
    }

    /** FEATURE_BUYVOUCHER. */
    public String getSettingZ() {
        return getRestaurant().getArchived();
    }

    // ---- other app values

    // How orders of each type ("D", "T", "H", the corporate type) may be paid: "BOT" by card or at
    // the restaurant, "COD" at the restaurant, "ATO" by card (OrderService.getOrderTypeText).
    /** PAYMENT_OPTION_FOR_DINEIN. */
    public String getDeliveryLabel() {
        return getRestaurant().getSender();
    }

    /** PAYMENT_OPTION_FOR_CARRYOUT. */
    public String getTakeawayLabel() {
        return getRestaurant().getShippingNote();
    }

    /** PAYMENT_OPTION_FOR_DELIVERY. */
    public String getHomeLabel() {
        return getRestaurant().getTemplate();
    }

    /** PAYMENT_OPTION_FOR_DELIVERY (a corporate order is delivered). */
    public String getDineInLabel() {
        return getRestaurant().getTemplate();
    }

    /** The restaurant's folder under the app's files: its id. */
    public String getFolderName() {
        return String.valueOf(getRestaurantId());
    }

    public int getRestaurantCount() {
        return DatabaseHolder.getInstance(context).getOrderTable().findAll().size();
    }

    /** Time of the last restaurant sync (RestaurantDao.setLastSyncTime). */
    public long getLastSyncTime() {
        return prefs().getPrefs().getLong("lastCyncTime", -1);
    }

    // The signed-in user's login and person id: order type 1 (AppUtil.getOrderType) while one is
    // logged in, by any login path; both are cleared on log out.
    public String getTableNumber() {
        return getLoginId();
    }

    public int getTableId() {
        return getPersonId();
    }

    public String getTooltipMessage() {
        return prefs().getString("tooltipMessage");
    }

    public String getStrictEndTimeFlag() {
        return prefs().getString("strictEndTimeFlag", "N");
    }

    public String getSelectionMode() {
        return prefs().getString("selectionMode", "N");
    }

    public String getLockedFlag() {
        return prefs().getString("lockedFlag", "N");
    }

    public String getTimeFlag() {
        return prefs().getString("timeFlag", "N");
    }

    public String getShowGuests() {
        return prefs().getString("showGuests", "N");
    }

    public String getHideBackFlag() {
        return prefs().getString("hideBackFlag", "N");
    }

    /** ONLY_CC_FOR_GIFTCARD. */
    public String getCreditPayAtRestaurantFlag() {
        return getRestaurant().getHeader();
    }
}

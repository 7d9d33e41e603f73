/*
 * Records analytics events under the log tag GluAnalytics and reports ids and state changes to an
 * IAnalyticsCallback. The device id and revenue id live in the private SharedPreferences file
 * "gluanalytics", while the session id is random per instance. setCallback must run before the
 * other methods that use the callback, since mCallback is read without a null check. It sends
 * onInit and then onUpdateSessionId. Every event method funnels into internal_logEvent, which
 * fills the fixed slots name, st1 to st3, v and l, plus a data map. The targeted-ads state
 * combines the user's opt-in with an age-based switch-off and reports only changes.
 */
package com.nordanix.plugins.gluanalytics;

import static com.nordanix.plugins.gluanalytics.AnalyticsHelper.fields;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Records analytics events to the log (tag "GluAnalytics"), one JSON object a line, and keeps the
 * ids the host reads. The device id and revenue id are kept across starts. Ids that only Google
 * Play services give (advertising id, app set id) are null.
 */
public class Analytics {
    private static final String TAG = "GluAnalytics";
    private static final String PREFS = "gluanalytics";
    private static final String PREF_DEVICE_ID = "analyticsDeviceId";
    private static final String PREF_REV_ID = "revenueId";

    private final SharedPreferences mPrefs;
    private final String mApplicationName;
    private final String mEnvironment;
    private final String mDeviceId;
    private final String mDeviceIdSource;
    private final String mAndroidId;
    /**
     * New for every instance and never stored, so each start gets a fresh session id; every logged
     * event carries it.
     */
    private final String mSessionId = UUID.randomUUID().toString();
    /**
     * Null until one is stored or internal_setRevID sets it.
     */
    private String mRevenueId;
    /**
     * Null until setUserIdentifier; logged events include it only when it is non-null.
     */
    private String mUserId;
    private boolean mTargetedMarketingOptIn = true;
    private boolean mTargetedMarketingShortCircuited;
    /**
     * Starts true because opt-in starts true and no switch-off is set, so updateTargetedAds
     * reports only real changes.
     */
    private boolean mTargetedAdsOn = true;
    private IAnalyticsCallback mCallback;

    public Analytics(Context context, String applicationName, String environment) {
        mApplicationName = applicationName;
        mEnvironment = environment;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A stored id is reused. Otherwise a random one is made and saved with apply, which writes
        // asynchronously, and the source string tells the host which case happened.
        final String storedDeviceId = mPrefs.getString(PREF_DEVICE_ID, null);
        if (storedDeviceId != null) {
            mDeviceId = storedDeviceId;
            mDeviceIdSource = "stored";
        } else {
            mDeviceId = UUID.randomUUID().toString();
            mDeviceIdSource = "generated";
            mPrefs.edit().putString(PREF_DEVICE_ID, mDeviceId).apply();
        }
        mRevenueId = mPrefs.getString(PREF_REV_ID, null);
        mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Starts analytics: the callback gets onInit, then the session. */
    public void setCallback(IAnalyticsCallback callback) {
        mCallback = callback;
        // The advertising id and app set id slots are always null here; revenueId is null until
        // one has been saved.
        callback.onInit(mDeviceId, mDeviceIdSource, mRevenueId, null, mAndroidId, null);
        callback.onUpdateSessionId();
    }

    public void destroy() {
        mCallback.onDestroy();
    }

    public void onPause() {
        internal_logEvent("APP_PAUSE", null, null, null, null, null, null);
    }

    /** The session goes on; the callback publishes only a new session id. */
    public void onResume() {
        internal_logEvent("APP_RESUME", null, null, null, null, null, null);
        // Logs first, then asks the callback to publish the session id; mSessionId itself does not
        // change.
        mCallback.onUpdateSessionId();
    }

    public void setPushToken(String token) {
        mCallback.setPushToken(token);
    }

    public String getAnalyticsDeviceIdentifier() {
        return mDeviceId;
    }

    public String getRevenueIdentifier() {
        return mRevenueId;
    }

    public String getSessionIdentifier() {
        return mSessionId;
    }

    public String getAnalyticsApplicationName() {
        return mApplicationName;
    }

    public String getAnalyticsEnvironment() {
        return mEnvironment;
    }

    public void setUserIdentifier(String userId) {
        // TextUtils.equals treats two nulls as equal, so a repeat does nothing. E.g. null then
        // "u1" calls onUserIdChanged(null, "u1") once, and a second "u1" calls nothing. Events
        // logged afterwards carry the new id.
        if (!TextUtils.equals(userId, mUserId)) {
            final String oldUserId = mUserId;
            mUserId = userId;
            mCallback.onUserIdChanged(oldUserId, userId);
        }
    }

    /** The one recording path: the event's name and fields, as JSON, to the log. */
    public void internal_logEvent(String name, String st1, String st2, String st3, Long v, Long l,
                                  Map<String, Object> data) {
        try {
            // putOpt drops null values, so empty slots are left out of the JSON, and data is
            // copied into a JSONObject. E.g. onPause before any user id is set logs only name and
            // sessionId.
            final JSONObject event = new JSONObject().put("name", name)
                    .putOpt("st1", st1).putOpt("st2", st2).putOpt("st3", st3)
                    .putOpt("v", v).putOpt("l", l)
                    .putOpt("data", data != null ? new JSONObject(data) : null)
                    .putOpt("sessionId", mSessionId).putOpt("userId", mUserId);
            Log.i(TAG, event.toString());
        } catch (JSONException e) {
            // The JSONException is logged at error level and swallowed, so no caller sees it.
            Log.e(TAG, "Can't record " + name, e);
        }
    }

    public void internal_logCpuEvent(Map<String, Object> data) {
        internal_logEvent("CPU", null, null, null, null, null, data);
    }

    public void logInAppPurchaseInUsd(double price, String sku, String missionID, String missionType,
                                      String missionTier, long hc, long sc, long cumulativeSeconds,
                                      Map<String, Object> data) {
        // The sku goes in st1 and price travels in the data map. Keys in data can replace price,
        // but the mission keys replace both.
        internal_logEvent("IN_APP_PURCHASE_USD", sku, null, null, null, null,
                missionFields(data, missionID, missionType, missionTier, hc, sc, cumulativeSeconds,
                        "price", price));
    }

    public void logTutorialStepCompleted(String stepName, long stepNumber, String stepDescription,
                                         long cumulativeSeconds, Map<String, Object> data) {
        // stepNumber goes in v; here data can override cumulativeSeconds, because fields puts the
        // caller's map last.
        internal_logEvent("TUTORIAL_STEP_COMPLETED", stepName, stepDescription, null, stepNumber,
                null, fields(data, "cumulativeSeconds", cumulativeSeconds));
    }

    public void logMissionStarted(String missionID, String missionType, String missionTier,
                                  long hc, long sc, long cumulativeSeconds, Map<String, Object> data) {
        internal_logEvent("MISSION_STARTED", missionID, null, null, null, null,
                missionFields(data, missionID, missionType, missionTier, hc, sc, cumulativeSeconds));
    }

    public void logMissionCompleted(String missionID, String missionType, String missionTier,
                                    long hc, long sc, long cumulativeSeconds, Map<String, Object> data) {
        internal_logEvent("MISSION_COMPLETED", missionID, null, null, null, null,
                missionFields(data, missionID, missionType, missionTier, hc, sc, cumulativeSeconds));
    }

    public void logMissionFailed(String failure, String missionID, String missionType,
                                 String missionTier, long hc, long sc, long cumulativeSeconds,
                                 Map<String, Object> data) {
        // The failure text goes in st2, beside the mission id in st1.
        internal_logEvent("MISSION_FAILED", missionID, failure, null, null, null,
                missionFields(data, missionID, missionType, missionTier, hc, sc, cumulativeSeconds));
    }

    public void logCurrencySink(long amount, String currency, String item, String itemCategory,
                                String missionID, String missionType, String missionTier,
                                long hc, long sc, long cumulativeSeconds, Map<String, Object> data) {
        // amount goes in v, and currency, item and item category fill st1 to st3.
        internal_logEvent("CURRENCY_SINK", currency, item, itemCategory, amount, null,
                missionFields(data, missionID, missionType, missionTier, hc, sc, cumulativeSeconds));
    }

    public void logCurrencySource(long amount, String currency, String source, String sourceType,
                                  String missionID, String missionType, String missionTier,
                                  long hc, long sc, long cumulativeSeconds, Map<String, Object> data) {
        internal_logEvent("CURRENCY_SOURCE", currency, source, sourceType, amount, null,
                missionFields(data, missionID, missionType, missionTier, hc, sc, cumulativeSeconds));
    }

    private static Map<String, Object> missionFields(Map<String, Object> data, String missionID,
                                                     String missionType, String missionTier,
                                                     long hc, long sc, long cumulativeSeconds,
                                                     Object... more) {
        // Layering: the extra pairs first, then data over them, then the six mission keys over
        // both. E.g. data {"hc":1} with hc 5 logs hc 5, while data {"price":2} replaces a price
        // passed in more.
        final Map<String, Object> fields = fields(data, more);
        fields.put("missionID", missionID);
        fields.put("missionType", missionType);
        fields.put("missionTier", missionTier);
        fields.put("hc", hc);
        fields.put("sc", sc);
        fields.put("cumulativeSeconds", cumulativeSeconds);
        return fields;
    }

    /** A PPS or DPS value update, handed to the host to send; a DPS one is the device's. */
    public void internal_updatePSValue(String userID, boolean isDps, String field, String mapKey,
                                       String ops, String value, String type, String requestID) {
        // The association is the device id for DPS and the given userID otherwise. The callback's
        // order differs: type, value and ops go in as fieldType, fieldValue and writeOperation.
        mCallback.recordAnalyticsRequest(isDps ? mDeviceId : userID, field, mapKey, type, value,
                ops, requestID);
    }

    public void internal_addGluIdentity(String idKey, String idValue) {
        internal_logEvent("ADD_IDENTITY", idKey, idValue, null, null, null, null);
    }

    public void internal_crossPromoLink(String srcBundleID, String srcUserID) {
        internal_logEvent("CROSS_PROMO_ACCOUNT_LINK", srcBundleID, srcUserID, null, null, null, null);
    }

    public void internal_setRevID(String revID, String initialPlatform, boolean synced) {
        mRevenueId = revID;
        // Saved as well as kept, so the next instance reads it in the constructor. A null revID
        // removes the stored key, since SharedPreferences treats putString with null as a remove.
        mPrefs.edit().putString(PREF_REV_ID, revID).apply();
        internal_logEvent("SET_REV_ID", revID, initialPlatform, null, null, null,
                fields(null, "synced", synced));
    }

    public void internal_logFirebaseEvent(String eventName, Map<String, Object> parameters) {
        internal_logEvent("FIREBASE_EVENT", eventName, null, null, null, null, parameters);
    }

    public void internal_firebaseUpdateUnderAgeUserStatus(boolean underAgeUser) {
        // The boolean goes in st1 as the string "true" or "false".
        internal_logEvent("FIREBASE_UNDER_AGE_USER", String.valueOf(underAgeUser), null, null,
                null, null, null);
    }

    public void internal_firebaseAllowPersonalizedAds(boolean allow) {
        internal_logEvent("FIREBASE_ALLOW_PERSONALIZED_ADS", String.valueOf(allow), null, null,
                null, null, null);
    }

    /** The user's choice, which an age-based switch-off overrides until the user ages up. */
    public void setEATargetedMarketing(boolean optIn) {
        // Stored even while switched off, so it takes effect once userAgedUp clears the
        // switch-off.
        mTargetedMarketingOptIn = optIn;
        updateTargetedAds();
    }

    public void shortcircuitEATargetedMarketingOff() {
        mTargetedMarketingShortCircuited = true;
        updateTargetedAds();
    }

    public void userAgedUp() {
        mTargetedMarketingShortCircuited = false;
        updateTargetedAds();
    }

    private void updateTargetedAds() {
        // Example: while opted in, shortcircuitEATargetedMarketingOff gives false and one
        // callback. setEATargetedMarketing(true) then keeps false and sends nothing, and
        // userAgedUp gives true and a callback.
        final boolean on = mTargetedMarketingOptIn && !mTargetedMarketingShortCircuited;
        if (on != mTargetedAdsOn) {
            mTargetedAdsOn = on;
            mCallback.internalTargetedAdsChanged(on);
        }
    }
}

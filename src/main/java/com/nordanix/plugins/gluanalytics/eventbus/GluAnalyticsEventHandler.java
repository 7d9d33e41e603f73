/*
 * Connects an Analytics instance to a GluEventBus in both directions. subscribe builds the handler
 * and registers it on the SDK, lifecycle and global SDK channels, keeping the token the bus
 * returns. That token is used by the callback methods to publish and by onDestroy to unsubscribe.
 * Inbound events are decoded key by key from their data map with ConfigUtil and forwarded to
 * Analytics or AnalyticsHelper. Outbound results from the IAnalyticsCallback methods are published
 * mostly on the ".evt" channel, and several identifiers are also cached in StringStore.
 * mPreviousSessionID is the only state kept between calls and stops the same session ID from being
 * republished by onUpdateSessionId.
 */
package com.nordanix.plugins.gluanalytics.eventbus;

import android.text.TextUtils;

import com.nordanix.plugins.gluanalytics.Analytics;
import com.nordanix.plugins.gluanalytics.AnalyticsHelper;
import com.nordanix.plugins.gluanalytics.IAnalyticsCallback;
import com.nordanix.plugins.gluanalytics.kvstore.StringStore;
import com.nordanix.plugins.gluanalytics.util.CollectionUtil;

import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.util.ConfigUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class GluAnalyticsEventHandler implements
        GluEventBus.IEventHandler, IAnalyticsCallback {
    private static final String CHANNEL_SDK = "#csdk.gluAnalytics";
    /**
     * Outbound results go on this channel, which is not one of the three channels passed to
     * subscribe.
     */
    private static final String CHANNEL_SDK_EVT = CHANNEL_SDK + ".evt";
    private static final String CHANNEL_LIFECYCLE = "#eb.lifecycle";
    private static final String CHANNEL_GLOBAL_SDK = "#sdk";
    private static final String ID_HANDLER = "@csdk.gluAnalytics";

    private final GluEventBus mEventBus;
    private final Analytics mAnalytics;
    /**
     * Assigned only in subscribe from the bus's return value; a handler built with the constructor
     * alone keeps null here for every publish and for unsubscribe.
     */
    private Object mToken;
    /**
     * Starts as the empty string, so the first non-empty session ID seen by onUpdateSessionId
     * always counts as new.
     */
    private String mPreviousSessionID;
    private String mRevSDKVersion;

    /**
     * Does not touch the bus; subscribe is what registers the handler and sets mToken.
     */
    public GluAnalyticsEventHandler(GluEventBus eventBus, Analytics analytics, String revSDKVersion) {
        mEventBus = eventBus;
        mAnalytics = analytics;
        mPreviousSessionID = "";
        mRevSDKVersion = revSDKVersion;
    }

    /**
     * The caller's token is only passed through to eventBus.subscribe; the token the bus returns
     * is the one stored and reused. The handler is registered under ID_HANDLER for the SDK,
     * lifecycle and global SDK channels.
     */
    public static GluAnalyticsEventHandler subscribe(GluEventBus eventBus,
                                                     Object token, Analytics analytics, String revSDKVersion) {
        GluAnalyticsEventHandler handler = new GluAnalyticsEventHandler(
                eventBus, analytics, revSDKVersion);
        handler.mToken = eventBus.subscribe(token, ID_HANDLER, Arrays.asList(
                CHANNEL_SDK, CHANNEL_LIFECYCLE, CHANNEL_GLOBAL_SDK),
                handler);
        return handler;
    }

    /**
     * Announces readiness first on "#sdk.evt" with the name, version and RevSDKVersion, then
     * publishes each identifier in a fixed order: device ID, revenue ID, advertising ID, Android
     * ID, app set ID. Only the device and revenue IDs are also written to StringStore by their
     * helpers.
     */
    @Override
    public void onInit(String analyticsDeviceId, String analyticsDeviceIdSource,
                       String revenueId, String advertisingId, String androidId, String appSetId) {
        Map<String, Object> data = CollectionUtil.<String, Object>createMap();
        data.put("name", "GluAnalytics");
        data.put("version", "7.0.4-20cd20d");
        data.put("RevSDKVersion", mRevSDKVersion);
        mEventBus.publish(mToken, new GluEventBus.Event(
                "#sdk.evt", "initialized",
                null, data));
        publishAnalyticsDeviceId(analyticsDeviceId, analyticsDeviceIdSource);
        publishRevenueId(revenueId);
        publishGAID(advertisingId);
        publishAndroidId(androidId);
        publishAppSetId(appSetId);
    }

    /**
     * The "destroyed" announcement is published before unsubscribing, so it still goes out under
     * the registered mToken.
     */
    @Override
    public void onDestroy() {
        Map<String, Object> data = CollectionUtil.<String, Object>createMap();
        data.put("name", "GluAnalytics");
        mEventBus.publish(mToken, new GluEventBus.Event(
                "#sdk.evt", "destroyed",
                null, data));
        mEventBus.unsubscribe(mToken);
    }

    /**
     * The old ID is sent under "userID" and the new one under "revID".
     */
    @Override
    public void onUserIdChanged(String oldUserId, String newUserId) {
        Map<String, Object> data = CollectionUtil.<String, Object>createMap();
        data.put("userID", oldUserId);
        data.put("revID", newUserId);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "userIDChanged", null, data));
    }

    /**
     * Copies all seven arguments unchanged into one map and publishes it as a single
     * "recordAnalyticsRequest" event.
     */
    @Override
    public void recordAnalyticsRequest(String association, String fieldName, String mapKeyName, String fieldType, String fieldValue, String writeOperation, String requestId) {
        Map<String, Object> data = CollectionUtil.<String, Object>createMap();
        data.put("association", association);
        data.put("fieldName", fieldName);
        data.put("fieldType", fieldType);
        data.put("fieldValue", fieldValue);
        data.put("mapKeyName", mapKeyName);
        data.put("writeOperation", writeOperation);
        data.put("requestId", requestId);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "recordAnalyticsRequest", null, data));
    }

    /**
     * Dispatches first on channel, then on action. On the SDK channel an unknown action throws; on
     * the lifecycle and global channels unknown actions are silently ignored. "destroy" is handled
     * on both the SDK and lifecycle channels, and "setUserID" on both the SDK and global channels.
     */
    @Override
    public void handleEvent(GluEventBus eventBus, Object token, String id,
                            GluEventBus.Event event) {
        Map<String, Object> data = event.data;

        if (CHANNEL_SDK.equals(event.channel)) {

            switch (event.action) {
                case "destroy":
                    mAnalytics.destroy();
                    break;
                case "logEvent":
                    // Uses short keys: "n" for the name, "st1" to "st3" for the sub-types, and "v"
                    // and "l" for the values. "v" and "l" default to null, so a missing value
                    // reaches internal_logEvent as null rather than 0.
                    mAnalytics.internal_logEvent(ConfigUtil.getString(data, "n"),
                            ConfigUtil.getString(data, "st1"), ConfigUtil.getString(data, "st2"),
                            ConfigUtil.getString(data, "st3"), ConfigUtil.getNullableLong(data, "v", null),
                            ConfigUtil.getNullableLong(data, "l", null), ConfigUtil.getMap(data, "data"));
                    break;
                case "logCpuEvent":
                    mAnalytics.internal_logCpuEvent(data);
                    break;
                case "setUserID":
                    setUserIdentifier(data);
                    break;
                case "getAnalyticsDeviceID":
                    // Answers a query with the current device ID; the source is passed as null,
                    // unlike onInit, which sends the real source. The device ID is re-cached in
                    // StringStore as well.
                    publishAnalyticsDeviceId(mAnalytics.getAnalyticsDeviceIdentifier(), null);
                    break;
                case "getRevenueID":
                    publishRevenueId(mAnalytics.getRevenueIdentifier());
                    break;
                case "getSessionID":
                    // Publishes even when the ID equals mPreviousSessionID, unlike
                    // onUpdateSessionId, and it refreshes mPreviousSessionID.
                    publishSessionId(mAnalytics.getSessionIdentifier());
                    break;
                // Replies through the bus and token handed to handleEvent rather than mEventBus
                // and mToken. Both values are cached in StringStore after the reply is published.
                case "getConfig": {
                    String appName = mAnalytics.getAnalyticsApplicationName();
                    String env = mAnalytics.getAnalyticsEnvironment();
                    Map<String, Object> responseData = CollectionUtil.<String, Object>createMap(
                            "appName", appName,
                            "env", env);
                    eventBus.publish(token, new GluEventBus.Event(
                            CHANNEL_SDK_EVT, "config", null, responseData));
                    StringStore.set(StringStore.Key.ANALYTICS_APP_NAME, appName);
                    StringStore.set(StringStore.Key.ANALYTICS_ENV, env);
                    break;
                }
                case "logInAppPurchaseInUSD":
                    mAnalytics.logInAppPurchaseInUsd(ConfigUtil.getDouble(data, "price"), ConfigUtil.getString(data, "sku"),
                            ConfigUtil.getString(data, "missionID"), ConfigUtil.getString(data, "missionType"),
                            ConfigUtil.getString(data, "missionTier"), ConfigUtil.getLong(data, "hc"),
                            ConfigUtil.getLong(data, "sc"), ConfigUtil.getLong(data, "cumulativeSeconds"), ConfigUtil.getMap(data, "data"));
                    break;
                case "logInAppPurchaseEvent":
                    AnalyticsHelper.logInAppPurchaseEvent(mAnalytics, ConfigUtil.getString(data, "name"), ConfigUtil.getMap(data, "event"));
                    break;
                case "logTutorialStepCompleted":
                    // The third argument is always null from this path; only the step name,
                    // number, cumulative seconds and extra map come from the event.
                    mAnalytics.logTutorialStepCompleted(ConfigUtil.getString(data, "stepName"), ConfigUtil.getLong(data, "stepNumber"),
                            null, ConfigUtil.getLong(data, "cumulativeSeconds"), ConfigUtil.getMap(data, "data"));
                    break;
                case "logMissionStarted":
                    mAnalytics.logMissionStarted(ConfigUtil.getString(data, "missionID"), ConfigUtil.getString(data, "missionType"),
                            ConfigUtil.getString(data, "missionTier"), ConfigUtil.getLong(data, "hc"),
                            ConfigUtil.getLong(data, "sc"), ConfigUtil.getLong(data, "cumulativeSeconds"), ConfigUtil.getMap(data, "data"));
                    break;
                case "logMissionFinished":
                    // TextUtils.isEmpty treats both null and "" as empty. For example, failure
                    // "timeout" leads to logMissionFailed("timeout", ...), while a missing or
                    // empty "failure" leads to logMissionCompleted with the same mission fields.
                    String failure = ConfigUtil.getString(data, "failure");
                    if (!TextUtils.isEmpty(failure)) {
                        mAnalytics.logMissionFailed(failure,
                                ConfigUtil.getString(data, "missionID"), ConfigUtil.getString(data, "missionType"),
                                ConfigUtil.getString(data, "missionTier"), ConfigUtil.getLong(data, "hc"),
                                ConfigUtil.getLong(data, "sc"), ConfigUtil.getLong(data, "cumulativeSeconds"), ConfigUtil.getMap(data, "data"));
                    } else {
                        mAnalytics.logMissionCompleted(ConfigUtil.getString(data, "missionID"), ConfigUtil.getString(data, "missionType"),
                                ConfigUtil.getString(data, "missionTier"), ConfigUtil.getLong(data, "hc"),
                                ConfigUtil.getLong(data, "sc"), ConfigUtil.getLong(data, "cumulativeSeconds"), ConfigUtil.getMap(data, "data"));
                    }
                    break;
                case "logCurrencySink":
                    mAnalytics.logCurrencySink(ConfigUtil.getLong(data, "amount"), ConfigUtil.getString(data, "currency"),
                            ConfigUtil.getString(data, "item"), ConfigUtil.getString(data, "itemCategory"),
                            ConfigUtil.getString(data, "missionID"), ConfigUtil.getString(data, "missionType"), ConfigUtil.getString(data, "missionTier"),
                            ConfigUtil.getLong(data, "hc"), ConfigUtil.getLong(data, "sc"), ConfigUtil.getLong(data, "cumulativeSeconds"),
                            ConfigUtil.getMap(data, "data"));
                    break;
                case "logCurrencySource":
                    mAnalytics.logCurrencySource(ConfigUtil.getLong(data, "amount"), ConfigUtil.getString(data, "currency"),
                            ConfigUtil.getString(data, "source"), ConfigUtil.getString(data, "sourceType"),
                            ConfigUtil.getString(data, "missionID"), ConfigUtil.getString(data, "missionType"), ConfigUtil.getString(data, "missionTier"),
                            ConfigUtil.getLong(data, "hc"), ConfigUtil.getLong(data, "sc"), ConfigUtil.getLong(data, "cumulativeSeconds"),
                            ConfigUtil.getMap(data, "data"));
                    break;
                case "logAdvertisementLoaded":
                    // "success" defaults to true, so a load event without that key is logged as
                    // successful.
                    AnalyticsHelper.logAdvertisementLoaded(mAnalytics, ConfigUtil.getString(data, "game_placement"),
                            ConfigUtil.getString(data, "network"), ConfigUtil.getBoolean(data, "success", true),
                            ConfigUtil.getString(data, "ad_type"), ConfigUtil.getString(data, "errorCode"),
                            ConfigUtil.getMap(data, "data"));
                    break;
                case "logAdvertisementShown":
                    AnalyticsHelper.logAdvertisementShown(mAnalytics, ConfigUtil.getString(data, "game_placement"),
                            ConfigUtil.getString(data, "network"), ConfigUtil.getString(data, "ad_type"),
                            ConfigUtil.getDouble(data, "pub_rev"), ConfigUtil.getMap(data, "data"));
                    break;
                case "logAdvertisementClicked":
                    AnalyticsHelper.logAdvertisementClicked(mAnalytics, ConfigUtil.getString(data, "game_placement"),
                            ConfigUtil.getString(data, "network"), ConfigUtil.getString(data, "ad_type"),
                            ConfigUtil.getMap(data, "data"));
                    break;
                case "logAdvertisementShowAttempt":
                    AnalyticsHelper.logAdvertisementShowAttempt(mAnalytics, ConfigUtil.getString(data, "game_placement"),
                            ConfigUtil.getString(data, "network"), ConfigUtil.getString(data, "ad_type"),
                            ConfigUtil.getMap(data, "data"));
                    break;
                case "logAdvertisementDismissed":
                    AnalyticsHelper.logAdvertisementDismissed(mAnalytics, ConfigUtil.getString(data, "game_placement"),
                            ConfigUtil.getString(data, "network"), ConfigUtil.getString(data, "ad_type"),
                            ConfigUtil.getMap(data, "data"));
                    break;
                case "logAdvertisementOpportunity":
                    // "missed" is read without a default, unlike "success" above, so its
                    // absent-key value depends on ConfigUtil.getBoolean.
                    AnalyticsHelper.logAdvertisementOpportunity(mAnalytics, ConfigUtil.getString(data, "game_placement"),
                            ConfigUtil.getString(data, "reward_item"), ConfigUtil.getLong(data, "reward_amount"),
                            ConfigUtil.getBoolean(data, "missed"), ConfigUtil.getMap(data, "data"));
                    break;
                // Both actions share one body; the action name alone selects DPS or PPS.
                case "updatePPSValue":
                case "updateDPSValue":
                    boolean isDps = event.action.equals("updateDPSValue");
                    String field = ConfigUtil.getString(data, "field");
                    String mapKey = ConfigUtil.getString(data, "mapKey");
                    // The "type" key feeds ops and the "agg" key feeds the local named type; they
                    // are passed to internal_updatePSValue in that order.
                    String ops = ConfigUtil.getString(data, "type");
                    String value = ConfigUtil.getString(data, "val");
                    String type = ConfigUtil.getString(data, "agg");
                    String requestID = ConfigUtil.getString(data, "requestId");
                    String userID = ConfigUtil.getString(data, "userID");
                    mAnalytics.internal_updatePSValue(userID, isDps, field, mapKey, ops, value, type, requestID);
                    break;
                case "addIdentity":
                    String idKey = ConfigUtil.getString(data, "idKey");
                    String idValue = ConfigUtil.getString(data, "idValue");
                    mAnalytics.internal_addGluIdentity(idKey, idValue);
                    break;
                case "crossPromoAccountLink":
                    String srcBundleID = ConfigUtil.getString(data, "srcBundleID");
                    String srcUserID = ConfigUtil.getString(data, "srcUserID");
                    mAnalytics.internal_crossPromoLink(srcBundleID, srcUserID);
                    break;
                case "setRevID":
                    String revID = ConfigUtil.getString(data, "revID");
                    String initialPlatform = ConfigUtil.getString(data, "initialPlatform");
                    // "synced" defaults to true when the event omits it.
                    boolean synced = ConfigUtil.getBoolean(data, "synced", true);
                    mAnalytics.internal_setRevID(revID, initialPlatform, synced);
                    break;
                case "logFirebaseEvent":
                    String eventName = ConfigUtil.getString(data, "eventName");
                    // The whole data map is forwarded, including the "eventName" entry already
                    // extracted.
                    mAnalytics.internal_logFirebaseEvent(eventName, data);
                    break;
                case "updateFirebaseAdsConsentStatus":
                    boolean gdprApplies = ConfigUtil.getBoolean(data, "gdprApplies");
                    boolean hasConsent = ConfigUtil.getBoolean(data, "hasConsent");
                    boolean underAgeUser = ConfigUtil.getBoolean(data, "underAgeUser", false);
                    // Personalized ads are allowed when GDPR does not apply or consent was given.
                    // For example, gdprApplies=true with hasConsent=false gives false, while
                    // gdprApplies=false gives true whatever hasConsent is. The under-age status is
                    // pushed before the personalized-ads flag.
                    boolean allowPersonalizedAds = !gdprApplies || hasConsent;
                    mAnalytics.internal_firebaseUpdateUnderAgeUserStatus(underAgeUser);
                    mAnalytics.internal_firebaseAllowPersonalizedAds(allowPersonalizedAds);
                    break;
                case "logCrossPromoBlocked":
                    AnalyticsHelper.logCrossPromoBlocked(mAnalytics, ConfigUtil.getString(data, "placement"), ConfigUtil.getString(data, "adType"),
                            ConfigUtil.getMap(data, "extra"));
                    break;
                case "logCrossPromoShown":
                    AnalyticsHelper.logCrossPromoShown(mAnalytics, ConfigUtil.getString(data, "placementName"),
                            ConfigUtil.getMap(data, "data"));
                    break;
                case "logCrossPromoClicked":
                    AnalyticsHelper.logCrossPromoClicked(mAnalytics, ConfigUtil.getString(data, "placementName"),
                            ConfigUtil.getMap(data, "data"));
                    break;
                case "setUserConsentAttributes":
                    // Both flags arrive as strings and default to "false". Only an exact "true" in
                    // either one switches EA targeted marketing off, and nothing in this case
                    // switches it back on.
                    String childDirected = ConfigUtil.getString(data, "teen", "false");
                    String underAge = ConfigUtil.getString(data, "underAge", "false");
                    if (childDirected.equals("true") || underAge.equals("true")) {
                        mAnalytics.shortcircuitEATargetedMarketingOff();
                    }
                    break;
                case "userAgedUp":
                    mAnalytics.userAgedUp();
                    break;
                case "setEATargetedMarketing":
                    // A missing key defaults to "true" and so opts in. Any other string, such as
                    // "false", "TRUE" or "yes", opts out, because only an exact "true" matches.
                    boolean optIn = ConfigUtil.getString(data, "eaTargetedMarketing", "true").equals("true");
                    mAnalytics.setEATargetedMarketing(optIn);
                    break;
                default:
                    // Reached for any SDK-channel action not listed above, so publishers must use
                    // one of the exact action strings.
                    throw new UnsupportedOperationException();
            }
        } else if (CHANNEL_LIFECYCLE.equals(event.channel)) {
            // Only pause, resume and destroy are acted on; other lifecycle actions fall through
            // with no effect.
            switch (event.action) {
                case "pause":
                    mAnalytics.onPause();
                    break;
                case "resume":
                    mAnalytics.onResume();
                    break;
                case "destroy":
                    mAnalytics.destroy();
                    break;
            }
        } else if (CHANNEL_GLOBAL_SDK.equals(event.channel)) {
            // setUserID is the only action handled on the global SDK channel.
            switch (event.action) {
                case "setUserID":
                    setUserIdentifier(data);
                    break;
            }
        }
    }

    /**
     * Both fields go through CollectionUtil.putIfNotEmpty, while StringStore always receives
     * deviceId as given, whatever putIfNotEmpty did with it.
     */
    private void publishAnalyticsDeviceId(String deviceId, String deviceIdSource) {
        Map<String, Object> data = CollectionUtil.<String, Object>createMap();
        CollectionUtil.putIfNotEmpty(data, "id", deviceId);
        CollectionUtil.putIfNotEmpty(data, "source", deviceIdSource);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "analyticsDeviceID", null, data));
        StringStore.set(StringStore.Key.ANALYTICS_ID, deviceId);
    }

    /**
     * Collections.singletonMap gives an immutable one-entry map that accepts a null value, so a
     * null revenue ID is still published and stored.
     */
    private void publishRevenueId(String revenueId) {
        Map<String, Object> data = Collections.<String, Object>singletonMap(
                "id", revenueId);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "revenueID", null, data));
        StringStore.set(StringStore.Key.REV_ID, revenueId);
    }

    /**
     * Published only; unlike the device, revenue and session IDs, the advertising ID is not cached
     * in StringStore.
     */
    private void publishGAID(String advertisingId) {
        Map<String, Object> data = Collections.<String, Object>singletonMap(
                "id", advertisingId);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "advertisingID", null, data));
    }

    /**
     * Published only, with no StringStore write, in the same single-entry "id" shape as the other
     * identifiers.
     */
    private void publishAndroidId(String androidID) {
        Map<String, Object> data = Collections.<String, Object>singletonMap(
                "id", androidID);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "androidID", null, data));
    }

    /**
     * Published only, with no StringStore write; the action name is "appSetId" in mixed case.
     */
    private void publishAppSetId(String appSetId) {
        Map<String, Object> data = Collections.<String, Object>singletonMap(
                "id", appSetId);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "appSetId", null, data));
    }

    /**
     * Updates mPreviousSessionID after publishing and caching, which is what lets
     * onUpdateSessionId skip repeats.
     */
    private void publishSessionId(String sessionID) {
        Map<String, Object> data = Collections.<String, Object>singletonMap(
                "id", sessionID);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "sessionID", null, data));
        StringStore.set(StringStore.Key.SESSION_ID, sessionID);
        mPreviousSessionID = sessionID;
    }

    /**
     * Publishes only a non-null, non-empty ID that differs from the last one published. For
     * example, with the previous ID "" and the current ID "s1", it publishes and records "s1"; a
     * second call still seeing "s1" does nothing.
     */
    @Override
    public void onUpdateSessionId() {
        String sessionID = mAnalytics.getSessionIdentifier();
        if (sessionID != null && sessionID.length() > 0 && !sessionID.equals(mPreviousSessionID)) {
            publishSessionId(mAnalytics.getSessionIdentifier());
        }
    }

    /**
     * The data map is empty; the opt-in state is carried only by the action name,
     * "internalTargetedAdsOn" or "internalTargetedAdsOff".
     */
    @Override
    public void internalTargetedAdsChanged(boolean bTargetedOptIn) {
        Map<String, Object> data = CollectionUtil.<String, Object>createMap();
        mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_SDK_EVT, bTargetedOptIn ? "internalTargetedAdsOn" : "internalTargetedAdsOff", null, data));
    }

    /**
     * Delegates to publishPushToken, which puts the token under "pushToken" and publishes it on
     * the ".evt" channel.
     */
    @Override
    public void setPushToken(String token) {
        publishPushToken(token);
    }

    /**
     * Shared by the SDK and global SDK channels; the ID is read from the "id" key of the event
     * data.
     */
    private void setUserIdentifier(Map<String, Object> data) {
        mAnalytics.setUserIdentifier(ConfigUtil.getString(data, "id"));
    }

    /**
     * The token is put under "pushToken" with a plain put, so a null token is still published,
     * unlike the device-ID fields that go through putIfNotEmpty.
     */
    private void publishPushToken(String token) {
        Map<String, Object> data = CollectionUtil.<String, Object>createMap();
        data.put("pushToken", token);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "publishPushToken", null, data));
    }
}

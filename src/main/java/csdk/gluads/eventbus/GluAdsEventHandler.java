/*
 * Translates between the event bus and an IAdvertising object. Commands arriving on the lifecycle
 * and SDK channels become calls on the ad object: pause, resume and destroy, privacy, rewards,
 * frequency, cross promotion, and rewarded-interstitial and offer-wall requests. The ad object's
 * placement and reward callbacks become events published on the "#csdk.gluAds.evt" channel. Three
 * lists track rewarded interstitials this handler loads itself: placements loading, loaded and
 * unshown, and waiting to be shown. Preload and show-when-ready fill these lists, and a
 * loadFinished placement event moves or clears them. Instances come only from subscribe, which
 * stores the bus token that every publish uses, and onInit resets the lists and sets the loading
 * screen.
 */
package csdk.gluads.eventbus;

import android.text.TextUtils;

import csdk.gluads.IAdvertising;
import csdk.gluads.LoadingScreen;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class GluAdsEventHandler implements GluEventBus.IEventHandler {

    // channels constants
    private static final String CHANNEL_LIFECYCLE = "#eb.lifecycle";
    /**
     * Channel for incoming commands from the bus, handled in handleEvent.
     */
    private static final String CHANNEL_SDK = "#csdk.gluAds";
    /**
     * Outgoing channel for ad events and config requests. This handler publishes to it but does
     * not subscribe to it.
     */
    private static final String CHANNEL_SDK_EVT = "#csdk.gluAds.evt";
    private static final String CHANNEL_GLOBAL_SDK = "#sdk";
    private static final String ID_HANDLER = "@csdk.gluAds";

    private final IAdvertising mAdvertising;
    private final GluEventBus mEventBus;
    /**
     * Token returned by the bus at subscribe. It is used for every publish and for unsubscribe.
     */
    private Object mToken;
    private boolean mAutoRulesTagFetchOnShow = false;
    private boolean mEnabledImpressionMapping = false;
    /**
     * Last non-null default passed to requestRulesConfig. It is sent with every rules request and
     * stays empty until first set.
     */
    private String mDefaultFrequencyConfig = "";
    /**
     * Placements with a rewarded-interstitial load that this handler started and that has not
     * finished. Checked before loading so the same placement is never loaded twice at once.
     */
    private ArrayList<String> loadingPlacementsIAM = new ArrayList<>();
    /**
     * Placements whose load succeeded with no show waiting. Show-when-ready shows them at once and
     * removes them.
     */
    private ArrayList<String> readyPlacementsIAM = new ArrayList<>();
    /**
     * May hold the same placement more than once, because each show-when-ready call adds an entry.
     * loadFinished clears every copy with removeAll.
     */
    private ArrayList<String> showOnceLoadedPlacementsIAM = new ArrayList<>();
    private LoadingScreen mLoadingScreen;


    private GluAdsEventHandler(final GluEventBus eventBus, final IAdvertising gluAds) {
        mEventBus = eventBus;
        mAdvertising = gluAds;
    }

    /**
     * The only way to build a handler. The token the bus returns, which may differ from the one
     * passed in, is the one stored.
     */
    public static GluAdsEventHandler subscribe(
            final GluEventBus eventBus, final Object token, final IAdvertising gluAds
    ) {
        final GluAdsEventHandler handler = new GluAdsEventHandler(eventBus, gluAds);
        handler.mToken = eventBus.subscribe(
                token,
                ID_HANDLER,
                Arrays.asList(CHANNEL_SDK, CHANNEL_LIFECYCLE, CHANNEL_GLOBAL_SDK),
                handler
        );

        return handler;
    }

    /**
     * Resetting the lists drops any loads or queued shows from an earlier init, along with the
     * state of loads still in flight.
     */
    public void onInit(final String version, final LoadingScreen loadingScreen) {
        Map<String, Object> sdkEvtData = Common.createMap();
        sdkEvtData.put("name", "GluAds");
        sdkEvtData.put("version", version);
        mEventBus.publish(
                mToken,
                new GluEventBus.Event("#sdk.evt", "initialized", null,
                        sdkEvtData)
        );
        loadingPlacementsIAM = new ArrayList<>();
        readyPlacementsIAM = new ArrayList<>();
        showOnceLoadedPlacementsIAM = new ArrayList<>();
        mLoadingScreen = loadingScreen;
    }

    public void onDestroy() {
        Map<String, Object> sdkEvtData = Common.createMap();
        sdkEvtData.put("name", "GluAds");
        mEventBus.publish(
                mToken,
                new GluEventBus.Event("#sdk.evt", "destroyed", null,
                        sdkEvtData)
        );
        // The destroyed event is published before the token is passed to unsubscribe.
        mEventBus.unsubscribe(mToken);
    }

    /**
     * Each status maps to a bus action. Except for loadFinished and showAttempt, a status that
     * carries an error sets no action, and an unlisted status sets none either. With no action
     * nothing is published, but the list and rules side effects below still happen.
     */
    public void onPlacementEvent(final PlacementEvent placementEvent) {
        Map<String, Object> evtData = Common.createMap();
        evtData.put("placement", placementEvent.placement);
        evtData.put("network", ConfigUtil.getString(placementEvent.extra, "mediationNetwork"));
        evtData.put("adType", placementEvent.advertisementType);
        // Copied, so removing the network key does not change the caller's map.
        Map<String, Object> extra = Common.createMap();
        if (placementEvent.extra != null) {
            extra.putAll(placementEvent.extra);
            extra.remove("mediationNetwork"); // because we are using it as the top-level key
        }

        final GluEventBus.Event evt = new GluEventBus.Event();
        evt.channel = CHANNEL_SDK_EVT;
        if (placementEvent.status.equals("loadFinished")) {
            // On success or failure, the loading screen is dismissed only for
            // rewarded-interstitial placements this handler loaded itself.
            if (loadingPlacementsIAM.contains(placementEvent.placement)
                    && placementEvent.advertisementType.equals("rewardedInterstitial")) {
                if (mLoadingScreen != null && mLoadingScreen.isShowing()) {
                    mLoadingScreen.dismiss();
                }
            }
            if (placementEvent.error != null) {
                if (placementEvent.error.getCause() != null) {
                    // The error code is taken from the cause's message, not from the error's own
                    // message.
                    extra.put("errorCode", placementEvent.error.getCause().getMessage());
                }
                evt.action = "advertisementFailedToLoad";
                if (ConfigUtil.getBoolean(placementEvent.extra, "frequencyRefreshRequired",
                        false)) {
                    // The flag is removed from the caller's map, but extra was copied before this,
                    // so the published event still carries it. The refresh keeps the stored
                    // default config and sends no session ID.
                    placementEvent.extra.remove("frequencyRefreshRequired");
                    requestRulesConfig(null, null);
                }
            } else {
                evt.action = "advertisementLoaded";
                // Only loads started here are tracked. Trace for placement "p": preload adds p to
                // loading. Show-when-ready finds p not ready and already loading, so it queues p
                // and shows the screen without loading again. A successful loadFinished then
                // dismisses the screen, shows p and clears both lists.
                if (loadingPlacementsIAM.contains(placementEvent.placement)) {
                    if (showOnceLoadedPlacementsIAM.contains(placementEvent.placement)) {
                        mAdvertising.show("rewardedInterstitial", placementEvent.placement, null);
                        showOnceLoadedPlacementsIAM.remove(placementEvent.placement);
                    } else {
                        // No show is waiting, so the placement stays ready for a later
                        // show-when-ready.
                        readyPlacementsIAM.add(placementEvent.placement);
                    }
                }
            }
            // Cleared on success and failure alike, with every show still waiting on this load,
            // so a later preload issues a fresh load and shows nothing by itself.
            if (loadingPlacementsIAM.contains(placementEvent.placement)) {
                loadingPlacementsIAM.remove(placementEvent.placement);
                showOnceLoadedPlacementsIAM.removeAll(
                        Collections.singleton(placementEvent.placement));
            }
        } else if (placementEvent.status.equals("showStarted")) {
            if (placementEvent.error == null) {
                evt.action = "advertisementShown";
                final String servedByAdNetwork =
                        ConfigUtil.getString(placementEvent.extra, "adNetwork");
                if (!TextUtils.isEmpty(servedByAdNetwork)) {
                    extra.put("servedByAdNetwork", servedByAdNetwork);
                }
            }
        } else if (placementEvent.status.equals("showBlocked")) {
            if (placementEvent.error == null) {
                evt.action = "crossPromoBlocked";
            }
        } else if (placementEvent.status.equals("showFinished")) {
            if (placementEvent.error == null) {
                evt.action = "advertisementDismissed";
            }
            // Runs on every showFinished, even one with an error, once
            // enableAutoRulesTagFetchOnShow has been called.
            if (mAutoRulesTagFetchOnShow) {
                requestRulesConfig(null, null);
            }
        } else if (placementEvent.status.equals("clicked")) {
            if (placementEvent.error == null) {
                evt.action = "advertisementClicked";
            }
        } else if (placementEvent.status.equals("singularAdRevenueReport")) {
            if (placementEvent.error == null) {
                evt.action = "singularAdRevenueReport";
            }
        } else if (placementEvent.status.equals("showAttempt")) {
            // Unlike the other statuses, a show attempt is published even when it carries an
            // error.
            evt.action = "advertisementShowAttempt";
        }

        // Published only if some branch set an action. The extra map is attached at this point.
        if (!TextUtils.isEmpty(evt.action)) {
            evtData.put("extra", extra);
            evt.data = evtData;
            mEventBus.publish(mToken, evt);
        }
    }

    /**
     * Published on every call; nothing here filters rewards.
     */
    public void onRewardReceived(final Reward reward) {
        Map<String, Object> rewardEvtData = Common.createMap();
        rewardEvtData.put("placement", reward.placement);
        rewardEvtData.put("network", reward.mediationNetwork);
        rewardEvtData.put("adType", reward.advertisementType);
        rewardEvtData.put("item", reward.item);
        rewardEvtData.put("amount", reward.amount);

        mEventBus.publish(mToken,
                new GluEventBus.Event(CHANNEL_SDK_EVT, "rewardReceived", null,
                        rewardEvtData));
    }

    /**
     * Only the lifecycle and SDK channels are acted on, and actions with no case are ignored.
     */
    @Override
    public void handleEvent(
            final GluEventBus eventBus,
            final Object token,
            final String handlerId,
            final GluEventBus.Event evt
    ) {
        final Map<String, Object> data = evt.data;

        if (CHANNEL_LIFECYCLE.equals(evt.channel)) {
            switch (evt.action) {
                case "pause":
                    mAdvertising.onPause();
                    break;
                case "destroy":
                    mAdvertising.destroy();
                    break;
                case "resume":
                    mAdvertising.onResume();
                    break;
                default:
                    break;
            }
        } else if (CHANNEL_SDK.equals(evt.channel)) {
            switch (evt.action) {
                case "setUserID":
                    setGemsData(data);
                    break;
                case "sessionID":
                    // Asks for rules tagged with the new session ID, using the stored default
                    // config.
                    requestRulesConfig(null, ConfigUtil.getString(data, "id", null));
                    mAdvertising.internal_onNewSession();
                    break;
                case "updateGDPRConsentStatus":
                    // Any missing flag counts as false.
                    boolean gdprApplies = ConfigUtil.getBoolean(data, "gdprApplies", false);
                    boolean hasGDPRConsent = ConfigUtil.getBoolean(data, "hasConsent", false);
                    boolean ccpaApplies = ConfigUtil.getBoolean(data, "ccpaApplies", false);
                    boolean ccpaOptOut = ConfigUtil.getBoolean(data, "ccpaOptOut", false);
                    boolean isUnderAgeUser = ConfigUtil.getBoolean(data, "underAgeUser", false);
                    mAdvertising.internal_updatePrivacyStatus(
                            new PrivacyStatus(gdprApplies, hasGDPRConsent, ccpaApplies, ccpaOptOut,
                                    isUnderAgeUser));
                    break;
                case "updateRewardList":
                    mAdvertising.internal_updateRewardList(data);
                    break;
                case "updateFrequency":
                    mAdvertising.internal_updateAdsFrequency(
                            ConfigUtil.getMap(data, "frequency", Collections.EMPTY_MAP)
                    );
                    break;
                case "updateCrossPromo":
                    handleCrossPromotionTag(data);
                    break;
                case "rewardedInterstitialPreLoad":
                    rewardedInterstitialIAMPreLoad(data);
                    break;
                case "rewardedInterstitialShowWhenReady":
                    rewardedInterstitialIAMShowWhenReady(data);
                    break;
                case "offerWallShowWhenReady":
                    offerWallIAMShowWhenReady(data);
                    break;
                case "offerWallPreLoad":
                    offerWallIAMPreLoad(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unlike rules, the reward default is not stored; each request carries exactly the value
     * given.
     */
    public void requestRewardConfig(String defaultRewardConfig) {
        GluEventBus.Event refreshRewardEvt = new GluEventBus.Event(
                CHANNEL_SDK_EVT, "rewardConfigRequested", null,
                Collections.singletonMap("rewardConfig", defaultRewardConfig));

        mEventBus.publish(mToken, refreshRewardEvt);
    }

    /**
     * A null default keeps the stored one, and a null session ID leaves that key out. Example:
     * requestRulesConfig("cfg", null) stores "cfg", and a later requestRulesConfig(null, "s1")
     * sends frequencyConfig "cfg" with sessionID "s1".
     */
    public void requestRulesConfig(String defaultRulesConfig, final String sessionID) {
        // default value
        if (defaultRulesConfig != null) {
            mDefaultFrequencyConfig = defaultRulesConfig;
        }

        final Map<String, Object> data = Common.createMap();
        data.put("frequencyConfig", mDefaultFrequencyConfig);

        if (sessionID != null) {
            data.put("sessionID", sessionID);
        }

        final GluEventBus.Event refreshRulesEvt = new GluEventBus.Event(
                CHANNEL_SDK_EVT, "rulesConfigRequested", null, data
        );

        mEventBus.publish(mToken, refreshRulesEvt);
    }

    // Call requestRulesConfig() on every onPlacementEvent("showFinished")
    public void enableAutoRulesTagFetchOnShow() {
        mAutoRulesTagFetchOnShow = true;
    }

    /**
     * Read in handleCrossPromotionTag. Until this is called, impressionMapping is passed as null.
     */
    public void enableImpressionMapping() {
        mEnabledImpressionMapping = true;
    }

    private void offerWallIAMPreLoad(Map<String, Object> data) {
        // Not implemented
    }

    private void offerWallIAMShowWhenReady(Map<String, Object> data) {
        // A missing placement falls back to "*". The offer wall is shown directly, with no list
        // tracking.
        String placement = ConfigUtil.getString(data, "placement", "*");
        mAdvertising.show("offerWall", placement, null);
    }

    private void rewardedInterstitialIAMPreLoad(Map<String, Object> data) {
        String placement = ConfigUtil.getString(data, "placement", "*");
        // A placement already loading is skipped. A placement already in the ready list is not
        // checked here, so it gets a new load.
        if (!loadingPlacementsIAM.contains(placement)) {
            loadingPlacementsIAM.add(placement);
            mAdvertising.load("rewardedInterstitial", placement, null);
        }
    }

    private void rewardedInterstitialIAMShowWhenReady(Map<String, Object> data) {
        String placement = ConfigUtil.getString(data, "placement", "*");
        // A ready placement is shown and removed at once. Otherwise a load is started if none is
        // running, the show is queued, and the loading screen is shown.
        if (readyPlacementsIAM.contains(placement)) {
            mAdvertising.show("rewardedInterstitial", placement, null);
            readyPlacementsIAM.remove(placement);
        } else {
            if (!loadingPlacementsIAM.contains(placement)) {
                loadingPlacementsIAM.add(placement);
                mAdvertising.load("rewardedInterstitial", placement, null);
            }
            showOnceLoadedPlacementsIAM.add(placement);
            if (mLoadingScreen != null) {
                // Dismissed later in onPlacementEvent, when this placement's rewarded-interstitial
                // load finishes.
                Common.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingScreen.show();
                    }
                });
            }
        }
    }

    private void setGemsData(Map<String, Object> data) {
        final String tagUserId = ConfigUtil.getString(data, "id");
        // Without a user ID, nothing is sent.
        if (tagUserId != null) {
            mAdvertising.internal_setGemsData(tagUserId, null);
        }
    }

    /**
     * The rewardedInterstitial and interstitial types always receive an update, with an empty
     * mapping unless crossPromo is true. Configured entries replace those or add further types.
     * Example: crossPromo true with mappings for interstitial and banner leads to three updates,
     * with rewardedInterstitial still empty.
     */
    private void handleCrossPromotionTag(final Map<String, Object> data) {

        final Map<String, Map<String, String>> mappings = Common.createMap();
        mappings.put("rewardedInterstitial", Collections.EMPTY_MAP);
        mappings.put("interstitial", Collections.EMPTY_MAP);

        final boolean crossPromotionSet = ConfigUtil.getBoolean(data, "crossPromo", false);

        if (crossPromotionSet) {
            final Map<String, Map<String, String>> configMappings =
                    ConfigUtil.getMap(data, "crossPromoPlacementMapping", Collections.EMPTY_MAP);

            for (Map.Entry<String, Map<String, String>> e : configMappings.entrySet()) {
                mappings.put(e.getKey(), e.getValue());
            }
        }

        Map<String, String> impressionMapping = null;
        if (mEnabledImpressionMapping) {
            impressionMapping = ConfigUtil.getMap(data, "impressionMapping");
        }

        // One call per ad type, and each gets the same impression mapping.
        for (Map.Entry<String, Map<String, String>> mapping : mappings.entrySet()) {
            mAdvertising.internal_updateCrossPromotion(
                    mapping.getKey(), mapping.getValue(), impressionMapping
            );
        }
    }
}

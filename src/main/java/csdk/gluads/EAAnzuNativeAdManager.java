package csdk.gluads;

import android.app.Activity;

import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * IAdvertising adapter over the Anzu native side. Loading, showing and discarding are passed to
 * native code; the session id comes from the ad metadata.
 */
public class EAAnzuNativeAdManager implements IAdvertising {
    private NativeAdListener mListener;

    EAAnzuNativeAdManager(Callable<Activity> activityCallable, boolean debug, String urlScheme) {
        GluAdsNativeBridge.initNativeAdImpl(GluAdsNativeBridge.getNativeData(), debug, urlScheme);
    }

    // IAdvertising
    public void setAdvertisingListener(IAdvertisingListener adsListener) {
        mListener = new NativeAdListener(adsListener);
        GluAdsNativeBridge.setListener(GluAdsNativeBridge.getNativeData(), mListener);
    }

    public void destroy() {
        EAAnzu.destroyAnzu();
    }
    public void onResume() {
        GluAdsNativeBridge.resumeAnzu(GluAdsNativeBridge.getNativeData());
    }
    public void onPause() {
        GluAdsNativeBridge.pauseAnzu(GluAdsNativeBridge.getNativeData());
    }
    public void load(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        GluAdsNativeBridge.loadNativeAd(GluAdsNativeBridge.getNativeData(), adPlacement,
                ConfigUtil.getString(adMetaData, Consts.KEY_NAME_SESSION_ID));
    }
    /**
     * Always true, because loading is left to the native side.
     */
    public boolean isLoaded(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        return true;
    }
    public void show(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        GluAdsNativeBridge.showNativeAd(GluAdsNativeBridge.getNativeData(), adPlacement,
                ConfigUtil.getString(adMetaData, Consts.KEY_NAME_SESSION_ID));
    }
    public void discard(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        GluAdsNativeBridge.discardNativeAd(GluAdsNativeBridge.getNativeData(), adPlacement);
    }
    public void setCustomProperties(Map<String, Object> customProperties) {}
    public Reward getReward(String adSegment, String adPlacement) { return null; }
    public void onAdvertisementClick(String adSegment, String adPlacement, Map<String, Object> adMetaData) {}
    public void onAdvertisementImpression(String adSegment, String adPlacement, Map<String, Object> adMetaData) {}
    public void setUserIdentifier(String playerId, Map<String, Object> mediationOptions) {}
    public void internal_updateAdsFrequency(Map<String, Object> frequencyMap) {}
    public void internal_setGemsData(String jsonGemsDataString, Map<String, Object> customDataMap) {}
    public void internal_updateRewardList(Map<String, Object> rewardsMap) {}
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {}
    public void internal_updateCrossPromotion(String adType, Map<String, String> placementMapping, Map<String, String> impressionMapping) {}
    public void internal_onNewSession() {}

    // our handler: events go on with anzu as their mediation network
    private class NativeAdListener implements IAdvertisingListener {
        private IAdvertisingListener mListener;
        NativeAdListener(IAdvertisingListener listener) {
            mListener = listener;
        }

        public void onCustomActionReceived(CustomAction customAction) {
            mListener.onCustomActionReceived(customAction);
        }
        public void onPlacementEvent(PlacementEvent placementEvent) {
            Map<String, Object> extra = Common.createMap();
            if(placementEvent.extra != null) extra.putAll(placementEvent.extra);
            extra.put(Consts.MEDIATION_NETWORK, Consts.SDK_ANZU);
            mListener.onPlacementEvent(new PlacementEvent(placementEvent.advertisementType,
                    placementEvent.placement, placementEvent.status, placementEvent.error,
                    extra, placementEvent.textureInfo));
        }
        public void onRewardReceived(Reward reward) {
            mListener.onRewardReceived(new Reward(reward.identifier, reward.advertisementType,
                    reward.item, reward.amount, reward.placement, Consts.SDK_ANZU));
        }
    }
}

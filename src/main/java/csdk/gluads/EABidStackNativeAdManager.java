/*
 * Exposes BidStack native ads through the IAdvertising interface by delegating to the native
 * bridge. The constructor initializes the native ad implementation and then inserts each placement
 * mapping, in that order. setAdvertisingListener wraps the caller's listener and registers the
 * wrapper with native code, so native events reach the caller as native ad events tagged with the
 * bidStack mediation network. destroy shuts down the whole BidStack SDK through EABidStack, while
 * most other interface methods do nothing and isLoaded answers true.
 */
package csdk.gluads;

import android.app.Activity;

import csdk.gluads.util.Common;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.Callable;

public class EABidStackNativeAdManager implements IAdvertising {
    private NativeAdListener mListener;

    EABidStackNativeAdManager(Callable<Activity> activityCallable, Map<String, String> adsMapping, boolean debug)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        try {
            // Must run before the mappings below are inserted into the native implementation.
            GluAdsNativeBridge.initNativeAdImplBidStack(GluAdsNativeBridge.getNativeData(), debug);

            // An empty mapping inserts nothing and still leaves the native implementation
            // initialized.
            for (Map.Entry<String, String> entry : adsMapping.entrySet())
            {
                GluAdsNativeBridge.insertNativeAdMappingBidStack(GluAdsNativeBridge.getNativeData(), entry.getKey(), entry.getValue());
            }
        } catch (Exception e){
            e.printStackTrace();
            // Rethrown after logging so EABidStack.createNativeAdManager can catch it and return
            // null.
            throw e;
        }
    }

    // IAdvertising
    public void setAdvertisingListener(IAdvertisingListener adsListener) {
        // Each call replaces the previous wrapper, so only the most recently set listener receives
        // events.
        mListener = new NativeAdListener(adsListener);
        GluAdsNativeBridge.setListener(GluAdsNativeBridge.getNativeData(), mListener);
    }

    public void destroy() {
        // Shuts down the entire native BidStack SDK, not only this manager's ad state.
        EABidStack.destroyBidStack();
    }
    public void onResume() {
    }
    public void onPause() {}
    public void load(String adSegment, String adPlacement, Map<String, Object> adMetaData) {}
    public boolean isLoaded(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        // Returns true for any segment, placement or metadata, including null.
        return true;
    }

    public void show(String adSegment, String adPlacement, Map<String, Object> adMetaData) {}
    public void discard(String adSegment, String adPlacement, Map<String, Object> adMetaData) {}
    public void setCustomProperties(Map<String, Object> customProperties) {}
    /**
     * No rewards are tracked, so callers always get null.
     */
    public Reward getReward(String adSegment, String adPlacement) { return null; }
    public void onAdvertisementClick(String adSegment, String adPlacement, Map<String, Object> adMetaData) {}
    public void onAdvertisementImpression(String adSegment, String adPlacement, Map<String, Object> adMetaData) {}
    public void setUserIdentifier(String playerId, Map<String, Object> mediationOptions) {}
    public void internal_updateAdsFrequency(Map<String, Object> frequencyMap) {}
    public void internal_setGemsData(String jsonGemsDataString, Map<String, Object> customDataMap) {}
    public void internal_updateRewardList(Map<String, Object> rewardsMap) {}
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {}
    public void internal_updateCrossPromotion(String customDataJsonString, Map<String, String> rewardsMap, Map<String, String> customDataMap) {}
    public void internal_onNewSession() {}

    // our handler
    private class NativeAdListener implements IAdvertisingListener {
        private IAdvertisingListener mListener;
        NativeAdListener(IAdvertisingListener listener) {
            mListener = listener;
        }

        public void onCustomActionReceived(CustomAction customAction) {
            // Custom actions are passed through without changes.
            mListener.onCustomActionReceived(customAction);
        }
        public void onPlacementEvent(PlacementEvent placementEvent) {
            // A fresh map is filled so the incoming event's extra map is never modified; a null
            // extra simply yields a map with one entry.
            Map<String, Object> extra = Common.createMap();
            if(placementEvent.extra != null) extra.putAll(placementEvent.extra);
            // Overwrites any mediationNetwork value already present in the copied extras.
            extra.put(Consts.MEDIATION_NETWORK, Consts.SDK_BIDSTACK);
            // The ad type is forced to nativeAd, while the placement, status, error and texture
            // info are copied unchanged.
            PlacementEvent newPlacementEvent =
                    new PlacementEvent(
                            Consts.ADVERTISEMENT_TYPE_NATIVE_AD,
                            placementEvent.placement,
                            placementEvent.status,
                            placementEvent.error, extra,
                            placementEvent.textureInfo
                    );
            mListener.onPlacementEvent(newPlacementEvent);
        }
        public void onRewardReceived(Reward reward) {
            // Rewards are passed through unchanged.
            mListener.onRewardReceived(reward);
        }
    }
}

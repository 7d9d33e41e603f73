/*
 * Adapts IAdvertising calls to static GluAdsNativeBridge methods, each given the shared native
 * data from getNativeData. The constructor runs native initialisation. setAdvertisingListener
 * hands native code a wrapper that forwards events to the host's listener after stamping SDK_ANZU
 * as the mediation network.
 */
package csdk.gluads;

import android.app.Activity;

import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * IAdvertising adapter over the Anzu native side. Loading, showing and discarding are passed to
 * native code; the session id comes from the ad metadata. The other calls do nothing.
 */
public class EAAnzuNativeAdManager extends DummyAdvertising {
    private NativeAdListener mListener;

    /**
     * Native setup runs here, before setAdvertisingListener can be called on the instance.
     */
    EAAnzuNativeAdManager(Callable<Activity> activityCallable, boolean debug, String urlScheme) {
        GluAdsNativeBridge.initNativeAdImpl(GluAdsNativeBridge.getNativeData(), debug, urlScheme);
    }

    // IAdvertising
    @Override
    public void setAdvertisingListener(IAdvertisingListener adsListener) {
        // Each call makes a new wrapper and replaces the native listener, so native events reach
        // adsListener only through NativeAdListener.
        mListener = new NativeAdListener(adsListener);
        GluAdsNativeBridge.setListener(GluAdsNativeBridge.getNativeData(), mListener);
    }

    @Override
    public void destroy() {
        // Goes through EAAnzu rather than through the bridge.
        EAAnzu.destroyAnzu();
    }
    @Override
    public void onResume() {
        GluAdsNativeBridge.resumeAnzu(GluAdsNativeBridge.getNativeData());
    }
    @Override
    public void onPause() {
        GluAdsNativeBridge.pauseAnzu(GluAdsNativeBridge.getNativeData());
    }
    @Override
    public void load(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        GluAdsNativeBridge.loadNativeAd(GluAdsNativeBridge.getNativeData(), adPlacement,
                ConfigUtil.getString(adMetaData, Consts.KEY_NAME_SESSION_ID));
    }
    /**
     * Always true, because loading is left to the native side.
     */
    @Override
    public boolean isLoaded(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        return true;
    }
    @Override
    public void show(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        GluAdsNativeBridge.showNativeAd(GluAdsNativeBridge.getNativeData(), adPlacement,
                ConfigUtil.getString(adMetaData, Consts.KEY_NAME_SESSION_ID));
    }
    @Override
    public void discard(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        // Unlike load and show, no session id is sent.
        GluAdsNativeBridge.discardNativeAd(GluAdsNativeBridge.getNativeData(), adPlacement);
    }

    // our handler: events go on with anzu as their mediation network
    private class NativeAdListener implements IAdvertisingListener {
        /**
         * The host's listener; the outer mListener is this wrapper.
         */
        private IAdvertisingListener mListener;
        NativeAdListener(IAdvertisingListener listener) {
            mListener = listener;
        }

        /**
         * Passed on unchanged.
         */
        public void onCustomActionReceived(CustomAction customAction) {
            mListener.onCustomActionReceived(customAction);
        }
        public void onPlacementEvent(PlacementEvent placementEvent) {
            // Builds extra in a map from Common.createMap and never writes to
            // placementEvent.extra. It then sets MEDIATION_NETWORK, replacing any value native
            // sent, so a null extra still ends up with that one key.
            Map<String, Object> extra = Common.createMap();
            if(placementEvent.extra != null) extra.putAll(placementEvent.extra);
            extra.put(Consts.MEDIATION_NETWORK, Consts.SDK_ANZU);
            mListener.onPlacementEvent(new PlacementEvent(placementEvent.advertisementType,
                    placementEvent.placement, placementEvent.status, placementEvent.error,
                    extra, placementEvent.textureInfo));
        }
        public void onRewardReceived(Reward reward) {
            // Every field but the network is kept; the network is always SDK_ANZU, whatever native
            // sent.
            mListener.onRewardReceived(new Reward(reward.identifier, reward.advertisementType,
                    reward.item, reward.amount, reward.placement, Consts.SDK_ANZU));
        }
    }
}

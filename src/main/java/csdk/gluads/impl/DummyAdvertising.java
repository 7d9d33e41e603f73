/*
 * Implements every IAdvertising method as a no-op, so one can take the place of a real manager and
 * be called freely: load, show and the internal_ updates do nothing, isLoaded always answers false
 * and getReward always null.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;

import java.util.Map;

/** An IAdvertising that does nothing, for an SDK that is disabled. */
public class DummyAdvertising implements IAdvertising {
    /**
     * The listener is dropped, so this object never raises any event.
     */
    public void setAdvertisingListener(IAdvertisingListener adsListener) {}
    public void destroy() {}
    public void onResume() {}
    public void onPause() {}
    public void load(String adSegment, String adPlacement, Map<String, Object> adMetaData) {}
    /**
     * False lets AdvertisingImpl.isLoaded go on to ask the remaining managers.
     */
    public boolean isLoaded(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        return false;
    }
    public void show(String adSegment, String adPlacement, Map<String, Object> adMetaData) {}
    public void discard(String adSegment, String adPlacement, Map<String, Object> adMetaData) {}
    public void setCustomProperties(Map<String, Object> customProperties) {}
    /**
     * Null lets AdvertisingImpl.getReward move on to the next manager.
     */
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
}

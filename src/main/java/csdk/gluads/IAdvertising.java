/*
 * Declares the ad system the game drives: lifecycle hooks, load, show and discard keyed by ad
 * segment, placement and a metadata map, reward lookup, and internal_ calls that push settings
 * such as privacy status, reward lists and cross-promotion mappings. AdvertisingImpl fans these
 * calls out to its managers, and DummyAdvertising answers them with nothing.
 */
package csdk.gluads;

import java.util.Map;

public interface IAdvertising {
    void setAdvertisingListener(IAdvertisingListener adsListener);

    void destroy();

    void onResume();

    void onPause();

    void load(String adSegment, String adPlacement, Map<String, Object> adMetaData);

    /**
     * AdvertisingImpl answers true as soon as one of its managers does.
     */
    boolean isLoaded(String adSegment, String adPlacement, Map<String, Object> adMetaData);

    void show(String adSegment, String adPlacement, Map<String, Object> adMetaData);

    void discard(String adSegment, String adPlacement, Map<String, Object> adMetaData);

    void setCustomProperties(Map<String, Object> customProperties);

    /**
     * May be null when no reward is known for the placement.
     */
    Reward getReward(String adSegment, String adPlacement);

    void onAdvertisementClick(String adSegment, String adPlacement, Map<String, Object> adMetaData);

    void onAdvertisementImpression(String adSegment, String adPlacement, Map<String, Object> adMetaData);

    void setUserIdentifier(String playerId, Map<String, Object> mediationOptions);

    void internal_updateAdsFrequency(Map<String, Object> frequencyMap);

    void internal_setGemsData(String jsonGemsDataString, Map<String, Object> customDataMap);

    void internal_updateRewardList(Map<String, Object> rewardsMap);

    void internal_updatePrivacyStatus(PrivacyStatus privacyStatus);

    void internal_updateCrossPromotion(String adType, Map<String, String> placementMapping,
                                       Map<String, String> impressionMapping);

    void internal_onNewSession();
}

/*
 * Receives what Analytics reports. setCallback first calls onInit, then onUpdateSessionId. The
 * other methods follow user id, session, targeted-ads, push-token and profile-value changes.
 */
package com.nordanix.plugins.gluanalytics;

/** What Analytics tells its host; GluAnalyticsEventHandler publishes it on the bus. */
public interface IAnalyticsCallback {
    void onInit(String analyticsDeviceId, String analyticsDeviceIdSource, String revenueId,
                String advertisingId, String androidId, String appSetId);

    void onDestroy();

    void onUserIdChanged(String oldUserId, String newUserId);

    /**
     * association is the device id for DPS updates and the user id otherwise.
     */
    void recordAnalyticsRequest(String association, String fieldName, String mapKeyName,
                                String fieldType, String fieldValue, String writeOperation,
                                String requestId);

    void onUpdateSessionId();

    void internalTargetedAdsChanged(boolean bTargetedOptIn);

    void setPushToken(String token);
}

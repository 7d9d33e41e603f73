/*
 * Static helpers that turn ad, cross-promotion and purchase occurrences into
 * Analytics.internal_logEvent calls, each under a fixed event name. Ad events put placement,
 * network and ad type in st1 to st3. fields builds the data map with the caller's keys placed over
 * the event's own.
 */
package com.nordanix.plugins.gluanalytics;

import com.nordanix.plugins.gluanalytics.util.CollectionUtil;

import java.util.Map;

/** The advertising, cross-promotion and purchase events, each logged through Analytics. */
public class AnalyticsHelper {
    public static void logInAppPurchaseEvent(Analytics analytics, String name, Map<String, Object> event) {
        analytics.internal_logEvent("IN_APP_PURCHASE", name, null, null, null, null, event);
    }

    public static void logAdvertisementLoaded(Analytics analytics, String placement, String network,
                                              boolean success, String adType, String errorCode,
                                              Map<String, Object> data) {
        // errorCode is put even when it is null, and a caller's "success" or "errorCode" key
        // replaces these.
        analytics.internal_logEvent("AD_LOADED", placement, network, adType, null, null,
                fields(data, "success", success, "errorCode", errorCode));
    }

    public static void logAdvertisementShown(Analytics analytics, String placement, String network,
                                             String adType, double pubRev, Map<String, Object> data) {
        // pub_rev is boxed to a Double, and data may override it.
        analytics.internal_logEvent("AD_SHOWN", placement, network, adType, null, null,
                fields(data, "pub_rev", pubRev));
    }

    public static void logAdvertisementClicked(Analytics analytics, String placement, String network,
                                               String adType, Map<String, Object> data) {
        analytics.internal_logEvent("AD_CLICKED", placement, network, adType, null, null, data);
    }

    public static void logAdvertisementShowAttempt(Analytics analytics, String placement, String network,
                                                   String adType, Map<String, Object> data) {
        analytics.internal_logEvent("AD_SHOW_ATTEMPT", placement, network, adType, null, null, data);
    }

    public static void logAdvertisementDismissed(Analytics analytics, String placement, String network,
                                                 String adType, Map<String, Object> data) {
        analytics.internal_logEvent("AD_DISMISSED", placement, network, adType, null, null, data);
    }

    public static void logAdvertisementOpportunity(Analytics analytics, String placement,
                                                   String rewardItem, long rewardAmount,
                                                   boolean missed, Map<String, Object> data) {
        // The reward item takes st2 and the amount v, unlike the network and type slots of the ad
        // events.
        analytics.internal_logEvent("AD_OPPORTUNITY", placement, rewardItem, null, rewardAmount,
                null, fields(data, "missed", missed));
    }

    public static void logCrossPromoBlocked(Analytics analytics, String placement, String adType,
                                            Map<String, Object> extra) {
        // adType goes in st2 here, not in st3 as in the ad events.
        analytics.internal_logEvent("CROSS_PROMO_BLOCKED", placement, adType, null, null, null, extra);
    }

    public static void logCrossPromoShown(Analytics analytics, String placementName, Map<String, Object> data) {
        analytics.internal_logEvent("CROSS_PROMO_SHOWN", placementName, null, null, null, null, data);
    }

    public static void logCrossPromoClicked(Analytics analytics, String placementName, Map<String, Object> data) {
        analytics.internal_logEvent("CROSS_PROMO_CLICKED", placementName, null, null, null, null, data);
    }

    /** The event's own fields, then the caller's data. */
    static Map<String, Object> fields(Map<String, Object> data, Object... keysAndValues) {
        // A new map on every call, so the caller's data is never written to. E.g.
        // fields({missed=x}, "missed", true) gives {missed=x}, and a null data leaves just the
        // pairs. It is package-private and reaches Analytics through a static import.
        final Map<String, Object> fields = CollectionUtil.createMap(keysAndValues);
        if (data != null) {
            fields.putAll(data);
        }
        return fields;
    }
}

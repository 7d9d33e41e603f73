/*
 * Stand-in for the game's native side, which implements GluAdsNativeBridge's native methods: a
 * Robolectric shadow. It returns the host's activity, keeps the last listener given to
 * setListener so the host can fire native placement events, rewards and custom actions, and
 * records every other call with its arguments, as "name(arg, arg, ...)".
 */
package gamehost;

import android.app.Activity;

import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.IAdvertisingListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each shadowed method here does no native work. getCurrentActivity ignores its context and
 * returns whatever was stored in the static activity field. Every other shadowed method appends a
 * call string in which each argument is rendered by StringBuilder.append, so a null argument reads
 * "null"; setListener also stores its listener. All of this state is static, so it is shared
 * across the JVM until reset() clears it, and callsTo matches calls by the "name(" prefix.
 */
@Implements(GluAdsNativeBridge.class)
public class ShadowGluAdsNativeBridge {
    public static volatile Activity activity;
    public static volatile IAdvertisingListener listener;
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void reset() {
        activity = null;
        listener = null;
        calls.clear();
    }

    private static void record(String name, Object... args) {
        final StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }

    /** The calls whose name is given, in order. */
    public static List<String> callsTo(String name) {
        final List<String> found = new CopyOnWriteArrayList<>();
        for (String call : calls) {
            if (call.startsWith(name + "(")) {
                found.add(call);
            }
        }
        return found;
    }

    @Implementation
    protected static Activity getCurrentActivity(long context) {
        return activity;
    }

    @Implementation
    protected static void setListener(long context, IAdvertisingListener newListener) {
        listener = newListener;
        record("setListener", context);
    }

    @Implementation
    protected static void destroy(long context) {
        record("destroy", context);
    }

    @Implementation
    protected static void disableCallTracking() {
        record("disableCallTracking");
    }

    @Implementation
    protected static void initAnzuSDK(String appId, String appKey, boolean debug,
                                      boolean gdprApplies, boolean gdprConsent,
                                      boolean coppaUnderAge, boolean ccpaApplies,
                                      boolean ccpaOptOut) {
        record("initAnzuSDK", appId, appKey, debug, gdprApplies, gdprConsent, coppaUnderAge,
                ccpaApplies, ccpaOptOut);
    }

    @Implementation
    protected static void destroyAnzuSDK() {
        record("destroyAnzuSDK");
    }

    @Implementation
    protected static void initNativeAdImpl(long context, boolean debug, String urlScheme) {
        record("initNativeAdImpl", context, debug, urlScheme);
    }

    @Implementation
    protected static void loadNativeAd(long context, String placement, String sessionID) {
        record("loadNativeAd", context, placement, sessionID);
    }

    @Implementation
    protected static void discardNativeAd(long context, String placement) {
        record("discardNativeAd", context, placement);
    }

    @Implementation
    protected static void showNativeAd(long context, String placement, String sessionID) {
        record("showNativeAd", context, placement, sessionID);
    }

    @Implementation
    protected static void onPlacementEvent(long context, String advertisementType, String placement,
                                           String status, String errorMsg,
                                           Map<String, Object> extra, long textureInfo) {
        record("onPlacementEvent", context, advertisementType, placement, status, errorMsg, extra,
                textureInfo);
    }

    @Implementation
    protected static void onCustomActionReceived(long context, String action) {
        record("onCustomActionReceived", context, action);
    }

    @Implementation
    protected static void onRewardReceived(long context, String identifier,
                                           String advertisementType, String item, int amount,
                                           String placement) {
        record("onRewardReceived", context, identifier, advertisementType, item, amount,
                placement);
    }

    @Implementation
    protected static void pauseAnzu(long context) {
        record("pauseAnzu", context);
    }

    @Implementation
    protected static void resumeAnzu(long context) {
        record("resumeAnzu", context);
    }

    @Implementation
    protected static void initBidStackSDK(String apiKey, boolean debug, long context,
                                          int updatesPerSecond, int widthPixels, int heightPixels,
                                          int maxQuads) {
        record("initBidStackSDK", apiKey, debug, context, updatesPerSecond, widthPixels,
                heightPixels, maxQuads);
    }

    @Implementation
    protected static void destroyBidStackSDK(long context) {
        record("destroyBidStackSDK", context);
    }

    @Implementation
    protected static void insertNativeAdMappingBidStack(long context, String placement,
                                                        String blockID) {
        record("insertNativeAdMappingBidStack", context, placement, blockID);
    }

    @Implementation
    protected static void initNativeAdImplBidStack(long context, boolean debug) {
        record("initNativeAdImplBidStack", context, debug);
    }

    @Implementation
    protected static void setPrivacyStatesBidStack(long context, boolean debug, boolean gdprApplies,
                                                   boolean gdprConsent, boolean coppaUnderAge,
                                                   boolean ccpaApplies, boolean ccpaOptOut) {
        record("setPrivacyStatesBidStack", context, debug, gdprApplies, gdprConsent, coppaUnderAge,
                ccpaApplies, ccpaOptOut);
    }
}

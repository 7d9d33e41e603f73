/*
 * Starts the Anzu ads SDK and builds its native ad manager from the ads config. createAnzu treats
 * a disabled flag or a missing anzu.appKey as off and reports the disabled privacy stage.
 * Otherwise it reports the added stage with a callback that, given a privacy status, reaches the
 * Anzu class by reflection, hands it the application context, and passes the app id, key, debug
 * flag and privacy flags to the native bridge. That callback sets the static availability flag,
 * which destroyAnzu checks before calling native destroy. createNativeAdManager is independent of
 * createAnzu and only checks the disabled flag.
 */
package csdk.gluads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class EAAnzu {
    private static boolean isAnzuAvailable = false;

    static private void log(String message){
        Log.d("GluAds: EAAnzu: ", message);
    }

    static private void logNoImpl() {
        log("Can't find com.anzu.sdk.Anzu");
    }

    public static Future<?> createAnzu(
            final Callable<Activity> activityCallable,
            Map<String, Object> config,
            final CustomSettings customSettings,
            final boolean debug,
            PrivacyStatus currentPrivacyStatus,
            AdvertisingImpl impl
    ) {
        Map<String, Object> disabledConfig = ConfigUtil.configDisabled(config);
        String appKey = ConfigUtil.getString(ConfigUtil.configSdk(config), "anzu.appKey");

        // Resolved before the check because both the disabled path and the callback need the
        // activity.
        final Activity activity = Common.call(activityCallable);
        // TextUtils.isEmpty is true for both null and an empty string, so an absent key disables
        // Anzu just like the explicit flag.
        if (ConfigUtil.getBoolean(disabledConfig, Consts.SDK_ANZU) || TextUtils.isEmpty(appKey)) {
            log("createAnzu failed: disabled or app key is missing");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, Consts.SDK_ANZU, Consts.SDK_PRIVACY_STAGE_DISABLED, null, impl);
            return GluAdsFactory.disabledFuture();
        }

        // The method returns right after registering this callback, so the successful future below
        // says nothing about whether the SDK actually started.
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, Consts.SDK_ANZU, Consts.SDK_PRIVACY_STAGE_ADDED, new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus newPrivacyStatus) {
                try {
                    Class<?> clazz = Class.forName("com.anzu.sdk.Anzu");
                    Method method = clazz.getMethod("SetContext", Context.class);
                    // SetContext is static, so invoke gets a null receiver; the application
                    // context is passed rather than the activity.
                    method.invoke(null, activity.getApplicationContext());

                    // Set only after SetContext succeeded, so destroyAnzu calls native destroy
                    // only if this callback got this far.
                    isAnzuAvailable = true;

                    // initialize Anzu
                    String appId = activity.getApplicationContext().getPackageName();
                    log("createAnzu: initializing Anzu SDK with appId: "+ appId);

                    GluAdsNativeBridge.initAnzuSDK(appId, appKey, debug,
                            newPrivacyStatus.gdprApplies, newPrivacyStatus.hasConsent,
                            newPrivacyStatus.underAgeUser, newPrivacyStatus.ccpaApplies,
                            newPrivacyStatus.ccpaOptOut
                    );
                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    // A missing class or method is logged and ends the callback silently, leaving
                    // isAnzuAvailable false.
                    logNoImpl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, impl);

        return Futures.successful(Consts.SDK_ANZU);
    }

    public static void destroyAnzu() {
        log("destroy");
        // If the init callback never ran or failed, only a log line is written and native destroy
        // is skipped.
        if (isAnzuAvailable) {
            GluAdsNativeBridge.destroyAnzuSDK();
        } else {
            logNoImpl();
        }
    }

    public static IAdvertising createNativeAdManager(
            final Callable<Activity> activityCallable,
            Map<String, Object> config,
            boolean debug
    ) {
        if(ConfigUtil.getBoolean(ConfigUtil.configDisabled(config), Consts.SDK_ANZU)) {
            log("createNativeAdManager failed: Anzu is disabled");
            return new DummyAdvertising();
        }

        Map<String, Object> sdkConfig = ConfigUtil.configSdk(config);
        // Falls back to anzu.electronicarts when the config has no anzu.urlScheme.
        String urlScheme = ConfigUtil.getString(sdkConfig, "anzu.urlScheme", "anzu.electronicarts");
        // The global debug flag enables Anzu debugging on its own; debug.anzu can only turn it on,
        // never off.
        boolean anzuDebug = debug || ConfigUtil.getBoolean(sdkConfig, "debug.anzu", false);

        try {
            return new EAAnzuNativeAdManager(activityCallable, anzuDebug, urlScheme);
        } catch (Exception e) {
            // Construction failure returns null while the disabled case returns a
            // DummyAdvertising, so callers must handle both results.
            return null;
        }
    }
}

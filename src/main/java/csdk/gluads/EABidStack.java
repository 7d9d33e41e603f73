/*
 * Sets up the BidStack ads SDK through native code and builds its native ad manager. A static
 * block loads the bidstack-cpp-sdk native library once, and the resulting flag gates both
 * initBidStack and createNativeAdManager. Both entry points also require a non-empty
 * bidStack.apiKey and no disabled flag, checked by canInitBidstack. initBidStack registers a
 * privacy callback that pushes privacy flags to native code, then registers an init handler with
 * impl under the bidStack name; that handler starts the SDK with the key, update rate, mesh size
 * and the screen size measured during initBidStack. destroyBidStack tears down the native SDK.
 */
package csdk.gluads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class EABidStack {
    static boolean bidStackIsAvailable = false;

    static {
        // Runs once when the class loads; if loading fails, bidStackIsAvailable stays false for
        // the life of the process.
        try {
            System.loadLibrary("bidstack-cpp-sdk");
            bidStackIsAvailable = true;
        }
        catch ( UnsatisfiedLinkError e ) {
            // Without the library, initBidStack reports the disabled stage and
            // createNativeAdManager returns null.
            log("Failed loading library bidstack-cpp-sdk");
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private static boolean canInitBidstack( Map<String, Object> config) {
        Map<String, Object> sdkConfig = ConfigUtil.configSdk(config);
        final String apiKey = ConfigUtil.getString(sdkConfig, "bidStack.apiKey");
        // A null or empty key makes BidStack unusable whatever the disabled flag says.
        if(TextUtils.isEmpty(apiKey)) {
            return false;
        }
        // Reuses the parameter to look at the disabled section; the SDK section was already read
        // above.
        config = ConfigUtil.configDisabled(config);
        return !ConfigUtil.getBoolean(config, Consts.SDK_BIDSTACK);
    }

    private static void log(String message){
        Log.d("GluAds: EABidStack:", message);
    }

    public static Future<?> initBidStack(
            final Callable<Activity> activityCallable,
            Map<String, Object> config,
            final CustomSettings customSettings,
            final boolean debug, PrivacyStatus currentPrivacyStatus,
            AdvertisingImpl impl
    ) {
        final Activity activity = Common.call(activityCallable);
        // Checked first, before the config, because no native call can work without the loaded
        // library.
        if (!bidStackIsAvailable) {
            log("initBidStack failedL: BidStack is not available!");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, Consts.SDK_BIDSTACK, Consts.SDK_PRIVACY_STAGE_DISABLED, null, impl);
            return GluAdsFactory.disabledFuture();
        }

        Map<String, Object> sdkConfig = ConfigUtil.configSdk(config);
        // Read again here because the init handler below captures it.
        final String apiKey = ConfigUtil.getString(sdkConfig, "bidStack.apiKey");

        if(!canInitBidstack(config)){
            log("createNativeAdManager failed: BidStack is disabled or missing apiKey");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, Consts.SDK_BIDSTACK, Consts.SDK_PRIVACY_STAGE_DISABLED, null, impl);
            return GluAdsFactory.disabledFuture();
        }

        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, Consts.SDK_BIDSTACK, Consts.SDK_PRIVACY_STAGE_ADDED, new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus newPrivacyStatus) {
                // Each privacy update is forwarded with the same native data handle used by
                // initialization and destroy.
                GluAdsNativeBridge.setPrivacyStatesBidStack(GluAdsNativeBridge.getNativeData(),
                        debug, newPrivacyStatus.gdprApplies, newPrivacyStatus.hasConsent,
                        newPrivacyStatus.underAgeUser, newPrivacyStatus.ccpaApplies, newPrivacyStatus.ccpaOptOut);
            }
        }, impl);

        // Defaults apply when the keys are absent: 5 updates per second and at most 10 mesh quads.
        final int updatesPerSecond = ConfigUtil.getInteger(sdkConfig, "bidStack.updatesPerSecond", 5);
        final int maxQuads = ConfigUtil.getInteger(sdkConfig, "bidStack.meshMaxQuads", 10);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen size is measured now and captured by the handler, so later display changes
        // are not seen by native init.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Native init does not run here; it runs only when impl invokes the handler stored under
        // bidStack.
        impl.setInitHandler(Consts.SDK_BIDSTACK, new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus newPrivacyStatus) {
                log("initBidStack: initializing BidStack SDK");
                // The success future is returned before this runs, so it does not confirm that
                // native init happened.
                GluAdsNativeBridge.initBidStackSDK(
                        apiKey,debug,GluAdsNativeBridge.getNativeData(),
                        updatesPerSecond,displayMetrics.widthPixels,displayMetrics.heightPixels,
                        maxQuads
                );
            }
        });

        return Futures.successful(Consts.SDK_BIDSTACK);
    }

    public static IAdvertising createNativeAdManager(Callable<Activity> activityCallable,
                                                     Map<String, Object> config,
                                                     boolean debug) {
        if(!bidStackIsAvailable){
            log("createNativeAdManager failed: BidStack is not available!");
            // Returns null, not a dummy, when the library is missing or the config rules out
            // BidStack.
            return null;
        }

        if(!canInitBidstack(config)){
            log("createNativeAdManager failed: BidStack is disabled or missing apiKey");
            return null ;
        }
        final Map<String, Object> sdkConfig = ConfigUtil.configSdk(config);
        // Placement names are converted into the String-to-String map whose entries the manager
        // sends to native code one by one.
        final Map<String, String> adsMapping =
                Common.mapSSFromConfig(ConfigUtil.getConfigMapVariant(
                        sdkConfig,
                        "bidStack.nativeAdsPlacementMapping",
                        false,null));
        try {
            return new EABidStackNativeAdManager(activityCallable, adsMapping, debug);
        } catch (Exception e) {
            // Any failure in the manager constructor, including the native setup it rethrows, ends
            // here as null.
            return null;
        }
    }

    public static void destroyBidStack(){
        log("destroyBidStack");
        // Called without checking bidStackIsAvailable, unlike the other entry points.
        GluAdsNativeBridge.destroyBidStackSDK(GluAdsNativeBridge.getNativeData());
    }
}

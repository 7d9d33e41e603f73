/*
 * Connects a native context, passed in as a long handle, to a Java advertising object. The
 * constructor checks the native headers version and stores the context twice: once for this
 * bridge, and once in a static slot that the managers read through getNativeData. createGluAds
 * builds the advertising object with an activity supplier that asks native code for the current
 * activity. setAdvertisingListener, which needs createGluAds to have run first, sends that
 * object's callbacks back into native code. destroy zeroes the context under the instance lock
 * before releasing it, and every callback and the supplier test for zero under that same lock, so
 * no native call receives a released context.
 */
package csdk.gluads;

import android.app.Activity;
import android.text.TextUtils;

import csdk.gluads.util.Common;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Native bridge to be used by wrappers.
 */
public class GluAdsNativeBridge implements IAdvertisingListener {

    /**
     * Null until createGluAds runs; each later call to createGluAds replaces it.
     */
    private IAdvertising mAdvertising;
    /**
     * Fallback once the bridge is destroyed. The weak reference keeps the bridge from holding an
     * activity alive.
     */
    private WeakReference<Activity> mLastActivity;
    /**
     * This bridge's own context. Zero means destroyed, and every path that passes it to native
     * code checks for zero under the lock first.
     */
    private long mNativeData;
    /** The context of the bridge created last, for the managers; zero once it is destroyed. */
    private static long sNativeData;

    public GluAdsNativeBridge(final long nativeData, final String nativeHeadersVersion) {
        // The match must be exact. A null version also fails, because TextUtils.equals(non-null,
        // null) is false, and the bridge is never built.
        if (!TextUtils.equals("7.3.0-37391b5", nativeHeadersVersion)) {
            throw new RuntimeException("Bridge library is mismatched");
        }
        // Captured before any ad code runs, so the supplier has a fallback even if destroy comes
        // before the first activity request.
        mLastActivity = new WeakReference<>(getCurrentActivity(nativeData));
        mNativeData = nativeData;
        // Taken under the class lock, the same monitor that the static synchronized getNativeData
        // and destroy use.
        synchronized (GluAdsNativeBridge.class) {
            sNativeData = nativeData;
        }
    }

    public IAdvertising createGluAds(
            final String configJson,
            final Map<String, Object> sessionConfig) {
        // Ad code may call this at any time. The instance lock keeps it from handing native code a
        // context that destroy is releasing.
        final Callable<Activity> activitySupplier = new Callable<Activity>() {
            @Override
            public Activity call() throws Exception {
                synchronized (GluAdsNativeBridge.this) {
                    if (mNativeData == 0) {// destroyed
                        return mLastActivity.get();
                    } else {
                        final Activity activity = getCurrentActivity(mNativeData);
                        // Refreshed on every call so that, after destroy, the fallback is the last
                        // activity native code returned.
                        GluAdsNativeBridge.this.mLastActivity = new WeakReference<>(activity);
                        return activity;
                    }
                }
            }
        };

        mAdvertising = new GluAdsFactory().createAdvertising(
                activitySupplier,
                Common.emptyToNull(configJson),
                sessionConfig
        );

        return mAdvertising;
    }

    // binds the callbacks from mAdvertising
    public void setAdvertisingListener() {
        // Throws NullPointerException if createGluAds has not run yet.
        mAdvertising.setAdvertisingListener(this);
    }

    public void destroy() {
        synchronized (this) {
            // Reading and zeroing first makes a second destroy call a no-op, so the native release
            // happens at most once.
            final long nativeData = mNativeData;
            mNativeData = 0;
            if (nativeData != 0) {
                // Locks are always taken instance first, then class. getNativeData takes only the
                // class lock, so the two cannot deadlock.
                synchronized (GluAdsNativeBridge.class) {
                    // Cleared only if no newer bridge has taken the slot. Example: bridge A with
                    // context 10, then bridge B with 20, leaves the slot at 20, and A.destroy()
                    // leaves it at 20.
                    if (sNativeData == nativeData) {
                        sNativeData = 0;
                    }
                }
                // Still inside the instance lock, so no callback can be in native code with this
                // context while it is released.
                destroy(nativeData);
            }
        }
    }

    /**
     * Returns 0 before any bridge exists and after the last-created bridge is destroyed.
     */
    public static synchronized long getNativeData() {
        return sNativeData;
    }

    @Override
    public void onCustomActionReceived(CustomAction action) {
        synchronized (this) {
            if (mNativeData != 0) {
                onCustomActionReceived(mNativeData, action.action);
            }
        }
    }

    @Override
    public void onPlacementEvent(PlacementEvent evt) {
        synchronized (this) {
            if (mNativeData != 0) {
                // Only the error's message crosses to native code, and it is null when there is no
                // error.
                onPlacementEvent(
                        mNativeData,
                        evt.advertisementType,
                        evt.placement,
                        evt.status,
                        evt.error != null ? evt.error.getMessage() : null,
                        evt.extra,
                        evt.textureInfo
                );
            }
        }
    }

    @Override
    public void onRewardReceived(Reward reward) {
        synchronized (this) {
            if (mNativeData != 0) {
                onRewardReceived(
                        mNativeData,
                        reward.identifier,
                        reward.advertisementType,
                        reward.item,
                        reward.amount,
                        reward.placement
                );
            }
        }
    }

    /**
     * Called only from destroy(), and only with a nonzero context.
     */
    private static native void destroy(long context);

    public static native void disableCallTracking();

    public static native void initAnzuSDK(
            String appId, String appKey,
            boolean debug,
            boolean gdprApplies,
            boolean gdprConsent,
            boolean coppaUnderAge,
            boolean ccpaApplies,
            boolean ccpaOptOut
    );

    public static native void destroyAnzuSDK();

    public static native void initNativeAdImpl(long context, boolean debug, String urlScheme);

    public static native void loadNativeAd(long context, String placement, String sessionID);

    public static native void discardNativeAd(long context, String placement);

    public static native void showNativeAd(long context, String placement, String sessionID);

    private static native void onPlacementEvent(
            long context,
            String advertisementType,
            String placement,
            String status,
            String errorMsg,
            Map<String, Object> extra,
            long textureInfo
    );

    public static native void setListener(long context, IAdvertisingListener listener);

    private static native void onCustomActionReceived(long context, String action);

    private static native void onRewardReceived(
            long context,
            String identifier, String advertisementType,
            String item, int amount, String placement
    );

    /**
     * Used by the constructor and by the activity supplier, always with a nonzero context.
     */
    private static native Activity getCurrentActivity(long context);

    public static native void pauseAnzu(long context);

    public static native void resumeAnzu(long context);

    public static native void initBidStackSDK(
            String apiKey,
            boolean debug,
            long context,
            int updatesPerSecond,
            int widthPixels, int heightPixels,
            int maxQuads
    );

    public static native void destroyBidStackSDK(long context);

    public static native void insertNativeAdMappingBidStack(
            long context,
            String placement,
            String blockID
    );

    public static native void initNativeAdImplBidStack(
            long context,
            boolean debug
    );

    public static native void setPrivacyStatesBidStack(
            long context,
            boolean debug,
            boolean gdprApplies,
            boolean gdprConsent,
            boolean coppaUnderAge,
            boolean ccpaApplies,
            boolean ccpaOptOut
    );
}

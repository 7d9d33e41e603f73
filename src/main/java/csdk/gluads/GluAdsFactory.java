/*
 * Builds the ads side in a fixed order: parse the config JSON into nested maps and lists, and read
 * the debug flag. Then it creates one AdvertisingImpl on the shared bus, runs the EAAnzu and
 * EABidStack setup against it, and adds each one's native ad manager. Last, it subscribes a
 * GluAdsEventHandler for the impl, links it back and sends onInit with VERSION. A bad config fails
 * with IllegalArgumentException before any of this runs.
 */
package csdk.gluads;

import android.app.Activity;

import csdk.gluads.eventbus.GluAdsEventHandler;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.Futures;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Builds the ads side from the config JSON: Anzu and BidStack as the config says, their native ad
 * managers behind one AdvertisingImpl, and its handler on the shared bus.
 */
public class GluAdsFactory {
    /** The version that "initialized" on #sdk.evt carries. */
    public static final String VERSION = "7.3.0-37391b5";

    public IAdvertising createAdvertising(
            final Callable<Activity> activitySupplier,
            final String configJson,
            final Map<String, Object> sessionConfig) {
        // Malformed JSON stops here, before any SDK setup runs.
        final Map<String, Object> config = parseConfig(configJson);
        // The global debug flag: "debug" in the config's sdk map.
        final boolean debug = ConfigUtil.getBoolean(ConfigUtil.configSdk(config), "debug", false);
        final CustomSettings customSettings = new CustomSettings();
        final AdvertisingImpl impl = new AdvertisingImpl(GluEventBus.SHARED);

        // Both setups get the same CustomSettings and impl; the managers are added only after both
        // have run, in this order.
        EAAnzu.createAnzu(activitySupplier, config, customSettings, debug, null, impl);
        EABidStack.initBidStack(activitySupplier, config, customSettings, debug, null, impl);
        impl.addManager(EAAnzu.createNativeAdManager(activitySupplier, config, debug));
        impl.addManager(EABidStack.createNativeAdManager(activitySupplier, config, debug));

        // Subscribed only after both managers are added. setEventHandler comes before onInit, so
        // impl already holds the handler when initialisation is announced.
        final GluAdsEventHandler handler =
                GluAdsEventHandler.subscribe(GluEventBus.SHARED, GluEventBus.GLOBAL_TOKEN, impl);
        impl.setEventHandler(handler);
        // Common.call runs the supplier right away, so the activity must already be available at
        // creation.
        handler.onInit(VERSION, new LoadingScreen(Common.call(activitySupplier)));
        return impl;
    }

    public static Future<?> disabledFuture() {
        // A future already completed with Consts.SDK_DISABLED.
        return Futures.successful(Consts.SDK_DISABLED);
    }

    /** A null config is an empty one. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseConfig(String configJson) {
        // Null gives an empty map. Text that isn't a JSON object, such as "[1]", is rethrown as
        // IllegalArgumentException.
        if (configJson == null) {
            return Common.createMap();
        }
        try {
            return (Map<String, Object>) fromJson(new JSONObject(configJson));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Config is not a JSON object", e);
        }
    }

    /**
     * Converts recursively: objects to maps, arrays to ArrayLists and JSONObject.NULL to null.
     * E.g. {"sdk":{"debug":true},"l":[1,null]} gives {sdk={debug=true}, l=[1, null]}.
     */
    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            final JSONObject object = (JSONObject) value;
            final Map<String, Object> map = Common.createMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            final JSONArray array = (JSONArray) value;
            final List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}

/*
 * The game's part, as the example plays it: builds the bridge on the native-side stand-in and
 * starts the ads and analytics sides, publishes commands on the shared bus, fires events from
 * the native side, and keeps every event published back on the channels it listens to.
 */
package gamehost;

import android.app.Activity;

import com.nordanix.plugins.gluanalytics.Analytics;
import com.nordanix.plugins.gluanalytics.eventbus.GluAnalyticsEventHandler;

import csdk.gluads.CustomAction;
import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.IAdvertising;
import csdk.gluads.PlacementEvent;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluEventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subscribes itself to the shared bus in the constructor and leaves it only in stop, so each
 * instance should be stopped. Its public fields are read directly by the runner.
 */
public class GameHost implements GluEventBus.IEventHandler {
    public static final long NATIVE_DATA = 42;
    public static final String HEADERS_VERSION = "7.3.0-37391b5";
    /**
     * The channels passed to subscribe; handleEvent records whatever the bus delivers on them.
     */
    public static final List<String> CHANNELS = Arrays.asList("#sdk.evt", "#csdk.gluAds.evt",
            "#csdk.gluAnalytics.evt", "#csdk.gluCentralServices");

    public final Activity activity;
    /**
     * Copy-on-write, so publishedAs and the runner can iterate while handleEvent appends without a
     * ConcurrentModificationException; each add copies the array.
     */
    public final List<GluEventBus.Event> published = new CopyOnWriteArrayList<>();
    public GluAdsNativeBridge bridge;
    public IAdvertising ads;
    public Analytics analytics;
    /**
     * Token returned by subscribe, reused as the sender in publish and to unsubscribe in stop.
     */
    private final Object mToken;

    public GameHost(Activity activity) {
        this.activity = activity;
        // A static field, so a second GameHost overwrites the activity the first one set.
        ShadowGluAdsNativeBridge.activity = activity;
        mToken = GluEventBus.SHARED.subscribe(GluEventBus.GLOBAL_TOKEN, "@gamehost", CHANNELS, this);
    }

    public IAdvertising startAds(String configJson) {
        // A new bridge on each call; stop destroys only the latest one.
        bridge = new GluAdsNativeBridge(NATIVE_DATA, HEADERS_VERSION);
        ads = bridge.createGluAds(configJson, new HashMap<String, Object>());
        bridge.setAdvertisingListener();
        return ads;
    }

    public Analytics startAnalytics() {
        analytics = new Analytics(activity, activity.getPackageName(), "test");
        // The handler subscribed on the shared bus becomes the callback, and setCallback at once
        // sends onInit and the session id through it. run's pushToken lines need this to have
        // happened, or analytics is null.
        analytics.setCallback(GluAnalyticsEventHandler.subscribe(
                GluEventBus.SHARED, GluEventBus.GLOBAL_TOKEN, analytics, null));
        return analytics;
    }

    public void publish(String channel, String action, Map<String, Object> data) {
        // A null data map is passed through as is, as stop does; the event's third argument is
        // always null here.
        GluEventBus.SHARED.publish(mToken, new GluEventBus.Event(channel, action, null, data));
    }

    /** The events published back with this action, in order. */
    public List<GluEventBus.Event> publishedAs(String action) {
        // Exact, case-sensitive match. A null action throws NullPointerException, and events whose
        // action is null never match.
        final List<GluEventBus.Event> found = new ArrayList<>();
        for (GluEventBus.Event event : published) {
            if (action.equals(event.action)) {
                found.add(event);
            }
        }
        return found;
    }

    /** The game shutting down: lifecycle destroy, the bridge's destroy, off the bus. */
    public void stop() {
        // Published before unsubscribe, so handleEvent can still record events that follow on the
        // four channels.
        publish("#eb.lifecycle", "destroy", null);
        if (bridge != null) {
            // Skipped when startAds never ran.
            bridge.destroy();
        }
        // Last step; after it nothing more is added to published.
        GluEventBus.SHARED.unsubscribe(mToken);
    }

    @Override
    public void handleEvent(GluEventBus eventBus, Object token, String handlerId,
                            GluEventBus.Event event) {
        // Records every delivered event, with no filtering by channel or action.
        published.add(event);
    }

    /**
     * One line of an events file: {"publish": channel, "action", "data"} goes on the bus;
     * {"native": "placementEvent" | "reward" | "customAction", ...} comes from the native side;
     * {"pushToken": token} is handed to analytics.
     */
    public void run(JSONObject line) throws JSONException {
        // Keys are checked in order: publish, then pushToken, then native. A line with both
        // publish and native only publishes.
        if (line.has("publish")) {
            // A missing "data" gives a null map; a missing "action" throws JSONException.
            publish(line.getString("publish"), line.getString("action"), toMap(line.optJSONObject("data")));
        } else if (line.has("pushToken")) {
            analytics.setPushToken(line.getString("pushToken"));
        } else if (ShadowGluAdsNativeBridge.listener == null) {
            // With no listener, native lines and any unrecognised line stop here, and "native" is
            // never read.
            System.out.println("no native listener: every native ad manager is off");
        } else if ("placementEvent".equals(line.getString("native"))) {
            // The "error" text becomes the message, and "errorCode" is used only alongside it, as
            // the cause. E.g. {"error":"timeout","errorCode":"7"} gives Exception("timeout")
            // caused by Exception("7").
            final Exception error = line.has("error") ? new Exception(line.getString("error"),
                    line.has("errorCode") ? new Exception(line.getString("errorCode")) : null) : null;
            // A missing "textureInfo" gives 0 through optLong.
            ShadowGluAdsNativeBridge.listener.onPlacementEvent(new PlacementEvent(
                    line.getString("adType"), line.getString("placement"), line.getString("status"),
                    error, toMap(line.optJSONObject("extra")), line.optLong("textureInfo")));
        } else if ("reward".equals(line.getString("native"))) {
            // A missing identifier or network becomes null; amount must read as an int.
            ShadowGluAdsNativeBridge.listener.onRewardReceived(new Reward(
                    line.optString("identifier", null), line.getString("adType"), line.getString("item"),
                    line.getInt("amount"), line.getString("placement"), line.optString("network", null)));
        } else {
            // Every other "native" value lands here, not only "customAction". A line with no
            // "native" key throws JSONException at the first check that reads it.
            ShadowGluAdsNativeBridge.listener.onCustomActionReceived(
                    new CustomAction(line.getString("action")));
        }
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // Null stays null; the cast holds because fromJson turns a JSONObject into a Map.
        return object != null ? (Map<String, Object>) fromJson(object) : null;
    }

    /**
     * Converts recursively: objects to HashMap, arrays to ArrayList, JSONObject.NULL to null, and
     * any other value is returned as is. E.g. {"a":[1,null]} gives {a=[1, null]}.
     */
    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            final Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                final String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            final List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}

/*
 * Base for the host tests, run under Robolectric. Before each test it clears the shadow bridge's
 * record and listener, then builds a GameHost on a fully set-up Activity; after each test it stops
 * the host. The helpers read the recorded native calls by name, build maps from alternating keys
 * and values, send native placement events through the listener the host registered, and pick the
 * one event published with an action.
 */
package gamehost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.nordanix.plugins.gluanalytics.util.CollectionUtil;

import csdk.gluads.PlacementEvent;
import csdk.gluads.eventbus.GluEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Each test gets a fresh game host on the shared bus, stopped afterwards. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * Config JSON for startAds: BOTH_ON gives keys for Anzu and BidStack, ANZU_ONLY gives the Anzu
     * key alone.
     */
    static final String BOTH_ON = "{\"sdk\": {\"anzu.appKey\": \"ak\", \"bidStack.apiKey\": \"bk\"}}";
    static final String ANZU_ONLY = "{\"sdk\": {\"anzu.appKey\": \"ak\"}}";

    GameHost host;

    @Before
    public void startHost() {
        // Reset comes before the host is built, so calls or a listener from an earlier test can't
        // leak into this one.
        ShadowGluAdsNativeBridge.reset();
        host = new GameHost(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /**
     * Keys and values alternate, and values may be null: map("id", "s1") is {id=s1}, and map() is
     * empty.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        return CollectionUtil.createMap(keysAndValues);
    }

    static List<String> calls(String name) {
        return ShadowGluAdsNativeBridge.callsTo(name);
    }

    void consent(boolean gdprApplies, boolean hasConsent) {
        host.publish("#csdk.gluAds", "updateGDPRConsentStatus",
                map("gdprApplies", gdprApplies, "hasConsent", hasConsent));
    }

    /** A placement event from the native side. */
    static void fire(String adType, String placement, String status, Throwable error,
                     Map<String, Object> extra) {
        // Needs the listener the host set through setListener; while it is null, this throws
        // NullPointerException.
        ShadowGluAdsNativeBridge.listener.onPlacementEvent(
                new PlacementEvent(adType, placement, status, error, extra, 0));
    }

    /** The only event published with this action. */
    GluEventBus.Event single(String action) {
        final List<GluEventBus.Event> events = host.publishedAs(action);
        // The action is the failure message, so a missing or repeated event names itself.
        assertEquals(action, 1, events.size());
        return events.get(0);
    }
}

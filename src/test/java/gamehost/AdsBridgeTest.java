/*
 * Robolectric tests that start the host with JSON ad configs and then check the native bridge
 * calls the shadow records, the broadcast intents and the published bus events. Together they
 * cover privacy stage broadcasts, SDK start-up that waits for the first privacy status, placement,
 * reward and custom action events reaching both the bus and the native side, destroy, and native
 * ad routing. Each test starts with host.startAds and uses inherited helpers such as consent,
 * fire, single and calls.
 */
package gamehost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;

import com.anzu.sdk.Anzu;

import csdk.gluads.CustomAction;
import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.Reward;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 1 to 8: the ads side through the native bridge. */
public class AdsBridgeTest extends HostTest {

    /**
     * Each broadcast sent so far as action=stage, in send order, for example
     * privacy.stage.anzu=added.
     */
    private static List<String> stages() {
        final List<String> stages = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            stages.add(intent.getAction() + "=" + intent.getStringExtra("stage"));
        }
        return stages;
    }

    @Test
    public void bridgeRefusesOtherHeadersVersion() {
        // A bridge with a different headers version throws, and a normal start afterwards still
        // leaves the native data at GameHost.NATIVE_DATA.
        assertThrows(RuntimeException.class, () -> new GluAdsNativeBridge(7, "7.2.0-0000000"));
        host.startAds(BOTH_ON);
        assertEquals(GameHost.NATIVE_DATA, GluAdsNativeBridge.getNativeData());
    }

    @Test
    public void configStartsBothSdksAndTheHandler() {
        host.startAds(BOTH_ON);
        // BOTH_ON gives each SDK the added stage, anzu first.
        assertEquals(Arrays.asList("privacy.stage.anzu=added", "privacy.stage.bidStack=added"), stages());
        // The initialized event carries name and version and goes out on the #sdk.evt channel.
        assertEquals(map("name", "GluAds", "version", "7.3.0-37391b5"), single("initialized").data);
        assertEquals("#sdk.evt", single("initialized").channel);
    }

    @Test
    public void disabledOrKeylessSdksAreNotStarted() {
        // Both keys are present but both SDKs are disabled: each broadcasts disabled, and even
        // after consent no native call is made.
        host.startAds("{\"sdk\": {\"anzu.appKey\": \"ak\", \"bidStack.apiKey\": \"bk\"},"
                + " \"disabled\": {\"anzu\": true, \"bidStack\": true}}");
        assertEquals(Arrays.asList("privacy.stage.anzu=disabled", "privacy.stage.bidStack=disabled"), stages());
        consent(true, true);
        assertTrue(ShadowGluAdsNativeBridge.calls.isEmpty());
        host.stop();

        // The shadow's call list is static, so it is cleared before the second start.
        ShadowGluAdsNativeBridge.calls.clear();
        // An empty config has no keys, so after consent neither SDK starts and no privacy states
        // are pushed.
        host.startAds("{}");
        consent(true, true);
        assertTrue(calls("initAnzuSDK").isEmpty());
        assertTrue(calls("initBidStackSDK").isEmpty());
        assertTrue(calls("setPrivacyStatesBidStack").isEmpty());
    }

    @Test
    public void adEventsReachTheBusAndTheNativeSide() {
        host.startAds(ANZU_ONLY);
        // Each pair maps a placement status to the bus action it must publish; every one carries
        // network anzu and an empty extra.
        final String[][] statuses = {{"loadFinished", "advertisementLoaded"},
                {"showStarted", "advertisementShown"}, {"showFinished", "advertisementDismissed"},
                {"clicked", "advertisementClicked"}, {"showAttempt", "advertisementShowAttempt"},
                {"showBlocked", "crossPromoBlocked"},
                {"singularAdRevenueReport", "singularAdRevenueReport"}};
        for (String[] status : statuses) {
            fire("interstitial", "p", status[0], null, null);
            assertEquals(map("placement", "p", "network", "anzu", "adType", "interstitial", "extra", map()),
                    single(status[1]).data);
        }
        // Each status also reaches the native side once; the first call shows native data 42,
        // texture 0 and mediationNetwork anzu added to extra.
        assertEquals(statuses.length, calls("onPlacementEvent").size());
        assertEquals("onPlacementEvent(42, interstitial, p, loadFinished, null, {mediationNetwork=anzu}, 0)",
                calls("onPlacementEvent").get(0));

        // An error turns loadFinished into advertisementFailedToLoad, with the cause's message,
        // "no fill", as errorCode.
        fire("interstitial", "p", "loadFinished", new Exception("failed", new Exception("no fill")), null);
        assertEquals(map("errorCode", "no fill"), single("advertisementFailedToLoad").data.get("extra"));

        // A reward with a null network is still published with network anzu, along with item and
        // amount, and sent natively with data 42.
        ShadowGluAdsNativeBridge.listener.onRewardReceived(new Reward("r", "rewardedInterstitial", "gems", 5, "p", null));
        assertEquals(map("placement", "p", "network", "anzu", "adType", "rewardedInterstitial", "item", "gems",
                "amount", 5), single("rewardReceived").data);
        assertEquals(Arrays.asList("onRewardReceived(42, r, rewardedInterstitial, gems, 5, p)"), calls("onRewardReceived"));

        // Custom actions reach the native side with data 42.
        ShadowGluAdsNativeBridge.listener.onCustomActionReceived(new CustomAction("openStore"));
        assertEquals(Arrays.asList("onCustomActionReceived(42, openStore)"), calls("onCustomActionReceived"));
    }

    @Test
    public void erroredAndUnknownEventsPublishNothing() {
        host.startAds(ANZU_ONLY);
        final int before = host.published.size();
        // With an error these statuses publish nothing, and neither does the unknown status
        // contentUpdated.
        for (String status : new String[]{"showStarted", "showFinished", "clicked", "showBlocked",
                "singularAdRevenueReport"}) {
            fire("interstitial", "p", status, new Exception("failed"), null);
        }
        fire("interstitial", "p", "contentUpdated", null, null);
        assertEquals(before, host.published.size());
        // showAttempt is the one status here that still publishes despite an error.
        fire("interstitial", "p", "showAttempt", new Exception("failed"), null);
        single("advertisementShowAttempt");
    }

    @Test
    public void destroyRunsOnceAndDropsLaterCallbacks() {
        host.startAds(ANZU_ONLY);
        // A second bridge with data 43 is made before the first is destroyed.
        final GluAdsNativeBridge next = new GluAdsNativeBridge(43, "7.3.0-37391b5");
        host.bridge.destroy();
        host.bridge.destroy();
        // Destroying twice makes a single native destroy call.
        assertEquals(Arrays.asList("destroy(42)"), calls("destroy"));
        // After destroy, events from the old listener reach neither native callback.
        fire("interstitial", "p", "loadFinished", null, null);
        ShadowGluAdsNativeBridge.listener.onCustomActionReceived(new CustomAction("openStore"));
        assertTrue(calls("onPlacementEvent").isEmpty());
        assertTrue(calls("onCustomActionReceived").isEmpty());
        // A bridge created before the old one is destroyed keeps its own context.
        assertEquals(43, GluAdsNativeBridge.getNativeData());
        next.onCustomActionReceived(new CustomAction("openStore"));
        assertEquals(Arrays.asList("onCustomActionReceived(43, openStore)"), calls("onCustomActionReceived"));
    }

    @Test
    public void anzuStartsNativelyAfterTheFirstPrivacyStatus() {
        host.startAds(ANZU_ONLY);
        assertTrue(calls("initAnzuSDK").isEmpty());
        // Native init waits for the first privacy status, then gets the application context and
        // the app key.
        consent(true, true);
        assertEquals(RuntimeEnvironment.getApplication(), Anzu.context);
        assertEquals(Arrays.asList("initAnzuSDK(org.robolectric.default, ak, false, true, true, false, false, false)"),
                calls("initAnzuSDK"));
        // A destroy on the lifecycle channel destroys the SDK natively.
        host.publish("#eb.lifecycle", "destroy", null);
        assertEquals(Arrays.asList("destroyAnzuSDK()"), calls("destroyAnzuSDK"));
    }

    @Test
    public void anzuNativeAdsReachTheNativeSide() {
        host.startAds(ANZU_ONLY);
        // Native ads are set up with data 42 at start, before any load.
        assertEquals(Arrays.asList("initNativeAdImpl(42, false, anzu.electronicarts)"), calls("initNativeAdImpl"));
        final Map<String, Object> meta = map("sessionId", "s1");
        host.ads.load("nativeAd", "billboard", meta);
        host.ads.show("nativeAd", "billboard", meta);
        host.ads.discard("nativeAd", "billboard", meta);
        // subList(2, 5) skips the first two recorded calls; load and show pass the sessionId from
        // the metadata, discard does not.
        assertEquals(Arrays.asList("loadNativeAd(42, billboard, s1)", "showNativeAd(42, billboard, s1)",
                "discardNativeAd(42, billboard)"), ShadowGluAdsNativeBridge.calls.subList(2, 5));
    }

    @Test
    public void bidStackPushesEveryPrivacyStatusAndStartsOnce() {
        // updatesPerSecond 30 reaches the native init along with the display size.
        host.startAds("{\"sdk\": {\"bidStack.apiKey\": \"bk\", \"bidStack.updatesPerSecond\": 30}}");
        consent(true, true);
        consent(false, false);
        final DisplayMetrics metrics = new DisplayMetrics();
        host.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        assertEquals(Arrays.asList("initBidStackSDK(bk, false, 42, 30, " + metrics.widthPixels + ", "
                + metrics.heightPixels + ", 10)"), calls("initBidStackSDK"));
        // Init runs once, on the first consent, but each of the two statuses is pushed.
        assertEquals(Arrays.asList("setPrivacyStatesBidStack(42, false, true, true, false, false, false)",
                "setPrivacyStatesBidStack(42, false, false, false, false, false, false)"),
                calls("setPrivacyStatesBidStack"));
    }

    @Test
    public void bidStackNativeAdsComeBackAsItsOwn() {
        host.startAds("{\"sdk\": {\"anzu.appKey\": \"ak\", \"bidStack.apiKey\": \"bk\","
                + " \"bidStack.nativeAdsPlacementMapping\": {\"billboard\": \"block-1\"}}}");
        // A BidStack native mapping sets up BidStack native ads at start and inserts billboard to
        // block-1.
        assertEquals(Arrays.asList("initNativeAdImplBidStack(42, false)",
                "insertNativeAdMappingBidStack(42, billboard, block-1)"),
                ShadowGluAdsNativeBridge.calls.subList(2, 4));
        // An event for the mapped placement is published as a bidStack nativeAd, whatever ad type
        // and network it was fired with.
        fire("rewardedInterstitial", "billboard", "loadFinished", null, map("mediationNetwork", "anzu"));
        assertEquals(map("placement", "billboard", "network", "bidStack", "adType", "nativeAd", "extra", map()),
                single("advertisementLoaded").data);
        // The lifecycle destroy destroys the BidStack SDK natively with data 42.
        host.publish("#eb.lifecycle", "destroy", null);
        assertEquals(Arrays.asList("destroyBidStackSDK(42)"), calls("destroyBidStackSDK"));
    }
}

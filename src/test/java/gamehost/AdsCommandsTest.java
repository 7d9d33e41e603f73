/*
 * Drives the ads side of the game host by publishing commands on the bus and firing native
 * placement events. It then checks two records: the native bridge calls captured by the
 * Robolectric shadow (calls) and the events the host published (single, publishedAs). Each test
 * first starts ads with one of HostTest's configs, BOTH_ON or ANZU_ONLY, because which SDK calls
 * appear depends on the keys given. Where a show or its waiting dialog is checked, the test idles
 * the main looper first, so that work posted to it has run before the assertions.
 */
package gamehost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import csdk.gluads.eventbus.GluAdsEventHandler;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.AdvertisingImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Jobs 9 to 13: the ads side through bus commands. */
public class AdsCommandsTest extends HostTest {

    @Test
    public void lifecycleReachesTheAds() {
        host.startAds(BOTH_ON);
        host.publish("#eb.lifecycle", "pause", null);
        host.publish("#eb.lifecycle", "resume", null);
        assertEquals(Arrays.asList("pauseAnzu(42)"), calls("pauseAnzu"));
        assertEquals(Arrays.asList("resumeAnzu(42)"), calls("resumeAnzu"));
        host.publish("#eb.lifecycle", "destroy", null);
        // Destroy announces itself on the bus, naming GluAds, and tears down BidStack with the
        // same context value the pause and resume calls carry.
        assertEquals(map("name", "GluAds"), single("destroyed").data);
        assertEquals(Arrays.asList("destroyBidStackSDK(42)"), calls("destroyBidStackSDK"));
        // After destroy, a further pause reaches no SDK, so the pauseAnzu count stays at the one
        // call made before.
        host.publish("#eb.lifecycle", "pause", null);
        assertEquals(1, calls("pauseAnzu").size());
    }

    @Test
    public void sessionAndPrivacyCommandsReachEverySdk() {
        host.startAds(BOTH_ON);
        host.publish("#csdk.gluAds", "sessionID", map("id", "s1"));
        // A new session ID triggers a rules config request that carries it, with frequencyConfig
        // empty at this point.
        assertEquals(map("frequencyConfig", "", "sessionID", "s1"), single("rulesConfigRequested").data);
        host.publish("#csdk.gluAds", "updateGDPRConsentStatus", map("gdprApplies", true, "underAgeUser", true));
        // Exactly one Anzu init is recorded by now, and its flags follow the consent map. The
        // argument order is appId, appKey, debug, gdprApplies, gdprConsent, coppaUnderAge,
        // ccpaApplies, ccpaOptOut. gdprApplies true gives the first true, the absent hasConsent
        // gives gdprConsent false, and underAgeUser true gives coppaUnderAge true. BidStack's
        // privacy states get the same five flags after debug.
        assertEquals(Arrays.asList("initAnzuSDK(org.robolectric.default, ak, false, true, false, true, false, false)"),
                calls("initAnzuSDK"));
        assertEquals(Arrays.asList("setPrivacyStatesBidStack(42, false, true, false, true, false, false)"),
                calls("setPrivacyStatesBidStack"));
    }

    @Test
    public void crossPromotedLoadAsksCentralServicesFirst() {
        host.startAds(ANZU_ONLY);
        host.publish("#csdk.gluAds", "updateCrossPromo", map("crossPromo", true,
                "crossPromoPlacementMapping", map("interstitial", map("p1", "campaign"))));
        host.ads.load("interstitial", "p1", null);
        // With cross-promo on and p1 mapped to a campaign for interstitials, a load is held back.
        // The host instead asks central services about the placement and campaign, and no native
        // load happens yet.
        final GluEventBus.Event check = single("requestCrossPromoTargetAppCheck");
        assertEquals("#csdk.gluCentralServices", check.channel);
        assertEquals(map("placementName", "p1", "campaignName", "campaign"), check.data);
        assertTrue(calls("loadNativeAd").isEmpty());

        // The answer must come on the response channel named in the request. Status allowed
        // releases the held load, with a null session ID.
        host.publish(check.responseChannel, "responseCrossPromoTargetAppCheck",
                map("placementName", "p1", "status", "allowed"));
        assertEquals(Arrays.asList("loadNativeAd(42, p1, null)"), calls("loadNativeAd"));
        assertTrue(host.publishedAs("crossPromoBlocked").isEmpty());

        // Status Blocked starts no load and publishes crossPromoBlocked naming the placement.
        host.publish(check.responseChannel, "responseCrossPromoTargetAppCheck",
                map("placementName", "p1", "status", "Blocked"));
        assertEquals(1, calls("loadNativeAd").size());
        assertEquals("p1", single("crossPromoBlocked").data.get("placement"));

        // With cross-promo turned off, the same load goes straight to the native side, making the
        // second recorded load.
        host.publish("#csdk.gluAds", "updateCrossPromo", map("crossPromo", false));
        host.ads.load("interstitial", "p1", null);
        assertEquals(2, calls("loadNativeAd").size());
    }

    @Test
    public void rewardedShowWhenReadyLoadsThenShowsOnceLoaded() {
        host.startAds(ANZU_ONLY);
        // Two show-when-ready commands for one placement, sent before any load finishes, start a
        // single native load. A waiting dialog stays open and nothing is shown.
        host.publish("#csdk.gluAds", "rewardedInterstitialShowWhenReady", map("placement", "bonus"));
        host.publish("#csdk.gluAds", "rewardedInterstitialShowWhenReady", map("placement", "bonus"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loadNativeAd(42, bonus, null)"), calls("loadNativeAd"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(calls("showNativeAd").isEmpty());

        // A successful loadFinished, once the looper runs, closes the dialog and shows the ad
        // exactly once.
        fire("rewardedInterstitial", "bonus", "loadFinished", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("showNativeAd(42, bonus, null)"), calls("showNativeAd"));

        // A show whose load fails is dropped: a later preload only readies the ad.
        host.publish("#csdk.gluAds", "rewardedInterstitialShowWhenReady", map("placement", "bonus"));
        fire("rewardedInterstitial", "bonus", "loadFinished", new Exception("no fill"), null);
        host.publish("#csdk.gluAds", "rewardedInterstitialPreLoad", map("placement", "bonus"));
        fire("rewardedInterstitial", "bonus", "loadFinished", null, null);
        // There are three loads in all: the first pair of commands, the show-when-ready whose load
        // fails, and the preload. Shows stay at one, because the preload's success shows nothing.
        assertEquals(3, calls("loadNativeAd").size());
        assertEquals(1, calls("showNativeAd").size());
    }

    @Test
    public void rewardedQueueLoadsOnceAndShowsAReadyAdAtOnce() {
        host.startAds(ANZU_ONLY);
        host.publish("#csdk.gluAds", "rewardedInterstitialPreLoad", map("placement", "bonus"));
        host.publish("#csdk.gluAds", "rewardedInterstitialPreLoad", map("placement", "bonus"));
        // A second preload while the first is still loading starts no extra native load, and a
        // finished load with no show pending shows nothing.
        assertEquals(1, calls("loadNativeAd").size());
        fire("rewardedInterstitial", "bonus", "loadFinished", null, null);
        assertTrue(calls("showNativeAd").isEmpty());

        // Asking to show an ad that is already loaded shows it after the looper runs, with no new
        // load and no waiting dialog ever created.
        host.publish("#csdk.gluAds", "rewardedInterstitialShowWhenReady", map("placement", "bonus"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("showNativeAd(42, bonus, null)"), calls("showNativeAd"));
        assertEquals(1, calls("loadNativeAd").size());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // An offer wall show with an empty payload gives the second native show, on placement "*".
        host.publish("#csdk.gluAds", "offerWallShowWhenReady", Collections.<String, Object>emptyMap());
        assertEquals("showNativeAd(42, *, null)", calls("showNativeAd").get(1));
    }

    @Test
    public void rulesAndRewardConfigRequests() {
        host.startAds(ANZU_ONLY);
        // The cast assumes host.ads is an AdvertisingImpl; otherwise the test fails with
        // ClassCastException.
        final GluAdsEventHandler handler = ((AdvertisingImpl) host.ads).getEventHandler();
        handler.requestRewardConfig("rewards");
        assertEquals(map("rewardConfig", "rewards"), single("rewardConfigRequested").data);

        // Exactly one rules request exists after requestRulesConfig and a finished show. Once auto
        // fetch on show is enabled, the next finished show adds a second request, carrying the tag
        // "rules" given here.
        handler.requestRulesConfig("rules", null);
        fire("interstitial", "p", "showFinished", null, null);
        assertEquals(1, host.publishedAs("rulesConfigRequested").size());
        handler.enableAutoRulesTagFetchOnShow();
        fire("interstitial", "p", "showFinished", null, null);
        assertEquals(map("frequencyConfig", "rules"), host.publishedAs("rulesConfigRequested").get(1).data);

        // A failed load adds a third request only when its extra map sets frequencyRefreshRequired
        // true; the same failure with no extra adds none.
        fire("interstitial", "p", "loadFinished", new Exception("failed"), map("frequencyRefreshRequired", true));
        assertEquals(3, host.publishedAs("rulesConfigRequested").size());
        fire("interstitial", "p", "loadFinished", new Exception("failed"), null);
        assertEquals(3, host.publishedAs("rulesConfigRequested").size());
    }
}

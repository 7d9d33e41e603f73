/*
 * Drives the analytics side of the game host through bus commands and checks two outputs: the
 * events the host publishes and the JSON records logged under the tag GluAnalytics. Analytics
 * starts before every test, after HostTest has built the host, so host.published already holds the
 * start-up events when a test body runs. logs parses each logged message for that tag as JSON, in
 * order, and lastLog takes the newest, so a check right after a command reads that command's
 * record. Commands go to the analytics channel, to "#sdk" and to "#eb.lifecycle". Some tests also
 * read values back from StringStore.
 */
package gamehost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordanix.plugins.gluanalytics.kvstore.StringStore;

import csdk.gluads.eventbus.GluEventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 14 to 21: the analytics side through the bus. */
public class AnalyticsTest extends HostTest {
    private static final String SDK = "#csdk.gluAnalytics";

    @Before
    public void startAnalytics() {
        host.startAnalytics();
    }

    /**
     * Each message for the tag must parse as JSON; a message that does not throws JSONException,
     * which fails the test.
     */
    private static List<JSONObject> logs() throws Exception {
        final List<JSONObject> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GluAnalytics")) {
            logs.add(new JSONObject(item.msg));
        }
        return logs;
    }

    /**
     * With no record for the tag, this calls get(-1) and throws IndexOutOfBoundsException.
     */
    private static JSONObject lastLog() throws Exception {
        final List<JSONObject> logs = logs();
        return logs.get(logs.size() - 1);
    }

    /**
     * Gives the action of every published event, in publish order, so the start-up sequence can be
     * compared as a list.
     */
    private List<String> actions() {
        final List<String> actions = new ArrayList<>();
        for (GluEventBus.Event event : host.published) {
            actions.add(event.action);
        }
        return actions;
    }

    @Test
    public void startPublishesInitializedThenTheIds() {
        // On start, initialized comes first and names GluAnalytics, followed by the IDs in this
        // fixed order. The device ID is made fresh, and the advertising ID is null under this
        // runner.
        assertEquals(Arrays.asList("initialized", "analyticsDeviceID", "revenueID", "advertisingID",
                "androidID", "appSetId", "sessionID"), actions());
        assertEquals("GluAnalytics", host.published.get(0).data.get("name"));
        assertEquals("generated", single("analyticsDeviceID").data.get("source"));
        assertNull(single("advertisingID").data.get("id"));
        final Object deviceId = single("analyticsDeviceID").data.get("id");

        // Clearing the record lets single see only the second start, which reads back the same
        // device ID, now marked stored.
        host.published.clear();
        host.startAnalytics();
        assertEquals(map("id", deviceId, "source", "stored"), single("analyticsDeviceID").data);
    }

    @Test
    public void eachLogCallRecordsItsEvent() throws Exception {
        // Each row holds a command, its JSON payload and the record name the command must log. The
        // payload becomes a map through GameHost.toMap before publishing, and the command is the
        // failure message, so a failing row names itself.
        final String[][] calls = {{"logEvent", "{\"n\": \"custom\", \"st1\": \"a\", \"v\": 3}", "custom"},
                {"logCpuEvent", "{}", "CPU"}, {"logInAppPurchaseInUSD", "{\"sku\": \"gems\", \"price\": 1.5}", "IN_APP_PURCHASE_USD"},
                {"logInAppPurchaseEvent", "{\"name\": \"iap\"}", "IN_APP_PURCHASE"},
                {"logTutorialStepCompleted", "{\"stepName\": \"intro\"}", "TUTORIAL_STEP_COMPLETED"},
                {"logMissionStarted", "{\"missionID\": \"m1\"}", "MISSION_STARTED"},
                {"logCurrencySink", "{\"amount\": 5}", "CURRENCY_SINK"},
                {"logCurrencySource", "{\"amount\": 5}", "CURRENCY_SOURCE"},
                {"logAdvertisementShown", "{\"pub_rev\": 0.2}", "AD_SHOWN"},
                {"logAdvertisementClicked", "{}", "AD_CLICKED"},
                {"logAdvertisementShowAttempt", "{}", "AD_SHOW_ATTEMPT"},
                {"logAdvertisementDismissed", "{}", "AD_DISMISSED"},
                {"logAdvertisementOpportunity", "{\"missed\": true}", "AD_OPPORTUNITY"},
                {"logCrossPromoBlocked", "{}", "CROSS_PROMO_BLOCKED"},
                {"logCrossPromoShown", "{}", "CROSS_PROMO_SHOWN"},
                {"logCrossPromoClicked", "{}", "CROSS_PROMO_CLICKED"},
                {"logFirebaseEvent", "{\"eventName\": \"level_up\"}", "FIREBASE_EVENT"}};
        for (String[] call : calls) {
            host.publish(SDK, call[0], GameHost.toMap(new JSONObject(call[1])));
            assertEquals(call[0], call[2], lastLog().getString("name"));
        }
        // One record per command, 17 in all, which also shows that starting analytics logs nothing
        // under this tag. Row 0 (logEvent) puts v at the top level, row 2 (the USD purchase) puts
        // price under data, and the Firebase event name ends up as st1.
        assertEquals(calls.length, logs().size());
        assertEquals(3, logs().get(0).getLong("v"));
        assertEquals(1.5, logs().get(2).getJSONObject("data").getDouble("price"), 0);
        assertEquals("level_up", lastLog().getString("st1"));
    }

    @Test
    public void missionFinishedIsFailedOnlyWithAFailure() throws Exception {
        // A non-empty failure marks the mission failed, with the reason as st2 and extra fields
        // such as hc kept under data; an empty failure counts as completed.
        host.publish(SDK, "logMissionFinished", map("missionID", "m1", "failure", "timeout", "hc", 4));
        assertEquals("MISSION_FAILED", lastLog().getString("name"));
        assertEquals("timeout", lastLog().getString("st2"));
        assertEquals(4, lastLog().getJSONObject("data").getLong("hc"));
        host.publish(SDK, "logMissionFinished", map("missionID", "m1", "failure", ""));
        assertEquals("MISSION_COMPLETED", lastLog().getString("name"));
        assertEquals("m1", lastLog().getJSONObject("data").getString("missionID"));
    }

    @Test
    public void advertisementLoadedAndRevIdDefaultToTrue() throws Exception {
        // When success or synced is absent, the record says true; an explicit false for synced is
        // kept.
        host.publish(SDK, "logAdvertisementLoaded", map("game_placement", "p"));
        assertTrue(lastLog().getJSONObject("data").getBoolean("success"));
        host.publish(SDK, "setRevID", map("revID", "rev-1"));
        assertTrue(lastLog().getJSONObject("data").getBoolean("synced"));
        host.publish(SDK, "setRevID", map("revID", "rev-1", "synced", false));
        assertEquals(false, lastLog().getJSONObject("data").getBoolean("synced"));
    }

    @Test
    public void queriesAnswerAndKeepTheValues() {
        // Start-up events are cleared so that each query's answer is the single event of its
        // action.
        host.published.clear();
        host.publish(SDK, "getSessionID", null);
        host.publish(SDK, "getAnalyticsDeviceID", null);
        host.publish(SDK, "getConfig", null);
        // Each answer matches what is stored: the session ID, the analytics device identifier, and
        // a config of the app's package name with env test, which is also kept under
        // ANALYTICS_ENV.
        assertEquals(single("sessionID").data.get("id"), StringStore.get(StringStore.Key.SESSION_ID));
        assertEquals(host.analytics.getAnalyticsDeviceIdentifier(), single("analyticsDeviceID").data.get("id"));
        assertEquals(map("appName", "org.robolectric.default", "env", "test"), single("config").data);
        assertEquals("test", StringStore.get(StringStore.Key.ANALYTICS_ENV));

        // A revenue ID set by setRevID is both answered by getRevenueID and stored under REV_ID.
        host.publish(SDK, "setRevID", map("revID", "rev-1"));
        host.publish(SDK, "getRevenueID", null);
        assertEquals(map("id", "rev-1"), single("revenueID").data);
        assertEquals("rev-1", StringStore.get(StringStore.Key.REV_ID));
    }

    @Test
    public void identityCommands() throws Exception {
        // setUserID on "#sdk" sets the user ID, while on the analytics channel it sets the rev ID,
        // so the second change reports userID u1 and revID u2. Repeating the same u2 publishes no
        // third change.
        host.publish("#sdk", "setUserID", map("id", "u1"));
        host.publish(SDK, "setUserID", map("id", "u2"));
        host.publish(SDK, "setUserID", map("id", "u2"));
        final List<GluEventBus.Event> changes = host.publishedAs("userIDChanged");
        assertEquals(2, changes.size());
        assertEquals(map("userID", "u1", "revID", "u2"), changes.get(1).data);

        // addIdentity logs its value as st2. The cross-promo account link record carries as userId
        // the u2 set on the analytics channel above.
        host.publish(SDK, "addIdentity", map("idKey", "k", "idValue", "v"));
        assertEquals("ADD_IDENTITY", lastLog().getString("name"));
        assertEquals("v", lastLog().getString("st2"));
        host.publish(SDK, "crossPromoAccountLink", map("srcBundleID", "b", "srcUserID", "u"));
        assertEquals("CROSS_PROMO_ACCOUNT_LINK", lastLog().getString("name"));
        assertEquals("u2", lastLog().getString("userId"));
    }

    @Test
    public void valueUpdatesComeBackAsRequests() {
        // Command fields are renamed in the request: userID to association, field to fieldName,
        // val to fieldValue, type to writeOperation and agg to fieldType. A missing map key gives
        // mapKeyName null. For the DPS update, the association is the analytics device identifier.
        host.publish(SDK, "updatePPSValue", map("userID", "u1", "field", "level", "val", "3",
                "type", "set", "agg", "int", "requestId", "r1"));
        host.publish(SDK, "updateDPSValue", map("field", "device", "val", "x"));
        final List<GluEventBus.Event> requests = host.publishedAs("recordAnalyticsRequest");
        assertEquals(map("association", "u1", "fieldName", "level", "mapKeyName", null, "fieldType", "int",
                "fieldValue", "3", "writeOperation", "set", "requestId", "r1"), requests.get(0).data);
        assertEquals(host.analytics.getAnalyticsDeviceIdentifier(), requests.get(1).data.get("association"));
    }

    @Test
    public void consentCommands() throws Exception {
        // With gdprApplies absent, hasConsent false still logs personalized ads as allowed, after
        // a first record of FIREBASE_UNDER_AGE_USER false. Once gdprApplies is true, the same
        // hasConsent false logs st1 false.
        host.publish(SDK, "updateFirebaseAdsConsentStatus", map("hasConsent", false));
        assertEquals(Arrays.asList("FIREBASE_UNDER_AGE_USER false", "FIREBASE_ALLOW_PERSONALIZED_ADS true"),
                Arrays.asList(logs().get(0).getString("name") + " " + logs().get(0).getString("st1"),
                        lastLog().getString("name") + " " + lastLog().getString("st1")));
        host.publish(SDK, "updateFirebaseAdsConsentStatus", map("gdprApplies", true, "hasConsent", false));
        assertEquals("false", lastLog().getString("st1"));

        // An underAge of "false" publishes no internalTargetedAdsOff, even with other attributes
        // set, while "true" publishes one with empty data. userAgedUp then publishes exactly one
        // internalTargetedAdsOn, and eaTargetedMarketing "no" publishes a second off.
        host.publish(SDK, "setUserConsentAttributes", map("teen", "yes", "underAge", "false"));
        assertTrue(host.publishedAs("internalTargetedAdsOff").isEmpty());
        host.publish(SDK, "setUserConsentAttributes", map("underAge", "true"));
        assertEquals(map(), single("internalTargetedAdsOff").data);
        host.publish(SDK, "userAgedUp", null);
        single("internalTargetedAdsOn");
        host.publish(SDK, "setEATargetedMarketing", map("eaTargetedMarketing", "no"));
        assertEquals(2, host.publishedAs("internalTargetedAdsOff").size());
    }

    @Test
    public void lifecycleSessionAndPushToken() throws Exception {
        // Pause and resume each log a record, and resume publishes no new session ID: the count
        // stays at the one from start.
        host.publish("#eb.lifecycle", "pause", null);
        assertEquals("APP_PAUSE", lastLog().getString("name"));
        host.publish("#eb.lifecycle", "resume", null);
        assertEquals("APP_RESUME", lastLog().getString("name"));
        assertEquals(1, host.publishedAs("sessionID").size());

        // A push token set directly on the analytics object is published on the bus.
        host.analytics.setPushToken("t1");
        assertEquals(map("pushToken", "t1"), single("publishPushToken").data);
        host.publish("#eb.lifecycle", "destroy", null);
        assertEquals(map("name", "GluAnalytics"), single("destroyed").data);
        // After destroy, getSessionID gets no answer, so the sessionID count stays at one.
        host.publish(SDK, "getSessionID", null);
        assertEquals(1, host.publishedAs("sessionID").size());
    }

    @Test
    public void unknownActionIsRefusedOnlyOnItsOwnChannel() {
        // An unknown action on the shared lifecycle or "#sdk" channels is ignored silently. One on
        // the analytics channel logs an UnsupportedOperationException under the GluEventBus tag.
        host.publish("#eb.lifecycle", "unknown", null);
        host.publish("#sdk", "unknown", null);
        assertTrue(ShadowLog.getLogsForTag("GluEventBus").isEmpty());
        host.publish(SDK, "unknown", null);
        assertTrue(ShadowLog.getLogsForTag("GluEventBus").get(0).throwable
                instanceof UnsupportedOperationException);
    }
}

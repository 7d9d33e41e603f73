/*
 * The example: the game's start under Robolectric. Reads a config JSON file (-Dconfig) and an
 * events file (-Devents, one JSON object a line, see GameHost.run), starts both sides, runs each
 * line and prints what came back: events on the bus, calls the native side received, and the
 * analytics log lines.
 */
package gamehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunExample {
    private int mEventsPrinted;
    private int mCallsPrinted;
    private int mLogsPrinted;

    @Test
    public void run() throws Exception {
        final String config = new String(Files.readAllBytes(
                Paths.get(System.getProperty("config", "example/config.json"))), "UTF-8");
        final List<String> lines = Files.readAllLines(
                Paths.get(System.getProperty("events", "example/events.jsonl")));

        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GameHost host = new GameHost(activity);
        System.out.println("> start ads and analytics");
        host.startAds(config);
        host.startAnalytics();
        print(host);
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            host.run(new JSONObject(line));
            shadowOf(Looper.getMainLooper()).idle();
            print(host);
        }
        System.out.println("> stop");
        host.stop();
        print(host);
    }

    private void print(GameHost host) {
        for (; mEventsPrinted < host.published.size(); mEventsPrinted++) {
            System.out.println("  bus: " + host.published.get(mEventsPrinted));
        }
        for (; mCallsPrinted < ShadowGluAdsNativeBridge.calls.size(); mCallsPrinted++) {
            System.out.println("  native: " + ShadowGluAdsNativeBridge.calls.get(mCallsPrinted));
        }
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GluAnalytics");
        for (; mLogsPrinted < logs.size(); mLogsPrinted++) {
            System.out.println("  log: " + logs.get(mLogsPrinted).msg);
        }
    }
}

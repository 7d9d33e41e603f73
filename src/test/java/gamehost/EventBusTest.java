/*
 * Checks GluEventBus delivery directly, without the host, and the defaults and number conversions
 * of ConfigUtil's map reads.
 */
package gamehost;

import static org.junit.Assert.assertEquals;

import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.util.ConfigUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bus and config reads that every job rests on. */
public class EventBusTest extends HostTest {

    @Test
    public void deliversByChannelPastAFailingHandler() {
        final GluEventBus bus = new GluEventBus();
        final List<String> got = new ArrayList<>();
        // This throwing handler on "#a" must not stop delivery to the next subscriber.
        bus.subscribe(GluEventBus.GLOBAL_TOKEN, "@failing", Arrays.asList("#a"), (b, t, id, e) -> {
            throw new IllegalStateException("broken");
        });
        final Object token = bus.subscribe(GluEventBus.GLOBAL_TOKEN, "@a", Arrays.asList("#a", "#b"),
                (b, t, id, e) -> {
                    got.add(id + " " + e.action);
                    b.unsubscribe(t);
                });
        // The publisher's own subscription receives events. "#c" matches no channel, and "#a"
        // reaches @a, which then unsubscribes, so "#b" is never delivered and got holds one entry.
        bus.publish(token, new GluEventBus.Event("#c", "other", null, null));
        bus.publish(token, new GluEventBus.Event("#a", "first", null, null));
        bus.publish(token, new GluEventBus.Event("#b", "second", null, null));
        assertEquals(Arrays.asList("@a first"), got);
    }

    @Test
    public void configReadsGiveDefaultsForNullMapsAndMissingKeys() {
        // A null map, a missing key or a null value gives the default. A stored 5.0 reads as
        // integer 5, and an integer 2 reads as long 2L.
        assertEquals("d", ConfigUtil.getString(null, "k", "d"));
        assertEquals(true, ConfigUtil.getBoolean(map(), "k", true));
        assertEquals(7, ConfigUtil.getInteger(null, "k", 7));
        assertEquals(null, ConfigUtil.getNullableLong(map("k", null), "k", null));
        assertEquals(map(), ConfigUtil.getMap(null, "k", map()));
        assertEquals(5, ConfigUtil.getInteger(map("k", 5.0), "k", 0));
        assertEquals(2L, ConfigUtil.getLong(map("k", 2), "k"));
    }
}

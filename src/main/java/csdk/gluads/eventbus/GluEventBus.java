package csdk.gluads.eventbus;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process publish/subscribe by channel. SHARED is the one bus of the program: the ads and
 * analytics handlers and the host meet on it.
 */
public class GluEventBus {
    public static final Object GLOBAL_TOKEN = "global";
    public static final GluEventBus SHARED = new GluEventBus();

    public interface IEventHandler {
        void handleEvent(GluEventBus eventBus, Object token, String handlerId, Event event)
                throws Exception;
    }

    public static class Event {
        public String channel;
        public String action;
        /** The channel to answer on, or null. */
        public String responseChannel;
        public Map<String, Object> data;

        public Event() {
        }

        public Event(String channel, String action, String responseChannel,
                     Map<String, Object> data) {
            this.channel = channel;
            this.action = action;
            this.responseChannel = responseChannel;
            this.data = data;
        }

        @Override
        public String toString() {
            return channel + " " + action + (responseChannel != null ? " -> " + responseChannel : "")
                    + " " + data;
        }
    }

    private static class Subscription {
        final String handlerId;
        final List<String> channels;
        final IEventHandler handler;

        Subscription(String handlerId, List<String> channels, IEventHandler handler) {
            this.handlerId = handlerId;
            this.channels = channels;
            this.handler = handler;
        }
    }

    private final Map<Object, Subscription> mSubscriptions = new LinkedHashMap<>();
    private int mLastToken;

    /** Returns the new subscription's token; the parent token only names who subscribes. */
    public synchronized Object subscribe(Object parentToken, String handlerId,
                                         List<String> channels, IEventHandler handler) {
        final Object token = handlerId + "#" + (++mLastToken);
        mSubscriptions.put(token, new Subscription(handlerId, new ArrayList<>(channels), handler));
        return token;
    }

    public synchronized void unsubscribe(Object token) {
        mSubscriptions.remove(token);
    }

    /**
     * Delivers the event to every handler subscribed to its channel, outside the lock, so a
     * handler may publish or unsubscribe meanwhile. One handler's exception does not stop the
     * others.
     */
    public void publish(Object token, Event event) {
        final List<Map.Entry<Object, Subscription>> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Object, Subscription> e : mSubscriptions.entrySet()) {
                if (e.getValue().channels.contains(event.channel)) {
                    targets.add(e);
                }
            }
        }
        for (Map.Entry<Object, Subscription> target : targets) {
            final Subscription subscription = target.getValue();
            synchronized (this) {
                if (!mSubscriptions.containsKey(target.getKey())) {
                    continue;
                }
            }
            try {
                subscription.handler.handleEvent(this, target.getKey(), subscription.handlerId, event);
            } catch (Exception e) {
                Log.e("GluEventBus", subscription.handlerId + " failed on " + event, e);
            }
        }
    }
}

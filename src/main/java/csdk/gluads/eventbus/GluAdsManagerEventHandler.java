/*
 * Handles cross-promotion checks for a single ad type; the type is appended to both the handler ID
 * and the channel, so each type needs its own instance. subscribe registers on that channel under
 * the global token and must run before loadAdOnCrossPromoTargetAppCheck or onDestroy, because both
 * use the bus it stores. A load request publishes a target-app check to the central services
 * channel, naming this instance's channel in the event. A response arriving on that channel
 * updates the set of blocked placements, then calls directLoad, which subclasses override and
 * which does nothing here.
 */
package csdk.gluads.eventbus;

import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Channel and handler ids are suffixed with the ad type, so there needs to be one instance
 * of this class per ad type.
 */
public class GluAdsManagerEventHandler implements GluEventBus.IEventHandler {

    // constants
    private static final String PREFIX_HANDLER = "@csdk.gluAdsManager";
    private static final String PREFIX_CHANNEL = "#csdk.gluAdsManager";
    private static final String CHANNEL_GLUCENTRALSERVICES = "#csdk.gluCentralServices";

    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private GluEventBus mEventBus;
    private Object mToken;
    private String mHandler;
    private String mChannel;
    /**
     * Used as a set: only the keys matter, and every stored value is true.
     */
    private ConcurrentHashMap<String, Boolean> mCrossPromotionsBlocked;

    protected GluAdsManagerEventHandler(String adType) {
        mChannel = PREFIX_CHANNEL + adType;
        mHandler = PREFIX_HANDLER + adType;
        // Stays the global token until subscribe replaces it with the one the bus returns.
        mToken = GluEventBus.GLOBAL_TOKEN;
        mCrossPromotionsBlocked = new ConcurrentHashMap<>();
    }

    public void subscribe(final GluEventBus eventBus) {
        mEventBus = eventBus;
        mToken = eventBus.subscribe(
                GluEventBus.GLOBAL_TOKEN,
                mHandler,
                Arrays.asList(mChannel),
                this);
    }

    protected boolean isCrossPromoBlocked(String placementName) {
        // True only if the last response for this placement had status "blocked".
        return mCrossPromotionsBlocked.keySet().contains(placementName);
    }

    /**
     * Called after every check response that names a placement, whether it is blocked or not.
     */
    protected void directLoad(String placementName, final Map<String, Object> extra) { }

    //Create and publish an event to the bus
    protected void loadAdOnCrossPromoTargetAppCheck(
            String placementName, String campaignName, final Map<String, Object> extra) {

        Map<String, Object> evtData = Common.createMap();
        evtData.put("placementName", placementName);
        evtData.put("campaignName", campaignName);
        if (extra != null) {
            evtData.put("extra", extra);
        }

        // mEventBus is null until subscribe runs.
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_GLUCENTRALSERVICES,
                "requestCrossPromoTargetAppCheck",
                mChannel,
                evtData
        ));
    }

    @Override
    public void handleEvent(
            final GluEventBus eventBus,
            final Object token,
            final String handlerId,
            final GluEventBus.Event evt
    ) throws Exception {

        // Events on any other channel are ignored.
        if (!mChannel.equals(evt.channel)) {
            return;
        }

        switch (evt.action) {
            case "responseCrossPromoTargetAppCheck":
                final String placementName =
                        ConfigUtil.getString(evt.data, "placementName", null);
                final Map<String, Object> extra =
                        ConfigUtil.getMap(evt.data, "extra", null);
                // A missing status becomes "", which counts as not blocked. The match ignores
                // case, so "BLOCKED" counts as blocked.
                final boolean blocked =
                        ConfigUtil.getString(evt.data, "status", "")
                                .equalsIgnoreCase("blocked");

                mLog.d("GluAds: responseCrossPromoTargetAppCheck", evt.data.toString());
                // A response without a placement name changes nothing and triggers no load. A
                // blocked placement is still passed to directLoad, which can consult
                // isCrossPromoBlocked.
                if (placementName != null) {
                    if (blocked) {
                        mCrossPromotionsBlocked.put(placementName, true);
                    } else {
                        mCrossPromotionsBlocked.remove(placementName);
                    }
                    directLoad(placementName, extra);
                }
                break;
            default:
                break;
        }
    }

    public void onDestroy() {
        // Hands the bus the token it returned at subscribe.
        mEventBus.unsubscribe(mToken);
    }
}

/*
 * Fans each IAdvertising call out to the registered managers in the order they were added. Their
 * listener callbacks come back through one relay listener, which passes them to the bus event
 * handler and then to the game's listener. isLoaded and getReward stop at the first manager with
 * an answer. The privacy status is held once received: init handlers registered before it wait in
 * a map keyed by SDK and each runs once, while privacy callbacks run on every update. A load for a
 * placement in its ad type's cross-promotion mapping first goes through a per-type handler on the
 * event bus.
 */
package csdk.gluads.impl;

import csdk.gluads.Consts;
import csdk.gluads.CustomAction;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluAdsEventHandler;
import csdk.gluads.eventbus.GluAdsManagerEventHandler;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.util.IAction1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IAdvertising the game gets: forwards each call to the SDK managers, and hands their events
 * to the bus handler and to the game's listener. Keeps the privacy status and what waits for it.
 */
public class AdvertisingImpl implements IAdvertising {
    private final GluEventBus mEventBus;
    /**
     * Copy-on-write, so each fan-out loop walks a snapshot and a manager added meanwhile cannot
     * break the iteration.
     */
    private final List<IAdvertising> mManagers = new CopyOnWriteArrayList<>();
    private final Map<String, String> mPrivacyStages = new ConcurrentHashMap<>();
    /**
     * At most one waiting handler per SDK name; emptied when a privacy status arrives.
     */
    private final Map<String, IAction1<PrivacyStatus>> mInitHandlers = new ConcurrentHashMap<>();
    /**
     * Run on every privacy status update; nothing removes them.
     */
    private final List<IAction1<PrivacyStatus>> mPrivacyCallbacks = new CopyOnWriteArrayList<>();
    /** Per ad type: placement to cross-promotion campaign. */
    private final Map<String, Map<String, String>> mCrossPromoMappings = new ConcurrentHashMap<>();
    /**
     * One handler per ad type, made on the first load that needs one and destroyed in destroy.
     */
    private final Map<String, CrossPromoHandler> mCrossPromoHandlers = new ConcurrentHashMap<>();
    /**
     * Null until internal_updatePrivacyStatus first runs; volatile so addPrivacyCallback can read
     * it without the lock.
     */
    private volatile PrivacyStatus mPrivacyStatus;
    private volatile GluAdsEventHandler mEventHandler;
    private volatile IAdvertisingListener mListener;

    /**
     * Set on every manager by addManager, so all manager events pass through here. Each method
     * reads the volatile fields once into a local, so a field set to null between the check and
     * the call cannot cause a null call.
     */
    private final IAdvertisingListener mManagerListener = new IAdvertisingListener() {
        @Override
        public void onCustomActionReceived(CustomAction action) {
            final IAdvertisingListener listener = mListener;
            if (listener != null) {
                // Custom actions go only to the game listener, not to the bus handler.
                listener.onCustomActionReceived(action);
            }
        }

        @Override
        public void onPlacementEvent(PlacementEvent evt) {
            // The bus handler gets each event before the game's listener.
            final GluAdsEventHandler handler = mEventHandler;
            if (handler != null) {
                handler.onPlacementEvent(evt);
            }
            final IAdvertisingListener listener = mListener;
            if (listener != null) {
                listener.onPlacementEvent(evt);
            }
        }

        @Override
        public void onRewardReceived(Reward reward) {
            final GluAdsEventHandler handler = mEventHandler;
            if (handler != null) {
                handler.onRewardReceived(reward);
            }
            final IAdvertisingListener listener = mListener;
            if (listener != null) {
                listener.onRewardReceived(reward);
            }
        }
    };

    public AdvertisingImpl(GluEventBus eventBus) {
        mEventBus = eventBus;
    }

    /** Null is skipped. */
    public void addManager(IAdvertising manager) {
        // The relay listener is set before the manager is listed, so it is in place before any
        // fan-out reaches the manager.
        if (manager != null) {
            manager.setAdvertisingListener(mManagerListener);
            mManagers.add(manager);
        }
    }

    /**
     * Null stops relaying to the bus; the game's listener still gets events.
     */
    public void setEventHandler(GluAdsEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /** The bus handler, for the host's calls that no bus command makes. */
    public GluAdsEventHandler getEventHandler() {
        return mEventHandler;
    }

    public void setPrivacyStage(String sdk, String stage) {
        mPrivacyStages.put(sdk, stage);
    }

    /** Run with every privacy status received, at once if one is known. */
    public void addPrivacyCallback(IAction1<PrivacyStatus> callback) {
        // Added before the status is read: if a status arrives in between, the callback may run
        // twice with it but is never missed, because the update either finds it in the list or has
        // already set the status read on the next line.
        mPrivacyCallbacks.add(callback);
        final PrivacyStatus status = mPrivacyStatus;
        if (status != null) {
            callback.apply(status);
        }
    }

    /** Run once, with the first privacy status. */
    public synchronized void setInitHandler(String sdk, IAction1<PrivacyStatus> initHandler) {
        // Shares the lock with internal_updatePrivacyStatus, so a handler is either run here with
        // a known status or queued before that update drains the map; none is left waiting. A
        // handler run here runs while the lock is held.
        if (mPrivacyStatus != null) {
            initHandler.apply(mPrivacyStatus);
        } else {
            // A second handler for the same SDK before any status replaces the first, which then
            // never runs.
            mInitHandlers.put(sdk, initHandler);
        }
    }

    // IAdvertising
    @Override
    public void setAdvertisingListener(IAdvertisingListener adsListener) {
        // Events raised before a listener is set reached only the bus handler and are not
        // replayed.
        mListener = adsListener;
    }

    @Override
    public void destroy() {
        // Order: managers, then cross-promotion handlers, then the bus handler. The managers stay
        // listed.
        for (IAdvertising manager : mManagers) {
            manager.destroy();
        }
        for (CrossPromoHandler handler : mCrossPromoHandlers.values()) {
            handler.onDestroy();
        }
        // Cleared so that a later cross-promotion load creates and subscribes a new handler.
        mCrossPromoHandlers.clear();
        final GluAdsEventHandler handler = mEventHandler;
        if (handler != null) {
            handler.onDestroy();
        }
    }

    @Override
    public void onResume() {
        for (IAdvertising manager : mManagers) {
            manager.onResume();
        }
    }

    @Override
    public void onPause() {
        for (IAdvertising manager : mManagers) {
            manager.onPause();
        }
    }

    /** A placement in its ad type's cross-promotion mapping is checked on the bus first. */
    @Override
    public void load(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        // Example: with mapping interstitial to {p: campA}, load("interstitial", "p", m) goes to
        // the cross-promotion check for campA, while placement q, or any ad type without a
        // mapping, goes straight to the managers.
        final Map<String, String> mapping = mCrossPromoMappings.get(adSegment);
        final String campaign = mapping != null ? mapping.get(adPlacement) : null;
        if (campaign == null) {
            loadFromManagers(adSegment, adPlacement, adMetaData);
            return;
        }
        CrossPromoHandler handler = mCrossPromoHandlers.get(adSegment);
        // A handler is subscribed to the bus only when created; later loads of the same type reuse
        // it.
        if (handler == null) {
            handler = new CrossPromoHandler(adSegment);
            handler.subscribe(mEventBus);
            mCrossPromoHandlers.put(adSegment, handler);
        }
        handler.check(adPlacement, campaign, adMetaData);
    }

    private void loadFromManagers(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        for (IAdvertising manager : mManagers) {
            manager.load(adSegment, adPlacement, adMetaData);
        }
    }

    @Override
    public boolean isLoaded(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        for (IAdvertising manager : mManagers) {
            // Managers after the first that answers true are not asked.
            if (manager.isLoaded(adSegment, adPlacement, adMetaData)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void show(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        // Sent to every manager, not only one that reported the placement loaded.
        for (IAdvertising manager : mManagers) {
            manager.show(adSegment, adPlacement, adMetaData);
        }
    }

    @Override
    public void discard(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        for (IAdvertising manager : mManagers) {
            manager.discard(adSegment, adPlacement, adMetaData);
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties) {
        for (IAdvertising manager : mManagers) {
            manager.setCustomProperties(customProperties);
        }
    }

    @Override
    public Reward getReward(String adSegment, String adPlacement) {
        // Manager order decides: the first non-null reward is returned, null if none has one.
        for (IAdvertising manager : mManagers) {
            final Reward reward = manager.getReward(adSegment, adPlacement);
            if (reward != null) {
                return reward;
            }
        }
        return null;
    }

    @Override
    public void onAdvertisementClick(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        for (IAdvertising manager : mManagers) {
            manager.onAdvertisementClick(adSegment, adPlacement, adMetaData);
        }
    }

    @Override
    public void onAdvertisementImpression(String adSegment, String adPlacement, Map<String, Object> adMetaData) {
        for (IAdvertising manager : mManagers) {
            manager.onAdvertisementImpression(adSegment, adPlacement, adMetaData);
        }
    }

    @Override
    public void setUserIdentifier(String playerId, Map<String, Object> mediationOptions) {
        for (IAdvertising manager : mManagers) {
            manager.setUserIdentifier(playerId, mediationOptions);
        }
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> frequencyMap) {
        for (IAdvertising manager : mManagers) {
            manager.internal_updateAdsFrequency(frequencyMap);
        }
    }

    @Override
    public void internal_setGemsData(String jsonGemsDataString, Map<String, Object> customDataMap) {
        for (IAdvertising manager : mManagers) {
            manager.internal_setGemsData(jsonGemsDataString, customDataMap);
        }
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewardsMap) {
        for (IAdvertising manager : mManagers) {
            manager.internal_updateRewardList(rewardsMap);
        }
    }

    /** Keeps the status, runs the pending init handlers, then every privacy callback. */
    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
        final List<IAction1<PrivacyStatus>> initHandlers;
        synchronized (this) {
            // The status is set and the pending handlers are drained under the lock setInitHandler
            // takes; the drained handlers then run outside it.
            mPrivacyStatus = privacyStatus;
            initHandlers = new ArrayList<>(mInitHandlers.values());
            mInitHandlers.clear();
        }
        for (IAction1<PrivacyStatus> initHandler : initHandlers) {
            initHandler.apply(privacyStatus);
        }
        for (IAction1<PrivacyStatus> callback : mPrivacyCallbacks) {
            callback.apply(privacyStatus);
        }
        // Managers get the status last, after every init handler and callback has run.
        for (IAdvertising manager : mManagers) {
            manager.internal_updatePrivacyStatus(privacyStatus);
        }
    }

    @Override
    public void internal_updateCrossPromotion(String adType, Map<String, String> placementMapping,
                                              Map<String, String> impressionMapping) {
        // Replaces the type's earlier mapping, and load reads it from here; placementMapping must
        // not be null, as ConcurrentHashMap rejects null values. The impression mapping is only
        // forwarded.
        mCrossPromoMappings.put(adType, placementMapping);
        for (IAdvertising manager : mManagers) {
            manager.internal_updateCrossPromotion(adType, placementMapping, impressionMapping);
        }
    }

    @Override
    public void internal_onNewSession() {
        for (IAdvertising manager : mManagers) {
            manager.internal_onNewSession();
        }
    }

    /** One ad type's cross-promotion check; the load runs on the answer. */
    private class CrossPromoHandler extends GluAdsManagerEventHandler {
        private final String mAdType;

        CrossPromoHandler(String adType) {
            super(adType);
            mAdType = adType;
        }

        void check(String placementName, String campaignName, Map<String, Object> extra) {
            loadAdOnCrossPromoTargetAppCheck(placementName, campaignName, extra);
        }

        /**
         * Overrides the base class's load step: a placement that isCrossPromoBlocked reports gets
         * a SHOW_BLOCKED placement event through the relay listener, so both the bus handler and
         * the game hear of it, instead of a load.
         */
        @Override
        protected void directLoad(String placementName, Map<String, Object> extra) {
            if (isCrossPromoBlocked(placementName)) {
                // No error and a texture value of 0.
                mManagerListener.onPlacementEvent(new PlacementEvent(mAdType, placementName,
                        Consts.PLACEMENT_STATUS_SHOW_BLOCKED, null, extra, 0));
            } else {
                loadFromManagers(mAdType, placementName, extra);
            }
        }
    }
}

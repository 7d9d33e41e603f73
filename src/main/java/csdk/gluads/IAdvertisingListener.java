/*
 * Receives custom actions, placement status events and rewards from a manager.
 */
package csdk.gluads;

public interface IAdvertisingListener {
    void onCustomActionReceived(CustomAction action);

    void onPlacementEvent(PlacementEvent evt);

    void onRewardReceived(Reward reward);
}

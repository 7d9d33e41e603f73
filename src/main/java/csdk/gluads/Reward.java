/*
 * Immutable record of a granted reward: identifier, ad type, item and amount, the placement it
 * came from and the mediation network, which the tests pass as null.
 */
package csdk.gluads;

public class Reward {
    public final String identifier;
    public final String advertisementType;
    public final String item;
    public final int amount;
    public final String placement;
    public final String mediationNetwork;

    public Reward(String identifier, String advertisementType, String item, int amount,
                  String placement, String mediationNetwork) {
        this.identifier = identifier;
        this.advertisementType = advertisementType;
        this.item = item;
        this.amount = amount;
        this.placement = placement;
        this.mediationNetwork = mediationNetwork;
    }
}

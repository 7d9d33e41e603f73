/*
 * Immutable holder of the one string naming a custom action.
 */
package csdk.gluads;

public class CustomAction {
    public final String action;

    public CustomAction(String action) {
        this.action = action;
    }
}

/*
 * A one-argument callback with no result, used for privacy status handlers.
 */
package csdk.gluads.util;

public interface IAction1<T> {
    void apply(T value);
}

/*
 * Wraps a value in an already completed Future, so get returns it at once.
 */
package csdk.gluads.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class Futures {
    public static <T> Future<T> successful(T value) {
        return CompletableFuture.completedFuture(value);
    }
}

/*
 * Makes a YLogger named after the given class's simple name.
 */
package csdk.gluads.util.log;

public class YLoggerFactory {
    public static YLogger getLogger(Class<?> clazz) {
        return new YLogger(clazz.getSimpleName());
    }
}

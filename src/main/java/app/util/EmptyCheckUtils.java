/*
 * Tests whether a character sequence is null or zero-length.
 */
package app.util;

@SuppressWarnings("unused")
public final class EmptyCheckUtils {
    
    public static boolean isNullOrEmpty(CharSequence csq) {
        return csq == null || csq.length() == 0;
    }
}

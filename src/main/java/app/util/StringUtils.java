package app.util;

@SuppressWarnings({"unused", "Since15"})
public final class StringUtils {
    /**
     * 判断字符串为空，{@code null} 或者 空字符串 ""
     * @return 就算为 抽象层的字符串为空，也统一认为为空
     */
    public static boolean isEmpty(final CharSequence str) {
        // Converts to String first, so the length of the toString result decides.
        return str == null || str.toString().length() == 0;
    }
}

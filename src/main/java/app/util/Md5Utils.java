/*
 * Hashes a string with MD5 and formats the 16-byte digest as 32 lowercase hex characters,
 * returning an empty string if MD5 is unavailable.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * 用于获取一个String的md5值
     * @param string 原始字符串
     * @return 小写十六进制的 md5 值
     */

    public static String md5(String string) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // Encodes with the platform default charset, so non-ASCII input hashes the same only
            // where that charset matches.
            md5.update(string.getBytes());
            return toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 16进制表示的字符
     */
    public static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 用字节数组计算十六进制字符串
     *
     * @param bytes byte 数组
     * @return 十六进制字符串
     */
    public static String toHex(byte[] bytes) {

        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (int j = 0; j < bytes.length; j++) {
            // Masking keeps signed bytes from giving negative indexes: byte 0xAB gives 10 then 11,
            // appending "ab".
            result.append(HEX_DIGITS[(bytes[j] & 0xf0) >>> 4]);
            result.append(HEX_DIGITS[bytes[j] & 0xf]);
        }
        return result.toString();
    }
}

// Stand-in for anet (Alibaba's network SDK that comes with Umeng push), which is not served here:
// the one helper the app calls.
package anet.channel.util;

public class StringUtils {

    /**
     * The bytes as upper-case hex, two digits each ("FFD8FFE0"); null for null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            hex.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return hex.toString();
    }
}

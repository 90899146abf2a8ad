/*
 * Returns the lower-case initial of the first character of a string. A Chinese character is
 * encoded to its two GB2312 bytes, turned into a number and looked up among the ranges in
 * SEGMENT_CODES; any other first character is returned as it is. One shared instance is created
 * lazily by the holder class.
 */
package com.quaneno.oa.biz.oa.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转首字母工具类
 */
public class PinyinInitials {

    /**
     * 声母分段编码
     */
    private static final int[] SEGMENT_CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * 声母分段值
     */
    private static final String[] INITIALS = {"a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z"};

    private static class InstanceHolder {

        private static final PinyinInitials INSTANCE = new PinyinInitials();
    }

    public static PinyinInitials getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PinyinInitials() {

    }

    public String getInitial(String chinese) {
        if (chinese == null || chinese.trim().length() == 0) {
            return "";
        }

        // Decoding the GB2312 bytes as ISO8859-1 maps each byte to one char, so a two-byte
        // character becomes two chars whose values are the raw byte values.
        String initial = convertCharset(chinese, "GB2312", "ISO8859-1");
        if (initial.length() > 1) { //判断首字母否为汉字
            // For example, chars 176 and 161 give (176-160)*100 + (161-160) = 1601, which falls in
            // the first range and returns "a"; ASCII text gives negative values and takes the else
            // branch.
            int ascii = (initial.charAt(0) - 160) * 100 + (initial.charAt(1) - 160);
            if (ascii > 1600 && ascii < 5590) { //根据区位码求声母
                for (int i = 0; i < INITIALS.length; i++) {
                    // SEGMENT_CODES has one more entry than INITIALS, so i+1 stays in bounds, and
                    // since the ranges are ascending and contiguous, every value from 1601 to 5589
                    // returns inside the loop.
                    if ((ascii >= SEGMENT_CODES[i]) && (ascii < SEGMENT_CODES[i + 1])) {
                        initial = INITIALS[i]; //遍历分段编码
                        return initial;
                    }
                }
            } else {  //非汉字，则取出其第一个字符，即可能为字母或数字
                // Re-encoding restores the original characters, so "abc" returns "a"; a
                // one-character input never reaches this branch and is returned as it is.
                initial = convertCharset(initial, "ISO8859-1", "GB2312").substring(0, 1);
            }
        }
        return initial;
    }

    /**
     * 字符串编码转换
     *
     * @param src       要转换编码的字符串
     * @param srcCode   原编码
     * @param charsCode 目标编码
     * @return 转换编码后的字符串
     */
    private String convertCharset(String src, String srcCode, String charsCode) {
        try {
            src = new String(src.getBytes(srcCode), charsCode);
        } catch (UnsupportedEncodingException ex) {
            // If the charset is unsupported, the input is returned unchanged.
            System.out.println("字符串编码转换异常：" + ex.getMessage());
        }
        return src;
    }

}

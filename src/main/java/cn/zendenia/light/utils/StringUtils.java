/*
 * Blank checks that work on any CharSequence.
 */
package cn.zendenia.light.utils;

/**
 * 字符串判断：null、空串或只含空白都算空白。
 */
public class StringUtils {

    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            // Character.isWhitespace covers tabs and line breaks but not the no-break space
            // U+00A0, so a string made of those counts as not blank.
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }
}

/*
 * Stand-in for trinea-android-common's StringUtils, which no registry serves: only the members this
 * app calls.
 */
package cn.trinea.android.common.util;

public class StringUtils {

    /** True for null, an empty string or one of white space alone. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}

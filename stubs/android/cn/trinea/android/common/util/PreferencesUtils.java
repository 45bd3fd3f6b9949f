/*
 * Stand-in for trinea-android-common's PreferencesUtils, which no registry serves: only the members
 * this app calls. Strings are kept in the app's own SharedPreferences.
 */
package cn.trinea.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The string saved under key, or null when there is none. */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static boolean putString(Context context, String key, String value) {
        return preferences(context).edit().putString(key, value).commit();
    }
}

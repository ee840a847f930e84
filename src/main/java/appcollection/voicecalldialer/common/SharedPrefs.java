/*
 * Wraps one private SharedPreferences file in static helpers, keyed by the string constants
 * declared here. Each typed save overload writes one value and commits it before returning. Each
 * getter has a variant with a fixed fallback (false, empty string or zero) and one that takes a
 * caller-supplied default. clearPrefs wipes the file but keeps the device id entry.
 */
package appcollection.voicecalldialer.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    /**
     * Every helper opens this one file name; changing it leaves values already written under the
     * old name unreachable.
     */
    private static String SHARED_PREFS_FILE_NAME = "call_detail";

    public static final String URL_INDEX = "URL_INDEX";
    public static final String AD_INDEX = "ad_index";
    public static final String AD_OFFLINE_DATA = "ad_offline_data";
    public static final String DEVICE_ID = "device_id";

    public static final String ProfileId = "ProfileId";
    public static final String AccessToken = "AccessToken";
    public static final String SPLASH_AD_DATA = "splash_ad_data";
    public static final String FULL_AD_IMAGE = "full_ad_image";
    public static final String ITEM_SIZE = "item_size";
    public static final String COUNT = "more_app_count";

    // call Blocker

    public static String IS_IN_NORMAL_MODE = "is_in_normal_mode";
    public static String IS_IN_VIBRATE_MODE = "is_in_vibrate_mode";
    public static String IS_IN_SILENT_MODE = "is_in_silent_mode";
    public static String IS_ONLY_WHEN_LOCKED = "is_only_when_locked";
    public static String IS_DND_MODE = "is_dnd_mode";
    public static String All_APPS = "all_apps";
    public static String IS_CALL_SERVICE_START = "is_call_service_start";
    public static String IS_MSG_SERVICE_START = "is_msg_service_start";
    public static String DATE_FROM = "date_from";
    public static String DATE_TO = "date_to";
    public static String TIME_FROM = "time_from";
    public static String TIME_TO = "time_to";

    // flash call


    public static String FLASH_COUNT = "flash_count";
    public static String FLASH_ON_DELAY = "flash_on_delay";
    public static String FLASH_OFF_DELAY = "flash_off_delay";
    public static String BATTERY_PERCENT = "battery_percent";
    public static String IS_SCREEN_OFF = "is_screen_off";

    /**
     * Opened in private mode, so only this app can read the file; Android returns the same cached
     * instance for a given name.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Lets callers tell a stored false or zero from a key that was never written.
     */
    public static boolean contain(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    /**
     * Reads the device id before clearing and writes it back afterwards. If none was stored,
     * getString's fallback is written, so the key exists after clearing either way.
     */
    public static void clearPrefs(Context context) {
        String sIMEI = getString(context, DEVICE_ID);
        getPrefs(context).edit().clear().commit();
        save(context, DEVICE_ID, sIMEI);
    }

    /**
     * commit writes synchronously on the calling thread, so heavy use from the main thread blocks
     * it until the disk write finishes.
     */
    public static void savePref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultvalue) {
        return getPrefs(context).getBoolean(key, defaultvalue);
    }


    /**
     * Java chooses the overload by argument type: save(ctx, FLASH_COUNT, 3) stores an int, and
     * reading that key with getLong or getFloat would throw ClassCastException.
     */
    public static void save(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }


    /**
     * Values stored here must be read back with getInt.
     */
    public static void save(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void save(Context context, String key, float value) {
        getPrefs(context).edit().putFloat(key, value).commit();
    }

    public static float getFloat(Context context, String key) {
        return getPrefs(context).getFloat(key, 0);
    }

    public static float getFloat(Context context, String key, float defaultvalue) {
        return getPrefs(context).getFloat(key, defaultvalue);
    }

    /**
     * Values stored here must be read back with getLong.
     */
    public static void save(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }

    public static long getLong(Context context, String key, long defaultvalue) {
        return getPrefs(context).getLong(key, defaultvalue);
    }

    /**
     * After removal contain returns false, so the next default-seeding call in Share writes that
     * key's default again.
     */
    public static void removeKey(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }

}

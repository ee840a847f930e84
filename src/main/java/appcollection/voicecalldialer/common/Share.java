/*
 * Holds app-wide mutable state shared through static fields: ad and app lists, a block list,
 * screen size, flags and one progress dialog. It also defines string constants used as preference
 * keys. It seeds default settings through SharedPrefs, writing only keys that are not yet stored.
 * Its permission helpers query the current grant state and return a boolean. RestartApp runs them
 * in a fixed order and relaunches the app at the first group that is not fully granted.
 */
package appcollection.voicecalldialer.common;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import appcollection.voicecalldialer.model.AdModel;
import appcollection.voicecalldialer.model.BlockModel;
import appcollection.voicecalldialer.model.CategoryModel;
import appcollection.voicecalldialer.model.SubCatModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Every member is static, so each value lives for the whole process and is seen by all callers at
 * once.
 */
public class Share {
    public static String key_blocklist = "blocklist";
    public static int AD_index;
    public static String key_pdtitle = "key_pdtitle";
    public static String key_contact = "contact";
    public static String key_mdataarray = "key_mdataaarya";
    public static int screenWidth = 0, screenHeight = 0;
    public static ArrayList<AdModel> full_ad = new ArrayList<>();
    /**
     * The call repeat count starts at 0 and the SMS repeat count at 1.
     */
    public static int lastRepeat_no = 0;
    public static int lastRepeat_no_sms = 1;
    public static boolean is_start = false;
    public static int my_photos_position = 0;
    public static boolean flash = false;
    /**
     * Evaluated once, when the class is first loaded, by joining the external storage path and a
     * folder name with the platform separator.
     */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "Pregnancy Test";
    public static Bitmap SAVED_IMAGE = null;
    public static ArrayList<SubCatModel> more_apps_data = new ArrayList<>();
    public static ArrayList<BlockModel> blocknumberlist = new ArrayList<>();
    public static ArrayList<CategoryModel> al_app_center_data = new ArrayList<>();
    public static ArrayList<CategoryModel> al_app_center_home_data = new ArrayList<>();
    /**
     * Only one progress dialog is tracked at a time; ShowProgressDialog replaces it and
     * hideProgressDialog closes it.
     */
    public static ProgressDialog dialog;
    public static int gender = 0;
    public static int Age = 0;
    /**
     * Constant key names stored as strings; renaming one changes which stored value is read.
     */
    public static final String CALLER_ANNOUNCE = "caller_name_announce";
    public static final String TEXT_CALLER_BEFORE = "text_caller_before";
    public static final String TEXT_CALLER_AFTER = "text_caller_after";
    public static final String SMS_ANNOUNCE = "sms_announce";
    public static final String SMS_CONTENT_ANNOUNCE = "sms_content_announce";
    public static final String TEXT_SMS_AFTER = "text_after_sms";
    public static final String TEXT_SMS_BEFORE = "text_sms_before";
    public static final String SPEAKER_VOL = "speaker_volume";
    public static final String PITCH_SOUND = "pitch_sound";
    public static final String SPEED_CONTROL = "speed_control";
    public static final String IS_CONTROL_SPEED = "is_control_speed";
    public static final String LAST_REPEAT = "last_repeat";
    public static final String LAST_REPEAT_SMS = "last_repeat_sms";
    public static boolean final_result=false;
    public static Boolean APD_FLAG=false;
    public static boolean isCallBrdcastAlive = false;
    public static boolean isLockBrdcastAlive = false;

    public static boolean isAdShow=false;

    /**
     * The dialog cannot be cancelled, so the back button will not close it; hideProgressDialog
     * must be called to remove it.
     */
    public static void ShowProgressDialog(Activity activity, String message) {

        // Dismisses any earlier dialog before the field is overwritten, so no window is left on
        // screen without a reference to close it.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Any exception from creating or showing the dialog is printed and swallowed, so the
        // caller continues; the field may then hold a dialog that never appeared.
        try {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when no dialog exists or it is already hidden; the reference is kept after
     * dismissal.
     */
    public static void hideProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Each default is written only when its key is absent, so values the user has changed survive
     * repeated calls. Defaults: call service on, message service off, all three ringer-mode flags
     * on, not limited to locked screen, flash count 3, battery percent 10, flash on and off delays
     * 100, DND off.
     */
    public static void setDefaultSharedPrefs(Context context) {
        // check SharedPrefs are existed or not
        if (!SharedPrefs.contain(context, SharedPrefs.IS_CALL_SERVICE_START)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_CALL_SERVICE_START, true);
        }
        if (!SharedPrefs.contain(context, SharedPrefs.IS_MSG_SERVICE_START)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_MSG_SERVICE_START, false);
        }
        // The three mode flags act as one group: if any one is missing, all three are set to true.
        // For example, with normal stored as false and vibrate missing, normal becomes true again.
        if (!SharedPrefs.contain(context, SharedPrefs.IS_IN_NORMAL_MODE) || !SharedPrefs.contain(context, SharedPrefs.IS_IN_VIBRATE_MODE) || !SharedPrefs.contain(context, SharedPrefs.IS_IN_SILENT_MODE)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_IN_NORMAL_MODE, true);
            SharedPrefs.savePref(context, SharedPrefs.IS_IN_VIBRATE_MODE, true);
            SharedPrefs.savePref(context, SharedPrefs.IS_IN_SILENT_MODE, true);
        }

        if (!SharedPrefs.contain(context, SharedPrefs.IS_ONLY_WHEN_LOCKED)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_ONLY_WHEN_LOCKED, false);
        }
        if (!SharedPrefs.contain(context, SharedPrefs.FLASH_COUNT)) {
            SharedPrefs.save(context, SharedPrefs.FLASH_COUNT, 3);
        }
        if (!SharedPrefs.contain(context, SharedPrefs.BATTERY_PERCENT)) {
            SharedPrefs.save(context, SharedPrefs.BATTERY_PERCENT, 10);
        }
        // The two delays are likewise reset together when either one is missing.
        if (!SharedPrefs.contain(context, SharedPrefs.FLASH_ON_DELAY) || !SharedPrefs.contain(context, SharedPrefs.FLASH_OFF_DELAY)) {
            SharedPrefs.save(context, SharedPrefs.FLASH_ON_DELAY, 100);
            SharedPrefs.save(context, SharedPrefs.FLASH_OFF_DELAY, 100);
        }

        if (!SharedPrefs.contain(context, SharedPrefs.IS_DND_MODE)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_DND_MODE, false);
        }

    }

    /**
     * Checks five permission groups in order: contacts with call, contacts, camera, call, then
     * contacts with call logs. At the first group that is not fully granted, it starts the app's
     * launch intent and returns false without checking later groups. It returns true only when all
     * five pass.
     */
    public static Boolean RestartApp(Activity activity) {
        if (!checkAndRequestPermissionsCallContact(activity, 1)) {
            Intent i = activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            activity.startActivity(i);
            return false;
        }
        if (!checkAndRequestPermissionsContact(activity, 2)) {
            Intent i = activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            activity.startActivity(i);
            return false;
        }
        if (!checkAndRequestPermissionsCamera(activity, 3)) {
            Intent i = activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            activity.startActivity(i);
            return false;
        }
        if (!checkAndRequestPermissionsCall(activity, 4)) {
            Intent i = activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            activity.startActivity(i);
            return false;
        }
        if (!checkAndRequestPermissionsCallContactlogs(activity, 5)) {
            Intent i = activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            activity.startActivity(i);
            return false;
        }
        return true;
    }

    /**
     * Only reads the current grant state; returns true when all four of contacts read and write,
     * phone state and call phone are granted.
     */
    public static boolean checkAndRequestPermissionsCallContact(Activity activity, int requestNumber) {

        int Read = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        int Write = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);
        int ReadPhone = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int Phone = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);

        return Read == PackageManager.PERMISSION_GRANTED && Write == PackageManager.PERMISSION_GRANTED
                &&
                ReadPhone == PackageManager.PERMISSION_GRANTED
                && Phone == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * True only when both contact read and write are granted.
     */
    public static boolean checkAndRequestPermissionsContact(Activity activity, int requestNumber) {

        int Read = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        int Write = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);

        return Read == PackageManager.PERMISSION_GRANTED && Write == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * True only when both call phone and read phone state are granted.
     */
    public static boolean checkAndRequestPermissionsCall(Activity activity, int requestNumber) {

        int Phone = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        int State = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

        return Phone == PackageManager.PERMISSION_GRANTED && State == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * True when camera permission is granted.
     */
    public static boolean checkAndRequestPermissionsCamera(Activity activity, int requestNumber) {

        int Camera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        return Camera == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Checks only the camera permission, the same test as checkAndRequestPermissionsCamera.
     */
    public static boolean checkAndRequestPermissionsCameraPhoneCall(Activity activity, int requestNumber) {

        int Camera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        return Camera == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * True only when all six are granted: contacts read and write, phone state, call log read and
     * write, and call phone.
     */
    public static boolean checkAndRequestPermissionsCallContactlogs(Activity activity, int requestNumber) {

        int Read = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        int Write = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);
        int ReadPhone = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int ReadLog = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG);
        int WriteLog = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALL_LOG);
        int Phonecall = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);

        return Read == PackageManager.PERMISSION_GRANTED
                && Write == PackageManager.PERMISSION_GRANTED
                && ReadPhone == PackageManager.PERMISSION_GRANTED
                && ReadLog == PackageManager.PERMISSION_GRANTED
                && WriteLog == PackageManager.PERMISSION_GRANTED
                && Phonecall == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Writes the same keys and values under the same conditions as setDefaultSharedPrefs. Calling
     * both leaves the same result, because the second call finds every key already present.
     */
    public static void setFlashDefaultSharedPrefs(Context context) {
        // check SharedPrefs are existed or not
        if (!SharedPrefs.contain(context, SharedPrefs.IS_CALL_SERVICE_START)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_CALL_SERVICE_START, true);
        }
        if (!SharedPrefs.contain(context, SharedPrefs.IS_MSG_SERVICE_START)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_MSG_SERVICE_START, false);
        }
        // As above, a missing mode flag resets all three to true.
        if (!SharedPrefs.contain(context, SharedPrefs.IS_IN_NORMAL_MODE) || !SharedPrefs.contain(context, SharedPrefs.IS_IN_VIBRATE_MODE) || !SharedPrefs.contain(context, SharedPrefs.IS_IN_SILENT_MODE)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_IN_NORMAL_MODE, true);
            SharedPrefs.savePref(context, SharedPrefs.IS_IN_VIBRATE_MODE, true);
            SharedPrefs.savePref(context, SharedPrefs.IS_IN_SILENT_MODE, true);
        }

        if (!SharedPrefs.contain(context, SharedPrefs.IS_ONLY_WHEN_LOCKED)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_ONLY_WHEN_LOCKED, false);
        }
        if (!SharedPrefs.contain(context, SharedPrefs.FLASH_COUNT)) {
            SharedPrefs.save(context, SharedPrefs.FLASH_COUNT, 3);
        }
        if (!SharedPrefs.contain(context, SharedPrefs.BATTERY_PERCENT)) {
            SharedPrefs.save(context, SharedPrefs.BATTERY_PERCENT, 10);
        }
        // Either missing delay resets both to 100.
        if (!SharedPrefs.contain(context, SharedPrefs.FLASH_ON_DELAY) || !SharedPrefs.contain(context, SharedPrefs.FLASH_OFF_DELAY)) {
            SharedPrefs.save(context, SharedPrefs.FLASH_ON_DELAY, 100);
            SharedPrefs.save(context, SharedPrefs.FLASH_OFF_DELAY, 100);
        }
        if (!SharedPrefs.contain(context, SharedPrefs.IS_DND_MODE)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_DND_MODE, false);
        }

    }

    /**
     * Holds three key strings; any code indexing it must stay within positions 0 to 2.
     */
    public static String[] youtubekey=new String[]{
            "YOUR_YOUTUBE_API_KEY_1",
            "YOUR_YOUTUBE_API_KEY_2",
            "YOUR_YOUTUBE_API_KEY_3"};
}

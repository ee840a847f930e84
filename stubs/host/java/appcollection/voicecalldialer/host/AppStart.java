/*
 * The start: the host's part of running the app under Robolectric, and no more. It registers the
 * stand-in contacts and call-log providers holding a few sample rows, grants the manifest's
 * permissions as install does on a phone, starts the activity that the packaged manifest names as
 * launcher, lets its loads finish and prints what each tab shows. The README's start command runs
 * it; the tests use its host steps.
 */
package appcollection.voicecalldialer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import appcollection.voicecalldialer.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final String[] TABS = {"Favourites", "Call history", "Contacts"};

    /**
     * Registers the stand-in providers and grants every permission the manifest asks for.
     * AsyncTasks run on the calling thread; their results still come back through the main looper.
     */
    public static void installHost() throws Exception {
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(manifestPermissions());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The permissions the packaged manifest asks for.
     */
    public static String[] manifestPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    }

    public static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    public static void addCall(String number, String name, long date, long duration, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Starts the launcher activity as a phone's launcher does and lets its loads finish.
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs what the main looper has queued, animations and layout included.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void start() throws Exception {
        // The stand-in providers' in-memory databases stay open; leak reports would bury the printout.
        CloseGuard.setEnabled(false);
        installHost();
        addContact("Anna Smith", "555-0100");
        addContact("bob Jones", "555 0199");
        addContact("Carla Diaz", "+1 555 0142");
        long now = System.currentTimeMillis();
        addCall("555-0100", "Anna Smith", now - 3600000, 65, CallLog.Calls.INCOMING_TYPE);
        addCall("555 0199", null, now - 60000, 12, CallLog.Calls.OUTGOING_TYPE);
        addCall("", null, now - 7200000, 0, CallLog.Calls.MISSED_TYPE);

        Activity activity = launch();
        System.out.println("== " + ((TextView) activity.findViewById(R.id.toolbartxt)).getText());
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).select();
            settle();
            System.out.println("-- tab " + (i + 1) + ": " + TABS[i]);
            print(page(activity));
        }
    }

    /**
     * The view of the page that the main screen's pager shows now.
     */
    public static View page(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new IllegalStateException("no page shown");
    }

    /**
     * Prints each shown row of a list on a line of its own, and any other text that is shown.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof RecyclerView) {
            for (String row : rows((RecyclerView) view)) {
                System.out.println("   " + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            System.out.println("   [" + ((TextView) view).getText() + "]");
        }
    }

    /**
     * The texts of each row that a list shows, joined with " | ", a string a row.
     */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            rows.add(row.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder row) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            row.append(row.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
    }
}

/*
 * Robolectric tests for Share and SharedPrefs against the test application's preferences. They
 * cover the two first-run default setters, clearing preferences, the single progress dialog held
 * in the static Share.dialog, and RestartApp's permission checks. RestartApp is tested by granting
 * permissions in steps and, after each call, reading which activity it started, if any.
 */
package appcollection.voicecalldialer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import appcollection.voicecalldialer.ContactDiaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Set again before every test by setUp, so each test reads and writes the preferences of the
     * current Robolectric application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Lets both default setters run through one loop as method references, so each must pass the
     * same assertions.
     */
    private interface Defaults {
        void set(Context context);
    }

    @Test
    public void firstRunDefaultsFillOnlyAbsentKeysAndResetTheirGroups() {
        for (Defaults defaults : new Defaults[]{Share::setDefaultSharedPrefs, Share::setFlashDefaultSharedPrefs}) {
            // Each setter starts from cleared preferences, so nothing the first setter wrote can
            // make the second one pass.
            SharedPrefs.clearPrefs(app);
            // Two seeded values must survive and two must be replaced, so writing only the absent
            // keys would fail. FLASH_COUNT seeded as 7 stays 7, while FLASH_OFF_DELAY seeded as
            // 500 comes back as 100.
            SharedPrefs.savePref(app, SharedPrefs.IS_MSG_SERVICE_START, true);
            SharedPrefs.save(app, SharedPrefs.FLASH_COUNT, 7);
            SharedPrefs.savePref(app, SharedPrefs.IS_IN_SILENT_MODE, false);
            SharedPrefs.save(app, SharedPrefs.FLASH_OFF_DELAY, 500);
            defaults.set(app);
            assertTrue(SharedPrefs.getBoolean(app, SharedPrefs.IS_MSG_SERVICE_START));
            assertEquals(7, SharedPrefs.getInt(app, SharedPrefs.FLASH_COUNT));
            assertTrue(SharedPrefs.getBoolean(app, SharedPrefs.IS_CALL_SERVICE_START));
            assertEquals(10, SharedPrefs.getInt(app, SharedPrefs.BATTERY_PERCENT));
            // A group with a key missing is written whole, over the keys it had.
            assertTrue(SharedPrefs.getBoolean(app, SharedPrefs.IS_IN_SILENT_MODE));
            assertEquals(100, SharedPrefs.getInt(app, SharedPrefs.FLASH_OFF_DELAY));
            // The silent-mode group is complete after the first run, so a second run must leave
            // this false value alone.
            SharedPrefs.savePref(app, SharedPrefs.IS_IN_SILENT_MODE, false);
            defaults.set(app);
            // The default of true means a key that had gone missing would fail here rather than
            // read as false.
            assertFalse(SharedPrefs.getBoolean(app, SharedPrefs.IS_IN_SILENT_MODE, true));
        }
    }

    @Test
    public void clearPrefsKeepsOnlyTheDeviceId() {
        SharedPrefs.save(app, SharedPrefs.DEVICE_ID, "device-1");
        SharedPrefs.save(app, SharedPrefs.FLASH_COUNT, 3);
        SharedPrefs.clearPrefs(app);
        // The device id outlives clearPrefs; every other key, FLASH_COUNT here, is removed.
        assertEquals("device-1", SharedPrefs.getString(app, SharedPrefs.DEVICE_ID));
        // Checks presence rather than value, so a FLASH_COUNT reset to some default would also
        // fail.
        assertFalse(SharedPrefs.contain(app, SharedPrefs.FLASH_COUNT));
    }

    @Test
    public void progressDialogShowsOneAtATimeAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Share.dialog is static and can outlive a test, so any dialog left by an earlier one is
        // hidden first.
        Share.hideProgressDialog();
        Share.ShowProgressDialog(activity, "first");
        ProgressDialog first = Share.dialog;
        Share.ShowProgressDialog(activity, "second");
        // Showing a second dialog dismisses the first, so at most one is ever shown, and
        // Share.dialog now names the new one.
        assertFalse(first.isShowing());
        assertTrue(Share.dialog.isShowing());
        assertFalse(shadowOf(Share.dialog).isCancelable());
        assertEquals("second", shadowOf(Share.dialog).getMessage().toString());
        Share.hideProgressDialog();
        // Hiding leaves Share.dialog set to the dismissed dialog rather than clearing it, since
        // isShowing is called on it here.
        assertFalse(Share.dialog.isShowing());
    }

    @Test
    public void restartAppStopsAtTheFirstFailingCheckAndStartsTheLauncher() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With nothing granted, RestartApp returns false and opens ContactDiaryActivity.
        // getNextStartedActivity consumes that intent, so each later check sees only the intent
        // from its own call.
        assertFalse(Share.RestartApp(activity));
        assertEquals(ContactDiaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // CALL_PHONE and CAMERA alone still fail a later check.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        assertFalse(Share.RestartApp(activity));
        assertEquals(ContactDiaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Each check asks for all of its permissions, not just one of them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertFalse(Share.RestartApp(activity));
        assertEquals(ContactDiaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Only once all seven permissions are held does RestartApp return true and start nothing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        assertTrue(Share.RestartApp(activity));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

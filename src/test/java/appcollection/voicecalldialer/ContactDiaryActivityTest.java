/*
 * Runs the main three-tab screen under Robolectric and checks what each tab shows and what its
 * taps start. Each test seeds the contact and call-log providers with AppStart.addContact and
 * addCall, then launches the screen. It moves between tabs with select and reads visible rows back
 * as strings through rows. Changes a load makes to a list only land once settle runs. Every dial
 * or screen switch is checked through the next intent recorded by the application shadow.
 */
package appcollection.voicecalldialer;

import static appcollection.voicecalldialer.host.AppStart.addCall;
import static appcollection.voicecalldialer.host.AppStart.addContact;
import static appcollection.voicecalldialer.host.AppStart.page;
import static appcollection.voicecalldialer.host.AppStart.rows;
import static appcollection.voicecalldialer.host.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appcollection.voicecalldialer.common.Share;
import appcollection.voicecalldialer.common.TinyDB;
import appcollection.voicecalldialer.fragment.CallHistoryFragment;
import appcollection.voicecalldialer.fragment.FavouriteFragment;
import appcollection.voicecalldialer.host.AppStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactDiaryActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.installHost();
    }

    /**
     * Settling after the tab change lets the page now shown load its list before any row is read.
     */
    private static void select(Activity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        settle();
    }

    /**
     * Lookups go under page(activity), so ids that several pages carry, such as fab_dialpad,
     * resolve in the page returned there.
     */
    private static RecyclerView list(Activity activity, int id) {
        return page(activity).findViewById(id);
    }

    /**
     * Each call removes the intent it returns, so two calls see two different starts, and a call
     * after the last start returns null.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Casts the latest dialog, so this only works where a ProgressDialog was the last dialog
     * opened.
     */
    private static String progressMessage() {
        return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Tab order is favourites, call history, contacts, and each icon is checked by the resource it
     * came from. Selecting tab 2 moves the pager and paging to 1 moves the tab, so the two stay
     * linked both ways.
     */
    @Test
    public void opensWithThreeIconTabsThatTapsAndSwipesSwitch() throws Exception {
        Activity activity = AppStart.launch();
        assertEquals("Contacts", ((TextView) activity.findViewById(R.id.toolbartxt)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.pager);
        int[] icons = {R.drawable.ic_favourite, R.drawable.ic_call_histry, R.drawable.ic_contect};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void favouritesShowEveryPhoneRowInAColourPairAndDialOnTap() throws Exception {
        // These are added out of order and with a lower-case name. The grid listing "A | Anna
        // Smith" before "B | bob Jones" therefore shows a sort that ignores case.
        addContact("bob Jones", "555 0199");
        addContact("Anna Smith", "555-0100");
        Activity activity = AppStart.launch();
        RecyclerView grid = list(activity, R.id.rv_main);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("A | Anna Smith", "B | bob Jones"), rows(grid));
        for (int i = 0; i < 2; i++) {
            View item = grid.getChildAt(i);
            View letter = item.findViewById(R.id.tv_contact_first_letter);
            // Tile i uses colour pair i: the dark colour as a resource id and the light one as a
            // colour string.
            assertEquals(ContextCompat.getColor(app, FavouriteFragment.colorList.get(i)), ((ColorDrawable) letter.getBackground()).getColor());
            assertEquals(Color.parseColor(FavouriteFragment.lightcolorList.get(i)), ((ColorDrawable) item.getBackground()).getColor());
        }
        // After sorting, child 1 is bob Jones, whose stored number keeps its space in the URI.
        grid.getChildAt(1).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555 0199", call.getData().toString());
    }

    @Test
    public void callHistoryShowsTheLogNewestFirstAndDialsARow() throws Exception {
        // Dates of 1000000, 3000000 and 2000000 ms are added out of order. Newest first puts the
        // 3000000 call first, the empty-number call second and Anna's call last.
        addCall("555-0100", "Anna Smith", 1000000L, 65, CallLog.Calls.INCOMING_TYPE);
        addCall("555 0199", null, 3000000L, 12, CallLog.Calls.OUTGOING_TYPE);
        addCall("", null, 2000000L, 0, CallLog.Calls.MISSED_TYPE);
        Activity activity = AppStart.launch();
        select(activity, 1);
        RecyclerView log = list(activity, R.id.recycler_view);
        List<String> rows = rows(log);
        assertEquals(3, rows.size());
        // A row with no name shows U and its number, and an empty number shows Unknown. Durations
        // stay in seconds, so 65 reads "65s", not minutes.
        assertTrue(rows.get(0), rows.get(0).startsWith("U | 555 0199 | ") && rows.get(0).endsWith(" | 12s"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Unknown | ") && rows.get(1).endsWith(" | 0s"));
        assertTrue(rows.get(2), rows.get(2).startsWith("A | Anna Smith | ") && rows.get(2).endsWith(" | 65s"));
        // Icons follow each row's type in display order: outgoing, missed, incoming.
        int[] icons = {R.drawable.outgoing, R.drawable.misscall, R.drawable.incomming};
        for (int i = 0; i < 3; i++) {
            ImageView type = log.getChildAt(i).findViewById(R.id.iv_type);
            assertEquals(icons[i], shadowOf(type.getDrawable()).getCreatedFromResId());
        }
        // The dial tap lands on clicklayout inside the row, and row 2 is Anna's incoming call.
        log.getChildAt(2).findViewById(R.id.clicklayout).performClick();
        assertEquals("tel:555-0100", nextStarted().getData().toString());
    }

    @Test
    public void deleteCallLogByNumberRemovesOnlyThatNumbersRows() throws Exception {
        addCall("555-0100", "Anna Smith", 1000000L, 65, CallLog.Calls.INCOMING_TYPE);
        addCall("555-0100", "Anna Smith", 2000000L, 5, CallLog.Calls.OUTGOING_TYPE);
        addCall("555 0199", null, 3000000L, 12, CallLog.Calls.OUTGOING_TYPE);
        Activity activity = AppStart.launch();
        // Passing null first does not throw. After the 555-0100 call, both of that number's rows
        // are gone and only 555 0199 is left.
        CallHistoryFragment.callLogsAdapter.DeleteCallLogByNumber(null);
        CallHistoryFragment.callLogsAdapter.DeleteCallLogByNumber("555-0100");
        Cursor left = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("555 0199", left.getString(left.getColumnIndex(CallLog.Calls.NUMBER)));
        left.close();
    }

    @Test
    public void contactsImportOnceThenComeFromTheCacheAndCreateContactOpensTheEditor() throws Exception {
        addContact("bob Jones", "555 0199");
        addContact("Carla Diaz", "+1 555 0142");
        addContact("Anna Smith", "555-0100");
        addContact(null, "555 0177");
        Activity activity = AppStart.launch();
        select(activity, 2);
        // The first visit to the contacts tab imports from the provider under a progress dialog,
        // which is closed by the time the rows are read.
        assertEquals("Importing Contact...", progressMessage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A null name shows as Unknown and sorts by its letter U, after the named contacts.
        List<String> sorted = Arrays.asList("A | Anna Smith | 555-0100", "B | bob Jones | 555 0199", "C | Carla Diaz | +1 555 0142",
                "U | Unknown | 555 0177");
        assertEquals(sorted, rows(list(activity, R.id.fast_scroller_recycler)));
        // Four entries are cached under key_contact, one per phone row imported.
        assertEquals(4, new TinyDB(app).getListObject(Share.key_contact).size());

        list(activity, R.id.fast_scroller_recycler).getChildAt(0).performClick();
        assertEquals("tel:555-0100", nextStarted().getData().toString());
        // create_contact asks the system to insert or edit a contact item.
        page(activity).findViewById(R.id.create_contact).performClick();
        Intent create = nextStarted();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, create.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, create.getType());

        // A new screen reads the cache: a contact added since does not show.
        addContact("Dan Ross", "555 0123");
        Activity again = AppStart.launch();
        select(again, 2);
        assertEquals(sorted, rows(list(again, R.id.fast_scroller_recycler)));
    }

    @Test
    public void tabsReadTheProvidersInTheBackgroundAndChangeTheirListsOnlyWhenDone() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run. The contact and call added after the tab
        // opens are therefore present when the test runs the tasks.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Activity activity = AppStart.launch();
        select(activity, 2);
        addContact("Anna Smith", "555-0100");
        addCall("555-0100", "Anna Smith", 1000000L, 65, CallLog.Calls.INCOMING_TYPE);
        RecyclerView contacts = list(activity, R.id.fast_scroller_recycler);
        for (Runnable task : background) {
            task.run();
        }
        // Running the tasks alone leaves the adapter empty, because the result only reaches the
        // list on the main thread once settle runs.
        assertEquals(0, contacts.getAdapter().getItemCount());
        settle();
        assertEquals(1, contacts.getAdapter().getItemCount());
        select(activity, 1);
        // The call-log tab's task ran in the same batch, so that tab shows the call too.
        assertEquals(1, rows(list(activity, R.id.recycler_view)).size());
    }

    @Test
    public void contactsShowTheNoContactsViewWhenThereAreNone() throws Exception {
        Activity activity = AppStart.launch();
        select(activity, 2);
        // An empty provider swaps the list for the no-contacts view.
        assertEquals(View.VISIBLE, page(activity).findViewById(R.id.layoutnocontacts).getVisibility());
        assertEquals(View.GONE, page(activity).findViewById(R.id.fast_scroller_recycler).getVisibility());
    }

    @Test
    public void refreshReloadsTheCallLogOrTheContactsOfTheTabShown() throws Exception {
        addContact("Anna Smith", "555-0100");
        addCall("555-0100", "Anna Smith", 1000000L, 65, CallLog.Calls.INCOMING_TYPE);
        Activity activity = AppStart.launch();
        View refresh = activity.findViewById(R.id.ibtn_refresh);
        // On the favourites tab, refresh opens no progress dialog at all.
        refresh.performClick();
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        select(activity, 1);
        addCall("555 0199", "bob Jones", 2000000L, 7, CallLog.Calls.OUTGOING_TYPE);
        refresh.performClick();
        // The dialog is open before settle and closed after it. Bob's call at 2000000 ms sorts
        // above Anna's at 1000000 ms.
        assertEquals("Importing Call Logs...", progressMessage());
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> calls = rows(list(activity, R.id.recycler_view));
        assertEquals(2, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("B | bob Jones | "));

        select(activity, 2);
        addContact("bob Jones", "555 0199");
        refresh.performClick();
        // On the contacts tab, refresh re-reads the provider, and key_mdataarray afterwards holds
        // two entries.
        assertEquals("Refreshing...", progressMessage());
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("A | Anna Smith | 555-0100", "B | bob Jones | 555 0199"),
                rows(list(activity, R.id.fast_scroller_recycler)));
        assertEquals(2, new TinyDB(app).getListString(Share.key_mdataarray).size());
    }

    @Test
    public void theDialPadButtonOnEveryTabOpensTheDialPad() throws Exception {
        Activity activity = AppStart.launch();
        // Every page carries its own dial-pad button, and each one starts CustomDialPadActivity.
        for (int tab = 0; tab < 3; tab++) {
            select(activity, tab);
            page(activity).findViewById(R.id.fab_dialpad).performClick();
            assertEquals(CustomDialPadActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void backFinishesOnceTheAdIsNotShown() throws Exception {
        Activity activity = AppStart.launch();
        // With no ad shown, back finishes the screen at once.
        activity.findViewById(R.id.ibtn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutItsPermissionsTheScreenLoadsNothingAndRestartsTheApp() throws Exception {
        // With every manifest permission denied, no tab is added and the screen starts itself
        // again.
        shadowOf(app).denyPermissions(AppStart.manifestPermissions());
        Activity activity = AppStart.launch();
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(ContactDiaryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

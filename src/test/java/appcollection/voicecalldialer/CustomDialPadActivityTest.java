/*
 * Runs the dial pad under Robolectric. setUp seeds two contacts and a SIM layout, open reaches the
 * pad through the main screen's button, and type presses keys by id. A test that needs a different
 * SIM layout sets it with sims before open. Dialling is checked by each started intent's action,
 * data URI and slot extra.
 */
package appcollection.voicecalldialer;

import static appcollection.voicecalldialer.host.AppStart.addContact;
import static appcollection.voicecalldialer.host.AppStart.rows;
import static appcollection.voicecalldialer.host.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import appcollection.voicecalldialer.common.Share;
import appcollection.voicecalldialer.common.TinyDB;
import appcollection.voicecalldialer.host.AppStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * A tall screen, so the list under the pad has room for every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CustomDialPadActivityTest {

    /**
     * The array is indexed by digit, so KEYS[key - '0'] turns '7' into btn_seven, and the order
     * must stay zero to nine.
     */
    private static final int[] KEYS = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
            R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};

    private Application app;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.installHost();
        addContact("bob Jones", "555 0199");
        addContact("Anna Smith", "555-0100");
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The default is a one-slot phone with SIM 1 ready.
        sims(1, TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_ABSENT);
    }

    /**
     * Both slot states are set even for a one-slot phone, but TelephonyInfo only queries slot 1
     * when the phone count is above one.
     */
    private void sims(int slots, int sim1, int sim2) {
        telephony.setPhoneCount(slots);
        telephony.setSimState(0, sim1);
        telephony.setSimState(1, sim2);
    }

    /**
     * Opens the dial pad the way the main screen's dial-pad button does.
     */
    private Activity open() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.fab_dialpad).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The pad is built from the same intent the button started, so it gets whatever extras the
        // main screen passes. settle then lets its first contact load finish.
        Activity pad = Robolectric.buildActivity(CustomDialPadActivity.class, intent).setup().get();
        settle();
        return pad;
    }

    private static EditText number(Activity pad) {
        return pad.findViewById(R.id.et_number);
    }

    private static void type(Activity pad, String keys) {
        for (char key : keys.toCharArray()) {
            // '*' and '#' map to their own keys, and any other non-digit would index outside KEYS
            // and throw.
            int id = key == '*' ? R.id.btn_star : key == '#' ? R.id.btn_hash : KEYS[key - '0'];
            pad.findViewById(id).performClick();
        }
        // Settling once after the whole sequence lets pending list updates land before rows are
        // read.
        settle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertDialled(String uri, int slot) {
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(uri, call.getData().toString());
        // -1 is the default when the intent carries no slot extra, which is how a call without a
        // slot shows up here.
        assertEquals(slot, call.getIntExtra("com.android.phone.extra.slot", -1));
    }

    @Test
    public void keysInsertAtTheCursorAndDeleteRemovesBeforeIt() throws Exception {
        Activity pad = open();
        EditText number = number(pad);
        type(pad, "12");
        // With "12" and the cursor at 1, the 5 lands between them. The cursor then sits after the
        // 5, so "*#" gives "15*#2".
        number.setSelection(1);
        type(pad, "5");
        assertEquals("152", number.getText().toString());
        type(pad, "*#");
        assertEquals("15*#2", number.getText().toString());
        View delete = pad.findViewById(R.id.btn_delete);
        // Delete removes the character before the cursor, here '#', and does nothing at the start.
        // A long press clears all the text.
        delete.performClick();
        assertEquals("15*2", number.getText().toString());
        number.setSelection(0);
        delete.performClick();
        assertEquals("15*2", number.getText().toString());
        delete.performLongClick();
        assertEquals("", number.getText().toString());
    }

    @Test
    public void typingFiltersTheContactsByNumber() throws Exception {
        Activity pad = open();
        RecyclerView list = pad.findViewById(R.id.fast_scroller_recycler);
        assertEquals(Arrays.asList("A | Anna Smith | 555-0100", "B | bob Jones | 555 0199"), rows(list));
        // Filtering compares digits without separators, and typing adds up. 5550 matches both
        // 555-0100 and 555 0199, 5550199 matches only bob, and one more 9 matches none.
        type(pad, "5550");
        assertEquals(2, rows(list).size());
        type(pad, "199");
        assertEquals(Collections.singletonList("B | bob Jones | 555 0199"), rows(list));
        type(pad, "9");
        // No match hides the list and shows the no-contacts view.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, pad.findViewById(R.id.layoutnocontacts).getVisibility());
    }

    @Test
    public void withOneSimReadyCallDialsAtOnceOnIt() throws Exception {
        sims(2, TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_ABSENT);
        Activity pad = open();
        View call = pad.findViewById(R.id.btn_call);
        call.performClick();
        // An empty number gives a toast and starts nothing.
        assertEquals("Please Enter Number", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        type(pad, "*123#");
        call.performClick();
        // The # is percent-encoded as %23 while * stays as it is. Slot 0 is chosen because only
        // SIM 1 is ready on this two-slot phone.
        assertDialled("tel:*123%23", 0);
        number(pad).setText("5550100");
        call.performClick();
        assertDialled("tel:5550100", 0);
    }

    @Test
    public void onASingleSimPhoneCallDialsWithoutASlot() throws Exception {
        Activity pad = open();
        type(pad, "*123#");
        pad.findViewById(R.id.btn_call).performClick();
        // setUp's one-slot layout dials with no slot extra at all.
        assertDialled("tel:*123%23", -1);
    }

    @Test
    public void withBothSimsReadyCallAsksWhichSimToDialOn() throws Exception {
        sims(2, TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_READY);
        Activity pad = open();
        type(pad, "*123#");
        pad.findViewById(R.id.btn_call).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        // With both SIMs ready, a chooser dialog opens and nothing dials until a SIM button is
        // tapped.
        assertTrue(choose.isShowing());
        assertNull(nextStarted());
        choose.findViewById(R.id.btn_sim1).performClick();
        assertDialled("tel:*123%23", 0);
        choose.findViewById(R.id.btn_sim2).performClick();
        assertDialled("tel:*123%23", 1);
        // The dialog stays usable after each tap and reads the number at tap time, so the new text
        // is what each button dials next.
        number(pad).setText("5550100");
        choose.findViewById(R.id.btn_sim1).performClick();
        assertDialled("tel:5550100", 0);
        choose.findViewById(R.id.btn_sim2).performClick();
        assertDialled("tel:5550100", 1);
    }

    @Test
    public void withNoSimReadyCallAsksToInsertOne() throws Exception {
        sims(2, TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_ABSENT);
        Activity pad = open();
        type(pad, "5550100");
        pad.findViewById(R.id.btn_call).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With no ready SIM, the dialog has no SIM buttons and no call starts.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sim1) == null);
        assertNull(nextStarted());
    }

    @Test
    public void voiceDialsASpokenNumberOrTheContactNamedByTheWords() throws Exception {
        Activity pad = open();
        // checkActivities(true) makes starting an unresolvable intent fail, so with no recogniser
        // the pad shows the not-supported toast.
        shadowOf(app).checkActivities(true);
        pad.findViewById(R.id.btn_Speak).performClick();
        assertEquals(pad.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());

        shadowOf(app).checkActivities(false);
        pad.findViewById(R.id.btn_Speak).performClick();
        Intent speech = shadowOf(pad).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // Clearing drops the recognition request, so the next intent read is the call.
        shadowOf(app).clearNextStartedActivities();
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("anna smith")));
        shadowOf(pad).receiveResult(speech, Activity.RESULT_OK, result);
        // "anna smith" matches Anna Smith regardless of case and dials her stored number, and
        // exactly one call is started.
        assertEquals("tel:555-0100", nextStarted().getData().toString());
        assertNull(nextStarted());
        result.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("555 0123")));
        shadowOf(pad).receiveResult(speech, Activity.RESULT_OK, result);
        // Words that name no contact are dialled as a number with the space removed.
        assertEquals("tel:5550123", nextStarted().getData().toString());
        assertNull(nextStarted());
    }

    @Test
    public void refreshReimportsTheContactsWithItsButtonDisabledMeanwhile() throws Exception {
        Activity pad = open();
        addContact("Carla Diaz", "+1 555 0142");
        addContact(null, "555 0177");
        View refresh = pad.findViewById(R.id.ibtn_refresh);
        refresh.performClick();
        // The button stays unclickable until the reload ends, and the nameless contact added above
        // then sorts fourth as Unknown.
        assertFalse(refresh.isClickable());
        assertEquals("Refreshing...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        settle();
        assertTrue(refresh.isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("U | Unknown | 555 0177", rows(pad.findViewById(R.id.fast_scroller_recycler)).get(3));
        // The cache is rewritten with all four phone rows.
        assertEquals(4, new TinyDB(app).getListObject(Share.key_contact).size());
    }

    @Test
    public void withNoContactsTheImportClosesAndShowsTheNoContactsView() throws Exception {
        // Emptying the phone rows before opening makes the first import find nothing.
        app.getContentResolver().delete(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null);
        Activity pad = open();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, pad.findViewById(R.id.layoutnocontacts).getVisibility());
    }

    @Test
    public void backFinishesOnceTheAdIsNotShown() throws Exception {
        Activity pad = open();
        pad.findViewById(R.id.ibtn_back).performClick();
        // With no ad shown, back finishes the pad at once.
        assertTrue(pad.isFinishing());
    }

    @Test
    public void withoutItsPermissionsTheDialPadLoadsNothingAndRestartsTheApp() throws Exception {
        shadowOf(app).denyPermissions(AppStart.manifestPermissions());
        Activity pad = Robolectric.buildActivity(CustomDialPadActivity.class).setup().get();
        // The pad is built directly, without the main screen, and with permissions denied. No
        // adapter is set, and the main screen is started instead.
        assertNull(((RecyclerView) pad.findViewById(R.id.fast_scroller_recycler)).getAdapter());
        assertEquals(ContactDiaryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

/*
 * Shows the device's phone contacts in a two-column grid, each contact paired with a dark colour
 * resource and a light hex colour picked in rotation. onCreateView checks six call-log, contact
 * and phone permissions. Only when all six are granted does it set up the grid, store the screen
 * size in Share, fill the static lists through getContactsDetail and pass them to
 * FavouriteAdapter; otherwise it calls Share.RestartApp. Entry i of colorList and lightcolorList
 * belongs to contact i. The dial-pad button opens CustomDialPadActivity.
 */
package appcollection.voicecalldialer.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import appcollection.voicecalldialer.CustomDialPadActivity;
import appcollection.voicecalldialer.R;
import appcollection.voicecalldialer.adapter.FavouriteAdapter;
import appcollection.voicecalldialer.common.Share;
import appcollection.voicecalldialer.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends Fragment implements View.OnClickListener {

    String TAG = "FavouriteFragment";


    FavouriteAdapter adapter;

    private RecyclerView rv_main;
    private ImageView fab_dialpad;
    /**
     * These three lists are static, so they outlive any single fragment instance, and they are
     * kept index-aligned with each other by getContactsDetail.
     */
    public static ArrayList<Integer> colorList = new ArrayList<>();
    public static ArrayList<ContactModel> contactLists = new ArrayList<>();
    public static ArrayList<String> lightcolorList = new ArrayList<>();

    /**
     * Index of the last colour handed out, or -1 before any. getContactsDetail never resets it, so
     * a later call carries on the rotation from where the previous call stopped.
     */
    int color_pos = -1;
    /**
     * dark_color and light_color are read with the same index, so both arrays must keep the same
     * length (eight each). The rotation wraps on dark_color.length.
     */
    int[] dark_color = {R.color.colo1, R.color.colors2, R.color.color3, R.color.color4, R.color.color5
            , R.color.color6, R.color.color7, R.color.color8};
    String[] light_color = {"#FCF2FF", "#F7AA6B", "#9CFBCD", "#AAF7FF", "#90F4FF"
            , "#FFB8A2", "#9DC2FF", "#97FFF5"};

    /**
     * Rebuilt on each call to checkAndRequestPermissions to hold the permissions that are not
     * granted.
     */
    private List<String> listPermissionsNeeded = new ArrayList<>();
    private ArrayList<String> mDataArray = new ArrayList<>();

    public FavouriteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.by_favourite_fragment, container, false);

        // If any of the six permissions is missing, the inflated view is returned with no adapter
        // and no click listener attached.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

        rv_main = v.findViewById(R.id.rv_main);
        rv_main.setHasFixedSize(true);
        rv_main.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // These are the raw pixel dimensions of the default display, stored in Share for other
        // code to read.
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        Share.screenHeight = display.getHeight();
        Share.screenWidth = display.getWidth();
        getContactsDetail();
        Log.e(TAG + "--->", "contactLists::" + contactLists);
        // The adapter gets the same list objects that getContactsDetail fills, not copies made
        // here.
        adapter = new FavouriteAdapter(getActivity(), colorList, contactLists, lightcolorList);
        rv_main.setAdapter(adapter);

        fab_dialpad = v.findViewById(R.id.fab_dialpad);
        fab_dialpad.setOnClickListener(this);
        }
        else {
            Share.RestartApp(getActivity());
        }
        return v;
    }

    /**
     * Builds one ContactModel per row of the phone-number table, sorted by display name. A contact
     * with several numbers therefore appears once per number. A null name becomes "Unknown", and
     * the number is stored as returned.
     */
    public void getContactsDetail() {

        // Cleared first so that calling this again does not append duplicate contacts or colours.
        contactLists.clear();
        colorList.clear();
        lightcolorList.clear();
        String phone = null;
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        while (cursor.moveToNext()) {

            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            ContactModel item = new ContactModel();
            if (name == null) {
                item.setName("Unknown");
            } else {
                item.setName(name);
            }

            item.setNumber(phone);
            contactLists.add(item);
        }
        cursor.close();

        // Gives each contact the next colour pair. For example, on a first call with 10 contacts
        // color_pos runs 0 to 7 and then 0, 1; a second call then starts at 2.
        for (int i = 0; i < contactLists.size(); i++) {
            if (color_pos == -1) {
                color_pos = 0;
            } else if (color_pos == (dark_color.length - 1)) {
                color_pos = 0;
            } else {
                color_pos = color_pos + 1;
            }
            colorList.add(dark_color[color_pos]);
            lightcolorList.add(light_color[color_pos]);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the dial-pad button is handled; clicks on any other id fall through and do
            // nothing.
            case R.id.fab_dialpad:

                Intent intent=new Intent(getActivity(), CustomDialPadActivity.class);
                startActivity(intent);

                break;
        }
    }

    /**
     * Returns true only when all six permissions are granted. It clears listPermissionsNeeded
     * first so repeated calls don't pile up entries, then records each missing permission in a
     * fixed order: read call log, read contacts, write call log, write contacts, call phone, read
     * phone state. It only checks and records; it does not ask the user for anything.
     */
    private boolean checkAndRequestPermissions() {
        listPermissionsNeeded.clear();
        int readcalllogs = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG);
        int writecalllogs = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALL_LOG);
        int readcontacts = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        int writecontacts = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS);
        int int_call_phone_value = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        int int_read_phone_state = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);

        if (readcalllogs != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
        }

        if (readcontacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }

        if (writecalllogs != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CALL_LOG);
        }

        if (writecontacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }


        if (int_call_phone_value != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (int_read_phone_state != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {

            return false;
        }
        return true;
    }

}

/*
 * Lists phone contacts in a RecyclerView through ContactAdapter and caches them in TinyDB so later
 * views reuse them. With both contact permissions, onCreateView loads the cached model list and
 * name list; if either is empty both are cleared and getdata imports from the Phone table in the
 * background behind a progress dialog. Its onPostExecute appends the rows, sorts them by name
 * ignoring case, notifies the adapter, writes the cache and switches between the list and the
 * empty layout. Without the permissions Share.RestartApp is called instead. The buttons open the
 * dial pad or the system insert-or-edit contact screen.
 */
package appcollection.voicecalldialer.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appcollection.voicecalldialer.CustomDialPadActivity;
import appcollection.voicecalldialer.R;
import appcollection.voicecalldialer.adapter.ContactAdapter;
import appcollection.voicecalldialer.common.Share;
import appcollection.voicecalldialer.common.TinyDB;
import appcollection.voicecalldialer.model.ContactListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactsFragment extends Fragment implements View.OnClickListener {

    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private ProgressDialog mProgressDialog;
    String TAG = "ContactsFragment";
    private ImageView fab_dialpad;
    private ArrayList<ContactListModel> contactListModelArrayList;
    private ArrayList<String> mDataArray = new ArrayList<>();
    public static ContactAdapter recyclerViewAdapter;
    public static RecyclerView mRecyclerView;
    LinearLayout layoutnocontacts;
    LinearLayout create_contact;
    TinyDB tinyDB;
    String str_pd_title;
    public static CallHistoryFragment.CallLogsAdapter callLogsAdapter;
    public ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.by_contacts_fragment, container, false);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            tinyDB = new TinyDB(getActivity());
            mRecyclerView = view.findViewById(R.id.fast_scroller_recycler);
            fab_dialpad = view.findViewById(R.id.fab_dialpad);
            layoutnocontacts = view.findViewById(R.id.layoutnocontacts);
            fab_dialpad.setOnClickListener(this);
            // Both lists come from the TinyDB cache; the size checks below treat an empty list as
            // nothing cached.
            contactListModelArrayList = tinyDB.getListObject(Share.key_contact);
            mDataArray = tinyDB.getListString(Share.key_mdataarray);

            // Import contacts only when nothing is cached yet
            if (contactListModelArrayList.size() == 0 || mDataArray.size() == 0) {
                // Clearing both keeps the two lists in step when only one of them was cached.
                contactListModelArrayList.clear();
                mDataArray.clear();
                // onPreExecute runs inside execute before the adapter is assigned below, but
                // onPostExecute is posted to the UI thread later, so recyclerViewAdapter is set
                // when it notifies.
                new getdata().execute();
            }

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerViewAdapter = new ContactAdapter(getActivity(), mDataArray, contactListModelArrayList);
            mRecyclerView.setAdapter(recyclerViewAdapter);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            create_contact = view.findViewById(R.id.create_contact);
            create_contact.setOnClickListener(this);
        } else {
            Share.RestartApp(getActivity());
        }
        return view;
    }


    /**
     * Drops the current rows and imports again; if starting the task throws, any dialog already
     * showing is dismissed.
     */
    private void loadData() {
        try {
            contactListModelArrayList.clear();
            mDataArray.clear();
            new getdata().execute();
        } catch (Exception ex) {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            ex.printStackTrace();
        }
    }

    private class getdata extends AsyncTask<String, Integer, String> {
        Dialog dialog;
        TextView text;
        int total;
        int totalvalue = 0;
        int index = 0;
        // Rows are gathered here and reach the adapter's lists only in onPostExecute.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<ContactListModel> models = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first import shows the default title; onPostExecute then stores Refreshing...
            // under key_pdtitle, so later imports show that title.
            str_pd_title = tinyDB.getString(Share.key_pdtitle, "Importing Contact...");

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(str_pd_title);
            // Indeterminate until the first progress update switches it to a bar measured against
            // total.
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            ContentResolver cr = getActivity().getContentResolver();
            // This query only counts rows for setMax; doInBackground runs the same query again to
            // read them.
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            total = phones.getCount();
            phones.close();
            mProgressDialog.setMax(total);

            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setIndeterminate(false);
            // With 200 phone rows the bar moves from 1 to 200 as each row is converted.
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            ContentResolver cr = getActivity().getContentResolver();
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            total = phones.getCount();
            while (phones.moveToNext()) {
                // Each Phone row is one number, so a contact with two numbers gives two entries
                // with the same name.
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // A missing display name is stored as "Unknown", as the favourites tab shows it.
                if (name == null) {
                    name = "Unknown";
                }

                ContactListModel model = new ContactListModel();
                model.setName(name);
                names.add(name);

                model.setNumber(phoneNumber);
                // One PhoneLookup query per row; the id is kept as a string, "0" when no contact
                // matches.
                model.setId(getContactIDFromNumber(phoneNumber, getActivity()));

                models.add(model);
                totalvalue++;
                publishProgress(totalvalue);
            }
            phones.close();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Rows reach the shared lists only here, on the UI thread.
            mDataArray.addAll(names);
            contactListModelArrayList.addAll(models);
            // Both lists start in the same order and are sorted by equivalent case-insensitive
            // keys with a stable sort, so item i of mDataArray stays the name of item i of
            // contactListModelArrayList.
            Collections.sort(mDataArray, new CaseInsensitiveComparator());
            Collections.sort(contactListModelArrayList, new ContactNameComparator());
            recyclerViewAdapter.notifyDataSetChanged();

            // Writing the cache lets the next onCreateView skip the import.
            tinyDB.putListObject(Share.key_contact, contactListModelArrayList);
            tinyDB.putListString(Share.key_mdataarray, mDataArray);

            str_pd_title = "Refreshing...";
            tinyDB.putString(Share.key_pdtitle, str_pd_title);

            // An import that finds no rows shows the empty layout and hides the list.
            if (mDataArray.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                layoutnocontacts.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                layoutnocontacts.setVisibility(View.GONE);
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        class CaseInsensitiveComparator implements Comparator<String> {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        }

        class ContactNameComparator implements Comparator<ContactListModel> {

            @Override
            public int compare(ContactListModel s1, ContactListModel s2) {
                // getName is never null for imported models, since doInBackground turns a null
                // name into Unknown.
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        }
    }

    /**
     * Returns the PhoneLookup _ID of the last matching row. With no match, the result is 0, which
     * no contact has. Encoding keeps characters such as # or / from splitting the
     * URI path.
     */
    public static String getContactIDFromNumber(String contactNumber, Context context) {
        contactNumber = Uri.encode(contactNumber);
        long phoneContactID = 0;
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        while (contactLookupCursor.moveToNext()) {
            phoneContactID = contactLookupCursor.getLong(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }
        contactLookupCursor.close();
        return String.valueOf(phoneContactID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_dialpad:
                Intent intent = new Intent(getActivity(), CustomDialPadActivity.class);
                startActivity(intent);
                break;
            case R.id.create_contact:
                Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                addContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                startActivity(addContactIntent);
                break;
            default:
                break;
        }
    }


    /**
     * The empty body means the superclass version is never called for this fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

    }


}

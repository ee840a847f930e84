/*
 * Shows three tabs (favourites, call history, contacts) in a ViewPager kept in step with a
 * TabLayout, but only once six call-log, contact and phone permissions are granted; otherwise it
 * hands off to Share.RestartApp. The refresh button reloads the data for the current page. On the
 * call-history page the loadcontact task reads calls through CallsProvider; on the contacts page
 * the getdata task queries phone rows from the contacts provider. Both tasks show mProgressDialog
 * while working and publish a running count as progress. When done, they sort their results,
 * rebuild the shared fragments list and pass it to TabsPagerAdapter.update. Back, from the toolbar
 * button or the system, goes through an ad and finishes the activity when the ad closes or fails
 * to show.
 */
package appcollection.voicecalldialer;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import appcollection.voicecalldialer.common.Share;
import appcollection.voicecalldialer.common.TinyDB;
import appcollection.voicecalldialer.fragment.CallHistoryFragment;
import appcollection.voicecalldialer.fragment.ContactsFragment;
import appcollection.voicecalldialer.fragment.FavouriteFragment;
import appcollection.voicecalldialer.model.CallLogs;
import appcollection.voicecalldialer.model.ContactListModel;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.everything.providers.android.calllog.Call;
import me.everything.providers.android.calllog.CallsProvider;

public class ContactDiaryActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener,View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    TabsPagerAdapter adapter;
    ImageButton ibtn_refresh;
    private ImageButton ibtn_back;
    private TextView toolbartxt;
    CallHistoryFragment callHistoryFragment;
    public static Cursor managedCursor;
    FavouriteFragment favouriteFragment;
    ContactsFragment contactsFragment;
    /**
     * Filled by loadcontact on its background thread, then sorted newest first in onPostExecute on
     * the UI thread.
     */
    List<CallLogs> callLogsList = new ArrayList<>();
    /**
     * Filled only in getdata.onPostExecute, sorted by name ignoring case, then saved to TinyDB
     * under Share.key_contact.
     */
    private ArrayList<ContactListModel> contactListModelArrayList = new ArrayList<>();
    /**
     * The same list object is given to the adapter; both tasks clear and refill it in place with
     * new instances in tab order: favourite, history, contacts.
     */
    ArrayList<Fragment> fragments=new ArrayList<>();
    /**
     * The only id onCreateLoader answers; loadcontact destroys any loader under it after
     * finishing.
     */
    private static final int URL_LOADER = 1;
    /**
     * Holds one dialog at a time: each task's onPreExecute replaces it, and error paths check
     * isShowing before dismissing.
     */
    private ProgressDialog mProgressDialog;
    private static final String TAG = "CallLog";
    /**
     * Contact names, sorted ignoring case and saved under Share.key_mdataarray; loadData clears it
     * before getdata runs because getdata only appends.
     */
    private ArrayList<String> mDataArray=new ArrayList<>();
    TinyDB tinyDB;
    /**
     * Built at field initialization with the activity as its context, and used only by
     * onBackPressed.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Progress text for the contact import, read from TinyDB with the default "Importing
     * Contact..."; after a completed import it is stored as "Refreshing...", so every later import
     * shows that text.
     */
    String str_pd_title;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_diary);

        // First 6 permissions are required
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // All setup below runs only in the granted branch, so tabLayout, viewPager and the
            // fragments stay null when a permission is missing.
            tinyDB = new TinyDB(this);
            tabLayout = findViewById(R.id.tabLayout);
            viewPager = findViewById(R.id.pager);
            // Tab order must match the order of the fragments list below, because onTabSelected
            // uses the tab position directly as the page index.
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_favourite));
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_call_histry));
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_contect));

            callHistoryFragment = new CallHistoryFragment();
            favouriteFragment = new FavouriteFragment();
            contactsFragment = new ContactsFragment();

            fragments.add(favouriteFragment);
            fragments.add(callHistoryFragment);
            fragments.add(contactsFragment);

            // Uses the framework FragmentManager, which the v13 FragmentStatePagerAdapter expects
            // along with android.app.Fragment.
            adapter = new TabsPagerAdapter(getFragmentManager(), fragments);

            viewPager.setAdapter(adapter);


            // Two listeners keep tab and pager together: choosing a tab sets the page, and
            // settling on a page selects its tab.
            tabLayout.setOnTabSelectedListener(this);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    tabLayout.getTabAt(position).select();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // findViews must run before clickListner, which sets listeners on the buttons it looks
            // up.
            findViews();
            clickListner();

        } else {
            // With any of the six permissions missing, no views, fragments or listeners are set up
            // here.
            Share.RestartApp(this);

        }
    }

    /*
        Here components are finds by their id's
     */
    private void findViews() {
        ibtn_back = findViewById(R.id.ibtn_back);
        ibtn_refresh = findViewById(R.id.ibtn_refresh);
        toolbartxt = findViewById(R.id.toolbartxt);
        toolbartxt.setText("Contacts");

    }

    /*
        Here set clickListener to button
     */
    private void clickListner() {
        ibtn_back.setOnClickListener(this);
        ibtn_refresh.setOnClickListener(this);
    }



    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_refresh:
                try {
                    Log.e("ibtn_refresh===>", "click");
                    // The favourites page has no reload; refresh there only logs.
                    if (viewPager.getCurrentItem() == 0) {
                        Log.e("ContectActivity", "---------pos>>0-----");

                    } else if (viewPager.getCurrentItem() == 1) {
                        Log.e("ContectActivity", "---------pos>>1-----");
                        // Empties the history fragment's lists and recycled views so the list
                        // shows blank until loadcontact delivers new rows.
                        callHistoryFragment.mDataArray.clear();
                        callHistoryFragment.callLogsList.clear();
                        callHistoryFragment.recyclerView.stopScroll();
                        callHistoryFragment.recyclerView.getRecycledViewPool().clear();
                        callHistoryFragment.callLogsAdapter.notifyDataSetChanged();
                        callHistoryFragment.recyclerView.invalidate();
                        loadCallLogs();

                    } else if (viewPager.getCurrentItem() == 2) {
                        Log.e("ContectActivity", "---------pos>>2-----");
                        // For contacts, the shared lists are cleared inside loadData rather than
                        // here.
                        contactsFragment.mRecyclerView.stopScroll();
                        contactsFragment.mRecyclerView.getRecycledViewPool().clear();
                        contactsFragment.recyclerViewAdapter.notifyDataSetChanged();
                        contactsFragment.mRecyclerView.invalidate();
                        loadData();

                    }
                }catch (Exception e){
                    // The null check is needed because the dialog exists only after a task's
                    // onPreExecute has run; dismissing it keeps the non-cancelable dialog from
                    // blocking the screen after a failure.
                    if(mProgressDialog!=null)
                    {
                        if(mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    e.printStackTrace();
                }
                break;
            case R.id.ibtn_back:
                onBackPressed();

                break;
        }
    }

    /**
     * Entry point for the call-history reload; the work happens in initialize, which starts
     * loadcontact.
     */
    private void loadCallLogs() {
        try {
            initialize();
        }catch (Exception e) {
            e.printStackTrace();
            if(mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }

        }
    }

    /*
     Here we call loadcontact async task in initialize
    */
    private void initialize() {
        Log.e(TAG, "initialize()");

        Log.e(TAG, "initialize() >> initialise loader");
        try {
            // A new task is made for each refresh, since an AsyncTask instance can execute only
            // once; execute has to be called from the UI thread.
            new loadcontact().execute();
        }catch (Exception e){
            e.printStackTrace();
            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

    }

    /**
     * Entry point for the contacts reload through the getdata task.
     */
    private void loadData() {
        try {
            // Both lists are emptied before the task starts because onPostExecute only appends to
            // them.
            contactListModelArrayList.clear();
            mDataArray.clear();
            new getdata().execute();
        }catch (Exception e) {

            if(mProgressDialog!=null)
            {
                if(mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
            e.printStackTrace();
            Log.e("exception",e.getMessage());
        }

    }

    /*
      Here call history data are stored into Array list of CallLogs
     */
    private class loadcontact extends AsyncTask<Void, Integer, Void> {
        Cursor managedCursor = null;
        /**
         * Count of calls converted so far, published as progress.
         */
        int totalvalue = 0;
        CallsProvider callsProvider = new CallsProvider(ContactDiaryActivity.this);
        /**
         * Runs when the task is constructed, on the thread that calls initialize, so every call is
         * already read before onPreExecute and calls.size() can set the dialog maximum.
         */
        List<Call> calls = callsProvider.getCalls().getList();

        public loadcontact() {
            Log.e("managedCursor1", "--> ");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute");
            mProgressDialog = new ProgressDialog(ContactDiaryActivity.this);
            mProgressDialog.setMessage("Importing Call Logs...");
            // Starts indeterminate; the first onProgressUpdate makes it show calls done out of
            // calls.size().
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the user waits until the task dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(calls.size());
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            callLogsList.clear();
            for (int i = 0; i < calls.size(); i++) {
                CallLogs logs = new CallLogs();
                // Gives two-digit day, month and year followed by 12-hour time with an AM/PM
                // marker; a new formatter is made for each call.
                String dateFormat = "dd/MM/yy hh:mm a";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                String dateString = sdf.format(new Date(calls.get(i).callDate));
                logs.setDuration(String.valueOf(calls.get(i).duration));

                String phNumber = calls.get(i).number;

                String callName = calls.get(i).name;
                // Null names and numbers become empty strings, so later code that reads CallLogs
                // never receives null for either.
                if (callName != null) {
                    logs.setName(callName);
                } else {
                    logs.setName("");
                }
                Log.e("callLogsList", "managedCursor name --> " + callName);
                if (phNumber != null) {
                    logs.setNumber(phNumber);
                } else {
                    logs.setNumber("");
                }
                Log.e("callLogsList", "managedCursor phNumber --> " + phNumber);
                logs.setType(String.valueOf(calls.get(i).type));
                logs.setTime(dateString);
                // The raw epoch milliseconds are kept next to the formatted text because the sort
                // in onPostExecute compares these.
                logs.setCallDate(calls.get(i).callDate);
                callLogsList.add(logs);

                totalvalue++;
                // Publishes the running total, for example 3 after the third of 10 calls, so the
                // bar reads 3/10.
                publishProgress(totalvalue);
            }
            // The date sort in onPostExecute sets the final order; because Collections.sort is
            // stable, calls with equal dates keep this reversed order.
            Collections.reverse(callLogsList);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sorts newest first: date1 2000 and date2 1000 gives -1, so the later call comes
            // first. Explicit comparisons avoid the overflow that casting a long difference to int
            // could cause.
            Collections.sort(callLogsList, new Comparator<CallLogs>() {
                @Override
                public int compare(final CallLogs object1, final CallLogs object2) {
                    long date1=object1.getCallDate();
                    long date2=object2.getCallDate();

                    if (date1 > date2) {
                        return -1;
                    }else if (date1<date2) {
                        return 1;
                    }else {

                        return 0;
                    }
                }



            });

            // Dismisses the dialog here, so the isShowing check at the end finds it already
            // closed.
            showcalllog();
            CallHistoryFragment fragment1=new CallHistoryFragment();
            FavouriteFragment fragment = new FavouriteFragment();
            ContactsFragment contactsFragment=new ContactsFragment();
            fragments.clear();
            fragments.add(fragment);
            fragments.add(fragment1);
            fragments.add(contactsFragment);
            adapter.update(fragments);
            // Hands the sorted calls and mDataArray to the adapter of the fragment held in the
            // callHistoryFragment field. The cast holds because callLogsList is created as an
            // ArrayList.
            callHistoryFragment.callLogsAdapter.RefreshList((ArrayList<CallLogs>) callLogsList,mDataArray);
            getLoaderManager().destroyLoader(URL_LOADER);
            if(mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }


        }

    }



    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader() >> loaderID : " + id);
        switch (id) {
            case URL_LOADER:
                // Cursor over the whole call log: all columns, no selection, default order.
                return new CursorLoader(this, CallLog.Calls.CONTENT_URI, null, null, null, null);
            default:
                // Any id other than URL_LOADER yields no loader.
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset()");
    }

    private void showcalllog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only from adHidden or adNotDisplayed; displaying or clicking the
        // ad leaves it open.
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                finish();
            }

            @Override
            public void adDisplayed(Ad ad) {

            }

            @Override
            public void adClicked(Ad ad) {

            }

            @Override
            public void adNotDisplayed(Ad ad) {
                finish();
            }
        });
    }

    /*
      This is adapter for adding fragments to viewpager
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * A reference to the caller's list, not a copy, so changes the tasks make to the
         * activity's fragments list show up here.
         */
        ArrayList<Fragment> fragments;

       public TabsPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments=fragments;
        }

        @Override
        public Fragment getItem(int index) {
            // Indexes 0 to 2 map to the same list positions; any other index returns null.
            switch (index) {
                case 0:
                    return fragments.get(0);
                case 1:
                    return fragments.get(1);
                case 2:
                    return fragments.get(2);

            }
            return null;
        }

        /**
         * Swaps the backing list and asks the pager to refresh its pages.
         */
        void update(ArrayList<Fragment> fragments){
            this.fragments=fragments;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Fixed at three pages, so the list must always hold at least three fragments.
            return 3;
        }
    }


    /*
     Here contact data are stored into Array list of ContactListModel
    */
    private class getdata extends AsyncTask<String, Integer,String> {
        Dialog dialog;
        /**
         * Row count of the phone query, set in onPreExecute for the dialog maximum and set again
         * in doInBackground.
         */
        int total=0;
        TextView text;
        int totalvalue=0,count=0;
        // Rows are gathered here and reach the shared lists only in onPostExecute.
        ArrayList<String> names=new ArrayList<>();
        ArrayList<ContactListModel> models=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            str_pd_title=tinyDB.getString(Share.key_pdtitle,"Importing Contact...");

            mProgressDialog = new ProgressDialog(ContactDiaryActivity.this);
            mProgressDialog.setMessage(str_pd_title);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);

            // Queries on the UI thread only to count rows, and closes the cursor right away; the
            // real read happens in doInBackground.
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
            total = cur.getCount();
            cur.close();
            mProgressDialog.setMax(total);
            // Shows the dialog only if it is not already visible.
            if(!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Phone rows are one per phone number, so a contact with two numbers yields two
            // entries, each with the same name.
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, "display_name ASC");
            total=phones.getCount();

            Log.e("TAG", "onPreExecute: "+total );

            while (phones.moveToNext()) {
                String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // A missing display name is stored as "Unknown", as the favourites tab shows it.
                if(name==null) {
                    name="Unknown";
                }

                ContactListModel contactListModel = new ContactListModel();
                contactListModel.setName(name);
                names.add(name);
                contactListModel.setNumber(phoneNumber);
                // The contact id is looked up from the number for each row, off the UI thread,
                // through ContactsFragment.getContactIDFromNumber.
                contactListModel.setId(ContactsFragment.getContactIDFromNumber(phoneNumber,ContactDiaryActivity.this));
                models.add(contactListModel);
                totalvalue++;
                publishProgress(totalvalue);
                Log.e("prog",""+totalvalue);
            }



            phones.close();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mDataArray.addAll(names);
            contactListModelArrayList.addAll(models);
            // Sorting ignores case, so "bob" comes before "Carl", although 'C' (67) sorts before
            // 'b' (98) by character code.
            Collections.sort(mDataArray, new Comparator<String>() {
                public int compare(String l1, String l2) {
                    return l1.compareToIgnoreCase(l2);
                }
            });
            // getName is never null here, since doInBackground turns a missing name into
            // "Unknown".
            Collections.sort(contactListModelArrayList, new Comparator<ContactListModel>() {
                @Override
                public int compare(ContactListModel contact1, ContactListModel contact2) {
                    return contact1.getName().compareToIgnoreCase(contact2.getName());
                }
            });
            // Saved after sorting, so the stored lists keep the alphabetical order.
            tinyDB.putListObject(Share.key_contact, contactListModelArrayList);
            tinyDB.putListString(Share.key_mdataarray, mDataArray);

            str_pd_title="Refreshing...";
            tinyDB.putString(Share.key_pdtitle,str_pd_title);

            CallHistoryFragment fragment1=new CallHistoryFragment();
            FavouriteFragment fragment = new FavouriteFragment();
            ContactsFragment contactsFragment=new ContactsFragment();

            fragments.clear();
            fragments.add(fragment);
            fragments.add(fragment1);
            fragments.add(contactsFragment);
            adapter.update(fragments);
            // contactsFragment here is the local instance just created, not the activity field,
            // and its adapter receives the sorted lists.
            contactsFragment.recyclerViewAdapter.RefreshList(contactListModelArrayList,mDataArray);
            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}

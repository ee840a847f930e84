/*
 * Shows the device call log in a RecyclerView, but only when all six call, contact and phone
 * permissions are granted; otherwise it calls Share.RestartApp. A background AsyncTask reads every
 * call through CallsProvider and rebuilds the shared static callLogsList as CallLogs rows holding
 * formatted time, duration, type and blank-for-null name and number. Back on the UI thread the
 * list is sorted newest first and showcalllog switches between the found and empty layouts and
 * installs a fresh CallLogsAdapter. The adapter reads the outer static list directly, so anything
 * that mutates or replaces callLogsList changes what it shows. Tapping a row dials its number, and
 * the dial pad button opens CustomDialPadActivity.
 */
package appcollection.voicecalldialer.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appcollection.voicecalldialer.CustomDialPadActivity;
import appcollection.voicecalldialer.R;
import appcollection.voicecalldialer.common.Share;
import appcollection.voicecalldialer.model.CallLogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.everything.providers.android.calllog.Call;
import me.everything.providers.android.calllog.CallsProvider;

public class CallHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static RecyclerView recyclerView;
    /**
     * Loader id accepted by onCreateLoader; any other id makes it return null.
     */
    private static final int URL_LOADER = 1;
    private static final String TAG = "CallLog";
    public static CallLogsAdapter callLogsAdapter;
    /**
     * Shared with CallLogsAdapter, which reads it directly; doInBackground clears and refills it
     * in place, and RefreshList can swap the reference.
     */
    public static List<CallLogs> callLogsList = new ArrayList<>();

    /**
     * Handed unchanged to each new CallLogsAdapter built in showcalllog.
     */
    public static ArrayList<String> mDataArray = new ArrayList<>();
    public static Cursor managedCursor;
    LinearLayout found, nofound;
    private List<String> listPermissionsNeeded = new ArrayList<>();
    private ImageView fab_dialpad;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.by_callhistory_fragment, container, false);

        // All six checks must pass; if any one fails, none of the lookups below runs and found,
        // nofound and fab_dialpad stay unassigned for this instance.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            recyclerView = view.findViewById(R.id.recycler_view);
            found = view.findViewById(R.id.layoutcalllogs);
            nofound = view.findViewById(R.id.layoutnocontacts);
            fab_dialpad = view.findViewById(R.id.fab_dialpad);
            fab_dialpad.setOnClickListener(this);
            // initialize has to follow the lookups, because the task's onPostExecute ends in
            // showcalllog, which writes to found, nofound and recyclerView.
            initialize();
        } else {

            Share.RestartApp(getActivity());

        }


        return view;
    }


    /**
     * Starts loadcontact, whose CallsProvider query runs in the background.
     */
    private void initialize() {
        try {
            // An AsyncTask instance can be executed only once, so each load builds a new one.
            new loadcontact().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // For URL_LOADER the loader queries every column of every call-log row in the provider's
        // default order.
        switch (id) {
            case URL_LOADER:
                // Returns a new CursorLoader
                return new CursorLoader(
                        getActivity(),   // Parent activity context
                        CallLog.Calls.CONTENT_URI,        // Table to query
                        null,     // Projection to return
                        null,            // No selection clause
                        null,            // No selection arguments
                        null             // Default sort order
                );
            default:
                // An invalid id was passed in
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            // The delivered cursor is not read; a finished load only reruns the CallsProvider
            // task, which queries the calls again on its own.
            new loadcontact().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.e(TAG, "onLoaderReset()");
    }


    /**
     * Converts calls off the UI thread into the shared callLogsList; ordering and display are left
     * to onPostExecute on the UI thread.
     */
    private class loadcontact extends AsyncTask<Void, Integer, Void> {
        /**
         * The provider is made when the task is constructed; doInBackground reads calls with it.
         */
        CallsProvider callsProvider = new CallsProvider(getActivity());
        List<Call> calls;
        Cursor managedCursor = null;
        /**
         * Count of converted calls, published after each one; onProgressUpdate only passes the
         * values to the superclass.
         */
        int totalvalue = 0;

        public loadcontact() {

            Log.e("managedCursor1", "--> ");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute");

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            String name, number, type, duration;
            // The whole call list is fetched before the loop, so the loop works on a fixed
            // snapshot.
            calls = callsProvider.getCalls().getList();
            // Clearing first keeps a rerun from doubling rows; the adapter reads this same list
            // object.
            callLogsList.clear();
            for (int i = 0; i < calls.size(); i++) {
                CallLogs callLogs = new CallLogs();
                // Day/month/two-digit year, then 12-hour time followed by an AM/PM marker, so an
                // evening call ends in a form like "06:30 PM".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy hh:mm a");
                // callDate is milliseconds since the epoch, formatted in the device's default time
                // zone and locale.
                String date = simpleDateFormat.format(new Date(calls.get(i).callDate));
                // Kept as a decimal string; the adapter adds "s", so a value of 75 shows as 75s.
                duration = String.valueOf(calls.get(i).duration);
                callLogs.setDuration(duration);
                name = calls.get(i).name;
                number = calls.get(i).number;

                // Null name or number becomes the empty string, which the adapter treats as absent
                // when choosing the row title.
                if (name != null) {
                    callLogs.setName(name);
                } else {
                    callLogs.setName("");
                }
                Log.e("callLogsList", "managedCursor name --> " + name);


                if (number != null) {
                    callLogs.setNumber(number);
                } else {
                    callLogs.setNumber("");
                }

                // Stored as the string form of the call's type; the adapter shows an icon only
                // when this equals Incoming, Outgoing or Missed, ignoring case.
                type = String.valueOf(calls.get(i).type);
                callLogs.setType(type);
                callLogs.setTime(date);
                // The raw millisecond value is kept next to the formatted time because
                // DateDescComparator sorts on it.
                callLogs.setCallDate(calls.get(i).callDate);
                callLogsList.add(callLogs);
                totalvalue++;
                publishProgress(totalvalue);
            }

            // The sort in onPostExecute sets the final order by callDate; since Collections.sort
            // is stable, this reversal only decides the order among calls with equal callDate.
            Collections.reverse(callLogsList);
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sorting here, before showcalllog, means the new adapter sees the list already newest
            // first.
            Collections.sort(callLogsList, new DateDescComparator());
            showcalllog();

        }

        /**
         * Orders by getCallDate descending, using explicit comparisons rather than subtraction, so
         * large long values cannot overflow into an int result. For example, 2000 sorts before
         * 1000.
         */
        class DateDescComparator implements Comparator<CallLogs> {

            public int compare(CallLogs d1, CallLogs d2) {
                long date1 = d1.getCallDate();
                long date2 = d2.getCallDate();
                if (date1 > date2) {
                    return -1;
                }
                if (date1 < date2) {
                    return 1;
                }
                return 0;
            }

        }

    }

    /**
     * Called after each load; a new layout manager and adapter are created every time instead of
     * reusing the old ones. With zero calls, nofound shows and found hides.
     */
    private void showcalllog() {
        if (!(callLogsList.size() == 0)) {
            nofound.setVisibility(View.GONE);
            found.setVisibility(View.VISIBLE);
        } else {
            nofound.setVisibility(View.VISIBLE);
            found.setVisibility(View.GONE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        callLogsAdapter = new CallLogsAdapter(getActivity(), callLogsList, mDataArray);
        recyclerView.setAdapter(callLogsAdapter);

    }


    @Override
    public void onClick(View v) {
        // Only the dial pad button is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.fab_dialpad:
                startActivity(new Intent(getActivity(), CustomDialPadActivity.class));
                break;
        }
    }


    /**
     * The callLogsList constructor argument is not stored. Every read goes to the outer static
     * callLogsList, which RefreshList can replace for all readers.
     */
    public class CallLogsAdapter extends RecyclerView.Adapter<CallLogsAdapter.ViewHolder> {

        Context context;
        int pos;
        private List<String> mDataArray;

        public CallLogsAdapter(Context context, List<CallLogs> callLogsList, List<String> mDataArray) {
            this.context = context;
            this.mDataArray = mDataArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calllog_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            pos = position;
            final CallLogs callLog = callLogsList.get(position);

            // The title falls back in order: name, then number with a U badge, then Unknown with
            // an empty badge. For example an empty name and number 555 show 555 and U.
            if (callLog.getName() != null && !callLog.getName().equals("")) {
                holder.tv_name.setText(callLog.getName());
                // The non-empty check above ensures charAt(0) exists.
                holder.tv_contact_first_letter.setText(Character.toUpperCase((callLogsList.get(position).getName().charAt(0))) + "");
            }
            else {
                if (callLog.getNumber() != null && !callLog.getNumber().equals("")) {
                    Log.e("tv_name", "CallHistoryAdapter-->" + callLog.getNumber());
                    holder.tv_name.setText(callLog.getNumber());
                    holder.tv_contact_first_letter.setText("U");
                }
                else {
                    holder.tv_name.setText("Unknown");
                    holder.tv_contact_first_letter.setText("");
                }
            }

            holder.tv_time.setText(callLog.getTime());
            // Duration text is the stored string plus "s", for example 0 becomes 0s.
            holder.tv_duration.setText(callLog.getDuration() + "s");

            if (callLog.getType() != null) {
                // Types with no icon of their own show none rather than a recycled row's.
                holder.iv_type.setImageDrawable(null);
                if (callLog.getType().equalsIgnoreCase("Incoming")) {
                    holder.iv_type.setImageResource(R.drawable.incomming);
                }
                if (callLog.getType().equalsIgnoreCase("Outgoing")) {
                    holder.iv_type.setImageResource(R.drawable.outgoing);
                }
                if (callLog.getType().equalsIgnoreCase("Missed")) {
                    holder.iv_type.setImageResource(R.drawable.misscall);
                }
                // Any non-null type makes the image view visible, even if none of the three
                // strings matched and it stays blank.
                holder.iv_type.setVisibility(View.VISIBLE);
            } else {
                holder.iv_type.setVisibility(View.GONE);
            }

            // Each bind sets a new listener, replacing the one left from the row this view showed
            // before.
            holder.layout_search.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onClick(View v) {
                    // The row is read again at tap time, using the position captured at bind time,
                    // from the outer static list.
                    final CallLogs callLog = callLogsList.get(position);
                    String url = callLog.getNumber();
                    // ACTION_CALL places the call directly and needs CALL_PHONE, which
                    // onCreateView required before showing the list.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + url));
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Count comes from the outer static list, the same list onBindViewHolder indexes.
            return callLogsList.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_name;
            public TextView tv_first;
            public TextView tv_time;
            public TextView tv_duration;
            ImageView iv_type;
            public LinearLayout layout_search;
            public TextView tv_contact_first_letter;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_first = itemView.findViewById(R.id.tv_first);
                tv_time = itemView.findViewById(R.id.tv_time);
                iv_type = itemView.findViewById(R.id.iv_type);
                tv_duration = itemView.findViewById(R.id.tv_duration);
                tv_contact_first_letter = itemView.findViewById(R.id.tv_contact_first_letter);

                layout_search = itemView.findViewById(R.id.clicklayout);
            }

        }

        /**
         * Deletes every call-log row whose NUMBER column equals number, but only when number is
         * non-null and WRITE_CALL_LOG is granted; otherwise it does nothing. It neither edits
         * callLogsList nor notifies the adapter.
         */
        public void DeleteCallLogByNumber(String number) {
            String strNumberOne = "NUMBER=?";
            if (number != null && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {

                // The resolver comes from the enclosing fragment's activity, so the fragment must
                // be attached when this runs.
                getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, strNumberOne, new String[]{number});
            }
        }

        public void RefreshList(ArrayList<CallLogs> callog_list, List<String> mDataArray) {
            // Reassigns the outer static field, so every adapter that reads callLogsList switches
            // to the new list, not just this one.
            callLogsList = callog_list;
            this.mDataArray = mDataArray;
            // Rebinds all of this adapter's rows against the new list.
            notifyDataSetChanged();

        }
    }

    /**
     * Clears listPermissionsNeeded, adds each of the six permissions not yet granted, and returns
     * true only when the list ends up empty. Clearing first keeps repeated calls from piling up
     * duplicates.
     */
    private boolean checkAndRequestPermissions() {
        listPermissionsNeeded.clear();
        int permissionCallLog = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG);
        int permissionWriteCallLog = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALL_LOG);
        int permissionReadContacts = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        int permissionwriteContacts = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS);
        int permissionCallPhone = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        int permissionReadPhoneState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);

        if (permissionCallLog != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
        }
        if (permissionReadContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissionWriteCallLog != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (permissionwriteContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (permissionCallPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (permissionReadPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        } else {
            return true;
        }

    }
}

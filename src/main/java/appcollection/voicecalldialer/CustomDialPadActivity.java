/*
 * Presents a dial pad, a number field and a contact list that narrows to the numbers containing
 * the typed digits, and places calls with ACTION_CALL. Setup in onCreate runs only when the
 * contacts, phone-state and call permissions are all granted; otherwise the app is restarted
 * through Share. It reads all phone rows once for voice matching, then fills the list from the
 * TinyDB cache or, when either cached list is empty, from the getdata task, which imports, sorts
 * and caches the rows. The call button and the SIM-choice dialog both read et_number and pick a
 * SIM slot from readiness flags read once in onCreate. Speech results come back through
 * onActivityResult, which dials a spoken number or any contact whose name matches.
 */
package appcollection.voicecalldialer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import appcollection.voicecalldialer.adapter.ContactAdapter;
import appcollection.voicecalldialer.common.Share;
import appcollection.voicecalldialer.common.TinyDB;
import appcollection.voicecalldialer.model.ContactListModel;
import appcollection.voicecalldialer.model.ContactModel;
import appcollection.voicecalldialer.telephonemanager.TelephonyInfo;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Back, refresh and speak clicks arrive through onClick; the keypad methods one to nine, zero,
 * star, hash and delete take a View so they match the click-handler signature and edit et_number
 * at its cursor.
 */
public class CustomDialPadActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the number being dialled. The call button, both buttons of the SIM-choice dialog and
     * the list filter all read it, and the soft keyboard is kept hidden so that input comes from
     * the keypad.
     */
    private EditText et_number;
    private ImageView btn_call;
    private ImageView btn_delete;
    private ImageView btn_Speak;
    TinyDB tinyDB;
    ContactAdapter contactAdapter;
    ArrayList<ContactModel> contactModelList;
    private ImageButton ibtn_back;
    private ImageButton ibtn_refresh;
    /**
     * Progress message for the import dialog. It is read from TinyDB in onPreExecute and, after
     * the first load that finds contacts, stored as "Refreshing...", so later loads show that text
     * instead of the default.
     */
    String str_pd_title;
    /**
     * Request code passed to startActivityForResult for speech input; onActivityResult handles
     * only this code.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private Button btn_one, btn_two, btn_three, btn_four, btn_five, btn_six, btn_seven, btn_eight, btn_nine, btn_star, btn_zero, btn_hash;
    private ProgressDialog mProgressDialog;
    String TAG = CustomDialPadActivity.class.getSimpleName();
    /**
     * Contact names shown with contactListModelArrayList. Both lists are cleared and refilled
     * together, sorted by the same name key and cached under separate TinyDB keys.
     */
    private ArrayList<String> mDataArray = new ArrayList<>();
    RecyclerView mRecyclerView;
    private LinearLayout linear_dialpad;
    private TextView toolbartxt;
    /**
     * Filled synchronously in onCreate by getContactsDetail; onActivityResult searches it by name
     * for voice dialling.
     */
    private ArrayList<ContactModel> contactModelArrayList;
    /**
     * Created while the activity is constructed, with the activity itself as context.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Contact rows backing the list; filter searches it by number, and refresh and getdata clear
     * and refill it.
     */
    private ArrayList<ContactListModel> contactListModelArrayList;
    LinearLayout layoutnocontacts;
    /**
     * Both dialogs are built in initView; as inner classes they read et_number from this activity
     * when their buttons are pressed.
     */
    chooseSIMDialouge chooseSIMDialouge;
    insertSIMDialouge insertSIMDialouge;

    /**
     * super.onBackPressed is never called, so the activity closes only when an ad callback calls
     * finish: when the ad is hidden or cannot be shown. adDisplayed and adClicked do nothing, so a
     * shown ad keeps the activity open until it is closed.
     */
    @Override
    public void onBackPressed() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_dial_pad);
        // All four permissions are needed; if any is missing, no view is looked up and no listener
        // is set, and the else branch restarts the app.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)== PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission( CustomDialPadActivity.this ,
                Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission( CustomDialPadActivity.this ,
                Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED){
            tinyDB = new TinyDB(CustomDialPadActivity.this);
            contactModelArrayList = new ArrayList<>();
            // Runs on the main thread before the views exist; contactModelArrayList must already
            // be created, since getContactsDetail appends to it.
            getContactsDetail();
            Log.e("MainActivity-->", "contactModelArrayList::" + contactModelArrayList);
            // initView must come before clicklistner and any use of et_number or the dialogs,
            // because it assigns them; in the reverse order those calls would hit null fields.
            initView();
            clicklistner();
            et_number.setLongClickable(false);
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);
            telephonyInfo.getImsiSIM1();
            telephonyInfo.getImsiSIM2();
            // The three readiness flags are read once and captured by the call listener, so a SIM
            // change while the activity is open is not seen until onCreate runs again.
            final boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
            final boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
            final boolean isDualSIM = telephonyInfo.isDualSIM();
            btn_call=findViewById(R.id.btn_call);
            hideSoftInputMethod(et_number);
            mRecyclerView = findViewById(R.id.fast_scroller_recycler);
            // Dual SIM: no SIM ready shows insertSIMDialouge, both ready shows chooseSIMDialouge,
            // exactly one ready dials with that slot (0 for SIM 1, 1 for SIM 2). Otherwise the
            // same three cases apply, but a single ready SIM is dialled without a slot extra.
            btn_call.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onClick(View v) {
                    if (isDualSIM) {
                        // This check is not chained to the one below; when neither SIM is ready,
                        // none of the following branches match, so only the insert dialog opens.
                        if (!isSIM1Ready && !isSIM2Ready)
                        {
                            insertSIMDialouge.show();
                        }
                        if(isSIM1Ready && isSIM2Ready)
                        {
                            chooseSIMDialouge.show();
                        }
                        else if(isSIM1Ready && !isSIM2Ready)
                        {
                            // An empty field shows a toast and places no call; this check also
                            // keeps charAt(length - 1) below from reading index -1.
                            if (et_number.getText().length()==0){
                                Toast.makeText(getApplicationContext(),"Please Enter Number",Toast.LENGTH_SHORT).show();
                            }else {
                                // A trailing '#' must be percent-encoded, since an unencoded '#'
                                // in a URI starts the fragment. For "*123#" this builds
                                // "tel:*123%23". Only the last character is encoded, so a '#'
                                // elsewhere in the number stays raw.
                                if (et_number.getText().toString().charAt(et_number.getText().length()-1)=='#'){
                                    String numberBeforeHash = et_number.getText().toString().substring(0, et_number.getText().length()-1);
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:"+numberBeforeHash+Uri.encode("#")));
                                    // Slot index 0 is sent for SIM 1; the SIM 2 branch below sends
                                    // 1.
                                    intent.putExtra("com.android.phone.extra.slot", 0);
                                    startActivity(intent);
                                }else {
                                    Log.e("isDualSIM==>", " sim 1");
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + et_number.getText().toString()));
                                    intent.putExtra("com.android.phone.extra.slot", 0);
                                    startActivity(intent);
                                }
                            }
                        }
                        else if(!isSIM1Ready && isSIM2Ready)
                        {
                            // Same empty check and trailing-'#' handling as the SIM 1 branch, with
                            // slot 1.
                            if (et_number.getText().length()==0){
                                Toast.makeText(getApplicationContext(),"Please Enter Number",Toast.LENGTH_SHORT).show();
                            }else {
                                if (et_number.getText().toString().charAt(et_number.getText().length()-1)=='#'){
                                    String numberBeforeHash = et_number.getText().toString().substring(0, et_number.getText().length()-1);
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:"+numberBeforeHash+Uri.encode("#")));
                                    intent.putExtra("com.android.phone.extra.slot", 1);
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + et_number.getText().toString()));
                                    intent.putExtra("com.android.phone.extra.slot", 1);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                    else {
                        // Single-SIM device: the branches mirror the dual-SIM ones, but no slot
                        // extra is added to the intent.
                        if (!isSIM1Ready && !isSIM2Ready)
                        {
                            insertSIMDialouge.show();
                        }
                        else if(isSIM1Ready && isSIM2Ready)
                        {
                            chooseSIMDialouge.show();
                        }
                        else {
                            // Reached only when exactly one of the two flags is true.
                            if (et_number.getText().length()==0){
                                Toast.makeText(getApplicationContext(),"Please Enter Number",Toast.LENGTH_SHORT).show();
                            }else {
                                if (et_number.getText().toString().charAt(et_number.getText().length()-1)=='#'){
                                    String numberBeforeHash = et_number.getText().toString().substring(0, et_number.getText().length()-1);
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:"+numberBeforeHash+Uri.encode("#")));
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + et_number.getText().toString()));
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
            // Cached rows are used as they are; only when either list is empty are both cleared
            // and reloaded, so one list never shows next to a stale copy of the other.
            contactListModelArrayList = tinyDB.getListObject(Share.key_contact);
            mDataArray = tinyDB.getListString(Share.key_mdataarray);
            if (contactListModelArrayList.size() == 0 || mDataArray.size() == 0) {
                contactListModelArrayList.clear();
                mDataArray.clear();
                // The task runs asynchronously, so the adapter below is built over the still-empty
                // lists; onPostExecute fills them and refreshes the adapter.
                new getdata().execute();
            }
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter is given the same list objects that getdata fills and filter reads.
            contactAdapter = new ContactAdapter(CustomDialPadActivity.this, mDataArray, contactListModelArrayList);
            mRecyclerView.setAdapter(contactAdapter);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            // Drops any earlier click listener; the keyboard-hiding one is set further down.
            et_number.setOnClickListener(null);
            // onCreateActionMode returns false, which cancels the selection action mode, so no
            // copy or paste toolbar appears; setLongClickable(false) above blocks the long-press
            // path as well.
            et_number.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {

                }
            });

            // Done hides the keyboard; returning false leaves the action unconsumed, so the
            // default handling still runs.
            et_number.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return false;
                }
            });

            // Each tap hides the keyboard again and turns off showing it on focus; the annotations
            // mark this as needing API 21 (Lollipop).
            et_number.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View v) {
                    hideSoftInputMethod(et_number);
                    et_number.setShowSoftInputOnFocus(false);
                }
            });

            et_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text matches every contact, since every string contains "".
                    filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            // Every touch makes the text selectable; returning false lets the EditText handle the
            // touch as usual, such as placing the cursor.
            et_number.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    et_number.setTextIsSelectable(true);
                    return false;
                }
            });

            // A long press empties the field, which also runs the TextWatcher and so the filter on
            // empty text; returning false leaves the long press unconsumed.
            btn_delete.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    et_number.setText("");
                    return false;
                }
            });
        }else {
            // Permissions are missing, so none of the setup above ran.
            Share.RestartApp(CustomDialPadActivity.this);
        }
    }

    /**
     * On API 10 and older the input type is set to TYPE_NULL. Newer versions keep the window's
     * soft input hidden and call setShowSoftInputOnFocus(false) through reflection; any exception
     * from the lookup or the call is caught and printed, leaving only the window mode in force.
     */
    public void hideSoftInputMethod(EditText editText) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            CustomDialPadActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                final Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only finds views and builds the dialogs; a dialog's layout and its SIM buttons are set up in
     * its own onCreate, which runs when it is first shown.
     */
    private void initView() {

        // initiate  view
         linear_dialpad=findViewById(R.id.linear_dialpad);
        // dialpad view
        btn_delete = findViewById(R.id.btn_delete);
        btn_one = findViewById(R.id.btn_one);
        btn_two = findViewById(R.id.btn_two);
        btn_three = findViewById(R.id.btn_three);
        btn_four = findViewById(R.id.btn_four);
        btn_five = findViewById(R.id.btn_five);
        btn_six = findViewById(R.id.btn_six);
        btn_seven = findViewById(R.id.btn_seven);
        btn_eight = findViewById(R.id.btn_eight);
        btn_nine = findViewById(R.id.btn_nine);
        btn_star = findViewById(R.id.btn_star);
        btn_zero = findViewById(R.id.btn_zero);
        btn_hash = findViewById(R.id.btn_hash);
        btn_Speak = findViewById(R.id.btn_Speak);
        et_number = findViewById(R.id.et_number);
        layoutnocontacts=findViewById(R.id.layoutnocontacts);
        chooseSIMDialouge=new chooseSIMDialouge(CustomDialPadActivity.this);
        insertSIMDialouge=new insertSIMDialouge(CustomDialPadActivity.this);
        toolbartxt = findViewById(R.id.toolbartxt);
        // The toolbar title comes from the app_name string.
        toolbartxt.setText(getResources().getString(R.string.app_name));
        ibtn_back = findViewById(R.id.ibtn_back);
        ibtn_refresh = findViewById(R.id.ibtn_refresh);
    }

    /**
     * Only these three buttons use the activity's onClick; btn_call and btn_delete get their own
     * listeners in onCreate.
     */
    private void clicklistner() {
        btn_Speak.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        ibtn_refresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                // Goes through the ad flow in onBackPressed instead of finishing directly.
                onBackPressed();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            // Refresh disables its own button until onPostExecute enables it again, so a second
            // task cannot start while one is loading. The lists are emptied and the adapter
            // notified first, so the list shows no stale rows during the import.
            case R.id.ibtn_refresh:
                try {
                    findViewById(R.id.ibtn_refresh).setClickable(false);
                    contactListModelArrayList.clear();
                    mDataArray.clear();
                    mRecyclerView.getRecycledViewPool().clear();
                    mRecyclerView.stopScroll();
                    contactAdapter.notifyDataSetChanged();
                    mRecyclerView.invalidate();
                    new getdata().execute();
                } catch (Exception e) {
                    // If setup throws, a progress dialog that is still showing is dismissed.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    e.printStackTrace();
                }
                break;
            case R.id.btn_Speak:
                promptSpeechInput();
                Log.e("speak===>", "contact");

                break;
        }
    }

    /**
     * Inserts the button's label at the selection start; a selected range is not replaced. For
     * "5551" with the cursor at 2, pressing one gives "55151". The edit runs the TextWatcher, so
     * the list filters at once.
     */
    public void one(View v) {
        et_number.getText().insert(et_number.getSelectionStart(), btn_one.getText().toString());
    }

    public void two(View v) {
        et_number.getText().insert(et_number.getSelectionStart(), btn_two.getText().toString());
    }

    public void three(View v) {
        et_number.getText().insert(et_number.getSelectionStart(), btn_three.getText().toString());
    }

    public void four(View v) {
        et_number.getText().insert(et_number.getSelectionStart(), btn_four.getText().toString());
    }

    public void five(View v) {
        et_number.getText().insert(et_number.getSelectionStart(), btn_five.getText().toString());
    }

    public void six(View v) {
        et_number.getText().insert(et_number.getSelectionStart(), btn_six.getText().toString());
    }

    public void seven(View v) {
        et_number.getText().insert(et_number.getSelectionStart(), btn_seven.getText().toString());
    }

    public void eight(View v) {
        et_number.getText().insert(et_number.getSelectionStart(), btn_eight.getText().toString());
    }

    public void nine(View v) {
        et_number.getText().insert(et_number.getSelectionStart(), btn_nine.getText().toString());
    }

    /**
     * Rebuilds the whole text around the cursor with setText, then sets the cursor one past the
     * new '*'. For "12" with the cursor at 1 the text becomes "1*2" and the cursor 2. setText also
     * runs the filter.
     */
    public void star(View v) {
        int pos = et_number.getSelectionStart();
        et_number.setText(et_number.getText().toString().substring(0,pos)+"*"
                +et_number.getText().toString().substring(pos));
        et_number.setSelection(pos+1 );

    }

    public void zero(View v) {
        et_number.getText().insert(et_number.getSelectionStart(), btn_zero.getText().toString());
    }

    /**
     * Same rebuild as star, with '#'; for "*12" with the cursor at the end the text becomes "*12#"
     * and the cursor 4.
     */
    public void hash(View v) {
        int pos =et_number.getSelectionStart();
        et_number.setText(et_number.getText().toString().substring(0,pos)+"#"
                +et_number.getText().toString().substring(pos));
        et_number.setSelection(pos+1 );
    }

    /**
     * Removes the one character before the selection start; at position 0 nothing changes. For
     * "123" with the cursor at 3 the text becomes "12". The log prints the text after the
     * deletion, since delete returns the edited Editable.
     */
    public void delete(View v) {
        int cursorPosition = et_number.getSelectionStart();
        if (cursorPosition > 0) {
            Log.e("delete==>", "delete" + et_number.getText().delete(cursorPosition - 1, cursorPosition).toString());
        }
    }

    /**
     * Each phone row becomes one ContactModel, so a contact with two numbers yields two entries;
     * rows come sorted by display name.
     */
    public void getContactsDetail() {

        Cursor cursor = getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        null,
                        null,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        while (cursor.moveToNext()) {
            String contact_name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String contact_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            ContactModel contactModel = new ContactModel();
            // A row with no display name is stored as "Unknown", so name matching never calls a
            // method on null.
            if (contact_name == null) {
                contactModel.setName("Unknown");
            } else {
                contactModel.setName(contact_name);
            }
            contactModel.setNumber(contact_number);
            contactModelArrayList.add(contactModel);
        }
        // The cursor is closed only after the loop has read every row.
        cursor.close();
    }

    /**
     * Asks for free-form recognition in the device's default locale; if no app can handle the
     * request, a toast is shown and no result will arrive.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only the top result is used, with its spaces removed. If it forms a phone number it is
     * dialled, and then every contact whose name, spaces removed, equals it ignoring case is
     * dialled too, so several matches start several call activities.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {
                    Log.e("onActivityResult", "speak");
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Log.e("MainActivity-->", "result::" + result);
                    Log.e("MainActivity-->", "contactModelList::" + contactModelList);
                    Log.e("MainActivity-->", "contact_number:: if " + result.get(0));
                    // The intent is built for any result but started only when the check below
                    // accepts the text.
                    Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + result.get(0).replace(" ", "")));
                    // Spoken words are dialled as they are only when they form a phone number.
                    if (PhoneNumberUtils.isGlobalPhoneNumber(result.get(0).replace(" ", ""))) {
                        startActivity(myIntent);
                    }
                    // Searches contactModelArrayList from onCreate, not the cached list; "John
                    // Smith" spoken matches a contact named "john smith".
                    for (int i = 0; i < contactModelArrayList.size(); i++) {
                        if (contactModelArrayList.get(i).getName().replace(" ", "").equalsIgnoreCase(result.get(0).replace(" ", ""))) {
                            String contact_number = contactModelArrayList.get(i).getNumber();
                            Log.e("MainActivity-->", "match found contact_number::" + contact_number);
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact_number));
                            startActivity(intent);
                        }
                    }
                }
                break;
            }

        }
    }

    /**
     * Looks a number up through PhoneLookup and returns the _ID as text. The loop keeps the last
     * row, so with several matches the last ID wins, and with none the result is "0".
     */
    public static String getContactIDFromNumber(String contactNumber, Context context) {
        // The number becomes a path segment of the lookup URI, so characters such as '#' or '/'
        // must be encoded to keep the path intact.
        contactNumber = Uri.encode(contactNumber);
        long phoneContactID = 0;
        Cursor contactLookupCursor = context.
                getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumber),
                        new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        while (contactLookupCursor.moveToNext()) {
            phoneContactID = contactLookupCursor.getLong(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }
        contactLookupCursor.close();
        return String.valueOf(phoneContactID);
    }

    /**
     * Tells the user to insert a SIM; it shows a layout without a title and closes on a tap
     * outside it.
     */
    public class insertSIMDialouge extends Dialog {

        public insertSIMDialouge(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        Context context;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must run before setContentView, or the window feature cannot be
            // applied.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_insert_sim);
            setCanceledOnTouchOutside(true);

        }
    }

    /**
     * Lets the user pick a SIM when both are ready; each button reads et_number when pressed, so
     * the number typed at that moment is dialled. The dialog is not dismissed after a call starts.
     */
    public class chooseSIMDialouge extends Dialog {
        Context context;
        LinearLayout btn_sim1,btn_sim2;

        public chooseSIMDialouge(@NonNull Context context) {
            super(context);
            this.context = context;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_sim_choice);
            setCanceledOnTouchOutside(true);
            // Found in the dialog's own layout, so these lookups use the dialog's findViewById,
            // not the activity's.
            btn_sim1 = findViewById(R.id.btn_sim1);
            btn_sim2 = findViewById(R.id.btn_sim2);
            btn_sim1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same empty check and trailing-'#' encoding as the call button, with slot 0
                    // for this button.
                    if (et_number.getText().length()==0){
                        Toast.makeText(getApplicationContext(),"Please Enter Number",Toast.LENGTH_SHORT).show();
                    }else {
                        if (et_number.getText().toString().charAt(et_number.getText().length()-1)=='#'){
                            String numberBeforeHash = et_number.getText().toString().substring(0, et_number.getText().length()-1);
                            Log.e("hash==>",numberBeforeHash);
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Log.e("btn_sim1","===>"+numberBeforeHash+ Uri.encode("#"));
                            intent.setData(Uri.parse("tel:"+numberBeforeHash+Uri.encode("#")));
                            intent.putExtra("com.android.phone.extra.slot", 0);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Log.e("btn_sim1","===>"+et_number.getText().toString());
                            intent.setData(Uri.parse("tel:"+et_number.getText().toString()));
                            intent.putExtra("com.android.phone.extra.slot", 0);
                            startActivity(intent);
                            Log.e("btn_call===>","call SIM 1");
                        }
                    }
                }
            });
            btn_sim2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The SIM 2 button repeats that handling with slot 1.
                    if (et_number.getText().length()==0){
                        Toast.makeText(getApplicationContext(),"Please Enter Number",Toast.LENGTH_SHORT).show();
                    }else {
                        if (et_number.getText().toString().charAt(et_number.getText().length()-1)=='#'){
                            String numberBeforeHash = et_number.getText().toString().substring(0, et_number.getText().length()-1);
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Log.e("btn_sim2","===>"+numberBeforeHash+ Uri.encode("#"));
                            intent.setData(Uri.parse("tel:"+numberBeforeHash+Uri.encode("#")));
                            intent.putExtra("com.android.phone.extra.slot", 1);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:"+et_number.getText().toString()));
                            intent.putExtra("com.android.phone.extra.slot", 1);
                            startActivity(intent);
                            Log.e("btn_call===>","call SIM 2");
                        }
                    }
                }
            });
        }
    }

    /**
     * Lowercases each number and strips dashes and spaces before a substring test; the typed text
     * is only lowercased. "5551" matches "555-1234", since that becomes "5551234". Other
     * formatting stays, so "(555) 123" becomes "(555)123" and does not contain "555123". No match
     * hides the list and shows the empty-state layout.
     */
    public void filter(String text) {
        ArrayList<ContactListModel> temp = new ArrayList();
        for (ContactListModel d : contactListModelArrayList) {
            if (d.getNumber().toLowerCase().replace("-", "").replace(" ", "").contains(text.toLowerCase())) {
                temp.add(d);
            }
        }
        // The adapter gets a new list, so contactListModelArrayList itself is left whole for later
        // searches.
        contactAdapter.updateList(temp);
        if (temp.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            layoutnocontacts.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            layoutnocontacts.setVisibility(View.GONE);
        }
    }

    /**
     * Both lists are cleared before the reload so the task's results are appended to empty lists.
     */
    private void loadData() {
        // Same reload as the refresh button, without disabling it or clearing the recycler.
        try {
            contactListModelArrayList.clear();
            mDataArray.clear();
            new getdata().execute();
        } catch (Exception e) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    /**
     * The import runs in three stages: onPreExecute counts rows and shows the progress dialog on
     * the main thread, doInBackground builds the rows off it, and onPostExecute appends, sorts,
     * caches and shows them.
     */
    private class getdata extends AsyncTask<String, Integer, String> {
        Dialog dialog;
        TextView text;
        /**
         * total receives the row count; totalvalue counts rows read, for the progress bar.
         */
        int total, totalvalue = 0, index = 0;
        // Rows are gathered here and reach the adapter's lists only in onPostExecute.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<ContactListModel> models = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses "Importing Contact..." until a successful load stores another title.
            str_pd_title = tinyDB.getString(Share.key_pdtitle, "Importing Contact...");
            mProgressDialog = new ProgressDialog(CustomDialPadActivity.this);
            mProgressDialog.setMessage(str_pd_title);
            // Indeterminate until the first progress update switches it to a bar.
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);


            // Counts phone rows on the main thread only to set the bar's maximum; doInBackground
            // runs the query again.
            Cursor cursor = getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            null,
                            null,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            total = cursor.getCount();
            cursor.close();
            mProgressDialog.setMax(total);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setIndeterminate(false);
            // values[0] is the running row count: with 250 rows the bar goes 1 to 250 out of 250.
            mProgressDialog.setProgress(values[0]);
        }


        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread, so it only fills the task's own lists and does no view
            // work.
            Cursor cursor = getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            null,
                            null,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            total = cursor.getCount();
            Log.e("TAG", "onPreExecute: " + total);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // A missing display name is stored as "Unknown", as in getContactsDetail.
                if (name == null) {
                    name = "Unknown";
                }
                ContactListModel model = new ContactListModel();
                model.setName(name);
                names.add(name);
                model.setNumber(number);
                // One PhoneLookup query per phone row, so import time grows with the number of
                // rows.
                model.setId(getContactIDFromNumber(number, CustomDialPadActivity.this));
                models.add(model);
                totalvalue = totalvalue + 1;
                // Sends the count after each row so onProgressUpdate can move the bar on the main
                // thread.
                publishProgress(totalvalue);
                Log.e("prog", totalvalue + "");
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The shared lists are touched here, on the main thread, once the background work has
            // finished.
            mDataArray.addAll(names);
            contactListModelArrayList.addAll(models);
            Log.e("dataarray", String.valueOf(mDataArray.size()));
            try {
                // Enables refresh again, which the refresh branch of onClick had disabled.
                findViewById(R.id.ibtn_refresh).setClickable(true);
                // Sorting and caching happen only when at least one contact was loaded; the
                // visibility switch and dismissing the dialog always do.
                if (contactListModelArrayList.size() != 0) {
                    // Both lists begin in the same cursor order and Collections.sort is stable, so
                    // sorting them by the same case-insensitive name keeps each name at the same
                    // index as its row, even for ties.
                    Collections.sort(mDataArray, new Comparator<String>() {
                        @Override
                        public int compare(String text1, String text2) {
                            return text1.compareToIgnoreCase(text2);
                        }

                    });
                    Collections.sort(contactListModelArrayList, new Comparator<ContactListModel>() {
                        @Override
                        public int compare(ContactListModel contact1, ContactListModel contact2) {
                            return contact1.getName().compareToIgnoreCase(contact2.getName());
                        }
                    });
                    // Hands the sorted lists to the adapter.
                    contactAdapter.RefreshList(contactListModelArrayList, mDataArray);
                    // Once stored, the next onCreate finds both lists in the cache and skips the
                    // import.
                    tinyDB.putListObject(Share.key_contact, contactListModelArrayList);
                    tinyDB.putListString(Share.key_mdataarray, mDataArray);
                    // Later loads show this title in their progress dialog.
                    str_pd_title = "Refreshing...";
                    tinyDB.putString(Share.key_pdtitle, str_pd_title);
                }
                // With no contacts the list is hidden and the empty-state layout shown.
                if (mDataArray.size() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    layoutnocontacts.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    layoutnocontacts.setVisibility(View.GONE);
                }
                // The dialog is closed last, after the cache writes in the same try block.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

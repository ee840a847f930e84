/*
 * Stand-in for the phone's own contacts and call-log providers, which belong to the host and which
 * Robolectric lacks. The start and the tests register it under com.android.contacts and call_log
 * (never in the manifest); it keeps the rows inserted into it in an in-memory SQLite database.
 */
package appcollection.voicecalldialer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

public class PhoneProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, duration INTEGER, type INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        // Every contacts URI, Phone rows and lookups alike, goes to one phones table here, where
        // the phone's contacts provider keeps separate tables.
        return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "phones";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            // A lookup matches the number in the path with '-' and spaces left out on both sides.
            selection = "replace(replace(data1, '-', ''), ' ', '') = ?";
            selectionArgs = new String[]{uri.getLastPathSegment().replace("-", "").replace(" ", "")};
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the phone's own providers return a MIME type.
        return null;
    }
}

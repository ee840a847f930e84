/*
 * Stand-in for the calls provider of the providers library, which no registry here serves: reads
 * every row of CallLog.Calls through the ContentResolver.
 */
package me.everything.providers.android.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

public class CallsProvider {

    private final Context context;

    public CallsProvider(Context context) {
        this.context = context;
    }

    public Calls getCalls() {
        Calls calls = new Calls();
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            Call call = new Call();
            call.callDate = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
            call.duration = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));
            call.name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
            call.number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
            int type = cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE));
            call.type = type >= 1 && type <= Call.CallType.values().length ? Call.CallType.values()[type - 1] : null;
            calls.list.add(call);
        }
        cursor.close();
        return calls;
    }

    public static class Calls {
        private final List<Call> list = new ArrayList<>();

        public List<Call> getList() {
            return list;
        }
    }
}

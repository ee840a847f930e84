/*
 * Every instance reads the same default preferences file, so a list one screen writes can be read
 * by another screen through a new TinyDB on the same key. Lists are written with Gson into one
 * string entry and read back with a TypeToken that carries the element type.
 */
package appcollection.voicecalldialer.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import appcollection.voicecalldialer.model.ContactListModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A small store over the default SharedPreferences: strings as they are, lists as JSON. A missing
 * list reads as a new empty ArrayList, which the callers may clear and refill.
 */
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a get right
        // after a put sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        return getList(key, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void putListString(String key, ArrayList<String> list) {
        putString(key, gson.toJson(list));
    }

    public ArrayList<ContactListModel> getListObject(String key) {
        // The anonymous TypeToken subclass keeps the element type at runtime. Without it, Gson
        // would build maps instead of ContactListModel objects.
        return getList(key, new TypeToken<ArrayList<ContactListModel>>() {
        }.getType());
    }

    public void putListObject(String key, ArrayList<ContactListModel> list) {
        putString(key, gson.toJson(list));
    }

    private <T> ArrayList<T> getList(String key, Type type) {
        String json = preferences.getString(key, null);
        // A list stored as null is written as the JSON text null and reads back as null, not as an
        // empty list.
        return json == null ? new ArrayList<T>() : gson.<ArrayList<T>>fromJson(json, type);
    }
}

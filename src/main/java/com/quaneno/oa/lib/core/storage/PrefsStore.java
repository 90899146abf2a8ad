/*
 * Typed key-value store over one private SharedPreferences file. Primitive wrappers and strings
 * map to the native preference types; other objects and lists are saved as JSON strings. A value
 * must be read back with the same class it was stored as.
 */
package com.quaneno.oa.lib.core.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.quaneno.oa.lib.core.json.JsonCodecProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance binds to the preferences file named at construction; instances built with the same
 * name share one file.
 */
public class PrefsStore {
    SharedPreferences prefs;

    public PrefsStore(Context ctx, String name) {
        prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key instead of storing anything. commit writes synchronously and
     * returns whether the write reached disk.
     */
    public boolean put(String key, Object obj) {
        SharedPreferences.Editor editor = prefs.edit();
        if (obj == null) {
            editor.remove(key);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else {
            // Any other type is stored as a JSON string and must be read back
            // through the JSON path.
            editor.putString(key, JsonCodecProvider.getInstance().toJson(obj));
        }
        return editor.commit();
    }

    /**
     * Dispatches on the class's simple name. A missing key yields -1, -1L, -1f, "" or false, so a
     * stored -1 or false cannot be told apart from an absent key.
     */
    public <T> T get(Class<T> clz, String key) {
        if (clz.getSimpleName().equals(Float.class.getSimpleName())) {
            return (T) Float.valueOf(prefs.getFloat(key, -1f));
        }
        if (clz.getSimpleName().equals(Integer.class.getSimpleName())) {
            return (T) Integer.valueOf(prefs.getInt(key, -1));
        }
        if (clz.getSimpleName().equals(String.class.getSimpleName())) {
            return (T) prefs.getString(key, "");
        }
        if (clz.getSimpleName().equals(Long.class.getSimpleName())) {
            return (T) Long.valueOf(prefs.getLong(key, -1L));
        }
        if (clz.getSimpleName().equals(Boolean.class.getSimpleName())) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, false));
        }

        // A missing or empty string means no stored object, so the method returns null rather than
        // parsing.
        String val = prefs.getString(key, "");
        if (TextUtils.isEmpty(val)) {
            return null;
        }
        return JsonCodecProvider.getInstance().fromJson(val, clz);
    }

    /**
     * A null or empty list removes the key, so a later getList returns an empty list rather than
     * an empty JSON array. Uri elements are written as their string form through UriSerializer.
     */
    public <T> void putList(String key, List<T> lst) {
        SharedPreferences.Editor editor = prefs.edit();
        if (lst == null || lst.isEmpty()) {
            editor.remove(key);
            editor.commit();
        } else {
            Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create();
            String json = gson.toJson(lst);
            editor.putString(key, json);
            editor.commit();
        }
    }

    /**
     * The type must describe the whole list, for example one built with Gson's TypeToken, or Gson
     * cannot rebuild the elements. A missing key returns a new empty list; a stored list returns
     * whatever Gson builds.
     */
    public <T> ArrayList<T> getList(String key, Type clz) {
        ArrayList<T> ret = new ArrayList<>();
        String obj = prefs.getString(key, null);
        if (obj == null) return ret;

        // UriDeserializer matches the string form written by putList, turning it back into Uri
        // objects.
        Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create();
        Type listType = clz;
        return gson.fromJson(obj, listType);
    }

    /**
     * Like get, but the fallback is the caller's value. def must be the same boxed type as clz, or
     * the cast fails; a null def for a primitive type fails on unboxing. For object types def is
     * ignored and a missing key still gives null.
     */
    public <T> T getWithDefault(Class<T> clz, String key, Object def) {
        if (clz.getSimpleName().equals(Float.class.getSimpleName())) {
            return (T) Float.valueOf(prefs.getFloat(key, (Float) def));
        }
        if (clz.getSimpleName().equals(Integer.class.getSimpleName())) {
            return (T) Integer.valueOf(prefs.getInt(key, (Integer) def));
        }
        if (clz.getSimpleName().equals(String.class.getSimpleName())) {
            return (T) prefs.getString(key, (String) def);
        }
        if (clz.getSimpleName().equals(Long.class.getSimpleName())) {
            return (T) Long.valueOf(prefs.getLong(key, (Long) def));
        }
        if (clz.getSimpleName().equals(Boolean.class.getSimpleName())) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, (Boolean) def));
        }

        String val = prefs.getString(key, "");
        if (TextUtils.isEmpty(val)) {
            return null;
        }
        return JsonCodecProvider.getInstance().fromJson(val, clz);
    }

    /**
     * Any exception from editing or committing is caught and reported as false.
     */
    public boolean remove(String key) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Empties the whole preferences file, affecting every key written through any PrefsStore using
     * that name.
     */
    public boolean clear() {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

/*
 * Holds one process-wide SharedPreferences file and its editor, created by init and reached
 * through getInstance. getInstance returns null until init has run, and every accessor uses prefs
 * or editor, so init must come first; a second init replaces the instance. Each put goes through
 * the one shared editor, commits at once and returns the store, so puts can be chained.
 */
package com.drabedex.module.common.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 提供全局的PerferenceStore
 */
public class PreferenceStore {

    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private static PreferenceStore instance;

    public static synchronized PreferenceStore getInstance() {
        return instance;
    }

    public static void init(Context context, String name, int mode) {
        instance = new PreferenceStore();
        instance.context = context;
        instance.prefs = instance.context.getSharedPreferences(name, mode);
        instance.editor = instance.prefs.edit();
    }

    private PreferenceStore() { }

    /**
     * A key that was never stored reads as false.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }
    public String getStringOrNull(String key) {
        Object value = prefs.getAll().get(key); // null too when the key holds another type
        return value instanceof String ? (String) value : null;
    }
    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }
    public int getIntOrZero(String key) {
        return prefs.getInt(key, 0);
    }
    /**
     * commit writes synchronously before returning, and its boolean result is dropped.
     */
    public PreferenceStore putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
        return this;
    }
    public PreferenceStore putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
        return this;
    }
    public PreferenceStore putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
        return this;
    }
}

/*
 * Thin wrapper over one named SharedPreferences file in private mode: each getter reads a key with
 * a caller default, each setter writes one key through its own editor.
 */
package com.talratia.inzboiehjo.zihghtz.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    private final Context context;
    private final String prefsName;

    public SharedPrefsHelper(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    private SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }
    private SharedPreferences getPrefs() {
        // Fetched on every call rather than cached; the platform hands back the same instance for
        // a given name.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    public int getInt2(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }
    public long getLong2(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }
    public String getString2(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }
    public boolean getBoolean2(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }
    public void putInt2(String key, int value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // following getter already sees the new value.
        getEditor().putInt(key, value).apply();
    }
    public void putLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }
    public void putString2(String key, String value) {
        getEditor().putString(key, value).apply();
    }
    public void putBoolean2(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }
}

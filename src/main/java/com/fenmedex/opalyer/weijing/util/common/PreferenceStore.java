package com.fenmedex.opalyer.weijing.util.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file. Writes are applied at once; commit() writes them through.
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /** The stored text, or "" when the key is absent. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public boolean commit() {
        return prefs.edit().commit();
    }
}

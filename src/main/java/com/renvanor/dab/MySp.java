/*
 * Wraps the private preferences file "config". Each put opens an editor, writes one key and
 * commits at once. Each get returns the stored value, or the given default when the key is absent.
 */
package com.renvanor.dab;

import android.content.Context;
import android.content.SharedPreferences;

public class MySp {
    private SharedPreferences store;
    public MySp(Context context) {
        store = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = store.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, so the value is stored before
        // putBoolean returns.
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = store.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }
}

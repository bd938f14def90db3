// Stand-in for libGDX's Android backend (com.badlogic.gdx.backends.android.AndroidPreferences):
// libGDX Preferences kept in Android's SharedPreferences.
package com.badlogic.gdx.backends.android;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class AndroidPreferences implements com.badlogic.gdx.Preferences {
	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public AndroidPreferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	private SharedPreferences.Editor edit() {
		if (editor == null) editor = prefs.edit();
		return editor;
	}

	@Override public com.badlogic.gdx.Preferences putBoolean(String key, boolean val) { edit().putBoolean(key, val); return this; }
	@Override public com.badlogic.gdx.Preferences putInteger(String key, int val) { edit().putInt(key, val); return this; }
	@Override public com.badlogic.gdx.Preferences putLong(String key, long val) { edit().putLong(key, val); return this; }
	@Override public com.badlogic.gdx.Preferences putFloat(String key, float val) { edit().putFloat(key, val); return this; }
	@Override public com.badlogic.gdx.Preferences putString(String key, String val) { edit().putString(key, val); return this; }

	/**
	 * Any value other than Boolean, Integer, Long or Float is stored here as its toString() text,
	 * while libGDX's own put skips types it does not handle; null values are skipped by both.
	 */
	@Override
	public com.badlogic.gdx.Preferences put(Map<String, ?> vals) {
		for (Map.Entry<String, ?> e : vals.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Boolean) putBoolean(e.getKey(), (Boolean) v);
			else if (v instanceof Integer) putInteger(e.getKey(), (Integer) v);
			else if (v instanceof Long) putLong(e.getKey(), (Long) v);
			else if (v instanceof Float) putFloat(e.getKey(), (Float) v);
			else if (v != null) putString(e.getKey(), v.toString());
		}
		return this;
	}

	@Override public boolean getBoolean(String key) { return prefs.getBoolean(key, false); }
	@Override public int getInteger(String key) { return prefs.getInt(key, 0); }
	@Override public long getLong(String key) { return prefs.getLong(key, 0); }
	@Override public float getFloat(String key) { return prefs.getFloat(key, 0); }
	@Override public String getString(String key) { return prefs.getString(key, ""); }
	@Override public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }
	@Override public int getInteger(String key, int defValue) { return prefs.getInt(key, defValue); }
	@Override public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }
	@Override public float getFloat(String key, float defValue) { return prefs.getFloat(key, defValue); }
	@Override public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
	@Override public Map<String, ?> get() { return new HashMap<>(prefs.getAll()); }
	@Override public boolean contains(String key) { return prefs.contains(key); }
	@Override public void clear() { edit().clear(); }
	@Override public void remove(String key) { edit().remove(key); }

	@Override
	public void flush() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}

/*
 * Wraps one private SharedPreferences file named "info" behind a shared instance, with typed get
 * and set pairs for string, int, long and float values. The key constants name the entries used
 * across the app. Each setter writes through a single editor and commits synchronously, so the
 * value is stored when the call returns. getOb must first run after ContextUtil has a context;
 * otherwise sp and editor stay null and the cached instance throws NullPointerException on every
 * access.
 */
package com.welvivel.fishfinder.godio.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreference {
	/**
	 * Each key must be read with the same type it was written with, because SharedPreferences
	 * throws ClassCastException when the stored type differs from the getter.
	 */
	public static final String PASSWORD_KEY = "password_key";
	public static final String SHOW_FRIST_LAN_KEY = "frist_lan";
	public static final String SHOW_USER_HINT_KEY = "show_user_hint";
	public static final String DEFAULT_CONFIG_KEY = "default_config";
	public static final String AUTH_USER_KEY = "auth_user";
	public static final String AUTH_USER_NP_KEY = "auth_user_np";
	public static final String DB_MD_KEY = "db_md_key";
	public static final String SONAR_UI_MODEL_KEY = "sonar_ui_model";
	public static final String DEFAULT_UNIT_KEY = "default_unit";
	public static final String CONN_TYPE_KEY = "conn_type_key";
	public static final String BT_MAC_KEY = "bt_mac_key";
	public static final String LAN_KEY = "language_key";
	public static final String DEFAULT_WIFI = "default_wifi";
	public static final String MAP_ADJUST_KEY = "map_adjust_key";
	public static final String SMALL_VIDEO_KEY = "small_video";
	public static final String SMALL_SONAR_KEY = "small_sonar";
	public static final String SMALL_MAP_KEY = "small_map";
	public static final String DEVICE_HOST_KEY = "device_host";

	/**
	 * Created on the first getOb call and kept, together with whatever sp and editor it opened.
	 */
	private static SharePreference instance;
	public static SharePreference getOb() {
		if (instance == null) {
			instance = new SharePreference();
		}
		return instance;
	}

	/**
	 * sp is used for all reads, and editor is opened once from it and reused for every write.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	public SharePreference() {
		// Without a context, both fields stay null.
		if (ContextUtil.getContext() != null) {
			sp = ContextUtil.getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
			editor = sp.edit();
		}
	}

	public void setStringConfig(String key, String value) {
		editor.putString(key, value);
		// commit writes to storage on the calling thread before returning.
		editor.commit();
	}

	public String getStringConfig(String key, String defaultValue) {
		// Returns defaultValue when the key has never been set.
		return sp.getString(key, defaultValue);
	}

	public void setIntConfig(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public long getLongConfig(String key, long defaultValue) {
		return sp.getLong(key, defaultValue);
	}

	public void setLongConfig(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public int getIntConfig(String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}

	public void setFloatConfig(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}

	public float getFloatConfig(String key, float defaultValue) {
		return sp.getFloat(key, defaultValue);
	}

}

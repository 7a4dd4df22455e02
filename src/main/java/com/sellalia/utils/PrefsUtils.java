/*
 * Wraps one SharedPreferences file behind a lazily created singleton. The singleton holds a single
 * Editor that every write reuses. Each put or remove calls apply right away, so the change is
 * visible to later reads on the same instance before it reaches disk. commit is only needed to
 * wait for a write and learn whether it succeeded. Lists are stored as JSON strings through
 * putString, so they share the string methods' key space. Each read parses the stored JSON into a
 * new list, so editing a returned list changes nothing until it is saved again. Unreadable JSON is
 * logged and gives an empty list.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 封装，进程内单例。每次 put/remove 立即提交(apply)；
 * 字符串列表和字段 id 列表以 JSON 保存，读回与保存时相同的列表，未保存时为空列表。
 * T 型报价字段列表存于 "txbj"，合约筛选字段列表存于 "hybj"。
 */
public class PrefsUtils {

	private static final String PREFS_NAME = "ql_mobile_prefs";
	private static final String KEY_TXBJ = "txbj";
	private static final String KEY_HYBJ = "hybj";

	private static PrefsUtils instance;

	private final SharedPreferences prefs;
	/**
	 * One editor is shared by all writes, so calls that interleave from several threads go into
	 * the same pending batch.
	 */
	private final SharedPreferences.Editor editor;
	private final Gson gson = new Gson();

	private PrefsUtils(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Uses the application context, so the singleton keeps no activity alive.
		editor = prefs.edit();
	}

	/**
	 * Only the context of the first call is used; later context arguments are ignored.
	 */
	public static synchronized PrefsUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsUtils(context);
		}
		return instance;
	}

	/**
	 * 同步提交尚未写入的修改
	 */
	public boolean commit() {
		// Returns false when the disk write fails; apply above never reports that.
		return editor.commit();
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public void remove(String key) {
		editor.remove(key);
		editor.apply();
	}

	// ---- String ----

	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * 未保存时为 ""
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		// SharedPreferences throws ClassCastException when the key holds a non-string value, and
		// that also applies to the list readers below.
		return prefs.getString(key, defValue);
	}

	// ---- boolean / int ----

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.apply();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.apply();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	// ---- 字符串列表(如服务器地址) ----

	public void putList(List<?> list, String key) {
		// Any list is serialized as-is; the readers decide the element type when parsing it back.
		putString(key, gson.toJson(list));
	}

	public List<String> getList(String key) {
		String json = getString(key);
		List<String> list = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				list = gson.fromJson(json, new TypeToken<List<String>>() {
				}.getType());
			} catch (Exception e) {
				DebugLog.logError("PrefsUtils", "getList " + key + ": " + e.toString());
			}
		}
		// Never returns null; a missing key or bad JSON gives a new empty list.
		return list != null ? list : new ArrayList<String>();
	}

	// ---- 字段 id 列表 ----

	private List<Integer> getIntList(String key) {
		String json = getString(key);
		List<Integer> list = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				// JSON that does not fit List<Integer>, such as [1.5] or ["a"], is caught below
				// and gives an empty list.
				list = gson.fromJson(json, new TypeToken<List<Integer>>() {
				}.getType());
			} catch (Exception e) {
				DebugLog.logError("PrefsUtils", "getIntList " + key + ": " + e.toString());
			}
		}
		return list != null ? list : new ArrayList<Integer>();
	}

	/**
	 * T 型报价字段列表
	 */
	public void saveTxbjFieldOrder(List<Integer> list) {
		// Stored as a JSON string, so contains("txbj") and remove("txbj") work on it like on any
		// string key.
		putList(list, KEY_TXBJ);
	}

	public List<Integer> getTxbjFieldOrder() {
		return getIntList(KEY_TXBJ);
	}

	/**
	 * 合约筛选字段列表
	 */
	public void saveHybjFields(List<Integer> list) {
		putList(list, KEY_HYBJ);
	}

	public List<Integer> getHybjFields() {
		return getIntList(KEY_HYBJ);
	}
}

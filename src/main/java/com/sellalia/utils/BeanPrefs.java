/*
 * Persists one StockGroup as a Gson JSON string under a caller-chosen key in PrefsUtils, reads it
 * back by parsing the stored string (an empty string when absent), and deletes the key.
 */
package com.sellalia.utils;

import com.google.gson.Gson;
import com.sellalia.bean.StockGroup;

public class BeanPrefs {

	public static void saveBean(StockGroup bean, Gson gson, PrefsUtils keyvalue,
			String key) {

		keyvalue.putString(key, gson.toJson(bean));
	}

	public static StockGroup loadBean(Gson gson, PrefsUtils keyvalue, String key) {

		String jsonStr = keyvalue.getString(key, "");
		return gson.fromJson(jsonStr, StockGroup.class);

	}

	public static void removeKey(PrefsUtils keyvalue, String key) {

		keyvalue.remove(key);
	}
}

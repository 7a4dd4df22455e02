/*
 * Reads and writes string values in one private SharedPreferences file, cn_seldato_skin_pref,
 * which both methods open by the same name.
 */
package cn.seldato.skin.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference存取工具类
 * 
 */
public class SkinPrefs
{
	public static boolean saveString(Context con, String key, String value) 
	{
		SharedPreferences.Editor mEditor = con.getSharedPreferences("cn_seldato_skin_pref", Context.MODE_PRIVATE).edit();
		mEditor.putString(key, value);
		// commit writes synchronously and returns whether the write succeeded, and that result
		// goes back to the caller.
		return mEditor.commit();
	}
	
	public static String readString(Context con, String key, String defValue) 
	{
		return con.getSharedPreferences("cn_seldato_skin_pref", Context.MODE_PRIVATE)
							.getString(key, defValue);
	}
}

/*
 * Reads device identifiers and network state, each method on its own. Identifier methods never
 * throw. The two telephony lookups fall back to fixed strings when there is no service, no value
 * or an exception, for example one raised when READ_PHONE_STATE is missing. The address lookups
 * fall back to an empty string. Every caught exception is logged before the fallback is returned.
 * isNetworkAvailable applies the same connected test as NetworkChangedReceiver, so a direct poll
 * and the broadcast-driven event agree for the same network state.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息：IMEI/IMSI、本机 IP、MAC 地址、网络是否可用
 */
public class DeviceUtils {

	/**
	 * IMEI，需 READ_PHONE_STATE 权限；取不到时与 QlMobileApp 的默认值相同
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm != null ? tm.getDeviceId() : null;
			// A null id is treated as missing and gets the same fallback as the exception path.
			return imei != null ? imei : "NoPermissionGetIMEI";
		} catch (Exception e) {
			DebugLog.logError("DeviceUtils", "getImei: " + e.toString());
			return "NoPermissionGetIMEI";
		}
	}

	/**
	 * IMSI，需 READ_PHONE_STATE 权限；取不到时与 QlMobileApp 的默认值相同
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm != null ? tm.getSubscriberId() : null;
			return imsi != null ? imsi : "NoPermissionGetIMSI";
		} catch (Exception e) {
			DebugLog.logError("DeviceUtils", "getImsi: " + e.toString());
			return "NoPermissionGetIMSI";
		}
	}

	/**
	 * 本机第一个非回环 IPv4 地址，如 "192.168.1.5"；没有时为 ""
	 */
	public static String getLocalIp() {
		try {
			// Takes the first match in the order the system lists interfaces and addresses. With
			// both Wi-Fi and cellular up, which address is returned depends on that order.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// IPv6 addresses are skipped even when they are the only non-loopback ones,
					// and the result is then "".
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			DebugLog.logError("DeviceUtils", "getLocalIp: " + e.toString());
		}
		return "";
	}

	/**
	 * WLAN 的 MAC 地址；取不到时为 ""
	 */
	@SuppressLint("HardwareIds")
	public static String getMacAddress(Context context) {
		try {
			// The application context is used to get WifiManager, so the activity context is not
			// tied to the service object.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
			String mac = info != null ? info.getMacAddress() : null;
			return mac != null ? mac : "";
		} catch (Exception e) {
			DebugLog.logError("DeviceUtils", "getMacAddress: " + e.toString());
			return "";
		}
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Not wrapped in try/catch, unlike the identifier methods above.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}

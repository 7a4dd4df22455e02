/*
 * Asks a public web service about the caller, takes the JSON segment after the first '=' and keeps
 * its cip field in the static cityIp, then reports through an optional callback. A download error
 * sets cityIp to an empty string and calls onFailure. A reply that downloads but cannot be parsed
 * still calls onSuccess, with an empty string.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import com.solvefen.download.DownloadCallback;
import com.solvefen.download.DownloaderFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class CityIpFetcher {

    public interface CityIpCallback {
        void onFailure();
        void onSuccess(String cityIp);
    }

    public static String cityIp;

    public static void fetchCityIp(final CityIpCallback callback) {
        final String url = "http://pv.sohu.com/cityjson";
        DownloaderFactory.getDownloader().download(url, new DownloadCallback() {
            @Override
            public void onSuccess(String publicIpAddress) {
                cityIp = parseCityIp(publicIpAddress);

                if (callback != null) {
                    callback.onSuccess(cityIp);
                }

            }

            @Override
            public void onError(Throwable e) {
                cityIp = "";

                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    private static String parseCityIp(String publicIpAddress) {
        // 取"="之后的JSON部分, 解析其中的cip字段
        String ip = "";
        if (!TextUtils.isEmpty(publicIpAddress)) {
            // For a reply such as a={"cip":"x"} the second segment parses and x is returned; a
            // reply with no '=' returns an empty string.
            String[] mString = publicIpAddress.split("=");
            if (mString != null && mString.length > 1) {
                try {
                    JSONObject object = new JSONObject(mString[1]);
                    ip = object.getString("cip");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return ip;
    }
}

/*
 * Loads bundled asset files through the context's AssetManager. It either decodes one as UTF-8
 * text into a String or streams its raw bytes into a file at a given path. Both methods report
 * failure through their return value, an empty string or false, rather than by throwing.
 */
package com.sellalia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtils {

    /**
     * 从assets文件夹中读取文件
     */
    public static String readAssetText(Context context, String fileName) {

        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Any IOException lands in the catch below, including one from a missing asset name,
            // so a failed read and an empty asset both yield "".
            InputStream inputStream = context.getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream, "UTF-8");
            char[] inputBuffer = new char[1024];
            int charRead;
            while ((charRead = inputStreamReader.read(inputBuffer)) != -1) {
                stringBuilder.append(new String(inputBuffer, 0, charRead));
            }

            inputStream.close();

            return stringBuilder.toString();
        } catch (IOException e) {
            DebugLog.logError(e.toString());
        }

        return "";
    }

    public static boolean copyAssetToFile(Context context, String assetFileName,
            String toFileFullName) {

        try {
            InputStream is = context.getAssets().open(assetFileName);
            File apkFile = new File(toFileFullName);
            // createNewFile returns true only when no file existed yet. An existing file is still
            // truncated and overwritten by the stream opened next. A missing parent directory
            // makes it throw, which ends in a false return.
            if (apkFile.createNewFile()) {
                DebugLog.logDebug("copyApkFromAssets", "file created");
            }
            FileOutputStream fos = new FileOutputStream(apkFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) > 0) {// 循环从输入流读取buffer字节
                fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
            }
            fos.close();// 关闭输出流
            is.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

}

package com.solvefen.download;

/**
 * Utils for file
 */
public class FileUtils {
    /**
     * to parse the file's name from the path
     *
     * @param path the path to parse
     * @return the part after the last "/"
     */
    public static String getFileName(String path) {
        // With no "/", lastIndexOf gives -1, so the whole path comes back. "a/b.apk" gives
        // "b.apk", and a trailing "/" gives "".
        return path.substring(path.lastIndexOf("/") + 1);
    }
}

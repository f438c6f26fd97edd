package com.ez08.module.zone.tools;

import android.os.Environment;

import java.io.File;

/**
 * Folder on external storage where camera shots and compressed or turned pictures are written.
 * SDPATH is one level below the storage root, so a single mkdir creates it.
 */
public class FileUtils {

    public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ezimages/";

    /**
     * Deletes the file named fileName inside SDPATH, if it exists.
     */
    public static void delFile(String fileName) {
        File file = new File(SDPATH, fileName);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Deletes the file at path, if it exists.
     */
    public static void delFile2Path(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Deletes every file inside SDPATH; the folder itself stays.
     */
    public static void deleteDir() {
        File dir = new File(SDPATH);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}

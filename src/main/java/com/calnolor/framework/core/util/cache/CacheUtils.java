/*
 * Empties the internal cache directory and, when external storage is mounted, the external one,
 * deleting files and subfolders depth first.
 */
package com.calnolor.framework.core.util.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * <p>描述：应用缓存清理</p>
 */
public final class CacheUtils {

    private CacheUtils() {
    }

    /**
     * 删除内部缓存目录与外部缓存目录中的全部内容
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // A null or non-directory argument, such as a missing external cache, is ignored.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A subfolder's children go first because File.delete only removes an empty
                // directory.
                deleteContents(child);
            }
            child.delete();
        }
    }
}

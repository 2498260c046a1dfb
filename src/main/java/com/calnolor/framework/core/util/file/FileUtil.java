/*
 * Static file helpers: time-stamped file names, turning a file or content Uri into a path,
 * app-private subfolders, the public camera folder and one shared bitmap slot.
 */
package com.calnolor.framework.core.util.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>描述：文件工具</p>
 */
public final class FileUtil {

    //系统相机照片目录
    public static final String CAMERA_PHOTO_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/";

    //最近一次缓存的图片（分享缩略图），没有时为 null
    private static Bitmap sBitmap = null;

    private FileUtil() {
    }

    public static Bitmap getBitmap() {
        return sBitmap;
    }

    //由 Utils.downloadShareImg 存入，null 清除
    public static void setBitmap(Bitmap bitmap) {
        sBitmap = bitmap;
    }

    /**
     * @return 如 IMG_20240101_120000.jpg
     */
    public static String getFileNameByTime(String timeFormatHeader, String extension) {
        // Seconds resolution: two calls within the same second return the same name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return timeFormatHeader + "_" + time + "." + extension;
    }

    /**
     * 由 file:// 或 content:// Uri 得到文件路径，取不到时返回 null
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        // A Uri without a scheme is also treated as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only content Uris are queried; any other scheme, an empty result or a missing DATA
            // column leaves path null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 应用私有目录下的子目录，不存在时创建
     */
    public static File getAppDir(Context context, String name) {
        // The external app files folder can be null when external storage is unavailable, so
        // internal storage is used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
        return dir;
    }
}

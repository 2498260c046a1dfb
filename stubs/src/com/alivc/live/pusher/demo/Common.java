/*
 * Stand-in for Common of the Aliyun live-push demo module (com.alivc.live.pusher.demo; its R.java is
 * committed in src/main/java): copies the push resources (pause and poor-network pictures,
 * watermark) that the app ships under assets/alivc_resource to <external storage>/alivc_resource,
 * where the push settings look for them.
 */
package com.alivc.live.pusher.demo;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Common {
    private static final String RESOURCE_DIR = "alivc_resource";

    /** Path of the watermark picture once copied. */
    public static String waterMark = new File(new File(Environment.getExternalStorageDirectory(), RESOURCE_DIR),
            "watermark.png").getPath();

    /** Copies the top-level files of assets/alivc_resource that are not there yet. */
    public static void copyAsset(Context context) {
        copy(context.getAssets(), RESOURCE_DIR, false);
    }

    /** Copies everything under assets/alivc_resource, replacing what is there. */
    public static void copyAll(Context context) {
        copy(context.getAssets(), RESOURCE_DIR, true);
    }

    private static void copy(AssetManager assets, String path, boolean all) {
        try {
            String[] names = assets.list(path);
            if (names == null) {
                return;
            }
            File dir = new File(Environment.getExternalStorageDirectory(), path);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            for (String name : names) {
                String child = path + "/" + name;
                String[] sub = assets.list(child);
                if (sub != null && sub.length > 0) {
                    if (all) {
                        copy(assets, child, true);
                    }
                    continue;
                }
                File out = new File(dir, name);
                if (!all && out.exists()) {
                    continue;
                }
                try (InputStream in = assets.open(child); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Caches bitmaps as files in the app's cache directory, and strings with an expiry time in the
 * "Cache" SharedPreferences. Every member except readBitmapFromAssetsFile takes its context from
 * XSystem.currentActivity. That activity must therefore be set first; MainActivity sets it in
 * onResume.
 */
package com.solveza.android.xframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存: 图片存在应用的缓存目录, 字符串存在 SharedPreferences
 */
public class Cache {

    private static File file(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public static boolean exists(String name) {
        return file(XSystem.currentActivity, name).exists();
    }

    public static Bitmap readBitmapFromAssetsFile(Context context, String name) {
        // Reads from the cache directory. decodeFile gives null when the file is missing or cannot
        // be decoded.
        return BitmapFactory.decodeFile(file(context, name).getPath());
    }

    public static void writeBitmapToFile(String name, Bitmap bitmap, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(XSystem.currentActivity, name))) {
            // Bitmaps with alpha are saved as PNG, which ignores quality. All others are saved as
            // JPEG at the given quality.
            bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            XSystem.print(e);
        }
    }

    /**
     * @param seconds 有效期(秒), 0 为永久
     */
    public static void set(String key, String value, int seconds) {
        // The expiry goes under key + ".expires" as epoch milliseconds. For example, 60 seconds at
        // time T stores T + 60000. The 1000L keeps large second counts from overflowing int.
        XSystem.currentActivity.getSharedPreferences("Cache", Context.MODE_PRIVATE).edit()
                .putString(key, value)
                .putLong(key + ".expires", seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L)
                .apply();
    }
}

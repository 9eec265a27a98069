/*
 * Process-wide bitmap cache keyed by a resource ID in string form or by a file path, filled on
 * first request and emptied only through the delete methods.
 */
package com.telraria.magicbox.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

public class ImageCache {

    private static Hashtable<String, Bitmap> images = new Hashtable<String, Bitmap>();

    public static Bitmap getImage(int resourceId, Resources resources) {
        String key = String.valueOf(resourceId);
        Bitmap bitmap = images.get(key);

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
            images.put(key, bitmap);
        }

        return bitmap;
    }

    public static Bitmap getImageBitmap(String filePath) {
        Bitmap bitmap = images.get(filePath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(filePath);

            // A failed decode is not stored, so the next call for the same path reads the file
            // again.
            if (bitmap == null) {
                return null;
            }

            images.put(filePath, bitmap);
        }

        return bitmap;
    }

    public static void deleteImage(String imageKey) {
        images.remove(imageKey);
    }

    public static void deleteImg(String bookFullPath) {

        // String.valueOf turns a null path into the key "null".
        String key = String.valueOf(bookFullPath);

        if (images.containsKey(key)) {
            images.remove(key);

        }

    }
}

package com.caldavik.uflowers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Utility class for easy loading of the images It caches images and loads them
 * from resources either by file name or by file name passed as URI
 */

public class ImageUtility {
    /**
     * Builds a "package:type/name" string for getIdentifier, which needs no separate type or
     * package. Example: "rose" becomes "com.caldavik.uflowers:drawable/rose_sm" for the small
     * image.
     */
    private static final String IMAGE_PREFIX = "com.caldavik.uflowers:drawable/";
    private static final String IMAGE_POSTFIX = "_sm";

    private static ImageUtility instance = null;
    private Drawable defaultImage;
    /**
     * One cache keyed by resource name or file path. Entries are only ever added, never removed.
     */
    private HashMap<String, Drawable> images = new HashMap<String, Drawable>();

    private ImageUtility() {
    }

    public static ImageUtility getInstance() {
        if (instance == null) {
            instance = new ImageUtility();
        }
        return instance;
    }

    private Drawable getDefaultImage(Context context) {
        if (defaultImage == null) {
            Resources res = context.getResources();
            defaultImage = res.getDrawable(R.drawable.no_image);
        }

        return defaultImage;
    }

    /**
     * Gets small image
     *
     * @param androidResName - android resource name. This paprameter have higher priority.
     *                       If this parameter is not empty - imageUri is not used
     * @param imageUri       - file system uri as string
     * @param context        - calling activity
     * @return Small image as drawable
     */
    public Drawable getImage(String androidResName, String imageUri,
                             Context context) {
        Drawable resultImage = null;

        // androidResName must not be null; an empty string selects imageUri.
        if (androidResName.length() > 0) {
            resultImage = images.get(androidResName);
        } else {
            resultImage = images.get(imageUri);
        }

        if (resultImage == null) {

            try {
                String key;

                if (androidResName.length() > 0) {
                    // getIdentifier returns 0 when nothing matches, and getDrawable(0) throws. The
                    // catch below then skips caching, so the lookup is retried next time and the
                    // default image is returned.
                    int resID = context.getResources().getIdentifier(
                            IMAGE_PREFIX + androidResName + IMAGE_POSTFIX,
                            null, null);
                    resultImage = context.getResources().getDrawable(resID);
                    key = androidResName;
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes a downsampled bitmap, roughly 1/10 per side, to keep small images
                    // cheap in memory.
                    options.inSampleSize = 10;
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUri, options);
                    // A missing or unreadable file decodes to null: the default image is
                    // returned and the file is tried again next time.
                    resultImage = bitmap != null ? new BitmapDrawable(bitmap) : null;
                    key = imageUri;
                }

                images.put(key, resultImage);
            } catch (Exception e) {
            }
        }

        if (resultImage == null) {
            resultImage = getDefaultImage(context);
        }

        return resultImage;
    }


    /**
     * Gets full size image.
     *
     * @param androidResName - android resource name. This paprameter have higher priority.
     *                       If this parameter is not empty - imageUri is not used
     * @param imageUri       - file system uri as string
     * @param context        - calling activity
     * @return Full size image as Drawable
     */
    public Drawable getFullSizeImage(String androidResName, String imageUri,
                                     Context context) {
        Drawable resultImage = null;

        // Full-size images are not cached and are loaded again on every call. The resource name
        // has no "_sm" postfix here.
        try {
            if (androidResName.length() > 0) {
                int resID = context.getResources().getIdentifier(
                        IMAGE_PREFIX + androidResName, null, null);
                resultImage = context.getResources().getDrawable(resID);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(imageUri);
                resultImage = bitmap != null ? new BitmapDrawable(bitmap) : null;
            }
        } catch (Exception e) {
        }

        if (resultImage == null) {
            resultImage = getDefaultImage(context);
        }

        return resultImage;
    }
}

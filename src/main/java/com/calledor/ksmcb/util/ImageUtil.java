package com.calledor.ksmcb.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

public class ImageUtil {
    public static float dipToPixel(Context ctx, float dip) {
        // For example, 10 dip gives 15 px at density 1.5.
        return dip * ctx.getResources().getDisplayMetrics().density;
    }

    /** {width, height} in pixels. */
    public static int[] getDisplaySize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Values follow the current orientation, so width and height swap on rotation.
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    public static File toFile(String path) {
        return new File(path);
    }

    /** Absolute URL of a server image path; absolute URLs stay as they are. */
    public static String wrapImgUrl(String path, String size) {
        // A null path is appended as the text "null".
        return path != null && path.startsWith("http") ? path : "http://images.example" + path;
    }
}

package fr.welmevio.solemwf.data_model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Small helpers shared by the app.
 */
public class Utilitaires {
    /**
     * Bytes in upper-case hex separated by spaces: {0x0A, 0xFF} gives "0A FF".
     */
    public static String toHexa(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) builder.append(' ');
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Decodes an image resource at the smallest power-of-two reduction that still covers the
     * requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        while ((options.outHeight / (sampleSize * 2) >= reqHeight) && (options.outWidth / (sampleSize * 2) >= reqWidth)) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}

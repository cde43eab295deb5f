package eu.lanmetix.missionplanner.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * Decodes an image file at the highest resolution that fits in memory.
 */
public class SafeBitmapDecoder {

    private static final String TAG = "SafeBitmapDecoder";

    /**
     * Decodes the given bitmap and returns it.
     * The image will have the highest quality that does not give
     * an "Out of Memory" exception.
     *
     * @param filePath Path of the file to be decoded.
     * @return The decoded picture, or null if the file is not a decodable image.
     */
    Bitmap decodeBitmapSafely(String filePath) {
        Bitmap bitmap = null;
        int xScale = 1;

        // Only a lack of memory is retried: a file whose header does not decode never will.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        if (bounds.outWidth <= 0) {
            return null;
        }

        // On each OutOfMemoryError the sample size doubles (1, 2, 4, 8...). The loop ends with the
        // first bitmap decoded.
        while (bitmap == null) {
            bitmap = decodeSampledBitmapSafely(filePath, xScale);
            if (bitmap != null) {
                Log.d(TAG, String.format("Loaded image with sampleSize %d", xScale));
            }
            xScale *= 2;
        }

        return bitmap;
    }

    private Bitmap decodeSampledBitmapSafely(String filePath, int sampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 yields a quarter of the width and height, so one sixteenth of the
            // pixels.
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, String.format("Image could not be loaded with a sample size of %d: memory too low", sampleSize));
            return null;
        }
    }

}

/*
 * Writes a resized JPEG copy of a decoded bitmap to a file path, replacing any file already there.
 * scaleBitmap computes the new size and builds the scaled bitmap, and overwriteBitmap deletes the
 * old file and compresses into a new one.
 */
package eu.lanmetix.missionplanner.utils.images;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageScaler {

    private static final String TAG = "ImageScaler";

    boolean scaleBitmap(Bitmap originalBitmap,
                        float scale,
                        int compressionQuality,
                        String outputFile) throws OutOfMemoryError, IOException {
        Bitmap scaledBitmap = null;

        Log.d(TAG, "Creating scaled bitmap...");

        // Each side is multiplied and rounded separately: a 4000x3000 bitmap at scale 0.9 becomes
        // 3600x2700.
        int newWidth = Math.round(originalBitmap.getWidth() * scale);
        int newHeight = Math.round(originalBitmap.getHeight() * scale);

        try {
            scaledBitmap = Bitmap.createScaledBitmap(
                    originalBitmap,
                    newWidth,
                    newHeight,
                    true
            );
            Log.d(TAG, String.format("Created scaled bitmap of %dx%d", newWidth, newHeight));

            return overwriteBitmap(outputFile, scaledBitmap, compressionQuality);
        } finally {
            // Only the scaled copy is recycled, even when writing throws, so the original stays
            // usable for another attempt at a different scale.
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
        }
    }

    private boolean overwriteBitmap(String outputFile, Bitmap bitmap, int compressionQuality) throws IOException {
        File file = new File(outputFile);

        if (file.exists()) {
            // A file that cannot be deleted yields false without writing; an IOException from
            // opening the stream goes to the caller instead.
            if (!file.delete()) {
                Log.e(TAG, String.format("Could not delete the temporary file!: %s", outputFile));
                return false;
            }
        }

        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressionQuality, fos);
        }

        return true;
    }

}

package eu.lanmetix.missionplanner.utils.images;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Detects an image's rotation, first from the media provider and then from EXIF, and rewrites the
 * file with the pixels rotated.
 */
public class ImageRotator {

    /**
     * Debug tag name
     */
    private static final String TAG = "ImageRotator";

    /**
     * Check whether the image is rotated and needs to be fixed
     *
     * @param sCurrentPath   : The absolute path to the image
     * @return true if a rotation other than 0 degrees was detected
     */
    public static boolean needFix(String sCurrentPath, Context currentContext) {
        // Both detection sources failing also yields 0, so "not rotated" and "unknown" both report
        // false.
        boolean rotationNeeded = getRotation(sCurrentPath, currentContext) != 0;
        Log.d(TAG, rotationNeeded ?
                "The image rotation need to be fixed"
                :
                "The image is not rotated or we can not get the rotation"
        );
        return rotationNeeded;
    }

    /**
     * Check the EXIF orientation and execute a rotation of the image to fix it
     *
     * @param sCurrentPath   : The absolute path to the image
     * @param jpegCompressQuality : The JPEG compression quality level to apply when recompressing the image
     * @return true if a rotation was found and the rotated image was written
     */
    public static boolean applyFix(String sCurrentPath, int jpegCompressQuality, Context currentContext) {
        int rotation = getRotation(sCurrentPath, currentContext);
        if (rotation != 0) {
            Log.d(TAG, "Fixing an image with a rotation of " + rotation + " degrees" );
            Log.d(TAG, "Dimensions: " + getDimensions(sCurrentPath) );
            Log.d(TAG, "Size: " + getSize(sCurrentPath) );
            // Overwrites the image file in place as JPEG at the given quality.
            File fixedFile = processBitmap(sCurrentPath, rotation, jpegCompressQuality);
            Log.d(TAG, "  --> Dimensions: " + getDimensions(sCurrentPath) );
            Log.d(TAG, "  --> Size: " + getSize(sCurrentPath) );
            return fixedFile != null;
        }
        return false;
    }

    /**
     * Get the orientation in degrees for an image, from the media provider or else from the EXIF data
     */
    private static int getRotation(String imageLocation, Context context) {
        // Each source returns -1 for "unknown". A provider value, including 0, wins over EXIF.
        int result;

        // Use the cursor first
        result = getRotationFromCursor(imageLocation, context);
        if(result != -1){
            Log.d(TAG, "Rotation of " + result + " degrees detected from Cursor");
            return  result;
        }

        result = getRotationFromExif(imageLocation);
        if(result != -1){
            Log.d(TAG, "Rotation of " + result + " degrees detected from Exif");
            return  result;
        }

        Log.w(TAG, "Rotation not detected, returning 0");
        return 0; // If none of the above found a valid rotation, we can not fix it
    }

    /**
    * Get the rotation of an image by querying a media provider
    */
    private static int getRotationFromCursor(String imageLocation, Context context) {
        Cursor cursor = null;
        int result = -1;
        String[] columns = { MediaStore.Images.ImageColumns.ORIENTATION };
        try {

            File file = new File(imageLocation);
            // The authority must match the FileProvider declared as package name plus ".provider".
            // A path that provider does not cover throws, which is caught below and treated as
            // unknown.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName()
                    + ".provider", file);

            Log.d(TAG, "OrientationFromCursor for uri: " + uri.getEncodedPath());

            cursor = context.getContentResolver().query(uri, columns, null, null, null);
            if (cursor == null) {
                Log.d(TAG, "OrientationFromCursor can not get the cursor");
                return -1;
            }
            // An empty result falls back to EXIF instead of being read as 0 degrees.
            if (cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
                Log.d(TAG, "OrientationFromCursor cursor is empty");
                return -1;
            }
            Log.d(TAG, "OrientationFromCursor: cursor count is " + cursor.getCount() + " (" + cursor.getColumnCount() + ")");
            if(cursor.moveToFirst()) {
                // Column 0 is ORIENTATION, the only column requested.
                result = cursor.getInt(0);
                Log.d(TAG, "OrientationFromCursor is " + result);
                return result;
            }
        } catch (Exception e) {
            // Any failure here yields -1, so getRotation tries EXIF next.
            Log.d(TAG, "OrientationFromCursor exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "OrientationFromCursor not available");
        return result;
    }

    /**
     * Get the rotation of an image from its EXIF data
     */
    private static int getRotationFromExif(String imageLocation) {
        int result = -1;
        int orientation;
        try {
            ExifInterface exifReader = new ExifInterface(imageLocation);
            // UNDEFINED is returned when the tag is missing, and it maps to "unknown" below.
            orientation = exifReader.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            Log.d(TAG, "OrientationFromExif is " + orientation);
        } catch (IOException e) {
            Log.d(TAG, "OrientationFromExif exception:", e);
            Log.d(TAG, "OrientationFromExif not available");
            return result;
        }
        // Only the four plain rotations are mapped. Flipped or transposed orientations and
        // UNDEFINED stay -1, which getRotation turns into 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                result = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                result = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                result = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                result = 0;
                break;
        }
        return result;
    }
    /**
     * Calculate the bitmap dimensions as a string.
     */
    private static String getDimensions(final String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header for width and height; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        return "" + imageWidth + "x" + imageHeight;
    }

    /**
     * Return the size of an image in KBytes
     */
    private static String getSize(final String pathName){
        // Integer division truncates: 1535 bytes reports as "1 KB".
        return (new File(pathName).length() / 1024) + " KB";
    }


    /**
     * Rotate the bitmap
     */
    private static File processBitmap(final String imagePath, final int rotate, int quality) {
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            return null;
        }

        try {
            // Decodes at full resolution, with no sampling.
            Bitmap bitmapOrg = BitmapFactory.decodeFile(imagePath);
            Bitmap rotatedBitmap = rotateBitmap(bitmapOrg, rotate);

            // Save out the JPEG file
            try (OutputStream fops = new FileOutputStream(imagePath)) {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality,  fops);
                fops.flush();
            }

        } catch (Exception e) {
            // An image that does not decode, or a write that fails, is not fixed
            e.printStackTrace();
            return null;
        }

        return imageFile;
    }

    /**
     * Rotate the bitmap to fix the EXIF orientation
     */
    private static Bitmap rotateBitmap(Bitmap original, int rotate) {

        Matrix matrix = new Matrix();
        // Rotates by the detected degrees; 90 or 270 swaps width and height in the result.
        matrix.postRotate(rotate);

        // filter=true smooths the pixels during the transform. The result is a new bitmap, and the
        // original is not recycled here.
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }
}

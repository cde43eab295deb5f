package eu.lanmetix.missionplanner.utils.images;

import android.graphics.Bitmap;
import android.util.Log;

import eu.lanmetix.missionplanner.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is capable of reducing a given image file to the indicated size.
 */
public class ImageCompressor {

    private static final String TAG = "ImageCompressor";
    /**
     * Each resize step lowers the scale by this amount from 1.0: 0.9, 0.8, 0.7 and so on.
     */
    private static final float SCALE_DELTA = 0.1f;
    private SafeBitmapDecoder mSafeBitmapDecoder;
    private ImageScaler mImageScaler;

    public ImageCompressor(SafeBitmapDecoder safeBitmapDecoder, ImageScaler imageScaler) {
        mSafeBitmapDecoder = safeBitmapDecoder;
        mImageScaler = imageScaler;
    }

    /**
     * Reduces the quality and size of the passed image to reduce its byte size.
     * This method will change the quality, trying not to go below minQuality,
     * then scale it down until the image is below maxFileLength.
     *
     * @param sourceFile    The original image file.
     * @param destinationPath The path of the new compressed file.
     * @param maxFileLength The object will try never to create a file larger than this value.
     * @param minQuality    Minimum quality that maintains good performance in the target image.
     *                      It must be a value between 1 and 100.
     * @param minScale      Minimum resizing resolution the class will go down to before giving up.
     *                      The value must be between 0.1f and 1f.
     * @return true if the original file has been successfully compressed.
     * false if it is not possible to reduce the image below the desired byte size.
     */
    public boolean compressImage(File sourceFile,
                                 String destinationPath,
                                 long maxFileLength,
                                 int minQuality,
                                 float minScale) {

        String sourceImagePath = sourceFile.getAbsolutePath();
        boolean result;

        Log.d(TAG, String.format("Compressing image: %s...", sourceImagePath));

        // Arguments are checked before the copy, so an invalid call never touches destinationPath.
        if (maxFileLength <= 0) {
            Log.e(TAG, "maxFileLength must be a positive number.");
            return false;
        } else if (minQuality <= 0 || minQuality > 100) {
            Log.e(TAG, "minQuality must be a value greater than 0 and no greater than 100.");
            return false;
        } else if (minScale < 0.1f || minScale > 1) {
            Log.e(TAG, "minScale must be at least 0.1f and no greater than 1f.");
            return false;
        } else if (!sourceFile.exists()) {
            Log.e(TAG, String.format("Image not found: %s", sourceImagePath));
            return false;
        } else if (!FileUtils.copy(sourceFile, destinationPath)) {
            Log.e(TAG, String.format("Could not copy file to %s!", destinationPath));
            return false;
        }

        Log.d(TAG, String.format("Image copied to %s", destinationPath));
        File file = new File(destinationPath);
        long fileLength = file.length();

        Log.d(TAG, String.format("Initial file size: %d bytes", file.length()));

        // A copy already within the limit is returned unchanged, in its original format.
        if (fileLength <= maxFileLength) {
            Log.i(TAG, String.format("The image is already smaller than %d bytes and will not be altered.", maxFileLength));
            return true;
        }

        // Re-encodes the copy as JPEG at minQuality. A failure here is not fatal, because resizing
        // can still reach the limit.
        result = changeImageQuality(destinationPath, minQuality);

        if (!result) {
            Log.w(TAG, "Could not change the image quality!");
            Log.w(TAG, "Will try resizing the image.");
        }

        // Resizing decodes from the source file, not the re-encoded copy, so the quality loss is
        // applied once per attempt and not compounded.
        if (file.length() > maxFileLength) {
            result = adjustImageSize(sourceFile.getAbsolutePath(), destinationPath, minQuality, maxFileLength, minScale);
            if (!result) {
                Log.e(TAG, "The image could not be reduced!");
                return false;
            }
        }

        Log.d(TAG,
                String.format("Compression successful! Result is in: %s\n" +
                        "File size after compression: %d bytes",
                        destinationPath,
                        file.length())
        );

        return true;
    }

    /**
     * Compress the passed image and overwrites it with a different quality.
     *
     * @param filePath   Path of the image to compress.
     * @param newQuality Value for the image quality.
     *                   It must be a value between 1 and 100.
     * @return true if the image has been compressed.
     */
    private boolean changeImageQuality(String filePath, int newQuality) {
        // The decoder may return a downsampled bitmap if full size does not fit in memory. The
        // file is deleted only after decoding, so the pixels are already in memory.
        Bitmap bitmap = mSafeBitmapDecoder.decodeBitmapSafely(filePath);
        if (bitmap == null) {
            return false;
        }
        File file = new File(filePath);

        // If deletion fails, the file is left as it was and the caller falls through to resizing.
        if (!file.delete()) {
            Log.e(TAG, String.format("Could not delete the temporary file!: %s", filePath));
            return false;
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(filePath);
            // Output is always JPEG, whatever the input format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, newQuality, fos);
            Log.d(TAG, String.format("Image compressed with a quality of %d%% into: %s", newQuality, filePath));

            file = new File(filePath);
            Log.d(TAG, String.format("File length after compression: %d bytes", file.length()));

            // Frees the pixel memory now instead of waiting for garbage collection.
            bitmap.recycle();

            return true;
        } catch (FileNotFoundException fne) {
            Log.e(TAG, String.format("Could not reduce image quality: %s", fne.getMessage()));
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reduces the passed image by iteratively scaling down the dimensions.
     *
     * @param sourceImagePath The original image file.
     * @param newDestinationPath      The path of the new compressed file.
     * @param quality         Value for the image quality.
     * @param maxLength       The object will try to scale down the image until it copies one below this size.
     * @param minScale        Minimum resizing resolution the class will go down to before giving up.
     * @return true if the size has been reduced to the indicated size.
     */
    private boolean adjustImageSize(String sourceImagePath,
                                    String newDestinationPath,
                                    int quality,
                                    long maxLength,
                                    float minScale) {
        boolean scalingWasSuccessful;
        File file;
        float scale = 1f;
        Bitmap originalBitmap = mSafeBitmapDecoder.decodeBitmapSafely(sourceImagePath);
        if (originalBitmap == null) {
            return false;
        }

        file = new File(newDestinationPath);

        // Scale is checked before it is lowered, so the last attempt can use a scale up to 0.1
        // below minScale. For example, minScale 0.5 can end with a try near 0.4.
        while (file.length() > maxLength && scale >= minScale) {
            scale -= SCALE_DELTA;

            Log.d(TAG, String.format("Trying to scale the image to %.1f its size...", scale));

            try {
                scalingWasSuccessful = mImageScaler.scaleBitmap(originalBitmap, scale, quality, newDestinationPath);
                if (scalingWasSuccessful) {
                    file = new File(newDestinationPath);
                    if (file.exists()) {
                        Log.d(TAG, String.format("Image size after scale: %d bytes", file.length()));
                    }
                } else {
                    Log.w(TAG, "Could not scale the image in this iteration! Probably the destination file could not be overwritten.");
                }
            } catch (OutOfMemoryError oomError) {
                Log.i(TAG, "Low memory! The image will be scaled down.");
            } catch (IOException ioe) {
                Log.e(TAG, String.format("Error writing the destination file! %s", newDestinationPath));
            }
        }

        // The caller of the decoder owns this bitmap; it is released once after all attempts.
        originalBitmap.recycle();

        // Success depends only on the size of the file last written.
        if (file.length() > maxLength) {
            Log.e(TAG, String.format("The image could not be compressed: %s", sourceImagePath));
            return false;
        }

        return true;
    }
}

package eu.lanmetix.missionplanner.modules.attachments;

import android.util.Log;

import java.io.File;

public class AttachmentSizeChecker {

    private static final String TAG = "AttachmentSizeChecker";

    private float mFileSize;
    private int mMaxFileSizeInMb;

    /**
     * Size is kept in fractional megabytes. For example, 5,242,880 bytes gives 5.0.
     */
    public AttachmentSizeChecker(File file, int maxSizeMb) {
        float sizeBytes = file.length();
        this.mFileSize = sizeBytes / 1024 / 1024;
        Log.d(TAG, "Size " + sizeBytes + " bytes " + this.mFileSize + " MB");

        this.mMaxFileSizeInMb = maxSizeMb;
    }

    /**
     * Returns true if the file is smaller than the allowed size
     *
     * @return True if the file is a valid size
     */
    public boolean hasValidSize() {
        // Strict comparison: a file of exactly the maximum size fails.
        return mFileSize < mMaxFileSizeInMb;
    }

    /**
     * Returns the file size in MB
     *
     * @return The file size in MB
     */
    public float getFileSize() {
        return mFileSize;
    }
}

/*
 * Exposes attachment actions to the React Native JavaScript side: camera, gallery and scan
 * capture, opening a stored file in an outside viewer, generating file IDs, switching third-party
 * attachments in shared preferences, and compressing or rotating images. The constructor creates
 * the attachments/raw, attachments/uploads and shared folders under the app's external files
 * directory before any capture call can run. Each capture method records the calling form field's
 * ID and passes it, with the raw folder, to a capture helper. The image methods return their
 * results through promises.
 */
package eu.lanmetix.missionplanner.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import eu.lanmetix.fileidgenerator.FileIdGenerator;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.modules.attachments.CameraAttachment;
import eu.lanmetix.missionplanner.modules.attachments.DriverLincScanAttachment;
import eu.lanmetix.missionplanner.modules.attachments.GalleryAttachment;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;
import eu.lanmetix.missionplanner.utils.images.ImageCompressor;
import eu.lanmetix.missionplanner.utils.images.ImageRotator;
import eu.lanmetix.missionplanner.utils.images.ImageScaler;
import eu.lanmetix.missionplanner.utils.images.SafeBitmapDecoder;

import java.io.File;

/**
 *  The Attachment module serves the attachment flow from the image capture or selecting
 *  an image from the gallery to compressing the image in order to suit the configured
 *  requirements.
 *
 *  Its main tasks are:
 *  - Take, select or scan a picture
 *  - Keep the dedicated attachment folders
 *  - Compress and rotate the picture
 */
public class AttachmentModule extends ReactContextBaseJavaModule {
    //<editor-fold desc="Class constants">
    private static final String IMAGE_COMPRESSION_SUCCESSFUL = "imageCompressionSuccessful";
    /**
     * Key in the map that compressImage resolves. It holds the destination path, or null on
     * failure.
     */
    private static final String IMAGE_COMPRESSION_DESTINATION_PATH = "imageCompressionDestinationPath";
    public static final String TAG = "AttachmentModule";

    public static final String DATE_FORMAT = "ddMMyyyyHHmmss";
    public static final String FOLDER_SHARED = "shared";

    private static final String FOLDER_ATTACHMENTS = "attachments";
    private static final String FOLDER_RAW = "raw";
    private static final String FOLDER_UPLOADS = "uploads";

    public enum FailCode {
        USER_CANCELED(0),
        ERROR(1),
        RESOURCE_NOT_FOUND(2),
        FILE_TOO_LARGE(3);

        private int id;

        FailCode(int id) {}
    }
    //</editor-fold>

    //<editor-fold desc="Class members">
    //The React context of this module
    private ReactApplicationContext mContext;
    //The current field ID referencing the last attachment field
    //where the attachment action was clicked
    private String mCurrentFieldId;
    //The raw attachments folder
    private File mAttachmentsFolder;
    //The shared folder
    private File mSharedFolder;
    //</editor-fold>

    public AttachmentModule(ReactApplicationContext context) {
        super(context);
        mContext = context;

        // Raw must run first, because it is the one that sets mAttachmentsFolder. Each helper
        // creates the attachments parent before its child folder, since mkdir makes only the last
        // path element.
        createAndInitRawAttachmentsFolderIfNeeded();
        createAndInitUploadsAttachmentsFolderIfNeeded();
        createAndInitSharedFolderIfNeeded();
    }

    /**
     * The function sending the open camera intent.
     */
    @ReactMethod
    public void openCamera(String fieldId) {
        Log.d(TAG, "Opening Android camera");
        // Overwritten on each capture call, so the field from the most recent call wins.
        this.mCurrentFieldId = fieldId;

        CameraAttachment.INSTANCE.dispatchTakePictureIntent(
                getCurrentActivity(),
                mContext,
                mAttachmentsFolder,
                mCurrentFieldId
        );
    }

    @ReactMethod
    public void openGallery(String fieldId) {
        Log.d(TAG, "Opening Android gallery");
        this.mCurrentFieldId = fieldId;

        GalleryAttachment.INSTANCE.dispatchOpenGalleryIntent(
                getCurrentActivity(),
                mContext,
                mAttachmentsFolder,
                mCurrentFieldId
        );
    }

    @ReactMethod
    public void openScan(String fieldId, String mode, String type, int maxSide) {
        Log.d(TAG, "Opening DL scan");
        this.mCurrentFieldId = fieldId;

        // mode, type and maxSide are forwarded unchanged to the scan helper.
        DriverLincScanAttachment.INSTANCE.dispatchOpenScanIntent(
                getCurrentActivity(),
                mContext,
                mAttachmentsFolder,
                mCurrentFieldId,
                mode,
                type,
                maxSide
        );
    }

    @ReactMethod
    public void viewDocument(String documentPath, Callback errorCallback) {
        Log.d(TAG, "Viewing document: " + documentPath);

        try {
            File file = new File(documentPath);
            // The authority is the package name plus ".provider". It must match the FileProvider
            // declared for the app, or no content URI can be built.
            Uri uri = FileProvider.getUriForFile(
                    getCurrentActivity(),
                    getCurrentActivity().getPackageName() + ".provider",
                    file
            );
            Intent viewDocumentIntent = new Intent(Intent.ACTION_VIEW);
            viewDocumentIntent.setData(uri);
            // Grants read access to the content URI so the viewing app can open the file without
            // storage permission of its own.
            viewDocumentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getCurrentActivity().startActivity(viewDocumentIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Could not view document due to: " + e.getMessage());
            // Called with no arguments, and only when no installed app handles ACTION_VIEW for
            // this URI.
            errorCallback.invoke();
        }
    }

    @ReactMethod
    public void generateFileID(String clientId, Promise promise) {
        // On success, resolves a map with the single key "id". A null ID rejects with code
        // GENERATE_FILE_ID_ERROR and names the client in the message.
        String id = FileIdGenerator.generateId(clientId);

        if (id != null) {
            WritableMap result = Arguments.createMap();
            result.putString("id", id);
            promise.resolve(result);
        } else {
            promise.reject("GENERATE_FILE_ID_ERROR", "Generated ID is null when using client [" + clientId + "]");
        }
    }

    @ReactMethod
    public void setThirdPartyEnabled(String extension) {
        Log.d(TAG, "ThirdPartyAttachment enabled. Allowed extensions: " + extension);
        // Splits on commas with no trimming. "pdf,docx" gives ["pdf", "docx"], but "pdf, docx"
        // keeps the leading space in " docx". The extensions are stored before the flag is turned
        // on.
        SharedPreferencesManager.setThirdPartyAttachmentExtensions(extension.split(","));
        SharedPreferencesManager.setThirdPartyAttachmentEnabled(true);
    }

    @ReactMethod
    public void setThirdPartyDisabled() {
        Log.d(TAG, "ThirdPartyAttachment disabled.");
        // Disabling also clears the stored extension list by passing null.
        SharedPreferencesManager.setThirdPartyAttachmentExtensions(null);
        SharedPreferencesManager.setThirdPartyAttachmentEnabled(false);
    }

    /**
     * This method creates the folder where the raw attachments are stored
     * and ensures its initialized properly (entirely new or already existing).
     */
    private void createAndInitRawAttachmentsFolderIfNeeded() {
        // First points at the attachments parent folder, because mkdir on the raw child would fail
        // while the parent is missing.
        mAttachmentsFolder = new File(MainApplication.getInstance().getExternalFilesDir(null) +
                File.separator + FOLDER_ATTACHMENTS); //attachments folder

        if(!mAttachmentsFolder.exists()) {
            Log.i(TAG, ".." + File.separator + FOLDER_ATTACHMENTS + " did not exist, creating now");
            mAttachmentsFolder.mkdir();
        }

        // Re-pointed at attachments/raw, which is the folder every capture helper receives.
        mAttachmentsFolder = new File(MainApplication.getInstance().getExternalFilesDir(null) +
                File.separator +
                FOLDER_ATTACHMENTS + File.separator +
                FOLDER_RAW);
        if(!mAttachmentsFolder.exists()){
            Log.i(TAG, ".." + File.separator + FOLDER_ATTACHMENTS + File.separator +
                    FOLDER_RAW + " did not exist, creating now");
            mAttachmentsFolder.mkdir();
        }
    }

    private void createAndInitUploadsAttachmentsFolderIfNeeded() {
        // Repeats the parent check, so this method also works when it runs before the raw-folder
        // setup.
        File mRawAttachmentsFolder = new File(MainApplication.getInstance().getExternalFilesDir(null) +
                File.separator + FOLDER_ATTACHMENTS);

        if(!mRawAttachmentsFolder.exists()) {
            Log.i(TAG, ".." + File.separator + FOLDER_ATTACHMENTS + " did not exist, creating now");
            mRawAttachmentsFolder.mkdir();
        }

        // The uploads folder is only created here. It is kept in no field.
        mRawAttachmentsFolder = new File(MainApplication.getInstance().getExternalFilesDir(null) +
                File.separator +
                FOLDER_ATTACHMENTS + File.separator +
                FOLDER_UPLOADS);
        if(!mRawAttachmentsFolder.exists()){
            Log.i(TAG, ".." + File.separator + FOLDER_ATTACHMENTS + File.separator +
                    FOLDER_UPLOADS + " did not exist, creating now");
            mRawAttachmentsFolder.mkdir();
        }
    }

    private void createAndInitSharedFolderIfNeeded() {
        // The shared folder sits directly under the external files directory, not under
        // attachments.
        mSharedFolder = new File(MainApplication.getInstance()
                .getExternalFilesDir(null) +
                File.separator + FOLDER_SHARED);
        if (!mSharedFolder.exists()) {
            Log.i(TAG, ".." + File.separator + FOLDER_SHARED + " did not exist, creating now");
            mSharedFolder.mkdir();
        }
    }

    @ReactMethod
    public void compressImage(
            String sourceFilePath,
            String destinationFilePath,
            int acceptableLength,
            int acceptableQuality,
            float acceptableScale,
            boolean deleteSourceFile,
            Promise promise) {

        Log.d(TAG, String.format(
                "Compressing image: %s" +
                        "\n  Destination path: %s" +
                        "\n  Maximum acceptable length: %d bytes" +
                        "\n  Minimum acceptable quality: %d" +
                        "\n  Minimum acceptable scale: %.1f" +
                        "\n  Delete source file: %s",
                sourceFilePath,
                destinationFilePath,
                acceptableLength,
                acceptableQuality,
                acceptableScale,
                deleteSourceFile));

        // A new compressor, decoder and scaler are built on every call, so nothing is shared
        // between calls.
        ImageCompressor compressor = new ImageCompressor(new SafeBitmapDecoder(), new ImageScaler());
        // Going by the log above, acceptableLength is a maximum size in bytes, while
        // acceptableQuality and acceptableScale are minimums the compressor may go down to.
        boolean wasCompressionSuccessful = compressor.compressImage(
                new File(sourceFilePath),
                destinationFilePath,
                acceptableLength,
                acceptableQuality,
                acceptableScale
        );

        // The source is deleted only after a successful compression. A failed delete is only
        // logged, and the promise still reports success.
        if (wasCompressionSuccessful && deleteSourceFile) {
            if (!new File(sourceFilePath).delete()) {
                Log.w(TAG, String.format("Could not delete file: %s", sourceFilePath));
            }
        }

        WritableMap args = Arguments.createMap();
        args.putBoolean(IMAGE_COMPRESSION_SUCCESSFUL, wasCompressionSuccessful);
        // On failure the map is {imageCompressionSuccessful: false,
        // imageCompressionDestinationPath: null}. The promise resolves in both cases and never
        // rejects.
        args.putString(IMAGE_COMPRESSION_DESTINATION_PATH, wasCompressionSuccessful ?
                destinationFilePath :
                null);
        promise.resolve(args);
    }

    @ReactMethod
    public void needsToBeRotated(String filePath, Promise promise) {
        // Resolves with whatever ImageRotator.needFix returns for the file, using the application
        // context.
        promise.resolve(ImageRotator.needFix(filePath, mContext.getApplicationContext()));
    }

    @ReactMethod
    public void rotateImage(String filePath, int quality, Promise promise) {
        promise.resolve(ImageRotator.applyFix(filePath, quality, mContext.getApplicationContext()));
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript reaches this module under the name "AttachmentModule".
        return TAG;
    }
}

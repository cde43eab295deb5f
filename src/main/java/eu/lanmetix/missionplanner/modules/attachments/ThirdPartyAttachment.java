package eu.lanmetix.missionplanner.modules.attachments;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import eu.lanmetix.missionplanner.MainActivity;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.R;
import eu.lanmetix.missionplanner.modules.AttachmentModule;
import eu.lanmetix.missionplanner.utils.ExternalFileUtils;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

/**
 * Handles files shared into the app through ACTION_SEND. Every outcome, success or error, ends in
 * processResult.
 */
public class ThirdPartyAttachment {

    private static final String TAG = "ThirdPartyAttachment";

    /**
     * Only SUCCESS counts as success for analytics. Codes without their own case get the generic
     * message.
     */
    private static final int SUCCESS = 0;
    private static final int ERROR_GENERIC = 1;
    private static final int ERROR_FEATURE_NOT_ENABLED = 2;
    private static final int ERROR_EXTENSION_NOT_SUPPORTED = 3;
    private static final int ERROR_FILE_SIZE_EXCEED = 4;

    private static final int MAX_SIZE_IN_MB = 4;

    /**
     * Checks the passed intent, and if it's a send intent it copies the file it contains into a local folder
     *
     * @param activity The main activity that received the intent
     * @param intent   An intent to be checked, which might or might not be a send intent
     */
    public static void checkIntent(MainActivity activity, Intent intent) {

        if (intent == null) {
            //If the intent is not passed, we take it from the activity as it might contain one
            intent = activity.getIntent();
        }

        // Only ACTION_SEND is handled; any other action is just logged.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Log.d(TAG, "Received an ACTION_SEND intent with mime type: " + intent.getType());

            String mimeType = intent.getType();

            if (!isFeatureEnabled()) {
                //The feature is not enabled
                processResult(activity, ERROR_FEATURE_NOT_ENABLED, mimeType);
            } else {
                //The feature is enabled
                processSendIntent(activity, intent, mimeType);
            }
        } else {
            Log.w(TAG, "Implicit intent not supported: " + intent.getType());
        }
    }

    /**
     * Processes a SEND intent
     *
     * @param activity A MainActivity where running operations are shown
     * @param intent   The send intent to be processed
     * @param mimeType The type of file received
     */
    private static void processSendIntent(MainActivity activity, Intent intent, String mimeType) {
        // Read the URI from the file
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            Log.e(TAG, "Unable to get the file Uri");
            processResult(activity, ERROR_GENERIC, mimeType);
            return;
        }

        Log.i(TAG, String.format("Processing intent with mime '%s' and uri '%s'", mimeType, uri.toString()));

        // Check if the file size is correct
        if (!isValidFileSize(activity, uri)) {
            Log.e(TAG, String.format("File size too large. Attachments must take up less than %d MB", MAX_SIZE_IN_MB));
            processResult(activity, ERROR_FILE_SIZE_EXCEED, mimeType);
            return;
        }

        // Get the file extension
        String extension = ExternalFileUtils.getFileExtension(activity, uri);
        if (extension == null || extension.isEmpty()) {
            Log.e(TAG, "Unable to get the extension from the original file");
            processResult(activity, ERROR_GENERIC, mimeType);
            return;
        }

        // Check if the format is supported
        if (!isExtensionSupported(extension)) {
            processResult(activity, ERROR_EXTENSION_NOT_SUPPORTED, mimeType);
            return;
        }

        // Get the file name from the original file
        String fileName = ExternalFileUtils.getFileName(activity, uri);
        if (TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "Unable to get the file name from the original file");
            processResult(activity, ERROR_GENERIC, mimeType);
            return;
        }

        // Get a local file handler where local file will be copied
        File localFile = prepareLocalFile(activity, fileName, extension);
        if (localFile == null) {
            Log.e(TAG, "Unable to prepare the local file");
            processResult(activity, ERROR_GENERIC, mimeType);
            return;
        }

        // Copy the shared file into the local file
        Log.v(TAG, String.format("Coping from %s into %s", uri.getPath(), localFile.getPath()));
        Uri copyUri = ExternalFileUtils.copyToFile(activity, uri, localFile);
        if (copyUri == null) {
            Log.e(TAG, "Unable to copy the external file into the local folder");
            processResult(activity, ERROR_GENERIC, mimeType);
            return;
        }

        Log.d(TAG, "External file copied into " + copyUri.getPath());

        // Process the result message and notify the user
        processResult(activity, SUCCESS, mimeType);
    }


    /**
     * Check if the third party attachment is enabled in the settings
     *
     * @return True if third party attachments are enabled
     */
    private static boolean isFeatureEnabled() {

        return SharedPreferencesManager.isThirdPartyAttachmentEnabled();
    }

    /**
     * Check if the file extension is present in the allowed extension list
     *
     * @param extension The file extension to be checked
     * @return True if the file extension is present in the supported list
     */
    private static boolean isExtensionSupported(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }

        String[] supportedExtensions = SharedPreferencesManager.getThirdPartyAttachmentExtensions();
        // Matching uses equals, so it is exact and case-sensitive: "PDF" only passes if "PDF"
        // itself is in the list.
        return Arrays.asList(supportedExtensions).contains(extension);
    }

    /**
     * Check if the file is smaller than the allowed size
     *
     * @param activity The main activity that received the intent
     * @param uri      The uri to read the file size
     * @return True if the file is not bigger than the allowed size
     */
    private static boolean isValidFileSize(MainActivity activity, Uri uri) {
        long fileLength = ExternalFileUtils.getFileSize(activity, uri);
        // Integer division truncates. 4,194,303 bytes gives 3 and passes, while 4,194,304 bytes
        // gives 4 and fails, so the limit is just under 4 × 1024 × 1024 bytes.
        long fileSizeMB = (fileLength / 1024) / 1024;
        Log.d(TAG, "File size is " + fileLength + " bytes (" + fileSizeMB + " MB aprox.)");

        return fileSizeMB < MAX_SIZE_IN_MB;
    }

    /**
     * Generates a local file that will be used to copy the received file
     *
     * @param activity The main activity that received the intent
     * @param fileName The original file name
     * @param ext      The original file extension (e.g., pdf, jpg)
     * @return A new file object that can be used to write the bytes into
     */
    private static File prepareLocalFile(MainActivity activity, String fileName, String ext) {

        // Get the folder to create the file
        String fullFilePath = activity.getExternalFilesDir(null) + File.separator + AttachmentModule.FOLDER_SHARED;

        // Generate the file name applying safe names and a timestamp (just in case).
        // Only the last path segment is kept so the name cannot point outside the folder
        String safeFileName = new File(fileName).getName().replace(" ", "_");
        // The millisecond suffix keeps two shares of the same name from colliding. The extension
        // is appended after the name, so a name that already ends in ".pdf" carries it twice.
        String currentTime = String.valueOf(new Date().getTime());
        fullFilePath += File.separator + safeFileName + "_" + currentTime + "." + ext;

        // Create a new empty file and return a reference
        File newFile = new File(fullFilePath);
        try {
            // The boolean returned by createNewFile is not checked, so a file that already exists
            // is returned too. The shared folder is made first; only an IOException leads to null.
            newFile.getParentFile().mkdirs();
            newFile.createNewFile();
            return newFile;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Something went wrong while trying to create the file
        return null;
    }

    /**
     * Single exit for every outcome. It builds the message, reports success or failure with the
     * mime type to analytics, then shows or stores the message.
     */
    private static void processResult(MainActivity activity, int resultCode, String mimeType) {

        String message = buildResultMessage(activity, resultCode);
        Log.i(TAG, "Result: " + message);

        // Notify analytics
        activity.getFirebaseAnalyticsEventLogger().logThirdPartyAttachmentSharingResult(resultCode == SUCCESS, mimeType);

        // Notify the user
        onResultProcessed(activity, message);
    }

    private static String buildResultMessage(MainActivity activity, int resultCode) {

        switch (resultCode) {
            case SUCCESS:
                return activity.getString(R.string.android_third_party_attachments_success);

            case ERROR_FEATURE_NOT_ENABLED:
                return activity.getString(R.string.android_third_party_attachments_error_feature_not_enabled);

            case ERROR_EXTENSION_NOT_SUPPORTED:
                return activity.getString(R.string.android_third_party_attachments_error_extension_not_supported) + ": " + getHumanReadableExtensionList(activity);

            case ERROR_FILE_SIZE_EXCEED:
                return activity.getString(R.string.android_third_party_attachments_error_file_size_exceed);

            case ERROR_GENERIC:
            default:
                return activity.getString(R.string.android_third_party_attachments_error_generic);

        }
    }

    /**
     * Example: {pdf, jpg, png} gives "pdf, jpg" plus the localized "and" plus "png". One entry is
     * returned alone. None gives an empty string, leaving the error message ending in ": ".
     */
    private static String getHumanReadableExtensionList(MainActivity activity) {

        String[] supportedExtensions = SharedPreferencesManager.getThirdPartyAttachmentExtensions();
        if (supportedExtensions.length == 0) {
            return "";
        }

        if (supportedExtensions.length == 1) {
            return supportedExtensions[0];
        }

        String extListString = TextUtils.join(", ", supportedExtensions);
        // Splitting at the last ", " depends on the join separator above; changing one means
        // changing the other.
        int commaIndex = extListString.lastIndexOf(", ");
        String partialSub = extListString.substring(0, commaIndex);
        String lastExt = extListString.substring(commaIndex + 2);
        return partialSub + " " + activity.getString(R.string.android_and) + " " + lastExt;
    }

    /**
     * isTaskRoot separates a start caused by the share, where a toast is shown and the app stays
     * open, from an activity stacked over an already running app.
     */
    private static void onResultProcessed(MainActivity activity, String message) {

        // Check if the app was started from this external flow
        boolean wasStartedFromSend = activity.isTaskRoot();

        if (wasStartedFromSend) {
            // The app was started from the send intent, show the result an stay in the app
            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
            toast.show();
        } else {
            // The activity is not at the root of the stack. The app is already running and we started
            // another activity in a different task, so this was probably triggered from the background.
            // We come back to normal and finish this activity.
            Log.w(MainApplication.LIFE_CYCLE_TAG, "Forcing app restart. The external share intent has duplicated our activity on top of another stack.");
            // The message is stored before finish() so it outlives this activity and can be shown
            // later.
            SharedPreferencesManager.setThirdPartyAttachmentPendingMessage(message);
            activity.finish();
        }
    }
}

/*
 * Builds bug-report attachments and hands them to an email app. createLogZip packs every file in
 * the circular log folder into a new zip. createDeviceInformationJson writes the caller's device
 * text into a .json file. Both files go into a bug_reports folder under the app's external files
 * directory, named by timestamp plus UUID. sendBugReport builds both files and shares them as
 * FileProvider URIs through a chooser, while createLogsFileForECP builds only the zip and resolves
 * its path.
 */
package eu.lanmetix.missionplanner.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.R;
import eu.lanmetix.missionplanner.log.FileLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Module handling sending of bug reports. A bug report sent with this module contains:
 *      1) Compressed file with application logs
 *      2) Text entered by user
 *      3) File with device information
 */
public class BugReportModule extends ReactContextBaseJavaModule {
    //<editor-fold desc="Class constants">
    private static final String TAG = "BugReportModule";

    /**
     * hh is the 12-hour clock, so morning and evening times give the same digits. The UUID in the
     * name keeps files distinct anyway.
     */
    private static final String DATE_FORMAT = "ddMMyyyyhhmmss";

    /**
     * Rejection code createLogsFileForECP uses when the zip cannot be produced.
     */
    public static final String REJECT_NO_ZIP_CODE = "0";
    public static final String REJECT_NO_PROVIDER_CODE = "1";
    //</editor-fold>

    private ReactApplicationContext mContext;

    public BugReportModule(ReactApplicationContext context) {
        super(context);

        this.mContext = context;
    }

    @ReactMethod
    public void sendBugReport(String subject, String message, String deviceInformation, String intentTitle) throws IOException {
        Log.d(TAG,"Sending bug report");
        // The zip is built before the JSON. An IOException from either one propagates out, and no
        // mail intent is started.
        File logsZip = createLogZip();
        File jsonFile = createDeviceInformationJson(deviceInformation);
        Log.d(TAG,"Contents: " + subject + "; " + message + "; " + deviceInformation);
        sendMail(subject, message, jsonFile, logsZip, intentTitle);
    }

    @ReactMethod
    public void createLogsFileForECP(Promise promise) throws IOException {
        Log.d(TAG,"Creating logs file");
        File logsZip = null;
        try {
            // An IOException is only logged here. logsZip stays null, which sends the check below
            // to the REJECT_NO_ZIP_CODE rejection.
            logsZip = createLogZip();
        } catch (IOException e) {
            Log.e(TAG, "Cannot create logs file", e);
        }

        if (logsZip != null && logsZip.exists()) {
            WritableMap args = Arguments.createMap();
            args.putString("filePath", logsZip.getPath());

            promise.resolve(args);
        } else {
            promise.reject(REJECT_NO_ZIP_CODE, "Cannot create logs file");
        }
    }

    private void sendMail(
            String subject,
            String message,
            File infoLog,
            File logsZip,
            String intentTitle) {

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        intent.setType("message/rfc822");

        // Specify to whom to send the email
        String[] recipients = new String[]{mContext.getString(R.string.bug_report_email)};
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);

        // Specify the subject
        String fullSubject = "[MP bug report] " +
                subject;
        intent.putExtra(Intent.EXTRA_SUBJECT, fullSubject);

        // Specify the body of the email
        intent.putExtra(Intent.EXTRA_TEXT, message);

        // Add the attachments
        ArrayList<Uri> uris = new ArrayList<>();

        // The order matters: the zip is index 0 and the JSON is index 1, and the grant loop below
        // reads them by those indexes.
        uris.add(FileProvider.getUriForFile(
                mContext,
                mContext.getApplicationContext().getPackageName() + ".provider",
                logsZip
        ));

        uris.add(FileProvider.getUriForFile(
                mContext,
                mContext.getApplicationContext().getPackageName() + ".provider",
                infoLog
        ));


        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        Intent openInChooser = Intent.createChooser(intent, intentTitle);
        // Resolves every activity that matches the chooser intent and grants each one's package
        // read access to both URIs, because the send intent itself carries no grant flag.
        List<ResolveInfo> resInfo = getCurrentActivity().getPackageManager().queryIntentActivities(openInChooser, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            getCurrentActivity().grantUriPermission(packageName, uris.get(0), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getCurrentActivity().grantUriPermission(packageName, uris.get(1), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            // If no email app exists, this is only logged and the JavaScript caller is not told.
            getCurrentActivity().startActivity(openInChooser);
        } catch (ActivityNotFoundException ex) {
            Log.w(TAG,"No activity found for sending email");
        }

    }

    private File createDeviceInformationJson(String additionalInformation) throws IOException {
        File additionalInfoOutputFile = new File(getAttachmentPath() + getAttachmentFilename(".json"));
        // Any existing file is removed first, because createFile throws when createNewFile finds
        // the file already present.
        if (additionalInfoOutputFile.exists() && !additionalInfoOutputFile.delete()) {
            throw new IOException("Could not delete old device information json");
        }
        createFile(additionalInfoOutputFile);
        BufferedWriter writer =
                new BufferedWriter(new FileWriter(additionalInfoOutputFile));
        writer.write(additionalInformation);
        writer.close();

        return additionalInfoOutputFile;
    }

    private File createLogZip() throws IOException {

        File logFile  = new File(FileLogger.sCircularLogFolderPath);
        File[] listFiles = logFile.listFiles();

        File outputFile  = new File(getAttachmentPath() + getAttachmentFilename(".zip"));
        if (outputFile.exists() && !outputFile.delete()) {
            throw new IOException("Could not delete old log zip");
        }
        createFile(outputFile);
        writeToZip(listFiles,outputFile);

        return outputFile;
    }

    private void createFile(File file) throws IOException {
        // createNewFile returns false when the file already exists, which is turned into an
        // IOException here.
        if (!file.createNewFile()) {
            throw new IOException("File could not be created");
        }
    }

    private void writeToZip(File[] listFiles, File outputFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(outputFile);
        ZipOutputStream zipOut = new ZipOutputStream(fos);
        for (File log : listFiles) {
            FileInputStream fis = new FileInputStream(log);
            ZipEntry zipEntry = new ZipEntry(log.getName());

            // Each entry keeps the log file's last-modified time instead of the time the zip was
            // made.
            zipEntry.setTime(log.lastModified());
            zipOut.putNextEntry(zipEntry);

            // Copies in 1 KB chunks. read returns -1 at end of stream, which ends the loop. A
            // return of 0 just writes nothing.
            byte[] bytes = new byte[1024];
            int length;
            while((length = fis.read(bytes)) >= 0) {
                zipOut.write(bytes, 0, length);
            }
            fis.close();
        }
        zipOut.close();
        fos.close();
    }

    private String getAttachmentPath() throws IOException {
        // The path ends with a separator, so callers append a file name directly.
        String logFolderPath = MainApplication.getInstance().getExternalFilesDir(null) +
                File.separator +
                "bug_reports" +
                File.separator;

        File logFolder = new File(logFolderPath);
        if (!logFolder.exists()) {
            if (!logFolder.mkdir()) {
                throw new IOException("Could not create bug_reports folder");
            }
        }

        return logFolderPath;
    }

    private String getAttachmentFilename(String extension) {
        // The name is 14 digits (day, month, year, hour, minute, second), an underscore, a random
        // UUID, then the given extension such as ".zip".
        return new SimpleDateFormat(DATE_FORMAT).format(new Date()) + "_" +
                UUID.randomUUID().toString() + extension;
    }

    @NonNull
    @Override
    public String getName() {
        return TAG;
    }
}

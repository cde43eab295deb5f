/*
 * Keeps one process-wide instance that runs FileLogger on its own thread, writing into the logs
 * folder under the application's external files directory. initFileLogger starts logging only
 * once, at verbose level. A direct call to startFileLogger starts a new thread on every call and
 * replaces the stored logger and thread.
 */
package eu.lanmetix.missionplanner.log;

import android.text.TextUtils;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;

import java.io.File;

public class LogReportsFileGenerator {

    private static final String TAG = "LogReportsFileGenerator";
    private static LogReportsFileGenerator sIntance = null;
    private static final Object mInitLock = new Object();

    private FileLogger mLogger;
    private Thread mLogThread;
    private boolean mIsFileLoggerInitialized = false;

    private LogReportsFileGenerator() {
    }

    public static LogReportsFileGenerator getInstance() {
        synchronized (mInitLock) {
            if (sIntance == null) {
                sIntance = new LogReportsFileGenerator();
            }
        }
        return sIntance;
    }

    public void initFileLogger() {
        // Once the flag is set, later calls do nothing. It is never reset.
        if (!mIsFileLoggerInitialized) {
            startFileLogger(Log.VERBOSE);
            mIsFileLoggerInitialized = true;
        }
    }

    public void startFileLogger(int logLevel) {
        // Levels outside VERBOSE..ASSERT, which are 2 to 7 in android.util.Log, fall back to
        // VERBOSE. For example, 0 becomes 2.
        if (logLevel < Log.VERBOSE || logLevel > Log.ASSERT) {
            logLevel = Log.VERBOSE;
        }
        Log.d(TAG, "[] Starting logging dump in " + logLevel + " mode");

        File externalFilesDir = MainApplication.getInstance().getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and in that case
        // no logger starts.
        String loggPath = externalFilesDir == null ? null
                      : externalFilesDir + File.separator + FileLogger.CIRCULAR_LOG_FOLDER_NAME;
        Log.d(TAG, "Path we're writing to  " + loggPath);
        if (!TextUtils.isEmpty(loggPath)) {
            mLogger = new FileLogger(logLevel, loggPath);
            mLogThread = new Thread(mLogger);
            mLogThread.start();
        }
    }
}

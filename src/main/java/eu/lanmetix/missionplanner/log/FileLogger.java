/*
 * Copies the output of a logcat child process into a ring of up to 40 numbered text files in one
 * folder, and appends the stack trace of any uncaught exception to the file being written. The
 * constructor records the folder and the priority filter and installs the crash handler. run then
 * works in order: it kills other logcat processes, picks the file after the most recently modified
 * one, opens it, starts logcat, and pumps its lines until the stream ends, moving to the next file
 * after about 1 MB. The pumping thread and a crashing thread share the writer, so each use of it
 * holds the static lock.
 */
package eu.lanmetix.missionplanner.log;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Writes logs to a fixed number of rotating files. One thread is preferably to be
 * created to run the {@link Runnable} part of this class.
 */
public class FileLogger implements Runnable {

    /**
     * Public so callers can build the same folder path that is later passed into the constructor.
     */
    public static final String CIRCULAR_LOG_FOLDER_NAME = "logs";
    private static final String LOGCAT_BINARY_NAME = "logcat";
    private static final String LOG_FILENAME_PREFIX = "logcat.";
    private static final String LOG_FILENAME_SUFFIX = ".txt";
    /**
     * Matches logcat.txt and any name that starts with it, and such files are deleted at startup.
     * A file named exactly logcat.txt never joins the numbered set, because its length of 10 is
     * not above 7 + 4 = 11.
     */
    private static final String OLD_FILE_PREFIX = "logcat" + LOG_FILENAME_SUFFIX;
    /**
     * Compared against a running count of line characters, not encoded bytes, so a file rotates
     * once more than 1,048,576 characters have been written to it.
     */
    private static final int LOG_FILE_SIZE_BYTES = 1024 * 1024; // 1MB
    /**
     * Indexes run from 0 to 39, and index 40 wraps to 0, so the oldest files are reused.
     */
    public static final int LOG_FILES_COUNT = 40;
    private static final String PROC_DIR = "/proc";
    private static final String STATUS_FILE = "status";
    private static final String TAG = "FileLogger";

    /**
     * Static, so a single lock covers the writers of every instance. It is held around each write,
     * close and swap of mWriter, so the crash handler never writes while the file is being
     * replaced.
     */
    private static final Object mStreamLock = new Object();
    /**
     * Each new instance overwrites this value, and run, getInitialFileIndex and updateOutputFile
     * all read it.
     */
    public static String sCircularLogFolderPath = null;

    private Process mProcess;
    private BufferedReader mReader = null;
    private BufferedWriter mWriter = null;
    private int mCurrentFileIndex = 0;
    private long mCurrentFileSize = 0;
    /**
     * The logcat priority letter, fixed in the constructor and used in the filter passed to
     * logcat.
     */
    private char mPriority;

    public FileLogger(int loglevel, String logFilesPath) {
        sCircularLogFolderPath = logFilesPath;
        // The check stops repeated construction from stacking handlers. The handler installed
        // first stays bound to the instance that created it and writes through that instance's
        // mWriter.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        }

        // Translate Log.level into logcat's priority character equivalent.
        switch (loglevel) {
            case Log.VERBOSE:
                mPriority = 'V';
                break;
            case Log.INFO:
                mPriority = 'I';
                break;
            case Log.WARN:
                mPriority = 'W';
                break;
            case Log.ERROR:
                mPriority = 'E';
                break;
            // Log.DEBUG, Log.ASSERT and any other value fall back to debug.
            default:
                mPriority = 'D';
        }
    }

    private int getInitialFileIndex() {
        // Orders the candidate files by modification time, oldest first, so last() returns the
        // file written most recently.
        SortedSet<File> orderedFileSet = new TreeSet<>(new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });

        File[] files = new File(sCircularLogFolderPath).listFiles();
        for (File file : files) {
            String filename = file.getName();
            // Accepts names such as logcat.7.txt. The length test requires at least one character
            // between the prefix and the suffix.
            if (filename.startsWith(LOG_FILENAME_PREFIX) && filename.endsWith(LOG_FILENAME_SUFFIX)
                    && filename.length() > LOG_FILENAME_PREFIX.length() + LOG_FILENAME_SUFFIX.length()) {
                orderedFileSet.add(file);
            }

            // Delete logcat.txt file from older versions of this app.
            if (filename.startsWith(OLD_FILE_PREFIX)) {
                Log.d(TAG, "deleting logcat file from older versions: " + filename);
                file.delete();
            }
        }

        if (orderedFileSet.isEmpty()) {
            return 0;
        }

        // For logcat.7.txt this takes substring(7, 12 - 4) = "7", so the next index is 8. For
        // logcat.39.txt it returns 40, which updateOutputFile wraps to 0.
        String filename = orderedFileSet.last().getName();
        String lastLogFileIndex = filename.substring(LOG_FILENAME_PREFIX.length(),
                filename.length() - LOG_FILENAME_SUFFIX.length());

        Log.d(TAG, "Last modified logfile: " + filename);

        int lastFileIndex;
        try {
            lastFileIndex = Integer.valueOf(lastLogFileIndex);
        } catch (NumberFormatException e) {
            return 0;
        }

        return ++lastFileIndex;
    }

    /**
     * Closes the current writer, wraps the index, and opens the indexed file from its start.
     * Callers must set mCurrentFileIndex first, and run resets mCurrentFileSize before calling
     * this on rotation.
     */
    private void updateOutputFile() throws IOException {
        synchronized (mStreamLock) {
            if (mWriter != null) {
                mWriter.close();
            }
        }

        // Keep only a fixed number of files.
        if (mCurrentFileIndex > LOG_FILES_COUNT - 1) {
            mCurrentFileIndex = 0;
        }

        String filename = LOG_FILENAME_PREFIX + mCurrentFileIndex + LOG_FILENAME_SUFFIX;
        final File outputFile = new File(sCircularLogFolderPath, filename);
        Log.d(TAG, "Opening output logcat file: " + outputFile.getAbsolutePath() + "\n");
        outputFile.createNewFile();
        synchronized (mStreamLock) {
            // The stream is not in append mode, so writing starts at offset zero and discards what
            // the file held from an earlier lap of the ring.
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile)));
            // This header line is not counted in mCurrentFileSize.
            mWriter.write("Starting new file at " + new Date().toString() + "\n");
        }
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        Log.d(TAG, "Starting logcat watcher on files...");
        File logFilesDirectory = new File(sCircularLogFolderPath);
        if (!logFilesDirectory.exists()) {
            logFilesDirectory.mkdir();
        }
        try {
            Log.d(TAG, "Killing previous logcats");
            // Must run before the exec below, or the /proc scan would also find and kill the
            // logcat this method starts.
            killPreviousLogcats();
            mCurrentFileIndex = getInitialFileIndex();
            updateOutputFile();
            Log.d(TAG, "Starting new logcat");
            // The filter *:X passes every tag at priority mPriority or higher.
            mProcess = Runtime.getRuntime().exec(new String[]{LOGCAT_BINARY_NAME,
                    "-v", "threadtime", // time, thread, tag
                    "-b", "main", // only main buffer
                    "*:" + mPriority});
            mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream(),
                    Charset.defaultCharset()));

            String line;
            // readLine blocks until logcat emits a line. A null return means the child's output
            // has closed, which ends the loop and the method.
            while ((line = mReader.readLine()) != null) {
                // Skip dalvikvm messages.
                if (line.contains("dalvikvm")) continue;
                // Counts only the characters of the line, leaving out the appended newline.
                mCurrentFileSize += line.length();
                synchronized (mStreamLock) {
                    mWriter.write(line + "\n");
                }

                // Switch to the next output file once the current one is full.
                if (mCurrentFileSize > LOG_FILE_SIZE_BYTES) {
                    Log.d(TAG, "Rotating log file");
                    // The index can reach 40 here, and updateOutputFile wraps it back to 0.
                    mCurrentFileIndex++;
                    mCurrentFileSize = 0;
                    updateOutputFile();
                }
            }
        } catch (IOException e) {
            // Any I/O failure, including one during rotation, ends logging for good, and the
            // finally block then releases the reader, writer and process.
            Log.e(TAG, "IOException killing/executing logcat: " + e);
        } finally {
            if (mReader != null) {
                try {
                    mReader.close();
                } catch (IOException e) {
                    Log.w(TAG, "There was a problem closing the BufferedReader: ", e);
                }
            }
            // The buffered lines reach the file, and a logcat left running is ended.
            synchronized (mStreamLock) {
                if (mWriter != null) {
                    try {
                        mWriter.close();
                    } catch (IOException e) {
                        Log.w(TAG, "There was a problem closing the BufferedWriter: ", e);
                    }
                }
            }
            if (mProcess != null) {
                mProcess.destroy();
            }
        }
    }

    /**
     * Runs once on start up and gets rid of every running logcat process to avoid multiple processes
     * of it running on each other's writings.
     * It does this by searching for the folder names in the /proc dir that are named with the pid
     * of a process, and looking for a status line ending with "logcat".
     */
    private void killPreviousLogcats() {
        // listFiles returns null when /proc cannot be listed, and then nothing is killed.
        File[] proc_folders = new File(PROC_DIR).listFiles();
        if (proc_folders == null) {
            return;
        }
        int count = 0;
        for (File process_folder : proc_folders) { //search for all the folders
            if (process_folder.isDirectory() && process_folder.canRead()) { //that can be read
                String folder = process_folder.getName();
                // Only the first and last characters are checked. A name that passes but is not
                // fully numeric makes Integer.valueOf throw, and that folder is skipped.
                if (Character.isDigit(folder.charAt(0)) && Character.isDigit(folder.charAt(folder.length() - 1))) {
                    File status_file = new File(process_folder.getAbsolutePath() + "/" + STATUS_FILE);
                    FileInputStream fin = null;
                    try {
                        int pid = Integer.valueOf(folder);
                        fin = new FileInputStream(status_file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // A status line such as the process name line ending in logcat counts
                            // as a match. The first match kills that pid and stops reading the
                            // file.
                            if (line.endsWith("logcat")) { //if this is the folder for the logcat
                                count++;
                                Log.d(TAG, "Found logcat process with pid " + pid + ". Killing it");
                                killByPid(pid);
                                break;
                            }
                        }
                    } catch (IOException ignore) {
                    } catch (NumberFormatException ignore) {
                    } finally {
                        if (fin != null) {
                            try {
                                fin.close();
                            } catch (IOException ignore) {
                            }
                        }
                    }
                }
            }
        }
        Log.d(TAG, "Found " + count + " logcat processes");
    }

    /**
     * Kills the process specified by the PID.
     *
     * @param pid The PID to kill
     */
    private void killByPid(int pid) {
        try {
            // Failures thrown as RuntimeException are logged and ignored, so one process that
            // cannot be killed does not stop the scan.
            android.os.Process.killProcess(pid);
        } catch (RuntimeException e) {
            Log.d(TAG, "Cannot kill " + pid + ": " + e);
        }
    }

    /**
     * Remembers the handler that was the default when it was created, writes the stack trace into
     * the current log file, then passes the exception on to that handler.
     */
    private class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultUEH;

        public CustomExceptionHandler() {
            defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            String stacktrace = result.toString();
            printWriter.close();

            synchronized (mStreamLock) {
                if (mWriter != null) {
                    try {
                        // Flushes pending lines first so they land before the crash marker, then
                        // flushes again because the process may end right after.
                        mWriter.flush();
                        mWriter.write("===CRASH DETECTECTED===\n" + stacktrace);
                        mWriter.flush();
                    } catch (IOException ignored) {
                    }
                }
            }

            //call original handler
            defaultUEH.uncaughtException(t, e);
        }
    }
}

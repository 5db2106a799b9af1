/*
 * Logs messages to Android logcat and, through a background thread, to timestamped text files on
 * external storage. startUp sets the level, folder and file name, wraps the default
 * uncaught-exception handler and starts the writer thread. Each public logging call that passes
 * the level check adds a QueueItem to the shared mQueue, whose monitor guards it. The writer
 * thread first prunes old files, then polls the queue one item at a time into a lazily opened
 * file. shutdown stops the thread, which drains what is still queued, then flushes and closes the
 * file.
 */
package com.ellevio.lib.util.diagnotics;

import android.os.Build;
import android.os.Environment;

import com.ellevio.lib.util.SysUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Stack;

/**
 * Every member is static, so one logger state is shared by the whole process and startUp must run
 * before anything is written to file.
 */
public class ATLog {

    private static final String     TAG                         = ATLog.class.getSimpleName();

    private static final boolean    LOG                         = false;

    private final static String     PREFIX_VERBOSE              = "V";
    private final static String     PREFIX_DEBUG                = "D";
    private final static String     PREFIX_INFO                 = "I";
    private final static String     PREFIX_WARN                 = "W";
    private final static String     PREFIX_ERROR                = "E";

    /**
     * Number of newest matching log files kept when old ones are pruned at writer-thread start.
     */
    private final static int        REMAIN_FILE_COUNT           = 3;
    /**
     * Index into a freshly created Throwable's stack trace: element 0 is the method that made the
     * Throwable, element 1 is whoever called it.
     */
    private final static int        STACK_TRACE_LEVELS_UP       = 1;

    /**
     * With level 0 only messages tagged ERROR (0) pass the level checks; the e(...) overloads skip
     * the check entirely.
     */
    private static final int        DEFAULT_LOG_LEVEL           = 0;

    /**
     * Verbosity levels: a message at level n is logged only when n <= mLevel. DEBUG and L1 share
     * the value 2.
     */
    public static final int         ERROR                       = 0;
    public static final int         WARN                        = 1;
    public static final int         DEBUG                       = 2;
    public static final int         L1                          = 2;
    public static final int         L2                          = 3;
    public static final int         L3                          = 4;
    public static final int         L4                          = 5;
    public static final int         INFO                        = 6;
    public static final int         INTER                       = 7;
    public static final int         IO                          = 8;
    public static final int         DUMP                        = 9;

    public static void startUp(String path, String name) {

        startUp(DEFAULT_LOG_LEVEL, path, name, null);
    }

    public static void startUp(String path, String name, ILoggingCheckPermissionListener listener) {

        startUp(DEFAULT_LOG_LEVEL, path, name, listener);
    }

    public static void startUp(int level, String path, String name) {

        startUp(level, path, name, null);
    }

    public static void startUp(int level, String path, String name, ILoggingCheckPermissionListener listener) {

        // Wraps the current default handler only when it is not already ours, so calling startUp
        // again does not chain the wrapper to itself.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(handler instanceof ATUncaughtExceptionHandler)) {
            mUncaughtExceptionHandler = handler;
            Thread.setDefaultUncaughtExceptionHandler(new ATUncaughtExceptionHandler());
        }

        // A new listener stack is made only when a listener is given; without one mListeners keeps
        // its earlier value, and pushListener does nothing while it is null.
        if (listener != null) {
            mListeners = new Stack<ILoggingCheckPermissionListener>();
            synchronized (mListeners) {
                mListeners.push(listener);
            }
        }

        mLevel = level;
        mLogPath = path;
        mLogName = name;

        // A fresh queue replaces any earlier one, so items still queued in it are no longer
        // reachable by the new writer thread.
        mQueue = new LinkedList<QueueItem>();
        mIsAliveLogThread = false;
        mLogThread = new Thread(mLogThreadPoc);
        mLogThread.start();

        // Goes to logcat only, since the private INFO helper never enqueues.
        INFO(TAG, String.format("INFO. startUp([%s], [%s])", path, name));
    }

    public static void shutdown() {

        // Returns at once when startUp was never run or shutdown already completed.
        if (mLogThread == null && mQueue == null) {
            return;
        }

        if (mLogThread != null) {
            synchronized (syncLogThread) {
                if (mLogThread.isAlive()) {
                    // Clearing the flag ends the writer's main loop; join then waits while it
                    // drains the queue and closes the file.
                    mIsAliveLogThread = false;
                    try {
                        mLogThread.join();
                    } catch (InterruptedException e) {
                        // Nothing
                    }
                }
            }
            mLogThread = null;
        }

        if (mListeners != null) {
            synchronized (mListeners) {
                mListeners.clear();
            }
        }

        // Once this is null, later logging calls reach logcat only.
        mQueue = null;

        INFO(TAG, "INFO. shutdown()");
    }

    public static void pushListener(ILoggingCheckPermissionListener listener) {

        if (listener == null) {
            return;
        }

        if (mListeners != null) {
            synchronized (mListeners) {
                mListeners.push(listener);
            }
        }
    }

    /**
     * The bottom listener is never popped, so at least one stays on the stack once it holds any.
     */
    public static void popListener() {

        if (mListeners == null) {
            return;
        }

        synchronized (mListeners) {

            if (mListeners.size() <= 1) {
                return;
            }
            mListeners.pop();
        }
    }

    /**
     * Returns the source file of the method that called getFileName, read from the stack trace.
     */
    public static String getFileName() {

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        return stackTrace[STACK_TRACE_LEVELS_UP].getFileName();
    }

    public static int getLineNumber() {

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        return stackTrace[STACK_TRACE_LEVELS_UP].getLineNumber();
    }

    public static String getClassName() {

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        return stackTrace[STACK_TRACE_LEVELS_UP].getClassName();
    }

    public static String getMethodName() {

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        return stackTrace[STACK_TRACE_LEVELS_UP].getMethodName();
    }

    public static int getLogLevel() {

        return mLevel;
    }

    public static void setLogLevel(int level) {

        mLevel = level;
    }

    public static boolean isLogging(int nLevel) {

        // Example: with mLevel 3 (L2), levels 0 to 3 log and INFO (6) does not.
        return (nLevel <= mLevel);
    }

    public static void v(String TAG, int nLevel, String format, Object... values) {

        // The level check runs before formatting, so filtered calls pay no formatting cost.
        if (nLevel > mLevel) {
            return;
        }

        try {
            v(TAG, nLevel, String.format(Locale.US, format, values));
        } catch (Exception e) {
            // A bad format or argument set is reported as an error, with the raw format string,
            // instead of being thrown to the caller.
            e(TAG, e, "ERROR. v(%s) - Failed to convert log message", format);
        }
    }

    public static void v(String TAG, int nLevel, String message) {

        if (nLevel > mLevel) {
            return;
        }

        if (mQueue != null) {
            synchronized (mQueue) {
                mQueue.offer(new QueueItem(System.currentTimeMillis(), PREFIX_VERBOSE, TAG, message));
            }
        }

        android.util.Log.v(TAG, message);
    }

    public static void d(String TAG, int nLevel, String format, Object... values) {

        if (nLevel > mLevel) {
            return;
        }

        try {
            d(TAG, nLevel, String.format(Locale.US, format, values));
        } catch (Exception e) {
            e(TAG, e, "ERROR. d(%s) - Failed to convert log message", format);
        }
    }

    public static void d(String TAG, int nLevel, String message) {

        if (nLevel > mLevel) {
            return;
        }

        if (mQueue != null) {
            synchronized (mQueue) {
                mQueue.offer(new QueueItem(System.currentTimeMillis(), PREFIX_DEBUG, TAG, message));
            }
        }

        android.util.Log.d(TAG, message);
    }

    /**
     * Writes only to logcat and does not enqueue, unlike the message overload below; the caller's
     * method name is prefixed directly to the formatted text with no separator.
     */
    public static void debug(String TAG, int nLevel, String format, Object... values) {

        if (nLevel > mLevel) {
            return;
        }

        try {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();

            StringBuilder sb = new StringBuilder();

            sb.append(stackTrace[STACK_TRACE_LEVELS_UP].getMethodName());
            sb.append(String.format(Locale.US, format, values));

            android.util.Log.d(TAG, String.format("DEBUG. %s", sb.toString()));
        } catch (Exception e) {
            e(TAG, e, "ERROR. d(%s) - Failed to convert log message", format);
        }
    }

    public static void debug(String TAG, int nLevel, String message) {

        if (nLevel > mLevel) {
            return;
        }

        if (mQueue != null) {
            synchronized (mQueue) {
                mQueue.offer(new QueueItem(System.currentTimeMillis(), PREFIX_DEBUG, TAG, message));
            }
        }

        // Element 1 of this trace is the method that called debug.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        android.util.Log.d(TAG, String.format("DEBUG. %s%s", stackTrace[STACK_TRACE_LEVELS_UP].getMethodName(), message));
    }

    public static void i(String TAG, int nLevel, String format, Object... values) {

        if (nLevel > mLevel) {
            return;
        }

        try {
            i(TAG, nLevel, String.format(Locale.US, format, values));
        } catch (Exception e) {
            e(TAG, e, "ERROR. i(%s) - Failed to convert log message", format);
        }
    }

    public static void i(String TAG, int nLevel, String message) {

        if (nLevel > mLevel) {
            return;
        }

        if (mQueue != null) {
            synchronized (mQueue) {
                mQueue.offer(new QueueItem(System.currentTimeMillis(), PREFIX_INFO, TAG, message));
            }
        }

        android.util.Log.i(TAG, message);
    }

    public static void w(String TAG, int nLevel, String format, Object... values) {

        if (nLevel > mLevel) {
            return;
        }

        try {
            w(TAG, nLevel, String.format(Locale.US, format, values));
        } catch (Exception e) {
            e(TAG, e, "ERROR. w(%s) - Failed to convert log message", format);
        }
    }

    public static void w(String TAG, int nLevel, String message) {

        if (nLevel > mLevel) {
            return;
        }

        if (mQueue != null) {
            synchronized (mQueue) {
                mQueue.offer(new QueueItem(System.currentTimeMillis(), PREFIX_WARN, TAG, message));
            }
        }

        android.util.Log.w(TAG, message);
    }

    /**
     * Error overloads have no level check, so errors are logged at every level.
     */
    public static void e(String TAG, String format, Object... values) {

        try {
            e(TAG, String.format(Locale.US, format, values));
        } catch (Exception e) {
            e(TAG, e, "ERROR. e(%s) - Failed to convert log message", format);
        }
    }

    public static void e(String TAG, Throwable t, String format, Object... values) {

        try {
            // The stack trace follows the message after a CRLF; it is empty when t is null or its
            // cause chain holds an UnknownHostException.
            e(TAG, String.format(Locale.US, format, values) + "\r\n" + getStackTraceString(t));
        } catch (Exception e) {
            e(TAG, e, "ERROR. e(%s) - Failed to convert log message\r\n %s", format, getStackTraceString(t));
        }
    }

    public static void e(String TAG, String message) {

        if (mQueue != null) {
            enqueLog(PREFIX_ERROR, TAG, message);
        }

        android.util.Log.e(TAG, message);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////

    private static void enqueLog(String prefix, String TAG, String message) {

        if (mQueue != null) {
            synchronized (mQueue) {
                mQueue.offer(new QueueItem(System.currentTimeMillis(), prefix, TAG, message));
            }
        }
    }

    /**
     * Renders the full printStackTrace output of tr as a string.
     */
    private static String getStackTraceString(Throwable tr) {

        if (tr == null) {
            return "";
        }

        // No stack trace is produced when an UnknownHostException is in the cause chain.
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////

    private static void INFO(String TAG, String format, Object... values) {

        INFO(TAG, String.format(Locale.US, format, values));
    }

    private static void INFO(String TAG, String message) {

        android.util.Log.i(TAG, message);
    }

    private static void ERROR(String TAG, String format, Object... values) {

        ERROR(TAG, String.format(Locale.US, format, values));
    }

    private static void ERROR(String TAG, String message) {

        android.util.Log.e(TAG, message);
    }

    private static void ERROR(String TAG, Throwable t, String format, Object... values) {

        ERROR(TAG, t, String.format(Locale.US, format, values));
    }

    private static void ERROR(String TAG, Throwable t, String message) {

        android.util.Log.e(TAG, message, t);
    }

    /**
     * Monitor held by shutdown while it stops and joins the writer thread.
     */
    private static final Object     syncLogThread               = new Object();

    /**
     * Shared between logging threads and the writer thread; every offer and poll synchronizes on
     * the queue object itself.
     */
    private static volatile Queue<QueueItem>                    mQueue;
    private volatile static Thread                              mLogThread                      = null;
    /**
     * Set true by the writer thread when it starts and cleared by shutdown to end the main loop.
     */
    private volatile static boolean                             mIsAliveLogThread               = false;
    private volatile static int                                 mLevel;

    private static String                                       mLogPath                        = "";
    private static String                                       mLogName                        = "";
    /**
     * Opened lazily by writeLog; output is flushed to disk when the buffer fills and when the
     * writer thread ends.
     */
    private volatile static BufferedWriter                      mWriter                         = null;

    /**
     * The handler in place before startUp, to which our handler forwards every uncaught exception
     * after logging it.
     */
    private static Thread.UncaughtExceptionHandler              mUncaughtExceptionHandler       = null;
    /**
     * Listeners for the permission check; the top of the stack is the one consulted.
     */
    private volatile static Stack<ILoggingCheckPermissionListener>  mListeners                      = null;

    private static class ATUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, Throwable e) {

            // Logs to logcat directly, since the queue may never be written if the process dies.
            ERROR(TAG, e, "ERROR. System Error");

            mUncaughtExceptionHandler.uncaughtException(t, e);
        }
    }

    /**
     * Accepts files whose names start with mLogName and end with .log, both compared
     * case-insensitively, matching the names getLogFile creates.
     */
    private static class LogFileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {

            return filename.toUpperCase(Locale.US).startsWith(mLogName.toUpperCase(Locale.US))
                    && filename.toUpperCase(Locale.US).endsWith(".LOG");
        }
    }

    /**
     * One queued log entry; the timestamp is taken when the call is made, not when the line is
     * written.
     */
    private static class QueueItem {

        private long    mTime;
        private String  mType;
        private String  mTag;
        private String  mMsg;

        // /////////////////////////////////////////////////////////////////////////////////////////

        private QueueItem(long time, String type, String tag, String message) {

            mTime           = time;
            mType           = type;
            mTag            = tag;
            mMsg            = message;
        }

        private String getTime() {

            // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            return format.format(new Date(mTime));
        }

        @Override
        public String toString() {

            // Produces a line such as "12:30:05.120: D/Tag: message".
            return String.format(Locale.US, "%s: %s/%s: %s", getTime(), mType, mTag, mMsg);
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("WeakerAccess")
    private interface ILoggingCheckPermissionListener {

        /**
         * Returns whether the permission needed for logging is granted.
         */
        boolean onCheckPermission();
    }

    /**
     * Body of the writer thread; size and isEmpty are fields of this Runnable, used only by that
     * thread.
     */
    private static Runnable mLogThreadPoc = new Runnable() {

        int size                            = 0;
        boolean isEmpty                     = true;

        @Override
        public void run() {

            mIsAliveLogThread = true;

            INFO(TAG, "INFO. Begin log thread");

            // Prunes old log files before the first new one is created.
            removeAllFiles();

            while (mIsAliveLogThread) {
                // A null queue means logging to file is not active yet or any more; the thread
                // waits and checks again.
                if (mQueue == null) {
                    SysUtil.sleep(100);
                    continue;
                }

                synchronized (mQueue) {
                    size = mQueue.size();
                    isEmpty = mQueue.isEmpty();
                }

                // Writes one item per pass, pausing 5 ms after a write and 100 ms when the queue
                // is empty.
                if (size > 0 && !isEmpty) {
                    synchronized (mQueue) {
                        try {
                            // Polling and writing while the queue lock is held means logging
                            // threads block for the length of each write.
                            QueueItem item = mQueue.poll();
                            if (item != null) {
                                writeLog(item);
                            }
                        } catch (Exception e) {
                            ERROR(TAG, e, "ERROR. Failed to write log");
                        }
                    }
                    SysUtil.sleep(5);
                } else {
                    SysUtil.sleep(100);
                }
            }

            // After shutdown clears the flag, everything still queued is written before the file
            // is closed; size and isEmpty are refreshed after each poll to end the loop.
            if (mQueue != null) {
                synchronized (mQueue) {
                    size = mQueue.size();
                    isEmpty = mQueue.isEmpty();
                }

                while (size > 0 && !isEmpty) {

                    synchronized (mQueue) {
                        try {
                            QueueItem item = mQueue.poll();
                            if (item != null) {
                                writeLog(item);
                            }
                            size = mQueue.size();
                            isEmpty = mQueue.isEmpty();
                        } catch (Exception e) {
                            ERROR(TAG, e, "ERROR. Failed to write log");
                        }
                    }
                }
            }

            if (mWriter != null) {
                try {
                    mWriter.flush();
                    mWriter.close();
                } catch (IOException e) {
                    ERROR(TAG, e, "ERROR. Failed to close file writer");
                }
            }

            INFO(TAG, "INFO. End log thread");
        }
    };

    /**
     * Keeps only the REMAIN_FILE_COUNT newest log files in the log folder.
     */
    private synchronized static void removeAllFiles() {

        String path = getFilePath();

        File file = new File(path);
        String[] names = file.list(new LogFileFilter());
        if (names != null) {
            if (names.length > REMAIN_FILE_COUNT) {

                // Names embed yyyyMMdd_HHmmss, so for one prefix alphabetical order is oldest
                // first. Example: five matching files, so the first two are deleted and three
                // remain.
                Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < names.length - REMAIN_FILE_COUNT; i++) {
                    // path already ends with "/" from getFilePath, so plain concatenation forms
                    // the full file name.
                    file = new File(path + names[i]);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        INFO(TAG, "INFO. removeAllFiles()");
    }

    /**
     * Opens a new file named mLogName_yyyyMMdd_HHmmss.log in append mode, or returns null if the
     * file or its writer cannot be made.
     */
    private synchronized static BufferedWriter getLogFile() {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

        String fullPath = String.format("%s%s_%s.log", getFilePath(), mLogName, format.format(new Date(System.currentTimeMillis())));

        File file = new File(fullPath);
        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (IOException e) {
                ERROR(TAG, e, "ERROR. getLogFile() - Failed to create new file [%s]", fullPath);
                return null;
            }
        }

        BufferedWriter writer;
        try {
            writer = new BufferedWriter(new FileWriter(fullPath, true));
        } catch (IOException e) {
            ERROR(TAG, e, "ERROR. getLogFile() - Failed to create file writer [%s]", fullPath);
            return null;
        }

        INFO(TAG, "INFO. getLogFile() - [%s]", fullPath);

        return writer;
    }

    /**
     * Builds the log folder from external storage when it is mounted, else from the system root
     * directory, and creates it when missing.
     */
    private synchronized static String getFilePath() {

        File extPath = null;

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            extPath = Environment.getExternalStorageDirectory();
        } else {
            extPath = Environment.getRootDirectory();
        }
        // Normalises mLogPath to begin and end with a slash: "logs" becomes "/logs/", and the
        // stored field keeps that form.
        if (!mLogPath.startsWith("/"))
            mLogPath = "/" + mLogPath;
        if (!mLogPath.endsWith("/"))
            mLogPath = mLogPath + "/";

        String path = extPath.getAbsolutePath() + mLogPath;

        File file = new File(path);
        if (!file.exists()) {

            // Failures here are only reported; the path is still returned and later file creation
            // fails on its own.
            if (!file.mkdirs()) {
                ERROR(TAG, "ERROR. getFilePath() - Failed to make directory [%s]", file.getAbsoluteFile());
            }
            if (!file.setExecutable(true)) {
                ERROR(TAG, "ERROR. getFilePath() - Failed to set executeable [%s]", file.getAbsoluteFile());
            }
            if (!file.setReadable(true)) {
                ERROR(TAG, "ERROR. getFilePath() - Failed to set readable [%s]", file.getAbsoluteFile());
            }
            if (!file.setWritable(true)) {
                ERROR(TAG, "ERROR. getFilePath() - Failed to set writable [%s]", file.getAbsoluteFile());
            }
        }

        INFO(TAG, "INFO. getFilePath() - [%s]", path);

        return path;
    }

    /**
     * Called by the writer thread for each polled item; every entry becomes one CRLF-terminated
     * line.
     */
    private synchronized static void writeLog(QueueItem item) {

        if (mWriter == null) {
            mWriter = getLogFile();
        }
        if (mWriter == null) {
            return;
        }

        try {
            mWriter.write(item.toString() + "\r\n");
        } catch (IOException e) {
            ERROR(TAG, e, "ERROR. writeLog([%s]) - Failed to write log", item.toString());

            // After a failed write, a new timestamped file is opened and the same item is tried
            // once more.
            mWriter = getLogFile();
            if (mWriter != null) {
                try {
                    mWriter.write(item.toString() + "\r\n");
                } catch (IOException e1) {
                    ERROR(TAG, e, "ERROR. writeLog([%s]) - Failed to rewrite log", item.toString());
                }
            }
        }
    }

    /**
     * Decides whether logging may proceed: below API 23 it always may, otherwise the listener on
     * top of the stack answers, and an empty or absent stack means no.
     */
    private synchronized static boolean checkPermission() {

        // Runtime permissions only exist from API 23 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (mListeners != null) {
            synchronized (mListeners) {
                if (mListeners.isEmpty()) {
                    return false;
                }
                ILoggingCheckPermissionListener listener = mListeners.lastElement();
                if (listener != null) {
                    return listener.onCheckPermission();
                }
            }
        }
        return false; // Must include permission check for API 23 or later
    }
}

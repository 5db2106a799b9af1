/*
 * Keeps one process-wide logger that writes battery levels and messages as lines in a text file.
 * newInstance creates the single instance. initialize must run before any other call, because it
 * creates the CSVWriter that every write, getLogFileName and refreshMedia use. Each entry opens
 * the file in append mode, writes one line and closes it again, so the file is not held open
 * between entries. The public methods are synchronized on the one instance.
 */
package com.ellevio.app.reader.util;

import android.content.Context;
import android.util.Log;

import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.util.diagnotics.ATLog;

public class BatteryLog {

    /**
     * The single instance; once it is set, later newInstance calls return it unchanged.
     */
    private static BatteryLog mBatteryLog = null;
    private static int INFO = Log.DEBUG;
    private static String TAG = BatteryLog.class.getSimpleName();
    private CSVWriter mLogFile;
    private ATEAReader mReader;
    private Context mContext;

    public static final String LOG_DIRECTORY_NAME = "Battery Gauging";
    private static final String LOG_FILE_NAME = "Battery.txt";


    /**
     * The first call wins: the context and reader passed to any later call are ignored.
     */
    public static synchronized BatteryLog newInstance(Context context, ATEAReader parser) {
        if (mBatteryLog == null)
            mBatteryLog = new BatteryLog(context, parser);
        return mBatteryLog;
    }

    private BatteryLog(Context context, ATEAReader parser) {
        mContext = context;
        mLogFile = null;
        mReader = parser;
    }

    /**
     * Prefixes the file name with the start time in yyyyMMdd_HHmmss form, so each initialize
     * normally starts a new file. Two calls within the same second get the same name and append to
     * one file.
     */
    public synchronized void initialize() {
        mLogFile = new CSVWriter(LOG_DIRECTORY_NAME,
                String.format("%s_%s",
                        TimeUtil.getTimeString("yyyyMMdd_HHmmss"),
                        LOG_FILE_NAME),
                true);
        writeLog("Start Battery Logging");
        ATLog.i(TAG, INFO, "INFO. initialize() - [%s/%s]", LOG_DIRECTORY_NAME, LOG_FILE_NAME);
    }

    /**
     * Works like the no-argument form, but the caller picks the directory and the file-name
     * suffix. CSVWriter.open resolves that directory under the storage root.
     */
    public synchronized void initialize(String path, String file) {
        mLogFile = new CSVWriter(path,
                String.format("%s_%s",
                        TimeUtil.getTimeString("yyyyMMdd_HHmmss"),
                        file),
                true);
        writeLog("Start Battery Logging");
        ATLog.i(TAG, INFO, "INFO. initialize(%s//%s)", path, file);
    }

    public synchronized void deInitialize() {
    }

    /**
     * Precondition: initialize has already run, since mLogFile is null before then.
     */
    public synchronized void refreshMedia() {
        mLogFile.refreshMedia(mContext);
    }

    /**
     * Writes the level as decimal text. For example, 85 becomes a row of the timestamp, a comma,
     * then 85.
     */
    public synchronized void setBatteryValue(int value) {
        writeLog(Integer.toString(value));
        ATLog.i(TAG, INFO, "INFO. setBatteryValue(%d%%)", value);
    }

    public synchronized void setMessage(String value) {
        writeLog(value);
        ATLog.i(TAG, INFO, "INFO. setMessage(%s)", value);
    }

    /**
     * Writes the text as the whole line, with no timestamp column.
     */
    public synchronized void setMessageWithoutTime(String value) {
        writeLogWithoutTime(value);
        ATLog.i(TAG, INFO, "INFO. setElapseTime(%s)", value);
    }

    public synchronized String getLogFileName() {
        return mLogFile.getPath();
    }

    /**
     * Writes a two-column row of millisecond timestamp and value. Opening and closing around each
     * row pushes every entry to the file at once.
     */
    private void writeLog(String value) {
        mLogFile.open();
        mLogFile.write(new String[] {
                TimeUtil.getTimeString("yyyy/MM/dd HH:mm:ss.SSS"),
                value
        });
        mLogFile.close();
        ATLog.i(TAG, INFO, "INFO. writeLog(%s) - [%s]", value, mLogFile.getPath());
    }

    private void writeLogWithoutTime(String value) {
        mLogFile.open();
        mLogFile.write(value);
        mLogFile.close();
        ATLog.i(TAG, INFO, "INFO. writeLog(%s) - [%s]", value, mLogFile.getPath());
    }
}

/*
 * Writes delimited text lines to a file. The file is named either by a directory and file name
 * under the storage root, or by a File given to the constructor. Callers pair open and close
 * around writes: open builds mFilePath and the BufferedWriter, write joins fields with the
 * separator, ends the row with CRLF and flushes, and close flushes and releases the writer.
 * refreshMedia passes the current path to the shared MediaScanner. One StringBuilder is reused for
 * every row and emptied after each write, whether it succeeds or fails.
 */
package com.ellevio.app.reader.util;

import android.content.Context;
import android.os.Environment;
import androidx.annotation.NonNull;

import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CSVWriter
{
    private static final String TAG = CSVWriter.class.getSimpleName();
    private static final char DEFAULT_SEPERATOR = ',';

    private File mFile;
    private String mPath;
    private String mName;
    private char mSeperator;
    /**
     * Passed to FileWriter: true adds to the end of existing content, false empties the file on
     * every open.
     */
    private boolean mIsAppend;

    private BufferedWriter mWriter;
    /**
     * Set only by open. It stays null until the first open, so getPath and refreshMedia see null
     * before then.
     */
    private String mFilePath;
    private MediaScanner mMediaScanner;

    /**
     * Reused row buffer; each write clears it and trims its capacity, so one long row does not
     * keep a large buffer.
     */
    private StringBuilder mStringBuilder;

    /**
     * Uses the comma separator and overwrites the file on each open.
     */
    public CSVWriter(@NonNull String path, @NonNull String name)
    {
        mFile = null;
        mPath = path;
        mName = name;
        mSeperator = DEFAULT_SEPERATOR;
        mIsAppend = false;

        mWriter = null;
        mFilePath = null;
        mMediaScanner = null;

        mStringBuilder = new StringBuilder();
    }


    public CSVWriter(@NonNull String path, @NonNull String name, boolean isAppend)
    {
        mFile = null;
        mPath = path;
        mName = name;
        mSeperator = DEFAULT_SEPERATOR;
        mIsAppend = isAppend;

        mWriter = null;
        mFilePath = null;
        mMediaScanner = null;

        mStringBuilder = new StringBuilder();
    }

    public CSVWriter(@NonNull String path, @NonNull String name, char seperator)
    {
        mFile = null;
        mPath = path;
        mName = name;
        mSeperator = seperator;
        mIsAppend = false;

        mWriter = null;
        mFilePath = null;
        mMediaScanner = null;

        mStringBuilder = new StringBuilder();
    }


    public CSVWriter(@NonNull String path, @NonNull String name, char seperator, boolean isAppend)
    {
        mFile = null;
        mPath = path;
        mName = name;
        mSeperator = seperator;
        mIsAppend = isAppend;

        mWriter = null;
        mFilePath = null;
        mMediaScanner = null;

        mStringBuilder = new StringBuilder();
    }

    /**
     * The File-based constructors leave the path and name null, so open takes its path straight
     * from the File.
     */
    public CSVWriter(@NonNull File file)
    {
        mFile = file;
        mPath = null;
        mName = null;
        mSeperator = DEFAULT_SEPERATOR;
        mIsAppend = false;

        mWriter = null;
        mFilePath = null;
        mMediaScanner = null;

        mStringBuilder = new StringBuilder();
    }


    public CSVWriter(@NonNull File file, char seperator)
    {
        mFile = file;
        mPath = null;
        mName = null;
        mSeperator = seperator;
        mIsAppend = false;

        mWriter = null;
        mFilePath = null;
        mMediaScanner = null;

        mStringBuilder = new StringBuilder();
    }

    /**
     * When both the path and the name are non-empty they win over mFile. The path gets a leading
     * and a trailing slash, so "logs" becomes "/logs/", and the file path is root + "/logs/" +
     * name. A missing directory is created; if that fails, open returns false and leaves the
     * writer unchanged.
     */
    public synchronized boolean open()
    {
        if( StringUtil.isNullOrEmpty(mPath) == false && StringUtil.isNullOrEmpty(mName) == false )
        {
            File root = null;
            // Uses external storage when it is mounted, and the system root directory otherwise.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                root = Environment.getExternalStorageDirectory();
            }
            else {
                root = Environment.getRootDirectory();
            }

            // mPath is rewritten in place, so later opens find it already slashed.
            if(mPath.startsWith("/") == false) {
                mPath = "/" + mPath;
            }

            if(mPath.endsWith("/") == false) {
                mPath += "/";
            }


            String atidPath = root.getAbsolutePath() + mPath;

            File atidDirectory = new File(atidPath);
            if( atidDirectory.exists() == false ) {
                if( atidDirectory.mkdirs() == false ) {
                    ATLog.e(TAG, "ERROR. open() - Failed to make directory[%s]", atidDirectory.getAbsoluteFile());
                    return false;
                }
            }

            mFilePath = String.format("%s%s", atidPath, mName);
        }
        else if(mFile != null)
        {
            // With no usable path or name, the constructor's File gives the absolute path.
            mFilePath = mFile.getAbsolutePath();
        }

        try
        {
            // Each open replaces mWriter without closing an earlier writer, so every open needs
            // its own close.
            mWriter = new BufferedWriter(new FileWriter(mFilePath, mIsAppend));
            return true;
        }
        catch (IOException e)
        {
            ATLog.e(TAG, e, "ERROR. open() - Failed to create file writer [%s]", mFilePath);
            return false;
        }
    }

    public synchronized String getPath() {
        return mFilePath;
    }

    /**
     * Returns true when nothing is open. The close step sits in finally, so it runs even when the
     * flush fails; a flush failure alone still returns true. A close failure returns false and
     * leaves mWriter set.
     */
    public synchronized boolean close()
    {
        if(mWriter != null)
        {
            try
            {
                mWriter.flush();
            }
            catch (IOException e)
            {
                ATLog.e(TAG, e, "ERROR. close() - Failed to flush data");
            }
            finally
            {
                try
                {
                    mWriter.close();
                    mWriter = null;
                }
                catch ( IOException e )
                {
                    ATLog.e(TAG, e, "ERROR. close() - Failed to close file writer");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Joins fields with mSeperator without quoting or escaping; for example, {"a","b"} gives
     * "a,b\r\n". A field that contains the separator reads back as extra columns.
     */
    public synchronized boolean write(@NonNull String values[])
    {
        if(mWriter == null)
        {
            ATLog.e(TAG, "ERROR. writeFile() - Failed to write data , file is not initialize");
            return false;
        }

        for(int i = 0; i < values.length; i++)
        {
            if(i != 0) {
                mStringBuilder.append(mSeperator);
            }
            mStringBuilder.append(values[i]);
        }
        // Every row ends with CRLF.
        mStringBuilder.append("\r\n");

        try
        {
            mWriter.write(mStringBuilder.toString());
            // Flushing each row pushes it out of the buffer even if close is never called.
            mWriter.flush();
        }
        catch (IOException e)
        {
            // The buffer is cleared on failure too, so a failed row is not carried into the next
            // one.
            ATLog.e(TAG, "ERROR. write(%s) - Failed to write data", mStringBuilder.toString());
            mStringBuilder.setLength(0);
            mStringBuilder.trimToSize();
            return false;
        }
        mStringBuilder.setLength(0);
        mStringBuilder.trimToSize();
        return true;
    }

    /**
     * Writes the text as one line ending in CRLF; the separator plays no part.
     */
    public synchronized boolean write(@NonNull String info)
    {
        if(mWriter == null)
        {
            ATLog.e(TAG, "ERROR. writeFile() - Failed to write data , file is not initialize");
            return false;
        }

        mStringBuilder.append(info);
        mStringBuilder.append("\r\n");

        try
        {
            mWriter.write(mStringBuilder.toString());
            mWriter.flush();
        }
        catch (IOException e)
        {
            ATLog.e(TAG, "ERROR. write(%s) - Failed to write data", mStringBuilder.toString());
            mStringBuilder.setLength(0);
            mStringBuilder.trimToSize();
            return false;
        }
        mStringBuilder.setLength(0);
        mStringBuilder.trimToSize();
        return true;
    }

    /**
     * Creates the scanner on first use and reuses it after that. The path scanned is whatever the
     * last open set.
     */
    public synchronized void refreshMedia(Context context) {
        if(mMediaScanner == null) {
            mMediaScanner = MediaScanner.newInstance(context);
        }
        mMediaScanner.scanMedia(mFilePath);
    }
}

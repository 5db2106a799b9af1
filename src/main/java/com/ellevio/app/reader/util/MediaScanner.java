/*
 * Asks the Android media scanner to index a file path. One shared instance comes from newInstance.
 * scanMedia stores the path, builds a client callback when no connection object exists, and
 * connects only when no connection is in progress. When the connection comes up, the client scans
 * the stored path. When the scan completes, it disconnects and clears both the connection and
 * mIsConnected, so the next call can connect again.
 */
package com.ellevio.app.reader.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.util.Log;

import com.ellevio.lib.util.diagnotics.ATLog;

public class MediaScanner {

    private static MediaScanner mMediaScanner = null;

    private MediaScannerConnection mMediaScannerConnection;
    private MediaScannerConnection.MediaScannerConnectionClient mMediaScannerClient;

    private Context mContext;
    private String mPath;
    /**
     * Static and volatile because both scanMedia and the completion callback read and write it.
     */
    private static volatile boolean mIsConnected = false;

    private static String TAG = MediaScanner.class.getSimpleName();
    private static int INFO = Log.DEBUG;

    public static synchronized MediaScanner newInstance(Context context) {
        if(mMediaScanner == null)
            mMediaScanner = new MediaScanner(context);
        return mMediaScanner;
    }

    public MediaScanner(Context context) {
        mContext = context;
    }

    /**
     * While a connection is pending, a call only replaces mPath, so the connected callback scans
     * the latest path stored.
     */
    public synchronized void scanMedia(@NonNull String filepath) {
        mPath = filepath;

        // The client is rebuilt on the first call and again after each completed scan clears the
        // connection.
        if(mMediaScannerConnection == null ) {

            mMediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    try {
                        // A null MIME type lets the scanner infer the type from the file
                        // extension.
                        mMediaScannerConnection.scanFile(mPath, null);
                        ATLog.i(TAG, INFO, "INFO. $scanMedia().onMediaScannerConnected(%s)", mPath);
                    } catch (IllegalStateException ex) {
                        ATLog.e(TAG, ex, "ERROR. $scanMedia().onMediaScannerConnected(%s)", mPath);
                    }
                }

                @Override
                public void onScanCompleted(String s, Uri uri) {
                    mMediaScannerConnection.disconnect();
                    mMediaScannerConnection = null;
                    // allow the next scanMedia() call to connect again
                    mIsConnected = false;
                    ATLog.i(TAG, INFO, "INFO. $scanMedia().onScanCompleted()");
                }
            };
        }

        // The flag is set before connect, so a second call made before completion does not open a
        // second connection.
        if(mIsConnected == false) {
            mIsConnected = true;
            mMediaScannerConnection = new MediaScannerConnection(mContext, mMediaScannerClient);
            mMediaScannerConnection.connect();
        }

    }

}

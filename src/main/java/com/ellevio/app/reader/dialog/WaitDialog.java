package com.ellevio.app.reader.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while a screen loads or works; a new show replaces the old one,
 * and hide is harmless when nothing is shown.
 */
public class WaitDialog {

    private static ProgressDialog mDialog;

    public static synchronized void show(Context context, int messageRes) {
        // Hiding first means at most one dialog is held, and a dialog shown earlier is always
        // dismissed.
        hide();
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getString(messageRes));
        // Not cancelable, so only hide() closes it.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public static synchronized void hide() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Cleared even when it was no longer showing, so the next hide() does nothing.
            mDialog = null;
        }
    }
}

package com.ellevio.app.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * A message box that stays open until hide() is called: its buttons only call the listeners, which
 * close it with hide() when they are done. One box at a time; showing another replaces it.
 */
public class MessageBoxCancel {

    private static final String TAG = "MessageBoxCancel";
    private static final int INFO = 3;

    /**
     * Holds the one box that is open, so hide() can close it from anywhere.
     */
    private static AlertDialog mDialog = null;

    /**
     * Without a cancel listener the box has only the positive button and back does not close it.
     */
    public static void show(Context context, int resMessage, int resTitle, int resIcon, DialogInterface.OnClickListener positiveEvent) {
        show(context, resMessage, resTitle, resIcon, positiveEvent, null);
    }

    /**
     * The cancel button and the back key both call negativeEvent; back also closes the box.
     */
    public static synchronized void show(Context context, int resMessage, int resTitle, int resIcon, final DialogInterface.OnClickListener positiveEvent, final DialogInterface.OnCancelListener negativeEvent) {

        // Closes any box still open before the new one replaces it.
        hide();

        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_message_box, null);
        ((TextView) linearLayout.findViewById(R.id.value)).setText(resMessage);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setView(linearLayout);
        // 0 means no icon; for resTitle below, 0 means no title.
        if (resIcon != 0) {
            builder.setIcon(resIcon);
        }
        if (resTitle != 0) {
            builder.setTitle(resTitle);
        }
        // Listeners are put on the buttons after show(), so a press does not dismiss the box.
        builder.setPositiveButton(R.string.action_ok, null);
        if (negativeEvent != null) {
            builder.setNegativeButton(R.string.action_cancel, null);
            builder.setOnCancelListener(negativeEvent);
        }
        // Without a cancel listener, the back key does nothing.
        builder.setCancelable(negativeEvent != null);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // getButton returns null until the dialog is shown, so the listeners below can only be
        // attached after show().
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box stays open. With no positive listener the OK button does nothing at all.
                if (positiveEvent != null) {
                    positiveEvent.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        if (negativeEvent != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Cancel button calls the listener without closing the box. The back key
                    // both closes the box and calls the listener.
                    negativeEvent.onCancel(dialog);
                }
            });
        }
        // Assigned after show(), so a later hide() closes this box.
        mDialog = dialog;

        ATLog.i(TAG, INFO, "INFO. show([%s])", context.getResources().getString(resMessage));
    }

    /**
     * Closes the box shown last; does nothing when none is open.
     */
    public static synchronized void hide() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            ATLog.i(TAG, INFO, "INFO. hide()");
        }
    }
}

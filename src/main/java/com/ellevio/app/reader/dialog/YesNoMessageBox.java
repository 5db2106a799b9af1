/*
 * Shows a Yes/No dialog built from the dialog_message_box layout with the given message and title
 * resource ids. Only Yes calls yesEvent, and each show logs the message text.
 */
package com.ellevio.app.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * A question with Yes and No: Yes runs the listener, No and back only close it.
 */
public class YesNoMessageBox {

    private static final String TAG = "YesNoMessageBox";
    private static final int INFO = 3;

    public static void show(Context context, int resMessage, int resTitle, DialogInterface.OnClickListener yesEvent) {

        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_message_box, null);

        TextView tvMessage = (TextView) linearLayout.findViewById(R.id.value);
        tvMessage.setText(resMessage);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setView(linearLayout);
        builder.setTitle(resTitle);
        builder.setPositiveButton(R.string.action_yes, yesEvent);
        // With a null listener, No just dismisses the dialog.
        builder.setNegativeButton(R.string.action_no, null);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        // Back still cancels, as setCancelable(true) allows, but a touch outside the dialog does
        // not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ATLog.i(TAG, INFO, "INFO. show([%s])", context.getResources().getString(resMessage));
    }
}

/*
 * Shows a modal alert dialog whose body is a TextView inflated from a layout, through three
 * families of static show overloads. In the first family the message is a string resource id. In
 * the second the message is a String and the title and buttons are resource ids. In the third
 * every text is a String and the icon is a Drawable. In each family one full overload builds the
 * dialog, and the shorter ones fill in defaults and delegate to it. A negative label decides
 * whether the dialog has a second button and whether it can be cancelled.
 */
package com.ellevio.app.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

public class MessageBox {

    private static final String TAG = "MessageBox";
    /**
     * Passed as the second argument of every ATLog.i call in this class.
     */
    private static final int INFO = 3;

    //region Public Method(int)
    public static void show(Context context, int resMessage, int resTitle, int resIcon, int resPositive, DialogInterface.OnClickListener positiveEvent, int resNegative, final DialogInterface.OnCancelListener negativeEvent) {

        // A resource id of 0 means no message, so nothing is shown and the caller gets no return
        // value or exception to tell it so.
        if (resMessage == 0) {
            ATLog.e(TAG, "ERROR. show() - Invalid message");
            return;
        }

        // The layout is inflated with no parent; it must hold a TextView with id value, or setText
        // below fails on a null view.
        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_message_box, null);

        TextView tvMessage = (TextView) linearLayout.findViewById(R.id.value);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setView(linearLayout);

        // Here 0 means "none" for icon and title, so the dialog simply leaves them out.
        if (resIcon != 0) {
            builder.setIcon(resIcon);
        }

        if (resTitle != 0) {
            builder.setTitle(resTitle);
        }

        tvMessage.setText(resMessage);

        // A positive id of 0 falls back to the OK label; a null positiveEvent still gives a button
        // that only closes the dialog.
        builder.setPositiveButton(resPositive == 0 ? R.string.action_ok : resPositive, positiveEvent);

        // Without a negative label there is no second button and the dialog is not cancelable, so
        // the positive button is the only way out.
        if (resNegative != 0) {

            // The negative button reports itself through the cancel listener, so callers handle
            // "No" and back press with one callback.
            builder.setNegativeButton(resNegative, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (negativeEvent != null) {
                        negativeEvent.onCancel(dialog);
                    }
                }
            });
            // Back press is allowed only when a negative button exists, so every way out maps to
            // either positiveEvent or negativeEvent.
            builder.setCancelable(true);

            // The same listener gets back-press cancels; a button click dismisses rather than
            // cancels, so one action fires it once.
            if ( negativeEvent != null ) {
                builder.setOnCancelListener(negativeEvent);
            }

        } else {
            builder.setCancelable(false);
        }

        AlertDialog dialog = builder.create();
        // Outside touches never close the dialog, even when it is cancelable; only back press can
        // cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Logged after show; for message "Saved" and title "Info" the text reads "INFO.
        // show([Saved], [Info])", and with title 0 the second part is empty.
        ATLog.i(TAG, INFO, "INFO. show([%s]%s)",
                context.getResources().getString(resMessage),
                resTitle == 0 ? "" : String.format(Locale.US, ", [%s]", context.getResources().getString(resTitle)));

    }
    //endregion

    //region Public Method
    public static void show(Context context, int resMessage, int resTitle, int resIcon, int resPositive, DialogInterface.OnClickListener positiveEvent, final DialogInterface.OnCancelListener negativeEvent) {
        // Supplies a Cancel button so negativeEvent has a button to fire from.
        show(context, resMessage, resTitle, resIcon, resPositive, positiveEvent, R.string.action_cancel, negativeEvent);
    }

    public static void show(Context context, int resMessage, int resTitle, int resIcon, int resPositive, DialogInterface.OnClickListener positiveEvent, int resNegative) {
        // A negative button with no listener: clicking it only closes the dialog.
        show(context, resMessage, resTitle, resIcon, resPositive, positiveEvent, resNegative, null);
    }

    /**
     * Both labels default, giving OK and Cancel with both callbacks.
     */
    public static void show(Context context, int resMessage, int resTitle, int resIcon, DialogInterface.OnClickListener positiveEvent, final DialogInterface.OnCancelListener negativeEvent) {
        show(context, resMessage, resTitle, resIcon, R.string.action_ok, positiveEvent, R.string.action_cancel, negativeEvent);
    }

    public static void show(Context context, int resMessage, int resTitle, int resIcon, int resPositive, DialogInterface.OnClickListener positiveEvent) {
        // Negative id 0 gives a single-button dialog that back press cannot close.
        show(context, resMessage, resTitle, resIcon, resPositive, positiveEvent, 0, null);
    }

    public static void show(Context context, int resMessage, int resTitle, int resIcon, DialogInterface.OnClickListener positiveEvent, int resNegative) {
        show(context, resMessage, resTitle, resIcon, R.string.action_ok, positiveEvent, resNegative, null);
    }

    public static void show(Context context, int resMessage, int resTitle, int resIcon, DialogInterface.OnClickListener positiveEvent) {
        show(context, resMessage, resTitle, resIcon, R.string.action_ok, positiveEvent, 0, null);
    }

    /**
     * From here down the overloads show an OK-only notice with no callback.
     */
    public static void show(Context context, int resMessage, int resTitle, int resIcon) {
        show(context, resMessage, resTitle, resIcon, R.string.action_ok, null, 0, null);
    }

    public static void show(Context context, int resMessage, int resTitle) {
        show(context, resMessage, resTitle, 0, R.string.action_ok, null, 0, null);
    }

    public static void show(Context context, int resMessage) {
        // Title and icon 0 mean a bare message with an OK button.
        show(context, resMessage, 0, 0, R.string.action_ok, null, 0, null);
    }

    //endregion

    //region Public Method(String)
    public static void show(Context context, String message, int resTitle, int resIcon, int resPositive, DialogInterface.OnClickListener positiveEvent, int resNegative, final DialogInterface.OnCancelListener negativeEvent) {

        // Null or empty text is rejected the same way as resource id 0 in the int family.
        if (StringUtil.isNullOrEmpty(message)) {
            ATLog.e(TAG, "ERROR. show() - Invalid message");
            return;
        }

        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_message_box, null);

        TextView tvMessage = (TextView) linearLayout.findViewById(R.id.value);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setView(linearLayout);

        if (resIcon != 0) {
            builder.setIcon(resIcon);
        }

        if (resTitle != 0) {
            builder.setTitle(resTitle);
        }

        // The String is shown as given; only title and button labels are looked up as resources.
        tvMessage.setText(message);

        builder.setPositiveButton(resPositive == 0 ? R.string.action_ok : resPositive, positiveEvent);
        if (resNegative != 0) {

            builder.setNegativeButton(resNegative, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (negativeEvent != null) {
                        negativeEvent.onCancel(dialog);
                    }
                }
            });
            builder.setCancelable(true);

            if ( negativeEvent != null ) {
                builder.setOnCancelListener(negativeEvent);
            }

        } else {
            builder.setCancelable(false);
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The message is logged as passed, while the title id is still resolved to text for the
        // log.
        ATLog.i(TAG, INFO, "INFO. show([%s]%s)",
                message,
                resTitle == 0 ? "" : String.format(Locale.US, ", [%s]", context.getResources().getString(resTitle)));

    }
    //endregion

    //region Public Method
    public static void show(Context context, String resMessage, int resTitle, int resIcon, int resPositive, DialogInterface.OnClickListener positiveEvent, final DialogInterface.OnCancelListener negativeEvent) {
        // Despite its name, resMessage is the message text itself, not a resource id.
        show(context, resMessage, resTitle, resIcon, resPositive, positiveEvent, R.string.action_cancel, negativeEvent);
    }

    public static void show(Context context, String resMessage, int resTitle, int resIcon, int resPositive, DialogInterface.OnClickListener positiveEvent, int resNegative) {
        show(context, resMessage, resTitle, resIcon, resPositive, positiveEvent, resNegative, null);
    }

    public static void show(Context context, String resMessage, int resTitle, int resIcon, DialogInterface.OnClickListener positiveEvent, final DialogInterface.OnCancelListener negativeEvent) {
        show(context, resMessage, resTitle, resIcon, R.string.action_ok, positiveEvent, R.string.action_cancel, negativeEvent);
    }

    public static void show(Context context, String resMessage, int resTitle, int resIcon, int resPositive, DialogInterface.OnClickListener positiveEvent) {
        // Negative id 0 means no second button and no cancel.
        show(context, resMessage, resTitle, resIcon, resPositive, positiveEvent, 0, null);
    }

    public static void show(Context context, String resMessage, int resTitle, int resIcon, DialogInterface.OnClickListener positiveEvent, int resNegative) {
        show(context, resMessage, resTitle, resIcon, R.string.action_ok, positiveEvent, resNegative, null);
    }

    public static void show(Context context, String resMessage, int resTitle, int resIcon, DialogInterface.OnClickListener positiveEvent) {
        show(context, resMessage, resTitle, resIcon, R.string.action_ok, positiveEvent, 0, null);
    }

    public static void show(Context context, String resMessage, int resTitle, int resIcon) {
        // OK-only notice with no callbacks.
        show(context, resMessage, resTitle, resIcon, R.string.action_ok, null, 0, null);
    }

    public static void show(Context context, String resMessage, int resTitle) {
        show(context, resMessage, resTitle, 0, R.string.action_ok, null, 0, null);
    }

    //endregion

    //region Public Method(String, String)
    public static void show(Context context, String resMessage, String resTitle, Drawable resIcon, String resPositive, DialogInterface.OnClickListener positiveEvent, String resNegative, final DialogInterface.OnCancelListener negativeEvent) {

        // In this family empty strings and null stand for "none" where the other families use 0.
        if (StringUtil.isNullOrEmpty(resMessage)) {
            ATLog.e(TAG, "ERROR. show() - Invalid message");
            return;
        }

        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_message_box, null);

        TextView tvMessage = (TextView) linearLayout.findViewById(R.id.value);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setView(linearLayout);

        // A null Drawable leaves the icon out.
        if (resIcon != null) {
            builder.setIcon(resIcon);
        }

        // Null or empty title leaves the title out, so "" and null behave alike.
        if (!StringUtil.isNullOrEmpty(resTitle)) {
            builder.setTitle(resTitle);
        }

        tvMessage.setText(resMessage);

        // Empty positive text falls back to the OK string resolved from resources.
        builder.setPositiveButton(StringUtil.isNullOrEmpty(resPositive) ? context.getResources().getString(R.string.action_ok) : resPositive, positiveEvent);
        // The shorter overloads pass "" here to get a single-button, non-cancelable dialog.
        if (!StringUtil.isNullOrEmpty(resNegative)) {

            // Wraps the cancel listener exactly as the other families do, so "No" and back press
            // reach negativeEvent.
            builder.setNegativeButton(resNegative, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (negativeEvent != null) {
                        negativeEvent.onCancel(dialog);
                    }
                }
            });
            builder.setCancelable(true);

            if ( negativeEvent != null ) {
                builder.setOnCancelListener(negativeEvent);
            }

        } else {
            // Not cancelable, so back press does nothing and only the positive button closes it.
            builder.setCancelable(false);
        }

        AlertDialog dialog = builder.create();
        // As in the other families, an outside touch cannot close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // With no title the log holds only the bracketed message, for example "INFO.
        // show([Saved])".
        ATLog.i(TAG, INFO, "INFO. show([%s]%s)",
                resMessage,
                StringUtil.isNullOrEmpty(resTitle) ? "" : String.format(Locale.US, ", [%s]", resTitle));

    }
    //endregion

    //region Public Method
    public static void show(Context context, String resMessage, String resTitle, Drawable resIcon, String resPositive, DialogInterface.OnClickListener positiveEvent, final DialogInterface.OnCancelListener negativeEvent) {
        // The Cancel label is resolved from resources because this family takes text, not ids.
        show(context, resMessage, resTitle, resIcon, resPositive, positiveEvent, context.getResources().getString(R.string.action_cancel), negativeEvent);
    }

    public static void show(Context context, String resMessage, String resTitle, Drawable resIcon, String resPositive, DialogInterface.OnClickListener positiveEvent, String resNegative) {
        show(context, resMessage, resTitle, resIcon, resPositive, positiveEvent, resNegative, null);
    }

    public static void show(Context context, String resMessage, String resTitle, Drawable resIcon, DialogInterface.OnClickListener positiveEvent, final DialogInterface.OnCancelListener negativeEvent) {
        show(context, resMessage, resTitle, resIcon, context.getResources().getString(R.string.action_ok), positiveEvent, context.getResources().getString(R.string.action_cancel), negativeEvent);
    }

    public static void show(Context context, String resMessage, String resTitle, Drawable resIcon, String resPositive, DialogInterface.OnClickListener positiveEvent) {
        // Passing "" instead of a label gives the single-button form.
        show(context, resMessage, resTitle, resIcon, resPositive, positiveEvent, "", null);
    }

    public static void show(Context context, String resMessage, String resTitle, Drawable resIcon, DialogInterface.OnClickListener positiveEvent, String resNegative) {
        // OK is resolved to text here; the given negative text decides whether a second button
        // appears.
        show(context, resMessage, resTitle, resIcon, context.getResources().getString(R.string.action_ok), positiveEvent, resNegative, null);
    }

    public static void show(Context context, String resMessage, String resTitle, Drawable resIcon, DialogInterface.OnClickListener positiveEvent) {
        show(context, resMessage, resTitle, resIcon, context.getResources().getString(R.string.action_ok), positiveEvent, "", null);
    }

    public static void show(Context context, String resMessage, String resTitle, Drawable resIcon) {
        // An OK-only dialog with no callbacks; a null icon is also accepted.
        show(context, resMessage, resTitle, resIcon, context.getResources().getString(R.string.action_ok), null, "", null);
    }

    public static void show(Context context, String resMessage, String resTitle) {
        show(context, resMessage, resTitle, null, context.getResources().getString(R.string.action_ok), null, "", null);
    }

    public static void show(Context context, String resMessage) {
        // An empty title and a null icon give a bare message with one OK button.
        show(context, resMessage, "", null, context.getResources().getString(R.string.action_ok), null, "", null);
    }

    //endregion
}

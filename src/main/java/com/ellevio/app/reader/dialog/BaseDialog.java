package com.ellevio.app.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.lib.util.StringUtil;

/**
 * Base of the value dialogs: a value shown on an optional label and picked in a dialog. After OK
 * the label shows the new value before the caller's listener runs.
 */
public abstract class BaseDialog {

    public interface IValueChangedListener {
        void onValueChanged(BaseDialog dialog);
    }

    public interface ICancelListener {
        void onCanceled(BaseDialog dialog);
    }

    /**
     * Null when built without a label. Every display() must check for this.
     */
    protected TextView txtValue;

    public BaseDialog() {
        txtValue = null;
    }

    public BaseDialog(TextView label) {
        txtValue = label;
    }

    /**
     * Shows the value on the label, if there is one.
     */
    public abstract void display();

    public abstract void showDialog(Context context, String title, IValueChangedListener changedListener, ICancelListener cancelListener);

    public void showDialog(Context context, int titleRes) {
        showDialog(context, titleRes, null, null);
    }

    public void showDialog(Context context, int titleRes, IValueChangedListener changedListener) {
        showDialog(context, titleRes, changedListener, null);
    }

    /**
     * Only these title-resource overloads wrap the listener to refresh the label. Calling the
     * String-title showDialog directly does not update the label.
     */
    public void showDialog(Context context, int titleRes, final IValueChangedListener changedListener, ICancelListener cancelListener) {
        showDialog(context, context.getString(titleRes), new IValueChangedListener() {
            @Override
            public void onValueChanged(BaseDialog dialog) {
                display();
                if (changedListener != null) {
                    changedListener.onValueChanged(dialog);
                }
            }
        }, cancelListener);
    }

    /**
     * Builds the dialog around the view, with the title (none when empty) and OK and Cancel
     * buttons. OK runs okListener; Cancel and back run the cancel listener, if there is one. A
     * touch outside does not close the dialog. The caller shows it.
     */
    protected AlertDialog buildDialog(Context context, String title, View view, DialogInterface.OnClickListener okListener, final ICancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        // A null title becomes an empty one.
        builder.setTitle(StringUtil.isNullOrEmpty(title) ? "" : title);
        builder.setView(view);
        builder.setPositiveButton(R.string.action_ok, okListener);
        // The Cancel button dismisses without cancelling, so onCancel does not run again. The
        // cancel listener fires once per close, from either the button or the back key.
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (null != cancelListener) {
                    cancelListener.onCanceled(BaseDialog.this);
                }
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if (null != cancelListener) {
                    cancelListener.onCanceled(BaseDialog.this);
                }
            }
        });

        AlertDialog alert = builder.create();
        // Touching outside the dialog does nothing, so every close goes through OK, Cancel or
        // back.
        alert.setCanceledOnTouchOutside(false);

        return alert;
    }
}

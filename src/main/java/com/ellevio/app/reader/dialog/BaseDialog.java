package com.ellevio.app.reader.dialog;

import android.content.Context;
import android.widget.TextView;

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
}

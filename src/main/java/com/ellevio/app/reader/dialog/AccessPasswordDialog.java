package com.ellevio.app.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * Dialog for entering the tag access password, a hex string. The password is shown on the label
 * but never written to the log.
 */
public class AccessPasswordDialog extends BaseDialog {

    private static final int INFO = 3;

    private static final String TAG = AccessPasswordDialog.class.getSimpleName();

    private String mPassword;

    public AccessPasswordDialog(TextView label)
    {
        super(label);

        // Empty until setValue or the dialog assigns a password.
        mPassword = "";
    }

    public String getValue()
    {
        return mPassword;
    }

    /**
     * A null password, as a reader without one may report, is kept as an empty string.
     */
    public void setValue(String value)
    {
        mPassword = StringUtil.isNullOrEmpty(value) ? "" : value;
    }

    @Override
    public void display()
    {
        // Without a label there is nothing to show.
        if (null == txtValue) {
            return;
        }

        txtValue.setText(mPassword);
    }

    @Override
    public void showDialog(final Context context, final String title, final IValueChangedListener changedListener, final ICancelListener cancelListener)
    {
        LinearLayout factory = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_access_password, null);

        final EditText edtValue = (EditText) factory.findViewById(R.id.value);
        // The dialog opens on the current password. Cancel leaves the password unchanged, because
        // only OK assigns it.
        edtValue.setText(mPassword);

        AlertDialog alert = buildDialog(context, title, factory, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Spaces are dropped, so "0000 0000" is kept as "00000000".
                mPassword = edtValue.getText().toString().replace(" ", "").trim();

                if (null != changedListener) {
                    changedListener.onValueChanged(AccessPasswordDialog.this);
                }

                // The value is masked so the password never reaches the log.
                ATLog.i(TAG, INFO, "INFO. showDialog().$PositiveButton.onClick() - [%s]", "****");
            }
        }, cancelListener);
        alert.show();

        ATLog.i(TAG, INFO, "INFO. showDialog()");
    }
}

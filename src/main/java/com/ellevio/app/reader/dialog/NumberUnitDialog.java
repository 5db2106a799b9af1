package com.ellevio.app.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

/**
 * Dialog for entering a whole number in a unit, shown on the label as "value unit". It holds a
 * snapshot, taken in setValue(), that the value can be rolled back to.
 */
public class NumberUnitDialog extends BaseDialog {

    private static final int INFO = 3;

    private static final String TAG = NumberUnitDialog.class.getSimpleName();

    private String mUnit;
    private int mValue;
    /**
     * The value restoreValue() goes back to. Only setValue changes it; OK does not.
     */
    private int mOldValue;

    public NumberUnitDialog(String unit)
    {
        super();

        mUnit = unit;
        mValue = 0;
        mOldValue = 0;
    }

    public NumberUnitDialog(TextView label, String unit)
    {
        super(label);

        mUnit = unit;
        mValue = 0;
        mOldValue = 0;
    }

    public int getValue()
    {
        return mValue;
    }

    /**
     * Sets both the current value and the value that restoreValue() goes back to.
     */
    public void setValue(int value)
    {
        mValue = value;
        mOldValue = value;
    }

    public void restoreValue()
    {
        mValue = mOldValue;
        // Refreshes the label so it shows the restored number.
        display();
    }

    @Override
    public void display()
    {
        if (null == txtValue) {
            return;
        }

        // For example, value 2 with unit "words" is shown as "2 words".
        txtValue.setText(String.format(Locale.US, "%d %s", mValue, mUnit));
    }

    @Override
    public void showDialog(final Context context, final String title, final IValueChangedListener changedListener, final ICancelListener cancelListener)
    {
        LinearLayout factory = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_number_unit, null);

        final EditText edtValue = (EditText) factory.findViewById(R.id.value);
        TextView txtUnit = (TextView) factory.findViewById(R.id.unit);

        // Locale.US writes plain ASCII digits, which Integer.parseInt reads back.
        edtValue.setText(String.format(Locale.US, "%d", mValue));
        txtUnit.setText(mUnit);

        AlertDialog alert = buildDialog(context, title, factory, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An entry that is not a number keeps the value as it was.
                try {
                    // There is no range check, so negative numbers are accepted. Text outside the
                    // int range throws like any non-number and keeps the old value. The listener
                    // runs either way.
                    mValue = Integer.parseInt(edtValue.getText().toString().trim());
                } catch (NumberFormatException e) {
                    ATLog.e(TAG, e, "ERROR. showDialog().$PositiveButton.onClick() - Invalid number [%s]", edtValue.getText());
                }

                if (null != changedListener) {
                    changedListener.onValueChanged(NumberUnitDialog.this);
                }

                ATLog.i(TAG, INFO, "INFO. showDialog().$PositiveButton.onClick() - [%d]", mValue);
            }
        }, cancelListener);
        alert.show();

        ATLog.i(TAG, INFO, "INFO. showDialog()");
    }
}

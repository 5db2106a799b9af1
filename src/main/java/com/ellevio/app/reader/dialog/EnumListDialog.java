/*
 * Holds the items and the current one. showDialog builds a single-choice list over the items,
 * checks the current item, and on OK copies the checked row back into mValue before calling the
 * listener. When opened through BaseDialog's title-resource overloads, the label is refreshed
 * before the caller's listener runs.
 */
package com.ellevio.app.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.lib.types.IEnumType;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * Dialog for choosing one of the items of an enumeration from a single-choice list, shown by
 * their names. The value is the first item until setValue() is called.
 */
public class EnumListDialog extends BaseDialog {

    private static final int INFO = 3;

    private static final String TAG = EnumListDialog.class.getSimpleName();

    private IEnumType[] mItems;
    private IEnumType mValue;

    public EnumListDialog(IEnumType[] items)
    {
        super();

        mItems = items;
        // The array needs at least one item; an empty array throws here.
        mValue = items[0];
    }

    public EnumListDialog(TextView label, IEnumType[] items)
    {
        super(label);

        mItems = items;
        mValue = items[0];
    }

    public IEnumType getValue()
    {
        return mValue;
    }

    /**
     * Any value is accepted, even one not among the items; then no row is checked when the dialog
     * opens.
     */
    public void setValue(IEnumType value)
    {
        mValue = value;
    }

    @Override
    public void display()
    {
        if (null == txtValue) {
            return;
        }

        // A null value makes this throw.
        txtValue.setText(mValue.toString());
    }

    @Override
    public void showDialog(final Context context, final String title, final IValueChangedListener changedListener, final ICancelListener cancelListener)
    {
        LinearLayout factory = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_list_view, null);

        final ListView list = (ListView) factory.findViewById(R.id.list);

        // Each row shows its item's toString().
        list.setAdapter(new ArrayAdapter<IEnumType>(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, mItems));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        AlertDialog alert = buildDialog(context, title, factory, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int position = list.getCheckedItemPosition();

                // With no row checked, OK keeps the old value but still calls the listener.
                if (position != ListView.INVALID_POSITION) {
                    mValue = mItems[position];
                }

                if (null != changedListener) {
                    changedListener.onValueChanged(EnumListDialog.this);
                }

                ATLog.i(TAG, INFO, "INFO. showDialog().$PositiveButton.onClick() - [%s]", mValue);
            }
        }, cancelListener);

        // The current value is checked when the dialog opens.
        for (int i = 0; i < mItems.length; i++) {
            // Compared by identity, so only the very item from the array is checked.
            if (mItems[i] == mValue) {
                list.setItemChecked(i, true);
                list.setSelection(i);
                break;
            }
        }

        alert.show();

        ATLog.i(TAG, INFO, "INFO. showDialog()");
    }
}

/*
 * Lets the user pick a global band value from a list and shows the chosen value in an optional
 * label. The dialog keeps two values: a working band and a saved band. The saved band is set only
 * by setValue and is brought back by restoreValue. showDialog lists only the bands that are not
 * fixed, checks the current band when the dialog appears, and on OK stores the checked band and
 * notifies the change listener. Cancelling keeps the working band as it is and only notifies the
 * cancel listener.
 */
package com.ellevio.app.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.lib.module.rfid.uhf.types.GlobalBandType;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;

public class GlobalBandDialog extends BaseDialog {

    /**
     * Passed as the second argument to every ATLog.i call in this class.
     */
    private static final int INFO = 3;

    private static final String TAG = GlobalBandDialog.class.getSimpleName();

    /**
     * Working value: OK in the dialog and setValue change it, and display and getValue read it.
     */
    private GlobalBandType mGlobalBand;
    /**
     * Restore point for restoreValue; only setValue writes it, and the OK button does not.
     */
    private GlobalBandType mOldGlobalBand;

    public GlobalBandDialog()
    {
        super();

        mGlobalBand = GlobalBandType.Korea;
    }

    public GlobalBandDialog(GlobalBandType globalBand)
    {
        super();

        mGlobalBand = globalBand;
    }

    public GlobalBandDialog(TextView label)
    {
        super(label);

        mGlobalBand = GlobalBandType.Korea;
    }

    public GlobalBandDialog(TextView label, GlobalBandType globalBand)
    {
        super(label);

        mGlobalBand = globalBand;
    }

    public GlobalBandType getValue()
    {
        return mGlobalBand;
    }

    /**
     * Sets the working and saved values together, so a later restoreValue returns to exactly this
     * band.
     */
    public void setValue(GlobalBandType value)
    {
        mGlobalBand = value;
        mOldGlobalBand = value;
    }

    /**
     * Reverts any band chosen through the dialog since the last setValue, then refreshes the label
     * so it matches.
     */
    public void restoreValue() {

        mGlobalBand = mOldGlobalBand;
        display();
    }

    // Bands with fixed regional settings cannot be changed
    public boolean isChangeable() {

        // Returns false for the six fixed bands and true for every other band, Unknown included.
        // For example, Europe gives false and Korea gives true. The adapter below leaves out the
        // same six bands from the list.
        return (((mGlobalBand != GlobalBandType.Europe)) &&
                ((mGlobalBand != GlobalBandType.China)) &&
                ((mGlobalBand != GlobalBandType.Japan1W)) &&
                ((mGlobalBand != GlobalBandType.Japan250mW)) &&
                ((mGlobalBand != GlobalBandType.India)) &&
                ((mGlobalBand != GlobalBandType.Japan125mW)));
    }

    @Override
    public void display()
    {
        // Instances built without a label have nothing to show, so display does nothing for them.
        if (null == txtValue) {
            return;
        }

        txtValue.setText(mGlobalBand.toString());
    }

    @Override
    public void showDialog(final Context context, final String title, final IValueChangedListener changedListener, final ICancelListener cancelListener)
    {
        LinearLayout factory = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_list_view, null);

        final ListView list = (ListView) factory.findViewById(R.id.list);
        final GlobalBandAdapter adapter = new GlobalBandAdapter(context);

        list.setAdapter(adapter);
        // Single-choice mode makes getCheckedItemPosition in the OK handler return the one row the
        // user ticked.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(StringUtil.isNullOrEmpty(title) ? "" : title);
        builder.setView(factory);
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The row was pre-checked in onShow, so this is the user's final choice even if
                // they never tapped a row.
                int position = list.getCheckedItemPosition();

                // The band is read from the adapter's filtered list, so a fixed band can never be
                // stored here.
                mGlobalBand = adapter.getItem(position).GlobalBand;

                if (null != changedListener) {
                    // The listener gets the dialog itself and reads the new band through getValue.
                    changedListener.onValueChanged(com.ellevio.app.reader.dialog.GlobalBandDialog.this);
                }

                ATLog.i(TAG, INFO, "INFO. showDialog().$PositiveButton.onClick()");
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (null != cancelListener) {
                    cancelListener.onCanceled(com.ellevio.app.reader.dialog.GlobalBandDialog.this);
                }

                ATLog.i(TAG, INFO, "INFO. showDialog().$NegativeButton.onClick()");
            }
        });
        // Pressing back cancels the dialog, which runs the OnCancelListener below rather than the
        // negative button handler; both notify cancelListener.
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if (null != cancelListener) {
                    cancelListener.onCanceled(com.ellevio.app.reader.dialog.GlobalBandDialog.this);
                }

                ATLog.i(TAG, INFO, "INFO. showDialog().onCancel()");
            }
        });

        AlertDialog alert = builder.create();

        // Pre-selection waits until the dialog is shown, after the list has been attached to the
        // dialog's view.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // If mGlobalBand is not in the list, such as Europe or Unknown, getItemPosition
                // returns 0 and the first listed band is checked.
                int position = adapter.getItemPosition(mGlobalBand);

                list.setItemChecked(position, true);
                // Scrolls the checked row to the top of the list so it is visible on long lists.
                list.setSelectionFromTop(position, 0);

                ATLog.i(TAG, INFO, "INFO. showDialog().onShow()");
            }
        });

        // Outside touches are ignored, so the dialog closes only through OK, Cancel or back.
        alert.setCanceledOnTouchOutside(false);
        alert.show();

        ATLog.i(TAG, INFO, "INFO. showDialog()");
    }

    /**
     * Backs the list with one row per selectable band, in the order of GlobalBandType.values().
     */
    private class GlobalBandAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private ArrayList<GlobalBandItem> mList;

        public GlobalBandAdapter(Context context) {

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = new ArrayList<GlobalBandItem>();

            // Only selectable bands are listed; unknown and fixed bands are skipped
            for (GlobalBandType type : GlobalBandType.values()) {

                // Keeps a band only if it is neither Unknown nor one of the six fixed bands that
                // isChangeable rejects.
                if (!((type != GlobalBandType.Unknown) &&
                        (type != GlobalBandType.Europe) &&
                        (type != GlobalBandType.China) &&
                        (type != GlobalBandType.Japan1W) &&
                        (type != GlobalBandType.Japan250mW) &&
                        (type != GlobalBandType.India) &&
                        (type != GlobalBandType.Japan125mW))) {

                    continue;
                }

                // Every item is created enabled, so no row is ever shown greyed out.
                mList.add(new GlobalBandItem(type, true));
            }
        }

        /**
         * Linear search by identity; returns 0, not -1, when the band is missing, so callers
         * always get a valid row while the list is non-empty.
         */
        public int getItemPosition(GlobalBandType type) {

            for (int i = 0; i < mList.size(); i++) {

                if (type == mList.get(i).GlobalBand) {
                    return i;
                }
            }

            return 0;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public GlobalBandItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GlobalBandViewHolder holder;

            if (null == convertView) {

                // Uses the platform single-choice row, whose text1 view is a checkable text view
                // that shows the radio state.
                convertView = mInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
                holder = new GlobalBandViewHolder(convertView);
            } else {
                // Recycled rows carry their holder as the view tag, which the holder constructor
                // set.
                holder = (GlobalBandViewHolder) convertView.getTag();
            }

            holder.display(position, mList.get(position));

            return convertView;
        }

        private class GlobalBandViewHolder {

            private int mPosition = -1;

            private TextView txtValue;

            private GlobalBandViewHolder(View v) {

                txtValue = (TextView) v.findViewById(android.R.id.text1);

                // Stores the holder on the row so getView can reuse it without calling
                // findViewById again.
                v.setTag(this);
            }

            private void display(int position, GlobalBandItem item) {

                mPosition = position;

                txtValue.setText(item.GlobalBand.toString());

                // The enabled state is set on both branches so that a recycled row never keeps the
                // state from its previous item.
                if (item.IsEnabled) {
                    txtValue.setEnabled(true);
                }
                else {
                    txtValue.setEnabled(false);
                }
            }
        }

        private class GlobalBandItem {

            private GlobalBandType GlobalBand;
            private boolean IsEnabled;

            private GlobalBandItem(GlobalBandType globalBand, boolean enabled) {
                GlobalBand = globalBand;
                IsEnabled = enabled;
            }
        }
    }
}

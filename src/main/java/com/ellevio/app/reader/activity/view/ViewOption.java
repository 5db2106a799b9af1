/*
 * Shows the UHF module's global band, power and allowed power range, and writes the band or the
 * power when its dialog is confirmed. Loading runs on the worker thread: it turns the action key
 * off, then reads band, range and power into volatile fields. loadedProperties copies those fields
 * into the two dialogs and the range label on the UI thread. Each edit disables the widgets while
 * its dialog is open and re-enables them when it is confirmed or cancelled. The dialogs hold the
 * shown value and bring it back through restoreValue after a refusal.
 */
package com.ellevio.app.reader.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.dialog.BaseDialog;
import com.ellevio.app.reader.dialog.GlobalBandDialog;
import com.ellevio.app.reader.dialog.NumberUnitDialog;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.params.PowerRange;
import com.ellevio.lib.module.rfid.uhf.types.GlobalBandType;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

/**
 * Reader options: the UHF module's global band and its power. Both are read when the view loads
 * and written as soon as a dialog is confirmed; a value the reader refuses is rolled back on the
 * label.
 */
public class ViewOption extends BaseView implements View.OnClickListener {

    //////////////////////////////////////////////////////////////////////////
    // Member Variable

    private TextView txtGlobalBand;
    private TextView txtPower;
    /**
     * Display only; it gets no click listener.
     */
    private TextView txtPowerRange;

    /**
     * Each dialog is built on its label and shows its value there through display().
     */
    private GlobalBandDialog dlgGlobalBand;
    private NumberUnitDialog dlgPower;

    // Written by loadingProperties off the UI thread, read by loadedProperties on it.
    private volatile GlobalBandType mGlobalBand;
    /**
     * Null until a load succeeds; after a failed load mIsEnabled stays false, so the power dialog
     * that reads these bounds cannot be opened.
     */
    private volatile PowerRange mPowerRange;
    private volatile int mPower;

    //////////////////////////////////////////////////////////////////////////
    // Constructor

    public ViewOption() {
        // The canonical name replaces the simple name the base class set.
        TAG = ViewOption.class.getCanonicalName();
        mId = 1005;

        // Placeholders until loadingProperties replaces them.
        mGlobalBand = GlobalBandType.Unknown;
        mPowerRange = null;
        mPower = 0;
    }

    //////////////////////////////////////////////////////////////////////////
    // BaseView Override Method

    @Override
    protected int getInflateResId() {
        return R.layout.view_option;
    }

    @Override
    protected void initView() {

        txtGlobalBand = (TextView)mView.findViewById(R.id.global_band);
        // Both labels send their clicks to onClick, which opens the matching dialog.
        txtGlobalBand.setOnClickListener(this);

        txtPower = (TextView)mView.findViewById(R.id.power);
        txtPower.setOnClickListener(this);

        txtPowerRange = (TextView)mView.findViewById(R.id.power_range);

        // The dialogs are created after their labels, because each one writes to its label.
        dlgGlobalBand = new GlobalBandDialog(txtGlobalBand);
        dlgPower = new NumberUnitDialog(txtPower, getString(R.string.unit_power));

        ATLog.i(TAG, 3, "INFO. initView()");
    }

    @Override
    protected void exitView() {
        // Nothing to stop here: this screen starts no reader action.
        ATLog.i(TAG, 3, "INFO. exitView()");
    }

    /**
     * A fixed regional band cannot be changed, so its label stays disabled.
     */
    @Override
    protected void enableWidgets(boolean isEnabled) {
        super.enableWidgets(isEnabled);

        // Example: with the reader idle and a band whose dialog reports isChangeable false, the
        // power label is clickable but the band label is not.
        txtGlobalBand.setEnabled(mIsEnabled && dlgGlobalBand.isChangeable());
        txtPower.setEnabled(mIsEnabled);

        ATLog.i(TAG, 3, "INFO. enableWidgets(%s)", isEnabled);
    }

    @Override
    protected void completeSetting(int requestCode, Intent data) {
        // Settings results are only logged; this screen opens no settings screen.
        ATLog.i(TAG, 3, "INFO. completeSetting()");
    }

    /**
     * The action key is turned off first (not on ATD100), so the trigger cannot start an
     * inventory that would make the reader refuse the options.
     */
    @Override
    protected boolean loadingProperties() {

        if ( getReader().getDeviceType() != DeviceType.ATD100 ) {
            try {
                getReader().setUseActionKey(false);
            } catch ( ATException e ) {
                // A failure to turn the key off aborts the load, with its code kept in
                // mLoadingError.
                ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to disabled key action");
                mLoadingError = new ATException(e.getCode());
                return false;
            }
        }

        // A reader without a UHF module fails without an error code, so the message shows only the
        // text.
        if ( getReader().getRfidUhf() == null ) {
            ATLog.e(TAG, "ERROR. loadingProperties() - Failed to get rfid instance");
            return false;
        }

        // All three reads share one try: if the power read fails, the band and range already read
        // stay in the fields, but loadedProperties gets false and shows none of them.
        try {
            mGlobalBand = getReader().getRfidUhf().getGlobalBand();
            mPowerRange = getReader().getRfidUhf().getPowerRange();
            mPower = getReader().getRfidUhf().getPower();
        } catch ( ATException e ) {
            ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to load rfid options");
            mLoadingError = new ATException(e.getCode());
            return false;
        }

        ATLog.i(TAG, 3, "INFO. loadingProperties() - [%s, %d, %s]", mGlobalBand, mPower, mPowerRange);
        return true;
    }

    @Override
    protected void loadedProperties(boolean isInitialized) {

        // On failure the labels keep what the layout gave them; only the widgets are disabled.
        if ( isInitialized ) {
            dlgGlobalBand.setValue(mGlobalBand);
            dlgGlobalBand.display();
            dlgPower.setValue(mPower);
            dlgPower.display();
            // The range label shows PowerRange.toString(), the same text the out-of-range message
            // in onPower uses.
            txtPowerRange.setText(mPowerRange.toString());
        }
        enableWidgets(isInitialized);

        ATLog.i(TAG, 3, "INFO. loadedProperties() - [%s]", isInitialized);
    }

    @Override
    public void onReaderPowerGainChanged(ATEAReader reader, int powerGain, Object userdata) {

        // The reader reports a power it changed by itself; it becomes the value to roll back to.
        dlgPower.setValue(powerGain);
        dlgPower.display();

        ATLog.i(TAG, 3, "EVENT. onReaderPowerGainChanged([%s], %d)", reader, powerGain);
    }

    //////////////////////////////////////////////////////////////////////////
    // View.OnClickListener Override Method

    @Override
    public void onClick(View v) {

        switch ( v.getId() ) {
            case R.id.global_band:
                onGlobalBand();
                break;
            case R.id.power:
                onPower();
                break;
            default:
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Internal Helper Method

    private void onGlobalBand() {
        // Disabled first, so neither label can open a second dialog while this one is up.
        enableWidgets(false);

        dlgGlobalBand.showDialog(getActivity(), R.string.global_band, new BaseDialog.IValueChangedListener() {
            @Override
            public void onValueChanged(BaseDialog dialog) {
                try {
                    getReader().getRfidUhf().setGlobalBand(dlgGlobalBand.getValue());
                    // Read back: the SDK refreshes the band its range checks use only on a read.
                    dlgGlobalBand.setValue(getReader().getRfidUhf().getGlobalBand());
                    dlgGlobalBand.display();
                } catch ( ATException e ) {
                    ATLog.e(TAG, e, "ERROR. onGlobalBand() - Failed to set global band [%s]", dlgGlobalBand.getValue());
                    showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_set_global_band), e.getCode()));
                    // On a refused band the dialog's value is restored instead of read back from
                    // the reader.
                    dlgGlobalBand.restoreValue();
                } finally {
                    // Runs after success and failure alike; mIsEnabled still requires the reader
                    // to be stopped.
                    enableWidgets(true);
                }
            }
        }, new BaseDialog.ICancelListener() {
            @Override
            public void onCanceled(BaseDialog dialog) {
                // Cancel writes nothing to the reader and only re-enables the widgets.
                enableWidgets(true);
            }
        });

        ATLog.i(TAG, 3, "INFO. onGlobalBand()");
    }

    /**
     * A power outside the reader's range is refused here, before the reader sees it.
     */
    private void onPower() {
        enableWidgets(false);

        dlgPower.showDialog(getActivity(), R.string.power, new BaseDialog.IValueChangedListener() {
            @Override
            public void onValueChanged(BaseDialog dialog) {
                int power = dlgPower.getValue();
                try {
                    // Example: with a range of 50 to 300, an entry of 310 fails here, puts the
                    // range in the message and never reaches setPower; an entry equal to either
                    // bound is accepted.
                    if ( power < mPowerRange.getMin() || power > mPowerRange.getMax() ) {
                        ATLog.e(TAG, "ERROR. onPower() - Out of power range [%d, %s]", power, mPowerRange);
                        showErrorMessage(String.format(Locale.US, "%s\r\n%s", getString(R.string.msg_fail_set_power), mPowerRange));
                        dlgPower.restoreValue();
                        // The return inside try still runs finally, so the widgets are re-enabled
                        // on this path too.
                        return;
                    }
                    getReader().getRfidUhf().setPower(power);
                    // Stored after a successful write, so this becomes the value a later rollback
                    // returns to.
                    dlgPower.setValue(power);
                } catch ( ATException e ) {
                    ATLog.e(TAG, e, "ERROR. onPower() - Failed to set power [%d]", power);
                    showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_set_power), e.getCode()));
                    dlgPower.restoreValue();
                } finally {
                    enableWidgets(true);
                }
            }
        }, new BaseDialog.ICancelListener() {
            @Override
            public void onCanceled(BaseDialog dialog) {
                // Cancel writes nothing to the reader and only re-enables the widgets.
                enableWidgets(true);
            }
        });

        ATLog.i(TAG, 3, "INFO. onPower()");
    }
}

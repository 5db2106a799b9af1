package com.ellevio.app.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.data.Constants;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.NumberUnitDialog;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * Barcode settings of the current reader, started by BaseView.showBarcodeSetting: battery logging,
 * as the caller hands it in, and the restart time of repeated decodes, from the reader's stored
 * settings, returned to the caller as extras.
 */
public class BarcodeOptionActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = BarcodeOptionActivity.class.getSimpleName();
    private static final int INFO = 3;

    private ATEAReader mReader;

    private Switch swtBatteryLogging;
    private NumberUnitDialog dlgRestartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_option);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mReader = GlobalData.ReaderManager.get(getIntent().getIntExtra(Constants.SELECTED_READER, 0));

        swtBatteryLogging = (Switch) findViewById(R.id.swt_battery_logging);
        TextView txtRestartTime = (TextView) findViewById(R.id.restart_time);
        Button btnOk = (Button) findViewById(R.id.action_ok);

        dlgRestartTime = new NumberUnitDialog(txtRestartTime, getString(R.string.unit_ms));
        loadSettings();
        dlgRestartTime.display();

        txtRestartTime.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        ATLog.i(TAG, INFO, "INFO. onCreate()");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.restart_time:
                dlgRestartTime.showDialog(this, R.string.restart_time);
                break;
            case R.id.action_ok:
                finishSetting();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishSetting();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishSetting();
    }

    private void loadSettings() {
        // Battery logging shows the caller's current value, which it hands in.
        swtBatteryLogging.setChecked(getIntent().getBooleanExtra(Constants.RFID_BARCODE_OPTION_BATTERY_LOGGING, false));
        try {
            DeviceType type = mReader.getDeviceType();
            String address = mReader.getAddress();
            // USB readers are kept under the stored USB device, other readers under their own.
            if (mReader.getTransport().getConnectType() == ConnectType.USB) {
                DeviceItem item = GlobalData.DataManager.getUsbDeviceInfo();
                type = item.getType();
                address = item.getAddress();
            }
            dlgRestartTime.setValue((int) GlobalData.getDeviceConfig(getApplicationContext(), type, address, "restart time"));
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. loadSettings() - Failed to get global data");
        }
    }

    private void finishSetting() {
        Intent data = new Intent();
        data.putExtra(Constants.RFID_BARCODE_OPTION_BATTERY_LOGGING, swtBatteryLogging.isChecked());
        data.putExtra(Constants.BARCODE_RESTART_TIME, dlgRestartTime.getValue());
        setResult(RESULT_OK, data);
        finish();

        ATLog.i(TAG, INFO, "INFO. finishSetting()");
    }
}

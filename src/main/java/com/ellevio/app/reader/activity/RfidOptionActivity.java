package com.ellevio.app.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.data.Constants;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.EnumListDialog;
import com.ellevio.app.reader.dialog.MessageBox;
import com.ellevio.app.reader.dialog.NumberUnitDialog;
import com.ellevio.app.reader.types.FileDataFormatType;
import com.ellevio.app.reader.types.FileDataSeperatorType;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

/**
 * RFID settings of the current reader, started by BaseView.showRfidSetting. The options open on
 * the reader's stored settings (frequency select and carrier wave on the caller's flags) and go
 * back to the caller as extras; report RSSI is the reader's own setting and is written at once.
 */
public class RfidOptionActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = RfidOptionActivity.class.getSimpleName();
    private static final int INFO = 3;

    private ATEAReader mReader;

    private Switch swtReportRssi;
    private Switch swtBatteryLogging;
    private Switch swtFreqSelect;
    private Switch swtCarrierWave;
    private Switch swtDisplayPc;
    private Switch swtDisplayEpcAscii;
    private Switch swtTagSpeed;
    private Spinner spnFileDataFormat;
    private NumberUnitDialog dlgLimitedTagCount;
    private EnumListDialog dlgFileDataSeperator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_option);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mReader = GlobalData.ReaderManager.get(getIntent().getIntExtra(Constants.SELECTED_READER, 0));

        swtReportRssi = (Switch) findViewById(R.id.swt_report_rssi);
        swtBatteryLogging = (Switch) findViewById(R.id.swt_battery_logging);
        swtFreqSelect = (Switch) findViewById(R.id.swt_freq_select);
        swtCarrierWave = (Switch) findViewById(R.id.swt_carrier_wave);
        swtDisplayPc = (Switch) findViewById(R.id.swt_display_pc);
        swtDisplayEpcAscii = (Switch) findViewById(R.id.swt_display_epc_ascii);
        swtTagSpeed = (Switch) findViewById(R.id.swt_tag_speed);
        spnFileDataFormat = (Spinner) findViewById(R.id.file_data_format);
        TextView txtLimitedTagCount = (TextView) findViewById(R.id.limited_tag_count);
        TextView txtFileDataSeperator = (TextView) findViewById(R.id.file_data_seperator);
        Button btnOk = (Button) findViewById(R.id.action_ok);

        dlgLimitedTagCount = new NumberUnitDialog(txtLimitedTagCount, getString(R.string.unit_tag));
        dlgFileDataSeperator = new EnumListDialog(txtFileDataSeperator, FileDataSeperatorType.values());
        spnFileDataFormat.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, FileDataFormatType.getNames()));

        swtFreqSelect.setChecked(getIntent().getBooleanExtra(Constants.RFID_OPTION_FREQ_SELECT, false));
        swtCarrierWave.setChecked(getIntent().getBooleanExtra(Constants.RFID_OPTION_RFID_CW, false));
        swtBatteryLogging.setChecked(getIntent().getBooleanExtra(Constants.RFID_BARCODE_OPTION_BATTERY_LOGGING, false));
        loadSettings();

        try {
            swtReportRssi.setChecked(mReader.getRfidUhf().getReportRssi());
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. onCreate() - Failed to load report rssi");
            swtReportRssi.setEnabled(false);
        }

        dlgLimitedTagCount.display();
        dlgFileDataSeperator.display();

        swtReportRssi.setOnCheckedChangeListener(this);
        txtLimitedTagCount.setOnClickListener(this);
        txtFileDataSeperator.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        ATLog.i(TAG, INFO, "INFO. onCreate()");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.limited_tag_count:
                dlgLimitedTagCount.showDialog(this, R.string.limited_tag_count);
                break;
            case R.id.file_data_seperator:
                dlgFileDataSeperator.showDialog(this, R.string.file_data_seperator);
                break;
            case R.id.action_ok:
                finishSetting();
                break;
        }
    }

    /**
     * A change the reader refuses puts the switch back and tells why.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        try {
            mReader.getRfidUhf().setReportRssi(isChecked);
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. onCheckedChanged() - Failed to set report rssi [%s]", isChecked);
            swtReportRssi.setOnCheckedChangeListener(null);
            swtReportRssi.setChecked(!isChecked);
            swtReportRssi.setOnCheckedChangeListener(this);
            MessageBox.show(this, String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_save_rfid_report_rssi), e.getCode()), getString(R.string.title_error));
            return;
        }
        ATLog.i(TAG, INFO, "INFO. onCheckedChanged(%s)", isChecked);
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
        try {
            DeviceType type = mReader.getDeviceType();
            String address = mReader.getAddress();
            // USB readers are kept under the stored USB device, other readers under their own.
            if (mReader.getTransport().getConnectType() == ConnectType.USB) {
                DeviceItem item = GlobalData.DataManager.getUsbDeviceInfo();
                type = item.getType();
                address = item.getAddress();
            }
            swtDisplayPc.setChecked((boolean) GlobalData.getDeviceConfig(getApplicationContext(), type, address, "rfid tag display pc"));
            swtDisplayEpcAscii.setChecked((boolean) GlobalData.getDeviceConfig(getApplicationContext(), type, address, "rfid tag display epc ascii string"));
            swtTagSpeed.setChecked((boolean) GlobalData.getDeviceConfig(getApplicationContext(), type, address, "tag speed"));
            dlgLimitedTagCount.setValue((int) GlobalData.getDeviceConfig(getApplicationContext(), type, address, "LIMITED TAG COUNT"));
            FileDataFormatType format = new FileDataFormatType();
            format.setValue((Integer) GlobalData.getDeviceConfig(getApplicationContext(), type, address, "KEY_RFID_BARCODE_OPTION_FILE_DATA_FORMAT"));
            spnFileDataFormat.setSelection(format.getValue());
            dlgFileDataSeperator.setValue(FileDataSeperatorType.valueOf((int) (Integer) GlobalData.getDeviceConfig(getApplicationContext(), type, address, "KEY_RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR_TYPE")));
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. loadSettings() - Failed to get global data");
        }
    }

    private void finishSetting() {
        Intent data = new Intent();
        data.putExtra(Constants.RFID_BARCODE_OPTION_BATTERY_LOGGING, swtBatteryLogging.isChecked());
        data.putExtra(Constants.RFID_OPTION_FREQ_SELECT, swtFreqSelect.isChecked());
        data.putExtra(Constants.RFID_OPTION_RFID_CW, swtCarrierWave.isChecked());
        data.putExtra(Constants.RFID_OPTION_TAG_DISPLAY_PC, swtDisplayPc.isChecked());
        data.putExtra(Constants.RFID_OPTION_TAG_DISPLAY_EPC_ASCII_STRING, swtDisplayEpcAscii.isChecked());
        data.putExtra(Constants.RFID_TAG_SPEED, swtTagSpeed.isChecked());
        data.putExtra(Constants.RFID_LIMITED_TAG_COUNT, dlgLimitedTagCount.getValue());
        data.putExtra(Constants.RFID_BARCODE_OPTION_FILE_DATA_FORMAT, spnFileDataFormat.getSelectedItemPosition());
        data.putExtra(Constants.RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR, ((FileDataSeperatorType) dlgFileDataSeperator.getValue()).getCode());
        setResult(RESULT_OK, data);
        finish();

        ATLog.i(TAG, INFO, "INFO. finishSetting()");
    }
}

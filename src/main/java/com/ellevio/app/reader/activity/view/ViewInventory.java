/*
 * Drives a reader's inventory screen with three tabs for RFID tag inventory, barcode decoding and
 * key events, and each tab sets the matching reader operation mode. Start and stop taps go through
 * action(), and reader callbacks such as onReaderActionChanged, onReaderReadTag and
 * onReaderReadBarcode then update counters, the tag speed, tag-count-limited timing and a timed
 * barcode restart loop through shared fields. loadingProperties reads per-device settings,
 * loadedProperties applies them to the widgets, and completeSetting applies or reloads them when a
 * settings screen returns. Battery logging, guarded by mBatteryLock, records charge levels until
 * the battery is full or empty. Lists can be saved as separated text files.
 */
package com.ellevio.app.reader.activity.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.adapter.DataListAdapter;
import com.ellevio.app.reader.adapter.KeyListAdapter;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.BaseDialog;
import com.ellevio.app.reader.dialog.EnumListDialog;
import com.ellevio.app.reader.dialog.MessageBox;
import com.ellevio.app.reader.dialog.NumberUnitDialog;
import com.ellevio.app.reader.dialog.SaveFileDialog;
import com.ellevio.app.reader.dialog.WaitDialog;
import com.ellevio.app.reader.dialog.YesNoMessageBox;
import com.ellevio.app.reader.types.DataFormat;
import com.ellevio.app.reader.types.FileDataFormatType;
import com.ellevio.app.reader.types.FileDataSeperatorType;
import com.ellevio.app.reader.util.BatteryLog;
import com.ellevio.app.reader.util.CSVWriter;
import com.ellevio.app.reader.util.TimeUtil;
import com.ellevio.app.reader.util.ui.RecyclerDividerDecoration;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.module.rfid.uhf.params.SelectMask6cParam;
import com.ellevio.lib.module.rfid.uhf.params.TagExtParam;
import com.ellevio.lib.module.rfid.uhf.types.BankType;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cAction;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cTarget;
import com.ellevio.lib.module.rfid.uhf.types.SelectFlag;
import com.ellevio.lib.module.rfid.uhf.types.SessionFlag;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as its own click, switch and list long-press listener, so onClick and onCheckedChanged
 * dispatch on the view id. getReader, the lifecycle hooks overridden below and fields such as TAG,
 * mIsBatteryLogging and mIsRFIDCWEnabled come from the base class.
 */
public class ViewInventory extends BaseView
	implements
		View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		DataListAdapter.OnListLongClickListener {
	/* constants */
	private static final double TPS_TIME_SECOND = 1000.0;
	/* RFID */
	private static final int MASK_EPC_OFFSET = 16;
	/**
	 * Bits per hex character. SetSelectMaskThread multiplies the data length by it, so a
	 * 24-character EPC string becomes a 96-bit mask starting at MASK_EPC_OFFSET or twice that.
	 */
	private static final int NIBBLE_UNIT = 0x04;
	/**
	 * Default for the limited tag count extra in completeSetting. Every check in this class is
	 * mRfidLimitedTagCount > 0, so zero or any negative value turns tag-count-limited inventory
	 * off.
	 */
	private static final int NO_RFID_LIMITED_TAG_COUNT = 0x00;
	/* BARCODE */
	private static final int NO_RESTART_BARCODE = 0x00;
	/* TAB */
	private static final int POS_RFID = 0x00;
	/**
	 * Tab indices follow the addTab order in initView (RFID, barcode, key). enableWidgets and
	 * loadedProperties also use them as child indices of the tab strip's first child.
	 */
	private static final int POS_BARCODE = 0x01;
	private static final int POS_KEY = 0x02;
	/* widgets */
	private TabLayout mTabLayout;
	private RelativeLayout relativeSaveList;
	private Button btnSaveList;
	private Button btnSaveAsList;
	private LinearLayout linearAction;
	private LinearLayout linearData;
	private LinearLayout linearKey;
	private RecyclerView rvData;
	private RecyclerView rvKey;
    private TextView txtCount;
	private TextView txtTotalCount;
    private TextView txtNameKeyType;
    private TextView txtKeyType;
    private TextView txtNameKeyState;
	private TextView txtKeyState;
	private TextView txtTagSpeed;
	private TextView txtBarcodeRestart;
	private LinearLayout linearCarrierWave;
	private Switch swtRFIDCarrierWaveOnOff;
	private LinearLayout linearBatteryLoggingOnOff;
	private LinearLayout linearBatteryInterval;
	private Switch swtBatteryLoggingOnOff;
    private Button btnAction;
    private Button btnClear;
    private Button btnSetting;
	private DataListAdapter adpData;
	private KeyListAdapter adpKey;
	/* limited tag count */
	private LinearLayout linearLimitedTagCount;
	private TextView txtNameLimitedTagCount;
	private TextView txtRfidLimitedTagCount;
	private TextView txtNameTagTotalCount;
	private TextView txtRfidLimitedTagTime;
	/* variables */
    private Handler mHandler;
	/**
	 * Grows by one for every tag or barcode report. txtCount shows the adapter's item count
	 * instead, so the two differ whenever the adapter holds fewer items than there were reads.
	 * Reset by clear() and loadingProperties.
	 */
	private volatile int mTotalCount;
	/**
	 * Written to the RFID module in loadingProperties and then replaced by the value the module
	 * reports back.
	 */
	private volatile boolean mIsContinuousMode;
	private volatile boolean mIsReportRssi;
	private boolean mIsDisplayPc;
	private boolean mIsDisplayEpcAsciiString;
	/**
	 * Chooses which of the index, data and data count columns onSaveList and onSaveAsList write,
	 * and so sets the row array size.
	 */
	private FileDataFormatType mFileDataFormatType;
	/**
	 * Cast directly to char and passed to CSVWriter as the column separator. Defaults to the Comma
	 * code until settings load.
	 */
	private int mFileDataSeperatorType;
	private ISetWriteMemoryListener mSetWriteListener;
	private ISetEpcDataListener mSetEpcDataListener;
	/* rfid */
	private volatile int mRfidTpsCount;
	private volatile boolean mIsRfidTagSpeed;
	private volatile long mRfidTpsLastTime;
	/* barcode */
	private volatile int mBarcodeRestartTime;
	/**
	 * True while the barcode restart loop runs. The reader's action key is turned off for that
	 * time, and action() treats a tap as ending the loop.
	 */
	private volatile boolean mIsBarcodeRestart;
	/* operation mode */
	private OperationMode mOperationMode;
	/* tag count limited inventory */
	private volatile int mRfidLimitedTagCount;
	/**
	 * True while a limited run is still counting toward the limit. The match flag below turns true
	 * once the limit is hit, and the starting and ending times then give the elapsed time.
	 */
	private volatile boolean mIsRfidLimitedTagCount;
	private volatile boolean mIsRfidMatchLimitedTagCount;
	private volatile long mTagStartingTime;
	private volatile long mTagEndingTime;
	private SaveFileDialog dlgSaveAsList;
	private EnumListDialog dlgBarocdeDataFormat;
	/* battery log */
    private boolean mIsBatteryDischarging;
	private Switch swtBatteryMode;
	private TextView txtValueBatteryInterval;
	private NumberUnitDialog dlgBatteryInterval;
	private TextView txtBatteryLogFile;
	private TextView txtNameBatteryInterval;
	/**
	 * Bounds of a battery logging session. mEndTime stays 0 until the full or empty level is first
	 * seen, which keeps the end entry from being written twice.
	 */
	private long mEndTime;
	private long mStartTime;
	/**
	 * Lock taken around reads and writes of mIsBatteryLogging and the logging switch in the click,
	 * switch, tab, battery, exit and settings paths.
	 */
	private Object mBatteryLock = new Object();
	private BatteryLog mBatteryLog;

	/**
	 * Receives hex write data built from a long-pressed barcode row. When it is null, the barcode
	 * confirmation dialog leads nowhere.
	 */
	public void setSetWriteMemoryListener(ViewInventory.ISetWriteMemoryListener listener) {
		mSetWriteListener = listener;
	}

	/**
	 * Receives the raw data of a long-pressed tag row when the second menu item is picked. When it
	 * is null, the hand-off is dropped.
	 */
	public void setSetEpcDataListener(ViewInventory.ISetEpcDataListener listener) {
		mSetEpcDataListener = listener;
	}

	/**
	 * Sets defaults only. Widgets are bound later in initView, and loadingProperties replaces most
	 * of these values with stored per-device settings. Continuous mode and PC display start on,
	 * and comma is the default separator.
	 */
	public ViewInventory() {
		super();
		TAG = ViewInventory.class.getSimpleName();
		mId = 1000L;
		mTotalCount = 0;
		mIsContinuousMode = true;
		mIsReportRssi = false;
		mIsDisplayPc = true;
		mIsDisplayEpcAsciiString = false;
		mFileDataFormatType = new FileDataFormatType();
		mFileDataSeperatorType = FileDataSeperatorType.Comma.getCode();
		mSetWriteListener = null;
		mSetEpcDataListener = null;
		/* RFID */
		mRfidTpsCount = 0;
		mIsRfidTagSpeed = false;
		mRfidTpsLastTime = 0;
		/* Barcode */
		mBarcodeRestartTime = 0;
		mIsBarcodeRestart = false;
		/* tag count limited inventory */
		mRfidLimitedTagCount = 0;
		mIsRfidLimitedTagCount = false;
		mIsRfidMatchLimitedTagCount = false;
		mTagStartingTime = 0;
		mTagEndingTime = 0;
		dlgSaveAsList = null;
		dlgBarocdeDataFormat = null;
		mIsBatteryLogging = false;
        mIsBatteryDischarging = false;
		dlgBatteryInterval = null;
		mEndTime = 0L;
		mStartTime = 0L;
		mBatteryLog = null;
		/* freq */
		mIsFreqSelectEnabled = false;
		/* rfid carrier wave */
		mIsRFIDCWEnabled = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.action :
				// Start and stop apply only on the RFID and barcode tabs. The key tab has no
				// action for this button.
				if (mTabLayout.getSelectedTabPosition() == POS_RFID || mTabLayout.getSelectedTabPosition() == POS_BARCODE) action();
				break;
			case R.id.action_save_as_list:
				// On API level S and above, the save-as dialog opens only while the app holds
				// all-files access. Otherwise an error message is shown. Below S it opens
				// directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (Environment.isExternalStorageManager()) {
						onSaveAsList();
					} else {
						showErrorMessage(" Please allow All File Access Permission !!");
					}
				}
				else {
					onSaveAsList();
				}
				break;
			case R.id.action_save_list:
				onSaveList();
				break;
			case R.id.clear :
				btnAction.setEnabled(false);
				btnClear.setEnabled(false);
				btnSetting.setEnabled(false);

				// The three buttons are disabled around clear() and enabled again right after it.
				// The key tab leaves the lists untouched.
				if (mTabLayout.getSelectedTabPosition() == POS_RFID || mTabLayout.getSelectedTabPosition() == POS_BARCODE) clear();

				btnAction.setEnabled(true);
				btnClear.setEnabled(true);
				btnSetting.setEnabled(true);
				break;
			case R.id.setting:
				//setting
				synchronized (mBatteryLock) {
					// A running battery log is ended by unchecking its switch, which runs the
					// switch-off branch of onCheckedChanged before settings open. Java monitors
					// are reentrant, so the listener taking mBatteryLock again on this thread does
					// not block.
					if (mIsBatteryLogging) swtBatteryLoggingOnOff.setChecked(false);
				}
				btnAction.setEnabled(false);
				btnClear.setEnabled(false);
				btnSetting.setEnabled(false);
				if (mTabLayout.getSelectedTabPosition() == POS_RFID) showRfidSetting(1);
				else if (mTabLayout.getSelectedTabPosition() == POS_BARCODE) showBarcodeSetting();
				btnAction.setEnabled(true);
				btnClear.setEnabled(true);
				btnSetting.setEnabled(true);
				break;
			case R.id.txt_value_battery_interval:
				onBatteryInterval();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		OperationMode mode = OperationMode.Normal;
		switch (button.getId()) {
			case R.id.swt_cw_enable:
				// The switch's enabled state first follows its checked state. enableWidgets,
				// called in the finally of onRfidCarrierWaveEnabled, then sets it again from
				// mIsRFIDCWEnabled.
				swtRFIDCarrierWaveOnOff.setEnabled(isChecked);
				onRfidCarrierWaveEnabled(isChecked);
				break;
			case R.id.swt_battery_logging_on_off:
				synchronized (mBatteryLock) {
					// Both directions act only when battery logging is on in settings. Otherwise
					// the switch changes with no effect.
					if (mIsBatteryLogging) {
						if (isChecked) {
							mBatteryLog = BatteryLog.newInstance(getActivity(), getReader());
							// The file name depends on mode and tab. A discharging log on the RFID
							// tab goes to RFID_Battery_Discharging.txt, a discharging log on any
							// other tab goes to Barcode_Battery_Discharging.txt, and a charging
							// log goes to Battery_Charging.txt.
							String fName = String.format("%s.txt", (mIsBatteryDischarging) ? ((mTabLayout.getSelectedTabPosition() == POS_RFID) ? "RFID_Battery_Discharging" : "Barcode_Battery_Discharging") : "Battery_Charging");
                            mBatteryLog.initialize("Battery Gauging", fName);
                            // Resetting mEndTime to 0 re-arms the one-time end handling in
                            // onReaderBatteryState for this session.
                            mStartTime = System.currentTimeMillis();
                            mEndTime = 0L;
							txtBatteryLogFile.setText(mBatteryLog.getLogFileName());
							//Enable False
							swtBatteryMode.setEnabled(false);
							linearBatteryInterval.setEnabled(false);
						} else {
							// Switching off stops a running operation on the current tab only for
							// a discharging log. A charging log leaves the reader running. Media
							// is then refreshed if a log object exists.
							if (getReader().getAction() != ActionState.Stop) {
								if (mIsBatteryDischarging) {
									if (mTabLayout.getSelectedTabPosition() == POS_RFID) getReader().getRfidUhf().stop();
									else if (mTabLayout.getSelectedTabPosition() == POS_BARCODE) getReader().getBarcode().stop();
								}
							}
							//Enable True
							swtBatteryMode.setEnabled(true);
							linearBatteryInterval.setEnabled(true);

							if (mBatteryLog != null) mBatteryLog.refreshMedia();
						}
					}
				}
				break;
			case R.id.swt_battery_log_mode:
				mIsBatteryDischarging = isChecked;
				break;
			default:
				ATLog.e(TAG, "ERROR. onCheckedChanged(%d) - Failed to unknown check id", button.getId());
				return;
		}
		ATLog.i(TAG, 0x03, "INFO. onCheckedChanged(%d, %s)", button.getId(), isChecked);
	}

	/**
	 * Sends the carrier wave on or off command with widgets disabled. The finally block enables
	 * them again on success and on ATException alike, and a failure also shows the error code
	 * taken from the exception.
	 */
	private void onRfidCarrierWaveEnabled(boolean enabled) {
		if (getReader() == null) {
			ATLog.e(TAG, "ERROR. onRfidUhfReportRssi(%s) - Failed to get reader", enabled);
			return;
		}
		enableWidgets(false);
		try {
			getReader().getRfidUhf().setRfidCarrierWave(enabled);
		} catch (ATException e) {
			ATLog.e(TAG, e, "ERROR. onRfidUhfReportRssi() - Failed to set report rssi [%s]", enabled);
			showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_save_rfid_report_rssi), e.getCode()));
			return;
		} finally {
			enableWidgets(true);
		}
		ATLog.i(TAG, 0x03, "INFO. onRfidCWEnabled(%s)", enabled);
	}

	@Override
	public void onItemLongClick(int id, View view, int position) {
		// The adapter's data type selects the dialog. Any type other than 0 or 1 shows nothing,
		// and the widgets are only briefly disabled.
		int type = adpData.getDataType(position);
		final String data = adpData.getData(position);

		enableWidgets(false);

		// 0: rfid tag, 1: barcode
		if (type == 0) {
			// A running action on the matching module is stopped before the menu opens, and this
			// is skipped when the module is absent.
			if (getReader().getRfidUhf() != null)
				if (getReader().getAction() != ActionState.Stop) getReader().getRfidUhf().stop();
			// The tag menu offers the select mask and the hand-off of the tag to Access Memory v2.
			new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).setItems(new String[] { getString(R.string.title_select_mask), getString(R.string.title_access_memory_v2) }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 1 hands the data to the listener and skips the mask. Item 0 asks for
					// confirmation, then a wait dialog covers SetSelectMaskThread until
					// finishSetSelectMask hides it.
					if (which == 1) {
						if (mSetEpcDataListener != null) mSetEpcDataListener.onSetEpcData(data);
						return;
					}
					YesNoMessageBox.show(getActivity(), R.string.msg_set_select_mask, R.string.title_select_mask, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							enableWidgets(false);
							WaitDialog.show(getActivity(), R.string.msg_saving_select_mask);
							new SetSelectMaskThread(data).start();
						}
					});
				}
			}).show();
		} else if (type == 1) {
			if (getReader().getBarcode() != null)
				if (getReader().getAction() != ActionState.Stop) getReader().getBarcode().stop();
			YesNoMessageBox.show(getActivity(), R.string.msg_write_tag, R.string.title_write_tag, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (mSetWriteListener != null) {
						dlgBarocdeDataFormat.showDialog(getActivity(), R.string.data_format, new BaseDialog.IValueChangedListener() {
							@Override
							public void onValueChanged(BaseDialog dialog) {
								// Hex format only strips spaces, so "AB 12 CD" becomes "AB12CD".
								// ASCII format strips spaces and then hex-encodes the text with
								// StringUtil.toHex before handing it on.
								if (dlgBarocdeDataFormat.getValue() == DataFormat.HexString) mSetWriteListener.onSetWriteMemory(data.replaceAll(" ", "").trim());
								else if (dlgBarocdeDataFormat.getValue() == DataFormat.AsciiString) mSetWriteListener.onSetWriteMemory(StringUtil.toHex(data.replaceAll(" ", "").trim()));
							}
						});
					}
				}
			});
		}

		// AlertDialog.show returns at once, so widgets are enabled again here before the user
		// picks anything in the dialogs.
		enableWidgets(true);
	}

	/**
	 * Toggles the selected tab's operation: when the reader is idle it starts an inventory or
	 * decode, otherwise it stops the running one. After a successful start or stop, widgets stay
	 * disabled until onReaderActionChanged reports the new state. Every failure path here enables
	 * them directly.
	 */
	private void action() {
		ResultCode res = ResultCode.NoError;

		enableWidgets(false);

		if (getReader().getAction() == ActionState.Stop) {
			//Start
			if (mIsBatteryLogging) {
				mBatteryLog = BatteryLog.newInstance(getActivity(), getReader());
				if (mIsBatteryDischarging) getReader().setForceBatteryGauging(true);
			}
			if (mTabLayout.getSelectedTabPosition() == POS_RFID) {
				res = getReader().getRfidUhf().inventory6c();
				if (res != ResultCode.NoError) {
					ATLog.e(TAG, "ERROR. action() - Failed to start inventory [%s] for rfid", res);
					showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_start_inventory), res));
					// A failed inventory start still sends stop, shows the error code and enables
					// widgets before returning.
					getReader().getRfidUhf().stop();
					enableWidgets(true);
					return;
				}
				// Limited-count timing is armed here as well as in onReaderActionChanged. The
				// flags start counting in onReaderReadTag, and the time display resets to zero.
				if (mRfidLimitedTagCount > 0) {
					mIsRfidLimitedTagCount = true;
					mIsRfidMatchLimitedTagCount = false;
					mTagStartingTime = System.currentTimeMillis();
					txtRfidLimitedTagTime.setText(String.format(Locale.US, "00:00:00.000"));
				}
			} else if (mTabLayout.getSelectedTabPosition() == POS_BARCODE) {
				// A tap while idle with mIsBarcodeRestart already set cancels the restart loop
				// instead of starting a new decode, as the stop branch does.
				if (!mIsBarcodeRestart) {
					// A restart delay turns the action key off for the loop. If that call throws,
					// the loop flag is cleared and no decode starts.
					if (mBarcodeRestartTime > 0) {
						mIsBarcodeRestart = true;
						try {
							getReader().setUseActionKey(false);
						} catch (ATException e) {
							mIsBarcodeRestart = false;
							ATLog.e(TAG, "ERROR. action() - Failed to disabled key action for barcode");
							enableWidgets(true);
							return;
						}
					} else {
						mIsBarcodeRestart = false;
					}
					res = getReader().getBarcode().startDecode();
					if (res != ResultCode.NoError) {
						ATLog.e(TAG, "ERROR. action() - Failed to start decode [%s] for barcode", res);
						showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_start_decode), res));
						getReader().getBarcode().stop();
						enableWidgets(true);
						return;
					}
				} else {
					stopBarcodeRestart();
					// No stop event follows, as the reader is idle.
					btnAction.setText(R.string.action_start);
					enableWidgets(true);
				}
			}
		} else {
			//Stop
			if (!mIsBarcodeRestart) {
				switch (getReader().getAction()) {
					case Decoding: {
						if (mTabLayout.getSelectedTabPosition() == POS_BARCODE) {
							res = getReader().getBarcode().stop();
							if (res != ResultCode.NoError) {
								ATLog.e(TAG, "ERROR. action() - Failed to stop operation [%s] for barcode", res);
								showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_stop_action), res));
								enableWidgets(true);
								return;
							}
						}
					}
					break;
					case Inventory6c:
					case InventoryAndDecode: {
						if (mTabLayout.getSelectedTabPosition() == POS_RFID) {
							// Clearing the counting flag before stopping means onReaderReadTag
							// cannot record the limit as reached. A manual stop therefore sets no
							// match and no end time.
							if (mRfidLimitedTagCount > 0) mIsRfidLimitedTagCount = false;
							res = getReader().getRfidUhf().stop();
							if (res != ResultCode.NoError) {
								ATLog.e(TAG, "ERROR. action() - Failed to stop operation [%s] for rfid", res);
								showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_stop_action), res));
								enableWidgets(true);
								return;
							}
						}
					}
					break;
				}
			} else {
				// Restart Barcode
				if (mTabLayout.getSelectedTabPosition() == POS_BARCODE) {

					// In the restart loop, the pending restart is removed first so no decode is
					// posted after this stop. The action key is then given back to the reader.
					mHandler.removeCallbacks(mRestartBarcodeScanProc);

					res = getReader().getBarcode().stop();
					if (res != ResultCode.NoError) {
						ATLog.e(TAG, "ERROR. action() - Failed to stop operation [%s] for barcode", res);
						showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_stop_action), res));
						enableWidgets(true);
						return;
					}
					try {
						getReader().setUseActionKey(true);
					} catch (ATException e) {
						mIsBarcodeRestart = false;
						ATLog.e(TAG, "ERROR. action() - Failed to disabled key action for barcode");
						enableWidgets(true);
						return;
					}
				}
				// The loop flag is cleared even when another tab is selected, so the next Stop
				// event posts no restart and restores the start label.
				mIsBarcodeRestart = false;
			}
			// After a stop with logging on, a discharging session ends. Forced gauging is turned
			// off, and unchecking the switch runs its off branch in onCheckedChanged.
			if (mIsBatteryLogging) {
				mBatteryLog = BatteryLog.newInstance(getActivity(), getReader());
				if (mIsBatteryDischarging) {
					getReader().setForceBatteryGauging(false);
					swtBatteryLoggingOnOff.setChecked(false);
				}
			}
		}
		ATLog.i(TAG, 0x03, "INFO. action() - repeat [%s]", mIsBarcodeRestart);
	}

	@SuppressWarnings("deprecation")
	private void clear() {
		btnSaveList.setEnabled(false);
		btnSaveAsList.setEnabled(false);
		adpData.clear();
		adpKey.clear();
	    txtKeyType.setText("");
	    txtKeyState.setText("");
	    mTotalCount = 0;
		if (mIsRfidTagSpeed) {
			mRfidTpsCount = 0;
			mRfidTpsLastTime = 0;
			txtTagSpeed.setText(String.format(Locale.US, "0.0 tps"));
		}
		if (mRfidLimitedTagCount > 0) {
			mIsRfidLimitedTagCount = false;
			mIsRfidMatchLimitedTagCount = false;
			txtRfidLimitedTagTime.setText(String.format(Locale.US, "00:00:00.000"));
		}
		txtCount.setText(String.format(Locale.US, "%d", adpData.getItemCount()));
		txtTotalCount.setText(String.format(Locale.US, "%d", mTotalCount));

		ATLog.i(TAG, 0x03, "INFO. clear()");
	}

	/**
	 * Applies per-tab visibility for the selected tab. The RFID and barcode tabs show the data
	 * list and action row. The key tab shows the key list and makes the action row INVISIBLE, so
	 * it keeps its space. An unknown position only logs an error.
	 */
	private void displayOperationMode() {
		switch (mTabLayout.getSelectedTabPosition()) {
			case POS_RFID : {
				relativeSaveList.setVisibility(View.VISIBLE);
				rvKey.setVisibility(View.GONE);
				rvData.setVisibility(View.VISIBLE);
				linearAction.setVisibility(View.VISIBLE);
				linearData.setVisibility(View.VISIBLE);
				linearKey.setVisibility(View.GONE);
				if (mIsRfidTagSpeed) txtTagSpeed.setVisibility(View.VISIBLE);
				else txtTagSpeed.setVisibility(View.GONE);
				txtBarcodeRestart.setVisibility(View.GONE);
				if (mRfidLimitedTagCount > 0) linearLimitedTagCount.setVisibility(View.VISIBLE);
				else linearLimitedTagCount.setVisibility(View.GONE);
				synchronized (mBatteryLock) {
					if (mIsBatteryLogging) linearBatteryLoggingOnOff.setVisibility(View.VISIBLE);
					else linearBatteryLoggingOnOff.setVisibility(View.GONE);
					// Unchecking the battery switch on each tab change ends a running log through
					// onCheckedChanged. Calling setChecked with the value the switch already has
					// notifies no listener.
					swtBatteryLoggingOnOff.setChecked(false);
				}
				if (mIsRFIDCWEnabled) linearCarrierWave.setVisibility(View.VISIBLE);
				else linearCarrierWave.setVisibility(View.GONE);
			}
			break;
			case POS_BARCODE : {
				relativeSaveList.setVisibility(View.VISIBLE);
				rvKey.setVisibility(View.GONE);
				rvData.setVisibility(View.VISIBLE);
				linearAction.setVisibility(View.VISIBLE);
				linearData.setVisibility(View.VISIBLE);
				linearKey.setVisibility(View.GONE);
				txtTagSpeed.setVisibility(View.GONE);
				if (mBarcodeRestartTime > 0) txtBarcodeRestart.setVisibility(View.VISIBLE);
				else txtBarcodeRestart.setVisibility(View.GONE);
				linearLimitedTagCount.setVisibility(View.GONE);
				synchronized (mBatteryLock) {
					if (mIsBatteryLogging) linearBatteryLoggingOnOff.setVisibility(View.VISIBLE);
					else linearBatteryLoggingOnOff.setVisibility(View.GONE);
					swtBatteryLoggingOnOff.setChecked(false);
				}
				if (mIsRFIDCWEnabled) {
					// Leaving the RFID tab unchecks the carrier wave switch, whose listener sends
					// carrier wave off, and hides its row.
					swtRFIDCarrierWaveOnOff.setChecked(false);
					linearCarrierWave.setVisibility(View.GONE);
				}
			}
			break;
			case POS_KEY : {
				relativeSaveList.setVisibility(View.GONE);
				rvKey.setVisibility(View.VISIBLE);
				rvData.setVisibility(View.GONE);
				linearAction.setVisibility(View.INVISIBLE);
				linearData.setVisibility(View.GONE);
				linearKey.setVisibility(View.VISIBLE);
				txtTagSpeed.setVisibility(View.GONE);
				txtBarcodeRestart.setVisibility(View.GONE);
				linearLimitedTagCount.setVisibility(View.GONE);
				synchronized (mBatteryLock) {
					swtBatteryLoggingOnOff.setChecked(false);
					linearBatteryLoggingOnOff.setVisibility(View.GONE);
				}
				if (mIsRFIDCWEnabled) {
					swtRFIDCarrierWaveOnOff.setChecked(false);
					linearCarrierWave.setVisibility(View.GONE);
				}
			}
			break;
			default: {
				ATLog.e(TAG, "ERROR. displayOperationMode() - Failed to change display operation mode");
				return;
			}
		}
		ATLog.i(TAG, 0x03, "INFO. displayOperationMode() - [%d]", mTabLayout.getSelectedTabPosition());
	}

	/* reader listener */

	@Override
	public void onReaderStateChanged(final ATEAReader reader, ConnectState state, Object o) {
		//Proc Battery Log
		if (state == ConnectState.Disconnected && mIsBatteryLogging && swtBatteryLoggingOnOff.isChecked()) {
			// A disconnect during an active log with the switch on is written into the log as a
			// message.
			mBatteryLog.setMessage("Device is disconnected");
		}
		ATLog.i(TAG, 0x03, "EVENT. onReaderStateChanged([%s], %s)", reader, state);
	}

	@Override
	public void onReaderActionChanged(final ATEAReader reader, ResultCode res, ActionState action, Object o) {
		// A failed action change shows the code and enables widgets again, leaving the button
		// label and counters as they were.
		if (res != ResultCode.NoError) {
			ATLog.e(TAG, "ERROR. onReaderActionChanged([%s], %s, %s) - Failed to action changed [%s]", reader, res, action, res);
			showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_changed_action), res));
			enableWidgets(true);
			return;
		}
		if (action == ActionState.Stop) {
			txtCount.setText(String.format(Locale.US, "%d", adpData.getItemCount()));
			txtTotalCount.setText(String.format(Locale.US, "%d", mTotalCount));
			// Tag speed starts from zero on the next run, so each run's rate is measured from its
			// own first read.
			if (mIsRfidTagSpeed) {
				mRfidTpsCount = 0;
				mRfidTpsLastTime = 0;
			}
	        // In the restart loop, each Stop schedules the next decode mBarcodeRestartTime ms
	        // later on mHandler. The button keeps its stop label until the loop ends.
	        if (mBarcodeRestartTime > 0 && mIsBarcodeRestart) mHandler.postDelayed(mRestartBarcodeScanProc, mBarcodeRestartTime);
	        if (!mIsBarcodeRestart) {
	        	btnAction.setText(R.string.action_start);
				enableWidgets(true);
	        }
			// After the limit was reached, the elapsed time is shown again from the stored start
			// and end times.
			if (mRfidLimitedTagCount > 0 && mIsRfidMatchLimitedTagCount) updateLimtedTagTime();
		} else {
			// Each non-Stop state of a successful action change re-arms limited counting and
			// restarts the timer. This also covers runs not started through action().
			if (mRfidLimitedTagCount > 0) {
				mIsRfidLimitedTagCount = true;
				mIsRfidMatchLimitedTagCount = false;
				mTagStartingTime = System.currentTimeMillis();
				txtRfidLimitedTagTime.setText(String.format(Locale.US, "00:00:00.000"));
			}
			btnAction.setText(R.string.action_stop);
			enableWidgets(true);
		}
		ATLog.i(TAG, 0x03, "EVENT. onReaderActionChanged([%s], %s, %s)", reader, res, action);
	}

	@Override
	public void onReaderReadTag(final ATEAReader reader, final String epc, Object o) {
		// Once the adapter already holds at least the limit, the read is dropped and stop is sent
		// again. This catches reads that arrive after the limit was hit but before the reader
		// stops. A failed stop only shows the error.
		if (mRfidLimitedTagCount > 0) {
			if (adpData.getItemCount() >= mRfidLimitedTagCount) {
				ResultCode res = ResultCode.NoError;

				res = getReader().getRfidUhf().stop();
				if (res != ResultCode.NoError) {
					ATLog.e(TAG, "ERROR. onReaderReadTag() - Failed to stop operation [%s] for rfid", res);
					showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_stop_action), res));
					enableWidgets(true);
				}
				return;
			}
		}

		long tick = System.currentTimeMillis();
		double tps = 0.0f;
		double rssi = 0.0f;
		double phase = 0.0f;
		double freq = 0.0f;

		// RSSI, phase and frequency come only when the callback passes a TagExtParam. Without one,
		// all three stay 0.
		if (o != null) {
			TagExtParam param = (TagExtParam) o;
			rssi = param.getRssiD();
			phase = param.getPhaseD();
			freq = param.getFrequencyD();
		}

		adpData.add(epc, "", rssi, phase, freq);

		mTotalCount++;
	    txtCount.setText(String.format(Locale.US, "%d", adpData.getItemCount()));
	    txtTotalCount.setText(String.format(Locale.US, "%d", mTotalCount));

		if (mRfidLimitedTagCount > 0) {
			if (mIsRfidLimitedTagCount) {
				// The exact equality fires once per run. With a limit of 10, the 10th item stamps
				// the end time, updates the display and sends stop. The counting flag is cleared,
				// so a later read cannot fire it again.
				if (adpData.getItemCount() == mRfidLimitedTagCount) {
					mIsRfidLimitedTagCount = false;
					mIsRfidMatchLimitedTagCount = true;
					mTagEndingTime = System.currentTimeMillis();

					updateLimtedTagTime();

					ResultCode res = ResultCode.NoError;

					res = getReader().getRfidUhf().stop();
					if (res != ResultCode.NoError) {
						ATLog.e(TAG, "ERROR. onReaderReadTag() - Failed to stop operation [%s] for rfid", res);
						showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_stop_action), res));
						enableWidgets(true);
						return;
					}
				}
			}
		}
		// Rate is the number of reads since the run's first read divided by elapsed seconds. The
		// first read only stamps the time and shows 0.00 tps. For example, the 5th read 2000 ms
		// after the first gives 5 / 2.0 = 2.50 tps, with the first read included in the count.
		if (mIsRfidTagSpeed) {
			mRfidTpsCount++;
			if (mRfidTpsLastTime == 0) mRfidTpsLastTime = tick;
			else {
				double diff = (tick - mRfidTpsLastTime) / TPS_TIME_SECOND;
				tps = mRfidTpsCount / diff;
			}
			txtTagSpeed.setText(String.format(Locale.US, "%.2f tps", tps));
			ATLog.i(TAG, 0x03, "EVENT. onReaderReadTag([%s], [%s], [%.2f, %.2f, %.3f]) - [%.02f tps]", reader, epc, rssi, phase, freq, tps);
		} else {
			ATLog.i(TAG, 0x03, "EVENT. onReaderReadTag([%s], [%s], [%.2f, %.2f, %.3f])", reader, epc, rssi, phase, freq);
		}
	}

	@Override
	public void onReaderAccessResult(final ATEAReader reader, ResultCode res, ActionState action, String epc, String data, Object o) {
		// Access results are only logged on this screen. RSSI and phase stay 0 without a
		// TagExtParam.
		double rssi = 0.0;
		double phase = 0.0;

		if (o != null) {
			TagExtParam param = (TagExtParam) o;
			rssi = param.getRssiD();
			phase = param.getPhaseD();
		}

		ATLog.i(TAG, 0x03, "EVENT. onReaderAccessResult([%s], [%s], %s, [%s], [%s], [%.2f, %.2f])", reader, res, action, epc, data, rssi, phase);
	}

	@Override
	public void onReaderReadBarcode(final ATEAReader reader, BarcodeType type, String barcode, String format, Object o) {

		// Barcodes go into the same list and counters as tags. The tag-count limit never applies
		// to them.
		adpData.add(type, barcode, format);

		mTotalCount++;
	    txtCount.setText(String.format(Locale.US, "%d", adpData.getItemCount()));
	    txtTotalCount.setText(String.format(Locale.US, "%d", mTotalCount));
		ATLog.i(TAG, 0x03, "EVENT. onReaderReadBarcode([%s], %s, [%s], [%s])", reader, type, barcode, format);
	}

	@Override
	public void onReaderOperationModeChanged(final ATEAReader reader, OperationMode mode, Object o) {
		// Keeps the selected tab in line with a mode the reader reports. select() on a different
		// tab runs onTabSelected, which sets that mode on the reader again. The layout is then
		// applied here in every case, unknown modes included.
		switch (mode) {
			case Normal:
				if (mTabLayout.getSelectedTabPosition() != POS_RFID) {
					mTabLayout.setScrollPosition(POS_RFID, 0.0f, true);
					mTabLayout.getTabAt(0).select();
				}
				break;
			case Barcode:
				if (mTabLayout.getSelectedTabPosition() != POS_BARCODE) {
					mTabLayout.setScrollPosition(POS_BARCODE, 0.0f, true);
					mTabLayout.getTabAt(1).select();
				}
				break;
			case KeyEventOnly:
				if (mTabLayout.getSelectedTabPosition() != POS_KEY) {
					mTabLayout.setScrollPosition(POS_KEY, 0.0f, true);
					mTabLayout.getTabAt(2).select();
				}
				break;
			default:
				ATLog.e(TAG, "ERROR. onReaderOperationModeChanged([%s], %s) - Failed to unknown operation mode", reader, mode);
				break;
		}

		displayOperationMode();
		ATLog.i(TAG, 0x03, "EVENT. onReaderOperationModeChanged([%s], %s)", reader, mode);
	}
	
	@Override
	public void onReaderPowerGainChanged(final ATEAReader reader, int power, Object o) {
		ATLog.i(TAG, 0x03, "EVENT. onReaderPowerGainChanged([%s], %d)", reader, power);
	}

	@Override
	public void onReaderBatteryState(final ATEAReader reader, int level, Object o) {
		//Proc Battery Log
		synchronized (mBatteryLock) {
			// Each level is logged only while logging is enabled and its switch is on. For a
			// discharging session, level 0 ends it the first time it is seen: the level, the
			// elapsed time since mStartTime and a media refresh are written, and the running
			// operation is stopped with the switch unchecked only if the reader is still active.
			if (mIsBatteryLogging) {
					if (swtBatteryLoggingOnOff.isChecked()) {
						if (mIsBatteryDischarging) {
							if (level == 0) {
								if (0 == mEndTime) {
                                    mBatteryLog.setBatteryValue(level);
									mEndTime = System.currentTimeMillis();
									String strElapseTime = TimeUtil.convertMilliTickToTimeString(TimeUtil.diffCurrentTime(mStartTime, mEndTime));
                                    mBatteryLog.setMessageWithoutTime("[Discharging Elapse Time] " + strElapseTime);
                                    mBatteryLog.refreshMedia();
									if (reader.getAction() != ActionState.Stop) {
										if (mTabLayout.getSelectedTabPosition() == POS_RFID) reader.getRfidUhf().stop();
										else if (mTabLayout.getSelectedTabPosition() == POS_BARCODE) reader.getBarcode().stop();

										//Stop Battery Log
										swtBatteryLoggingOnOff.setChecked(false);
									}
								}
							} else {
                                mBatteryLog.setBatteryValue(level);
                            }
						} else {
							// A charging session ends at level 100. The first time it is seen, the
							// level and the elapsed charging time are written, media is refreshed
							// and the switch is unchecked. Every other level is simply appended.
							if (level == 100) {
								if (0 == mEndTime) {
                                    mBatteryLog.setBatteryValue(level);
									mEndTime = System.currentTimeMillis();
									String strElapseTime = TimeUtil.convertMilliTickToTimeString(TimeUtil.diffCurrentTime(mStartTime, mEndTime));
                                    mBatteryLog.setMessageWithoutTime("[Charging Elapse Time] " + strElapseTime);
                                    mBatteryLog.refreshMedia();

									//Stop Battery Log
									swtBatteryLoggingOnOff.setChecked(false);
								}
							} else {
                                mBatteryLog.setBatteryValue(level);
                            }
						}
					}

			}
		}
		ATLog.i(TAG, 0x03, "EVENT. onReaderBatteryState([%s], %d)", reader, level);
	}

	@Override
	public void onReaderKeyChanged(final ATEAReader reader, KeyType key, KeyState state, Object o) {
	    // Key events are listed and shown only while the key tab is selected, and they are logged
	    // on any tab.
	    if (mTabLayout.getSelectedTabPosition() == POS_KEY) {
			adpKey.add(key.toString(), state.toString());
	        txtKeyType.setText(key.toString());
	        txtKeyState.setText(state.toString());
	    }
		ATLog.i(TAG, 0x03, "EVENT. onReaderKeyChanged([%s], %s, %s)", reader, key, state);
	}

	private void updateLimtedTagTime() {
		// Splits the gap into hours, minutes, seconds and milliseconds. For example, 3723456 ms
		// gives 456 ms, 3723 s % 60 = 3 s, 62 min % 60 = 2 min and 1 h, shown as 01:02:03.456.
		// Hours do not wrap.
		long gap = mTagEndingTime - mTagStartingTime;
		long msecLimited = gap % 1000;
		long secLimited = gap / 1000 % 60;
		long minLimited = gap / 1000 / 60 % 60;
		long hourLimited = gap / 60 / 60 / 1000;
		txtRfidLimitedTagTime.setText(String.format(Locale.US, "%02d:%02d:%02d.%03d", hourLimited, minLimited, secLimited, msecLimited));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		//TAB
		mTabLayout = (TabLayout) mView.findViewById(R.id.tab_layout_inventory);
		// Tabs are added in POS_RFID, POS_BARCODE, POS_KEY order. TabLayout selects the first tab
		// added, and loadedProperties relies on that for the RFID case.
		mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_rfid));
		mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_barcode));
		mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_key_event));
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Maps each tab to a reader operation mode. If the reader rejects the mode, the
				// layout is left unchanged while the tab itself stays selected.
				OperationMode mode = OperationMode.Normal;

				switch (tab.getPosition()) {
					case POS_RFID :
						mode = OperationMode.Normal;
						break;
					case POS_BARCODE :
						mode = OperationMode.Barcode;
						break;
					case POS_KEY :
						mode = OperationMode.KeyEventOnly;
						break;
				}
				try {
					getReader().setOperationMode(mode);
				} catch (ATException e) {
					ATLog.e(TAG, "ERROR. $addOnTabSelectedListener.onTabSelected(%d) - Failed to set operation mode", tab.getPosition());
					return;
				}

				displayOperationMode();
				ATLog.i(TAG, 0x03, "INFO. $addOnTabSelectedListener.onTabSelected(%d)", tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				ATLog.i(TAG, 0x03, "INFO. $addOnTabSelectedListener.onTabUnselected(%d)", tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				ATLog.i(TAG, 0x03, "INFO. $addOnTabSelectedListener.onTabReselected(%d)", tab.getPosition());
			}
		});

		/* linearSaveList */
		relativeSaveList = (RelativeLayout) mView.findViewById(R.id.linear_save_list);

		btnSaveList = (Button) mView.findViewById(R.id.action_save_list);
		btnSaveList.setOnClickListener(this);
		btnSaveAsList = (Button) mView.findViewById(R.id.action_save_as_list);
		btnSaveAsList.setOnClickListener(this);

		/* Data List */
		RecyclerDividerDecoration decoDivider = new RecyclerDividerDecoration(getActivity());
		// The divider's left margin equals the data type column width plus its split width, so the
		// line starts under the data text.
		decoDivider.setLeftMargin((int) (getResources().getDimension(R.dimen.item_data_list_data_type_width) + getResources().getDimension(R.dimen.item_data_list_data_type_width_split)));
		rvData = (RecyclerView) mView.findViewById(R.id.data_list);
		adpData = new DataListAdapter(getActivity());
		adpData.setOnItemLongClickListener(this);
		rvData.setAdapter(adpData);
		rvData.addItemDecoration(decoDivider);
		rvData.setItemAnimator(new DefaultItemAnimator());

		/* Key List */
		rvKey = (RecyclerView) mView.findViewById(R.id.key_list);
		adpKey = new KeyListAdapter(getActivity());
		rvKey.setAdapter(adpKey);
		rvKey.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		rvKey.setItemAnimator(new DefaultItemAnimator());

		/* count */
		txtNameLimitedTagCount = (TextView)mView.findViewById(R.id.name_limited_tag_count);
		txtNameTagTotalCount = (TextView)mView.findViewById(R.id.name_tag_total_count);
		txtCount = (TextView) mView.findViewById(R.id.count);
		txtTotalCount = (TextView) mView.findViewById(R.id.total_count);
		txtNameKeyType = (TextView) mView.findViewById(R.id.name_key_type);
		txtKeyType = (TextView) mView.findViewById(R.id.key_type);
		txtNameKeyState = (TextView) mView.findViewById(R.id.name_key_state);
	    txtKeyState = (TextView) mView.findViewById(R.id.key_state);
		txtTagSpeed = (TextView) mView.findViewById(R.id.tag_speed);
		txtBarcodeRestart = (TextView) mView.findViewById(R.id.barcode_restart);
		if (mIsRfidTagSpeed) txtTagSpeed.setVisibility(View.VISIBLE);
		else txtTagSpeed.setVisibility(View.GONE);
		txtRfidLimitedTagCount = (TextView)mView.findViewById(R.id.rfid_limited_tag_count);
		txtRfidLimitedTagTime = (TextView)mView.findViewById(R.id.rfid_limited_tag_time);

		/* linear */
		linearAction = (LinearLayout) mView.findViewById(R.id.linear_action);
		linearData = (LinearLayout) mView.findViewById(R.id.linear_tags);
		linearKey = (LinearLayout) mView.findViewById(R.id.linear_key);
		linearLimitedTagCount = (LinearLayout)mView.findViewById(R.id.linear_rfid_limited_tag_count);
		if (mRfidLimitedTagCount > 0) linearLimitedTagCount.setVisibility(View.VISIBLE);
		else linearLimitedTagCount.setVisibility(View.GONE);

		// The key tab, the third child of the tab strip, is shown only when isATS100 or isATS200
		// returns true, together with the key list. Otherwise it and the key list stay hidden.
		if (isATS100() || isATS200()) {
			((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
			rvKey.setVisibility(View.VISIBLE);
			linearData.setVisibility(View.GONE);
	    } else {
			((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			rvKey.setVisibility(View.GONE);
			linearData.setVisibility(View.VISIBLE);
	    }

		/* Battery Log */
		synchronized (mBatteryLock) {
			linearBatteryLoggingOnOff = (LinearLayout) mView.findViewById(R.id.linear_rfid_battery_logging_on_off);
			swtBatteryMode = (Switch)mView.findViewById(R.id.swt_battery_log_mode);
			swtBatteryMode.setOnCheckedChangeListener(this);
			txtBatteryLogFile = (TextView) mView.findViewById(R.id.txt_battery_log_file);
			linearBatteryInterval = (LinearLayout) mView.findViewById(R.id.linear_battery_interval);
			txtNameBatteryInterval = (TextView)mView.findViewById(R.id.txt_name_battery_interval);
			txtValueBatteryInterval = (TextView)mView.findViewById(R.id.txt_value_battery_interval);
			txtValueBatteryInterval.setOnClickListener(this);

			if (mIsBatteryLogging) linearBatteryLoggingOnOff.setVisibility(View.VISIBLE);
			else linearBatteryLoggingOnOff.setVisibility(View.GONE);
		}
		swtBatteryLoggingOnOff = (Switch) mView.findViewById(R.id.swt_battery_logging_on_off);
		swtBatteryLoggingOnOff.setOnCheckedChangeListener(this);
		swtBatteryLoggingOnOff.setChecked(false);

        linearCarrierWave = (LinearLayout) mView.findViewById(R.id.linear_carrier_wave);
		swtRFIDCarrierWaveOnOff = (Switch) mView.findViewById(R.id.swt_cw_enable);
		swtRFIDCarrierWaveOnOff.setOnCheckedChangeListener(this);
		swtRFIDCarrierWaveOnOff.setChecked(false);
		if (mIsRFIDCWEnabled) linearCarrierWave.setVisibility(View.VISIBLE);
		else linearCarrierWave.setVisibility(View.GONE);

		/* button */
	    btnAction = (Button) mView.findViewById(R.id.action);
	    btnAction.setOnClickListener(this);
	    btnClear = (Button) mView.findViewById(R.id.clear);
	    btnClear.setOnClickListener(this);
	    btnSetting = (Button) mView.findViewById(R.id.setting);
	    btnSetting.setOnClickListener(this);
		// These dialogs are created once and reused. dlgBatteryInterval also holds the interval
		// value that loadingProperties fills and onBatteryInterval saves.
		dlgBarocdeDataFormat = new EnumListDialog(DataFormat.values());
		dlgSaveAsList = new SaveFileDialog();
		dlgBatteryInterval = new NumberUnitDialog(getResources().getString(R.string.unit_ms));

		/* Handler */
        mHandler = new Handler();
        
		ATLog.i(TAG, 0x03, "INFO. initView()");

	}
	
	@Override
	protected void exitView() {
		// Shutdown runs in this order: the wait dialog is hidden, the restart loop is cancelled, a
		// running RFID action is stopped, and the RFID stop is waited on before the barcode stop,
		// which is sent only while connected.
		WaitDialog.hide();
		if (mIsBarcodeRestart) stopBarcodeRestart();
		if (getReader().getAction() != ActionState.Stop) {
			if (getReader().getRfidUhf() != null) {
				getReader().getRfidUhf().stop();

				// Polls every 50 ms until the reader reports Stop or leaves the Connected state,
				// blocking the calling thread. An interrupt is only logged, and the wait
				// continues.
				while (getReader().getAction() != ActionState.Stop && getReader().getState() == ConnectState.Connected) {
					try {
						ATLog.i(TAG, 0x03, "exitView() - wait for action stop.");
						Thread.sleep(50);
					} catch (InterruptedException e) {
						ATLog.e(TAG, e, "exitView() - Failed to sleep for thread");
					}
				}
			}
			if (getReader().getBarcode() != null)
				if (getReader().getState() == ConnectState.Connected)
					getReader().getBarcode().stop();
		}
		/* Battery Log */
		synchronized (mBatteryLock) {
			// Logging and discharging mode are switched off for this view, and any open log is
			// de-initialized. loadingProperties reads the stored setting again next time.
			if (mIsBatteryLogging) {
                mIsBatteryDischarging = false;
				mIsBatteryLogging = false;
				if (mBatteryLog != null) {
					mBatteryLog.deInitialize();
				}
			}
		}
		ATLog.i(TAG, 0x03, "INFO. exitView()");
	}

	@Override
	protected void enableWidgets(boolean enabled) {
		// Most controls follow mIsEnabled from the base class, while the lists, counters and
		// action button follow the argument directly. Tabs are enabled only for modules the reader
		// has, save buttons only when the list is not empty, and the mode switch and interval row
		// stay locked while a battery log runs.
		super.enableWidgets(enabled);
		
	    mTabLayout.setEnabled(mIsEnabled);
		if (getReader() != null) {
			((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(POS_RFID).setEnabled(mIsEnabled && getReader().getRfidUhf() != null);
			((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(POS_BARCODE).setEnabled(mIsEnabled && getReader().getBarcode() != null);
			((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(POS_KEY).setEnabled(mIsEnabled);
		}
		relativeSaveList.setEnabled(mIsEnabled);
	    btnSaveList.setEnabled(mIsEnabled && !adpData.isEmpty());
		btnSaveAsList.setEnabled(mIsEnabled && !adpData.isEmpty());
	    rvData.setEnabled(enabled);
	    rvKey.setEnabled(enabled);
	    linearAction.setEnabled(mIsEnabled);
	    /* Battery Log */
		txtBatteryLogFile.setEnabled(mIsEnabled);
		txtNameBatteryInterval.setEnabled(mIsEnabled);
		txtValueBatteryInterval.setEnabled(mIsEnabled);

		txtNameLimitedTagCount.setEnabled(mIsEnabled);
		txtNameTagTotalCount.setEnabled(mIsEnabled);
	    txtCount.setEnabled(enabled);
	    txtTotalCount.setEnabled(enabled);
	    txtNameKeyType.setEnabled(enabled);
	    txtKeyType.setEnabled(enabled);
	    txtNameKeyState.setEnabled(enabled);
	    txtKeyState.setEnabled(enabled);
		txtTagSpeed.setEnabled(enabled);
		txtBarcodeRestart.setEnabled(enabled);
		txtRfidLimitedTagCount.setEnabled(enabled);
		txtRfidLimitedTagTime.setEnabled(enabled);
		/* Battery Log */
		swtBatteryLoggingOnOff.setEnabled(mIsEnabled);
		swtBatteryMode.setEnabled(mIsEnabled && !swtBatteryLoggingOnOff.isChecked());
		linearBatteryInterval.setEnabled(mIsEnabled && !swtBatteryLoggingOnOff.isChecked());
        // The carrier wave switch ignores both flags and follows only mIsRFIDCWEnabled.
        swtRFIDCarrierWaveOnOff.setEnabled(mIsRFIDCWEnabled);

        btnAction.setEnabled(enabled);
	    btnClear.setEnabled(mIsEnabled);
	    btnSetting.setEnabled(mIsEnabled);
	    
	    ATLog.i(TAG, 0x03, "INFO. enableWidgets(%s)", enabled);
	}

	/**
	 * Writes the list through asyncWork to a file named after the current time in the "List"
	 * folder. Widgets are disabled before the work is queued.
	 */
	private void onSaveList() {
		enableWidgets(false);
		asyncWork(R.string.msg_saving_list, R.string.msg_fail_saving_list, true, new ActionWork() {
			
			@Override
			public boolean onWork() {
				SimpleDateFormat sdf;
				
				// From API level R, the time part uses dots (HH.mm.ss) instead of colons, so the
				// file name carries no colon there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					sdf = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss", Locale.US);
				}else{
					sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);
				}
				String timeAsFileName = String.format(Locale.US, "%s_list.txt", sdf.format(new Date(System.currentTimeMillis())));
				CSVWriter writer = new CSVWriter("List", timeAsFileName, (char) mFileDataSeperatorType);
				boolean errorOtg = false;

				/* open */
				if (writer.open()) {
						// One array is reused for every row and sized to the enabled columns,
						// which fill from the left in index, data, count order. For example, with
						// index and count enabled the array has two slots, and row 3 writes "3"
						// and then its count. Count is last, so its slot index is not advanced.
						String[] lines = new String[mFileDataFormatType.getUsedCount()];
						for (int i = 0; i < adpData.getItemCount(); i++) {
							int cnt = 0;

							// 0: index, 1: data, 2: data count
							if (mFileDataFormatType.getUsed(0)) {
								lines[cnt++] = String.valueOf(i + 1);
							}
							if (mFileDataFormatType.getUsed(1)) {
								lines[cnt++] = adpData.getData(i);
							}
							if (mFileDataFormatType.getUsed(2)) {
								lines[cnt] = String.valueOf(adpData.getDataCount(i));
							}

							// A write failure ends the loop, shows the save error and makes the
							// work return false.
							if (!writer.write(lines)) {
								ATLog.e(TAG, "ERROR. onSaveList().onWork() - Failed to write list");
								errorOtg = true;
								break;
							}
						}
						if (errorOtg) {
							showErrorMessage(String.format(Locale.US, "%s", getString(R.string.msg_fail_saving_list)));
							return false;
						}
						/* close */
						if (!writer.close()) {
							ATLog.e(TAG, "ERROR. onSaveList().onWork() - Failed to close file");
							return false;
						}
						writer.refreshMedia(getActivity());
						return true;
				} else {
					ATLog.e(TAG, "ERROR. onSaveList().onWork() - Failed to open file");
				}

				return false;
			}
		});
		ATLog.i(TAG, 0x03, "INFO. onSaveList()");
	}
	
	/**
	 * Uses the same row layout as onSaveList, but the file comes from the save-as dialog. In this
	 * method, cancelling the dialog is the path that enables widgets again.
	 */
	private void onSaveAsList() {
		enableWidgets(false);
		
		dlgSaveAsList.showDialog(getActivity(), R.string.save_as, new BaseDialog.IValueChangedListener() {

			@Override
			public void onValueChanged(BaseDialog dialog) {
				asyncWork(R.string.msg_saving_list, R.string.msg_fail_saving_list, true, new ActionWork() {
				
					@Override
					public boolean onWork() {
						// The file chosen in the dialog replaces the time-based name, with the
						// same separator as onSaveList.
						CSVWriter writer = new CSVWriter(dlgSaveAsList.getFile(), (char) mFileDataSeperatorType);
						boolean errorOtg = false;
					
						if (writer.open()) {
							String[] lines = new String[mFileDataFormatType.getUsedCount()];
							
							for (int i = 0; i < adpData.getItemCount(); i++) {
								int cnt = 0;

								// 0: index, 1: data, 2: data count
								if (mFileDataFormatType.getUsed(0)) {
									lines[cnt++] = String.valueOf(i + 1);
								}
								if (mFileDataFormatType.getUsed(1)) {
									lines[cnt++] = adpData.getData(i);
								}
								if (mFileDataFormatType.getUsed(2)) {
									lines[cnt] = String.valueOf(adpData.getDataCount(i));
								}

								if (!writer.write(lines)) {
									ATLog.e(TAG, "ERROR. onSaveList().onWork() - Failed to write list");
									errorOtg = true;
									break;
								}
							}
							if (errorOtg) {
								showErrorMessage(String.format(Locale.US, "%s", getString(R.string.msg_fail_saving_list)));
								return false;
							}
							/* close */
							if (!writer.close()) {
								ATLog.e(TAG, "ERROR. onSaveAsList().onWork() - Failed to close file");
								return false;
							}
							writer.refreshMedia(getActivity());
							return true;
						} else {
							ATLog.e(TAG, "ERROR. onSaveAsList().onWork() - Failed to open file");
						}
						return false;
					}
				});
			}
		},  new BaseDialog.ICancelListener() {
			
			@Override
			public void onCanceled(BaseDialog dialog) {
				enableWidgets(true);
			}

		});
		ATLog.i(TAG, 0x03, "INFO. onSaveAsList()");
	}
	
	/**
	 * Sends the chosen interval to the reader, updates the label and stores it as BATTERY_INTERVAL
	 * for the device. Any exception shows an error and restores the dialog's previous value. The
	 * finally enables widgets on every path, including the early returns when the USB device item
	 * cannot be read.
	 */
	private void onBatteryInterval() {
		enableWidgets(false);

		dlgBatteryInterval.showDialog(this.getActivity(), R.string.battery_interval, new BaseDialog.IValueChangedListener() {
			@Override
			public void onValueChanged(BaseDialog dialog) {
				try {
					getReader().setCheckInterval(dlgBatteryInterval.getValue());
					txtValueBatteryInterval.setText(String.format(Locale.US, "%d %s", dlgBatteryInterval.getValue(), getResources().getString(R.string.unit_ms)));

					// USB connections look settings up by the saved USB device item, and other
					// connections by the reader's device type and address. The same split repeats
					// for every setting in loadingProperties and completeSetting.
					if (getReader().getTransport().getConnectType() == ConnectType.USB) {
						DeviceItem item = null;
						try {
							item = GlobalData.DataManager.getUsbDeviceInfo();
						} catch (NullPointerException e) {
							ATLog.e(TAG, e, "ERROR. onBatteryInterval() - Failed to found usb device item");
							return;
						} catch (SQLiteException e) {
							ATLog.e(TAG, e, "ERROR. onBatteryInterval() - Failed to found usb device item");
							return;
						}
						GlobalData.putDeviceConfig(item.getType(), item.getAddress(), "BATTERY_INTERVAL", dlgBatteryInterval.getValue());
					} else {
						GlobalData.putDeviceConfig(getReader().getDeviceType(), getReader().getAddress(), "BATTERY_INTERVAL", dlgBatteryInterval.getValue());
					}
				} catch (Exception e) {
					ATLog.e(TAG, e, "ERROR. onBatteryInterval() - Failed to set battery interval [%d]", dlgBatteryInterval.getValue());
					showErrorMessage(String.format(Locale.US, "%s", getString(R.string.msg_fail_save_battery_time)));
					dlgBatteryInterval.restoreValue();
				} finally {
					enableWidgets(true);
				}
			}
		}, new BaseDialog.ICancelListener() {
			@Override
			public void onCanceled(BaseDialog baseDialog) {
				enableWidgets(true);
			}
		});

		ATLog.i(TAG, 0x03, "INFO. onBatteryInterval()");
	}

	@Override
	protected boolean loadingProperties() {
		mTotalCount = 0;

		try {
			mOperationMode = getReader().getOperationMode();
		} catch (ATException e) {
			ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to load operation mode");
			mLoadingError = new ATException(e.getCode());
			return false;
		}
		switch (mOperationMode) {
			case Normal:
			case Barcode:
			case KeyEventOnly:
				break;
			default: {
				ATLog.e(TAG, "ERROR. loadingProperties() - Failed to load unknown operation mode");
				return false;
			}
		}

		// A reader with neither an RFID nor a barcode module fails loading, as no tab could work.
		if (getReader().getRfidUhf() == null && getReader().getBarcode() == null) {
			ATLog.e(TAG, "ERROR. loadingProperties() - Failed to get rfid and barcode instance");
			return false;
		}

		try {
			if (getReader().getTransport().getConnectType() == ConnectType.USB) {
				DeviceItem item = null;
				try {
					item = GlobalData.DataManager.getUsbDeviceInfo();
				} catch (NullPointerException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				} catch (SQLiteException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				}
				// The casts unbox the stored Object. A null or a value of another type throws, and
				// the outer catch turns that into a load failure.
				mIsRfidTagSpeed = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "tag speed");

			} else {
				mIsRfidTagSpeed = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "tag speed");

			}
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get global data(%s)", "tag speed");
			mLoadingError = null;
			return false;
		}
		
		try {
			if (getReader().getTransport().getConnectType() == ConnectType.USB) {
				DeviceItem item = null;
				try {
					item = GlobalData.DataManager.getUsbDeviceInfo();
				} catch (NullPointerException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				} catch (SQLiteException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				}
				mIsDisplayPc = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "rfid tag display pc");

			} else {
				mIsDisplayPc = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "rfid tag display pc");

			}
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get global data(%s)", "rfid tag display pc");
			mLoadingError = null;
			return false;
		}

		try {
			if (getReader().getTransport().getConnectType() == ConnectType.USB) {
				DeviceItem item = null;
				try {
					item = GlobalData.DataManager.getUsbDeviceInfo();
				} catch (NullPointerException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				} catch (SQLiteException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				}
				mIsDisplayEpcAsciiString = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "rfid tag display epc ascii string");

			} else {
				mIsDisplayEpcAsciiString = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "rfid tag display epc ascii string");

			}
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get global data(%s)", "rfid tag display epc ascii string");
			mLoadingError = null;
			return false;
		}
		try{
			if (getReader().getTransport().getConnectType() == ConnectType.USB) {
				DeviceItem item = null;

				try {
					item = GlobalData.DataManager.getUsbDeviceInfo();
				} catch (NullPointerException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				} catch (SQLiteException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				}
				mFileDataFormatType.setValue((Integer) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_FORMAT"));
			}
			else {
				mFileDataFormatType.setValue((Integer) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_FORMAT"));
			}
		}
		catch (Exception e){
			ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get global data(%s)", "KEY_RFID_BARCODE_OPTION_FILE_DATA_FORMAT");
			mLoadingError = null;
			return false;
		}

		try{
			if (getReader().getTransport().getConnectType() == ConnectType.USB) {
				DeviceItem item = null;

				try {
					item = GlobalData.DataManager.getUsbDeviceInfo();
				} catch (NullPointerException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				} catch (SQLiteException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				}
				mFileDataSeperatorType = (Integer) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR_TYPE");
			}
			else {
				mFileDataSeperatorType = (Integer) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR_TYPE");
			}
		}
		catch (Exception e){
			ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get global data(%s)", "KEY_RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR_TYPE");
			mLoadingError = null;
			return false;
		}
		
		try {
			if (getReader().getTransport().getConnectType() == ConnectType.USB) {
				DeviceItem item = null;
				try {
					item = GlobalData.DataManager.getUsbDeviceInfo();
				} catch (NullPointerException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				} catch (SQLiteException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				}
				mBarcodeRestartTime = (int) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "restart time");

			} else {
				mBarcodeRestartTime = (int) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "restart time");

			}
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get global data(%s)", "restart time");
			mLoadingError = null;
			return false;
		}
		
		try {
			if (getReader().getTransport().getConnectType() == ConnectType.USB) {
				DeviceItem item = null;
				try {
					item = GlobalData.DataManager.getUsbDeviceInfo();
				} catch (NullPointerException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				} catch (SQLiteException e) {
					ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
					mLoadingError = null;
					return false;
				}
				mRfidLimitedTagCount = (int) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "LIMITED TAG COUNT");

			} else {
				mRfidLimitedTagCount = (int) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "LIMITED TAG COUNT");

			}
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get global data(%s)", "LIMITED TAG COUNT");
			mLoadingError = null;
			return false;
		}

		if (getReader().getRfidUhf() != null) {
			try {
				// Continuous mode is written and then read back, so the field holds the value the
				// module reports.
				getReader().getRfidUhf().setContinuousMode(mIsContinuousMode);
			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to set continuous mode [%s]", mIsContinuousMode);
				mLoadingError = new ATException(e.getCode());
				return false;
			}
			try {
				mIsContinuousMode = getReader().getRfidUhf().getContinuousMode();
			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to load continuous mode");
				mLoadingError = new ATException(e.getCode());
				return false;
			}
			try {
				mIsReportRssi = getReader().getRfidUhf().getReportRssi();
			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to load report rssi");
				mLoadingError = new ATException(e.getCode());
				return false;
			}
			// checkMask comes from the base class. A false result fails loading after the RFID
			// values above were already read.
			if (!checkMask()) {
				ATLog.e(TAG, "ERROR. loadingProperties() - Failed to check selection mask");
				return false;
			}
		}

		// Unless isATD100 returns true, the reader's action key is enabled during loading.
		if (!isATD100()) {
			try {
				getReader().setUseActionKey(true);
			} catch (ATException e) {
				ATLog.e(TAG, "ERROR. loadingProperties() - Failed to enabled key action");
				mLoadingError = new ATException(e.getCode());
				return false;
			}
		}
        try {
            if (getReader().getTransport().getConnectType() == ConnectType.USB) {
                DeviceItem item = null;
                try {
                    item = GlobalData.DataManager.getUsbDeviceInfo();
                } catch (NullPointerException e) {
                    ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
                    mLoadingError = null;
                    return false;
                } catch (SQLiteException e) {
                    ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
                    mLoadingError = null;
                    return false;
                }

                synchronized (mBatteryLock) {
                    mIsBatteryLogging = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "battery logging");
                }
            } else {
                synchronized (mBatteryLock) {
                    mIsBatteryLogging = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "battery logging");
                }
            }
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get global data(%s)", "battery logging");
            mLoadingError = null;
            return false;
        }


		// With logging on, the stored interval fills the dialog and is sent to the reader.
		// Otherwise the dialog takes the reader's current interval, so loadedProperties can show
		// it in the label in both cases.
		if (mIsBatteryLogging) {
			try {
				if (getReader().getTransport().getConnectType() == ConnectType.USB) {
					DeviceItem item = null;
					try {
						item = GlobalData.DataManager.getUsbDeviceInfo();
					} catch (NullPointerException e) {
						ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
						mLoadingError = null;
						return false;
					} catch (SQLiteException e) {
						ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to found usb device item");
						mLoadingError = null;
						return false;
					}
					int getCheckInterval = (int) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "BATTERY_INTERVAL");
					dlgBatteryInterval.setValue(getCheckInterval);
				} else {
					int getCheckInterval = (int) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "BATTERY_INTERVAL");
					dlgBatteryInterval.setValue(getCheckInterval);
				}

				getReader().setCheckInterval(dlgBatteryInterval.getValue());
			} catch (Exception e) {
				ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get global data(%s)", "BATTERY_INTERVAL");
				mLoadingError = null;
				return false;
			}
		}
		else{
			int getCheckInterval = getReader().getCheckInterval();
			dlgBatteryInterval.setValue(getCheckInterval);
		}

		ATLog.i(TAG, 0x03, "INFO. loadingProperties()");
		return true;
	}

	@Override
	protected void loadedProperties(boolean succeed) {
		// On success, tabs for modules the reader lacks are hidden and the tab for the loaded mode
		// is selected.
		if (succeed) {
			if (getReader().getRfidUhf() == null) {
				((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(POS_RFID).setVisibility(View.GONE);
			}
			if (getReader().getBarcode() == null) {
				((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(POS_BARCODE).setVisibility(View.GONE);
			}
			switch (mOperationMode) {
				case Normal:
					// Tab 0 is already selected after initView, so select() only reselects it and
					// onTabSelected does not run, which is why the layout is applied directly. For
					// the other modes, select() runs onTabSelected, which sets the mode and
					// applies the layout.
					mTabLayout.setScrollPosition(POS_RFID, 0.0f, true);
					mTabLayout.getTabAt(0).select();
					displayOperationMode();
					break;
				case Barcode:
					mTabLayout.setScrollPosition(POS_BARCODE, 0.0f, true);
					mTabLayout.getTabAt(1).select();
					break;
				case KeyEventOnly:
					mTabLayout.setScrollPosition(POS_KEY, 0.0f, true);
					mTabLayout.getTabAt(2).select();
					break;
			}
			txtCount.setText(String.format(Locale.US, "%d", adpData.getItemCount()));
			txtTotalCount.setText(String.format(Locale.US, "%d", mTotalCount));

			adpData.setReportRssi(mIsReportRssi);
			adpData.setDisplayPC(mIsDisplayPc);
			adpData.setDisplayEPCAsciiString(mIsDisplayEpcAsciiString);

			/* Battery Log */
			if (mIsBatteryLogging) linearBatteryLoggingOnOff.setVisibility(View.VISIBLE);
			else linearBatteryLoggingOnOff.setVisibility(View.GONE);
			if (mIsRFIDCWEnabled) linearCarrierWave.setVisibility(View.VISIBLE);
			else linearCarrierWave.setVisibility(View.GONE);

            txtValueBatteryInterval.setText(String.format(Locale.US, "%d %s", dlgBatteryInterval.getValue(), getResources().getString(R.string.unit_ms)));

            txtBarcodeRestart.setText(String.format(Locale.US, "Restart %d ms", mBarcodeRestartTime));
			txtRfidLimitedTagCount.setText(String.format(Locale.US, "%d", mRfidLimitedTagCount));
			txtRfidLimitedTagTime.setText(String.format(Locale.US, "00:00:00.000"));

			enableWidgets(true);
		} else {
			// On failure, all controls stay disabled.
			enableWidgets(false);
		}

		ATLog.i(TAG, 0x03, "INFO. loadedProperties()");
	}
	
	@Override
	protected int getInflateResId() {
		return R.layout.view_inventory;
	}

	@Override
	protected void completeSetting(int requestCode, Intent data) {
		/* refresh */
		try {
			mIsReportRssi = getReader().getRfidUhf().getReportRssi();
		} catch (ATException e) {
			ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to load report rssi");
			return;
		}
		adpData.setReportRssi(mIsReportRssi);

		switch(requestCode)
		{
			// Request code 2 carries the RFID options together with the shared battery logging and
			// file format extras. Request code 1 carries battery logging and the barcode restart
			// delay.
			case 2:
			{
				/* rfid barcode Setting */
				if (data != null) {
					synchronized (mBatteryLock) {
						mIsBatteryLogging = data.getBooleanExtra("rfid barcode option battery logging", false);
						if (mIsBatteryLogging) linearBatteryLoggingOnOff.setVisibility(View.VISIBLE);
						else linearBatteryLoggingOnOff.setVisibility(View.GONE);
					}
					mIsFreqSelectEnabled = data.getBooleanExtra("RFID_OPTION_FREQ_SELECT", false);
					mIsRFIDCWEnabled = data.getBooleanExtra("RFID_OPTION_RFID_CW", false);
					if (mIsRFIDCWEnabled) linearCarrierWave.setVisibility(View.VISIBLE);
					else linearCarrierWave.setVisibility(View.GONE);
					mIsDisplayPc = data.getBooleanExtra("rfid option tag display pc", false);
					adpData.setDisplayPC(mIsDisplayPc);
					mIsDisplayEpcAsciiString =  data.getBooleanExtra("rfid option tag display epc ascii string", false);
					adpData.setDisplayEPCAsciiString(mIsDisplayEpcAsciiString);
					/* rfid */
					mIsRfidTagSpeed = data.getBooleanExtra("rfid tag speed", false);
					// A missing extra gives NO_RFID_LIMITED_TAG_COUNT, which turns limited
					// inventory off.
					mRfidLimitedTagCount = data.getIntExtra("rfid limited tag count", NO_RFID_LIMITED_TAG_COUNT);

					mFileDataFormatType.setValue(data.getIntExtra("RFID_BARCODE_OPTION_FILE_DATA_FORMAT", 0));
					mFileDataSeperatorType = data.getIntExtra("RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR", FileDataSeperatorType.Comma.getCode());
					//Global Data save
					try {
						// Any store failure here returns before the tag speed and limit views at
						// the end of this case are refreshed, although the fields already hold the
						// new values.
						if (getReader().getTransport().getConnectType() == ConnectType.USB) {
							DeviceItem item = null;
							try {
								item = GlobalData.DataManager.getUsbDeviceInfo();
							} catch (NullPointerException e) {
								ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to found usb device item");
								return;
							} catch (SQLiteException e) {
								ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to found usb device item");
								return;
							}
							GlobalData.putDeviceConfig(item.getType(), item.getAddress(), "tag speed", mIsRfidTagSpeed);
							GlobalData.putDeviceConfig(item.getType(), item.getAddress(), "rfid tag display pc", mIsDisplayPc);
							GlobalData.putDeviceConfig(item.getType(), item.getAddress(), "rfid tag display epc ascii string", mIsDisplayEpcAsciiString);
							synchronized (mBatteryLock) {
								GlobalData.putDeviceConfig(item.getType(), item.getAddress(), "battery logging", mIsBatteryLogging);
							}
							GlobalData.putDeviceConfig(item.getType(), item.getAddress(), "LIMITED TAG COUNT", mRfidLimitedTagCount);
							GlobalData.putDeviceConfig(item.getType(), item.getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_FORMAT", mFileDataFormatType.getValue());
							GlobalData.putDeviceConfig(item.getType(), item.getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR_TYPE", mFileDataSeperatorType);
						} else {
							GlobalData.putDeviceConfig(getReader().getDeviceType(), getReader().getAddress(), "tag speed", mIsRfidTagSpeed);
							GlobalData.putDeviceConfig(getReader().getDeviceType(), getReader().getAddress(), "rfid tag display pc", mIsDisplayPc);
							GlobalData.putDeviceConfig(getReader().getDeviceType(), getReader().getAddress(), "rfid tag display epc ascii string", mIsDisplayEpcAsciiString);
							synchronized (mBatteryLock) {
								GlobalData.putDeviceConfig(getReader().getDeviceType(), getReader().getAddress(), "battery logging", mIsBatteryLogging);
							}
							GlobalData.putDeviceConfig(getReader().getDeviceType(), getReader().getAddress(), "LIMITED TAG COUNT", mRfidLimitedTagCount);
							GlobalData.putDeviceConfig(getReader().getDeviceType(), getReader().getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_FORMAT", mFileDataFormatType.getValue());
							GlobalData.putDeviceConfig(getReader().getDeviceType(), getReader().getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR_TYPE", mFileDataSeperatorType);
						}
					} catch (Exception e) {
						ATLog.e(TAG, "ERROR. completeSetting() - Failed to get global data");
						return;
					}
				} else {
					try {
						if (getReader().getTransport().getConnectType() == ConnectType.USB) {
							DeviceItem item = null;
							try {
								item = GlobalData.DataManager.getUsbDeviceInfo();
							} catch (NullPointerException e) {
								ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to found usb device item");
								return;
							} catch (SQLiteException e) {
								ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to found usb device item");
								return;
							}
							mIsRfidTagSpeed = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "tag speed");

							mIsDisplayPc = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "rfid tag display pc");
							mIsDisplayEpcAsciiString = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "rfid tag display epc ascii string");
							synchronized (mBatteryLock) {
								mIsBatteryLogging = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "battery logging");
							}
							mFileDataFormatType.setValue((Integer) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_FORMAT"));
							mFileDataSeperatorType = (Integer) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR_TYPE");
							mRfidLimitedTagCount = (int) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "LIMITED TAG COUNT");
						} else {
							mIsRfidTagSpeed = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "tag speed");

							mIsDisplayPc = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "rfid tag display pc");
							mIsDisplayEpcAsciiString = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "rfid tag display epc ascii string");
							synchronized (mBatteryLock) {
								mIsBatteryLogging = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "battery logging");
							}
							mFileDataFormatType.setValue((Integer) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_FORMAT"));
							mFileDataSeperatorType = (Integer) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "KEY_RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR_TYPE");
							mRfidLimitedTagCount = (int) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "LIMITED TAG COUNT");
						}
					} catch (Exception e) {
						ATLog.e(TAG, "ERROR. completeSetting() - Failed to get global data");
						return;
					}
				}
				if (mIsRfidTagSpeed) txtTagSpeed.setVisibility(View.VISIBLE);
				else txtTagSpeed.setVisibility(View.GONE);
				txtRfidLimitedTagCount.setText(String.format(Locale.US, "%d", mRfidLimitedTagCount));
				if (mRfidLimitedTagCount > 0) linearLimitedTagCount.setVisibility(View.VISIBLE);
				else linearLimitedTagCount.setVisibility(View.GONE);

				break;
			}
			case 1:
			{
				/* Barcode */
				if (data != null) {
					synchronized (mBatteryLock) {
						mIsBatteryLogging = data.getBooleanExtra("rfid barcode option battery logging", false);
						ATLog.i(TAG, 0x03, "INFO. showBarcodeSetting() - GET mIsBatteryLogging[%s]", mIsBatteryLogging);
						if (mIsBatteryLogging) linearBatteryLoggingOnOff.setVisibility(View.VISIBLE);
						else linearBatteryLoggingOnOff.setVisibility(View.GONE);
					}
					// Returning from barcode settings also turns the carrier wave off through its
					// switch listener and hides that row.
					if (mIsRFIDCWEnabled) {
						swtRFIDCarrierWaveOnOff.setChecked(false);
						linearCarrierWave.setVisibility(View.GONE);
					}

					mBarcodeRestartTime = data.getIntExtra("barcode restart time", NO_RESTART_BARCODE);
					//Global Data save
					try {
						if (getReader().getTransport().getConnectType() == ConnectType.USB) {
							DeviceItem item = null;
							try {
								item = GlobalData.DataManager.getUsbDeviceInfo();
							} catch (NullPointerException e) {
								ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to found usb device item");
								return;
							} catch (SQLiteException e) {
								ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to found usb device item");
								return;
							}
							GlobalData.putDeviceConfig(item.getType(), item.getAddress(), "restart time", mBarcodeRestartTime);
						} else {
							GlobalData.putDeviceConfig(getReader().getDeviceType(), getReader().getAddress(), "restart time", mBarcodeRestartTime);
						}
					} catch (Exception e) {
						// Here a store failure is only logged, so the restart label and its
						// visibility below still update.
						ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to get global data(%s)", "restart time");
					}
				} else {
					try {
						if (getReader().getTransport().getConnectType() == ConnectType.USB) {
							DeviceItem item = null;
							try {
								item = GlobalData.DataManager.getUsbDeviceInfo();
							} catch (NullPointerException e) {
								ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to found usb device item");
								return;
							} catch (SQLiteException e) {
								ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to found usb device item");
								return;
							}
							mBarcodeRestartTime = (int) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "restart time");

						} else {
							mBarcodeRestartTime = (int) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "restart time");

						}
					} catch (Exception e) {
						ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to get global data(%s)", "restart time");
					}
				}
				txtBarcodeRestart.setText(String.format(Locale.US, "Restart %d ms", mBarcodeRestartTime));
				if (mBarcodeRestartTime > 0) txtBarcodeRestart.setVisibility(View.VISIBLE);
				else txtBarcodeRestart.setVisibility(View.GONE);

				break;
			}
		}

		ATLog.i(TAG, 0x03, "INFO. completeSetting()");
	}

	public interface ISetWriteMemoryListener {
		void onSetWriteMemory(String data);
	}
	
	public interface ISetEpcDataListener {
		void onSetEpcData(String data);
	}

	/**
	 * Runs the select mask commands off the UI thread and reports back on the UI thread through
	 * mFinish. Any failed step sets mIsUseMask to false and finishes with false, which closes the
	 * view in finishSetSelectMask.
	 */
	private class SetSelectMaskThread extends Thread {

		private String mData;
		private boolean mRes;
		
		public SetSelectMaskThread(String data) {
			super();
			
			mData = data;
			mRes = true;
		}

		@Override
		public void run() {
			SelectMask6cParam param;
			ATLog.i(TAG, 0x03, "+++ INFO. SetSelectMaskThread.run()");
			// The mask covers the whole displayed string in the EPC bank. Its offset is 16 bits
			// when PC display is on and 32 when it is off, and its length is 4 bits per character.
			// For example, 28 characters with PC shown give offset 16 and 112 bits.
			param = new SelectMask6cParam(true, Mask6cTarget.SL, Mask6cAction.AB, BankType.EPC, mIsDisplayPc ? MASK_EPC_OFFSET : (MASK_EPC_OFFSET * 2), mData, mData.length() * NIBBLE_UNIT);
			try {
				getReader().getRfidUhf().setSelectMask6c(0, param);
			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. SetSelectMaskThread.run() - Failed to set selection mask 6c [%s]", param.toString());
				mIsUseMask = false;
				mRes = false;
				getActivity().runOnUiThread(mFinish);
				return;
			}
			// disable the remaining mask slots
			for (int i = 1; i < 8; i++) {
				try {
					getReader().getRfidUhf().setSelectMask6cEnabled(i, false);
				} catch (ATException e) {
					ATLog.e(TAG, e, "ERROR. SetSelectMaskThread.run() - Failed to set selection mask 6c disabled [%d]", i);
					mIsUseMask = false;
					mRes = false;
					getActivity().runOnUiThread(mFinish);
					return;
				}
			}
			try {
				// Select flag SL and then session flag AB are set after the masks, and each step
				// runs only if the one before it succeeded.
				getReader().getRfidUhf().setSelectFlag(SelectFlag.SL);
			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. SetSelectMaskThread.run() - Failed to set select flag");
				mIsUseMask = false;
				mRes = false;
				getActivity().runOnUiThread(mFinish);
				return;
			}
			try {
				getReader().getRfidUhf().setSessionFlag(SessionFlag.AB);
			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. SetSelectMaskThread.run() - Failed to set session flag");
				mIsUseMask = false;
				mRes = false;
				getActivity().runOnUiThread(mFinish);
				return;
			}
			mIsUseMask = true;
			mRes = true;
			getActivity().runOnUiThread(mFinish);
			ATLog.i(TAG, 0x03, "--- INFO. SetSelectMaskThread.run()");
		}
		
		/**
		 * mFinish reads mRes when it runs on the UI thread, after run() has set it on the path
		 * that posted it.
		 */
		private Runnable mFinish = new Runnable() {
			
			public void run() {
				finishSetSelectMask(mRes);
			}
		};
	}

	/**
	 * Success enables widgets again. Failure calls finishView instead of returning the user to
	 * this screen.
	 */
	private void finishSetSelectMask(boolean result) {
		WaitDialog.hide();
		if (result) enableWidgets(true);
		else finishView();
		ATLog.i(TAG, 0x03, "INFO. finishSetSelectMask(%s)", result);
	}

	/** Drops a pending restart decode and gives the trigger key back to the reader. */
	private void stopBarcodeRestart() {
		mHandler.removeCallbacks(mRestartBarcodeScanProc);
		mIsBarcodeRestart = false;
		try {
			getReader().setUseActionKey(true);
		} catch (ATException e) {
			ATLog.e(TAG, "ERROR. stopBarcodeRestart() - Failed to enable key action for barcode");
		}
	}

    /**
     * Posted by onReaderActionChanged after each Stop while the restart loop runs. A failed start
     * shows a message box with the code and sends stop to the barcode module.
     */
    private Runnable mRestartBarcodeScanProc = new Runnable() {
		@Override
		public void run() {
			ResultCode res = ResultCode.NoError;

			res = getReader().getBarcode().startDecode();
			if (res != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. $mRestartBarcodeScanProc.run() - Failed to start decode [%s]", res);
				MessageBox.show(getActivity(), String.format(Locale.US, "%s. [%s]", getString(R.string.msg_fail_start_decode), res), getString(R.string.title_error));
				getReader().getBarcode().stop();
			}
		}
    };
}

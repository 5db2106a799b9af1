/*
 * Searches for one chosen UHF RFID tag. It runs an inventory on the shared reader, compares each
 * reported EPC with the selected value, and on the first match stops the reader and shows that tag
 * with its RSSI and phase. onCreateView inflates the layout, binds the text views, writes
 * continuous mode and action-key use to the reader, and reads back the report-RSSI setting.
 * action() starts or stops inventory, and the onReader methods handle reader events; mIsFound is
 * shared between reader reads and clear(). exitView stops any running action and waits until the
 * reader reports Stop or is no longer connected.
 */
package com.ellevio.app.reader.activity.view.search.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.activity.view.BaseView;
import com.ellevio.app.reader.adapter.DataListAdapter;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.MessageBox;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.module.rfid.uhf.params.TagExtParam;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

public class SearchRfidTag extends Fragment {

	private static final String TAG = SearchRfidTag.class.getSimpleName();

	// Constants

	protected static final int INFO = 3;

	// Members
	
    private View mView;
 
	/**
	 * Holds a new exception carrying the code of whichever reader call last failed inside
	 * loadingProperties.
	 */
	private ATException mLoadingError;

	/**
	 * Receives every tag read, with its RSSI and phase; its report-RSSI flag is kept in step with
	 * the reader setting.
	 */
	private DataListAdapter mAdpData;
	
	private ATEAReader mReader;
	/**
	 * EPC to look for, compared exactly with each read tag; it starts empty and is shown in the
	 * info view only when not empty.
	 */
	private String mSelectData;

	/**
	 * Continuous mode is requested as true in initialize, then replaced by the value the reader
	 * reports back in loadingProperties.
	 */
	private volatile boolean mIsContinuousMode;
	private volatile boolean mIsReportRssi;
	
	/**
	 * Set on the first matching read and checked before matching, so later reads of the same tag
	 * are not reported again until clear() resets it.
	 */
	private volatile boolean mIsFound;
	
	private volatile boolean mIsAction;
	private volatile boolean mIsInitialize;
	
	private TextView txtResult;
	private TextView txtData;
	private TextView txtRssi;	
	private TextView txtPhase;
	private TextView txtSelectionData;	
	
	// Constructors

	// Used when the framework restores the fragment; onAttach then takes the host's reader.
	public SearchRfidTag() {
		this(null, false);
	}

	/**
	 * The reader is stored only when non-null, which leaves it for onAttach to take from the host
	 * activity.
	 */
	public SearchRfidTag(ATEAReader reader , boolean is) {

		if (reader != null)
			mReader = reader;

		mIsFound = false;
		mIsAction = false;
		
		mIsInitialize = is;
		
		mSelectData = "";
		
		ATLog.i(TAG, INFO, "INFO. SearchRfidTagSearching()");
		
	}

	public void setData(String str) {	
		
		mSelectData = str;

	}
	// Methods

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The host activity must implement BaseView.IATEAReader, or this cast throws
		// ClassCastException.
		if (mReader == null)
			mReader = ((BaseView.IATEAReader) activity).getReader();

		ATLog.i(TAG, INFO, "INFO. onAttach()");
	}

	@Override
	public void onDetach() {

		super.onDetach();

		// Stops any inventory still running, so the reader does not keep scanning after this
		// fragment leaves its activity.
		exitView();
	
		ATLog.i(TAG, INFO, "INFO. onDetach()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_search_rfid_tag_searching, container, false);
        
        // initialize must run first: it creates the adapter and binds the views that
        // loadedProperties writes to.
        initialize();
        
        loadedProperties();
        
        ATLog.i(TAG, INFO, "INFO. onCreateView()");

		return mView;
		
	}
	
	private void initialize() {
		 	
		mIsContinuousMode = true;
		mIsReportRssi = false;
		  
		initWidget();		      
	        
		// Relies on initWidget having bound the text views, or clear() would dereference null
		// fields.
		clear();
	        
		ATLog.i(TAG, INFO, "INFO. initialize()");
	}

	private void initWidget() {
		
		mAdpData = new DataListAdapter(getActivity());
        
        txtResult = (TextView)mView.findViewById(R.id.result);
        txtData = (TextView)mView.findViewById(R.id.result_data);
        txtRssi = (TextView)mView.findViewById(R.id.result_rssi);
        txtPhase = (TextView)mView.findViewById(R.id.result_phase);
        txtSelectionData = (TextView)mView.findViewById(R.id.tag_info);
        
		ATLog.i(TAG, INFO, "INFO. initWidget()");
	}

	public void exitView() {

		// Does nothing when the reader is already stopped or has no UHF module.
		if (mReader.getAction() != ActionState.Stop && mReader.getRfidUhf() != null) {

			mReader.getRfidUhf().stop();

			// Blocks the calling thread, polling every 50 ms; leaving on a lost connection keeps
			// it from waiting forever for a Stop that cannot come. An interrupt is only logged,
			// and polling continues.
			while (mReader.getAction() != ActionState.Stop) {

				if (mReader.getState() != ConnectState.Connected)
					break;

				try {

					ATLog.i(TAG, INFO, "exitView() - wait for action stop.");

					Thread.sleep(50);

				} catch (InterruptedException ex) {

					ATLog.e(TAG, ex, "exitView() - Falied to sleep for thread");

				}

			}

		}

		ATLog.i(TAG, INFO, "INFO. exitView()");
	}

	private void enableWidgets(boolean value) {

		txtResult.setEnabled(value);
		txtData.setEnabled(value);
		txtRssi.setEnabled(value);
		txtPhase.setEnabled(value);
		txtSelectionData.setEnabled(value);

		ATLog.i(TAG, INFO, "INFO. enableWidgets(%s)", value);
	}

	/**
	 * Re-reads report RSSI from the reader and passes it to the adapter; if the read fails it
	 * returns early and leaves the adapter unchanged.
	 */
	public void completeSetting(int requestCode, Intent data) {

		
		try {
			
			mIsReportRssi = mReader.getRfidUhf().getReportRssi();
			
		} catch (ATException ex) {
			
			ATLog.e(TAG, ex, "ERROR. completeSetting() - Failed to load report rssi");
				
			return;
				
		}
	
		
		mAdpData.setReportRssi(mIsReportRssi);					

		ATLog.i(TAG, INFO, "INFO. completeSetting()");
	}

	/**
	 * Applies settings in a fixed order. Each failure stores its code in mLoadingError and returns
	 * false, skipping every later step. Continuous mode is written and then read back, so the flag
	 * holds what the reader accepted.
	 */
	private boolean loadingProperties() {

		if (mReader.getRfidUhf() == null) {

			ATLog.e(TAG, "ERROR. loadingProperties() - Failed to get rfid instance");

			return false;
		}
		

		try {

			mReader.getRfidUhf().setContinuousMode(mIsContinuousMode);

		} catch (ATException ex) {

			ATLog.e(TAG, ex, "ERROR. loadingProperties() - Failed to set continuous mode [%s]", mIsContinuousMode);

			mLoadingError = new ATException(ex.getCode());

			return false;
		}


		try {

			mIsContinuousMode = mReader.getRfidUhf().getContinuousMode();

		} catch (ATException ex) {

			ATLog.e(TAG, ex, "ERROR. loadingProperties() - Failed to load continuous mode");

			mLoadingError = new ATException(ex.getCode());

			return false;
		}		
		
		try {
			
			mIsReportRssi = mReader.getRfidUhf().getReportRssi();
			
		} catch (ATException ex) {
			
			ATLog.e(TAG, ex, "ERROR. loadingProperties() - Failed to load report rssi");
			
			mLoadingError = new ATException(ex.getCode());
				
			return false;
				
		}

		
		// Enables the action key on every device type except ATD100.
		if ((mReader.getDeviceType() == DeviceType.ATD100) == false) {
			
			try {

				mReader.setUseActionKey(true);

			} catch (ATException ex) {

				ATLog.e(TAG, "ERROR. loadingProperties() - Failed to enabled key action");

				mLoadingError = new ATException(ex.getCode());

				return false;
				
			}		
		
		}

		ATLog.i(TAG, INFO, "INFO. loadingProperties()");

		return true;
	}

	private void loadedProperties() {

		boolean result = this.loadingProperties();

		// On failure the widgets are disabled and the RSSI and phase texts keep the values set by
		// clear().
		if (result) {

			mAdpData.setReportRssi(mIsReportRssi);
		

			if(StringUtil.isNullOrEmpty(mSelectData) == false)
				txtSelectionData.setText(mSelectData);
			
			txtRssi.setText(String.format(Locale.US, "%.2f dB", 0.0));
			txtPhase.setText(String.format(Locale.US, "%.2f °", 0.0));
				
			enableWidgets(result);


		} else
			enableWidgets(result);

		ATLog.i(TAG, INFO, "INFO. loadedProperties() - [%s]", result);
	}

	/**
	 * Widgets are re-enabled in every branch. A new non-Stop action after a successful search
	 * resets the display first; for example: tag found, reader stopped, user starts again, so
	 * mIsFound is true and clear() runs.
	 */
	public void onReaderActionChanged(ATEAReader reader, ResultCode result, ActionState action, Object data) {

		if (result != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. onReaderActionChanged([%s], %s, %s) - Failed to action changed [%s]", reader, result, action, result);

			showErrorMessage(String.format(
					Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_changed_action), result));

			enableWidgets(true);

			return;

		} else {

			if (action == ActionState.Stop) {

				enableWidgets(true);
			} else {

				if (mIsFound)
					clear();

				enableWidgets(true);
			}

		}

		ATLog.i(TAG, INFO, "EVENT. onReaderActionChanged([%s], %s, %s)", reader, result, action);
	}

	/**
	 * Extra data, when present, must be a TagExtParam; without it RSSI and phase are reported as
	 * 0. Every read goes to the adapter, even after the match.
	 */
	public void onReaderReadTag(ATEAReader reader, String tag, Object data) {
		
		double rssi;
		double phase;

		if (data != null) {
		
			TagExtParam param = (TagExtParam)data;
		
			rssi = param.getRssiD();
			phase = param.getPhaseD();
		} else {
			
			rssi = 0;
			phase = 0;
			
		}
		
		mAdpData.add(tag, "", rssi, phase);
	
		// Item Search
		if (!mIsFound) {
	
			// Case-sensitive exact match; mIsFound is set before stop() so reads that arrive
			// before the reader halts skip this block and do not replay the sound.
			if(mSelectData.equals(tag)) {
			
				mIsFound = true;
						
				mReader.getRfidUhf().stop();
			
				txtResult.setText(R.string.msg_success);
				txtData.setText(tag);
				
				if (data != null) {
					
					TagExtParam param = (TagExtParam)data;			
					
					txtRssi.setText(String.format(Locale.US, "%.2f dB", param.getRssiD()));
					txtPhase.setText(String.format(Locale.US, "%.2f °", param.getPhaseD()));
				}
				// Play success sound
				if (GlobalData.PlaySound != null)
					GlobalData.PlaySound.playSuccess();
			}
		}
		

		ATLog.i(TAG, INFO, "EVENT. onReaderReadTag([%s], [%s], [%.2f, %.2f])", reader, tag, rssi, phase);
	}

	/**
	 * Only logs the result, with RSSI and phase taken from ext when present.
	 */
	public void onReaderAccessResult(ATEAReader reader, ResultCode result, ActionState action, String tag, String data, Object ext) {

		double rssi = 0.0f;
		double phase = 0.0f;
		
		if (ext != null) {

			TagExtParam param = (TagExtParam)ext;

			rssi = param.getRssiD();
			phase = param.getPhaseD();

		}
	
		ATLog.i(TAG, INFO, "EVENT. onReaderAccessResult([%s], [%s], %s, [%s], [%s], [%.2f, %.2f])", reader, result, action, tag, data, rssi, phase);
	}

	public void onReaderReadBarcode(ATEAReader reader, BarcodeType type, String code, String symbol, Object param) {

		ATLog.i(TAG, INFO, "EVENT. onReaderReadBarcode([%s], %s, [%s], [%s])", reader, type, code, symbol);
	}

	public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object param) {

		ATLog.i(TAG, INFO, "EVENT. onReaderOperationModeChanged([%s], %s)", reader, mode);
	}

	public void onReaderPowerGainChanged(ATEAReader reader, int power, Object param) {

		ATLog.i(TAG, INFO, "EVENT. onReaderPowerGainChanged([%s], %d)", reader, power);
	}

	public void onReaderBatteryState(ATEAReader reader, int level, Object param) {

		ATLog.i(TAG, INFO, "EVENT. onReaderPowerGainChanged([%s], %d)", reader, level);
	}

	public void onReaderKeyChanged(ATEAReader reader, KeyType key, KeyState state, Object param) {
		
		ATLog.i(TAG, INFO, "EVENT. onReaderKeyChanged([%s], %s, %s)", reader, key, state);
	}	
	
	/**
	 * Posted to the UI thread so it can be called from reader event code; getActivity() must be
	 * non-null, so the fragment must be attached.
	 */
	protected void showMessage(final int resourceId) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				MessageBox.show(getActivity(), resourceId);

			}

		});
	}

	protected void showMessage(final String message) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				MessageBox.show(getActivity(), message);

			}

		});
	}
	
	protected void showErrorMessage(final String message) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				MessageBox.show(getActivity(), message, getString(R.string.title_error));

			}

		});
	}

	/**
	 * Toggles the reader: when stopped it clears the display and starts a Gen2 inventory,
	 * otherwise it stops. Widgets are disabled first and re-enabled here only on failure; on
	 * success onReaderActionChanged enables them.
	 */
	public void action() {

		ResultCode result = ResultCode.NoError;

		enableWidgets(false);

		if (mReader.getAction() == ActionState.Stop) {

			
			clear();
			
			result = mReader.getRfidUhf().inventory6c();

			if (result != ResultCode.NoError) {

				ATLog.e(TAG, "ERROR. action() - Failed to start inventory [%s] for rfid", result);

				showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_start_inventory), result));
				
				// Sends stop even after a failed start before re-enabling the widgets.
				mReader.getRfidUhf().stop();

				enableWidgets(true);

				return;
			}

		
		} else {

			result = mReader.getRfidUhf().stop();

			if (result != ResultCode.NoError) {

				ATLog.e(TAG, "ERROR. action() - Failed to stop operation [%s] for rfid", result);

				showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_stop_action), result));

				enableWidgets(true);

				return;
			}

		}

		ATLog.i(TAG, INFO, "INFO. action()");
	}	
	
	/**
	 * Resets the result, EPC, RSSI and phase texts to placeholders and clears mIsFound so the next
	 * matching read counts again.
	 */
	public void clear() 
	{
		txtResult.setText(R.string.access_result);
		txtData.setText(R.string.epc);
		txtRssi.setText(String.format(Locale.US, "%.2f dB", 0.0));
		mIsFound = false;

		txtPhase.setText(String.format(Locale.US, "%.2f °", 0.0));
		ATLog.i(TAG, INFO, "INFO. clear()");

	}

}

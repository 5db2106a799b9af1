/*
 * A fragment that configures and runs an untraceable operation on a UHF tag and shows the outcome.
 * onCreateView runs initialize, which binds the widgets, builds the option dialogs on their text
 * views and resets the result fields. It then runs loadedProperties, which resets the options to
 * defaults, reads the access password, the report-RSSI flag and the per-device display-PC setting,
 * and enables the widgets only if all of these load and initialize is true. action builds an
 * UntraceableParam from the checkboxes and dialogs and starts the operation on the reader. The
 * reader then reports through onReaderAccessResult and onReaderActionChanged, which share
 * mIsAction with action to tell a result from a bare Stop. completeSetting stores the display-PC
 * choice returned in an Intent under the current device's key.
 */
package com.ellevio.app.reader.activity.view.access.v2.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.AccessPasswordDialog;
import com.ellevio.app.reader.dialog.BaseDialog;
import com.ellevio.app.reader.dialog.EnumListDialog;
import com.ellevio.app.reader.dialog.NumberUnitDialog;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.params.EpcMatchParam;
import com.ellevio.lib.module.rfid.uhf.params.TagExtParam;
import com.ellevio.lib.module.rfid.uhf.params.v2.UntraceableParam;
import com.ellevio.lib.module.rfid.uhf.types.v2.UntraceableRangeType;
import com.ellevio.lib.module.rfid.uhf.types.v2.UntraceableTIDType;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

public class AccessUntraceableMemory extends Fragment implements View.OnClickListener
{
	//////////////////////////////////////////////////////////////////////////
	// Definition
	protected static final int			INFO								= 3;
	private static final String	 		TAG									= AccessUntraceableMemory.class.getSimpleName();
	/**
	 * The number of leading EPC characters dropped when mIsDisplayPc is false. For example,
	 * "30001234" is shown as "1234", while an EPC of four characters or fewer is shown unchanged.
	 */
	private static int 					NIBBLE_UNIT							= 4;

	//////////////////////////////////////////////////////////////////////////
	// Member Variable
	private ATEAReader 					mReader;
	private View 						mView;

	private TextView 					txtSelectTagEpc;
	private TextView 					txtResult;
	private TextView 					txtResultEpc;
	private TextView 					txtRssi;
	private TextView 					txtPhase;
	private TextView 					txtFrequency;
	private CheckBox 					chkUFlag;
	private CheckBox 					chkHideUser;
	private CheckBox 					chkHideEpc;
	private TextView 					txtNameLength;
	private TextView 					txtNameTidMode;
	private TextView 					txtNameRange;
	private TextView 					txtNamePassword;
	private TextView 					txtLength;
	private TextView 					txtTidMode;
	private TextView 					txtRange;
	private TextView 					txtPassword;

	private NumberUnitDialog 			dlgLength;
	private EnumListDialog 				dlgTidMode;
	private EnumListDialog 				dlgRange;
	private AccessPasswordDialog 		dlgAccessPassword;

	/**
	 * Loaded from the device configuration in loadingProperties and replaced in completeSetting.
	 * It decides whether onReaderAccessResult strips the leading EPC characters.
	 */
	private volatile boolean			mIsDisplayPc;
	private volatile boolean			mIsAction;
	private volatile boolean			mIsInitialize;
	/**
	 * When false, the RSSI, phase and frequency fields are held at zero rather than filled from a
	 * tag result.
	 */
	private volatile boolean			mIsReportRssi;

	private String 						mSelectTagEpc;
	private EpcMatchParam				mEpcMatchParam;

	//////////////////////////////////////////////////////////////////////////
	// Constructor
	public AccessUntraceableMemory()
	{
		this( null , false );
	}

	public AccessUntraceableMemory( ATEAReader reader , boolean initialize )
	{
		if( reader != null )
		{
			mReader 				= reader;
		}

		// Each dialog needs a bound text view, so the dialogs are built in initialize once the
		// view exists.
		dlgLength					= null;
		dlgTidMode					= null;
		dlgRange					= null;
		dlgAccessPassword			= null;

		mIsAction					= false;
		mIsInitialize				= initialize;

		mSelectTagEpc				= "";
		mEpcMatchParam				= null;

		ATLog.i( TAG , INFO , "INFO. AccessUntraceableMemory()" );
	}

	///////////////////////////////////////////////////////////////////////////
	// Activity Override Methods
	public void setEpcData( String epc )
	{
		mSelectTagEpc			= epc;

		ATLog.i( TAG , INFO , "INFO. setEpcData(%s)" , epc );
	}

	@Override
	public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstance )
	{
		mView					= inflater.inflate( R.layout.fragment_access_v2_untraceable_memory, container, false );

		initialize();
		// This must follow initialize, because loadingProperties sets values on the dialogs and
		// checkboxes that initialize creates.
		loadedProperties();

		ATLog.i( TAG , INFO , "INFO. onCreateView()" );

		return mView;
	}
	
	// initialize
	private void initialize()
	{
		initWidgets();

		// The dialogs are built after initWidgets, because each one takes the text view it writes
		// its value into.
		dlgLength				= new NumberUnitDialog( txtLength , getResources().getString( R.string.unit_word )  );
		dlgTidMode				= new EnumListDialog( txtTidMode , UntraceableTIDType.values() );
		dlgRange				= new EnumListDialog( txtRange , UntraceableRangeType.values() );
		dlgAccessPassword		= new AccessPasswordDialog( txtPassword );

		// clear writes to the result views, so it runs only after they are bound.
		clear();

		ATLog.i( TAG , INFO , "INFO. initialize()" );
	}
	
	// initialize widgets
	private void initWidgets()
	{
		txtSelectTagEpc		= (TextView) mView.findViewById(R.id.select_tag_epc);
		txtResult			= (TextView) mView.findViewById(R.id.result);
		txtResultEpc		= (TextView) mView.findViewById(R.id.epc);
		txtRssi				= (TextView) mView.findViewById(R.id.rssi);
		txtPhase			= (TextView) mView.findViewById(R.id.phase);
		txtFrequency		= (TextView) mView.findViewById(R.id.frequency);
		chkUFlag			= (CheckBox) mView.findViewById(R.id.u_flag);
		chkHideUser			= (CheckBox) mView.findViewById(R.id.hide_user);
		chkHideEpc			= (CheckBox) mView.findViewById(R.id.hide_epc);

		txtNameLength		= (TextView) mView.findViewById(R.id.txt_name_length);
		txtNameTidMode		= (TextView) mView.findViewById(R.id.txt_name_tid_mode);
		txtNameRange		= (TextView) mView.findViewById(R.id.txt_name_range);
		txtNamePassword		= (TextView) mView.findViewById(R.id.txt_name_password);

		txtLength			= (TextView) mView.findViewById(R.id.length);
		txtLength.setOnClickListener( this );
		txtTidMode			= (TextView) mView.findViewById(R.id.tid_mode);
		txtTidMode.setOnClickListener( this );
		txtRange			= (TextView) mView.findViewById(R.id.range);
		txtRange.setOnClickListener( this );
		txtPassword			= (TextView) mView.findViewById(R.id.password);
		txtPassword.setOnClickListener( this );

		ATLog.i( TAG , INFO , "INFO. initWidget()" );
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
		// The length, range and TID-mode dialogs only hold their values, which action reads when
		// it builds the parameters.
		case R.id.length		: dlgLength.showDialog( getActivity() , R.string.length ); break;
		case R.id.password		:
			// A password change is written to the reader as soon as the dialog reports it. A
			// failure is only logged, and nothing appears on screen.
			dlgAccessPassword.showDialog( getActivity() , R.string.password , new BaseDialog.IValueChangedListener() {

				@Override
				public void onValueChanged( BaseDialog source )
				{
					try	{
						mReader.getRfidUhf().setAccessPassword( ((AccessPasswordDialog)source).getValue() );
					} catch( ATException e ) {

						ATLog.e( TAG , e , "ERROR. onClick(R.id.password).$onValueChanged() - Failed to save access password" );
					}
				}
			});

			ATLog.i( TAG , INFO , "INFO. onClick() - password" );
			break;

		case R.id.range				: dlgRange.showDialog( getActivity() , R.string.range ); break;
		case R.id.tid_mode			: dlgTidMode.showDialog( getActivity() , R.string.tid_mode ); break;
		}
	}

	public void exitView()
	{
		ATLog.i( TAG , INFO , "INFO. exitView()" );
	}

	private void enableWidgets( boolean enable )
	{
		// The option and result widgets are toggled, but txtSelectTagEpc is not in the list and so
		// keeps its state.
		txtResult.setEnabled( enable );
		txtResultEpc.setEnabled( enable );

		txtPhase.setEnabled( enable );
		txtRssi.setEnabled( enable );
		txtFrequency.setEnabled( enable );

		chkUFlag.setEnabled( enable );
		chkHideUser.setEnabled( enable );
		chkHideEpc.setEnabled( enable );
		txtNameLength.setEnabled( enable );
		txtNameTidMode.setEnabled( enable );
		txtNameRange.setEnabled( enable );
		txtNamePassword.setEnabled( enable );

		txtLength.setEnabled( enable );
		txtTidMode.setEnabled( enable );
		txtRange.setEnabled( enable );
		txtPassword.setEnabled( enable );

		ATLog.i( TAG , INFO , "INFO. enableWidgets(%s)" , enable );
	}

	public void completeSetting( int resultCode , Intent data )
	{
		try
		{
			// If this read fails, mIsReportRssi keeps its earlier value and the method goes on.
			mIsReportRssi = mReader.getRfidUhf().getReportRssi();
		}
		catch( ATException e )
		{
			ATLog.e( TAG , e , "ERROR. completeSetting() - Failed to load report rssi" );
		}

		if( !mIsReportRssi )
		{
			txtRssi.setText( String.format( Locale.US , "%.2f dB" , (double)0 ) );
			txtPhase.setText( String.format( Locale.US , "%.2f °" , (double)0 ) );
			txtFrequency.setText( String.format( Locale.US , "%.3f MHz" , (double)0 ) );
		}

		// data must be non-null here. If the extra is absent, the display-PC flag becomes false.
		mIsDisplayPc			= data.getBooleanExtra( "rfid option tag display pc" , false );

		try {
			// Over USB the setting is keyed by the stored USB device's type and address. Otherwise
			// it is keyed by the reader's own type and address.
			if( mReader.getTransport().getConnectType() == ConnectType.USB )
			{
				DeviceItem usbItem;
				try
				{
					usbItem				= GlobalData.DataManager.getUsbDeviceInfo();
				}
				catch( NullPointerException e )
				{
					// Returning here skips saving, but mIsDisplayPc has already been changed in
					// memory.
					ATLog.e( TAG , e , "ERROR. completeSetting() - Failed to found usb device item" );
					return;
				}
				catch( SQLiteException e )
				{
					ATLog.e( TAG , e , "ERROR. completeSetting() - Failed to found usb device item" );
					return;
				}

				GlobalData.putDeviceConfig( usbItem.getType() , usbItem.getAddress(), "rfid tag display pc" , mIsDisplayPc );
			}
			else
			{
				GlobalData.putDeviceConfig( mReader.getDeviceType() , mReader.getAddress(), "rfid tag display pc" , mIsDisplayPc );
			}
		} catch( Exception e ) {
		
			ATLog.e( TAG , "ERROR. completeSetting() - Failed to get global data" );
			return;
		}

		ATLog.i( TAG , INFO , "INFO. completeSetting()" );
	}

	///////////////////////////////////////////////////////////////////////////
	// Properties
	private boolean loadingProperties()
	{
		if( mReader == null || mReader.getRfidUhf() == null )
		{
			ATLog.e( TAG , "ERROR. loadingProperties() - Failed to get rfid instance" );
			return false;
		}

		// Every load resets the options: all three flags are cleared, the TID mode becomes
		// HideNone, the range becomes Normal and the length becomes 6 in the dialog's word unit.
		chkUFlag.setChecked( false );
		chkHideUser.setChecked( false );
		chkHideEpc.setChecked( false );
		dlgTidMode.setValue( UntraceableTIDType.HideNone );
		dlgRange.setValue( UntraceableRangeType.Normal );
		dlgLength.setValue( 6 );

		String password				= null;
		try	{
			password				= mReader.getRfidUhf().getAccessPassword();
		} catch( ATException e ) {

			ATLog.e( TAG , e , "ERROR. loadingProperties() - Failed to load access password" );
			// Each failed read returns false, so loadedProperties disables the widgets and never
			// calls display on the dialogs.
			return false;
		}

		dlgAccessPassword.setValue( password );

		try	{
			mIsReportRssi			= mReader.getRfidUhf().getReportRssi();
		} catch( ATException e ) {

			ATLog.e( TAG , e , "ERROR. loadingProperties() - Failed to load report rssi" );
			return false;
		}

		DeviceItem usbItem;
		try {
			if( mReader.getTransport().getConnectType() == ConnectType.USB )
			{
				try
				{
					usbItem				= GlobalData.DataManager.getUsbDeviceInfo();
				}
				catch( NullPointerException e )
				{
					ATLog.e( TAG , e , "ERROR. loadingProperties() - Failed to found usb device item" );
					return false;
				}
				catch( SQLiteException e )
				{
					ATLog.e( TAG , e , "ERROR. loadingProperties() - Failed to found usb device item" );
					return false;
				}

				// If the stored value is null, unboxing it into the boolean field throws. The
				// general catch below then takes that and fails the load.
				mIsDisplayPc				= (Boolean)GlobalData.getDeviceConfig( getActivity().getApplicationContext() , usbItem.getType() , usbItem.getAddress() , "rfid tag display pc" );
			}
			else
			{
				mIsDisplayPc				= (Boolean)GlobalData.getDeviceConfig( getActivity().getApplicationContext() , mReader.getDeviceType() , mReader.getAddress() , "rfid tag display pc" );
			}
		} catch( Exception e ) {

			ATLog.e( TAG , e , "ERROR. loadingProperties() - Failed to get global data(%s)" , "rfid tag display pc" );
			return false;
		}

		ATLog.i( TAG , INFO , "INFO. loadingProperties()" );

		return true;
	}

	private void loadedProperties()
	{
		boolean result				= loadingProperties();
		
		// When initialize is false the widgets stay disabled, even after a successful load.
		if( result && mIsInitialize )
		{
			if( !StringUtil.isNullOrEmpty( mSelectTagEpc ) )
			{
				txtSelectTagEpc.setText( mSelectTagEpc );
			}

			// Pushes the values set in loadingProperties into the dialogs' text views.
			dlgTidMode.display();
			dlgRange.display();
			dlgLength.display();
			dlgAccessPassword.display();

			if( !mIsReportRssi )
			{
				txtRssi.setText( String.format( Locale.US , "%.2f dB" , (double)0 ) );
				txtPhase.setText( String.format( Locale.US , "%.2f °" , (double)0 ) );
				txtFrequency.setText( String.format( Locale.US , "%.3f MHz" , (double)0 ) );
			}

			enableWidgets( true );
		}
		else
		{
			enableWidgets( false );
		}

		ATLog.i( TAG , INFO , "INFO. loadedProperties() - [%s]" , result );
	}

	public void onReaderActionChanged( ATEAReader reader , ResultCode result , ActionState action , Object customData )
	{
		// On an error the widgets are re-enabled and mIsAction keeps its value.
		if( result != ResultCode.NoError )
		{
			ATLog.i( TAG , INFO , "ERROR. onReaderActionChanged([%s], %s, %s) - Failed to action changed [%s]" , reader , result , action , result );

			enableWidgets( true );
			return;
		}

		if( action == ActionState.Stop )
		{
			// A Stop while mIsAction is still set means onReaderAccessResult never ran, so the
			// failure message is shown and the result fields go back to their placeholders.
			if( mIsAction )
			{
				mIsAction				= false;
				outputMessage( getString( R.string.msg_fail_untraceable_tag ) );

				txtResultEpc.setText( getString( R.string.access_data_noti ) );
				txtRssi.setText( String.format( Locale.US , "%.2f dB" , (double)0 ) );
				txtPhase.setText( String.format( Locale.US , "%.2f °" , (double)0 ) );
				txtFrequency.setText( String.format( Locale.US , "%.3f MHz" , (double)0 ) );
			}

			enableWidgets( true );
		}

		ATLog.i( TAG , INFO , "EVENT. onReaderActionChanged([%s], %s, %s)" , reader , result , action );
	}

	public void onReaderAccessResult( ATEAReader reader , ResultCode result , ActionState action , String epc , String data , Object customData )
	{
		if( epc != null )
		{
			// The full EPC is kept when PC display is on or the EPC is too short to strip.
			// Otherwise the first NIBBLE_UNIT characters are dropped.
			txtResultEpc.setText( ( mIsDisplayPc || epc.length() <= NIBBLE_UNIT ) ? epc : epc.substring( NIBBLE_UNIT ) );
		}

		if( result == ResultCode.NoError )
		{
			outputMessage( getString( R.string.msg_success ) );

			// When customData is non-null it must be a TagExtParam, or the cast throws.
			if( customData != null )
			{
				TagExtParam tagExtParam	= (TagExtParam)customData;

				txtRssi.setText( String.format( Locale.US , "%.2f dB" , tagExtParam.getRssiD() ) );
				txtPhase.setText( String.format( Locale.US , "%.2f °" , tagExtParam.getPhaseD() ) );
				txtFrequency.setText( String.format( Locale.US , "%.3f MHz" , tagExtParam.getFrequencyD() ) );
			}
		}
		else
		{
			// A failed result shows the result code's message and sets the signal fields to zero.
			outputMessage( result.getMessage() );
			txtRssi.setText( String.format( Locale.US , "%.2f dB" , (double)0 ) );
			txtPhase.setText( String.format( Locale.US , "%.2f °" , (double)0 ) );
			txtFrequency.setText( String.format( Locale.US , "%.3f MHz" , (double)0 ) );
		}

		// The flag is cleared after the result is shown, so the Stop that follows is not reported
		// as a failure.
		mIsAction				= false;

		ATLog.i( TAG , INFO , "EVENT. onReaderAccessResult([%s], [%s], %s, [%s], [%s])" , reader , result , action , epc , data );
	}

	private void outputMessage( String contents )
	{
		txtResult.setText( contents );
	}

	public void onReaderOperationModeChanged( ATEAReader reader , OperationMode mode , Object customData )
	{
		ATLog.i( TAG , INFO , "EVENT. onReaderOperationModeChanged([%s], %s)" , reader , mode );
	}

	public void onReaderPowerGainChanged( ATEAReader reader , int powerGain , Object customData )
	{
		ATLog.i( TAG , INFO , "EVENT. onReaderPowerGainChanged([%s], %d)" , reader , powerGain );
	}

	public void onReaderBatteryState( ATEAReader reader , int batState , Object customData )
	{
		ATLog.i( TAG , INFO , "EVENT. onReaderPowerGainChanged([%s], %d)" , reader , batState );
	}

	public void onReaderKeyChanged( ATEAReader reader , KeyType type , KeyState state , Object customData )
	{
		ATLog.i( TAG , INFO , "EVENT. onReaderKeyChanged([%s], %s, %s)" , reader , type , state );
	}

	public void action()
	{
		ResultCode resultCode			= ResultCode.NoError;
		enableWidgets( false );

		// The access password itself is not written to the log
		ATLog.i( TAG , INFO , "INFO. action() - Access PW [%s]" , "****" );

		// The flag is set before the call, so a Stop with no access result before it counts as a
		// failure.
		mIsAction						= true;

		// The arguments, in order, are U flag, length, hide EPC, TID mode, hide user and range,
		// taken from the widgets at call time.
		UntraceableParam param			= new UntraceableParam( chkUFlag.isChecked() , dlgLength.getValue() , chkHideEpc.isChecked() ,
				(UntraceableTIDType) dlgTidMode.getValue() , chkHideUser.isChecked() , (UntraceableRangeType) dlgRange.getValue() );

		// The result arrives through onReaderAccessResult. A refused start sends no event.
		resultCode						= mReader.getRfidUhf().untraceable( param , dlgAccessPassword.getValue() );
		// A refused start undoes what action did: it clears the flag, shows the reason and
		// re-enables the widgets.
		if( resultCode != ResultCode.NoError )
		{
			mIsAction					= false;
			outputMessage( resultCode.getMessage() );
			enableWidgets( true );

			ATLog.e( TAG , "ERROR. action() - Failed to untraceable [%s]" , resultCode );
			return;
		}

		ATLog.i( TAG , INFO , "INFO. action()" );
	}

	public void clear()
	{
		// Only the result fields are reset, and the option settings are left as they are.
		txtResult.setText( getString( R.string.access_result ) );

		txtResultEpc.setText( getString( R.string.access_data_noti ) );
		txtRssi.setText( String.format( Locale.US , "%.2f dB" , (double)0 ) );
		txtPhase.setText( String.format( Locale.US , "%.2f °" , (double)0 ) );
		txtFrequency.setText( String.format( Locale.US , "%.3f MHz" , (double)0 ) );

		ATLog.i( TAG , INFO , "INFO. clear()" );
	}
}

package com.ellevio.app.reader.activity.view.access.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.activity.view.BaseView;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.AccessPasswordDialog;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * What the Read, Write, Lock and Kill tabs of Access Memory share: the result and EPC fields, the
 * display-PC setting, the Stop-without-result handling and the stop/start skeleton of action().
 * Each tab supplies its own inputs and the access it starts.
 */
public abstract class AccessMemoryFragment extends Fragment implements View.OnClickListener
{
	//////////////////////////////////////////////////////////////////////////
	// Definition
	protected static final int			INFO								= 3;
	private static int 					NIBBLE_UNIT							= 4;

	// The subclass's own name, so each tab logs under its own tag
	protected final String	 			TAG									= getClass().getSimpleName();

	//////////////////////////////////////////////////////////////////////////
	// Member Variable
	protected ATEAReader 				mReader;
	protected View 						mView;

	private TextView 					txtResult;
	private TextView 					txtResultEpc;

	private final int					mLayout;
	private final int					mFailMessage;
	private final String				mActionName;

	private volatile boolean			mIsDisplayPc;
	private volatile boolean			mIsAction;
	private volatile boolean			mIsInitialize;

	//////////////////////////////////////////////////////////////////////////
	// Constructor

	/**
	 * @param layout		the tab's layout, with the result and epc text views
	 * @param failMessage	shown when the action stops without an access result
	 * @param actionName	names the access in the log when the reader refuses to start it
	 */
	protected AccessMemoryFragment( ATEAReader reader , boolean initialize , int layout , int failMessage , String actionName )
	{
		mReader 					= reader;

		mLayout						= layout;
		mFailMessage				= failMessage;
		mActionName					= actionName;

		mIsDisplayPc				= true;
		mIsAction					= false;
		mIsInitialize				= initialize;
	}

	///////////////////////////////////////////////////////////////////////////
	// Tab Specific Parts

	// Finds the tab's own widgets in mView
	protected abstract void initWidgets();

	// Builds the tab's dialogs over the widgets
	protected abstract void initDialogs();

	protected abstract void enableInputs( boolean enable );

	// Sets the tab's inputs to their starting values; false stops the loading
	protected abstract boolean loadingInputs();

	// Shows the loaded inputs
	protected abstract void displayInputs();

	// Starts the tab's access and returns the reader's answer
	protected abstract ResultCode startAccess();

	// Shows that there is no data; a tab with more result fields than the EPC adds them
	protected void displayNoData()
	{
		txtResultEpc.setText( getString( R.string.access_data_noti ) );
	}

	// Shows the data of an access result; only a tab with a data field shows it
	protected void displayData( ResultCode result , String data )
	{
	}

	///////////////////////////////////////////////////////////////////////////
	// Activity Override Methods
	// A tab the framework restores has no reader yet and takes the host's.
	@Override
	public void onAttach( Context context )
	{
		super.onAttach( context );
		if( mReader == null )
			mReader = ( (BaseView.IATEAReader) context ).getReader();
	}

	@Override
	public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstance )
	{
		mView					= inflater.inflate( mLayout, container, false );

		initialize();
		loadedProperties();

		ATLog.i( TAG , INFO , "INFO. onCreateView()" );

		return mView;
	}

	// initialize
	private void initialize()
	{
		txtResult			= (TextView) mView.findViewById(R.id.result);
		txtResultEpc		= (TextView) mView.findViewById(R.id.epc);
		initWidgets();

		ATLog.i( TAG , INFO , "INFO. initWidget()" );

		initDialogs();

		clear();

		ATLog.i( TAG , INFO , "INFO. initialize()" );
	}

	public void exitView()
	{
		ATLog.i( TAG , INFO , "INFO. exitView()" );
	}

	protected void enableWidgets( boolean enable )
	{
		txtResult.setEnabled( enable );
		txtResultEpc.setEnabled( enable );
		enableInputs( enable );

		ATLog.i( TAG , INFO , "INFO. enableWidgets(%s)" , enable );
	}

	/**
	 * The settings screen may change whether the EPC is shown with its PC word; a missing result
	 * keeps the current choice.
	 */
	public void completeSetting( int resultCode , Intent data )
	{
		if( data == null )
		{
			return;
		}

		mIsDisplayPc			= data.getBooleanExtra( "rfid option tag display pc" , mIsDisplayPc );

		try {
			if( mReader.getTransport().getConnectType() == ConnectType.USB )
			{
				DeviceItem usbItem	= GlobalData.DataManager.getUsbDeviceInfo();

				GlobalData.putDeviceConfig( usbItem.getType() , usbItem.getAddress(), "rfid tag display pc" , mIsDisplayPc );
			}
			else
			{
				GlobalData.putDeviceConfig( mReader.getDeviceType() , mReader.getAddress(), "rfid tag display pc" , mIsDisplayPc );
			}
		} catch( Exception e ) {

			ATLog.e( TAG , e , "ERROR. completeSetting() - Failed to save global data" );
			return;
		}

		ATLog.i( TAG , INFO , "INFO. completeSetting()" );
	}

	///////////////////////////////////////////////////////////////////////////
	// Properties

	// Loads the reader's access password into the dialog; false when the reader cannot give it
	protected boolean loadAccessPassword( AccessPasswordDialog dialog )
	{
		try	{
			dialog.setValue( mReader.getRfidUhf().getAccessPassword() );
		} catch( ATException e ) {

			ATLog.e( TAG , e , "ERROR. loadingProperties() - Failed to load access password" );
			return false;
		}

		return true;
	}

	private boolean loadingProperties()
	{
		if( mReader.getRfidUhf() == null )
		{
			ATLog.e( TAG , "ERROR. loadingProperties() - Failed to get rfid instance" );
			return false;
		}

		if( !loadingInputs() )
		{
			return false;
		}

		try {
			if( mReader.getTransport().getConnectType() == ConnectType.USB )
			{
				DeviceItem usbItem	= GlobalData.DataManager.getUsbDeviceInfo();

				mIsDisplayPc		= (Boolean)GlobalData.getDeviceConfig( getActivity().getApplicationContext() , usbItem.getType() , usbItem.getAddress() , "rfid tag display pc" );
			}
			else
			{
				mIsDisplayPc		= (Boolean)GlobalData.getDeviceConfig( getActivity().getApplicationContext() , mReader.getDeviceType() , mReader.getAddress() , "rfid tag display pc" );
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

		// As in the other access tabs, the widgets are enabled only when loading succeeds and the
		// fragment was built with initialize set.
		if( result && mIsInitialize )
		{
			displayInputs();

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
		if( result != ResultCode.NoError )
		{
			ATLog.i( TAG , INFO , "ERROR. onReaderActionChanged([%s], %s, %s) - Failed to action changed [%s]" , reader , result , action , result );

			enableWidgets( true );
			return;
		}

		if( action == ActionState.Stop )
		{
			// A Stop while mIsAction is still set means no access result arrived: no tag answered.
			if( mIsAction )
			{
				mIsAction				= false;
				outputMessage( getString( mFailMessage ) );

				displayNoData();
			}

			enableWidgets( true );
		}

		ATLog.i( TAG , INFO , "EVENT. onReaderActionChanged([%s], %s, %s)" , reader , result , action );
	}

	public void onReaderAccessResult( ATEAReader reader , ResultCode result , ActionState action , String epc , String data , Object customData )
	{
		// A result without an EPC, as when no tag answered, keeps the "no data" text.
		if( !StringUtil.isNullOrEmpty( epc ) )
		{
			// Without the PC display the first NIBBLE_UNIT hex characters, the PC word, are dropped.
			txtResultEpc.setText( ( mIsDisplayPc || epc.length() <= NIBBLE_UNIT ) ? epc : epc.substring( NIBBLE_UNIT ) );
		}

		if( result == ResultCode.NoError )
		{
			outputMessage( getString( R.string.msg_success ) );
		}
		else
		{
			outputMessage( result.getMessage() );
		}

		displayData( result , data );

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
		ATLog.i( TAG , INFO , "EVENT. onReaderBatteryState([%s], %d)" , reader , batState );
	}

	public void onReaderKeyChanged( ATEAReader reader , KeyType type , KeyState state , Object customData )
	{
		ATLog.i( TAG , INFO , "EVENT. onReaderKeyChanged([%s], %s, %s)" , reader , type , state );
	}

	/**
	 * Starts the tab's access, or stops the running action when the button reads "stop". The
	 * result arrives through onReaderAccessResult, and the Stop that ends it through
	 * onReaderActionChanged.
	 */
	public void action()
	{
		if( mReader.getAction() != ActionState.Stop )
		{
			mReader.getRfidUhf().stop();

			ATLog.i( TAG , INFO , "INFO. action() - stop" );
			return;
		}

		enableWidgets( false );
		clear();

		// Set before the access starts, since its events may arrive before startAccess returns.
		mIsAction						= true;

		ResultCode resultCode			= startAccess();
		if( resultCode != ResultCode.NoError )
		{
			// The reader refused to start, so no event will follow.
			mIsAction					= false;
			outputMessage( resultCode.getMessage() );
			enableWidgets( true );

			ATLog.e( TAG , "ERROR. action() - Failed to %s [%s]" , mActionName , resultCode );
			return;
		}

		ATLog.i( TAG , INFO , "INFO. action()" );
	}

	public void clear()
	{
		txtResult.setText( getString( R.string.access_result ) );

		displayNoData();

		ATLog.i( TAG , INFO , "INFO. clear()" );
	}
}

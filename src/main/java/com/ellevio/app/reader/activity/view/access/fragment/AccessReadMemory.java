package com.ellevio.app.reader.activity.view.access.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.AccessPasswordDialog;
import com.ellevio.app.reader.dialog.EnumListDialog;
import com.ellevio.app.reader.dialog.NumberUnitDialog;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.types.BankType;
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
 * Read tab of Access Memory: reads a number of words from a bank of the tag in range, with the
 * access password, and shows the tag's EPC and the data read.
 */
public class AccessReadMemory extends Fragment implements View.OnClickListener
{
	//////////////////////////////////////////////////////////////////////////
	// Definition
	protected static final int			INFO								= 3;
	private static final String	 		TAG									= AccessReadMemory.class.getSimpleName();
	private static int 					NIBBLE_UNIT							= 4;

	//////////////////////////////////////////////////////////////////////////
	// Member Variable
	private ATEAReader 					mReader;
	private View 						mView;

	private TextView 					txtResult;
	private TextView 					txtResultEpc;
	private TextView 					txtData;
	private TextView 					txtBank;
	private TextView 					txtOffset;
	private TextView 					txtLength;
	private TextView 					txtPassword;

	private EnumListDialog 				dlgBank;
	private NumberUnitDialog 			dlgOffset;
	private NumberUnitDialog 			dlgLength;
	private AccessPasswordDialog 		dlgAccessPassword;

	private volatile boolean			mIsDisplayPc;
	private volatile boolean			mIsAction;
	private volatile boolean			mIsInitialize;

	//////////////////////////////////////////////////////////////////////////
	// Constructor
	public AccessReadMemory( ATEAReader reader , boolean initialize )
	{
		mReader 					= reader;

		dlgBank						= null;
		dlgOffset					= null;
		dlgLength					= null;
		dlgAccessPassword			= null;

		mIsDisplayPc				= true;
		mIsAction					= false;
		mIsInitialize				= initialize;

		ATLog.i( TAG , INFO , "INFO. AccessReadMemory()" );
	}

	///////////////////////////////////////////////////////////////////////////
	// Activity Override Methods
	@Override
	public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstance )
	{
		mView					= inflater.inflate( R.layout.fragment_access_read_memory, container, false );

		initialize();
		loadedProperties();

		ATLog.i( TAG , INFO , "INFO. onCreateView()" );

		return mView;
	}

	// initialize
	private void initialize()
	{
		initWidgets();

		dlgBank					= new EnumListDialog( txtBank , BankType.values() );
		dlgOffset				= new NumberUnitDialog( txtOffset , getResources().getString( R.string.unit_word ) );
		dlgLength				= new NumberUnitDialog( txtLength , getResources().getString( R.string.unit_word ) );
		dlgAccessPassword		= new AccessPasswordDialog( txtPassword );

		clear();

		ATLog.i( TAG , INFO , "INFO. initialize()" );
	}

	// initialize widgets
	private void initWidgets()
	{
		txtResult			= (TextView) mView.findViewById(R.id.result);
		txtResultEpc		= (TextView) mView.findViewById(R.id.epc);
		txtData				= (TextView) mView.findViewById(R.id.data);

		txtBank				= (TextView) mView.findViewById(R.id.bank);
		txtBank.setOnClickListener( this );
		txtOffset			= (TextView) mView.findViewById(R.id.offset);
		txtOffset.setOnClickListener( this );
		txtLength			= (TextView) mView.findViewById(R.id.length);
		txtLength.setOnClickListener( this );
		txtPassword			= (TextView) mView.findViewById(R.id.password);
		txtPassword.setOnClickListener( this );

		ATLog.i( TAG , INFO , "INFO. initWidget()" );
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
		case R.id.bank			: dlgBank.showDialog( getActivity() , R.string.bank ); break;
		case R.id.offset		: dlgOffset.showDialog( getActivity() , R.string.offset ); break;
		case R.id.length		: dlgLength.showDialog( getActivity() , R.string.length ); break;
		// The password is handed to the reader with each read, so it is only kept here.
		case R.id.password		: dlgAccessPassword.showDialog( getActivity() , R.string.password ); break;
		}
	}

	public void exitView()
	{
		ATLog.i( TAG , INFO , "INFO. exitView()" );
	}

	private void enableWidgets( boolean enable )
	{
		txtResult.setEnabled( enable );
		txtResultEpc.setEnabled( enable );
		txtData.setEnabled( enable );

		txtBank.setEnabled( enable );
		txtOffset.setEnabled( enable );
		txtLength.setEnabled( enable );
		txtPassword.setEnabled( enable );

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
	private boolean loadingProperties()
	{
		if( mReader.getRfidUhf() == null )
		{
			ATLog.e( TAG , "ERROR. loadingProperties() - Failed to get rfid instance" );
			return false;
		}

		// The form opens on the EPC itself: bank EPC from word 2, past the CRC and PC, 6 words.
		dlgBank.setValue( BankType.EPC );
		dlgOffset.setValue( 2 );
		dlgLength.setValue( 6 );

		try	{
			dlgAccessPassword.setValue( mReader.getRfidUhf().getAccessPassword() );
		} catch( ATException e ) {

			ATLog.e( TAG , e , "ERROR. loadingProperties() - Failed to load access password" );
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
			dlgBank.display();
			dlgOffset.display();
			dlgLength.display();
			dlgAccessPassword.display();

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
				outputMessage( getString( R.string.msg_fail_read_tag ) );

				txtResultEpc.setText( getString( R.string.access_data_noti ) );
				txtData.setText( getString( R.string.access_data_noti ) );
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
			txtData.setText( data );
		}
		else
		{
			outputMessage( result.getMessage() );
			txtData.setText( getString( R.string.access_data_noti ) );
		}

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
	 * Starts the read, or stops the running action when the button reads "stop". The result
	 * arrives through onReaderAccessResult, and the Stop that ends it through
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

		// The access password itself is not written to the log
		ATLog.i( TAG , INFO , "INFO. action() - Access PW [%s]" , "****" );

		mIsAction						= true;

		ResultCode resultCode			= mReader.getRfidUhf().readMemory6c( (BankType) dlgBank.getValue() , dlgOffset.getValue() , dlgLength.getValue() , dlgAccessPassword.getValue() );
		if( resultCode != ResultCode.NoError )
		{
			// The reader refused to start, so no event will follow.
			mIsAction					= false;
			outputMessage( resultCode.getMessage() );
			enableWidgets( true );

			ATLog.e( TAG , "ERROR. action() - Failed to read memory [%s]" , resultCode );
			return;
		}

		ATLog.i( TAG , INFO , "INFO. action()" );
	}

	public void clear()
	{
		txtResult.setText( getString( R.string.access_result ) );

		txtResultEpc.setText( getString( R.string.access_data_noti ) );
		txtData.setText( getString( R.string.access_data_noti ) );

		ATLog.i( TAG , INFO , "INFO. clear()" );
	}
}

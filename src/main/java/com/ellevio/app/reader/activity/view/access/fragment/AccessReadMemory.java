package com.ellevio.app.reader.activity.view.access.fragment;

import android.view.View;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.dialog.AccessPasswordDialog;
import com.ellevio.app.reader.dialog.EnumListDialog;
import com.ellevio.app.reader.dialog.NumberUnitDialog;
import com.ellevio.lib.module.rfid.uhf.types.BankType;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * Read tab of Access Memory: reads a number of words from a bank of the tag in range, with the
 * access password, and shows the tag's EPC and the data read.
 */
public class AccessReadMemory extends AccessMemoryFragment
{
	//////////////////////////////////////////////////////////////////////////
	// Member Variable
	private TextView 					txtData;
	private TextView 					txtBank;
	private TextView 					txtOffset;
	private TextView 					txtLength;
	private TextView 					txtPassword;

	private EnumListDialog 				dlgBank;
	private NumberUnitDialog 			dlgOffset;
	private NumberUnitDialog 			dlgLength;
	private AccessPasswordDialog 		dlgAccessPassword;

	//////////////////////////////////////////////////////////////////////////
	// Constructor
	public AccessReadMemory()
	{
		this( null , false );
	}

	public AccessReadMemory( ATEAReader reader , boolean initialize )
	{
		super( reader , initialize , R.layout.fragment_access_read_memory , R.string.msg_fail_read_tag , "read memory" );

		dlgBank						= null;
		dlgOffset					= null;
		dlgLength					= null;
		dlgAccessPassword			= null;

		ATLog.i( TAG , INFO , "INFO. AccessReadMemory()" );
	}

	// initialize widgets
	@Override
	protected void initWidgets()
	{
		txtData				= (TextView) mView.findViewById(R.id.data);

		txtBank				= (TextView) mView.findViewById(R.id.bank);
		txtBank.setOnClickListener( this );
		txtOffset			= (TextView) mView.findViewById(R.id.offset);
		txtOffset.setOnClickListener( this );
		txtLength			= (TextView) mView.findViewById(R.id.length);
		txtLength.setOnClickListener( this );
		txtPassword			= (TextView) mView.findViewById(R.id.password);
		txtPassword.setOnClickListener( this );
	}

	@Override
	protected void initDialogs()
	{
		dlgBank					= new EnumListDialog( txtBank , BankType.values() );
		dlgOffset				= new NumberUnitDialog( txtOffset , getResources().getString( R.string.unit_word ) );
		dlgLength				= new NumberUnitDialog( txtLength , getResources().getString( R.string.unit_word ) );
		dlgAccessPassword		= new AccessPasswordDialog( txtPassword );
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

	@Override
	protected void enableInputs( boolean enable )
	{
		txtData.setEnabled( enable );

		txtBank.setEnabled( enable );
		txtOffset.setEnabled( enable );
		txtLength.setEnabled( enable );
		txtPassword.setEnabled( enable );
	}

	///////////////////////////////////////////////////////////////////////////
	// Properties
	@Override
	protected boolean loadingInputs()
	{
		// The form opens on the EPC itself: bank EPC from word 2, past the CRC and PC, 6 words.
		dlgBank.setValue( BankType.EPC );
		dlgOffset.setValue( 2 );
		dlgLength.setValue( 6 );

		return loadAccessPassword( dlgAccessPassword );
	}

	@Override
	protected void displayInputs()
	{
		dlgBank.display();
		dlgOffset.display();
		dlgLength.display();
		dlgAccessPassword.display();
	}

	@Override
	protected void displayNoData()
	{
		super.displayNoData();
		txtData.setText( getString( R.string.access_data_noti ) );
	}

	@Override
	protected void displayData( ResultCode result , String data )
	{
		txtData.setText( ( result == ResultCode.NoError ) ? data : getString( R.string.access_data_noti ) );
	}

	// Reads the words set in the form; the access result arrives as the event
	@Override
	protected ResultCode startAccess()
	{
		// The access password itself is not written to the log
		ATLog.i( TAG , INFO , "INFO. action() - Access PW [%s]" , "****" );

		return mReader.getRfidUhf().readMemory6c( (BankType) dlgBank.getValue() , dlgOffset.getValue() , dlgLength.getValue() , dlgAccessPassword.getValue() );
	}
}

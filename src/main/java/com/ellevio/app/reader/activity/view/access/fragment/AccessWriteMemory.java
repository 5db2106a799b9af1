package com.ellevio.app.reader.activity.view.access.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.dialog.AccessPasswordDialog;
import com.ellevio.app.reader.dialog.EnumListDialog;
import com.ellevio.app.reader.dialog.NumberUnitDialog;
import com.ellevio.lib.module.rfid.uhf.types.BankType;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * Write tab of Access Memory: writes hex data from a word offset of a bank of the tag in range,
 * with the access password, and shows the tag's EPC. Inventory hands barcode data in through
 * setWriteData.
 */
public class AccessWriteMemory extends AccessMemoryFragment
{
	//////////////////////////////////////////////////////////////////////////
	// Member Variable
	private EditText 					edtData;
	private TextView 					txtBank;
	private TextView 					txtOffset;
	private TextView 					txtPassword;

	private EnumListDialog 				dlgBank;
	private NumberUnitDialog 			dlgOffset;
	private AccessPasswordDialog 		dlgAccessPassword;

	private String 						mWriteData;

	//////////////////////////////////////////////////////////////////////////
	// Constructor
	public AccessWriteMemory()
	{
		this( null , false );
	}

	public AccessWriteMemory( ATEAReader reader , boolean initialize )
	{
		super( reader , initialize , R.layout.fragment_access_write_memory , R.string.msg_fail_write_tag , "write memory" );

		dlgBank						= null;
		dlgOffset					= null;
		dlgAccessPassword			= null;

		mWriteData					= "";

		ATLog.i( TAG , INFO , "INFO. AccessWriteMemory()" );
	}

	/**
	 * Hex data to write; it must be set before the view is created to show in the data field.
	 */
	public void setWriteData( String data )
	{
		mWriteData				= data;

		ATLog.i( TAG , INFO , "INFO. setWriteData(%s)" , data );
	}

	// initialize widgets
	@Override
	protected void initWidgets()
	{
		edtData				= (EditText) mView.findViewById(R.id.data);

		txtBank				= (TextView) mView.findViewById(R.id.bank);
		txtBank.setOnClickListener( this );
		txtOffset			= (TextView) mView.findViewById(R.id.offset);
		txtOffset.setOnClickListener( this );
		txtPassword			= (TextView) mView.findViewById(R.id.password);
		txtPassword.setOnClickListener( this );
	}

	@Override
	protected void initDialogs()
	{
		dlgBank					= new EnumListDialog( txtBank , BankType.values() );
		dlgOffset				= new NumberUnitDialog( txtOffset , getResources().getString( R.string.unit_word ) );
		dlgAccessPassword		= new AccessPasswordDialog( txtPassword );
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
		case R.id.bank			: dlgBank.showDialog( getActivity() , R.string.bank ); break;
		case R.id.offset		: dlgOffset.showDialog( getActivity() , R.string.offset ); break;
		// The password is handed to the reader with each write, so it is only kept here.
		case R.id.password		: dlgAccessPassword.showDialog( getActivity() , R.string.password ); break;
		}
	}

	@Override
	protected void enableInputs( boolean enable )
	{
		edtData.setEnabled( enable );

		txtBank.setEnabled( enable );
		txtOffset.setEnabled( enable );
		txtPassword.setEnabled( enable );
	}

	///////////////////////////////////////////////////////////////////////////
	// Properties
	@Override
	protected boolean loadingInputs()
	{
		// The form opens on the EPC itself: bank EPC from word 2, past the CRC and PC.
		dlgBank.setValue( BankType.EPC );
		dlgOffset.setValue( 2 );

		return loadAccessPassword( dlgAccessPassword );
	}

	@Override
	protected void displayInputs()
	{
		if( !StringUtil.isNullOrEmpty( mWriteData ) )
		{
			edtData.setText( mWriteData );
		}

		dlgBank.display();
		dlgOffset.display();
		dlgAccessPassword.display();
	}

	// Writes the data in the form; the access result arrives as the event
	@Override
	protected ResultCode startAccess()
	{
		// The access password itself is not written to the log
		ATLog.i( TAG , INFO , "INFO. action() - Access PW [%s]" , "****" );

		// Spaces are dropped here: the module counts words over the data with its spaces.
		return mReader.getRfidUhf().writeMemory6c( (BankType) dlgBank.getValue() , dlgOffset.getValue() , edtData.getText().toString().replace( " " , "" ) , dlgAccessPassword.getValue() );
	}
}

package com.ellevio.app.reader.activity.view.access.fragment;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.dialog.AccessPasswordDialog;
import com.ellevio.lib.module.rfid.uhf.params.Lock6cParam;
import com.ellevio.lib.module.rfid.uhf.params.Lock6cParam.LockState;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * Lock tab of Access Memory: sets the lock state of the kill and access passwords and of the EPC,
 * TID and User banks of the tag in range, with the access password, and shows the tag's EPC.
 */
public class AccessLockMemory extends AccessMemoryFragment
{
	//////////////////////////////////////////////////////////////////////////
	// Member Variable
	private Spinner 					spnKillPassword;
	private Spinner 					spnAccessPassword;
	private Spinner 					spnEpc;
	private Spinner 					spnTid;
	private Spinner 					spnUser;
	private TextView 					txtPassword;

	private AccessPasswordDialog 		dlgAccessPassword;

	//////////////////////////////////////////////////////////////////////////
	// Constructor
	public AccessLockMemory()
	{
		this( null , false );
	}

	public AccessLockMemory( ATEAReader reader , boolean initialize )
	{
		super( reader , initialize , R.layout.fragment_access_lock_memory , R.string.msg_fail_lock_tag , "lock" );

		dlgAccessPassword			= null;

		ATLog.i( TAG , INFO , "INFO. AccessLockMemory()" );
	}

	// initialize widgets
	@Override
	protected void initWidgets()
	{
		spnKillPassword		= initLockState( R.id.lock_kill_password );
		spnAccessPassword	= initLockState( R.id.lock_access_password );
		spnEpc				= initLockState( R.id.lock_epc );
		spnTid				= initLockState( R.id.lock_tid );
		spnUser				= initLockState( R.id.lock_user );
		txtPassword			= (TextView) mView.findViewById(R.id.password);
		txtPassword.setOnClickListener( this );
	}

	// Each spinner lists the lock states and starts on No Changed, which leaves its area as it is.
	private Spinner initLockState( int id )
	{
		Spinner spinner				= (Spinner) mView.findViewById( id );
		ArrayAdapter<LockState> adapter	= new ArrayAdapter<LockState>( getActivity() , android.R.layout.simple_spinner_item , LockState.values() );
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinner.setAdapter( adapter );

		return spinner;
	}

	@Override
	protected void initDialogs()
	{
		dlgAccessPassword		= new AccessPasswordDialog( txtPassword );
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
		// The password is handed to the reader with each lock, so it is only kept here.
		case R.id.password		: dlgAccessPassword.showDialog( getActivity() , R.string.password ); break;
		}
	}

	@Override
	protected void enableInputs( boolean enable )
	{
		spnKillPassword.setEnabled( enable );
		spnAccessPassword.setEnabled( enable );
		spnEpc.setEnabled( enable );
		spnTid.setEnabled( enable );
		spnUser.setEnabled( enable );
		txtPassword.setEnabled( enable );
	}

	///////////////////////////////////////////////////////////////////////////
	// Properties
	@Override
	protected boolean loadingInputs()
	{
		return loadAccessPassword( dlgAccessPassword );
	}

	@Override
	protected void displayInputs()
	{
		dlgAccessPassword.display();
	}

	// Locks the areas as the spinners say; the access result arrives as the event
	@Override
	protected ResultCode startAccess()
	{
		// The access password itself is not written to the log
		ATLog.i( TAG , INFO , "INFO. action() - Access PW [%s]" , "****" );

		Lock6cParam param				= new Lock6cParam( (LockState) spnKillPassword.getSelectedItem() , (LockState) spnAccessPassword.getSelectedItem() ,
				(LockState) spnEpc.getSelectedItem() , (LockState) spnTid.getSelectedItem() , (LockState) spnUser.getSelectedItem() );

		return mReader.getRfidUhf().lock6c( param , dlgAccessPassword.getValue() );
	}
}

package com.ellevio.app.reader.activity.view.access.fragment;

import android.view.View;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.dialog.AccessPasswordDialog;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * Kill page of Access Memory: kills the tag in range with its kill password, which is entered
 * here and is not the reader's access password, and shows the tag's EPC.
 */
public class AccessKillMemory extends AccessMemoryFragment
{
	//////////////////////////////////////////////////////////////////////////
	// Member Variable
	private TextView 					txtPassword;

	private AccessPasswordDialog 		dlgKillPassword;

	//////////////////////////////////////////////////////////////////////////
	// Constructor
	public AccessKillMemory()
	{
		this( null , false );
	}

	public AccessKillMemory( ATEAReader reader , boolean initialize )
	{
		super( reader , initialize , R.layout.fragment_access_kill_memory , R.string.msg_fail_kill_tag , "kill" );

		dlgKillPassword				= null;

		ATLog.i( TAG , INFO , "INFO. AccessKillMemory()" );
	}

	// initialize widgets
	@Override
	protected void initWidgets()
	{
		txtPassword			= (TextView) mView.findViewById(R.id.password);
		txtPassword.setOnClickListener( this );
	}

	@Override
	protected void initDialogs()
	{
		dlgKillPassword			= new AccessPasswordDialog( txtPassword );
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
		case R.id.password		: dlgKillPassword.showDialog( getActivity() , R.string.kill_password ); break;
		}
	}

	@Override
	protected void enableInputs( boolean enable )
	{
		txtPassword.setEnabled( enable );
	}

	///////////////////////////////////////////////////////////////////////////
	// Properties

	// The kill password is entered here, so nothing is loaded from the reader
	@Override
	protected boolean loadingInputs()
	{
		return true;
	}

	@Override
	protected void displayInputs()
	{
		dlgKillPassword.display();
	}

	// Kills the tag in range; the access result arrives as the event
	@Override
	protected ResultCode startAccess()
	{
		// The kill password itself is not written to the log
		ATLog.i( TAG , INFO , "INFO. action() - Kill PW [%s]" , "****" );

		return mReader.getRfidUhf().kill6c( dlgKillPassword.getValue() );
	}
}

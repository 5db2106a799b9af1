/*
 * A fragment that shows the EPC of a selected tag and tracks whether a reader action is in
 * progress. onCreateView inflates the layout and binds the EPC text view through initialize. It
 * then runs loadedProperties, which shows the stored EPC only when a reader with a UHF module is
 * present and the fragment was built with initialize set to true. setEpcData must run before
 * onCreateView for the EPC to appear, because the text is written only while the view is being
 * created. action sets mIsAction, the reader callbacks clear it, and the other callbacks only log
 * their arguments.
 */
package com.ellevio.app.reader.activity.view.access.v2.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.lib.module.rfid.uhf.params.EpcMatchParam;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

public class AccessAuthenticateMemory extends Fragment implements View.OnClickListener
{
	//////////////////////////////////////////////////////////////////////////
	// Definition
	protected static final int			INFO								= 3;
	private static final String	 		TAG									= AccessAuthenticateMemory.class.getSimpleName();
	private static int 					NIBBLE_UNIT							= 4;

	//////////////////////////////////////////////////////////////////////////
	// Member Variable
	private ATEAReader 					mReader;
	private View 						mView;

	private TextView 					txtSelectTagEpc;

	/**
	 * Set by action and cleared by onReaderActionChanged on Stop and by onReaderAccessResult. It
	 * is volatile, so a write made on one thread is visible to the others.
	 */
	private volatile boolean			mIsAction;
	private volatile boolean			mIsInitialize;
	private volatile boolean			mIsReportRssi;

	private String 						mSelectTagEpc;
	private EpcMatchParam				mEpcMatchParam;

	//////////////////////////////////////////////////////////////////////////
	// Constructor
	public AccessAuthenticateMemory()
	{
		// With no reader and initialize false, loadedProperties always takes its disabled branch.
		this( null , false );
	}

	public AccessAuthenticateMemory( ATEAReader reader , boolean initialize )
	{
		// A null reader leaves mReader null, and loadingProperties then fails the load.
		if( reader != null )
		{
			mReader 				= reader;
		}

		mIsAction					= false;
		mIsInitialize				= initialize;

		mSelectTagEpc				= "";
		mEpcMatchParam				= null;

		ATLog.i( TAG , INFO , "INFO. AccessAuthenticateMemory()" );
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
		mView					= inflater.inflate( R.layout.fragment_access_v2_authenticate_memory, container, false );

		// initialize must run first, because loadedProperties writes into txtSelectTagEpc, which
		// initWidgets binds.
		initialize();
		loadedProperties();

		ATLog.i( TAG , INFO , "INFO. onCreateView()" );

		return mView;
	}
	
	// initialize
	private void initialize()
	{
		initWidgets();

		clear();

		ATLog.i( TAG , INFO , "INFO. initialize()" );
	}
	
	// initialize widgets
	private void initWidgets()
	{
		txtSelectTagEpc		= (TextView) mView.findViewById(R.id.select_tag_epc);

		ATLog.i( TAG , INFO , "INFO. initWidget()" );
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
		
		}
	}

	public void exitView()
	{
		ATLog.i( TAG , INFO , "INFO. exitView()" );
	}

	private void enableWidgets( boolean enable )
	{

		ATLog.i( TAG , INFO , "INFO. enableWidgets(%s)" , enable );
	}

	public void completeSetting( int resultCode , Intent data )
	{


		ATLog.i( TAG , INFO , "INFO. completeSetting()" );
	}


	///////////////////////////////////////////////////////////////////////////
	// Properties
	private boolean loadingProperties()
	{
		// A missing reader or a reader without a UHF module fails the load, and loadedProperties
		// then disables the widgets.
		if( mReader == null || mReader.getRfidUhf() == null )
		{
			ATLog.e( TAG , "ERROR. loadingProperties() - Failed to get rfid instance" );
			return false;
		}

		ATLog.i( TAG , INFO , "INFO. loadingProperties()" );

		return true;
	}

	private void loadedProperties()
	{
		boolean result				= loadingProperties();
		
		// Both conditions are needed. For example, a reader with a UHF module but initialize false
		// still disables the widgets and leaves the EPC unshown.
		if( result && mIsInitialize )
		{
			// A null or empty EPC leaves the layout's own text in place.
			if( !StringUtil.isNullOrEmpty( mSelectTagEpc ) )
			{
				txtSelectTagEpc.setText( mSelectTagEpc );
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
		// On any error the widgets are re-enabled and mIsAction keeps its value.
		if( result != ResultCode.NoError )
		{
			ATLog.i( TAG , INFO , "ERROR. onReaderActionChanged([%s], %s, %s) - Failed to action changed [%s]" , reader , result , action , result );

			enableWidgets( true );
			return;
		}

		if( action == ActionState.Stop )
		{
			// A Stop that arrives while mIsAction is still true means no access result came first,
			// so the action counts as a failed read. Once onReaderAccessResult has cleared the
			// flag, a later Stop shows no failure.
			if( mIsAction )
			{
				mIsAction				= false;
				outputMessage( getString( R.string.msg_fail_read_tag ) );
			}

			enableWidgets( true );
		}

		ATLog.i( TAG , INFO , "EVENT. onReaderActionChanged([%s], %s, %s)" , reader , result , action );
	}

	public void onReaderAccessResult( ATEAReader reader , ResultCode result , ActionState action , String epc , String data , Object customData )
	{

		// The flag is cleared whatever the result is, so the following Stop event is not reported
		// as a failed read.
		mIsAction				= false;

		ATLog.i( TAG , INFO , "EVENT. onReaderAccessResult([%s], [%s], %s, [%s], [%s])" , reader , result , action , epc , data );
	}

	private void outputMessage( String contents )
	{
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

		// The block runs exactly once. Setting mIsAction here makes a Stop with no access result
		// before it count as a failure.
		do 
		{
			mIsAction					= true;

		} while( false );

		ATLog.i( TAG , INFO , "INFO. action()" );
	}

	public void clear()
	{
		ATLog.i( TAG , INFO , "INFO. clear()" );
	}
}

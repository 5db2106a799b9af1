/*
 * Drives a UHF RFID module through the IProtocol that the superclass supplies, and sends every
 * request as a two-character command code. Tag actions such as inventory, memory access, lock and
 * kill go out through post() with first byte 'a', and they return only a ResultCode. Settings are
 * read with 'r' and written with 'w' through send() and mTimeout, and any reply code other than
 * NoError becomes an ATException. Multi-field payloads and replies are comma-separated text that
 * the methods build with String.format and parse with split. PumpEvent turns incoming packets into
 * listener callbacks, and it parses them according to mIsReportRssi, which only the RSSI getter
 * and setter change.
 */
package com.ellevio.lib.module.rfid.uhf.module.atm;

import android.util.Pair;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.module.ATModuleRfidUhf;
import com.ellevio.lib.module.rfid.uhf.params.TagExtParam;
import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ModuleRfidUhfType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.converts.BitConvert;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds no connection of its own: each request goes through getProtocol(), and each reply or event
 * goes to the listener that was handed to the constructor.
 */
public class ATModuleRfidUhfATM
	extends ATModuleRfidUhf
{
	/**
	 * Number of characters per word for writeMemory and blockWrite. The word count is the data
	 * length divided by this and rounded up, and each comma-separated word field in the payload is
	 * this many characters long.
	 */
	private static int NIBBLE_UNIT								= 4;

	/**
	 * Tells PumpEvent whether RSSI and phase fields come after the leading fields of an event. If
	 * it is false while packets carry those fields, the 'A' branch appends them to the EPC text
	 * and the 'F'/'T' branch ignores them.
	 */
	private boolean mIsReportRssi;

	/**
	 * Passes the reader, module type, protocol and listener to the superclass. Event parsing
	 * assumes no RSSI fields until getReportRssi or setReportRssi reports a positive value.
	 */
	public ATModuleRfidUhfATM( IReader reader, ModuleRfidUhfType moduleType, IProtocol protocol, IModuleRfidUhfEventListener listener )
	{
		super( reader, moduleType, protocol, listener );

		// Replaces the superclass TAG with the runtime class name, so log lines from this class
		// and any subclass name the concrete type.
		TAG								= this.getClass().getName();

		// Starts with RSSI parsing off. The module setting is never read here, so a module that
		// already reports RSSI needs getReportRssi before its events parse correctly.
		mIsReportRssi					= false;
	}

	// REGION Action

	public ResultCode inventory( )
	{		
		// Posts action 'f' with no payload. The method returns only the result of posting. The
		// sole tag callback in this class, onReadTag, is fired from 'F' and 'T' packets in
		// PumpEvent.
		ResultCode result				= ResultCode.NoError;

		result							= getProtocol().post( (byte) 'a', (byte) 'f', null );
		if( result != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to send action [%s]", ATLog.getMethodName(), result );
			return result;
		}

		ATLog.debug( TAG, 6, "()" );
		return ResultCode.NoError;
	}
	
	public ResultCode readMemory( int bank, int offset, int length )
	{
		// Builds the payload with the bank in decimal and the offset and length in lowercase hex,
		// joined by commas. For example, bank 3, offset 2 and length 16 give "3,2,10". Locale.US
		// keeps the digits ASCII whatever the device locale is.
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%x,%x", bank, offset, length ) );
		ResultCode result				= ResultCode.NoError;

		// Sent as action 'r'. Nothing read from the tag is returned here; the caller only learns
		// whether posting succeeded.
		result							= getProtocol().post( (byte) 'a', (byte) 'r', buffer );
		if( result != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d, %d) - Failed to send action [%s]", ATLog.getMethodName(), bank, offset, length, result );
			return result;
		}

		ATLog.debug( TAG, 6, "(%d, %d, %d)", bank, offset, length );
		return ResultCode.NoError;
	}
	
	public ResultCode writeMemory( int bank, int offset, String data )
	{
		// Rejects null or empty data before data.length() is read, so a null never reaches the
		// word arithmetic and a zero-word write is never built.
		if( StringUtil.isNullOrEmpty( data ) ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d, [%s]) - Failed to invalid parameter [%s]", ATLog.getMethodName(), bank, offset, data, ResultCode.InvalidParameter );
			return ResultCode.InvalidParameter;
		}	
		
		// Words are counted on the raw length with spaces included. Seven characters such as "ABC
		// D12" give ceil(7 / 4) = 2 words.
		int wordCount					= (int) Math.ceil( (double)data.length() / (double)NIBBLE_UNIT );
		byte[] buffer					= null;

		String value					= String.format( Locale.US, "%d,%x,%x", bank, offset, wordCount );
		// Builds a left-justify format such as "%-8s" for two words. The next format call then
		// right-pads data with spaces to exactly 4 * wordCount characters. The width always covers
		// the input, because 4 * ceil(n / 4) is at least n.
		String pattern					= String.format( Locale.US, "%%-%ds", NIBBLE_UNIT * wordCount );

		data							= String.format( Locale.US, pattern, data );
		// Drops every space, both the padding just added and any spaces inside the caller's data.
		// "ABC D12" becomes "ABC D12 " and then "ABCD12", six characters, so the last word is left
		// short.
		data							= data.replace( " ", "" );

		// Pad with '0' characters, the result string length should be multiple of 4.
		int surplus						= data.length() % NIBBLE_UNIT;
		// With "ABCD12", surplus is 6 % 4 = 2, so two '0' characters are added to give "ABCD1200".
		// An exact multiple of four is left unchanged.
		if( surplus != 0 ) {
			data							= StringUtil.padRight( data, data.length() + ( NIBBLE_UNIT - surplus ), '0' );
		}

		// Separate data to word unit length.
		for( int i = 0; i < wordCount; i++ ) {
			// Appends one comma field per word. Bank 1, offset 16 and "ABC D12" therefore produce
			// "1,10,2,ABCD,1200", with the offset and word count in hex.
			value							+= "," + data.substring( i * NIBBLE_UNIT, NIBBLE_UNIT * ( i + 1 ) );
		}

		buffer							= BitConvert.toBytes( value );
		ResultCode result				= ResultCode.NoError;

		// Posted as action 'w'. The error and debug logs print the cleaned, zero-padded data
		// rather than the caller's original text.
		result							= getProtocol().post( (byte) 'a', (byte) 'w', buffer );
		if( result != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d, [%s]) - Failed to send action [%s]", ATLog.getMethodName(), bank, offset, data, result );
			return result;
		}

		ATLog.debug( TAG, 6, "(%d, %d, [%s])", bank, offset, data );
		return ResultCode.NoError;
	}
	
	public ResultCode lock( int mask, int action )
	{
		// Formats the mask and the action as lowercase hex of at least two digits. Mask 3 with
		// action 12 gives "03,0c", and values above 0xFF simply take more digits.
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%02x,%02x", mask, action ) );
		ResultCode result				= ResultCode.NoError;

		// Sent as action 'l'. permaLock builds the same payload and differs only in its action
		// code.
		result							= getProtocol().post( (byte) 'a', (byte) 'l', buffer );
		if( result != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%02X, %02X) - Failed to send action [%s]", ATLog.getMethodName(), mask, action, result );
			return result;
		}

		ATLog.debug( TAG, 6, "(%02X, %02X)", mask, action );
		return ResultCode.NoError;
	}

	public ResultCode permaLock( int mask, int action )
	{
		// Same "mask,action" hex payload as lock, so the two methods take their arguments in the
		// same form.
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%02x,%02x", mask, action ) );
		ResultCode result				= ResultCode.NoError;

		// Action code 'p' is the only difference from lock.
		result							= getProtocol().post( (byte) 'a', (byte) 'p', buffer );
		if( result != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%02X, %02X) - Failed to send action [%s]", ATLog.getMethodName(), mask, action, result );
			return result;
		}

		ATLog.debug( TAG, 6, "(%02X, %02X)", mask, action );
		return ResultCode.NoError;
	}

	/**
	 * Uses the same header and word split as writeMemory, sent with action code 'W'. The data is
	 * zero-padded to a multiple of 4 after space removal, as in writeMemory, to fill every word.
	 */
	public ResultCode blockWrite( int bank, int offset, String data )
	{
		// Null or empty data is refused with InvalidParameter before any length or padding work,
		// the same guard as in writeMemory.
		if( StringUtil.isNullOrEmpty( data ) ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d, [%s]) - Failed to invalid parameter [%s]", ATLog.getMethodName(), bank, offset, data, ResultCode.InvalidParameter );
			return ResultCode.InvalidParameter;
		}	
		
		int wordCount					= (int) Math.ceil( (double)data.length() / (double)NIBBLE_UNIT );
		byte[] buffer					= null;

		String value					= String.format( Locale.US, "%d,%x,%x", bank, offset, wordCount );
		String pattern					= String.format( Locale.US, "%%-%ds", NIBBLE_UNIT * wordCount );

		data							= String.format( Locale.US, pattern, data );
		data							= data.replace( " ", "" );

		int surplus						= data.length() % NIBBLE_UNIT;
		if( surplus != 0 ) {
			data							= StringUtil.padRight( data, data.length() + ( NIBBLE_UNIT - surplus ), '0' );
		}

		for( int i = 0; i < wordCount; i++ ) {
			value							+= "," + data.substring( i * NIBBLE_UNIT, NIBBLE_UNIT * ( i + 1 ) );
		}

		buffer							= BitConvert.toBytes( value );
		ResultCode result				= ResultCode.NoError;

		result							= getProtocol().post( (byte) 'a', (byte) 'W', buffer );
		if( result != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d, [%s]) - Failed to send action [%s]", ATLog.getMethodName(), bank, offset, data, result );
			return result;
		}

		ATLog.debug( TAG, 6, "(%d, %d, [%s])", bank, offset, data );
		return ResultCode.NoError;
	}

	public ResultCode blockErase( int bank, int offset, int length )
	{
		// Uses the readMemory layout: the bank in decimal, then the offset and length in lowercase
		// hex. Bank 3, offset 0 and length 8 give "3,0,8".
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%x,%x", bank, offset, length ) );
		ResultCode result				= ResultCode.NoError;
		
		// Posted as action 'E'. Only the result of posting comes back to the caller.
		result							= getProtocol().post( (byte) 'a', (byte) 'E', buffer );
		if( result != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d, %d) - Failed to send action [%s]", ATLog.getMethodName(), bank, offset, length, result );
			return result;
		}

		ATLog.debug( TAG, 6, "(%d, %d, %d)", bank, offset, length );
		return ResultCode.NoError;
	}

	public ResultCode kill( String password )
	{		
		// A null or empty password is refused before any bytes are built.
		if( StringUtil.isNullOrEmpty( password ) ) {
			ATLog.e( TAG, "ERROR. %s([%s]) - Failed to invalid parameter [%s]", ATLog.getMethodName(), password, ResultCode.InvalidParameter );
			return ResultCode.InvalidParameter;
		}

		// The password text is sent whole as the payload, with no fields and no reformatting, so
		// the caller must pass it in the form the module expects.
		byte[] buffer					= BitConvert.toBytes( password );
		ResultCode result				= ResultCode.NoError;

		result							= getProtocol().post( (byte) 'a', (byte) 'k', buffer );
		if( result != ResultCode.NoError ) {
			// Both this error log and the debug log print "****" in place of the password, so a
			// failed kill does not write the password to the log.
			ATLog.e( TAG, "ERROR. %s([%s]) - Failed to send action [%s]", ATLog.getMethodName(), "****", result );
			return result;
		}

		ATLog.debug( TAG, 6, "([%s])", "****" );
		return ResultCode.NoError;
	}

	public ResultCode untraceable( int epcLock, int tidLock, int userLock, int select, int range, int masking )
	{		
		// Sends the six integers in decimal, always in this order: epc, tid and user lock, then
		// select, range and masking. For example, (1, 0, 0, 1, 0, 0) gives "1,0,0,1,0,0".
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%d,%d,%d,%d,%d", epcLock, tidLock, userLock, select, range, masking ) );
		ResultCode result				= ResultCode.NoError;

		// Posted as action 't'. A malformed combination is only caught by the module, since no
		// argument is checked here.
		result							= getProtocol().post( (byte) 'a', (byte) 't', buffer );
		if( result != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d, %d, %d, %d, %d) - Failed to send action [%s]", ATLog.getMethodName(), epcLock, tidLock, userLock, select, range, masking, result );
			return result;
		}

		ATLog.debug( TAG, 6, "(%d, %d, %d, %d, %d, %d)", epcLock, tidLock, userLock, select, range, masking );
		return ResultCode.NoError;
	}

	public ResultCode stopAction( )
	{		
		ResultCode result				= ResultCode.NoError;

		// Action 's' with no payload. It is posted like any other action, so its ResultCode covers
		// only the sending of the request.
		result							= getProtocol().post( (byte) 'a', (byte) 's', null );
		if( result != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to send action [%s]", ATLog.getMethodName(), result );
			return result;
		}

		ATLog.debug( TAG, 6, "()" );
		return ResultCode.NoError;
	}

	// REGION Module RFID UHF Method

	public String getVersion( ) throws ATException 
	{
		// Each getter in this region follows this pattern: send a read code with mTimeout, and if
		// the Response code is not NoError, log it and throw an ATException carrying that code. A
		// caller therefore never receives a value from a failed read.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'V', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		// The reply bytes become the version string as they are, with no parsing or trimming.
		String result					= BitConvert.toString( response.getData() );
		ATLog.debug( TAG, 6, "() - [%s]", result );
		return result;
	}

	public int getContinuousMode( ) throws ATException
	{		
		// Reads code 'c'. The reply is converted by BitConvert.toInteger without a radix argument,
		// unlike getFreqValue, which passes 16.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'c', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setContinuousMode( int continuousMode ) throws ATException
	{
		// BitConvert.toBytes(int) encodes the value, and a non-NoError reply throws, so returning
		// normally means the module accepted it.
		byte[] buffer					= BitConvert.toBytes( continuousMode );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'c', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), continuousMode, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", continuousMode );
	}
	
	public int getLimitTagCount( ) throws ATException
	{		
		// Uses the same read code 'c' as getContinuousMode, so both methods return the value the
		// module reports for that code.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'c', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%s]", result );
		return result;
	}

	public void setLimitTagCount( int count ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( count );
		// Writes code 'c', the same as setContinuousMode, so the two setters change the same
		// module setting.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'c', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), count, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", count );
	}
	
	public int getInventoryTagType( ) throws ATException
	{		
		// Reads code '=' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) '=', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%s]", result );
		return result;
	}

	public ResultCode setInventoryTagType( int tagType ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( tagType );
		// Writes code '='. Unlike the other setters, this one never throws on a bad reply and
		// returns the reply code for the caller to check.
		Response response				= getProtocol().send( (byte) 'w', (byte) '=', buffer, mTimeout );
		// OperationFailed is returned without an error log, as is NoError. Any other code is
		// logged but still only returned.
		if( response.getCode() != ResultCode.NoError && response.getCode() != ResultCode.OperationFailed ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), tagType, response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", tagType );
		return response.getCode();
	}

	public Response setRfidCarrierWave( boolean on ) throws ATException 
	{
		// Uses the 'd' command group, sending 1 for on and 0 for off.
		byte[] buffer					= BitConvert.toBytes( on ? 1 : 0 );
		// The Response is returned unchecked, so the caller must inspect its code; a failed reply
		// does not throw here.
		Response response				= getProtocol().send( (byte) 'd', (byte) 'C', buffer, mTimeout );
		
		ATLog.debug( TAG, 6, "(%s)", on );
		return response;
	}
	
	public int getPowerGain( ) throws ATException
	{		
		// Reads code 'p' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'p', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%s]", result );
		return result;
	}

	public void setPowerGain( int powerGain ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( powerGain );
		// Writes code 'p'. On success no listener call is made here; onPowerGainChanged fires only
		// when a 'p' event packet arrives in PumpEvent.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'p', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), powerGain, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", powerGain );
	}

	public Pair<Integer, Integer> getPowerGainRange( ) throws ATException
	{		
		// Reads code 'a', whose reply holds two comma-separated numbers.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'a', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		try {
			String data					= BitConvert.toString( response.getData() );

			// Splits the reply on commas and trims each field. A reply of "100, 300" gives min 100
			// and max 300 as the pair's first and second values.
			String[] items				= data.split( "," );
			int min						= StringUtil.toInteger( items[ 0 ].trim() );
			int max						= StringUtil.toInteger( items[ 1 ].trim() );

			Pair<Integer, Integer> result	= new Pair<Integer, Integer>( min, max );
			ATLog.debug( TAG, 6, "() - [%d, %d]", result.first, result.second );
			return result;

		} catch( Exception ex ) {
			ATLog.e( TAG, ex, "ERROR. %s() - Failed to Invalid response data [%s]", ATLog.getMethodName(), ResultCode.InvalidResponse );
			throw new ATException( ResultCode.InvalidResponse );
		}
	}

	public int getOperationTime( ) throws ATException
	{		
		// Reads code 'i'. setOperationTime writes the same code.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'i', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%s]", result );
		return result;
	}

	public void setOperationTime( int time ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( time );
		// Writes code 'i'. No range check is made here, so out-of-range values are left for the
		// module to refuse through its reply code.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'i', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), time, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", time );
	}
	
	public int getInventoryTime( ) throws ATException
	{		
		// Reads code '2'. The inventory, idle and tag report times each use their own digit code:
		// '2', '0' and '1'.
		Response response				= getProtocol().send( (byte) 'r', (byte) '2', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%s]", result );
		return result;
	}

	public void setInventoryTime( int time ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( time );
		// Writes code '2' and throws with the module's code if the value is refused.
		Response response				= getProtocol().send( (byte) 'w', (byte) '2', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), time, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", time );
	}
	
	public int getIdleTime( ) throws ATException
	{		
		// Reads code '0' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) '0', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%s]", result );
		return result;
	}

	public void setIdleTime( int time ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( time );
		// Writes code '0' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) '0', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), time, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", time );
	}

	public int getTagReportTime( ) throws ATException
	{		
		// Reads code '1' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) '1', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%s]", result );
		return result;
	}

	public void setTagReportTime( int time ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( time );
		// Writes code '1' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) '1', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), time, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", time );
	}
	
	public String getAccessPassword( ) throws ATException
	{		
		// Reads code 'w'. The password is returned as text, but the debug log shows "****"
		// instead.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'w', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		String result					= BitConvert.toString( response.getData() );
		ATLog.debug( TAG, 6, "() - [%s]", "****" );
		return result;
	}

	public void setAccessPassword( String password ) throws ATException
	{
		// The password goes to BitConvert.toBytes as given, with no null or empty check, unlike
		// kill. Both logs mask it as "****".
		byte[] buffer					= BitConvert.toBytes( password );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'w', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s([%s]) - Failed to response [%s]", ATLog.getMethodName(), "****", response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "([%s])", "****" );
	}
	
	public int getRegion( ) throws ATException
	{		
		// Reads code 'g' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'g', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%s]", result );
		return result;
	}

	public void setRegion( int region ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( region );
		// Writes code 'g' and throws with the module's code on refusal.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'g', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), region, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", region );
	}
	
	public int getSessionTarget( ) throws ATException
	{		
		// Reads code 's' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 's', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setSessionTarget( int session ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( session );
		// Writes code 's' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) 's', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), session, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", session );
	}

	public int getSessionFalg( ) throws ATException 
	{		
		// Reads code 'f' and returns the reply as an integer; setSessionFlag writes the same code.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'f', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setSessionFlag( int flag ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( flag );
		// Writes code 'f' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'f', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), flag, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", flag );
	}
	
	public int getMask6cTarget( int index ) throws ATException
	{
		// Sends the slot index with code 'T'. The reply must echo that index in its first field,
		// with the value in the second.
		byte[] buffer					= BitConvert.toBytes( index );		
		Response response				= getProtocol().send( (byte) 'r', (byte) 'T', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), index, response.getCode() );
			throw new ATException( response.getCode() );
		}

		try {
			String data					= BitConvert.toString( response.getData() );

			String[] items				= data.split( "," );			
			// Checks the echoed index. With index 2, a reply of "2,1" yields 1, while "3,1" fails
			// the check and does not return.
			if( StringUtil.toInteger( items[ 0 ].trim() ) != index ) {
				ATLog.e( TAG, "ERROR. %s(%d) - Failed to Invalid response Index [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponseIndex );
				throw new ATException( ResultCode.InvalidResponseIndex );
			}

			int result					= StringUtil.toInteger( items[ 1 ].trim() );
			ATLog.debug( TAG, 6, "(%d) - [%d]", index, result );
			return result;

		} catch( Exception ex ) {
			ATLog.e( TAG, ex, "ERROR. %s(%d) - Failed to Invalid response data [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponse );
			throw new ATException( ResultCode.InvalidResponse );
		}
	}

	public void setMask6cTarget( int index, int target ) throws ATException
	{
		// Writes "index,target" in decimal, so index 2 with target 1 sends "2,1".
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%d", index, target ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'T', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d) - Failed to response [%s]", ATLog.getMethodName(), index, target, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d, %d)", index, target );
	}

	public int getMask6cAction( int index ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( index );		
		// Same index-echo read as getMask6cTarget, with code 'A'. A reply of "0,4" for index 0
		// returns 4.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'A', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), index, response.getCode() );
			throw new ATException( response.getCode() );
		}

		try {
			String data					= BitConvert.toString( response.getData() );

			String[] items				= data.split( "," );			
			if( StringUtil.toInteger( items[ 0 ].trim() ) != index ) {
				ATLog.e( TAG, "ERROR. %s(%d) - Failed to Invalid response Index [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponseIndex );
				throw new ATException( ResultCode.InvalidResponseIndex );
			}

			int result					= StringUtil.toInteger( items[ 1 ].trim() );
			ATLog.debug( TAG, 6, "(%d) - [%d]", index, result );
			return result;

		} catch( Exception ex ) {
			ATLog.e( TAG, ex, "ERROR. %s(%d) - Failed to Invalid response data [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponse );
			throw new ATException( ResultCode.InvalidResponse );
		}
	}

	public void setMask6cAction( int index, int action ) throws ATException
	{
		// Writes "index,action" in decimal under code 'A'.
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%d", index, action ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'A', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d) - Failed to response [%s]", ATLog.getMethodName(), index, action, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d, %d)", index, action );
	}

	public int getMask6cBank( int index ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( index );		
		// Index-echo read under code 'B'. The second field is the bank value returned for that
		// slot.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'B', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), index, response.getCode() );
			throw new ATException( response.getCode() );
		}

		try {
			String data					= BitConvert.toString( response.getData() );

			String[] items				= data.split( "," );			
			if( StringUtil.toInteger( items[ 0 ].trim() ) != index ) {
				ATLog.e( TAG, "ERROR. %s(%d) - Failed to Invalid response Index [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponseIndex );
				throw new ATException( ResultCode.InvalidResponseIndex );
			}

			int result					= StringUtil.toInteger( items[ 1 ].trim() );
			ATLog.debug( TAG, 6, "(%d) - [%d]", index, result );
			return result;

		} catch( Exception ex ) {
			ATLog.e( TAG, ex, "ERROR. %s(%d) - Failed to Invalid response data [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponse );
			throw new ATException( ResultCode.InvalidResponse );
		}
	}

	public void setMask6cBank( int index, int bank ) throws ATException
	{
		// Writes "index,bank" in decimal under code 'B'.
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%d", index, bank ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'B', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d) - Failed to response [%s]", ATLog.getMethodName(), index, bank, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d, %d)", index, bank );
	}

	public int getMask6cOffset( int index ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( index );		
		// Index-echo read under code 'O'. The second field is parsed by StringUtil.toInteger, as
		// in the other mask getters.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'O', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), index, response.getCode() );
			throw new ATException( response.getCode() );
		}

		try {
			String data					= BitConvert.toString( response.getData() );

			String[] items				= data.split( "," );			
			if( StringUtil.toInteger( items[ 0 ].trim() ) != index ) {
				ATLog.e( TAG, "ERROR. %s(%d) - Failed to Invalid response Index [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponseIndex );
				throw new ATException( ResultCode.InvalidResponseIndex );
			}

			int result					= StringUtil.toInteger( items[ 1 ].trim() );
			ATLog.debug( TAG, 6, "(%d) - [%s]", index, result );
			return result;

		} catch( Exception ex ) {
			ATLog.e( TAG, ex, "ERROR. %s(%d) - Failed to Invalid response data [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponse );
			throw new ATException( ResultCode.InvalidResponse );
		}
	}

	public void setMask6cOffset( int index, int offset ) throws ATException
	{
		// Writes "index,offset" in decimal under code 'O'.
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%d", index, offset ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'O', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d) - Failed to response [%s]", ATLog.getMethodName(), index, offset, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d, %d)", index, offset );
	}

	public Pair<String, Integer> getMask6cPattern( int index ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( index );		
		// Reads code 'M'. The reply holds three fields: the echoed index, the mask text and a
		// number.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'M', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), index, response.getCode() );
			throw new ATException( response.getCode() );
		}

		try {
			String data					= BitConvert.toString( response.getData() );

			String[] items				= data.split( "," );			
			if( StringUtil.toInteger( items[ 0 ].trim() ) != index ) {
				ATLog.e( TAG, "ERROR. %s(%d) - Failed to Invalid response Index [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponseIndex );
				throw new ATException( ResultCode.InvalidResponseIndex );
			}

			// The third field becomes the pair's integer and the second field, trimmed but not
			// parsed, becomes its string. "2,3000,16" for index 2 gives ("3000", 16).
			int mask					= StringUtil.toInteger( items[ 2 ].trim() );			
			Pair<String, Integer> result	= new Pair<String, Integer>( items[ 1 ].trim(), mask );

			ATLog.debug( TAG, 6, "(%d) - [%s]", index, result );
			return result;

		} catch( Exception ex ) {
			ATLog.e( TAG, ex, "ERROR. %s(%d) - Failed to Invalid response data [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponse );
			throw new ATException( ResultCode.InvalidResponse );
		}
	}

	public void setMask6cPattern( int index, String mask, int action ) throws ATException
	{
		// Writes "index,mask,action", with the mask text inserted unchanged between two decimal
		// numbers. Index 1, mask "3000" and action 16 send "1,3000,16".
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%s,%d", index, mask, action ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'M', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, [%s], %d) - Failed to response [%s]", ATLog.getMethodName(), index, mask, action, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d, [%s], %d)", index, mask, action );
	}
	
	public int getMask6cUsed( int index ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( index );		
		// Index-echo read under code 'E'. The second field is returned as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'E', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), index, response.getCode() );
			throw new ATException( response.getCode() );
		}

		try {
			String data					= BitConvert.toString( response.getData() );

			String[] items				= data.split( "," );			
			if( StringUtil.toInteger( items[ 0 ].trim() ) != index ) {
				ATLog.e( TAG, "ERROR. %s(%d) - Failed to Invalid response Index [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponseIndex );
				throw new ATException( ResultCode.InvalidResponseIndex );
			}

			int result					= StringUtil.toInteger( items[ 1 ].trim() );
			ATLog.debug( TAG, 6, "(%d) - [%d]", index, result );
			return result;

		} catch( Exception ex ) {
			ATLog.e( TAG, ex, "ERROR. %s(%d) - Failed to Invalid response data [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponse );
			throw new ATException( ResultCode.InvalidResponse );
		}
	}

	public void setMask6cUsed( int index, int use ) throws ATException
	{
		// Writes "index,use" in decimal under code 'E'.
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%d", index, use ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'E', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d) - Failed to response [%s]", ATLog.getMethodName(), index, use, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d, %d)", index, use );
	}

	public int getSelectFalg( ) throws ATException 
	{		
		// Reads code 'U' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'U', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setSelectFlag( int flag ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( flag );
		// Writes code 'U' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'U', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), flag, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", flag );
	}

	public int getReportMode( ) throws ATException
	{		
		// Reads code 'm' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'm', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setReportMode( int reportMode ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( reportMode );
		// Writes code 'm' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'm', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), reportMode, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", reportMode );
	}
	
	public int getAlgorithm( ) throws ATException
	{		
		// Reads code 'G' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'G', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setAlgorithm( int algorithm ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( algorithm );
		// Writes code 'G' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'G', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), algorithm, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", algorithm );
	}
	
	public int getStartQ( ) throws ATException
	{		
		// Reads code 'Q'. The start, minimum and maximum Q values use the codes 'Q', 'N' and 'X'.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'Q', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setStartQ( int startQ ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( startQ );
		// Writes code 'Q' without comparing the value to the minimum or maximum; the module
		// decides through its reply code.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'Q', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), startQ, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", startQ );
	}

	public int getMinQ( ) throws ATException
	{		
		// Reads code 'N' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'N', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setMinQ( int minQ ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( minQ );
		// Writes code 'N' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'N', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), minQ, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", minQ );
	}

	public int getMaxQ( ) throws ATException
	{		
		// Reads code 'X' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'X', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setMaxQ( int maxQ ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( maxQ );
		// Writes code 'X' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'X', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), maxQ, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", maxQ );
	}

	public void clearEpcMask( ) throws ATException
	{
		// Writes code 'd' with a false payload. saveEpcMask sends the same code with true, so the
		// boolean alone selects between the two.
		byte[] buffer					= BitConvert.toBytes( false );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'd', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "()" );
	}

	public void saveEpcMask( ) throws ATException
	{
		// Same 'd' write as clearEpcMask, but with a true payload.
		byte[] buffer					= BitConvert.toBytes( true );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'd', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "()" );
	}

	public int getEpcMaskCount( ) throws ATException
	{		
		// Reads code 'D', the write code that addEpcMask uses, and returns the reply as an
		// integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'D', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public int getEpcMaskMatchMode( ) throws ATException
	{		
		// Reads code 'u' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'u', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setEpcMaskMatchMode( int mode ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( mode );
		// Writes code 'u' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'u', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), mode, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", mode );
	}

	public void addEpcMask( int offset, int length, String bits ) throws ATException
	{
		// Builds "offset,length,bits" with the two numbers in decimal and the bits text inserted
		// unchanged. Offset 32, length 16 and bits "3000" send "32,16,3000".
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%d,%s", offset, length, bits ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'D', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d, [%s]) - Failed to response [%s]", ATLog.getMethodName(), offset, length, bits, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d, %d, [%s])", offset, length, bits );
	}

	public ArrayList<Object> getEpcMask( int index ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( index );		
		// Sends the entry index under read code 'd'. The reply has no index echo, unlike the mask
		// slot getters.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'd', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), index, response.getCode() );
			throw new ATException( response.getCode() );
		}

		try {
			String data					= BitConvert.toString( response.getData() );
			// A reply may begin with a comma, and only one such comma is removed: ",0,32,3000"
			// becomes "0,32,3000". An empty reply makes charAt throw, which ends up as
			// InvalidResponse.
			if( data.charAt( 0 ) == ',' ) {
				data					= data.substring( 1 );
			}

			String[] items				= data.split( "," );			
			int result1					= StringUtil.toInteger( items[ 0 ].trim() );
			int result2					= StringUtil.toInteger( items[ 1 ].trim() );

			// Returns the integer offset, the integer length and the trimmed text as three list
			// items in that order, so callers cast them by position.
			ArrayList<Object> result	= new ArrayList<Object>();
			result.add( result1 );
			result.add( result2 );
			result.add( items[ 2 ].trim() );

			ATLog.debug( TAG, 6, "(%d) - [%d, %d, [%s]]", index, result.get( 0 ), result.get( 1 ), result.get( 2 ) );
			return result;

		} catch( Exception ex ) {
			ATLog.e( TAG, ex, "ERROR. %s(%d) - Failed to Invalid response data [%s]", ATLog.getMethodName(), index, ResultCode.InvalidResponse );
			throw new ATException( ResultCode.InvalidResponse );
		}
	}

	public int getReportRssi( ) throws ATException
	{		
		// Reads code '8' and also updates the flag that PumpEvent uses.
		Response response				= getProtocol().send( (byte) 'r', (byte) '8', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		// Any positive reply turns RSSI parsing on; zero or a negative value turns it off.
		mIsReportRssi					= result > 0;

		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setReportRssi( int use ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( use );
		// Writes code '8'. A refused write throws before the flag below is touched, so the flag
		// keeps its last value.
		Response response				= getProtocol().send( (byte) 'w', (byte) '8', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), use, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		// Updated only after the module accepts the value, so later events are parsed the way the
		// module was told to send them.
		mIsReportRssi					= use > 0;
		ATLog.debug( TAG, 6, "(%d)", use );
	}

	public long getFreqTable( ) throws ATException 
	{		
		// Reads code 'L'. The reply is parsed in base 16 into a long, which fits bit sets wider
		// than 32 bits.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'L', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		long result						= BitConvert.toLong( response.getData(), 16 );
		ATLog.debug( TAG, 6, "() - [0x%013X]", result );
		return result;
	}

	public void setFreqTable( long flags ) throws ATException 
	{
		// Formats the flags as "0x" followed by at least 13 uppercase hex digits, zero-filled.
		// Flags 0x1F send "0x000000000001F".
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "0x%013X", flags ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) 'L', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(0x%013X) - Failed to response [%s]", ATLog.getMethodName(), flags, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(0x%013X)", flags );
	}

	public long getFreqTableMask( ) throws ATException 
	{		
		// Reads code '9' and parses the reply in base 16 into a long, as getFreqTable does. This
		// class has no matching setter.
		Response response				= getProtocol().send( (byte) 'r', (byte) '9', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		long result						= BitConvert.toLong( response.getData(), 16 );
		ATLog.debug( TAG, 6, "() - [0x%013X]", result );
		return result;
	}

	public int getFreqValue( int closed ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( closed );
		// Sends the argument as the payload under code 'F'. The reply is parsed in base 16, unlike
		// most integer getters here.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'F', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), closed, response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData(), 16 );
		ATLog.debug( TAG, 6, "(%d) - [%d]", closed, result );
		return result;		
	}

	public int getTidReadLength( ) throws ATException
	{		
		// Uses the same read code 'p' as getPowerGain, so both methods return the value the module
		// reports for that code.
		Response response				= getProtocol().send( (byte) 'r', (byte) 'p', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setTidReadLength( int length ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( length );
		// Writes code 'p', the same as setPowerGain, so the two setters change the same module
		// setting.
		Response response				= getProtocol().send( (byte) 'w', (byte) 'p', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), length, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", length );
	}
	
	public int getCurrentLinkProfile( ) throws ATException
	{		
		// Reads code '4'; the default link profile uses '5'.
		Response response				= getProtocol().send( (byte) 'r', (byte) '4', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setCurrentLinkProfile( int linkProfile ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( linkProfile );
		// Writes code '4' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) '4', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), linkProfile, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", linkProfile );
	}

	public int getDefaultLinkProfile( ) throws ATException
	{		
		// Reads code '5' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) '5', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );
		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setDefaultLinkProfile( int linkProfile ) throws ATException
	{
		byte[] buffer					= BitConvert.toBytes( linkProfile );
		// Writes code '5' and throws if the reply code is not NoError.
		Response response				= getProtocol().send( (byte) 'w', (byte) '5', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), linkProfile, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", linkProfile );
	}

	public int getEpcMatchEnable( ) throws ATException
	{		
		// Reads code ':' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) ':', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );

		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setEpcMatchEnable( int use ) throws ATException
	{
		// Sends the value as decimal text built with String.format, not through
		// BitConvert.toBytes(int), so 1 goes out as the character "1".
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d", use ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) ':', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), use, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", use );
	}

	public int getEpcMatchType( ) throws ATException
	{		
		// Reads code ';' and returns the reply as an integer.
		Response response				= getProtocol().send( (byte) 'r', (byte) ';', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		int result						= BitConvert.toInteger( response.getData() );

		ATLog.debug( TAG, 6, "() - [%d]", result );
		return result;
	}

	public void setEpcMatchType( int type ) throws ATException
	{
		// Like setEpcMatchEnable, sends the type as decimal text.
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d", type ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) ';', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d) - Failed to response [%s]", ATLog.getMethodName(), type, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d)", type );
	}

	public ArrayList<Object> getEpcMatchPattern( ) throws ATException
	{
		// Reads code '<'. Unlike getEpcMask, no leading comma is stripped, so the reply must start
		// with the offset field.
		Response response				= getProtocol().send( (byte) 'r', (byte) '<', null, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s() - Failed to response [%s]", ATLog.getMethodName(), response.getCode() );
			throw new ATException( response.getCode() );
		}

		try {
			String data					= BitConvert.toString( response.getData() );
			// Splits the reply into offset, length and bits; "0,32,3000" gives [0, 32, "3000"]. A
			// reply with fewer than three fields ends as InvalidResponse.
			String[] items				= data.split( "," );			
			int result1					= StringUtil.toInteger( items[ 0 ].trim() );
			int result2					= StringUtil.toInteger( items[ 1 ].trim() );

			ArrayList<Object> result	= new ArrayList<Object>();
			result.add( result1 );
			result.add( result2 );
			result.add( items[ 2 ].trim() );

			ATLog.debug( TAG, 6, "() - [%d, %d, [%s]]", result.get( 0 ), result.get( 1 ), result.get( 2 ) );
			return result;

		} catch( Exception ex ) {
			ATLog.e( TAG, ex, "ERROR. %s() - Failed to Invalid response data [%s]", ATLog.getMethodName(), ResultCode.InvalidResponse );
			throw new ATException( ResultCode.InvalidResponse );
		}
	}

	public void setEpcMatchPattern( int offset, int length, String bits ) throws ATException
	{
		// Builds "offset,length,bits" in the same layout that getEpcMatchPattern parses, with the
		// bits text inserted unchanged.
		byte[] buffer					= BitConvert.toBytes( String.format( Locale.US, "%d,%d,%s", offset, length, bits ) );
		Response response				= getProtocol().send( (byte) 'w', (byte) '<', buffer, mTimeout );
		if( response.getCode() != ResultCode.NoError ) {
			ATLog.e( TAG, "ERROR. %s(%d, %d, [%s]) - Failed to response [%s]", ATLog.getMethodName(), offset, length, bits, response.getCode() );
			throw new ATException( response.getCode() );
		}
		
		ATLog.debug( TAG, 6, "(%d, %d, [%s])", offset, length, bits );
	}

	// REGION IProtocolEventListener

	@Override
	public void PumpEvent( int code, byte[] packet )
	{
		// Decodes the packet as UTF-8 text. Each branch below splits or parses this one string.
		String data						= new String( packet, Charset.forName("UTF-8") );

		// Defaults used when fields are missing: NoError, Stop, an empty event and EPC, and no
		// extra tag data.
		ResultCode result				= ResultCode.NoError;
		ActionType actionType			= ActionType.Stop;
		String event					= "";
		String epc						= "";
		TagExtParam tagExt				= null;

		String[] items					= null;
		int index						= 0;

		// The event code is compared as a character. Codes other than 'A', 'F', 'T' and 'p' only
		// reach the debug log below.
		switch( (char) code ) {
		case 'A':
			// An 'A' packet holds the result code in hex, the action type character and the event
			// text, then optional RSSI fields, and then the EPC.
			items					= data.split( "," );

			if( items.length > 0 ) {
				// The first field is parsed in base 16 before ResultCode.valueOf maps it.
				result					= ResultCode.valueOf( StringUtil.toInteger( items[ index ], 16 ) );
				index++;
			}

			if( items.length > 1 ) {
				// Only the first character of the second field is used to pick the action type.
				actionType				= ActionType.valueOf( items[ index ].charAt( 0 ) );
				index++;
			}

			if( items.length > 2 ) {
				event					= items[ index ];
				index++;
			}

			// When RSSI is on, RSSI and phase follow the event field, both in hex, and a frequency
			// field may follow them.
			if( mIsReportRssi ) {
				short rssi				= StringUtil.toShort( items[ index ], 16 );
				index++;

				short phase				= StringUtil.toShort( items[ index ], 16 );
				index++;

				// Because && binds tighter than ||, this reads as two separate device-and-version
				// pairs. Only ATS100 with getVersionHexa() of at least 0x10005, or AT388 with at
				// least 0x20202, has a frequency field parsed here.
				if( mReader.getDeviceType() == DeviceType.ATS100 && mReader.getVersionHexa() >= 0x10005
					|| mReader.getDeviceType() == DeviceType.AT388 && mReader.getVersionHexa() >= 0x20202 ) {
					int freq		= StringUtil.toInteger( items[ index], 16 );
					index++;

					tagExt			= new TagExtParam( rssi, phase, freq );

					if( freq == 927250000  )
						ATLog.e( TAG, "EVENT. PumpEvent([%d, %d, %d]) - [%s]", rssi, phase, freq, Dump.dump( packet ) );

				} else {
					tagExt			= new TagExtParam( rssi, phase );
				}
			}

			// All remaining fields are joined without commas. With RSSI off, "0,r,1,3000,AB" would
			// give EPC "3000AB" after result, action and event.
			for( int i = index; i < items.length; i++ ) {
				epc					+= items[ i ];
			}

			// Each listener call is skipped when no listener is set, and the packet is still
			// logged.
			if( mListener != null ) {
				mListener.onAccessResult( result, actionType, event, epc, tagExt );
			}
			break;

		case 'F': case 'T':
			// An 'F' or 'T' packet starts with the EPC, followed by RSSI, phase and frequency when
			// they are reported.
			items					= data.split( "," );

			// A packet of only commas splits into zero items. The EPC then stays empty and, with
			// fewer than three items, no RSSI is parsed.
			if( items.length > 0 ) {
				epc						= items[ index ];

				// Older RFBlaster / RFPrisma firmware appends 4 extra characters to the EPC.
				if( mReader.getDeviceType() == DeviceType.RFBlaster || mReader.getDeviceType() == DeviceType.RFPrisma ) {
					// Applies the trim only at or below version 0x20205, and only when more than
					// four characters remain: "3000ABCD1234" becomes "3000ABCD".
					if( mReader.getVersionHexa() <= 0x20205 ) {
						if( epc.length() > 4 ) {
							epc				= epc.substring( 0, epc.length() - 4 );
						}
					}
				}

				index++;
			}

			// Needs the flag and more than two items, so an EPC with only one extra field is
			// reported without tag data.
			if( mIsReportRssi && items.length > 2 ) {
				short rssi				= StringUtil.toShort( items[ index ], 16 );
				index++;

				short phase				= StringUtil.toShort( items[ index ], 16 );
				index++;

				int freq				= 0;
				// The frequency is read only when a fourth item exists. Otherwise it stays 0, and
				// listed devices still get a TagExtParam with frequency 0.
				if( items.length > 3 ) {
					freq				= StringUtil.toInteger( items[ index ], 16 );
				}

				// This list is longer than the one in the 'A' branch: ATS200 from 0x5010200 and
				// any AT288NS also get the three-value TagExtParam.
				if( mReader.getDeviceType() == DeviceType.ATS100 && mReader.getVersionHexa() >= 0x10005
					|| mReader.getDeviceType() == DeviceType.ATS200 && mReader.getVersionHexa() >= 0x5010200
					|| mReader.getDeviceType() == DeviceType.AT388 && mReader.getVersionHexa() >= 0x20202
					|| mReader.getDeviceType() == DeviceType.AT288NS ) {
					tagExt				= new TagExtParam( rssi, phase, freq );
				} else {
					tagExt				= new TagExtParam( rssi, phase );
				}
			}

			if( mListener != null ) {
				mListener.onReadTag( epc, tagExt );
			}
			break;

		case 'p':
			// The whole packet text is taken as one integer. The listener receives it with a null
			// second argument.
			int powergain			= StringUtil.toInteger( data );

			if( mListener != null ) {
				mListener.onPowerGainChanged( powergain, null );
			}
			break;
		}

		// Every packet is logged at this point, whatever its code, after any listener call has
		// returned.
		ATLog.debug( TAG, 6, "([%c], [%s])", code, Dump.dump( packet ) );
	}
}

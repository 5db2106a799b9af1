package com.ellevio.lib.module.barcode;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.event.ATBarcodeEventManager;
import com.ellevio.lib.module.barcode.event.IATBarcodeEventListener;
import com.ellevio.lib.module.barcode.module.ATModuleBarcode;
import com.ellevio.lib.module.barcode.params.SymbolStateList;
import com.ellevio.lib.module.barcode.types.BarcodePostType;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ModuleBarcodeType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Base class for barcode modules. Symbol settings are sent in batches of MAX_PARAM symbols, and
 * the subclasses define the byte encoding through getBytes.
 */
public abstract class ATBarcode {

    /****************************************************************************************************
     * Constants
     ****************************************************************************************************/

    /** The Information priority. */
    protected static final int      INFO         = 6;

    /** Max Parameter Value */
    protected static final int      MAX_PARAM    = 5;

    /****************************************************************************************************
     * Members
     ****************************************************************************************************/

    /** The Interface object. */
    protected IReader               mReader;

    /** The Module object. */
    protected ATModuleBarcode       mModule;

    /** The Default option. */
    protected byte[]                mDefaultOption;

    /** The Barcode name array */
    protected BarcodeType[]         mBarcodeNames;

    /** The Default barcode state array */
    protected boolean[]             mDefaultState;

    /** The Barcode event manager */
    protected ATBarcodeEventManager mListeners;

    /** The Tag. */
    protected String                TAG          = ATBarcode.class.getSimpleName();

    /****************************************************************************************************
     * Constructors
     ****************************************************************************************************/

    /**
     * Initializes a new instance of the ATBarcode class.
     * @param reader    Interface object
     */
    public ATBarcode( IReader reader ) {

        mReader = reader;
        // mModule stays null until a subclass sets it, so every path that touches the module must
        // go through assertModule or a null check first.
        mModule = null;

        mDefaultOption = null;

        mListeners = new ATBarcodeEventManager();

    }

    /****************************************************************************************************
     * Public Methods
     ****************************************************************************************************/

    /**
     * Destroy the current module.
     */
    public void destroy () {

        if ( mListeners != null ) {
            mListeners.destroy();
        }

    }

    /**
     * Gets the module type.
     * @return  Module type
     */
    public ModuleBarcodeType getType () {

        if ( mModule == null ) {
            return ModuleBarcodeType.None;
        }

        return mModule.getType();

    }

    /**
     * Adds the barcode event listener.
     * @param l     Barcode event listener
     */
    public void addListener ( IATBarcodeEventListener l ) {

        mListeners.addListener( l );

    }

    /**
     * Removes the barcode event listener.
     * @param l     Barcode event listener
     */
    public void removeListener ( IATBarcodeEventListener l ) {

        mListeners.removeListener( l );

    }

    /**
     * Clear the barcode event listener.
     */
    public void clearListener () {

        mListeners.clear();

    }

    /**
     * Start decoding data.
     * @return  Result code of action
     */
    public ResultCode startDecode() {

        try {
            // Requires a module and ActionState.Stop. On failure assertAction has already stored
            // the error, so that error is returned.
            assertAction();
        } catch ( ATException e ) {
            ATLog.e( TAG, "ERROR. startDecode() - Failed to assert action" );
            return mReader.getLastError();
        }

        // The lock is taken on mModule itself, so if a subclass replaces the module, later calls
        // will lock a different object.
        synchronized ( mModule ) {
            // Set current action as decoding
            mReader.setAction( ActionState.Decoding );

            // Start decoding
            mReader.setLastError( mModule.startDecode() );

            // The action was already set to Decoding before this check, so a failed start puts
            // it back to Stop.
            if ( mReader.getLastError() != ResultCode.NoError ) {
                ATLog.e( TAG, "ERROR. startDecode() - Failed to start decode" );
                mReader.setAction( ActionState.Stop );
                mReader.checkError();
                return mReader.getLastError();
            }

            mReader.resetError();
        }

        ATLog.i( TAG, INFO, "INFO. startDecode()" );

        return ResultCode.NoError;

    }

    /**
     * Stop decoding data.
     * @return  Result code of action
     */
    public ResultCode stop() {

        // Assert Module
        try {
            // Only the module is checked here, not the action state, so stop can run while an
            // operation is in progress.
            assertModule();
        } catch ( ATException e ) {
            ATLog.e( TAG, "ERROR. stop() - Failed to assert module" );
            return mReader.getLastError();
        }

        synchronized ( mModule ) {
            // Stop action
            mReader.setLastError( mModule.stopAction() );

            if ( mReader.getLastError() != ResultCode.NoError ) {
                ATLog.e( TAG, "ERROR. stop() - Failed to stop action" );
                mReader.checkError();
                return mReader.getLastError();
            }

            mReader.resetError();
        }

        ATLog.i( TAG, INFO, "INFO. stop()" );

        return ResultCode.NoError;

    }

    /**
     * Set default barcode state.
     * @throws ATException Exception
     */
    public void defaultSymbol() throws ATException {

        byte[] params;

        // Each batch covers [i*MAX_PARAM, end) with end capped at the array length; mBarcodeNames
        // must be set by the subclass or this throws NullPointerException.
        int cnt = (int)Math.ceil(mBarcodeNames.length / (double)MAX_PARAM);

        int end = 0;

        for ( int i = 0; i < cnt; i++ ) {

            end = ( i + 1 ) * MAX_PARAM;

            if ( end > mBarcodeNames.length ) {
                end = mBarcodeNames.length;
            }

            // mDefaultState must be index-aligned with mBarcodeNames and at least as long.
            params = getBytes( mBarcodeNames, mDefaultState, i * MAX_PARAM, end );

            try {
                // These calls skip assertAction and the mModule lock, so they can run while
                // decoding and do not update the reader error. A failed batch stops the loop,
                // leaving the earlier batches already applied.
                mModule.setBarcodeParam( params );
            } catch ( ATException e ) {

                ATLog.e( TAG, e, "ERROR. defaultSymbol() - Failed to set symbol state" );
                throw e;

            }
        }

        // The charset reset happens only after every batch has succeeded.
        mModule.setCharset( Charset.defaultCharset() );

        ATLog.i( TAG, INFO, "INFO. defaultSymbol()" );

    }

    /**
     * Set default barcode option.
     * @throws ATException Exception
     */
    public void defaultOption() throws ATException {

        // A null default option is treated as "nothing to send", not as an error.
        if ( mDefaultOption != null ) {
            try {
                mModule.setBarcodeParam( mDefaultOption );
            } catch ( ATException e ) {
                ATLog.e( TAG, e, "ERROR. defaultOption() - Failed to set barcode option" );
                throw e;
            }
        } else {
            ATLog.d( TAG, INFO, "DEBUG. defaultOption() - default opiont is empty" );
        }

        ATLog.i( TAG, INFO, "INFO. defaultOption()" );

    }

    /**
     * Enables or disables all barcode state.
     * @param enable    Enable the specified param
     * @throws ATException Exception
     */
    public void enableAllSymbol( boolean enable ) throws ATException {

        byte[] params;

        int cnt = (int)Math.ceil(mBarcodeNames.length / (double)MAX_PARAM);

        int end = 0;

        for ( int i = 0; i < cnt; i++ ) {

            end = ( i + 1 ) * MAX_PARAM;

            if ( end > mBarcodeNames.length ) {
                end = mBarcodeNames.length;
            }

            params = getBytes( mBarcodeNames, enable, (int)(i * MAX_PARAM), end );

            try {
                mModule.setBarcodeParam( params );
            } catch ( ATException e ) {

                ATLog.e( TAG, e, "ERROR. enableAllSymbol(%s) - Failed to set symbol state", enable );
                throw e;

            }
        }

        ATLog.i( TAG, INFO, "INFO. enableAllSymbol(%s)", enable );

        // Set UPC Composite mode
        if ( mModule.getType() == ModuleBarcodeType.AT2DSE4710 ) {
            try {

                mModule.setBarcodeParam( new byte[] { (byte)0xF0, (byte)0x58, (byte)0x00 } );

            } catch ( ATException e ) {

                ATLog.e( TAG, e, "ERROR. enableAllSymbol(%s) - Failed to set UPC Composite mode(Never Linked)", enable );

            }
        }

    }

    /**
     * Get symbol enable state.
     * @return Barcode state list
     */
    public SymbolStateList getSymbolState() throws ATException {

        int cnt = (int)Math.ceil(mBarcodeNames.length / (double)MAX_PARAM);

        byte[] params;
        SymbolStateList ret = new SymbolStateList();

        int end = 0;

        for ( int i = 0; i < cnt; i++ ) {

            end = ( i + 1 ) * MAX_PARAM;
            if ( end > mBarcodeNames.length ) {
                end = mBarcodeNames.length;
            }

            // Builds a query for this batch; the module's reply is decoded and appended in batch
            // order.
            params = getBytes( mBarcodeNames, i * MAX_PARAM, end );

            try {
                params = mModule.getBarcodeParam( params );
            } catch ( ATException e ) {

                ATLog.e( TAG, e, "ERROR. getSymbolState() - Failed to get symbol state" );
                throw e;

            }

            ret.addAll( getSymbolState( params ) );

        }

        ATLog.i( TAG, INFO, "INFO. getSymbolState() - [%d]", ret.getCount() );

        return ret;

    }

    /**
     * Set the symbol.
     * @param state     Symbol state list
     * @throws ATException Exception
     */
    public void setSymbolState( SymbolStateList state ) throws ATException {

        // Batches are based on the size of the given list, not on mBarcodeNames, so a partial list
        // sends only its own entries.
        int cnt = (int)Math.ceil(state.getCount() / (double)MAX_PARAM);
        int end = 0;

        byte[] params;

        for ( int i = 0; i < cnt; i++ ) {

            end = ( i + 1 ) * MAX_PARAM;
            if ( end > state.getCount() ) {
                end = state.getCount();
            }

            params = getBytes( state, (int)(i * MAX_PARAM), (int)end );

            try {
                mModule.setBarcodeParam( params );
            } catch ( ATException e ) {

                ATLog.e( TAG, e, "ERROR. setSymbolState(%d) - Failed to set symbol state", state.getCount() );
                throw e;

            }
        }

        ATLog.i( TAG, INFO, "INFO. setSymbolState(%d)", state.getCount() );

    }

    /**
     * Gets the barcode parameter.
     * @param param     Parameter array
     * @return Byte array of response data
     * @throws ATException Exception
     */
    public byte[] getBarcodeParam( byte[] param ) throws ATException {

        // Requires the module to be present and idle. The param is passed along only so it appears
        // in the error log.
        assertAction( param );

        byte[] ret;

        synchronized ( mModule ) {
            try {
                ret = mModule.getBarcodeParam( param );
            } catch ( ATException e ) {
                // Stores the code and runs checkError before the log line, so the log shows the
                // code taken from the exception.
                setException( e );

                ATLog.e( TAG, e, "ERROR. getBarcodeParam([%s]) - Failed to get barcode param [%s]", Dump.dump( param ), mReader.getLastError() );
                throw e;
            }

            // Clears the error only on success; failures leave the error set by setException.
            mReader.resetError();

            ATLog.i( TAG, INFO, "INFO. getBarcodeParam([%s]) - [%s]", Dump.dump( param ), Dump.dump( ret ) );
        }

            return ret;

    }

    /**
     * Sets the barcode parameter.
     * @param param     Parameter array
     * @throws ATException Exception
     */
    public void setBarcodeParam( byte[] param ) throws ATException {

        assertAction( param );

        synchronized ( mModule ) {
            try {
                mModule.setBarcodeParam( param );
            } catch ( ATException e ) {
                setException( e );

                ATLog.e( TAG, e, "ERROR. setBarcodeParam([%s]) - Failed to set barcode param [%s]", Dump.dump( param ), mReader.getLastError() );
                throw e;
            }

            mReader.resetError();

            ATLog.i( TAG, INFO, "INFO. setBarcodeParam([%s])", Dump.dump( param ) );
        }

    }

    /**
     * Gets the barcode parameter.
     * @param data      String parameter
     * @return  String of response data
     */
    public String getBarcodeParamString ( String data ) throws ATException {

        byte[] param;
        byte[] ret;

        try {
            // "ASCII" is a supported alias in Java, so this catch is not expected to run;
            // non-ASCII characters become '?'.
            param = data.getBytes( "ASCII" );
        } catch ( UnsupportedEncodingException ex ) {

            ATLog.e( TAG, "ERROR. getBarcodeParamString([%s]) - Failed to invalid parameter", data );
            throw new ATException ( ResultCode.InvalidParameter );

        }

        // Goes through getBarcodeParam, so the module and idle-action checks apply to string
        // requests too.
        ret = getBarcodeParam( param );
        try {
            data = new String( ret, "ASCII" );
        } catch ( UnsupportedEncodingException ex ) {

            ATLog.e( TAG, ex, "ERROR. getBarcodeParamString() - Failed to invalid response data" );
            throw new ATException ( ResultCode.InvalidResponseData );

        }

        ATLog.i( TAG, INFO, "INFO. getBarcodeParamString() - [%s]", data );

        return data;

    }

    /**
     * Sets the barcode parameter.
     * @param data      String parameter
     * @throws ATException Exception
     */
    public void setBarcodeParamString ( String data ) throws ATException {

        byte[] param;

        try {
            param = data.getBytes( "ASCII" );
        } catch ( UnsupportedEncodingException e )
        {

            ATLog.e( TAG, e, "ERROR. setBarcodeParamString([%s]) - Failed to invalid parameter", data );
            throw new ATException ( ResultCode.InvalidParameter );

        }

        setBarcodeParam( param );

        ATLog.i( TAG, INFO, "INFO. setBarcodeParamString([%s])", data );

    }

    /**
     * Gets charset for decode.
     * @return  Charset
     * @throws ATException Exception
     */
    public Charset getCharset() throws ATException {

        // Only a null module is checked here; a module of type None is still accepted for charset
        // access.
        if ( mModule == null ) {
            throw new ATException( ResultCode.InvalidModule );
        }

        Charset ret = mModule.getCharset();
        ATLog.i( TAG, INFO, "INFO. getCharset(%s)", ret.name() );

        return ret;

    }

    /**
     * Sets charset for decode.
     * @param value     Charset value
     * @throws ATException Exception
     */
    public void setCharset( Charset value ) throws ATException {

        if ( mModule == null ) {
            throw new ATException( ResultCode.InvalidModule );
        }

        mModule.setCharset( value );
        ATLog.i( TAG, INFO, "INFO. setCharset(%s)", value.name() );

    }

    /****************************************************************************************************
     * Protected Methods
     ****************************************************************************************************/

    /**
     * Assert module for action.
     * @throws ATException Exception
     */
    protected void assertModule() throws ATException {

        assertModule( null );

    }

    /**
     * Assert module for action.
     * @param data      Data array
     * @throws ATException Exception
     */
    protected void assertModule( byte[] data ) throws ATException {

        // A missing module gives InvalidModule. A module of type None gives NotSupported and is
        // stored as the last error before throwing.
        if ( mModule == null ) {
            mReader.setLastError( ResultCode.InvalidModule );
            ATLog.e( TAG, "ERROR. assertModule() - Failed to invalid module object%s", data != null ? String.format( Locale.US, " [%s]", Dump.dump( data ) ) : "" );
            throw new ATException( ResultCode.InvalidModule );
        } else if ( mModule.getType() == ModuleBarcodeType.None ) {
            mReader.setLastError( ResultCode.NotSupported );
            ATLog.e( TAG, "ERROR. assertModule() - Failed to not supported%s", data != null ? String.format( Locale.US, " [%s]", Dump.dump( data ) ) : "" );
            throw new ATException( mReader.getLastError() );
        }

    }

    /**
     * Assert action.
     * @throws ATException Exception
     */
    protected void assertAction() throws ATException {

        assertAction( null );

    }

    /**
     * Assert action.
     * @param data      Data array
     * @throws ATException Exception
     */
    protected void assertAction( byte[] data ) throws ATException {

        // Assert module
        assertModule( data );

        // Assert action
        if ( mReader.getAction() != ActionState.Stop ) {
            mReader.setLastError( ResultCode.InOperation );
            ATLog.e( TAG, "ERROR. assertAction() - Failed to in operation%s", data == null ? "" : String.format( Locale.US, " [%s]", Dump.dump( data ) ) );
            throw new ATException( mReader.getLastError() );
        }

    }

    /**
     * Sets the exception.
     * @param e     Exception object
     */
    protected void setException( ATException e ) {

        // Stores the code first so that checkError acts on this exception's code.
        mReader.setLastError( e.getCode() );
        mReader.checkError();

    }

    /****************************************************************************************************
     * Module Methods
     ****************************************************************************************************/

    public void PumpEvent( int uMsg, byte[] lpEvent ) {

        // Events that arrive before a module is set are dropped silently.
        if ( mModule == null ) {
            return;
        }

        mModule.PumpEvent( uMsg, lpEvent );

    }

    /**
     * Gets the bytes.
     * @param nameArray The name array.
     * @return  The bytes array.
     */
    protected byte[] getBytes( BarcodeType[] nameArray ) {

        // Covers the whole array: indices from 0 up to length, excluding length.
        return getBytes( nameArray, 0, nameArray.length );

    }

    /**
     * Gets the bytes.
     * @param nameArray The name array.
     * @param endNum    The end number.
     * @return  The bytes array.
     */
    protected byte[] getBytes( BarcodeType[] nameArray, int endNum ) {

        return getBytes( nameArray, 0, endNum );

    }

    /**
     * Gets the bytes.
     * @param nameArray The name array.
     * @param beginNum  The begin number.
     * @param endNum    The end number.
     * @return  The bytes array.
     */
    abstract protected byte[] getBytes( BarcodeType[] nameArray, int beginNum, int endNum );

    /**
     * Encodes every name in [beginNum, endNum) with the same enable flag.
     */
    abstract protected byte[] getBytes( BarcodeType[] nameArray, boolean enable, int beginNum, int endNum );

    /**
     * enableArray is indexed in parallel with nameArray over the same range.
     */
    abstract protected byte[] getBytes( BarcodeType[] nameArray, boolean[] enableArray, int beginNum, int endNum );

    protected byte[] getBytes( SymbolStateList state ) {

        return getBytes( state, 0, state.getCount() );

    }

    protected byte[] getBytes( SymbolStateList state, int endNum ) {

        return getBytes( state, 0, endNum );

    }

    abstract protected byte[] getBytes( SymbolStateList state, int beginNum, int endNum );

    /**
     * Must decode a reply produced from a getBytes query; the order of the returned entries is the
     * order used in the batch.
     */
    abstract protected SymbolStateList getSymbolState( byte[] buffer );

    /**
     * Gets the string.
     * @param nameArray     The name array.
     * @return  The string.
     */
    protected String getString( BarcodeType[] nameArray ) {

        StringBuilder ret = new StringBuilder();

        for ( BarcodeType name : nameArray ) {
            // Adds a comma only between items, so an empty array gives an empty string.
            if ( ret.length() > 0 ) {
                ret.append( "," );
            }
            ret.append( name.toString() );
        }

        return ret.toString();

    }

    /**
     * Init barcode module.
     * @return true, if successful
     */
    abstract public boolean initMoudle();

    /**
     * Gets the version.
     * @return the version
     */
    abstract public String getVersion() throws ATException;

    /**
     * Gets the symbol post state.
     * @return the symbol post state
     */
    abstract public BarcodePostType getSymbolPostState() throws ATException;

    /**
     * Sets the symbol post state.
     * @param state The post type
     * @throws ATException ErrorCode
     */
    abstract public void setSymbolPostState( BarcodePostType state ) throws ATException;

    /**
     * Suport sel post.
     * @return true, if successful
     */
    abstract public boolean isSuportSelPost();

}

/*
 * Bridges the reader-level UHF RFID API to an ATModuleRfidUhfATM instance. Each call becomes one
 * or more module commands, and the module's tag, access-result and power events go back out to the
 * reader's listeners. Nearly every call first checks that a module exists, that its type is not
 * None and that the reader is in the Stop state, then issues its commands while holding the module
 * object's monitor so calls from different threads do not interleave. Access commands (read,
 * write, lock, perma-lock, untraceable, kill) go through setAction before they start and through
 * checkError when the start fails. Errors are recorded on the reader and the reader's error
 * handling runs before the exception or code is returned; success clears the reader's error.
 */
package com.ellevio.lib.module.rfid.uhf.atm;

import android.util.Pair;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.module.rfid.uhf.module.ATModuleRfidUhf;
import com.ellevio.lib.module.rfid.uhf.module.atm.ATModuleRfidUhfATM;
import com.ellevio.lib.module.rfid.uhf.params.EpcMaskParam;
import com.ellevio.lib.module.rfid.uhf.params.FreqTableList;
import com.ellevio.lib.module.rfid.uhf.params.Lock6bParam;
import com.ellevio.lib.module.rfid.uhf.params.Lock6cParam;
import com.ellevio.lib.module.rfid.uhf.params.Mask6cPattern;
import com.ellevio.lib.module.rfid.uhf.params.PermaLock6cParam;
import com.ellevio.lib.module.rfid.uhf.params.PowerRange;
import com.ellevio.lib.module.rfid.uhf.params.SelectMask6cParam;
import com.ellevio.lib.module.rfid.uhf.params.v2.UntraceableParam;
import com.ellevio.lib.module.rfid.uhf.types.AlgorithmType;
import com.ellevio.lib.module.rfid.uhf.types.BankType;
import com.ellevio.lib.module.rfid.uhf.types.GlobalBandType;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cAction;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cTarget;
import com.ellevio.lib.module.rfid.uhf.types.SelectFlag;
import com.ellevio.lib.module.rfid.uhf.types.SessionFlag;
import com.ellevio.lib.module.rfid.uhf.types.SessionTarget;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.ModuleRfidUhfType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.ActionUtil;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;

/**
 * Also the module's event listener: the constructor hands this object to the ATModuleRfidUhfATM it
 * creates, so the module calls onReadTag, onAccessResult and onPowerGainChanged here, and those
 * calls are passed on to mListeners. Besides the module link, the object keeps a small amount of
 * cached state: version, power range, the last read global band, the inventory and idle times used
 * for range checks, and the continuous mode saved by setAction.
 */
public class ATRfidUhfATM extends ATRfidUhf implements ATModuleRfidUhf.IModuleRfidUhfEventListener {

	/**
	 * Limits for setInventoryTime and setIdleTime when mGlobalBand is neither a Japan band nor
	 * India or Europe, which includes the Korea default. The values are in whatever unit the
	 * module takes for these times. In this branch, the sum of inventory time and idle time is
	 * also capped by REGION_FCC_MAX_TX_ON_OFF_CYCLE. For example, 300 + 100 = 400 passes, while
	 * 300 + 150 = 450 is rejected with OutOfRange.
	 */
	private static int REGION_FCC_MIN_TX_ON_TIME = 50;
	private static int REGION_FCC_MAX_TX_ON_TIME = 400;
	private static int REGION_FCC_MIN_TX_OFF_TIME = 0;
	private static int REGION_FCC_MAX_TX_OFF_TIME = 400;
	private static int REGION_FCC_MAX_TX_ON_OFF_CYCLE = 400;

	/**
	 * Applied to Japan1W, Japan250mW and Japan125mW. Inventory time and idle time each have to lie
	 * in 50 to 4000 inclusive, and no limit on their sum is checked in this branch.
	 */
	private static int REGION_JAPAN_MIN_TX_ON_TIME = 50;
	private static int REGION_JAPAN_MAX_TX_ON_TIME = 4000;
	private static int REGION_JAPAN_MIN_TX_OFF_TIME = 50;
	private static int REGION_JAPAN_MAX_TX_OFF_TIME = 4000;

	/**
	 * Applied to India and Europe. Inventory time has to lie in 50 to 4000 and idle time in 100 to
	 * 4000, both inclusive; there is no combined cycle limit. An idle time of 60 is accepted for
	 * Japan but rejected here.
	 */
	private static int REGION_ETSI_MIN_TX_ON_TIME = 50;
	private static int REGION_ETSI_MAX_TX_ON_TIME = 4000;
	private static int REGION_ETSI_MIN_TX_OFF_TIME = 100;
	private static int REGION_ETSI_MAX_TX_OFF_TIME = 4000;

	/**
	 * Read by setFreqTable as the last term of its band check. While it is true, that check passes
	 * for every band, so a frequency table is written whatever mGlobalBand holds.
	 */
	private static boolean SELECTED_FREQ_CHANNEL_ENABLE = true;

	///////////////////////////////////////////////////////////////////////////
	// Member Variables
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Power Range
	 */
	volatile private PowerRange mPowerRange;

	/**
	 * Module Version
	 */
	volatile private String mVersion;

	/**
	 * Inventory Mode
	 */
	volatile private boolean mIsContinuousMode;

	/**
	 * Band that setInventoryTime and setIdleTime use to choose their limits. getGlobalBand
	 * overwrites it with the module's answer; until the first such read, it holds the Korea
	 * default from the constructor, which selects the FCC limits.
	 */
	volatile private GlobalBandType mGlobalBand;

	/**
	 * Last inventory time read from or written to the module by getInventoryTime or
	 * setInventoryTime. setIdleTime adds it to the new idle time for the FCC cycle check. It
	 * starts at 0, so before any read that check compares only the new idle time against 400.
	 */
	volatile private int mTxOnTime;

	/**
	 * Last idle time read or written by getIdleTime or setIdleTime. setInventoryTime adds it to
	 * the new inventory time for the FCC cycle check; its starting value of 0 makes that check see
	 * only the new inventory time.
	 */
	volatile private int mTxOffTime;

	///////////////////////////////////////////////////////////////////////////
	// Member Methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * ATRfidUhfATM Constructor
	 */
	public ATRfidUhfATM(ModuleRfidUhfType moduleType, IReader reader) {
		super(reader);

		// Uses the runtime class name, so a subclass logs under its own name rather than this one.
		TAG = getClass().getName();
		// The module gets the reader, its protocol and this object as listener. mModule is not
		// declared in this class; every method below casts it to ATModuleRfidUhfATM to reach the
		// module's commands.
		mModule = new ATModuleRfidUhfATM(reader, moduleType, reader.getProtocol(), this);
		// Null marks the power range as not yet read. Both initMoudle and getPowerRange fill it
		// in, and getPowerRange queries the module only while it is still null.
		mPowerRange = null;

		// An empty string means the version has not been fetched; getVersion keeps asking the
		// module while it stays null or empty.
		mVersion = "";

		// Only a starting value: setAction overwrites it with the module's actual mode before each
		// access command, and checkError writes it back.
		mIsContinuousMode = true;

		mGlobalBand = GlobalBandType.Korea;
		mTxOnTime = 0;
		mTxOffTime = 0;
	}

	///////////////////////////////////////////////////////////////////////////
	// Implemented Methods
	///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean initMoudle() {

		try {

			// The gain range is read straight from the module without assertAction, the module
			// lock or setException. A failure is therefore only logged and reported as false, and
			// the reader's last error is not touched here.
			Pair<Integer, Integer> range = ((ATModuleRfidUhfATM) mModule).getPowerGainRange();
			// first and second are passed to PowerRange in that order; getPowerRange builds the
			// same object the same way, so either path leaves an equal cache.
			mPowerRange = new PowerRange(range.first, range.second);

			return true;

		} catch ( ATException e ) {
			ATLog.e(TAG, e, "ERROR. %s() - Failed to get power range", ATLog.getMethodName());
			return false;
		}
	}

	/**
	 * Starts an inventory without going through setAction. Continuous mode and the access password
	 * are therefore left as they are, and a start failure only puts the action back to Stop
	 * before mReader.checkError().
	 */
	@Override
	public ResultCode inventory6c() {

		try {

			// Refuses with the error already stored on the reader: InvalidModule without a module,
			// NotSupported for type None, and InOperation while any action other than Stop is
			// active.
			assertAction();

		} catch (ATException e) {
			ATLog.e(TAG, "ERROR. %s() - Failed to assert action", ATLog.getMethodName());
			return mReader.getLastError();
		}

		// All module commands in this class run inside a block synchronized on mModule, so an
		// inventory start cannot interleave with another thread's configuration command on the
		// same module.
		synchronized (mModule) {

			// Set before the start command. While the state is not Stop, assertAction makes every
			// configuration getter and setter here fail with InOperation, until stop or an outside
			// handler returns the reader to Stop.
			mReader.setAction(ActionState.Inventory6c);

			mReader.setLastError(((ATModuleRfidUhfATM) mModule).inventory());
			// The module's result becomes the reader's last error. Any value other than NoError
			// rolls the state back to Stop.
			if (mReader.getLastError() != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. %s() - Failed to start inventory", ATLog.getMethodName());
				mReader.setAction(ActionState.Stop);
				mReader.checkError();
				return mReader.getLastError();
			}
			// Reached only after a successful start; clears whatever error an earlier call left on
			// the reader.
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "()");
		return ResultCode.NoError;
	}

	/**
	 * The 6B variants (inventory, read, write, lock) only log and return NotSupported. They do not
	 * check the module or the action state and do not change the reader's error.
	 */
	@Override
	public ResultCode inventory6b() {

		ATLog.e(TAG, "ERROR. %s() - Failed to not supported method", ATLog.getMethodName());

		return ResultCode.NotSupported;
	}

	@Override
	public ResultCode readMemory6c(BankType bank, int offset, int word, String password) {

		try {

			// Same preamble as every access command. assertAction first, then, under the module
			// lock, setAction with the password, then the start command; the order matters because
			// setAction assumes nothing is running and leaves the reader in the new state.
			assertAction();

		} catch (ATException e) {
			ATLog.e(TAG, e, "ERROR. %s(%s, %d, %d, [%s]) - Failed to assert action", ATLog.getMethodName(), bank, offset, word, "****");
			return mReader.getLastError();
		}

		synchronized(mModule) {

			try {
				// Saves and clears continuous mode, loads the password and then moves the reader
				// into ReadMemory6c. setAction sets the state last, so if it throws, the reader is
				// still in Stop and its error is already recorded.
				setAction(ActionState.ReadMemory6c, password);

			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. %s(%s, %d, %d, [%s]) - Failed to set action", ATLog.getMethodName(), bank, offset, word, "****");
				return mReader.getLastError();
			}

			// bank.getCode() gives the module its numeric bank code. offset and word are passed
			// through as given, with no range check in this method; NoError reflects only the
			// start command.
			mReader.setLastError(((ATModuleRfidUhfATM) mModule).readMemory(bank.getCode(), offset, word));
			if (mReader.getLastError() != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. %s(%s, %d, %d, [%s]) - Failed to start read memory", ATLog.getMethodName(), bank, offset, word, "****");
				// Returns checkError's result: the reader goes back to Stop, the saved continuous
				// mode is written back, and then the reader's error handling runs.
				return checkError();
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "(%s, %d, %d, [%s])", bank, offset, word, "****");
		return ResultCode.NoError;
	}

	@Override
	public ResultCode readMemory6b(int offset, int word, String password) {

		StringUtil.getNull(password);

		ATLog.e(TAG, "ERROR. %s() - Failed to not supported method", ATLog.getMethodName());

		// Return
		return ResultCode.NotSupported;
	}

	@Override
	public ResultCode writeMemory6c(BankType bank, int offset, String data, String password) {

		try {

			assertAction();

		} catch (ATException e) {
			ATLog.e(TAG, e, "ERROR. %s(%s, %d, [%s], [%s]) - Failed to assert action", ATLog.getMethodName(), bank, offset, data, "****");
			return mReader.getLastError();
		}

		synchronized(mModule) {

			try {
				// The password only reaches the module through setAction's setAccessPassword; the
				// write command itself carries bank, offset and data.
				setAction(ActionState.WriteMemory6c, password);

			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. %s(%s, %d, [%s], [%s]) - Failed to set action", ATLog.getMethodName(), bank, offset, data, "****");
				return mReader.getLastError();
			}

			// data is handed over as the caller's string. Its format and length are not checked
			// here, and the debug and error logs print it in clear while the password is masked.
			mReader.setLastError(((ATModuleRfidUhfATM) mModule).writeMemory(bank.getCode(), offset, data));
			if (mReader.getLastError() != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. %s(%s, %d, [%s], [%s]) - Failed to start write memory", ATLog.getMethodName(), bank, offset, data, "****");
				return checkError();
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "(%s, %d, [%s], [%s])", bank, offset, data, "****");
		return ResultCode.NoError;
	}

	@Override
	public ResultCode writememory6b(int offset, String data, String password) {

		StringUtil.getNull(password);

		ATLog.e(TAG, "ERROR. %s() - Failed to not supported method", ATLog.getMethodName());

		// Return
		return ResultCode.NotSupported;
	}

	@Override
	public ResultCode lock6c(Lock6cParam parameter, String password) {

		// The lock bits form the mask. For example, getLock() = 0x0C gives mask 0x0C.
		int mask = parameter.getLock();
		// The union of lock and unlock bits forms the action word. With getLock() = 0x0C and
		// getUnlock() = 0x03, the module receives mask 0x0C and action 0x0F.
		int action = mask | parameter.getUnlock();

		try {

			assertAction();

		} catch (ATException e) {
			ATLog.e(TAG, e, "ERROR. %s([%s], [%s]) - Failed to assert action", ATLog.getMethodName(), parameter, "****");
			return mReader.getLastError();
		}

		synchronized (mModule) {

			try {
				setAction(ActionState.Lock, password);

			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. %s([%s], [%s]) - Failed to set action", ATLog.getMethodName(), parameter, "****");
				return mReader.getLastError();
			}

			mReader.setLastError(((ATModuleRfidUhfATM) mModule).lock(mask, action));
			if (mReader.getLastError() != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. %s([%s], [%s]) - Fialed to start lock", ATLog.getMethodName(), parameter, "****");
				return checkError();
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "([%s], [%s])", parameter, "****");
		return ResultCode.NoError;
	}

	@Override
	public ResultCode permaLock6c(PermaLock6cParam parameter, String password) {

		// The single perma-lock bit set from the parameter is sent as both arguments of permaLock.
		int permaMask = parameter.getPermalock();

		try {

			assertAction();

		} catch (ATException e) {
			ATLog.e(TAG, e, "ERROR. %s([%s], [%s]) - Failed to assert action", ATLog.getMethodName(), parameter, "****");
			return mReader.getLastError();
		}

		synchronized (mModule) {

			try {
				// PermaLock uses the same setAction path as Lock, so the access password is loaded
				// and continuous mode is saved and cleared before the command.
				setAction(ActionState.PermaLock, password);

			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. %s([%s], [%s]) - Failed to set action", ATLog.getMethodName(), parameter, "****");
				return mReader.getLastError();
			}

			mReader.setLastError(((ATModuleRfidUhfATM) mModule).permaLock(permaMask, permaMask));
			if (mReader.getLastError() != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. %s([%s], [%s]) - Fialed to start lock", ATLog.getMethodName(), parameter, "****");
				return checkError();
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "([%s], [%s])", parameter, "****");
		return ResultCode.NoError;
	}

	/**
	 * Gen2 v2 Untraceable, with the same preamble as the other access commands. The module takes
	 * the EPC hide flag, TID mode, user hide flag, U flag, range and the EPC length in words, in
	 * that order.
	 */
	@Override
	public ResultCode untraceable(UntraceableParam parameter, String password) {

		try {

			assertAction();

		} catch (ATException e) {
			ATLog.e(TAG, e, "ERROR. %s([%s], [%s]) - Failed to assert action", ATLog.getMethodName(), parameter, "****");
			return mReader.getLastError();
		}

		synchronized (mModule) {

			try {
				setAction(ActionState.Untraceable, password);

			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. %s([%s], [%s]) - Failed to set action", ATLog.getMethodName(), parameter, "****");
				return mReader.getLastError();
			}

			// The three boolean fields are sent as 1 or 0, and TID mode and range go as their
			// codes; getEpcLength() is passed unchanged.
			mReader.setLastError(((ATModuleRfidUhfATM) mModule).untraceable(parameter.getEpcHide() ? 1 : 0,
					parameter.getTidMode().getCode(), parameter.getUserHide() ? 1 : 0, parameter.getUFlag() ? 1 : 0,
					parameter.getRange().getCode(), parameter.getEpcLength()));
			if (mReader.getLastError() != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. %s([%s], [%s]) - Failed to start untraceable", ATLog.getMethodName(), parameter, "****");
				return checkError();
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "([%s], [%s])", parameter, "****");
		return ResultCode.NoError;
	}

	@Override
	public ResultCode lock6b(Lock6bParam parameter, String password) {

		StringUtil.getNull(password);

		ATLog.e(TAG, "ERROR. %s() - Failed to not supported method", ATLog.getMethodName());

		// Return
		return ResultCode.NotSupported;
	}

	@Override
	public ResultCode kill6c(String password) {

		try {

			assertAction();

		} catch (ATException e) {
			ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to assert action", ATLog.getMethodName(), "****");
			return mReader.getLastError();
		}

		synchronized(mModule) {

			try {
				// For Kill, setAction saves and clears continuous mode but skips
				// setAccessPassword, so the module's stored access password stays as it was.
				setAction(ActionState.Kill, password);

			} catch (ATException e) {
				ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to set action", ATLog.getMethodName(), "****");
				return mReader.getLastError();
			}

			// The password reaches the module here, as the argument of kill, instead of through
			// the access-password setting used by the other access commands.
			mReader.setLastError(((ATModuleRfidUhfATM) mModule).kill(password));
			if (mReader.getLastError() != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. %s([%s]) - Failed to start kill", ATLog.getMethodName(), "****");
				return checkError();
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "([%s])", "****");
		return ResultCode.NoError;
	}

	@Override
	public ResultCode stop() {

		try {

			// Only the module is checked, not the action state. assertAction would reject the call
			// whenever an action is running, which is the case stop has to handle.
			assertModule();

		} catch (ATException e) {
			ATLog.e(TAG, "ERROR. %s() - Failed to assert module", ATLog.getMethodName());
			return mReader.getLastError();
		}

		synchronized (mModule) {

			// On failure, the reader's action state is left as it is and only the reader's error
			// handling runs. This path does not call this class's checkError, so no continuous
			// mode is written here.
			mReader.setLastError(((ATModuleRfidUhfATM) mModule).stopAction());
			if (mReader.getLastError() != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. %s() - Failed to stop action", ATLog.getMethodName());
				mReader.checkError();
				return mReader.getLastError();
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "()");
		return ResultCode.NoError;
	}

	@Override
	public String getVersion() throws ATException {

		// The version is fetched once. While mVersion is null or empty the module is queried;
		// after that the cached string is returned without assertAction, so it can be read during
		// a running action.
		if ( StringUtil.isNullOrEmpty(mVersion)) {

			assertAction();

			synchronized (mModule) {
				try {

					// mVersion changes only when the module call succeeds. After a failure the
					// cache stays empty and the next call tries again.
					mVersion = ((ATModuleRfidUhfATM) mModule).getVersion();

				} catch ( ATException e ) {
					setException(e);
					ATLog.e(TAG, e, "ERROR. %s() - Failed to get rfid uhf version [%s]", ATLog.getMethodName(), mReader.getLastError());
					throw e;
				}
				mReader.resetError();
			}
		}

		// Log
		ATLog.debug(TAG, 6, "() - [%s]", mVersion);
		return mVersion;
	}

	@Override
	public PowerRange getPowerRange() throws ATException {

		// Same lazy cache as the version. Once initMoudle or an earlier call has stored a range,
		// this returns it without a module round trip and without the action check.
		if ( mPowerRange == null ) {

			assertAction();

			synchronized (mModule) {
				try {

					Pair<Integer, Integer> range = ((ATModuleRfidUhfATM) mModule).getPowerGainRange();
					mPowerRange = new PowerRange(range.first, range.second);

				} catch ( ATException e ) {
					setException(e);
					ATLog.e(TAG, e, "ERROR. %s() - Failed to get power [%s]", ATLog.getMethodName(), mReader.getLastError());
					throw e;
				}
				mReader.resetError();
			}
		}

		// Log
		ATLog.debug(TAG, 6, "() - [%s]", mPowerRange);
		return mPowerRange;
	}

	@Override
	public int getPower() throws ATException {

		// Not cached: each call asks the module for the current gain under the usual action check
		// and lock.
		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				result = ((ATModuleRfidUhfATM) mModule).getPowerGain();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get power [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public void setPower(int value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setPowerGain(value);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set power [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "(%d)", value);
	}

	@Override
	public boolean getContinuousMode() throws ATException {

		assertAction();

		boolean result;

		synchronized (mModule) {

			int mode = 0;

			try {

				mode = ((ATModuleRfidUhfATM) mModule).getContinuousMode();
				// Any positive mode reads as enabled. Zero and negative values read as false.
				result = ( mode > 0 ) ? true: false;

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get continuous mode [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

		}

		// Log
		ATLog.debug(TAG, 6, "() - [%s]", result);

		return result;
	}

	@Override
	public void setContinuousMode(boolean enabled) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setContinuousMode(enabled ? 1: 0);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to set continuous mode [%s]", ATLog.getMethodName(), enabled, mReader.getLastError());
				throw e;
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "(%s)", enabled);
	}

	@Override
	public String getAccessPassword() throws ATException {

		assertAction();

		synchronized (mModule) {

			String result = null;

			try {

				result = ((ATModuleRfidUhfATM) mModule).getAccessPassword();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get access password [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%s]", "****");
			return result;
		}
	}

	@Override
	public void setAccessPassword(String value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setAccessPassword(value);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to set access password [%s]", ATLog.getMethodName(), "****", mReader.getLastError());
				throw e;
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "([%s])", "****");
	}

	@Override
	public GlobalBandType getGlobalBand() throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				// The band code read from the module is converted with GlobalBandType.valueOf and
				// also stored in mGlobalBand, which changes the limits used by later
				// setInventoryTime and setIdleTime calls.
				mGlobalBand = GlobalBandType.valueOf(((ATModuleRfidUhfATM) mModule).getRegion());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get global band [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "() - [%s]", mGlobalBand);

		return mGlobalBand;
	}

	@Override
	public void setGlobalBand(GlobalBandType globalBand) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setRegion(globalBand.getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to set global band [%s]", ATLog.getMethodName(), globalBand, mReader.getLastError());
				throw e;
			}
			mReader.resetError();
		}

		// Log
		ATLog.debug(TAG, 6, "(%s)", globalBand);
	}

	@Override
	public boolean getReportRssi() throws ATException {

		assertAction();

		boolean result;

		synchronized (mModule) {

			int reportRssi = 0;

			try {

				reportRssi = ((ATModuleRfidUhfATM) mModule).getReportRssi();
				// A positive module value means RSSI reporting is on; 0 or less reads as false.
				result = ( reportRssi > 0 ) ? true: false;

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get report rssi [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

		}

		// Log
		ATLog.debug(TAG, 6, "() - [%s]", result);

		return result;
	}

	@Override
	public void setReportRssi(boolean enabled) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setReportRssi(enabled ? 1: 0);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to set report rssi [%s]", ATLog.getMethodName(), enabled, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

		}

		// Log
		ATLog.debug(TAG, 6, "(%s)", enabled);
	}

	@Override
	public int getOperationTime() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result;

			try {

				// Plain pass-through: the module's value is returned as read, with no conversion
				// or caching.
				result = ((ATModuleRfidUhfATM) mModule).getOperationTime();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get operation time [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);

			return result;
		}
	}

	@Override
	public void setOperationTime(int value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setOperationTime(value);

			} catch (ATException e) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set operation time [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

		}

		// Log
		ATLog.debug(TAG, 6, "(%d)", value);
	}

	@Override
	public int getInventoryTime() throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				// The value read is kept in mTxOnTime as well as returned, so a read here updates
				// the inventory time that setIdleTime's FCC sum check uses.
				mTxOnTime = ((ATModuleRfidUhfATM) mModule).getInventoryTime();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get inventory time [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", mTxOnTime);

			return mTxOnTime;
		}
	}

	@Override
	public void setInventoryTime(int value) throws ATException {

		// The limits are chosen from mGlobalBand as cached here, not from a fresh module read. For
		// example, with the Korea default, 450 fails the FCC range check, while the same value
		// passes for Japan250mW.
		if ( mGlobalBand == GlobalBandType.Japan1W || mGlobalBand == GlobalBandType.Japan250mW || mGlobalBand == GlobalBandType.Japan125mW ) {

			if ( value < REGION_JAPAN_MIN_TX_ON_TIME || value > REGION_JAPAN_MAX_TX_ON_TIME ) {
				ATLog.e(TAG, "ERROR. %s(%d) - The input value is out of range.[%d ~ %d]", ATLog.getMethodName(), value, REGION_JAPAN_MIN_TX_ON_TIME, REGION_JAPAN_MAX_TX_ON_TIME);
				throw new ATException(ResultCode.OutOfRange);
			}

		} else if ( mGlobalBand == GlobalBandType.India || mGlobalBand == GlobalBandType.Europe ) {

			if ( value < REGION_ETSI_MIN_TX_ON_TIME || value > REGION_ETSI_MAX_TX_ON_TIME ) {
				ATLog.e(TAG, "ERROR. %s(%d) - The input value is out of range.[%d ~ %d]", ATLog.getMethodName(), value, REGION_ETSI_MIN_TX_ON_TIME, REGION_ETSI_MAX_TX_ON_TIME);
				throw new ATException(ResultCode.OutOfRange);
			}

		} else {

			// FCC branch: covers every band not named above, including Korea. Example: 40 fails
			// the lower bound of 50 and 401 fails the upper bound of 400.
			if ( value < REGION_FCC_MIN_TX_ON_TIME || value > REGION_FCC_MAX_TX_ON_TIME ) {
				ATLog.e(TAG, "ERROR. %s(%d) - The input value is out of range.[%d ~ %d]", ATLog.getMethodName(), value, REGION_FCC_MIN_TX_ON_TIME, REGION_FCC_MAX_TX_ON_TIME);
				throw new ATException(ResultCode.OutOfRange);
			}

			// The sum uses the cached idle time. With mTxOffTime = 150, a value of 300 gives 450 >
			// 400 and is rejected, while 250 gives exactly 400 and passes, since only a sum above
			// the cycle limit fails.
			if ( ( mTxOffTime + value ) > REGION_FCC_MAX_TX_ON_OFF_CYCLE ) {
				ATLog.e(TAG, "ERROR. %s(%d) - The input value is exceed total inventory/idle time value [%d]", ATLog.getMethodName(), value, REGION_FCC_MAX_TX_ON_OFF_CYCLE);
				ATLog.e(TAG, "ERROR. %s(%d) - Inventory Time [%d] , Idle Time [%d]", ATLog.getMethodName(), value, value, mTxOffTime);
				throw new ATException(ResultCode.OutOfRange);
			}
		}

		// Validation runs before assertAction. An out-of-range value therefore throws OutOfRange
		// whatever the action state, and without setting the reader's last error or running its
		// error handling.
		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setInventoryTime(value);
				// Cached only after the module accepted the value. A failed write leaves mTxOnTime
				// at its earlier value for the next idle-time check.
				mTxOnTime = value;

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set inventory time [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", value);

		}
	}

	@Override
	public int getIdleTime() throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				// Also refreshes mTxOffTime, which setInventoryTime adds to its new value for the
				// FCC cycle check.
				mTxOffTime = ((ATModuleRfidUhfATM) mModule).getIdleTime();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get idle time [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", mTxOffTime);

			return mTxOffTime;
		}
	}

	@Override
	public void setIdleTime(int value) throws ATException {

		// Mirrors setInventoryTime with the idle-time limits. Japan allows 50 to 4000, India and
		// Europe 100 to 4000, and every other band 0 to 400 plus the combined cycle limit.
		if ( mGlobalBand == GlobalBandType.Japan1W || mGlobalBand == GlobalBandType.Japan250mW || mGlobalBand == GlobalBandType.Japan125mW ) {

			if ( value < REGION_JAPAN_MIN_TX_OFF_TIME || value > REGION_JAPAN_MAX_TX_OFF_TIME ) {
				ATLog.e(TAG, "ERROR. %s(%d) - The input value is out of range.[%d ~ %d]", ATLog.getMethodName(), value, REGION_JAPAN_MIN_TX_OFF_TIME, REGION_JAPAN_MAX_TX_OFF_TIME);
				throw new ATException(ResultCode.OutOfRange);
			}

		} else if ( mGlobalBand == GlobalBandType.India || mGlobalBand == GlobalBandType.Europe) {

			if ( value < REGION_ETSI_MIN_TX_OFF_TIME || value > REGION_ETSI_MAX_TX_OFF_TIME ) {
				ATLog.e(TAG, "ERROR. %s(%d) - The input value is out of range.[%d ~ %d]", ATLog.getMethodName(), value, REGION_ETSI_MIN_TX_OFF_TIME, REGION_ETSI_MAX_TX_OFF_TIME);
				throw new ATException(ResultCode.OutOfRange);
			}

		} else {

			if ( value < REGION_FCC_MIN_TX_OFF_TIME || value > REGION_FCC_MAX_TX_OFF_TIME ) {
				ATLog.e(TAG, "ERROR. %s(%d) - The input value is out of range.[%d ~ %d]", ATLog.getMethodName(), value, REGION_FCC_MIN_TX_OFF_TIME, REGION_FCC_MAX_TX_OFF_TIME);
				throw new ATException(ResultCode.OutOfRange);
			}

			// Uses the cached inventory time. With mTxOnTime = 350, an idle time of 60 gives 410 >
			// 400 and is rejected; 50 gives 400 and passes.
			if ( ( mTxOnTime + value ) > REGION_FCC_MAX_TX_ON_OFF_CYCLE ) {
				ATLog.e(TAG, "ERROR. %s(%d) - The input value is exceed total inventory/idle time value [%d]", ATLog.getMethodName(), value, REGION_FCC_MAX_TX_ON_OFF_CYCLE);
				ATLog.e(TAG, "ERROR. %s(%d) - Inventory Time [%d] , Idle Time [%d]", ATLog.getMethodName(), value, mTxOnTime, value);
				throw new ATException(ResultCode.OutOfRange);
			}

		}

		// As in setInventoryTime, range errors are thrown before this check and do not touch the
		// reader's error state.
		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setIdleTime(value);
				// Stored only after the module accepted it, keeping the cache in step with the
				// module.
				mTxOffTime = value;

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set idle time [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", value);
		}
	}

	@Override
	public int getLimitTagCount() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				// Returned as the module reports it; no range check or caching here.
				result = ((ATModuleRfidUhfATM) mModule).getLimitTagCount();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get limit tag count [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public void setLimitTagCount(int value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setLimitTagCount(value);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set limit tag count [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", value);
		}
	}

	@Override
	public int getInventoryTagType() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				result = ((ATModuleRfidUhfATM) mModule).getInventoryTagType();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get limit tag count [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public ResultCode setInventoryTagType(int value) throws ATException {

		assertAction();

		synchronized (mModule) {

			ResultCode result = ResultCode.NoError;

			try {

				// The module's own ResultCode is returned to the caller. resetError still runs
				// when that code is not NoError; only a thrown ATException goes through
				// setException.
				result = ((ATModuleRfidUhfATM) mModule).setInventoryTagType(value);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set limit tag count [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", value);
			return result;
		}
	}

	@Override
	public Response setRfidCarrierWave(boolean enabled) throws ATException {

		assertAction();

		synchronized (mModule) {

			Response response = null;

			try {

				// Returns the module's raw Response object for the carrier-wave command, not a
				// ResultCode; the caller inspects it.
				response = ((ATModuleRfidUhfATM) mModule).setRfidCarrierWave(enabled);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to set limit tag count [%s]", ATLog.getMethodName(), enabled, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%s)", enabled);
			return response;
		}
	}

	@Override
	public int getSameTagReportTime() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				// The same-tag report time maps to the module's tag report time setting, read and
				// written without conversion.
				result = ((ATModuleRfidUhfATM) mModule).getTagReportTime();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get same tag report time [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public void setSameTagReportTime(int value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setTagReportTime(value);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set same tag report time [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", value);
		}
	}

	@Override
	public boolean getReportMode() throws ATException {

		assertAction();

		synchronized (mModule) {

			boolean result;

			int reportMode = 0;

			try {

				reportMode = ((ATModuleRfidUhfATM) mModule).getReportMode();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get report mode [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}

			// Any positive report mode counts as enabled.
			result = reportMode > 0 ? true : false;
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%s]", result);
			return result;
		}
	}

	@Override
	public void setReportMode(boolean enabled) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setReportMode(enabled ? 1: 0);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to set report mode [%s]", ATLog.getMethodName(), enabled, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%s)", enabled);
		}
	}

	@Override
	public int getReadTidLength() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				// The TID read length is returned as the module reports it.
				result = ((ATModuleRfidUhfATM) mModule).getTidReadLength();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get read tid length [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public void setReadTidLength(int offset) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setTidReadLength(offset);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set read tid length [%s]", ATLog.getMethodName(), offset, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", offset);
		}
	}

	@Override
	public AlgorithmType getAlgorithmType() throws ATException {

		assertAction();

		synchronized (mModule) {

			AlgorithmType result;

			try {

				// The module's numeric algorithm code is turned into an AlgorithmType by its
				// valueOf(int) lookup.
				result = AlgorithmType.valueOf(((ATModuleRfidUhfATM) mModule).getAlgorithm());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get algorithm type [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%s]", result);
			return result;
		}
	}

	@Override
	public void setAlgorithmType(AlgorithmType value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setAlgorithm(value.getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to set algorithm type [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%s)", value);
		}
	}

	@Override
	public int getStartQ() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				// Start, minimum and maximum Q are each read and written as separate module
				// settings; no ordering between them is checked in this class.
				result = ((ATModuleRfidUhfATM) mModule).getStartQ();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get start Q [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public void setStartQ(int value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setStartQ(value);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set start Q [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", value);
		}
	}

	@Override
	public int getMinQ() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				result = ((ATModuleRfidUhfATM) mModule).getMinQ();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get min Q [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public void setMinQ(int value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setMinQ(value);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set min Q [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", value);
		}
	}

	@Override
	public int getMaxQ() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				result = ((ATModuleRfidUhfATM) mModule).getMaxQ();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get max Q [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public void setMaxQ(int value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setMaxQ(value);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set max Q [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", value);
		}
	}

	@Override
	public FreqTableList getFreqTable() throws ATException {

		assertAction();

		synchronized (mModule) {

			FreqTableList result;

			long freqTable = 0;
			long freqMaskTable = 0;

			try {

				// The table is read as a long and paired below with the mask table, also a long.
				// Both reads happen under one lock hold, so another command cannot change them in
				// between.
				freqTable = ((ATModuleRfidUhfATM) mModule).getFreqTable();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get frequency table [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}

			try {

				freqMaskTable = ((ATModuleRfidUhfATM) mModule).getFreqTableMask();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get frequency mask table [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}

			// FreqTableList builds its entries from the two bit tables; its getCount() drives the
			// loop below, which makes one module query per entry.
			result = new FreqTableList(freqTable, freqMaskTable);

			// Frequency
			for ( int index = 0; index < result.getCount(); ++index ) {

				try {

					// Each entry's slot number is sent to getFreqValue, and the answer is stored
					// at the same index. A table with 10 entries costs 10 extra module round
					// trips.
					result.setFrequency(index, ((ATModuleRfidUhfATM) mModule).getFreqValue(result.getSlot(index)));

				} catch ( ATException e ) {
					// Records the error and runs the reader's error handling, the same steps as
					// setException; the partly filled list is discarded by the throw.
					mReader.setLastError(e.getCode());
					mReader.checkError();

					ATLog.e(TAG, e, "ERROR. %s() - Failed to get frequency [%s]", ATLog.getMethodName(), mReader.getLastError());
					throw e;
				}
			}

			// Frequency Sort
			result.sort();

			// Reached only when every frequency was read; the list was sorted just above, so
			// callers receive entries in sorted order rather than slot order.
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%s]", result.toString());

			return result;
		}
	}

	@Override
	public void setFreqTable(FreqTableList value) throws ATException {

		// Japan bands always pass. For every other band the result rests on
		// SELECTED_FREQ_CHANNEL_ENABLE, and an InvalidParameter rejection here happens before
		// assertAction without touching the reader's error.
		if ( !(mGlobalBand == GlobalBandType.Japan125mW || mGlobalBand == GlobalBandType.Japan250mW || mGlobalBand == GlobalBandType.Japan1W || SELECTED_FREQ_CHANNEL_ENABLE ) ) {
			ResultCode error = ResultCode.InvalidParameter;
			ATLog.e(TAG, "ERROR. %s(%s) - [%s : %s]", ATLog.getMethodName(), value.toString(), error, mGlobalBand.toString());
			throw new ATException(error);
		}

		// Only the table value from getTable() is written; any per-entry frequencies in the list
		// are not sent.
		long freqTable = value.getTable();

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setFreqTable(freqTable);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to set frequency table [%s]", ATLog.getMethodName(), value.toString(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "([%s])", value.toString());
		}
	}

	@Override
	public SelectFlag getSelectFlag() throws ATException {

		assertAction();

		synchronized (mModule) {

			SelectFlag result;

			try {

				// The module's code is converted with SelectFlag.valueOf, and the module getter is
				// used by this name as it stands.
				result = SelectFlag.valueOf(((ATModuleRfidUhfATM) mModule).getSelectFalg());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get select flag [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%s]", result);
			return result;
		}
	}

	@Override
	public void setSelectFlag(SelectFlag value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setSelectFlag(value.getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to set select flag [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%s)", value);
		}
	}

	@Override
	public SessionFlag getSessionFlag() throws ATException {

		assertAction();

		synchronized (mModule) {

			SessionFlag result;

			try {

				// Read through the module's getSessionFalg and converted with SessionFlag.valueOf.
				result = SessionFlag.valueOf(((ATModuleRfidUhfATM) mModule).getSessionFalg());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get session flag [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%s]", result);
			return result;
		}
	}

	@Override
	public void setSessionFlag(SessionFlag value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setSessionFlag(value.getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to set session flag [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%s)", value);
		}
	}

	@Override
	public SessionTarget getSessionTarget() throws ATException {

		assertAction();

		synchronized (mModule) {

			// The S0 start value is replaced by the module's answer or discarded by the throw, so
			// S0 is not returned on error.
			SessionTarget result = SessionTarget.S0;

			try {

				result = SessionTarget.valueOf(((ATModuleRfidUhfATM) mModule).getSessionTarget());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get session target [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%s]", result);
			return result;
		}
	}

	@Override
	public void setSessionTarget(SessionTarget value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setSessionTarget(value.getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to set session target [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%s)", value);
		}
	}

	@Override
	public boolean getSelectMask6cEnabled(int index) throws ATException {

		assertAction();

		synchronized (mModule) {

			boolean result;
			int used = 0;

			try {

				// The index is passed through unchecked; the module decides which mask slots
				// exist. Any positive answer counts as enabled.
				used = ((ATModuleRfidUhfATM) mModule).getMask6cUsed(index);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c enabled [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}

			result = ( used > 0 ) ? true: false;
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d) - [%s]", index, result);
			return result;
		}
	}

	@Override
	public void setSelectMask6cEnabled(int index, boolean value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setMask6cUsed(index, value ? 1 : 0);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, %s) - Failed to set mask 6c enabled [%s]", ATLog.getMethodName(), index, value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d, %s)", index, value);
		}
	}

	@Override
	public Mask6cTarget getSelectMask6cTarget(int index) throws ATException {

		assertAction();

		synchronized (mModule) {

			Mask6cTarget result;

			try {

				result = Mask6cTarget.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cTarget(index));

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c target [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d) - [%s]", index, result);
			return result;
		}
	}

	@Override
	public void setSelectMask6cTarget(int index, Mask6cTarget target) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setMask6cTarget(index, target.getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, %s) - Failed to set mask 6c target [%s]", ATLog.getMethodName(), index, target, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d, %s)", index, target);
		}
	}

	@Override
	public Mask6cAction getSelectMask6cAction(int index) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				// The reader error is cleared and the value returned from inside the try, so the
				// ATException handler covers only the module call and the conversion.
				Mask6cAction result = Mask6cAction.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cAction(index));
				mReader.resetError();

				// Log
				ATLog.debug(TAG, 6, "(%d) - [%s]", index, result);
				return result;

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c action [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}
		}
	}

	@Override
	public void setSelectMask6cAction(int index, Mask6cAction action) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setMask6cAction(index, action.getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, %s) - Failed to set mask 6c action [%s]", ATLog.getMethodName(), index, action, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d, %s)", index, action);
		}
	}

	@Override
	public BankType getSelectMask6cBank(int index) throws ATException {

		assertAction();

		synchronized (mModule) {

			BankType result;

			try {

				result = BankType.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cBank(index));

				// A Reserved bank reported by the module is shown as EPC, matching
				// setSelectMask6cBank, which sends EPC in place of Reserved.
				if ( result == BankType.Reserved) {
					result = BankType.EPC;
				}

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c bank [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d) - [%s]", index, result);

			// Return
			return result;
		}
	}

	@Override
	public void setSelectMask6cBank(int index, BankType bank) throws ATException {

		assertAction();

		synchronized (mModule) {

			// Reserved is replaced with EPC before the write; the log line below then shows EPC.
			if (bank == BankType.Reserved) {
				bank = BankType.EPC;
			}

			try {

				((ATModuleRfidUhfATM) mModule).setMask6cBank(index, bank.getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, %s) - Failed to set mask 6c bank [%s]", ATLog.getMethodName(), index, bank, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d, %s)", index, bank);
		}
	}

	@Override
	public int getSelectMask6cOffset(int index) throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				result = ((ATModuleRfidUhfATM) mModule).getMask6cOffset(index);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c offset [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d) - [%d]", index, result);
			return result;
		}
	}

	@Override
	public void setSelectMask6cOffset(int index, int offset) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setMask6cOffset(index, offset);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, %d) - Failed to set mask 6c offset [%s]", ATLog.getMethodName(), index, offset, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d, %d)", index, offset);
		}
	}

	@Override
	public Mask6cPattern getSelectMask6cPattern(int index) throws ATException {

		assertAction();

		synchronized (mModule) {

			Mask6cPattern result;

			try {

				// The module returns the pattern as a pair of string and length, which is wrapped
				// in a Mask6cPattern.
				result = new Mask6cPattern(((ATModuleRfidUhfATM) mModule).getMask6cPattern(index));

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mack 6c pattern [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d) - [%s]", index, result);

			return result;
		}
	}

	@Override
	public void setSelectMask6cPattern(int index, Mask6cPattern value) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setMask6cPattern(index, value.getPattern(), value.getLength());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, [%s]) - Failed to set mask 6c pattern [%s]", ATLog.getMethodName(), index, value, mReader.getLastError());
				throw e;
			}
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d, [%s])", index, value);
		}
	}

	@Override
	public SelectMask6cParam getSelectMask6c(int index) throws ATException {

		assertAction();

		synchronized (mModule) {

			// These defaults are overwritten by the reads below. When any read fails, the method
			// throws, so they never reach the caller.
			boolean used = false;
			Mask6cTarget target = Mask6cTarget.SL;
			Mask6cAction action = Mask6cAction.AB;
			BankType bank = BankType.EPC;
			int offset = 0;
			Pair<String, Integer> pattern;

			try {

				// Six separate module queries are made under one lock hold, in the order used,
				// target, action, bank, offset, pattern. The first failure throws, and nothing
				// read so far is returned.
				used = ((ATModuleRfidUhfATM) mModule).getMask6cUsed(index) > 0;

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c used [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}

			try {

				target = Mask6cTarget.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cTarget(index));

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c target [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}

			try {

				action = Mask6cAction.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cAction(index));

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c action [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}

			try {

				bank = BankType.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cBank(index));

				// Same Reserved-to-EPC mapping as getSelectMask6cBank, so both getters report the
				// same bank.
				if ( bank == BankType.Reserved) {
					bank = BankType.EPC;
				}

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c bank [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}

			try {

				offset = ((ATModuleRfidUhfATM) mModule).getMask6cOffset(index);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c offset [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}

			try {

				pattern = ((ATModuleRfidUhfATM) mModule).getMask6cPattern(index);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get mask 6c pattern [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Built only after all six reads succeeded and the reader's error was cleared.
			SelectMask6cParam result = new SelectMask6cParam(used, target, action, bank, offset, pattern);

			// Log
			ATLog.debug(TAG, 6, "(%d) - [%s]", index, result);

			return result;
		}
	}

	@Override
	public void setSelectMask6c(int index, SelectMask6cParam param) throws ATException {

		assertAction();

		// The six attributes are written one command at a time in the order used, target, action,
		// bank, offset, pattern. A failure part way throws after the earlier attributes are
		// already written to the module.
		synchronized (mModule) {

			// Used
			try {

				((ATModuleRfidUhfATM) mModule).setMask6cUsed(index, param.isUsed() ? 1: 0);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, [%s]) - Failed to set mask 6c used [%s]", ATLog.getMethodName(), index, param, mReader.getLastError());
				throw e;
			}

			// Target
			try {

				((ATModuleRfidUhfATM) mModule).setMask6cTarget(index, param.getTarget().getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, [%s]) - Failed to set mask 6c target [%s]", ATLog.getMethodName(), index, param, mReader.getLastError());
				throw e;
			}

			// Action
			try {

				((ATModuleRfidUhfATM) mModule).setMask6cAction(index, param.getAction().getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, [%s]) - Failed to set mask 6c action [%s]", ATLog.getMethodName(), index, param, mReader.getLastError());
				throw e;
			}

			// Bank
			try {

				BankType bank = param.getBank();

				// Same substitution as setSelectMask6cBank: Reserved is sent as EPC.
				if ( bank == BankType.Reserved) {
					bank = BankType.EPC;
				}

				((ATModuleRfidUhfATM) mModule).setMask6cBank(index, bank.getCode());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, [%s]) - Failed to set mask 6c bank [%s]", ATLog.getMethodName(), index, param, mReader.getLastError());
				throw e;
			}

			// Offset
			try {

				((ATModuleRfidUhfATM) mModule).setMask6cOffset(index, param.getOffset());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, [%s]) - Failed to set mask 6c offset [%s]", ATLog.getMethodName(), index, param, mReader.getLastError());
				throw e;
			}

			// Pattern
			try {

				((ATModuleRfidUhfATM) mModule).setMask6cPattern(index, param.getPattern(), param.getLength());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d, [%s]) - Failed to set mask 6c pattern [%s]", ATLog.getMethodName(), index, param, mReader.getLastError());
				throw e;
			}

			// Cleared only when all six writes succeeded.
			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d, [%s])", index, param);
		}
	}

	@Override
	public int getEpcMaskCount() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				// The count of EPC masks is returned as the module reports it.
				result = ((ATModuleRfidUhfATM) mModule).getEpcMaskCount();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get rfid version [%s]", ATLog.getMethodName(), mReader.getLastError());

				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public boolean getEpcMaskMatchMode() throws ATException {

		assertAction();

		synchronized (mModule) {

			boolean result;
			int value = 0;

			try {

				value = ((ATModuleRfidUhfATM) mModule).getEpcMaskMatchMode();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get epc mask match mode [%s]", ATLog.getMethodName(), mReader.getLastError());

				throw e;
			}

			// Any positive value means the match mode is on.
			result = (value > 0) ? true: false;

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%s]", result);
			return result;
		}
	}

	@Override
	public void setEpcMaskMatchMode(boolean enabled) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setEpcMaskMatchMode(enabled ? 1: 0);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to set epc mask match mode [%s]", ATLog.getMethodName(), enabled, mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%s)", enabled);
		}
	}

	@Override
	public void clearEpcMask() throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).clearEpcMask();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to clear epc mask [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "()");
		}
	}

	@Override
	public void addEpcMask(EpcMaskParam param) throws ATException {

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).addEpcMask(param.getOffset(), param.getLength(), param.getPattern());

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to add epc mask [%s]", ATLog.getMethodName(), param, mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "([%s])", param);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public EpcMaskParam getEpcMask(int index) throws ATException {

		assertAction();

		synchronized (mModule) {

			EpcMaskParam result;

			ArrayList<Object> params;

			try {

				// The module returns an untyped list, and the unchecked cast is why the method
				// suppresses that warning. A list with fewer than three entries or other element
				// types fails below with a runtime exception, not an ATException.
				params = (ArrayList<Object>) ((ATModuleRfidUhfATM) mModule).getEpcMask(index);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to get epc mask [%s]", ATLog.getMethodName(), index, mReader.getLastError());
				throw e;
			}

			mReader.resetError();
			// The reader's error is cleared before the list is unpacked. The three entries go to
			// EpcMaskParam as Integer, Integer and String, in list order.
			result = new EpcMaskParam((Integer) params.get(0), (Integer) params.get(1), (String) params.get(2));

			// Log
			ATLog.debug(TAG, 6, "(%d) - [%s]", index, result);
			return result;
		}
	}

	@Override
	public int getCurrentLinkProfile() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				result = ((ATModuleRfidUhfATM) mModule).getCurrentLinkProfile();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get link profile [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public void setCurrentLinkProfile(int value) throws ATException {

		// Only profiles 0 to 3 inclusive are accepted. For example, 4 or -1 throws
		// InvalidParameter before assertAction, without setting the reader's last error.
		if ( value < 0 || value > 3) {
			ResultCode error = ResultCode.InvalidParameter;
			ATLog.e(TAG, "ERROR. %s(%d) - [%s]", ATLog.getMethodName(), value, error);
			throw new ATException(error);
		}

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setCurrentLinkProfile(value);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set link profile [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", value);

		}
	}

	@Override
	public int getDefaultLinkProfile() throws ATException {

		assertAction();

		synchronized (mModule) {

			int result = 0;

			try {

				result = ((ATModuleRfidUhfATM) mModule).getDefaultLinkProfile();

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s() - Failed to get link profile [%s]", ATLog.getMethodName(), mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "() - [%d]", result);
			return result;
		}
	}

	@Override
	public void setDefaultLinkProfile(int value) throws ATException {

		// Same 0 to 3 bound as the current profile, also checked before the module and action
		// checks.
		if ( value < 0 || value > 3) {
			ResultCode error = ResultCode.InvalidParameter;
			ATLog.e(TAG, "ERROR. %s(%d) - [%s]", ATLog.getMethodName(), value, error);
			throw new ATException(error);
		}

		assertAction();

		synchronized (mModule) {

			try {

				((ATModuleRfidUhfATM) mModule).setDefaultLinkProfile(value);

			} catch ( ATException e ) {
				setException(e);
				ATLog.e(TAG, e, "ERROR. %s(%d) - Failed to set link profile [%s]", ATLog.getMethodName(), value, mReader.getLastError());
				throw e;
			}

			mReader.resetError();

			// Log
			ATLog.debug(TAG, 6, "(%d)", value);

		}
	}

	/**
	 * Called by the module for each tag it reports and forwarded to the listeners, with this
	 * object as the source; no action state or error is changed.
	 */
	@Override
	public void onReadTag(String epc, Object user) {

		// Read Tag
		mListeners.generateRfidUhfReadTag(this, epc, user);

		// Log
		if (ATLog.isLogging(6)) {
			// The isLogging guard skips the debug call entirely when level 6 is off, which matters
			// on this per-tag path.
			ATLog.debug(TAG, 6, "([%s])", epc);
		}
	}

	/**
	 * ActionUtil.getAction converts the module's ActionType into the action value the listeners
	 * receive; the error code, EPC, data and user object pass through unchanged.
	 */
	@Override
	public void onAccessResult(ResultCode errorCode, ActionType action, String epc, String data, Object user) {

		// Access Result
		mListeners.generateRfidUhfAccessResult(this, errorCode, ActionUtil.getAction(action), epc, data, user);

		// Log
		if (ATLog.isLogging(6)) {
			ATLog.debug(TAG, 6, "(%s, %s, [%s], [%s])", errorCode, action, epc, data);
		}
	}

	/**
	 * Relays a gain change reported by the module. The cached mPowerRange is not involved, since
	 * it holds the range, not the current gain.
	 */
	@Override
	public void onPowerGainChanged(int power, Object user) {

		// Power Gain Changed
		mListeners.generateRfidUhfPowerGainChangedEventArgs(this, power, user);

		// Log
		if (ATLog.isLogging(6)) {
			ATLog.debug(TAG, 6, "(%d)", power);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Protected Methods
	///////////////////////////////////////////////////////////////////////////

	protected void assertModule() throws ATException {

		// A missing module is reported as InvalidModule, both on the reader and in the thrown
		// exception.
		if ( mModule == null ) {
			mReader.setLastError(ResultCode.InvalidModule);
			ATLog.e(TAG, "ERROR. %s() - Failed to invalid module object", ATLog.getMethodName());
			throw new ATException(ResultCode.InvalidModule);
		}

		// A module of type None is reported as NotSupported; getLastError() is read back right
		// after being set, so the exception carries the same code.
		if ( mModule.getType() == ModuleRfidUhfType.None ) {
			mReader.setLastError(ResultCode.NotSupported);
			ATLog.e(TAG, "ERROR. %s() - Failed to not supported", ATLog.getMethodName());
			throw new ATException(mReader.getLastError());
		}
	}

	/**
	 * Both the module checks and the Stop check must pass. Callers rely on the reader error
	 * already being set when this throws, and return mReader.getLastError() or rethrow without
	 * recording it again.
	 */
	protected void assertAction() throws ATException {

		assertModule();

		// Any state other than Stop, including a running inventory or access command, blocks
		// configuration and new actions with InOperation.
		if ( mReader.getAction() != ActionState.Stop ) {
			mReader.setLastError(ResultCode.InOperation);
			ATLog.e(TAG, "ERROR. %s() - Failed to in operation", ATLog.getMethodName());
			throw new ATException(mReader.getLastError());
		}
	}

	/**
	 * Prepares the module for one access command and records it on the reader. It must run under
	 * the module lock and only after assertAction, and checkError is its counterpart when the
	 * start fails.
	 */
	protected void setAction(ActionState action, String password) throws ATException {

		ATModuleRfidUhfATM module = (ATModuleRfidUhfATM) mModule;

		password = StringUtil.getNull(password);

		try {

			// The module's current mode is saved before it is cleared; checkError writes this
			// saved value back, so the read has to come first.
			mIsContinuousMode = module.getContinuousMode() > 0;

		} catch (ATException e) {
			// Each failure here records the module's code, runs the reader's error handling and
			// throws a new exception carrying the reader's last error.
			mReader.setLastError(e.getCode());
			mReader.checkError();

			ATLog.e(TAG, e, "ERROR. %s(%s, [%s]) - Failed to get continuous mode", ATLog.getMethodName(), action, "****");
			throw new ATException(mReader.getLastError());
		}

		try {

			// Continuous mode is switched off for the access command. If the start later fails,
			// checkError restores the value saved just above.
			module.setContinuousMode(0);

		} catch (ATException e) {
			mReader.setLastError(e.getCode());
			mReader.checkError();

			ATLog.e(TAG, e, "ERROR. %s(%s, [%s]) - Failed to disable continuous mode", ATLog.getMethodName(), action, "****");
			throw new ATException(mReader.getLastError());
		}

		// Kill carries its password in the kill command, so only the other actions load it as the
		// access password.
		if ( action != ActionState.Kill) {

			try {

				module.setAccessPassword(password);

			} catch (ATException e) {
				mReader.setLastError(e.getCode());
				mReader.checkError();

				ATLog.e(TAG, e, "ERROR. %s(%s, [%s]) - Failed to set access password", ATLog.getMethodName(), action, "****");
				throw new ATException(mReader.getLastError());
			}
		}

		// The state is set last. When any step above throws, the reader stays in Stop, but
		// continuous mode may already be off.
		mReader.setAction(action);
	}

	/**
	 * Undoes setAction after an access command fails to start. It puts the reader back to Stop,
	 * as no action runs, writes the continuous mode saved in mIsContinuousMode back to the module,
	 * then lets the reader process the recorded error.
	 * The reader's last error is returned. If the restore itself fails, that error replaces the
	 * original one.
	 */
	protected ResultCode checkError() {

		ATModuleRfidUhfATM module = (ATModuleRfidUhfATM) mModule;

		// Set before the restore so the reader is back in Stop even when writing continuous mode
		// fails below.
		mReader.setAction(ActionState.Stop);

		try {

			module.setContinuousMode(mIsContinuousMode ? 1 : 0);

		} catch (ATException e) {
			// The restore error replaces the reader's last error before the reader's error
			// handling runs, so the caller sees the restore failure.
			mReader.setLastError(e.getCode());
			mReader.checkError();

			ATLog.e(TAG, e, "ERROR. %s() - Failed to restore continuous mode", ATLog.getMethodName());
			return mReader.getLastError();
		}

		mReader.checkError();
		return mReader.getLastError();
	}

	/**
	 * Shared by the configuration methods: copies the exception's code to the reader and runs the
	 * reader's error handling, leaving the caller to log and rethrow. The reader's action state is
	 * not changed.
	 */
	protected void setException(ATException e) {

		mReader.setLastError(e.getCode());
		mReader.checkError();
	}

}

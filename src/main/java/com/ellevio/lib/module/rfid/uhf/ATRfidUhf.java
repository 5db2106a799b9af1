/*
 * Declares what an RFID reader wrapper must provide. Reads, writes, locks, kills and inventory
 * return a ResultCode, while the configuration getters and setters declare ATException. Each
 * instance owns an ATRfidUhfEventManager built in the constructor, and the add, remove and clear
 * listener calls delegate to it. Device events enter through PumpEvent and are forwarded to the
 * module, or dropped while the module is still null. Because mModule starts null, getType reports
 * None until a subclass assigns a module.
 */
package com.ellevio.lib.module.rfid.uhf;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.event.ATRfidUhfEventManager;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.module.rfid.uhf.module.ATModuleRfidUhf;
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
import com.ellevio.lib.types.ModuleRfidUhfType;
import com.ellevio.lib.types.ResultCode;

public abstract class ATRfidUhf {

    /**
     * getClass() is resolved at run time, so this holds the concrete subclass's fully qualified
     * name rather than this base class's name.
     */
    protected String TAG = getClass().getName();
    protected static final int INFO = 6;

    /**
     * Every listener call delegates to this manager, so they are usable only until destroy empties
     * the manager's own list.
     */
    protected ATRfidUhfEventManager mListeners;
    /**
     * Null until a subclass assigns it; getType and PumpEvent both test for null before touching
     * it.
     */
    protected ATModuleRfidUhf mModule;
    protected IReader mReader;

    public ATRfidUhf(IReader reader) {
        mModule = null;
        mReader = reader;
        mListeners = new ATRfidUhfEventManager();
    }

    /**
     * Releases only the listener list; mModule and mReader are left as they are. The null test
     * matters only if a subclass clears the protected field, since the constructor always sets it.
     */
    public void destroy() {
        if (mListeners != null) {
            mListeners.destroy();
        }
    }

    public abstract boolean initMoudle();

    /**
     * Reports None instead of failing when no module has been set yet.
     */
    public ModuleRfidUhfType getType() {
        return (mModule == null) ? ModuleRfidUhfType.None : mModule.getType();
    }

    public abstract ResultCode stop();

    /**
     * The manager does no duplicate check, so adding the same listener twice stores it twice. Only
     * the most recently added listener receives events.
     */
    public void addListener(IATRfidUhfEventListener listener) {
        mListeners.addListener(listener);
    }

    /**
     * Removes only the first equal entry. With [A, B], removing B makes A the listener that
     * receives events.
     */
    public void removeListener(IATRfidUhfEventListener listener) {
        mListeners.removeListener(listener);
    }

    /**
     * After clearing, events are skipped where they are generated, because the list is empty.
     */
    public void clearListener() {
        mListeners.clear();
    }

    /**
     * Passes the raw event code and bytes unchanged to the module. While no module is set, the
     * event is discarded without any report.
     */
    public void PumpEvent(int event, byte[] data) {
        if (mModule == null) {
            return;
        }

        mModule.PumpEvent(event, data);
    }

    /**
     * Unlike the other operations, this returns the protocol Response directly and may throw
     * instead of returning a ResultCode.
     */
    public abstract Response setRfidCarrierWave(boolean value) throws ATException;

    /**
     * The 6b read and write take no memory bank, while the 6c variants address a BankType. Every
     * access operation takes the password as a String argument.
     */
    public abstract ResultCode readMemory6b(int address, int length, String AccessPassword);

    public abstract ResultCode readMemory6c(BankType bank, int address, int length, String AccessPassword);

    public abstract ResultCode writememory6b(int address, String data, String AccessPassword);

    public abstract ResultCode writeMemory6c(BankType bank, int address, String data, String AccessPassword);

    public abstract ResultCode kill6c(String AccessPassword);

    public abstract ResultCode lock6b(Lock6bParam param, String AccessPassword);

    public abstract ResultCode lock6c(Lock6cParam param, String AccessPassword);

    public abstract ResultCode permaLock6c(PermaLock6cParam param, String AccessPassword);

    public abstract ResultCode untraceable(UntraceableParam param, String AccessPassword);

    public abstract String getAccessPassword() throws ATException;

    public abstract ResultCode inventory6b();

    public abstract ResultCode inventory6c();

    public abstract String getVersion() throws ATException;

    public abstract GlobalBandType getGlobalBand() throws ATException;

    public abstract void setGlobalBand(GlobalBandType value) throws ATException;

    public abstract AlgorithmType getAlgorithmType() throws ATException;

    public abstract void setAlgorithmType(AlgorithmType value) throws ATException;

    public abstract int getCurrentLinkProfile() throws ATException;

    public abstract void setCurrentLinkProfile(int value) throws ATException;

    public abstract int getDefaultLinkProfile() throws ATException;

    public abstract void setDefaultLinkProfile(int value) throws ATException;

    public abstract int getSameTagReportTime() throws ATException;

    public abstract void setSameTagReportTime(int value) throws ATException;

    public abstract int getPower() throws ATException;

    public abstract void setPower(int value) throws ATException;

    public abstract FreqTableList getFreqTable() throws ATException;

    public abstract void setFreqTable(FreqTableList value) throws ATException;

    /**
     * The EPC mask list offers indexed reads, append through addEpcMask and removal only of every
     * entry at once through clearEpcMask; no single mask can be removed.
     */
    public abstract EpcMaskParam getEpcMask(int index) throws ATException;

    public abstract void addEpcMask(EpcMaskParam param) throws ATException;

    public abstract void clearEpcMask() throws ATException;

    public abstract int getEpcMaskCount() throws ATException;

    public abstract boolean getEpcMaskMatchMode() throws ATException;

    public abstract void setEpcMaskMatchMode(boolean value) throws ATException;

    /**
     * StartQ, MinQ and MaxQ are set by separate calls, and this base class puts no range or
     * ordering between them.
     */
    public abstract int getStartQ() throws ATException;

    public abstract void setStartQ(int value) throws ATException;

    public abstract int getMinQ() throws ATException;

    public abstract void setMinQ(int value) throws ATException;

    public abstract int getMaxQ() throws ATException;

    public abstract void setMaxQ(int value) throws ATException;

    public abstract SessionFlag getSessionFlag() throws ATException;

    public abstract void setSessionFlag(SessionFlag value) throws ATException;

    public abstract SessionTarget getSessionTarget() throws ATException;

    public abstract void setSessionTarget(SessionTarget value) throws ATException;

    public abstract SelectFlag getSelectFlag() throws ATException;

    public abstract void setSelectFlag(SelectFlag value) throws ATException;

    public abstract int getInventoryTagType() throws ATException;

    /**
     * The only setter that also returns a ResultCode, so callers must check both the returned code
     * and the exception.
     */
    public abstract ResultCode setInventoryTagType(int value) throws ATException;

    public abstract int getLimitTagCount() throws ATException;

    public abstract void setLimitTagCount(int value) throws ATException;

    public abstract int getReadTidLength() throws ATException;

    public abstract void setReadTidLength(int value) throws ATException;

    /**
     * Read-only; no setter for the power range is declared.
     */
    public abstract PowerRange getPowerRange() throws ATException;

    public abstract void setAccessPassword(String value) throws ATException;

    public abstract int getIdleTime() throws ATException;

    public abstract void setIdleTime(int value) throws ATException;

    public abstract int getOperationTime() throws ATException;

    public abstract void setOperationTime(int value) throws ATException;

    public abstract int getInventoryTime() throws ATException;

    public abstract void setInventoryTime(int value) throws ATException;

    public abstract boolean getContinuousMode() throws ATException;

    public abstract void setContinuousMode(boolean value) throws ATException;

    public abstract boolean getReportMode() throws ATException;

    public abstract void setReportMode(boolean value) throws ATException;

    public abstract boolean getReportRssi() throws ATException;

    public abstract void setReportRssi(boolean value) throws ATException;

    /**
     * Each select-mask slot, named by index, can be set as one SelectMask6cParam or through the
     * per-field accessors that follow, which all take the same index.
     */
    public abstract SelectMask6cParam getSelectMask6c(int index) throws ATException;

    public abstract void setSelectMask6c(int index, SelectMask6cParam param) throws ATException;

    public abstract Mask6cAction getSelectMask6cAction(int index) throws ATException;

    public abstract void setSelectMask6cAction(int index, Mask6cAction value) throws ATException;

    public abstract BankType getSelectMask6cBank(int index) throws ATException;

    public abstract void setSelectMask6cBank(int index, BankType value) throws ATException;

    public abstract int getSelectMask6cOffset(int index) throws ATException;

    public abstract void setSelectMask6cOffset(int index, int value) throws ATException;

    public abstract boolean getSelectMask6cEnabled(int index) throws ATException;

    public abstract void setSelectMask6cEnabled(int index, boolean value) throws ATException;

    public abstract Mask6cTarget getSelectMask6cTarget(int index) throws ATException;

    public abstract void setSelectMask6cTarget(int index, Mask6cTarget value) throws ATException;

    public abstract Mask6cPattern getSelectMask6cPattern(int index) throws ATException;

    public abstract void setSelectMask6cPattern(int index, Mask6cPattern value) throws ATException;

}

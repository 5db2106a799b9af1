package com.ellevio.lib.module.rfid.hf.module;

import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.types.ModuleRfidHfType;

/**
 * Base for HF module drivers; each instance carries its protocol, type and command timeout.
 */
public abstract class ATModuleRfidHf {

    protected String TAG = ATModuleRfidHf.class.getSimpleName();
    protected static final int INFO = 6;
    protected static final int DEFAULT_TIMEOUT = 3000;

    private ModuleRfidHfType mType;
    private IProtocol mProtocol;
 
    protected int mTimeout;

    public ATModuleRfidHf(IProtocol protocol) {
        // Starts as None; nothing shown here changes it, so getType returns None unless a subclass
        // sets it.
        mType = ModuleRfidHfType.None;
        mProtocol = protocol;
        // Every new module starts at DEFAULT_TIMEOUT of 3000 until setTimeout changes it.
        mTimeout = DEFAULT_TIMEOUT;
    }

    /**
     * 모듈의 타입을 반환한다.
     *
     * @return   모듈의 타입
     */
    public ModuleRfidHfType getType() {
        return mType;
    }

    /**
     * 프로토콜을 반환한다.
     *
     * @return     프로토콜
     */
    public IProtocol getProtocol() {
        return mProtocol;
    }

    /**
     * 타임아웃 값을 반환한다.
     *
     * @return   타임아웃 값
     */
    public int getTimeout() {
        return mTimeout;
    }

    /**
     * 타임아웃 값을 설정한다.
     *
     * @param value   타임아웃 값
     */
    public void setTimeout(int value) {
        // No range check, so zero or negative values are stored as given.
        mTimeout = value;
    }

}

/*
 * Frames commands as a 0x7E prefix, a command byte, a sub command byte, an optional payload and a
 * CR LF suffix, and exchanges them with a reader over an ATransport. The send path writes a frame
 * through post or send; send also registers a Packet in mPackets and polls it until the parse
 * thread stores a matching response or the timeout passes. A ParseThread reads the transport into
 * a circular ByteQueue, finds each frame by its prefix and suffix, and dispatches on the command
 * letter to a parseX method. Each parseX method either completes a pending Packet or hands the
 * payload to an EventThread, whose looper calls the IProtocolEventListener. start must run before
 * any traffic is parsed, and stop tears down both threads and the pending list.
 */
package com.ellevio.lib.atx88.protocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ellevio.lib.protocol.IProtocolEventListener;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.reader.protocol.ATProtocol;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.collections.ByteQueue;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared state: mPackets is guarded by synchronizing on the list itself, the thread fields are
 * created and cleared under syncThread, and the interface and inventory flags are volatile because
 * the parse thread reads them while other threads change them. mRecvData is touched only by the
 * parse thread. mIsRfidInventory is set and cleared by that thread when it parses an Inventory or
 * Stop action frame on a Bluetooth or BLE link, and it turns on the double-prefix recovery in run.
 */
@SuppressWarnings("unused")
public class ATProtocolATx88 extends ATProtocol {

    /**
     * The Constant PACK_PREFIX.
     */
    private static final byte PACK_PREFIX = 0x7E;

    /**
     * The Constant PACK_SUFFIX1.
     */
    private static final byte PACK_SUFFIX1 = 0x0D;

    /**
     * The Constant PACK_SUFFIX2.
     */
    private static final byte PACK_SUFFIX2 = 0x0A;

    /**
     * The Constant PACK_SUFFIX.
     */
    private static final byte[] PACK_SUFFIX = new byte[] { PACK_SUFFIX1, PACK_SUFFIX2 };

    /**
     * The Constant PREFIX_LENGTH.
     */
    private static final int PREFIX_LENGTH = 1;

    /**
     * The Constant RES_CODE_LENGTH.
     */
    private static final int RES_CODE_LENGTH = 4;

    /**
     * The Constant MIN_PACK_LENGTH.
     */
    private static final int MIN_PACK_LENGTH = 5;

    /**
     * The Constant SUB_CMD_LENGTH.
     */
    private static final int SUB_CMD_LENGTH = 1;

    /**
     * The Constant CMD_LENGTH.
     */
    private static final int CMD_LENGTH = 1;

    /**
     * The Constant MIN_RES_PACK_LENGTH.
     */
    private static final int MIN_RES_PACK_LENGTH = 5;

    /**
     * 9 bytes is the 5-byte frame (prefix, command, sub command, CR, LF) plus the 4-byte result
     * code, so a shorter 'R' frame is not parsed yet.
     */
    private static final int MIN_RES_PARAM_PACK_LENGTH = 9;

    /**
     * The Constant BARCODE_PARAM_LENGTH.
     */
    private static final int BARCODE_PARAM_LENGTH = 1;

    private static final boolean CHECK_BARCODE_MIX_DATA_FOR_PARSING = true;

    /**
     * The Constant MAX_BUFFER.
     */
    private static final int MAX_BUFFER = 1024 * 4;

    /**
     * The m listener.
     */
    private IProtocolEventListener mListener;

    /**
     * The m recv data.
     */
    private ByteQueue mRecvData;

    /**
     * The m recv thread.
     */
    private volatile ParseThread mRecvThread;

    /**
     * The m event thread.
     */
    private EventThread mEventThread;

    /**
     * The m Send packet list.
     */
    private ArrayList<Packet> mPackets;

    /**
     * The Sync thread.
     */
    private final Object syncThread = new Object();

    /**
     * The m Mix check for BLE interface
     */
    private volatile boolean mIsBleInterface;

    /**
     * The Bluetooth interface flag.
     */
    private volatile boolean mIsBluetoothInterface;

    /**
     * The m RFID Inventory flag
     */
    private volatile boolean mIsRfidInventory;

    /**
     * @param transport the transport
     * @param listerner the event listener
     */
    public ATProtocolATx88(ATransport transport, IProtocolEventListener listerner) {
        super(transport);

        TAG = this.getClass().getName();

        mListener = listerner;
        mRecvThread = null;
        // The receive queue is created once per instance; start and stop clear mPackets but not
        // this queue.
        mRecvData = new ByteQueue();
        mPackets = new ArrayList<Packet>();

        // At most one of the two interface flags is true, and each is fixed for the life of the
        // object; together they decide whether run applies the double-prefix check.
        if (transport.getConnectType() == ConnectType.BluetoothLe) {
            mIsBleInterface = true;
        } else {
            mIsBleInterface = false;
        }

        if (transport.getConnectType() == ConnectType.Bluetooth) {
            mIsBluetoothInterface = true;
        } else {
            mIsBluetoothInterface = false;
        }

        mIsRfidInventory = false;

        mEventThread = null;
    }

    /*
     * (non-Javadoc)
     * @see com.ellevio.lib.reader.protocol.ATProtocol#start()
     */
    @Override
    public boolean start() {
        // This check is not made under syncThread, so it only prevents a second start after the
        // parse thread field is already set.
        if (mRecvThread != null) {
            ATLog.debug(TAG, 7, "() - Already starting.");
            return true;
        }

        // Drops requests left over from a previous run so their stale responses can't be matched.
        synchronized (mPackets) {
            mPackets.clear();
        }

        synchronized (syncThread) {
            mIsRfidInventory = false;

            // The event thread is ready before the parse thread can post to it.
            mEventThread = new EventThread();
            mEventThread.start();

            mRecvThread = new ParseThread();
            mRecvThread.start();
        }

        ATLog.debug(TAG, 7, "()");

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.ellevio.lib.reader.protocol.ATProtocol#stop()
     */
    @Override
    public void stop() {
        if (mRecvThread == null) {
            return;
        }

        synchronized (syncThread) {
            // The parse thread is stopped and joined before the event thread, so no new postEvent
            // call reaches a handler whose looper has already quit.
            mRecvThread.interrupt();
            mRecvThread.cancel();
            mRecvThread = null;

            // Looper quit discards messages still queued, so events not yet delivered when stop
            // runs never reach the listener.
            if (mEventThread.isAlive()) {
                mEventThread.cancel();

                try {
                    mEventThread.join();
                } catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Failed to wait thread ", ATLog.getMethodName());
                }
            }

            mEventThread = null;
        }

        synchronized (mPackets) {
            mPackets.clear();
        }

        ATLog.debug(TAG, 7, "()");
    }

    @Override
    public synchronized ResultCode post(byte[] buffer) {
        // Writes the bytes exactly as given, with no framing. A write result of zero or less
        // counts as failure. Because this method, the framed post and send all synchronize on this
        // instance, a post waits until any running send returns, including its wait for a
        // response.
        if (buffer == null) {
            ATLog.e(TAG, "ERROR. %s() - Parameter is null ", ATLog.getMethodName());
            return ResultCode.SendFail;
        }

        if (mTransport.write(buffer) <= 0) {
            ATLog.e(TAG, "ERROR. %s([%s]) - Failed to send packet", ATLog.getMethodName(), Dump.dump(buffer));
            return ResultCode.SendFail;
        }

        if (ATLog.isLogging(8)) {
            ATLog.debug(TAG, 8, "() <<< SEND. [%4d], [%s]", buffer.length, Dump.dump(buffer));
        }

        return ResultCode.NoError;
    }

    @Override
    public synchronized ResultCode post(byte cmd, byte subCmd, byte[] data) {
        // Fire-and-forget: no Packet is registered, so a reply to this frame finds no pending
        // request and is only logged, unless parseParam forwards it as an event.
        byte[] buffer = build(cmd, subCmd, data);
        if (buffer == null) {
            ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s]) - Failed to build send packet", ATLog.getMethodName(), cmd, subCmd, Dump.dump(data));
            return ResultCode.InvalidSendPacket;
        }

        if (mTransport.write(buffer) <= 0) {
            ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s]) - Failed to send packet", ATLog.getMethodName(), cmd, subCmd, Dump.dump(data));
            return ResultCode.SendFail;
        }

        if (ATLog.isLogging(8)) {
            ATLog.debug(TAG, 8, "() <<< SEND. [%4d], [%s]", buffer.length, Dump.dump(buffer));
        }

        return ResultCode.NoError;
    }

    @Override
    public void post(short subCmd, byte cmd, byte[] data, int timeout) {

    }

    @Override
    public synchronized Response send(byte cmd, byte subCmd, byte[] data, int timeout) {
        // send is synchronized and is the only method that adds to mPackets, so at most one packet
        // from send is pending at a time, and findPacket can't match the wrong one.
        Packet packet = new Packet(cmd, subCmd, data);
        byte[] buffer = packet.toBytes();
        if (buffer == null) {
            ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s], %d) - Failed to build send packet", ATLog.getMethodName(), cmd, subCmd, Dump.dump(data), timeout);
            return new Response(ResultCode.InvalidSendPacket);
        }

        // The packet is registered before the write so that a reply parsed before the write call
        // returns is still matched.
        synchronized (mPackets) {
            mPackets.add(packet);
        }

        if (mTransport.write(buffer) <= 0) {
            ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s], %d) - Failed to send packet", ATLog.getMethodName(), cmd, subCmd, Dump.dump(data), timeout);

            synchronized (mPackets) {
                mPackets.remove(packet);
            }

            return new Response(ResultCode.SendFail);
        }

        if (ATLog.isLogging(8)) {
            ATLog.debug(TAG, 8, "() <<< SEND. [%4d], [%s]", buffer.length, Dump.dump(buffer));
        }

        // Polls every 10 ms. The timeout is in milliseconds and compared with a strict
        // greater-than, so a timeout of 0 still allows one poll before giving up.
        long start = System.currentTimeMillis();
        while (!packet.isResponse()) {

            if (System.currentTimeMillis() - start > timeout) {
                ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s], %d) - Failed to response timeout", ATLog.getMethodName(), cmd, subCmd, Dump.dump(data), timeout);

                synchronized (mPackets) {
                    mPackets.remove(packet);
                }

                return new Response(ResultCode.ReceiveTimeout);
            }

            SysUtil.sleep(10);
        }

        Response response = null;

        try {
            // The Response is built from the payload bytes between the sub command and the suffix,
            // as stored by the parse thread; if construction throws, the send reports
            // InvalidReceivePacket.
            response = new Response(packet.getResponse());
        } catch (Exception e) {
            ATLog.e(TAG, "ERROR. %s([%c], [%c], [%s], %d) - Failed to invalid response", ATLog.getMethodName(), cmd, subCmd, Dump.dump(data), timeout);

            synchronized (mPackets) {
                mPackets.remove(packet);
            }

            return new Response(ResultCode.InvalidReceivePacket);
        }

        // The packet is removed on every exit path so a later reply with the same command and sub
        // command is not taken for it.
        synchronized (mPackets) {
            mPackets.remove(packet);
        }

        return response;
    }

    /**
     * Builds the.
     *
     * @param cmd     the cmd
     * @param subCmd  the sub cmd
     * @param message the message data
     * @return the byte[]
     */
    private byte[] build(int cmd, int subCmd, byte[] message) {
        // Frame size is the payload length plus 5. For example, cmd 'r', subCmd 'H' and a 2-byte
        // message give 7 bytes: 7E, 'r', 'H', m0, m1, 0D, 0A. A null or empty message gives the
        // 5-byte frame. cmd and subCmd are cut to their low 8 bits.
        int length = (message == null ? 0 : message.length) + MIN_PACK_LENGTH;

        byte[] packet = new byte[length];

        int offset = 0;
        try {
            packet[offset++] = PACK_PREFIX;
            packet[offset++] = (byte) cmd;
            packet[offset++] = (byte) subCmd;

            if ((message != null) && (message.length > 0)) {
                System.arraycopy(message, 0, packet, offset, message.length);
                offset += message.length;
            }

            packet[offset++] = PACK_SUFFIX1;
            packet[offset++] = PACK_SUFFIX2;

        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. %s() - Fail", ATLog.getMethodName());
            packet = null;
        }

        return packet;
    }

    /**
     * The Class Packet.
     */
    private class Packet {

        /**
         * The m cmd.
         */
        private int mCmd;

        /**
         * The m sub code.
         */
        private int mSub;

        /**
         * The m data.
         */
        private byte[] mData;

        /**
         * The m res.
         */
        private byte[] mRes;

        /**
         * Instantiates a new packet.
         *
         * @param cmd  the cmd
         * @param sub  the sub
         * @param data the data
         */
        private Packet(int cmd, int sub, byte[] data) {
            // One request and its reply. The reply slot is written by the parse thread and read by
            // the sending thread, so its accessors are synchronized to make the write visible.
            // getCommand returns the request command letter, which findPacket compares with the
            // reply letter shifted to lower case.
            mCmd = cmd;
            mSub = sub;
            mData = data;
            mRes = null;
        }

        /**
         * Gets the command.
         *
         * @return the command
         */
        public int getCommand() {
            return mCmd;
        }

        /**
         * Gets the sub code.
         *
         * @return the sub code
         */
        public int getSubCode() {
            return mSub;
        }

        /**
         * Gets the data.
         *
         * @return the data
         */
        public byte[] getData() {
            return mData;
        }

        /**
         * Checks if is response.
         *
         * @return true, if is response
         */
        public synchronized boolean isResponse() {
            return mRes != null;
        }

        /**
         * Sets the response.
         *
         * @param res the new response
         */
        public synchronized void setResponse(byte[] res) {
            mRes = res;
        }

        /**
         * Gets the response.
         *
         * @return the response
         */
        public synchronized byte[] getResponse() {
            return mRes;
        }

        /**
         * To byte array.
         *
         * @return the byte[]
         */
        public byte[] toBytes() {
            return build(mCmd, mSub, mData);
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[%c], [%c], [%s]", mCmd, mSub, Dump.dump(mData));
        }
    }

    /**
     * The Class ParseThread.
     */
    private class ParseThread extends Thread {

        /**
         * The m is alive.
         */
        private volatile boolean mIsAlive;

        private String TAG;

        /**
         * Instantiates a new parses the thread.
         */
        public ParseThread() {
            // Reads the transport in a loop, appends each read to mRecvData, then parses as many
            // complete frames as are queued. A frame that is still incomplete stays in the queue
            // until a later read adds the rest.
            TAG = this.getClass().getName();
            mIsAlive = false;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            byte[] buffer = new byte[MAX_BUFFER];
            int length = 0;
            int offset = 0;
            int recvLength = 0;
            int pos = -1;

            mIsAlive = true;

            ATLog.debug(TAG, 7, "() +++");

            while (mIsAlive) {

                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                // A read of 0 bytes just retries; a negative result ends the thread, and it is not
                // restarted until stop and start run again.
                length = mTransport.read(buffer);
                if (length == 0) {
                    continue;
                } else if (length < 0) {
                    ATLog.e(TAG, "ERROR. %s() - Failed to read data the transport", ATLog.getMethodName());
                    break;
                }

                if (ATLog.isLogging(8)) {
                    ATLog.debug(TAG, 8, "() >>> RECV.[%s,<%s>] [%4d], [%s]", mTransport.getDeviceType(), mTransport.getAddress(), length, Dump.dump(buffer, length));
                }

                try {
                    // A frame needs at least 5 bytes (prefix, command, sub command, CR, LF), so
                    // nothing is parsed while enqueue returns less than that.
                    if (mRecvData.enqueue(buffer, 0, length) < MIN_PACK_LENGTH) {
                        continue;
                    }
                } catch (Exception e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Failed to enqueue receive data", ATLog.getMethodName());
                    continue;
                }

                // Positions are indexes into the circular queue, which is why the reads below wrap
                // them with the queue size.
                pos = mRecvData.findKey(PACK_PREFIX);
                if (pos < 0) {
                    continue;
                }

                length = mRecvData.getSize(pos);
                if (length < MIN_PACK_LENGTH) {
                    continue;
                }

                offset = 0;
                // recvLength is the number of bytes queued from the frame's prefix. parseEvent
                // uses it to tell whether more data follows a barcode, and it is reset once a
                // frame is consumed.
                recvLength = length;

                // Each pass handles one frame. It ends when a parser reports the frame is
                // incomplete, or when no further prefix or full-length frame remains queued.
                while (mIsAlive) {
                    int cmd;
                    // On Bluetooth and BLE links during an inventory, a frame can be cut off and
                    // followed by a new prefix. checkDoublePrefix then moves pos to the later
                    // prefix so the broken frame is skipped.
                    if (mIsBleInterface || mIsBluetoothInterface) {
                        if (mIsRfidInventory) {
                            int changedPos = checkDoublePrefix(pos + 1);

                            if (changedPos < 0) {
                                // The mask reads the byte as unsigned, so command values above
                                // 0x7F don't become negative.
                                cmd = mRecvData.peek((pos + 1) % mRecvData.getQueueSize()) & 0xff;
                            } else {
                                pos = changedPos;

                                length = mRecvData.getSize(pos);
                                if (length < MIN_PACK_LENGTH) {
                                    if (ATLog.isLogging(9)) {
                                        ATLog.debug(TAG, 9, "() - Not enough packet length [%d]", length);
                                    }

                                    break;
                                }

                                cmd = mRecvData.peek((pos + 1) % mRecvData.getQueueSize()) & 0xff;
                            }
                        } else {
                            cmd = mRecvData.peek((pos + 1) % mRecvData.getQueueSize()) & 0xff;
                        }
                    } else {
                        cmd = mRecvData.peek((pos + 1) % mRecvData.getQueueSize()) & 0xff;
                    }

                    int subCmd = mRecvData.peek((pos + 1 + CMD_LENGTH) % mRecvData.getQueueSize()) & 0xff;

                    // offset is the first payload byte after prefix, command and sub command. Each
                    // parser returns the queue index just past the frame's CR LF, or 0 or -1 when
                    // the frame is not complete yet.
                    offset = (pos + PREFIX_LENGTH + CMD_LENGTH + SUB_CMD_LENGTH) % mRecvData.getQueueSize();

                    switch (cmd) {
                        case 'A': // Action
                            offset = parseAction(offset, subCmd);

                            // A successful Inventory action frame turns on the double-prefix check
                            // and a Stop action frame turns it off, but only on Bluetooth and BLE
                            // links.
                            if ((mIsBleInterface || mIsBluetoothInterface) && (offset > 0)) {
                                if (ActionType.valueOf(subCmd) == ActionType.Inventory) {
                                    mIsRfidInventory = true;
                                } else if (ActionType.valueOf(subCmd) == ActionType.Stop) {
                                    mIsRfidInventory = false;
                                }
                            }
                            break;

                        case 'e': // Event
                            offset = parseEvent(offset, subCmd, recvLength);
                            break;

                        case 'E': // Error
                            offset = parseError(offset, subCmd);
                            break;

                        case 'H': // SetDevice
                            offset = parseSetDevice(offset, cmd, subCmd);
                            break;

                        case 'D': // Debug
                            offset = parseDebug(offset, subCmd);
                            break;

                        case 'W': // Write Parameter

                        case 'R': // Read Parameter
                            // 'W' falls through into this case, but the minimum-length check
                            // applies only to 'R'. Setting -1 makes the loop wait for more bytes
                            // instead of dropping the frame.
                            if ((cmd == 'R') && (length < MIN_RES_PARAM_PACK_LENGTH)) {
                                ATLog.e(TAG, "ERROR. %s() -  [%c] not enough packet length [%d]", ATLog.getMethodName(), cmd, length);
                                offset = -1;
                                break;
                            }

                            offset = parseParam(offset, cmd, subCmd);
                            break;

                        default:
                            // offset still points at the payload start here, so unless it wrapped
                            // to 0, the prefix, command and sub command are dropped below and
                            // parsing moves on to the next prefix.
                            ATLog.e(TAG, "ERROR. %s() - Unknown [0x%02X] %d", ATLog.getMethodName(), cmd, offset);
                            break;

                    }

                    // On 0 or -1 the front is left unchanged, so the same frame is parsed again
                    // after the next read.
                    if (offset <= 0) {
                        break;
                    }

                    // Moves the queue front past the consumed frame. Resetting recvLength means
                    // parseEvent's barcode extension applies only to the first frame parsed after
                    // each read.
                    mRecvData.setFront(offset);
                    recvLength = 0;

                    pos = mRecvData.findKey(PACK_PREFIX);
                    if (pos < 0) {
                        break;
                    }

                    length = mRecvData.getSize(pos);
                    if (length < MIN_PACK_LENGTH) {
                        break;
                    }
                }

            }

            ATLog.debug(TAG, 7, "() ---");
        }

        /**
         * Cancel.
         */
        private void cancel() {
            // Clears the loop flag and joins, so stop does not return while a frame is being
            // parsed or an event posted. The loop exits at its next check of mIsAlive.
            if (isAlive()) {
                mIsAlive = false;

                try {
                    join();
                } catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Failed to wait thread termination", ATLog.getMethodName());
                }
            }
        }
    }

    private int checkDoublePrefix(int pos) {
        // Looks from pos, the byte after the current prefix, for another prefix. It returns that
        // prefix's position when a later prefix is found and either no CR LF suffix follows or the
        // prefix is nearer than the suffix; otherwise it returns -1 and the current frame is kept.
        int changedPos = -1;
        int changedPosPrefixLength = 0;
        int changedPosSuffixLength = 0;

        changedPosPrefixLength = mRecvData.findKeyLength(pos, PACK_PREFIX);

        if (changedPosPrefixLength > 0) {
            changedPosSuffixLength = mRecvData.findPatternLength(pos, PACK_SUFFIX);

            if (changedPosSuffixLength < 0) {
                changedPos = mRecvData.findKey(pos, PACK_PREFIX);
            } else if (changedPosPrefixLength < changedPosSuffixLength) {
                changedPos = mRecvData.findKey(pos, PACK_PREFIX);
            }
        }

        if ((changedPos != -1) && ATLog.isLogging(9)) {
            ATLog.debug(TAG, 7, "(%d) - changed prefix position[%d] , prefix length[%d] suffix length[%d] Front[%d], Tail[%d]", pos, changedPos, changedPosPrefixLength, changedPosSuffixLength, mRecvData.getFront(), mRecvData.getTail());
        }

        return changedPos;
    }

    /**
     * Parses the param.
     *
     * @param pos the position
     * @param cmd the command
     * @param sub the sub
     * @return the int
     */
    private int parseParam(int pos, int cmd, int sub) {
        // Matches 'R' and 'W' replies to a pending 'r' or 'w' request and stores the payload up to
        // the suffix in it. Unmatched 'R' replies with sub 'e', '^' or '_' go to the listener
        // instead. Any other unmatched reply is logged and consumed.
        int length = 0;
        int subLength = 0;
        int suffixPos = pos;

        // For 'R' 'H' the byte after the 4-byte result code is a value length. The suffix search
        // starts after that many value bytes so a CR or LF inside the value can't end the frame
        // early. Example: with the payload at p and a length byte of 3 at p+4, the value is
        // p+5..p+7 and the search starts at p+8.
        if ((cmd == 'R') && (sub == 'H')) {
            subLength = mRecvData.peek(pos + RES_CODE_LENGTH);
            suffixPos = mRecvData.getPos(pos + RES_CODE_LENGTH + 1 + subLength);
        }

        if ((cmd == 'R') && (sub == 'H')) {
            length = mRecvData.getSize();
            // The whole frame must be queued: 9 bytes of prefix, command, sub command, result code
            // and suffix, plus the length byte and the value. A value length of 3 needs 13 queued
            // bytes; fewer returns 0 to wait.
            subLength += (PREFIX_LENGTH + CMD_LENGTH + SUB_CMD_LENGTH + RES_CODE_LENGTH + PACK_SUFFIX.length);

            if (length < subLength + BARCODE_PARAM_LENGTH) {
                ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Not enough receive packet length [%d] , [%d]", ATLog.getMethodName(), pos, cmd, sub, length, subLength + BARCODE_PARAM_LENGTH);
                return 0;
            }
        }

        // Find CR/LF
        length = mRecvData.findPattern(suffixPos, PACK_SUFFIX);
        if (length < 0) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find suffix [%d]", ATLog.getMethodName(), pos, cmd, sub, length);
            return 0;
        }

        // The payload before the suffix must hold at least the 4-byte result code.
        if (mRecvData.getSize(pos, length) < RES_CODE_LENGTH) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Not enough receive packet length", ATLog.getMethodName(), pos, cmd, sub);
            return 0;
        }

        // Adding 'a' - 'A' (32) turns the upper-case reply letter into the lower-case request
        // letter, so 'R' matches a pending 'r' and 'W' a pending 'w'.
        Packet packet = findPacket(cmd + ('a' - 'A'), sub);
        if (packet == null) {
            if ((cmd == 'R') && ((sub == 'e') || (sub == '^') || (sub == '_'))) {
                byte[] buffer = mRecvData.peek(pos, length);
                if (buffer == null) {
                    ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to get battery data ", ATLog.getMethodName(), pos, cmd, sub);
                } else {
                    mEventThread.postEvent('R', sub, buffer);
                }
            } else {
                ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find sub command", ATLog.getMethodName(), pos, cmd, sub);
            }
        } else {
            byte[] buffer = mRecvData.peek(pos, length);
            if (buffer == null) {
                ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, cmd, sub);
            } else {
                packet.setResponse(buffer);

                if (ATLog.isLogging(7)) {
                    ATLog.debug(TAG, 7, "(%d, [%c], [%c]) - [%d]", pos, cmd, sub, length + PACK_SUFFIX.length);
                }
            }
        }

        // Returns the index just past CR LF even when no packet matched, so an unclaimed reply is
        // still removed from the queue.
        return length + PACK_SUFFIX.length;
    }

    /**
     * Parses the action.
     *
     * @param pos the position
     * @param sub the sub command
     * @return the int
     */
    private int parseAction(int pos, int sub) {

        // Find CR/LF
        int length = mRecvData.findPattern(pos, PACK_SUFFIX);
        // Action frames are never matched to a pending packet. Each one with a suffix and at least
        // a result code goes to the listener as command 'A'.
        if (length < 0) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub);
            return 0;
        }

        if (mRecvData.getSize(pos, length) < RES_CODE_LENGTH) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Not enough receive packet length", ATLog.getMethodName(), pos, sub);
            return 0;
        }

        byte[] buffer = mRecvData.peek(pos, length);
        if (buffer == null) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub);
        } else {

            // Both the listener and the event thread are checked, so nothing is posted when no
            // listener was given.
            if ((mListener != null) && (mEventThread != null)) {
                mEventThread.postEvent('A', sub, buffer);
            }

            if (ATLog.isLogging(7)) {
                ATLog.debug(TAG, 7, "(%d, [%c]) - [%d]", pos, sub, length + PACK_SUFFIX.length);
            }
        }

        return length + PACK_SUFFIX.length;
    }

    /**
     * Parses the event.
     *
     * @param pos    the position
     * @param sub    the sub command
     * @param length the length
     * @return the int
     */
    private int parseEvent(int pos, int sub, int length) {

        // Find CR/LF
        int offset = mRecvData.findPattern(pos, PACK_SUFFIX);
        // Event frames go to the listener as command 'e'. Only sub command 'C' gets the special
        // handling below, where the end of the frame is searched across embedded CR LF pairs.
        if (offset < 0) {
            ATLog.debug(TAG, 7, "(%d, [%c], %d) - suffix not found", pos, sub, length);
            return 0;
        }

        byte[] buffer = mRecvData.peek(pos, offset);
        if (buffer == null) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c], %d) - Failed to peek data", ATLog.getMethodName(), pos, sub, length);
        } else {
            // Barcode data may itself contain CR/LF. While the received length shows more data
            // than this packet and the byte after the suffix is not a prefix, extend the packet
            // to the next suffix.
            if ((sub == 'C') && (buffer.length + 1 + 1 + 1 + PACK_SUFFIX.length < length)) {

                long start = System.currentTimeMillis();

                boolean isMixedSuffix = false;

                // Time limit in milliseconds for the mixed suffix check
                final int waitingMilliSeconds = 500;

                // The loop ends when the byte after the current suffix is a prefix and data still
                // follows the frame, when no bytes remain past the buffer and its suffix, or after
                // 500 ms.
                while (!isMixedSuffix && (System.currentTimeMillis() - start < waitingMilliSeconds)) {

                    int mixedLength = 0;

                    if ((buffer.length + PACK_SUFFIX.length) < length) {

                        // Reads the single byte right after the current CR LF to decide whether
                        // that suffix really ended the frame.
                        mixedLength = mRecvData.peek(offset + PACK_SUFFIX.length, offset + PACK_SUFFIX.length + 1)[0];

                        if (mixedLength != PACK_PREFIX) {
                            offset = mRecvData.findPattern(offset + 1, PACK_SUFFIX);

                            if (offset < 0) {
                                ATLog.debug(TAG, 7, "(%d, [%c], %d) - suffix not found for Mixed suffix data checking", pos, sub, length);
                                return 0;
                            }

                            buffer = mRecvData.peek(pos, offset);
                            if (buffer == null) {
                                ATLog.e(TAG, "ERROR. %s(%d, [%c], %d) - Failed to peek data", ATLog.getMethodName(), pos, sub, length);
                                // peek 실패 Suffix의 길이만 더해준다.
                                return offset + PACK_SUFFIX.length;
                            }

                        } else {
                            if ((buffer.length + 1 + 1 + 1 + PACK_SUFFIX.length < length)) {
                                isMixedSuffix = true;
                            } else {
                                isMixedSuffix = false;
                            }
                        }

                    } else {
                        isMixedSuffix = true;
                    }
                }
            }

            // The possibly extended buffer is posted, and the returned index below ends after the
            // last suffix found, so the bytes merged into the barcode are consumed with it.
            if ((mListener != null) && (mEventThread != null)) {
                mEventThread.postEvent('e', sub, buffer);
            }

            if (ATLog.isLogging(7)) {
                ATLog.debug(TAG, 7, "(%d, [%c], %d) - [%d]", pos, sub, length, offset + PACK_SUFFIX.length);
            }
        }

        return offset + PACK_SUFFIX.length;
    }

    /**
     * Parses the set device.
     *
     * @param pos the position
     * @param cmd the command
     * @param sub the sub command
     * @return the int
     */
    private int parseSetDevice(int pos, int cmd, int sub) {

        // Find CR/LF
        int length = mRecvData.findPattern(pos, PACK_SUFFIX);
        // Handles 'H' frames: the reply completes a pending 'h' request. Without one, the frame is
        // only logged and still consumed.
        if (length < 0) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find suffix [%d]", ATLog.getMethodName(), pos, cmd, sub, length);
            return 0;
        }

        if (mRecvData.getSize(pos, length) < RES_CODE_LENGTH) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Not enough receive packet length", ATLog.getMethodName(), pos, cmd, sub);
            return 0;
        }

        Packet packet = findPacket(cmd + ('a' - 'A'), sub);
        if (packet == null) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find sub command", ATLog.getMethodName(), pos, cmd, sub);
        } else {
            byte[] buffer = mRecvData.peek(pos, length);
            if (buffer == null) {
                ATLog.e(TAG, "ERROR. %s(%d, [%c], [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, cmd, sub);
            } else {
                packet.setResponse(buffer);

                if (ATLog.isLogging(7)) {
                    ATLog.debug(TAG, 7, "(%d, [%c], [%c]) - [%d]", pos, cmd, sub, length + PACK_SUFFIX.length);
                }
            }
        }

        return length + PACK_SUFFIX.length;
    }

    /**
     * Parses the debug.
     *
     * @param pos the position
     * @param sub the sub command
     * @return the int
     */
    private int parseDebug(int pos, int sub) {

        // Find CR/LF
        int length = mRecvData.findPattern(pos, PACK_SUFFIX);
        if (length < 0) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub);
            return 0;
        }

        if (mRecvData.getSize(pos, length) < RES_CODE_LENGTH) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Not enough receive packet length", ATLog.getMethodName(), pos, sub);
            return 0;
        }

        // Debug replies are matched to a pending 'd' request; the command letter is fixed here
        // instead of derived from cmd.
        Packet packet = findPacket('d', sub);
        if (packet == null) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find sub command", ATLog.getMethodName(), pos, sub);
        } else {
            byte[] buffer = mRecvData.peek(pos, length);
            if (buffer == null) {
                ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub);
            } else {
                packet.setResponse(buffer);

                if (ATLog.isLogging(7)) {
                    ATLog.debug(TAG, 7, "(%d, [%c]) - [%d]", pos, sub, length + PACK_SUFFIX.length);
                }
            }
        }

        return length + PACK_SUFFIX.length;
    }

    /**
     * Parses the error.
     *
     * @param pos the position
     * @param sub the sub command
     * @return the int
     */
    private int parseError(int pos, int sub) {

        // Find CR/LF
        int length = mRecvData.findPattern(pos, PACK_SUFFIX);
        // Error frames are only decoded as ASCII for the log. They don't complete a pending packet
        // or reach the listener, so a send waiting on that command runs to its timeout. There is
        // no result-code length check here.
        if (length < 0) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub);
            return 0;
        }

        byte[] buffer = mRecvData.peek(pos, length);
        if (buffer == null) {
            ATLog.e(TAG, "ERROR. %s(%d, [%c]) - Failed to find suffix", ATLog.getMethodName(), pos, sub);
        } else {
            String data = new String(buffer, Charset.forName("ASCII"));

            if (ATLog.isLogging(7)) {
                ATLog.debug(TAG, 7, "(%d, [%c]) - [%s]", pos, sub, data);
            }
        }

        return length + PACK_SUFFIX.length;
    }

    /**
     * Find packet.
     *
     * @param cmd    the command
     * @param subCmd the sub command
     * @return the packet
     */
    private Packet findPacket(int cmd, int subCmd) {
        // Returns the first pending packet with the same command and sub command, checked under
        // the list lock because send adds and removes packets from another thread.
        synchronized (mPackets) {
            for (Packet p : mPackets) {
                if ((p.getCommand() == cmd) && (p.getSubCode() == subCmd)) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * The Class EventThread.
     */
    private class EventThread extends HandlerThread implements Handler.Callback {

        /** The Constant PROTOCOL_EVENT. */
        private static final int PROTOCOL_EVENT = 1000;

        /** The Constant THREAD_NAME. */
        private static final String THREAD_NAME = "EventThread";

        /** The m handler. */
        private Handler mHandler;

        /**
         * Instantiates a new event thread.
         */
        public EventThread() {
            // Runs listener callbacks on its own looper thread, so the parse thread never blocks
            // inside a listener call. Events reach the listener in the order they were posted.
            super(THREAD_NAME);
            mHandler = null;
        }

        /**
         * Post event.
         *
         * @param cmd  the cmd
         * @param sub  the sub
         * @param code the code
         */
        public void postEvent(int cmd, int sub, byte[] code) {
            // The command and sub command travel as arg1 and arg2 and the payload as obj. mHandler
            // exists only after start, so posting before start would fail.
            mHandler.sendMessage(mHandler.obtainMessage(PROTOCOL_EVENT, cmd, sub, code));
        }

        /**
         * Cancel.
         */
        public void cancel() {
            // Quits the looper; the thread's run then returns, which lets stop join it.
            mHandler.getLooper().quit();
        }

        /**
         * Start.
         */
        @Override
        public synchronized void start() {
            super.start();
            // getLooper waits until the thread has prepared its looper. The handler is bound to
            // it, so all listener callbacks run on this thread, in posting order.
            mHandler = new Handler(getLooper(), this);
        }

        /**
         * Handle message.
         *
         * @param msg the Message
         * @return true, if successful
         */
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false for any other message code lets Handler fall back to its own
            // handleMessage.
            switch (msg.what) {
                case PROTOCOL_EVENT:
                    if (mListener != null) {
                        // The listener receives the command letter ('A', 'e' or 'R'), the sub
                        // command and the payload, without the prefix, header bytes or suffix.
                        mListener.onEvent(msg.arg1, msg.arg2, (byte[]) msg.obj);
                    }
                    break;

                default:
                    return false;
            }

            return true;
        }

    }
}

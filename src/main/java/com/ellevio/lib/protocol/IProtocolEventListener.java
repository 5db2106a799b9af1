package com.ellevio.lib.protocol;

/**
 * Receives the unsolicited frames (actions, events, battery reports) a protocol parses.
 */
public interface IProtocolEventListener {
    /**
     * Called once for each such frame. cmd and responseCode identify it.
     */
    void onEvent(int cmd, int responseCode, byte[] ex);
}

package com.ellevio.lib.module.barcode.spc.param;

/**
 * Defines commands that set the setting of a scanner.
 *
 */
public enum SPCParamCommand {

    Menu(new byte[] { 0x16, 0x4D, 0x0D }) // 0x16 ("M") 0x0D

    ;


    // Properties

    private String mCommand;


    // Constructor

    /**
     * Constructor.
     *
     * @param commandBytes Command Bytes
     *
     */
    SPCParamCommand(byte[] commandBytes) {

        // Converts with the platform default charset; the bytes are all ASCII, so the string holds
        // one char per byte.
        mCommand = new String(commandBytes);
    }


    // Methods

    /**
     * Gets the command string value.
     *
     * @return Returns the command string objects.
     *
     */
    public String getCommand() {
        return mCommand;
    }
}

package com.ellevio.lib.types;

/**
 * Common shape of the SDK's type enumerations: each constant carries the integer code used on the
 * wire and in storage.
 */
public interface IEnumType {
    /**
     * Codes are stored, so changing a constant's code changes how stored data reads back.
     */
    int getCode();
}

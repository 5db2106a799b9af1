package com.ellevio.lib.module.rfid.uhf.params;

/**
 * Lock parameter of an ISO 18000-6B tag. The UHF modules here refuse 6B locking, so it carries no
 * fields yet.
 */
public class Lock6bParam {
}

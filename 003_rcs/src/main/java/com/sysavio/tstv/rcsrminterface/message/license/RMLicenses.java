package com.sysavio.tstv.rcsrminterface.message.license;

/**
 * The licences an RM reports through its licence servlet. The message carries none of its own
 * values here: an RM reporting it grants nothing.
 */
public class RMLicenses {

	public RMLicenses() {
	}
}

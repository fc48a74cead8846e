// Stand-in for the vendor's credential decoder (com.ericsson.resource.security.SecurityAgent), which
// decodes the encoded credentials kept in the settings (FTP user and password, keystore password,
// remote RM user and password). Here the encoding is plain Base64, reversible by anyone: it hides
// nothing.
package com.ericsson.resource.security;

import java.security.GeneralSecurityException;
import java.util.Base64;

public class SecurityAgent {

	/**
	 * The bytes encoded in the Base64 text; text that is not Base64 throws
	 * GeneralSecurityException.
	 */
	public static byte[] decode(String encoded) throws GeneralSecurityException {
		try {
			return Base64.getDecoder().decode(encoded.trim());
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("Value is not Base64 encoded", e);
		}
	}
}

// Stand-in for the platform licence manager's exception (com.sysavio.neptune.licensing.InvalidLicenseException):
// thrown when no valid licence grants the asked value.
package com.sysavio.neptune.licensing;

public class InvalidLicenseException extends Exception {

	public InvalidLicenseException(String message) {
		super(message);
	}
}

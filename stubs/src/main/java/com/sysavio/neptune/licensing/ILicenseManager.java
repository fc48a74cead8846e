// Stand-in for the platform licence manager interface (com.sysavio.neptune.licensing.ILicenseManager).
package com.sysavio.neptune.licensing;

public interface ILicenseManager {

	/**
	 * The licensed value of key, e.g. "RCS.MaxRms".
	 */
	String getProperty(String key) throws InvalidLicenseException;
}

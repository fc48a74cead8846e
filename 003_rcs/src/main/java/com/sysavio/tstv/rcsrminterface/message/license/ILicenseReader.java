package com.sysavio.tstv.rcsrminterface.message.license;

/**
 * Reads the value a licence grants for a licence property, such as "RCS.MaxRms".
 */
public interface ILicenseReader {

	/**
	 * @return the licensed value of the property
	 * @throws Exception
	 *             when no licence grants the property
	 */
	Object getLicense(String licenseProperty) throws Exception;
}

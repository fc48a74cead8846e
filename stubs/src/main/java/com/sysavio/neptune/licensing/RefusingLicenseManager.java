// Stand-in for the platform licence server (handed out by InjectionUtil as cms/LicenseManager/local).
// There is no licence here, so every request is refused: getProperty always throws
// InvalidLicenseException, whatever the key, settings or date.
package com.sysavio.neptune.licensing;

public class RefusingLicenseManager implements ILicenseManager {

	public String getProperty(String key) throws InvalidLicenseException {
		throw new InvalidLicenseException("No valid licence installed; licence property " + key + " refused");
	}
}

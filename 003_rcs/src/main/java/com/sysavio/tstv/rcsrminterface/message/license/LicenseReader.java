package com.sysavio.tstv.rcsrminterface.message.license;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

/**
 * Reads licence properties from the licences installed on the platform, through the platform
 * licence manager. A property no installed licence grants is answered as a missing licence: the
 * licence manager's refusal is thrown on, and so is a property it answers without a value.
 */
public class LicenseReader implements ILicenseReader {

	private static final String LICENSE_MANAGER_JNDI_NAME = "cms/LicenseManager/local";

	public LicenseReader() {
	}

	public Object getLicense(String licenseProperty) throws InvalidLicenseException {
		ILicenseManager licenseManager = (ILicenseManager) InjectionUtil.injectInstance(LICENSE_MANAGER_JNDI_NAME,
				ILicenseManager.class);
		String value = licenseManager.getProperty(licenseProperty);
		if (value == null) {
			throw new InvalidLicenseException("No licence grants " + licenseProperty);
		}
		return value;
	}
}

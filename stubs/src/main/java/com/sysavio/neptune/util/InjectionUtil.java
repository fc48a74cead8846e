// Stand-in for the platform's injection helper (com.sysavio.neptune.util.InjectionUtil), which looks
// up the platform services under their JNDI names. Here the three services the code asks for are
// local stand-in objects, handed out by the same names.
package com.sysavio.neptune.util;

import com.sysavio.neptune.authorization.service.ContainerAuthorizationService;
import com.sysavio.neptune.configuration.service.FileConfigurationService;
import com.sysavio.neptune.licensing.RefusingLicenseManager;

import java.util.HashMap;
import java.util.Map;

public class InjectionUtil {

	private static final Map<String, Object> services = new HashMap<String, Object>();

	static {
		services.put("cms/ConfigurationService/local", new FileConfigurationService());
		services.put("cms/LicenseManager/local", new RefusingLicenseManager());
		services.put("cms/AuthorizationService/local", new ContainerAuthorizationService());
	}

	/**
	 * Returns the service bound under jndiName. An unknown name, or a service that is not of the
	 * asked type, throws IllegalArgumentException, as a failed lookup would.
	 */
	public static Object injectInstance(String jndiName, Class<?> serviceClass) {
		Object service = services.get(jndiName);
		if (service == null) {
			throw new IllegalArgumentException("No service bound under " + jndiName);
		}
		if (!serviceClass.isInstance(service)) {
			throw new IllegalArgumentException("Service bound under " + jndiName + " is not a " + serviceClass.getName());
		}
		return service;
	}
}

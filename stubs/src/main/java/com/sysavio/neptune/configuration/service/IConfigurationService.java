// Stand-in for the platform configuration service interface
// (com.sysavio.neptune.configuration.service.IConfigurationService): settings groups and
// configuration files.
package com.sysavio.neptune.configuration.service;

import java.io.File;
import java.util.Map;

public interface IConfigurationService {

	/**
	 * The settings of one group as a mutable, thread-safe map; callers may write into it.
	 */
	Map<String, String> getProperties(String group);

	/**
	 * The configuration file name in the configuration folder dir.
	 */
	File getFile(String dir, String name);
}

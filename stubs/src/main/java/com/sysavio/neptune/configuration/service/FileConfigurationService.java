// Stand-in for the platform configuration service (handed out by InjectionUtil as
// cms/ConfigurationService/local). It serves settings groups and files from one configuration
// folder: the system property rcs.config.dir, else the environment variable RCS_CONFIG_DIR, else
// the folder 003_rcs/src/main/config under the working directory (the repository root).
// A group is read from <folder>/<group>.properties; getFile(dir, name) is <folder>/<dir>/<name>.
package com.sysavio.neptune.configuration.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class FileConfigurationService implements IConfigurationService {

	public static final String CONFIG_DIR_PROPERTY = "rcs.config.dir";
	public static final String CONFIG_DIR_ENV = "RCS_CONFIG_DIR";
	public static final String DEFAULT_CONFIG_DIR = "003_rcs/src/main/config";

	/**
	 * Each call reads the group's file again and returns a new map.
	 */
	public Map<String, String> getProperties(String group) {
		File file = new File(getConfigDir(), group + ".properties");
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read settings group " + group + " from " + file, e);
		}
		Map<String, String> map = new ConcurrentHashMap<String, String>();
		for (String key : properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}
		return map;
	}

	/**
	 * The file is not checked; reading a missing one fails with FileNotFoundException.
	 */
	public File getFile(String dir, String name) {
		return new File(new File(getConfigDir(), dir), name);
	}

	private static File getConfigDir() {
		String dir = System.getProperty(CONFIG_DIR_PROPERTY);
		if (dir == null || dir.trim().isEmpty()) {
			dir = System.getenv(CONFIG_DIR_ENV);
		}
		if (dir == null || dir.trim().isEmpty()) {
			dir = DEFAULT_CONFIG_DIR;
		}
		return new File(dir.trim()).getAbsoluteFile();
	}
}

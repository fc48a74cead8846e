package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.model.ConfigSetting;

import java.util.List;

/**
 * Contract for reading and writing the RCS configuration settings (key/value pairs).
 */
public interface IConfigSettingHelper {

	/**
	 * Inserts the setting, or updates the stored one with the same key.
	 * @param setting
	 * @throws RCSException
	 */
	public void saveOrUpdateConfigSetting(ConfigSetting setting) throws RCSException;

	/**
	 * Returns every configuration setting.
	 * @return
	 * @throws RCSException
	 */
	public List<ConfigSetting> getAllConfigSetting() throws RCSException;
}

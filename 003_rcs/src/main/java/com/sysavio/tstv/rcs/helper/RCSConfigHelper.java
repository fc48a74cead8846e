/*
 * Applies settings from the RCS configuration form to the stored config settings and to the RCS
 * maintenance window. Each setting is written through the config-setting helper as a ConfigSetting
 * stamped "System" with the current time. Hostname and port are first compared, trimmed and
 * ignoring case, with ConfigSettingCache, so only changed values are written and the caller learns
 * whether they must go downstream. The maintenance-window update creates, updates or deletes the
 * single RCS window, depending on whether one exists and whether a start date was given.
 */
package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dto.MaintenanceWindowDto;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.RcsConfigForm;
import com.sysavio.tstv.rcs.model.ConfigSetting;
import com.sysavio.tstv.rcs.model.MaintenanceWindow;
import com.sysavio.tstv.rcs.quartzjob.EpgDataDownloadManager;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RCSConfigHelper extends BaseHelper {

	private static final Log Log = LogFactory.getLog(RCSConfigHelper.class);

	/**
	 * Call this before switching to offline or maintenance mode; it only reads the running state
	 * of the EpgDataDownloadManager singleton and changes nothing.
	 */
	public void validateForOfflineChange() throws RCSException {
		EpgDataDownloadManager manager = EpgDataDownloadManager.getInstance();
		if (manager.isJobRunning()) {
			throw new RCSException(
					"EPG ingest is in progress. RCS operational state cannot be changed to offline / maintenance mode. Please try again later.",
					"rcs.error.operationalState.epgInProgress");
		}

	}

	/**
	 * @param configSettingMap
	 * @return true if the host name or port changed and the settings must be sent downstream
	 * @throws RCSException
	 */
	public boolean updateConfigSettingCache(
			HashMap<String, Object> configSettingMap) throws RCSException {
		boolean saveConfigSettingsDownstream = false;
		IConfigSettingHelper helper = getHelperFactory()
		.getConfigSettingHelper();
		Iterator<String> configSettingKeyIterator = configSettingMap.keySet()
		.iterator();
		// Every value is cast to String, so the map must hold only String or null values; other
		// keys are always saved, while hostname and port skip the save when unchanged.
		while (configSettingKeyIterator.hasNext()) {
			String key = configSettingKeyIterator.next();
			String value = (String) configSettingMap.get(key);
			value = value != null ? value.trim() : value;

			// Example: the cache holds "Host1" and the form sends " host1 "; trimmed and compared
			// ignoring case they match, so continue skips the save and the flag stays false,
			// whereas "host2" would set the flag and be saved.
			if (key.equalsIgnoreCase("hostname")) {
				boolean hostIpModified = validateHostIpAddress(key, value);
				if (!hostIpModified)
					continue;
				saveConfigSettingsDownstream = true;
			}
			if (key.equalsIgnoreCase("port")) {
				boolean portNumberModified = validateHostPort(key, value);
				if (!portNumberModified)
					continue;
				saveConfigSettingsDownstream = true;
			}
			ConfigSetting setting = new ConfigSetting(key, value, "System",
					"System", new java.util.Date(), new java.util.Date());
			helper.saveOrUpdateConfigSetting(setting);
		}
		return saveConfigSettingsDownstream;
	}

	private boolean validateHostPort(String hostPortKey, String hostPortValue)
	throws RCSException {
		String portFromCache = ConfigSettingCache.getConfigSettingCache()
		.getValue(hostPortKey);
		// No cached port counts as a change, so a first-time port is both saved and reported as
		// needing to go downstream.
		if (portFromCache == null)
			return true;
		portFromCache = portFromCache.trim();
		String portFromForm = hostPortValue.trim();
		Log.debug("portFromForm: " + portFromForm);
		Log.debug("portFromCache: " + portFromCache);

		// This is a string comparison, not a numeric one, so "080" and "80" count as different
		// ports.
		if (!portFromForm.equalsIgnoreCase(portFromCache)) {
			Log.debug("Needs to send message downstream.....");
			return true;
		}

		return false;
	}

	/**
	 * @param hostIpAddressKey
	 * @param hostIpValue
	 * @return true if the host name differs from the cached one
	 * @throws RCSException
	 */
	private boolean validateHostIpAddress(String hostIpAddressKey,
			String hostIpValue) throws RCSException {
		// Same rule as validateHostPort: a missing cached value counts as modified, and the cached
		// value is read again below before it is trimmed.
		String setting = ConfigSettingCache.getConfigSettingCache().getValue(
				hostIpAddressKey);
		if (setting == null)
			return true;
		if (setting != null) {
			String hostNameFromForm = hostIpValue.trim();
			String hostNameFromCache = ConfigSettingCache
			.getConfigSettingCache().getValue(hostIpAddressKey).trim();
			Log.debug("hostNameFromForm: " + hostNameFromForm);
			Log.debug("hostNameFromCache: " + hostNameFromCache);

			if (!hostNameFromForm.equalsIgnoreCase(hostNameFromCache)) {
				Log.debug("Needs to send message downstream.....");
				return true;
			}
		}
		return false;
	}

	public void updateCatalogEntry(HashMap<String, Object> configSettingMap) throws RCSException {
		IConfigSettingHelper helper = getHelperFactory()
		.getConfigSettingHelper();
		// Only stores a default of "0" when the form sent no catalogEntry flag or an empty one; a
		// present value is left untouched by this method.
		String catalogEntryFlag = (String)configSettingMap.get("catalogEntry");
		if((catalogEntryFlag == null)|| (catalogEntryFlag.isEmpty())){
			ConfigSetting setting = new ConfigSetting("catalogEntry", "0",
					"System", "System",new java.util.Date(), new java.util.Date());
			helper.saveOrUpdateConfigSetting(setting);
		}

	}

	/**
	 * @param configForm
	 * @throws RCSException
	 */
	public void updatePlaybackWindowRestriction(RcsConfigForm configForm)
	throws RCSException {
		IConfigSettingHelper helper = getHelperFactory()
		.getConfigSettingHelper();
		// Each restriction array is joined with CommonUtils.getCommaSeperatedString and stored
		// under its own key in a separate save.
		String[] rtiRestriction = configForm.getRtiRestriction();
		String[] vodRestriction = configForm.getVodRestriction();
		String[] qcRestriction = configForm.getQcRestriction();
		ConfigSetting setting = new ConfigSetting("rtiRestriction", CommonUtils
				.getCommaSeperatedString(rtiRestriction), "System", "System",
				new java.util.Date(), new java.util.Date());

		helper.saveOrUpdateConfigSetting(setting);

		setting = new ConfigSetting("vodRestriction", CommonUtils
				.getCommaSeperatedString(vodRestriction), "System", "System",
				new java.util.Date(), new java.util.Date());
		helper.saveOrUpdateConfigSetting(setting);

		setting = new ConfigSetting("qcRestriction", CommonUtils
				.getCommaSeperatedString(qcRestriction), "System", "System",
				new java.util.Date(), new java.util.Date());
		helper.saveOrUpdateConfigSetting(setting);

	}


	/**
	 * @param windowDto
	 * @return true if the maintenance window was created, changed or deleted
	 */
	public boolean updateMaintenaceWindow(MaintenanceWindowDto windowDto) {
		boolean updated = false;
		MaintenanceWindowHelper helper = getHelperFactory().getMaintenanceWindowHelper();
		MaintenanceWindow rcsWindow = getHelperFactory().getMaintenanceWindowHelper().getRCSMaintenanceWindow();
		// Four cases: no window and no start date does nothing; no window with a start date builds
		// a new one; an existing window with a blank start date is deleted; otherwise the existing
		// window is updated from the DTO.
		if (rcsWindow == null && StringUtils.isBlank(windowDto.getStartDate())) {
			return updated;
		} else if(rcsWindow == null && StringUtils.isNotBlank(windowDto.getStartDate())) {
			rcsWindow = new MaintenanceWindow();
			// A newly built window is saved only if the DTO reports that it changed something.
			updated = windowDto.updateMaintenanceWindow(rcsWindow);
		} else if(rcsWindow != null && StringUtils.isBlank(windowDto.getStartDate())) {
			helper.deleteMaintenanceWindow(rcsWindow);
			// Cleared so the save below is skipped after a delete, while updated still reports the
			// change to the caller.
			rcsWindow = null;
			updated = true;
		} else {
			if(rcsWindow == null ){
				rcsWindow = new MaintenanceWindow();
			}
			updated = windowDto.updateMaintenanceWindow(rcsWindow);
		}
		if (updated && rcsWindow != null) {
			helper.saveMaintenanceWindow(rcsWindow);
		}
		return updated;
	}

}

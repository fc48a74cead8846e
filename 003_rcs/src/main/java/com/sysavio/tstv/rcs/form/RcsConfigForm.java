package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.dto.MaintenanceWindowDto;
import com.sysavio.tstv.rcs.model.ConfigSetting;
import com.sysavio.tstv.rcs.model.MaintenanceWindow;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Maps the RCS configuration to the edit RCS page. The configuration settings are held in the map,
 * keyed by setting key, and saved back from there, every key of the map as one setting. The
 * settings the page edits as lists, categories and playback restrictions, have their own
 * properties.
 */
public class RcsConfigForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	/**
	 * The RCS operational state when the page was filled, to detect a change made meanwhile
	 */
	private int currentState;

	/**
	 * The selected categories
	 */
	private String[] categories;

	private String[] rtiRestriction;

	private String[] vodRestriction;

	private String[] qcRestriction;

	/**
	 * The RCS maintenance window, in the application's display time zone
	 */
	private MaintenanceWindowDto maintenanceWindow = new MaintenanceWindowDto((MaintenanceWindow) null);

	private boolean disableAddRmButton = false;

	private boolean operationalStateChanged = false;

	public int getCurrentState() {
		return currentState;
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	public String[] getCategories() {
		return categories;
	}

	public void setCategories(String[] categories) {
		this.categories = categories;
	}

	public String[] getRtiRestriction() {
		return rtiRestriction;
	}

	public void setRtiRestriction(String[] rtiRestriction) {
		this.rtiRestriction = rtiRestriction;
	}

	public String[] getVodRestriction() {
		return vodRestriction;
	}

	public void setVodRestriction(String[] vodRestriction) {
		this.vodRestriction = vodRestriction;
	}

	public String[] getQcRestriction() {
		return qcRestriction;
	}

	public void setQcRestriction(String[] qcRestriction) {
		this.qcRestriction = qcRestriction;
	}

	public MaintenanceWindowDto getMaintenanceWindow() {
		return maintenanceWindow;
	}

	public void setMaintenanceWindow(MaintenanceWindowDto maintenanceWindow) {
		this.maintenanceWindow = maintenanceWindow;
	}

	public boolean getDisableAddRmButton() {
		return disableAddRmButton;
	}

	public void setDisableAddRmButton(boolean disableAddRmButton) {
		this.disableAddRmButton = disableAddRmButton;
	}

	public boolean getOperationalStateChanged() {
		return operationalStateChanged;
	}

	public void setOperationalStateChanged(boolean operationalStateChanged) {
		this.operationalStateChanged = operationalStateChanged;
	}

	/**
	 * On save, checks the maintenance window as the RM form does: while RCS is online the whole
	 * window is checked, while it is in maintenance only a changed length; otherwise nothing.
	 */
	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors actionErrors = super.validate(mapping, request);
		if ("saveConfig".equalsIgnoreCase(mapping.getParameter())) {
			validateMaintenanceWindow(actionErrors);
		}
		return actionErrors;
	}

	private void validateMaintenanceWindow(ActionErrors actionErrors) {
		ArrayList<String> validationErrMsgList = null;
		int operationalState = getHelperFactory().getConfigSettingHelper().getCurrentState();
		if (operationalState == RCSConstants.OperationState.ONLINE_STATE) {
			validationErrMsgList = maintenanceWindow.validateMaintenanceWindow();
		} else if (operationalState == RCSConstants.OperationState.DOWN_FOR_MAINTENANCE_STATE) {
			MaintenanceWindow rcsWindow = getHelperFactory().getMaintenanceWindowHelper().getRCSMaintenanceWindow();
			if (rcsWindow != null && rcsWindow.getDuration().longValue() != maintenanceWindow.getDuration()) {
				validationErrMsgList = maintenanceWindow.validateDurationChange();
			}
		}
		if (validationErrMsgList != null) {
			for (String errorMessageKey : validationErrMsgList) {
				actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(errorMessageKey));
			}
		}
	}

	/**
	 * Fills the map with every cached configuration setting, and the list properties from their
	 * settings: categories are stored separated by "::", restrictions by ",". The current state is
	 * read from the stored operational state.
	 */
	@Override
	public void setFormFromModel() {
		HashMap<String, Object> configMap = getMap();
		configMap.clear();
		for (ConfigSetting setting : ConfigSettingCache.getConfigSettingCache().getSettingList()) {
			configMap.put(setting.getKey(), setting.getValue());
		}
		this.currentState = getHelperFactory().getConfigSettingHelper().getCurrentState();
		this.categories = CommonUtils.getStringArrayFromColonSeparatedValues(
				(String) configMap.get(RCSConstants.ConfigSettingConstants.CATEGORY));
		this.rtiRestriction = CommonUtils.getStringArrayFromCommaSeparatedValues(
				(String) configMap.get(RCSConstants.ConfigSettingConstants.RTI_RESTRICTION));
		this.vodRestriction = CommonUtils.getStringArrayFromCommaSeparatedValues(
				(String) configMap.get(RCSConstants.ConfigSettingConstants.VOD_RESTRICTION));
		this.qcRestriction = CommonUtils.getStringArrayFromCommaSeparatedValues(
				(String) configMap.get(RCSConstants.ConfigSettingConstants.QC_RESTRICTION));
	}

	/**
	 * Nothing to do: the settings are saved from the map by the action.
	 */
	@Override
	public void setModelFromForm() {
	}
}

package com.sysavio.tstv.rcs.action;

import com.hazelcast.core.IMap;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.tstv.rcs.dto.MaintenanceWindowDto;
import com.sysavio.tstv.rcs.exceptions.LicenseException;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.RcsConfigForm;
import com.sysavio.tstv.rcs.helper.RCSConfigHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.helper.RmHelper;
import com.sysavio.tstv.rcs.model.ConfigSetting;
import com.sysavio.tstv.rcs.model.MaintenanceWindow;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.quartzjob.AutoApproveExecutionJob;
import com.sysavio.tstv.rcs.quartzjob.EpgDataDownloadManager;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;
import com.sysavio.tstv.rcs.user.UserArmPlugIn;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class RcsConfigAction extends BaseDispatchAction {
	
	private static final Log Log = LogFactory.getLog(RcsConfigAction.class); // logging
	
	/**
	 * This method saves the RCS configuration data to the database
	 * and shows the edit rcs page again with the Rm configuration data
	 */
	public ActionForward saveConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {			
		
		boolean rcsOnlineValue = true;
		boolean modifiedRcsOnlineValue = true;
		boolean mainteanceWindowupdated = false;
		// Try to save the rcs config to database
		try {
			RcsConfigForm configForm = (RcsConfigForm) form;
			ActionErrors errors = new ActionErrors();
			int currentState = configForm.getCurrentState();
			int modifiedCurrentState  = getHelperFactory().getConfigSettingHelper().getCurrentState();	
			

			// Check to make sure the operational state has not changed
			if (currentState != modifiedCurrentState) {
				errors.add(ActionErrors.GLOBAL_MESSAGE,
						new ActionMessage("rcsConfiguration.operationalStateChanged"));
				saveErrors(request, errors);
				return mapping.findForward("cancel");
			}		
			
			// Check if add rm button should be disabled or not
			disableAddRmButton(configForm, request.getSession().getServletContext());
			
			// Check the current state of rcs before updates
			rcsOnlineValue = getHelperFactory().getConfigSettingHelper().isRCSOnline();
			modifiedRcsOnlineValue = rcsOnlineValue;
			try {
				HashMap<String, Object> configFormMap = configForm.getMap();
				
				// Get the operational state to be modified
				String operationalState = (String) configFormMap.get("rcsOperationalState");

				if (!rcsOnlineValue) { // If the rcs state is offline or inMaintenance
					ConfigSetting setting = new ConfigSetting(
							"rcsOperationalState", operationalState, "System", "System", 
							new Date(), new Date());
					getHelperFactory().getConfigSettingHelper().saveOrUpdateConfigSetting(setting);

					// Update all the time in maintenance mode
					if(getHelperFactory().getConfigSettingHelper().isRCSInMaintenance()) {
						getHelperFactory().getRCSConfigHelper().updateMaintenaceWindow(configForm.getMaintenanceWindow());
					}
				} else { // else if rcs state is online

					mainteanceWindowupdated = updateRCSConfigValues(configFormMap,configForm,operationalState,modifiedRcsOnlineValue);															
				}
				getHelperFactory().getHibernateHelper().commit();		
				modifiedRcsOnlineValue = RCSHelperFactory.getHelperFactory().getConfigSettingHelper().isRCSOnline();
				
				IMap<String, String> sharedMap = Cluster.getRcsDefaultInstance().getMap("rcsConfigChange");
				sharedMap.put("SiteName", Cluster.getRcsDefaultInstance().getCluster().getLocalMember().getInetSocketAddress().getHostName());
		
				boolean operationalStateChanged = (rcsOnlineValue != modifiedRcsOnlineValue);
				
				if(mainteanceWindowupdated) {	
					getHelperFactory().getMaintenanceWindowHelper().scheduleMaintenanceWindowProcess(request.getSession().getServletContext(), operationalStateChanged);
				}
				
				configForm.setOperationalStateChanged(operationalStateChanged);
				
				if(operationalStateChanged && modifiedRcsOnlineValue){
					AutoApproveExecutionJob autoApproveExecution = new AutoApproveExecutionJob();
					autoApproveExecution.runAutoApproveRightRuleDuringStartup(getHibernateHelper().getSession());
					//Check Maintenance mode is activated or not.
					MaintenanceWindow window = getHelperFactory().getMaintenanceWindowHelper().getRCSMaintenanceWindow();
					if((window !=null && window.getStartTime().before(Calendar.getInstance()))){
						getHelperFactory().getMaintenanceWindowHelper().removeMaintenanceWindowProcess(request.getSession().getServletContext(), operationalStateChanged);
						EpgDataDownloadManager.getInstance().setMaintenaceMode(false);
					}
				}
			} catch (RCSException e) {
				handleSaveConfigException(errors, e.getLocalizedMessage());
			} catch (Exception e){
				handleSaveConfigException(errors, e.getLocalizedMessage());
			}
			
			if (errors.size() > 0) {
				saveErrors(request, errors);
				return mapping.findForward("failure");
			}
			else {
				ActionMessages messages = new ActionMessages();
				
				//Notify the user that operation was successful
		    	messages.add(ActionMessages.GLOBAL_MESSAGE, 
		    			new ActionMessage("message.rcs.rcsupdated"));
				saveMessages(request, messages);
				
				RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
				.addActivityLog(CommonUtils.getMessage("message.rcs.rcsupdated", "RCS") , RCSConstants.EventNameKey.CONFIGURATION);			 

			}
			
		} catch (Exception e) {
			Log.fatal("Error while saving RCS config", e);
			
			// Handle expected and unexpected exceptions and display error messages
			handleUnhandledConfigException(e);
		}
		
		return mapping.findForward("success");	
	}

    
	/**
	 * Updates the HashMap with all RCS configuration values and persists to the database
	 * @param configSettingCriteria - HashMap to updated with all keys and values
	 * @param configForm - the form that contains the values
	 * @param operationalState - the new operational state of RCS
	 * @param rcsOnlineValue - whether RCS is currently online
	 * @return whether the maintenance window was updated
	 * @throws Exception
	 */
	private boolean updateRCSConfigValues(HashMap<String, Object> configSettingCriteria, RcsConfigForm configForm, String operationalState, boolean rcsOnlineValue) throws Exception {
		RCSConfigHelper helper = getHelperFactory().getRCSConfigHelper();
		boolean isLocked = false;
		try {
			// Acquire a lock if the new state is not 1 and RCS is online
			if (Integer.parseInt(operationalState) != 1 && rcsOnlineValue) {
				isLocked = helper.acquireRecordablesRecordingsResourceLock(0);
	
				helper.validateForOfflineChange();
			}
	
			// Any category selected by the user gets returned as an array. 
			// Create a Colon separated string as a criterion.
			String categories = CommonUtils.getColonSeparatedStringValues(configForm.getCategories());
			configSettingCriteria.put("category", categories);
					
			boolean saveConfigSettingsDownstream = helper.updateConfigSettingCache(configSettingCriteria);
			helper.updateCatalogEntry(configSettingCriteria);
			helper.updatePlaybackWindowRestriction(configForm);
			
			String hostName =(String) configSettingCriteria.get("hostname");
			String port = (String) configSettingCriteria.get("port");
			configSettingCriteria.put("hostname", hostName.trim());
			configSettingCriteria.put("port", port.trim());	
			if(saveConfigSettingsDownstream)
				RCSHelperFactory.getHelperFactory().getConfigSettingHelper().saveRCSDownstream(hostName.trim(), port.trim());	
			
		} catch (LockNotObtainedException ex) {
			throw new RCSException("Could not acquire recording lock. Right / Rule / Recording creation is in progress." +
					" RCS operational state cannot be changed to offline. Please try again later.", ex, "rcs.error.operationalState.rightRuleExecutionInProgress" );
		} finally {
			if (isLocked) helper.releaseRecordablesRecordingsResourceLock();
		}
		return helper.updateMaintenaceWindow(configForm.getMaintenanceWindow());
	}
	
	/**
	 * This method handles an exception that occurs during saving RCS config and prepares an
	 * error message to be displayed to user.
	 * @param errors - The type of action errors to be raised
	 * @param errorMessage - The appropriate error message to be displayed
	 * @throws Exception - An exception of type RCSException
	 */
	private void handleSaveConfigException(ActionErrors errors, String errorMessage) throws RCSException{
		
		// Roll back the failed update
		getHelperFactory().getHibernateHelper().rollback();
		
		//Notify the user that operation failed
		ActionMessage message = new ActionMessage("rcs.update.failed");
		errors.add(ActionErrors.GLOBAL_MESSAGE, message);
		
		ActionMessage message1 = new ActionMessage(errorMessage, false);
		errors.add(ActionErrors.GLOBAL_MESSAGE, message1);
		
		// Log alarm
		getHelperFactory().getHibernateHelper().getSession().beginTransaction(); 
		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
				101,
				RCSConstants.AlarmSeverity.Critical.getCode(),
				CommonUtils.getErrorMessage(
						errorMessage, 
						"rcs_UpdateFailed_Params"),
				RCSConstants.EventNameKey.CONFIGURATION);	
		getHelperFactory().getHibernateHelper().commit();
	}
	
	
	/**
	 * This method will first update the edit rcs page
	 */
	public ActionForward showConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		RcsConfigForm configForm = (RcsConfigForm) form;
			
		// Check if add rm button should be disabled or not
		disableAddRmButton(configForm, request.getSession().getServletContext());
		
		configForm.setFormFromModel();
		MaintenanceWindowDto window = new MaintenanceWindowDto(
				getHelperFactory().getMaintenanceWindowHelper()
				.getRCSMaintenanceWindow());
		configForm.setMaintenanceWindow(window);
		List<Rm>rtms=RCSHelperFactory.getHelperFactory().getRmHelper().getAllRm();
		List<Rm> mirrorRmsInTree = new ArrayList<>();
		for(Rm rm : rtms){
			if(rm.getParentRm()!=null)
				mirrorRmsInTree.add(rm);
		}
		request.setAttribute("rms",UserArmPlugIn.filterUserARMs(Long.parseLong((String)request.getSession().getAttribute("userid")), rtms));
		request.setAttribute("mirrorRms", mirrorRmsInTree);
		
		return mapping.findForward("success");
	}
   
	/**
	 * This method will first update the edit rcs page
	 */
	public ActionForward editRcs(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			RcsConfigForm configForm = (RcsConfigForm) form;

			int currentState = configForm.getCurrentState();
			int modifiedCurrentState  = getHelperFactory().getConfigSettingHelper().getCurrentState();
			if(currentState != modifiedCurrentState){ 
				configForm.setOperationalStateChanged(true);	
			}
			// Check if add rm button should be disabled or not
			disableAddRmButton(configForm, request.getSession().getServletContext());

			//setting config form details(rcs details) and maintenance window in form
			configForm.setFormFromModel();
			//setting maintainence window
			MaintenanceWindowDto window = new MaintenanceWindowDto(
					getHelperFactory().getMaintenanceWindowHelper()
					.getRCSMaintenanceWindow());
			configForm.setMaintenanceWindow(window);
			//setting rm list in request
			List<Rm>rtms=RCSHelperFactory.getHelperFactory().getRmHelper().getAllRm();
			request.setAttribute("rms", rtms);
		} catch (Exception e) {
			Log.fatal("Error while editing RCS config", e);
	
			// Handle expected and unexpected exceptions and display error messages
			handleUnhandledConfigException(e);
		}

		return mapping.findForward("success");
	}
	
	/**
	 * Disable the Add Rm button
	 */
	private void disableAddRmButton(RcsConfigForm configForm, ServletContext context) throws LicenseException, InvalidLicenseException {
		RmHelper helper = RCSHelperFactory.getHelperFactory().getRmHelper();
		if (helper.isRmLicenseLimitReached(context)) {
			configForm.setDisableAddRmButton(true);
		} else {
			configForm.setDisableAddRmButton(false);
		}
	}
}

/*
 * Handles the web requests that create, edit, update and delete RMs and their mirror RMs, and
 * returns an XML list of RM options for the current user. Each request turns the submitted
 * RMConfigForm into an Rm model, hands it to RmHelper to persist, writes an activity log entry,
 * and refills the form. Mirror RMs belong to a parent RM, and loadMirrorRms rebuilds the form's
 * cluster rows from the parent after each operation. Failures go to one of three handlers. Each
 * adds two error messages, rolls back, and writes a critical alarm in a new transaction that it
 * commits. Both create paths check the RM licence limit while holding the shared ADD_RM_LOCK.
 */
package com.sysavio.tstv.rcs.action;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.tstv.rcs.dto.RmCluster;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.exceptions.RMForceOfflineException;
import com.sysavio.tstv.rcs.form.RMConfigForm;
import com.sysavio.tstv.rcs.form.RmOptionItemVO;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.helper.RmHelper;
import com.sysavio.tstv.rcs.model.Headend;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.user.UserArmPlugIn;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Every public action returns the forward named "success" or "failure", except
 * getRmOptionItemsList, which writes its own response and returns null.
 */
public class RMConfigAction extends BaseDispatchAction {

	private static final Log Log = LogFactory.getLog(RMConfigAction.class);

	/**
	 * Licence property that holds the maximum number of RMs. validateLicense treats an empty value
	 * as having no limit.
	 */
	private static final String MAX_RM_LICENSE = "RCS.MaxRms";

    /**
     * The licence manager is looked up through InjectionUtil when the action is constructed, and
     * then reused by validateLicense for each create and add request.
     */
    private ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local",ILicenseManager.class);

	/**
	 * Method saveRM
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward saveRM(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// The outer try covers setup and the message handling. The inner try covers the locked
		// licence check and save, and its catches turn failures into form errors instead of
		// letting them reach the outer catch.
		try {

			ActionErrors errors = new ActionErrors();
			RmHelper helper = RCSHelperFactory.getHelperFactory()
					.getRmHelper();
			Rm rm = new Rm();
			Log.debug("Saving Rm");

			RMConfigForm rmConfigForm = (RMConfigForm) form;
			// Builds the model from the submitted fields before it is read on the next line. The
			// maintenance window is then applied to that model outside the lock.
			rmConfigForm.setModelFromForm();
			Rm rmObj = rmConfigForm.getRmModel();
			helper.updateMaintenaceWindow(rmObj,
					rmConfigForm.getMaintenanceWindow());
			try {

				// Holding the lock from the licence check through the save and commit stops
				// concurrent creates from each passing the count check for the last free licence
				// slot. The finally block releases it on every path.
				RCSConstants.RMConfig.ADD_RM_LOCK.lock();

				// If the limit is reached, nothing is saved and errors already holds
				// "rm.limitReached", so the request ends at the failure forward. For example, a
				// limit of "5" with 5 RMs stored gives false.
				if (validateLicense(mapping, request, errors)) {

					// The session's userid attribute must be a numeric string. If it is missing or
					// malformed, parseLong throws, and the generic catch records a create failure
					// with code 6001.
					Long userId = Long.parseLong((String) request.getSession()
							.getAttribute("userid"));
					String userName = (String) request.getSession()
							.getAttribute("username");

					helper.saveRm(userId, userName, rmObj, rmConfigForm);
					// Reloads the saved RM by name to get the stored entity, including its id,
					// which loadMirrorRms needs. This relies on the name identifying a single RM.
					rm = helper.findByName(rmObj.getName());
					rmConfigForm.setRmModel(rm);
					rmConfigForm.setFormFromModel();

					// Clears the force-reset flag after a successful save, so a flag set by an
					// earlier failed attempt does not carry over.
					rmConfigForm.setForceReset(false);

					// here for the rm mirror node details
					loadMirrorRms(rm.getRmId(), rmConfigForm, false);

					// The success activity entry is added before the commit below, so it is
					// written together with the new RM.
					RCSHelperFactory.getHelperFactory()
							.getAlarmActivityLogHelper()
							.addActivityLog(
									CommonUtils.getMessage(
											"Rm_CreateSucceeded", rm.getName()),
									RCSConstants.EventNameKey.CONFIGURATION);
					getHelperFactory().getHibernateHelper().commit();
				}
			}

			catch (RCSException rcse) {
				// An RCSException selects the remote-failure keys and alarm code 6014 in
				// handleRMSaveException.
				handleRMSaveException(errors, rcse.getLocalizedMessage(),
						rmConfigForm, true);
				// Error code 106 sets the form's force-reset flag, so the page is shown again with
				// that flag set.
				if (rcse.getErrorCode() == 106) {
					rmConfigForm.setForceReset(true);
				}
			}

			catch (Exception e) {
				// Any other exception selects the plain create-failure keys and alarm code 6001.
				handleRMSaveException(errors, e.getLocalizedMessage(),
						rmConfigForm, false);

			} finally {
				RCSConstants.RMConfig.ADD_RM_LOCK.unlock();
			}

			// If any error has occurred
			if (errors.size() > 0) {
				// At this point errors may hold the licence-limit message, a licence read error,
				// or the two messages from handleRMSaveException.
				saveErrors(request, errors);
				return mapping.findForward("failure");
			}

			ActionMessages messages = new ActionMessages();
			messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
					"message.rm.rmCreated"));
			saveMessages(request, messages);

		} catch (Exception e) {
			// This is reached only for failures outside the inner try, such as the form cast or
			// the model and maintenance-window setup.
			Log.fatal("Error while saving RM", e);
			handleUnhandledConfigException(e);
		}

		// The success forward is also returned after the outer catch, if
		// handleUnhandledConfigException returns normally.
		return mapping.findForward("success");
	}

	/**
	 * Adds the create failure messages and logs a critical alarm.
	 */
	private void handleRMSaveException(ActionErrors errors,
			String errorMessage, RMConfigForm rmConfigForm,
			boolean remoteRMCommFailure) throws RCSException {
		String errorMessageKey;
		String alarmMessageKey;
		int errorCode;

		// The flag picks matching message keys and alarm code. For example, true gives
		// "rm.create.failed.remote", "rmRemote_CreateFailed_Params" and 6014, while false gives
		// "rm.create.failed", "rm_CreateFailed_Params" and 6001.
		if (remoteRMCommFailure) {
			errorMessageKey = "rm.create.failed.remote";
			alarmMessageKey = "rmRemote_CreateFailed_Params";
			errorCode = 6014;
		} else {
			errorMessageKey = "rm.create.failed";
            alarmMessageKey = "rm_CreateFailed_Params";
            errorCode = 6001;
        }

        ActionMessage message = new ActionMessage(errorMessageKey);
        errors.add(ActionMessages.GLOBAL_MESSAGE, message);

        // With false as the second argument, Struts shows the exception text as literal text
        // instead of looking it up as a resource key.
        ActionMessage message1 = new ActionMessage(errorMessage, false);
        errors.add(ActionMessages.GLOBAL_MESSAGE, message1);

        // Roll back the failed change and log the alarm in a new transaction.
        getHelperFactory().getHibernateHelper().rollback();
        // A fresh transaction is needed after the rollback, so that the alarm entry can be written
        // and committed on its own.
        getHelperFactory().getHibernateHelper().getSession()
                .beginTransaction();

        RCSHelperFactory.getHelperFactory()
                .getAlarmActivityLogHelper()
                .addAlarmActivityLog(
                        errorCode,
                        RCSConstants.AlarmSeverity.Critical.getCode(),
                        CommonUtils.getErrorMessage(errorMessage,
                                alarmMessageKey, rmConfigForm.getRmName()),
                        RCSConstants.EventNameKey.CONFIGURATION);
        getHelperFactory().getHibernateHelper().commit();
    }

    /**
     * Method updateRM
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward updateRM(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // The cast is done outside the try so that the outer catch and the finally block can still
        // reload the mirrors and reset the node fields.
        RMConfigForm rmConfigForm = (RMConfigForm) form;

        try {
            ActionErrors errors = new ActionErrors();
            Log.debug("Updating Rm");

            RmHelper helper = RCSHelperFactory.getHelperFactory()
                    .getRmHelper();
            // Builds the model from the submitted fields. The model only carries the new values,
            // which are copied onto the stored entity loaded next.
            rmConfigForm.setModelFromForm();
            Rm rm = rmConfigForm.getRmModel();
            Rm rmObj = null;

            try {
                boolean propagateToDownstream = false;
                // Loads the persisted RM by the submitted id. The changes are applied to this
                // entity, not to the form model.
                rmObj = RCSHelperFactory.getHelperFactory().getRmHelper()
                        .getRm(rm.getRmId());

                // The name is compared before it is overwritten. The result decides whether
                // UserArmPlugIn has to be told about a rename after a successful update.
                boolean rmNameChanged = !(rmObj.getName().equals(rm.getName()));

                rmObj.setName(rm.getName());
                rmObj.setIpAddress(rm.getIpAddress());
                rmObj.setPort(rm.getPort());
                // Requested state is compared before the setter below overwrites it. The result is
                // passed to updateRm as propagateToDownstream.
                if (!rmObj.getRequestedState().equals(rm.getRequestedState())) {
                    // only a change of requested state is propagated downstream
                    propagateToDownstream = true;
                }
                rmObj.setRequestedState(rm.getRequestedState());
                rmObj.setBackOfficeIpAddress(rm.getBackOfficeIpAddress());
                rmObj.setBackOfficePort(rm.getBackOfficePort());
                rmObj.setExportAttempts(rm.getExportAttempts());
                rmObj.setExportAttemptsInterval(rm.getExportAttemptsInterval());
                rmObj.setPackagerUrl(rm.getPackagerUrl());
                rmObj.setRmType(rm.getRmType());
                rmObj.setPreProvisioningInterval(rm
                        .getPreProvisioningInterval());
                rmObj.setStartBlackout(rm.getStartBlackout());
                rmObj.setStopBlackout(rm.getStopBlackout());
                rmObj.setStopSupported(rm.getStopSupported());
                rmObj.setForceReset(rm.getForceReset());

                // The headend is fetched only when its id differs from the stored one. Otherwise
                // the entity keeps its current headend.
                if (!rm.getHeadend().getHeadendId()
                        .equals(rmObj.getHeadend().getHeadendId())) {
                    Headend headend = RCSHelperFactory.getHelperFactory()
                            .getHeadendHelper()
                            .findById(rm.getHeadend().getHeadendId());
                    rmObj.setHeadend(headend);
                }
                rmObj.setParentRm(rm.getParentRm());

                // To set Maintenance Window Information.
                helper.updateMaintenaceWindow(rmObj,
                        rmConfigForm.getMaintenanceWindow());

                // Each mirror RM gets the parent's shared settings: type, back office address and
                // port, export and provisioning settings, blackout and stop flags, force reset,
                // headend and maintenance window. Its own name, IP address, port and requested
                // state are left as they are.
                Set<Rm> mirrorRms = rmObj.getMirrorRm();
                for (Rm mirrorRm : mirrorRms) {

                    mirrorRm.setRmType(rm.getRmType());
                    mirrorRm.setBackOfficeIpAddress(rm.getBackOfficeIpAddress());
                    mirrorRm.setBackOfficePort(rm.getBackOfficePort());
                    mirrorRm.setExportAttempts(rm.getExportAttempts());
                    mirrorRm.setExportAttemptsInterval(rm
                            .getExportAttemptsInterval());
                    mirrorRm.setPackagerUrl(rm.getPackagerUrl());
                    mirrorRm.setRmType(rm.getRmType());
                    mirrorRm.setPreProvisioningInterval(rm
                            .getPreProvisioningInterval());
                    mirrorRm.setStartBlackout(rm.getStartBlackout());
                    mirrorRm.setStopBlackout(rm.getStopBlackout());
                    mirrorRm.setStopSupported(rm.getStopSupported());
                    mirrorRm.setForceReset(rm.getForceReset());

                    // This uses the same compare-then-fetch rule as the parent headend, checked
                    // separately for each mirror.
                    if (!rm.getHeadend().getHeadendId()
                            .equals(mirrorRm.getHeadend().getHeadendId())) {
                        Headend headend = RCSHelperFactory.getHelperFactory()
                                .getHeadendHelper()
                                .findById(rm.getHeadend().getHeadendId());
                        mirrorRm.setHeadend(headend);
                    }

                    // To set Maintenance Window Information.
                    helper.updateMaintenaceWindow(mirrorRm,
                            rmConfigForm.getMaintenanceWindow());
                }

                // This one call persists the parent together with the mirror changes made above,
                // which are only in memory until then.
                helper.updateRm(rmObj, rmConfigForm, propagateToDownstream);

                // update rm name in ARM if it has been changed
                if (rmNameChanged) {
                    // The rename is pushed to UserArmPlugIn only after updateRm has returned
                    // without an exception.
                    UserArmPlugIn.updateRmName(rm.getRmId(), rm.getName());
                }
                // Setting all Rm details in rmConfigForm so that it can be
                // displayed in Edit RM page.
                rmConfigForm.setRmModel(rmObj);
                rmConfigForm.setFormFromModel();
                rmConfigForm.setForceReset(false);

                // here for the rm mirror node details
                loadMirrorRms(rm.getRmId(), rmConfigForm, false);
            }

            catch (RMForceOfflineException rmForceEx) {
                // A force-offline refusal only shows its message. Unlike the other failures, it
                // does not roll back or raise an alarm.
                ActionMessage errorMessage = new ActionMessage(
                        rmForceEx.getLocalizedMessage(), false);
                errors.add(ActionMessages.GLOBAL_MESSAGE, errorMessage);
            }

            catch (RCSException rcse) {

                // An RCSException uses the remote update keys and code 6015. Code 106 then also
                // sets the force-reset flag.
                handleUpdateRMException(errors, rcse.getLocalizedMessage(),
                        rmObj, rmConfigForm, rm, true);
                if (rcse.getErrorCode() == 106) {
                    rmConfigForm.setForceReset(true);
                }
            }

            catch (Exception e) {
                // Any other exception uses the plain update keys and code 6002.
                handleUpdateRMException(errors, e.getLocalizedMessage(), rmObj,
                        rmConfigForm, rm, false);
            }

            // If any error has occurred
            if (errors.size() > 0) {
                saveErrors(request, errors);

                // here for the rm mirror node details
                loadMirrorRms(rm.getRmId(), rmConfigForm, false);
                rmConfigForm.resetRmNodeModel();
                return mapping.findForward("failure");
            }

            ActionMessages messages = new ActionMessages();
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
                    "message.rm.rmUpdated"));
            saveMessages(request, messages);

            // The success activity entry also carries the RM id as a string, unlike the create
            // entry.
            RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                    .addActivityLog(
                            CommonUtils.getMessage("Rm_UpdateSucceeded",
                                    rmObj.getName()),
                            RCSConstants.EventNameKey.CONFIGURATION, rmObj.getRmId().toString());

        } catch (Exception e) {
            // For unexpected failures, the mirror list is rebuilt from the form's RM id before
            // handleUnhandledConfigException is called.
            Log.fatal("Error while updating RM", e);
            loadMirrorRms(rmConfigForm.getRmId(), rmConfigForm, false);
            handleUnhandledConfigException(e);

        } finally {
            // The finally block resets the node-entry fields on every exit, including both returns
            // above.
            rmConfigForm.resetRmNodeModel();
        }
        return mapping.findForward("success");
    }

    /**
     * Method updateMirrorRM
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward updateMirrorRM(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // This handles an edit of a single mirror RM. Its parent's id is in the form's rmId, and
        // the mirror's own fields are in the node fields.
        RMConfigForm rmConfigForm = (RMConfigForm) form;

        try {
            ActionErrors errors = new ActionErrors();
            Log.debug("Updating Mirror Rm");

            RmHelper helper = RCSHelperFactory.getHelperFactory()
                    .getRmHelper();

            // The parent is loaded first, because setRmNodeModelFromForm needs it to build the
            // mirror's model.
            Long parentRmId = rmConfigForm.getRmId();
            Rm parentRm = RCSHelperFactory.getHelperFactory().getRmHelper()
                    .findById(parentRmId);

            rmConfigForm.setRmNodeModelFromForm(parentRm);
            Rm rm = rmConfigForm.getRmModel();
            Rm rmObj = null;

            try {
                boolean propagateToDownstream = false;
                // Loads the stored mirror by the id in the model built above.
                rmObj = RCSHelperFactory.getHelperFactory().getRmHelper()
                        .getRm(rm.getRmId());

                // This is the same name check as in updateRM, used to keep UserArmPlugIn up to
                // date.
                boolean rmNameChanged = !(rmObj.getName().equals(rm.getName()));

                rmObj.setName(rm.getName());
                rmObj.setIpAddress(rm.getIpAddress());
                rmObj.setPort(rm.getPort());
                if (!rmObj.getRequestedState().equals(rm.getRequestedState())) {
                    // only a change of requested state is propagated downstream
                    propagateToDownstream = true;
                }
                rmObj.setRequestedState(rm.getRequestedState());
                rmObj.setBackOfficeIpAddress(rm.getBackOfficeIpAddress());
                rmObj.setBackOfficePort(rm.getBackOfficePort());
                rmObj.setExportAttempts(rm.getExportAttempts());
                rmObj.setExportAttemptsInterval(rm.getExportAttemptsInterval());
                rmObj.setPackagerUrl(rm.getPackagerUrl());
                rmObj.setRmType(rm.getRmType());
                rmObj.setPreProvisioningInterval(rm
                        .getPreProvisioningInterval());
                rmObj.setStartBlackout(rm.getStartBlackout());
                rmObj.setStopBlackout(rm.getStopBlackout());
                rmObj.setStopSupported(rm.getStopSupported());
                // Only the mirror's own fields are copied. Unlike updateRM, the headend,
                // maintenance window and sibling mirrors are not touched here.
                rmObj.setForceReset(rm.getForceReset());

                // updateMirrorRm persists the mirror, using the same propagate rule for
                // requested-state changes as updateRM.
                helper.updateMirrorRm(rmObj, rmConfigForm, propagateToDownstream);

                // update rm name in ARM if it has been changed
                if (rmNameChanged) {
                    UserArmPlugIn.updateRmName(rm.getRmId(), rm.getName());
                }
                // Setting all Rm details in rmConfigForm so that it can be
                // displayed in Edit RM page.
                rmConfigForm.setRmModel(rmObj);
                // The form is refilled through the node-model path, so the mirror's values go to
                // the node fields and not to the parent fields.
                rmConfigForm.setFormFromRmNodeModel();
                rmConfigForm.setForceReset(false);

                // here for the rm mirror node details
                loadMirrorRms(rm.getParentRm().getRmId(), rmConfigForm, false);
            }

            catch (RMForceOfflineException rmForceEx) {
                ActionMessage errorMessage = new ActionMessage(
                        rmForceEx.getLocalizedMessage(), false);
                errors.add(ActionMessages.GLOBAL_MESSAGE, errorMessage);
            }

            catch (RCSException rcse) {

                handleUpdateRMException(errors, rcse.getLocalizedMessage(),
                        rmObj, rmConfigForm, rm, true);
                // RCSException handling is the same as in updateRM: remote keys, code 6015, and
                // force reset on code 106.
                if (rcse.getErrorCode() == 106) {
                    rmConfigForm.setForceReset(true);
                }
            }

            catch (Exception e) {
                handleUpdateRMException(errors, e.getLocalizedMessage(), rmObj,
                        rmConfigForm, rm, false);
            }

            // If any error has occurred
            if (errors.size() > 0) {
                saveErrors(request, errors);

                // here for the rm mirror node details
                loadMirrorRms(rm.getParentRm().getRmId(), rmConfigForm, true);
                rmConfigForm.resetRmNodeModel();
                return mapping.findForward("failure");
            }

            ActionMessages messages = new ActionMessages();
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
                    "message.rm.rmUpdated"));
            saveMessages(request, messages);

            RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                    .addActivityLog(
                            CommonUtils.getMessage("Rm_UpdateSucceeded",
                                    rmObj.getName()),
                            RCSConstants.EventNameKey.CONFIGURATION, rmObj.getRmId().toString());

        } catch (Exception e) {
            Log.fatal("Error while updating RM", e);
            // The form's rmId is the parent id in this action, so it is the right key for loading
            // the mirrors.
            loadMirrorRms(rmConfigForm.getRmId(), rmConfigForm, true);
            handleUnhandledConfigException(e);

        } finally {
            rmConfigForm.resetRmNodeModel();
        }
        return mapping.findForward("success");
    }

    /**
     * Adds the update failure messages, resets the requested state and logs a
     * critical alarm.
     */
    private void handleUpdateRMException(ActionErrors errors, String errorMessage,
            Rm rmObj, RMConfigForm rmConfigForm, Rm rm, boolean remoteRMCommFailure) throws RCSException {
        String errorMessageKey;
        String alarmMessageKey;
        int errorCode;

        // For example, true gives "rm.update.failed.remote", "rmRemote_UpdateFailed_Params" and
        // 6015, while false gives "rm.update.failed", "rm_UpdateFailed_Params" and 6002.
        if (remoteRMCommFailure) {
            errorMessageKey = "rm.update.failed.remote";
            alarmMessageKey = "rmRemote_UpdateFailed_Params";
            errorCode = 6015;
        } else {
            errorMessageKey = "rm.update.failed";
            alarmMessageKey = "rm_UpdateFailed_Params";
            errorCode = 6002;
        }

        ActionMessage message = new ActionMessage(errorMessageKey);
        errors.add(ActionMessages.GLOBAL_MESSAGE, message);

        ActionMessage message1 = new ActionMessage(errorMessage, false);
        errors.add(ActionMessages.GLOBAL_MESSAGE, message1);

        // Roll back the failed change and log the alarm in a new transaction.
        getHelperFactory().getHibernateHelper().rollback();
        // After the rollback, the requested state from the loaded entity is copied back onto the
        // submitted model.
        rm.setRequestedState(rmObj.getRequestedState());
        rmConfigForm.setReqState(rmObj.getRequestedState());
        // to retain requested state as Offline.
        rmConfigForm.setReqState(0);
        getHelperFactory().getHibernateHelper().getSession()
                .beginTransaction();
        // The alarm text and the alarm entry include both the RM id and its name, taken from the
        // loaded entity.
        RCSHelperFactory
                .getHelperFactory()
                .getAlarmActivityLogHelper()
                .addAlarmActivityLog(
                        errorCode,
                        RCSConstants.AlarmSeverity.Critical.getCode(),
                        CommonUtils.getErrorMessage(errorMessage,
                                alarmMessageKey, rmObj.getRmId().toString(),
                                rmObj.getName()),
                        RCSConstants.EventNameKey.CONFIGURATION, rmObj.getRmId().toString());
        getHelperFactory().getHibernateHelper().commit();
    }

    /**
     * addRM is used for validate the RM count for RM count licensing.The RM
     * count validation is done when user tries to add one more RM. If RM count
     * has reached the corresponding license count then the RM adding will be
     * restricted.
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward addRM(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // Only checks the licence before the add page is shown. Nothing is locked or saved here,
        // so saveRM checks the count again under the lock.
        Log.debug("Add new Rm");

        ActionErrors errors = new ActionErrors();

        if (validateLicense(mapping, request, errors)) {
            return mapping.findForward("success");
        }

        saveErrors(request, errors);
        return mapping.findForward("failure");
    }

    /**
     * Method validateLicense
     * 
     * @param mapping
     * @param request
     * @param errors
     * @return true if another RM may be added
     */
    private boolean validateLicense(ActionMapping mapping,
            HttpServletRequest request, ActionErrors errors) {

        Log.debug("Validating Rm count");
        boolean bValid = false;
        RmHelper helper = RCSHelperFactory.getHelperFactory().getRmHelper();

        try {
            String maxRmCount = neptuneLicenseManager.getProperty(MAX_RM_LICENSE);

            int rmCount = helper.getRmCount();

            // An empty limit allows any count. Otherwise the count must be strictly less than the
            // limit. For example, limit "3" with count 2 gives true, and count 3 gives false. A
            // limit that is not a number throws, and the catch below handles it.
            if (maxRmCount.isEmpty() || (rmCount < Integer.parseInt(maxRmCount))) {
                bValid = true;
            } else {
                Log.info("Max RM limit is reached");
                ActionMessage message = new ActionMessage(
                        "rm.limitReached", maxRmCount);
                errors.add(ActionMessages.GLOBAL_MESSAGE, message);
            }
        } catch (Exception ex) {
            // A licence read failure, including a null property, which throws on isEmpty, adds an
            // error message but still returns true. Callers therefore go on with the save, and
            // then take the failure forward because errors is not empty.
            ActionMessage message = new ActionMessage(
                    "error.unableToLicenseFile", ex.getLocalizedMessage());
            errors.add(ActionMessages.GLOBAL_MESSAGE, message);
            bValid = true;
        }
        return bValid;
    }

    /**
     * Method editRM
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward editRM(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        try {
            Log.debug("Edit Rm");
            // The RM id comes from the request parameter. A missing or non-numeric value makes
            // parseLong throw, and the outer catch handles it.
            String rmId = request.getParameter("rmId");
            Rm rm = RCSHelperFactory.getHelperFactory().getRmHelper()
                    .findById(Long.parseLong(rmId));

            RMConfigForm rmConfigForm = (RMConfigForm) form;
            rmConfigForm.setRmModel(rm);
            // The form is filled from the stored RM before the mirror rows are loaded for the same
            // id.
            rmConfigForm.setFormFromModel();

            // here for the rm mirror node details
            loadMirrorRms(Long.parseLong(rmId), rmConfigForm, false);
            // Both node state fields are set to 0, so that the form for adding a mirror starts
            // from the same state values each time.
            rmConfigForm.setRmNodeOperState(0);
            rmConfigForm.setRmNodeReqState(0);

        } catch (Exception e) {
            Log.fatal("Error while editing RM", e);
            handleUnhandledConfigException(e);
        }
        return mapping.findForward("success");
    }

    /**
     * Method deleteRM
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward deleteRM(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        try {

            RMConfigForm configForm = (RMConfigForm) form;
            ActionErrors errors = new ActionErrors();

            Rm rm = null;

            try {
                Log.debug("Delete Rm");
                // The id to delete comes from the form's rmId. It is turned into a string and
                // parsed back into a Long for each lookup.
                String rmId = configForm.getRmId().toString();

                RmHelper rmHelper = RCSHelperFactory.getHelperFactory()
                        .getRmHelper();

                rm = rmHelper.findById(Long.parseLong(rmId));

                // a parent RM that still has mirror RMs can't be deleted
                if (rm.getParentRm() == null) {
                    List<Rm> mirrorRms = null;
                    // A null or empty list lets the delete go ahead. Any mirror returns failure
                    // right away, before a delete is tried and without writing an alarm.
                    mirrorRms = rmHelper.getAllMirrorRms(Long.parseLong(rmId));
                    if (mirrorRms != null && mirrorRms.size() > 0) {
                        ActionMessage message = new ActionMessage("rm.error.delete.rmcluster");
                        errors.add(ActionMessages.GLOBAL_MESSAGE, message);
                        saveErrors(request, errors);
                        return mapping.findForward("failure");
                    }
                }

                // The force-delete flag picks forceDeleteRm over deleteRm.
                if (configForm.getForceDelete()) {
                    rmHelper.forceDeleteRm(rm);
                } else {
                    rmHelper.deleteRm(rm);
                }

            }

            catch (RCSException rcse) {

                handleDeleteRMException(errors, rcse.getLocalizedMessage(),
                        configForm, rm, true);
                // After an RCSException, the form's force-delete flag is set, so a resubmission of
                // this form takes the force path.
                configForm.setForceDelete(true);
            }

            catch (Exception e) {
                // Any other failure uses the plain delete keys and code 6003. The force-delete
                // flag is not changed.
                handleDeleteRMException(errors, e.getLocalizedMessage(),
                        configForm, rm, false);
            }

            // If any error has occurred
            if (errors.size() > 0) {
                saveErrors(request, errors);
                return mapping.findForward("failure");
            }

            ActionMessages messages = new ActionMessages();
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
                    "message.rm.rmDeleted"));
            saveMessages(request, messages);

            // The success entry uses the name of the entity loaded before the delete, which is
            // still held in memory.
            RCSHelperFactory
                    .getHelperFactory()
                    .getAlarmActivityLogHelper()
                    .addActivityLog(
                            CommonUtils.getMessage("Rm_DeleteSucceeded",
                                    rm.getName()),
                            RCSConstants.EventNameKey.CONFIGURATION);

            // The RM's own alarm and activity entries are then removed by its id.
            RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                    .deleteRmAlarmAndActivityLog(rm.getRmId().toString());

            // remove from user-rm maps
            try {
                // The RM is removed from both user-to-RM map stores. A failure here is logged
                // without the stack trace and does not change the success result.
                RCSHelperFactory.getHelperFactory().getUserRmMapHelper()
                        .removeRmFromMaps(rm.getRmId());
                UserArmPlugIn.removeRmFromMaps(rm.getRmId());

            } catch (Exception re) {
                // having these failing should not impact the delete operation.
                Log.error("Error removing rm from user rm maps.");
            }
        } catch (Exception e) {
            Log.fatal("Error while deleting RM", e);
            handleUnhandledConfigException(e);
        }
        return mapping.findForward("success");
    }

    /**
     * Method deleteMirrorRM
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward deleteMirrorRM(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        try {

            RMConfigForm configForm = (RMConfigForm) form;
            ActionErrors errors = new ActionErrors();

            Rm rm = null;

            try {
                Log.debug("Delete Mirror Rm");
                String rmId = configForm.getRmId().toString();

                RmHelper rmHelper = RCSHelperFactory.getHelperFactory()
                        .getRmHelper();

                rm = rmHelper.findById(Long.parseLong(rmId));

                // Unlike deleteRM, there is no check for child mirrors here. The form's flag
                // chooses between the force and normal mirror delete.
                if (configForm.getForceDelete()) {
                    rmHelper.forceDeleteMirrorRm(rm);
                } else {
                    rmHelper.deleteMirrorRm(rm);
                }

            }

            catch (RCSException rcse) {

                handleDeleteRMException(errors, rcse.getLocalizedMessage(),
                        configForm, rm, true);
                // As in deleteRM, an RCSException arms the force path for the next submission.
                configForm.setForceDelete(true);
            }

            catch (Exception e) {
                handleDeleteRMException(errors, e.getLocalizedMessage(),
                        configForm, rm, false);
            }

            // If any error has occurred
            if (errors.size() > 0) {
                saveErrors(request, errors);
                return mapping.findForward("failure");
            }

            ActionMessages messages = new ActionMessages();
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
                    "message.rm.rmDeleted"));
            saveMessages(request, messages);

            RCSHelperFactory
                    .getHelperFactory()
                    .getAlarmActivityLogHelper()
                    .addActivityLog(
                            CommonUtils.getMessage("Rm_DeleteSucceeded",
                                    rm.getName()),
                            RCSConstants.EventNameKey.CONFIGURATION);

            // Cleanup after the delete is the same as in deleteRM: alarm and activity removal,
            // then user map removal.
            RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                    .deleteRmAlarmAndActivityLog(rm.getRmId().toString());

            // remove from user-rm maps
            try {
                RCSHelperFactory.getHelperFactory().getUserRmMapHelper()
                        .removeRmFromMaps(rm.getRmId());
                UserArmPlugIn.removeRmFromMaps(rm.getRmId());

            } catch (Exception re) {
                // having these failing should not impact the delete operation.
                Log.error("Error removing rm from user rm maps.");
            }
        } catch (Exception e) {
            Log.fatal("Error while deleting RM", e);
            handleUnhandledConfigException(e);
        }
        return mapping.findForward("success");
    }

    /**
     * Adds the delete failure messages and logs a critical alarm.
     */
    private void handleDeleteRMException(ActionErrors errors, String errorMessage,
            RMConfigForm configForm, Rm rm, boolean remoteRMCommFailure) throws RCSException {

        String errorMessageKey;
        String alarmMessageKey;
        int errorCode;

        // For example, true gives "rm.delete.failed.remote", "rmRemote_DeleteFailed_Params" and
        // 6016, while false gives "rm.delete.failed", "rm_DeleteFailed_Params" and 6003.
        if (remoteRMCommFailure) {
            errorMessageKey = "rm.delete.failed.remote";
            alarmMessageKey = "rmRemote_DeleteFailed_Params";
            errorCode = 6016;
        } else {
            errorMessageKey = "rm.delete.failed";
            alarmMessageKey = "rm_DeleteFailed_Params";
            errorCode = 6003;
        }

        ActionMessage message = new ActionMessage(errorMessageKey);
        errors.add(ActionMessages.GLOBAL_MESSAGE, message);

        ActionMessage message1 = new ActionMessage(errorMessage, false);
        errors.add(ActionMessages.GLOBAL_MESSAGE, message1);

        // Roll back the failed change and log the alarm in a new transaction.
        getHelperFactory().getHibernateHelper().rollback();
        getHelperFactory().getHibernateHelper().getSession()
                .beginTransaction();
        // The alarm is built from the RM loaded in the calling action. Like the update handler, it
        // includes that RM's id and name.
        RCSHelperFactory
                .getHelperFactory()
                .getAlarmActivityLogHelper()
                .addAlarmActivityLog(
                        errorCode,
                        RCSConstants.AlarmSeverity.Critical.getCode(),
                        CommonUtils.getErrorMessage(errorMessage,
                                alarmMessageKey, rm.getRmId().toString(),
                                rm.getName()),
                        RCSConstants.EventNameKey.CONFIGURATION, rm.getRmId().toString());
        getHelperFactory().getHibernateHelper().commit();

    }

    /**
     * Method getRmOptionItemsList
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */

    public ActionForward getRmOptionItemsList(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // The option list is scoped to the session's userid, which must be a numeric string, or
        // parseLong throws out of this method.
        List<RmOptionItemVO> options = UserArmPlugIn
                .getRmOptionItemList(Long.parseLong((String) request
                        .getSession().getAttribute("userid")));

        // create XML
        StringBuilder optionListXML = new StringBuilder();
        // The XML has the form <rms><rm><id>7</id><name>A&amp;B</name></rm></rms>. An empty option
        // list gives just <rms></rms>.
        optionListXML.append("<").append("rms").append(">");

        for (RmOptionItemVO vo : options) {
            optionListXML.append("<").append("rm").append(">");
            optionListXML.append("<").append("id").append(">")
                    .append(vo.getId()).append("</").append("id")
                    .append(">");
            // Only the name is XML-escaped. The id is appended as is.
            optionListXML.append("<").append("name").append(">")
                    .append(StringEscapeUtils.escapeXml(vo.getName()))
                    .append("</").append("name").append(">");
            optionListXML.append("</").append("rm").append(">");
        }
        optionListXML.append("</").append("rms").append(">");
        response.setContentType("text/xml");
        response.getWriter().print(optionListXML.toString());

        // Returning null tells Struts that the response has already been written, so no forward is
        // followed.
        return null;
    }

    /**
     * Method saveMirrorRM
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward saveMirrorRM(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        try {

            ActionErrors errors = new ActionErrors();
            RmHelper helper = RCSHelperFactory.getHelperFactory().getRmHelper();
            Rm rm = new Rm();
            Log.debug("Saving Rm Node");
            RMConfigForm rmConfigForm = (RMConfigForm) form;

            // As in updateMirrorRM, the form's rmId holds the parent id, and the new mirror's
            // values are in the node fields.
            Long parentRmId = rmConfigForm.getRmId();
            Rm parentRm = RCSHelperFactory.getHelperFactory().getRmHelper()
                    .findById(parentRmId);

            // Builds the new mirror's model from the node fields, linked to the loaded parent.
            rmConfigForm.setRmNodeModelFromForm(parentRm);
            Rm rmObj = rmConfigForm.getRmModel();

            // To set Maintenance Window Information
            helper.updateMaintenaceWindow(rmObj,
                    rmConfigForm.getMaintenanceWindow());

            try {

                // This is the same lock as in saveRM, so adding a mirror and adding an RM share
                // one serialized licence check and save.
                RCSConstants.RMConfig.ADD_RM_LOCK.lock();
                if (validateLicense(mapping, request, errors)) {
                    Long userId = Long.parseLong((String) request.getSession()
                            .getAttribute("userid"));

                    String userName = (String) request.getSession()
                            .getAttribute("username");

                    // saveMirrorRm persists the mirror. It is then reloaded by name, which assumes
                    // the name is unique.
                    helper.saveMirrorRm(userId, userName, rmObj, rmConfigForm);
                    rm = helper.findByName(rmObj.getName());
                    rmConfigForm.setRmModel(rm);
                    // The form is refilled through the node-model path, so the saved mirror's
                    // values appear in the node fields.
                    rmConfigForm.setFormFromRmNodeModel();
                    rmConfigForm.setForceReset(false);

                    // here for the rm mirror node details
                    loadMirrorRms(rm.getParentRm().getRmId(), rmConfigForm,
                            false);

                    RCSHelperFactory
                            .getHelperFactory()
                            .getAlarmActivityLogHelper()
                            .addActivityLog(
                                    CommonUtils.getMessage("Rm_CreateSucceeded",
                                            rm.getName()),
                                    RCSConstants.EventNameKey.CONFIGURATION);

                    // Commits the new mirror and its success entry. Errors caught below roll back
                    // through handleRMSaveException instead.
                    getHelperFactory().getHibernateHelper().commit();
                }
            }

            catch (RCSException rcse) {
                // Mirror create failures use the same handler and codes as RM creates: 6014 for
                // RCSException and 6001 otherwise.
                handleRMSaveException(errors, rcse.getLocalizedMessage(),
                        rmConfigForm, true);
                if (rcse.getErrorCode() == 106) {
                    rmConfigForm.setForceReset(true);
                }
            }

            catch (Exception e) {
                handleRMSaveException(errors, e.getLocalizedMessage(),
                        rmConfigForm, false);

            } finally {
                RCSConstants.RMConfig.ADD_RM_LOCK.unlock();
            }

            // If any error has occurred
            if (errors.size() > 0) {
                saveErrors(request, errors);
                return mapping.findForward("failure");
            }

            ActionMessages messages = new ActionMessages();
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
                    "message.rm.rmCreated"));
            saveMessages(request, messages);

        } catch (Exception e) {
            Log.fatal("Error while saving RM", e);
            handleUnhandledConfigException(e);
        }

        return mapping.findForward("success");
    }

    /**
     * Method loadMirrorRms
     * 
     * @param parentRmId
     * @param rmConfigForm
     * @param retainUserEnteredValues
     * @throws RCSException
     */
    private void loadMirrorRms(Long parentRmId, RMConfigForm rmConfigForm,
            boolean retainUserEnteredValues) throws RCSException {
        try {
            
            // Loads every mirror of the given parent. The cluster list is cleared next, before the
            // rows are added.
            List<Rm> mirrorRms = RCSHelperFactory.getHelperFactory()
                    .getRmHelper().getAllMirrorRms(parentRmId);

            // clearing the exisisting rows to avoid entering twice
            rmConfigForm.getRmCluster().clear();

            for (Rm mirrorRm : mirrorRms) {

                RmCluster mirrorRmNode = new RmCluster();

                // The node id is read only when the retain flag is true. In that case the row
                // matching the edited mirror keeps the submitted node values, and all other rows
                // come from the stored data.
                if (retainUserEnteredValues
                        && (mirrorRm.getRmId().longValue() == rmConfigForm.getRmNodeId().longValue())) {

                    mirrorRmNode.setMirrorRmId(rmConfigForm.getRmNodeId());
                    mirrorRmNode.setMirrorRmName(rmConfigForm.getRmNodeName());
                    mirrorRmNode.setMirrorRmIP(rmConfigForm.getRmNodeIP());
                    mirrorRmNode.setMirrorRmPort(rmConfigForm.getRmNodePort());
                    mirrorRmNode.setMirrorRmOperState(rmConfigForm
                            .getRmNodeOperState());
                    mirrorRmNode.setMirrorRmReqState(rmConfigForm
                            .getRmNodeReqState());

                } else {

                    mirrorRmNode.setMirrorRmId(mirrorRm.getRmId());
                    mirrorRmNode.setMirrorRmName(mirrorRm.getName());
                    mirrorRmNode.setMirrorRmIP(mirrorRm.getIpAddress());
                    // The stored port is turned into a string for the row, and the operational and
                    // requested states are copied unchanged.
                    mirrorRmNode.setMirrorRmPort(mirrorRm.getPort().toString());
                    mirrorRmNode.setMirrorRmOperState(mirrorRm
                            .getOperationalState());
                    mirrorRmNode.setMirrorRmReqState(mirrorRm
                            .getRequestedState());
                }
                // A null or empty version is shown as the localized "version.unknown" text.
                if ((mirrorRm.getVersion()) != null
                        && !("").equals(mirrorRm.getVersion())) {
                    mirrorRmNode.setMirrorRmVersion(mirrorRm.getVersion());
                } else {
                    mirrorRmNode.setMirrorRmVersion(CommonUtils
                            .getMessage("version.unknown"));
                }
                rmConfigForm.getRmCluster().add(mirrorRmNode);

            }
        } catch (RCSException rcEx) {
            Log.error("Error found while loading mirror RM details for given parent RM id "
                    + parentRmId, rcEx);
            // The exception is logged with the parent id and rethrown, so the calling action's
            // outer catch handles it.
            throw rcEx;
        }
    }
}

/*
 * Handles the rights pages: searching the list, creating, viewing, updating and deleting a right,
 * each public method run by the dispatch base when the mapping parameter names it. Create and
 * update follow the same steps. They reserve the upper-cased right name in the static
 * beingProcessedRules set, check the database for a duplicate name, check that every RM on the
 * form is one of the user's, copy the form into a Right, let RightsHelper save restrictions, trial
 * use fields and mappings, and commit; the finally block frees the name again. Errors go through
 * one of two failure methods, and every return to a page through them puts the contract list on
 * the request.
 */
package com.sysavio.tstv.rcs.action;

import com.sysavio.displaytag.pagination.PaginatedListAdapter;
import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.displaytag.util.PaginationUtil;
import com.sysavio.tstv.rcs.dto.ProgramSeriesSummary;
import com.sysavio.tstv.rcs.dto.StationSummary;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.RightsForm;
import com.sysavio.tstv.rcs.form.RightsRulesParentForm;
import com.sysavio.tstv.rcs.helper.RightsHelper;
import com.sysavio.tstv.rcs.helper.TrialUseFieldHelper;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.model.RightExcludedRmMap;
import com.sysavio.tstv.rcs.model.RightProgramMap;
import com.sysavio.tstv.rcs.model.RightRmMap;
import com.sysavio.tstv.rcs.model.RightSeriesMap;
import com.sysavio.tstv.rcs.model.RightStationMap;
import com.sysavio.tstv.rcs.model.Station;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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

/**
 * Contains all the actions that need to be done when rights are requested by user: the list
 * searched by copyright holder and contract, creating, viewing, updating and deleting a right.
 */
public class RightsAction extends RightsRulesParentAction {

	/**
	 * Logs any information or error message
	 */
	private static final Log log = LogFactory.getLog(RightsAction.class);

	/**
	 * Name of the request attribute holding the contracts offered by the pages
	 */
	private static final String CONTRACT_LIST_REQUEST_ATTRIBUTE = RCSConstants.ContextConstants.CONTRACT_CONTEXT_KEY;

	/**
	 * Loads the paginated list of the rights of the user's RMs, searched by the copyright holder
	 * and the contract of the form (0 for all), and forwards to "success".
	 */
	public ActionForward getRightsList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		getRightsList((RightsForm) form, request);
		return mapping.findForward("success");
	}

	private void getRightsList(RightsForm rightsForm, HttpServletRequest request) throws RCSException {
		RightsHelper helper = getHelperFactory().getRightsHelper();
		PaginationInfo paginationInfo = PaginationUtil.getPaginationInfo(request, RCSConstants.Rights.RIGHTS_TABLE_ID);
		List<Long> userRmIds = getUserRmIdList(request);
		List<Right> rights = helper.searchRights(rightsForm.getCopyrightHolderId(), rightsForm.getSearchContractId(),
				paginationInfo, userRmIds);
		long rightsCount = helper.searchRightsCount(rightsForm.getCopyrightHolderId(), rightsForm.getSearchContractId(),
				paginationInfo, userRmIds);
		request.setAttribute(RCSConstants.Rights.RIGHTS_LIST_REQUEST_ATTRIBUTE,
				new PaginatedListAdapter(rights, (int) rightsCount, paginationInfo));
		request.setAttribute(CONTRACT_LIST_REQUEST_ATTRIBUTE,
				helper.getNonDeletedContractSummaryListByCopyrightHolder(rightsForm.getCopyrightHolderId()));
	}

	/**
	 * This will be called by the Create button of the rights page. It prepares a new right with
	 * initial data and initializes the trial use cache.
	 */
	public ActionForward preCreateRight(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RightsForm rightsForm = (RightsForm) form;
		Right right = getHelperFactory().getRightsHelper().createRightWithInitialData();
		rightsForm.loadValuesFromRight(right);
		TrialUseFieldHelper trialUseHelper = getHelperFactory().getTrialUseFieldHelper();
		// A new trial use cache is made only when the form has no cache id yet; otherwise the
		// existing cache is kept and only its paginated list is rebuilt below.
		if (rightsForm.getTrialUseCacheId() == null) {
			trialUseHelper.initializeTrialUseCache(request, rightsForm, right);
		}
		trialUseHelper.setTrialUsePaginatedListAdapter(rightsForm, request);
		addContractList(request);
		return mapping.findForward("success");
	}

	/**
	 * This will be called when user presses the apply button (in create mode). It creates the
	 * right in db and forwards to "success" if it succeeds, or else to "failure".
	 */
	public ActionForward createRight(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RightsForm rightsForm = (RightsForm) form;
		boolean nameReserved = false;
		try {
			// Set.add returns false when the name is already in the set, meaning another request
			// is saving a right with that name. Upper-casing makes "Gold" and "GOLD" collide.
			if ((rightsForm.getName() != null)
					&& RightsRulesParentForm.beingProcessedRules.add(rightsForm.getName().toUpperCase()) == false) {
				return failure(mapping, request, new ActionMessage("rights.duplicateRightNameBeingProcessed"));
			}
			// Set only after the add succeeded. A request that returned at the busy check keeps
			// false, so its finally block does not remove the other request's reservation.
			nameReserved = rightsForm.getName() != null;
			RightsHelper helper = getHelperFactory().getRightsHelper();
			// Zero is passed as the right id because a new right has no id of its own yet.
			if (helper.isRightExists(0, rightsForm.getName())) {
				return failure(mapping, request, new ActionMessage("rights.duplicateRightName"));
			}
			List<Long> rmsUsedByUser = Arrays.asList(rightsForm.getRmIds());
			// Every RM chosen on the form must be one of the user's RMs. With user RMs [1, 2] and
			// form RMs [2, 3] the check fails and nothing is written.
			if (!getUserRmIdList(request).containsAll(rmsUsedByUser)) {
				return failure(mapping, request, new ActionMessage("rights.rmChangesNotAllowed"));
			}
			Right right = new Right();
			rightsForm.loadValuesIntoRight(right);
			helper.createRight(right);
			helper.updatePlayBackWindowRestrictions(right, rightsForm.getMap(), rightsForm.getVodRestriction(),
					rightsForm.getRtiRestriction(), rightsForm.getQcRestriction());
			helper.updateTrialUseFieldsInRight(request, right, rightsForm);
			helper.updateRightMappingsData(right, rightsForm.getChannelIds(), rightsForm.getProgramIds(),
					rightsForm.getSeriesIds(), rightsForm.getRmIds(), rightsForm.getExcludedRmIds(), false);
			getHelperFactory().getAlarmActivityLogHelper().addActivityLog(
					CommonUtils.getMessage("Right_CreateSucceeded", rightsForm.getName()), RCSConstants.EventNameKey.RIGHTS);
			ActionMessages actionMessages = new ActionMessages();
			// When addWarningActionMessage returns false, the plain success message naming the
			// right is added instead.
			if (!addWarningActionMessage(rightsForm, actionMessages, "rights.createSucceededMessageWithWarning")) {
				actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("rights.createSucceededMessage", right.getName()));
			}
			saveMessages(request, actionMessages);
			getHelperFactory().getTrialUseFieldHelper().clearTrialUseSessionCache(rightsForm, request);
			getHibernateHelper().commit();
			return mapping.findForward("success");
		}
		catch (Exception ex) {
			// Any exception from the checks or the writes ends here; failure rolls the transaction
			// back before showing the error.
			return failure(mapping, request, ex, "Error while creating a Right", "rights.create.error");
		}
		finally {
			// only release the name if this request reserved it
			if (nameReserved) {
				RightsRulesParentForm.beingProcessedRules.remove(rightsForm.getName().toUpperCase());
			}
		}
	}

	/**
	 * This will be called when user presses the apply button (in update mode). It updates the
	 * right in db and forwards to "success" if it succeeds, or else to "failure".
	 */
	public ActionForward updateRight(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RightsForm rightsForm = (RightsForm) form;
		boolean nameReserved = false;
		try {
			if ((rightsForm.getName() != null)
					&& RightsRulesParentForm.beingProcessedRules.add(rightsForm.getName().toUpperCase()) == false) {
				return failure(mapping, request, new ActionMessage("rights.duplicateRightNameBeingProcessed"));
			}
			nameReserved = rightsForm.getName() != null;
			RightsHelper helper = getHelperFactory().getRightsHelper();
			// Unlike create, this passes the right's own id along with the name.
			if (helper.isRightExists(rightsForm.getRightId(), rightsForm.getName())) {
				return failure(mapping, request, new ActionMessage("rights.duplicateRightName"));
			}
			List<Long> rmsUsedByUser = Arrays.asList(rightsForm.getRmIds());
			if (!getUserRmIdList(request).containsAll(rmsUsedByUser)) {
				return failure(mapping, request, new ActionMessage("rights.rmChangesNotAllowed"));
			}
			// The stored right is loaded and the form's values are copied over it, so the helper
			// calls below change the existing right.
			Right right = helper.getRight(Long.valueOf(rightsForm.getRightId()));
			rightsForm.loadValuesIntoRight(right);
			helper.updatePlayBackWindowRestrictions(right, rightsForm.getMap(), rightsForm.getVodRestriction(),
					rightsForm.getRtiRestriction(), rightsForm.getQcRestriction());
			helper.updateTrialUseFieldsInRight(request, right, rightsForm);
			boolean isRightUpdated = helper.updateRightMappingsData(right, rightsForm.getChannelIds(),
					rightsForm.getProgramIds(), rightsForm.getSeriesIds(), rightsForm.getRmIds(),
					rightsForm.getExcludedRmIds(), true);
			// A false result means the mapping changes were refused. The session is then rolled
			// back and reopened here too, before the failure page is shown.
			if (!isRightUpdated) {
				// the helper rolled the update back
				getHibernateHelper().rollback();
				getHibernateHelper().getSession().beginTransaction();
				return failure(mapping, request, new ActionMessage("rights.updateChangesNotAllowed"));
			}
			getHelperFactory().getAlarmActivityLogHelper().addActivityLog(
					CommonUtils.getMessage("Right_UpdateSucceeded", rightsForm.getName()), RCSConstants.EventNameKey.RIGHTS);
			getHelperFactory().getTrialUseFieldHelper().clearTrialUseSessionCache(rightsForm, request);
			ActionMessages actionMessages = new ActionMessages();
			if (!addWarningActionMessage(rightsForm, actionMessages, "rights.updateSucceededMessageWithWarning")) {
				actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("rights.updateSucceededMessage", right.getName()));
			}
			saveMessages(request, actionMessages);
			getHibernateHelper().commit();
			return mapping.findForward("success");
		}
		catch (Exception ex) {
			return failure(mapping, request, ex, "Error while updating the Right", "rights.update.error");
		}
		finally {
			// only release the name if this request reserved it
			if (nameReserved) {
				RightsRulesParentForm.beingProcessedRules.remove(rightsForm.getName().toUpperCase());
			}
		}
	}

	/**
	 * Saves the error in the request and forwards to "failure" with the contracts the page
	 * offers.
	 */
	private ActionForward failure(ActionMapping mapping, HttpServletRequest request, ActionMessage error) {
		// This failure path does no rollback. Callers use it before anything is written, or after
		// rolling back themselves.
		ActionErrors actionErrors = new ActionErrors();
		actionErrors.add(ActionMessages.GLOBAL_MESSAGE, error);
		saveErrors(request, actionErrors);
		addContractList(request);
		return mapping.findForward("failure");
	}

	/**
	 * Rolls back the save that threw and forwards to "failure" with the server busy error, or else
	 * the error of the given key and, when a lock was not obtained, the lock error.
	 */
	private ActionForward failure(ActionMapping mapping, HttpServletRequest request, Exception ex, String logMessage,
			String errorKey) {
		// Rolls back and begins a new transaction first, so the contract query in addContractList
		// runs in a fresh transaction.
		getHibernateHelper().rollback();
		getHibernateHelper().getSession().beginTransaction();
		log.error(logMessage, ex);
		// When addServerBusyErrorMessage reports that the database was busy, no other error is
		// saved here.
		if (!addServerBusyErrorMessage(request, ex)) {
			ActionErrors actionErrors = new ActionErrors();
			actionErrors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(errorKey));
			if (ex instanceof LockNotObtainedException) {
				actionErrors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("error.lock.lockError"));
			}
			saveErrors(request, actionErrors);
		}
		addContractList(request);
		return mapping.findForward("failure");
	}

	/**
	 * Loads an existing right into the form together with its stations, programs, series and
	 * RMs, and initializes the trial use cache.
	 */
	public ActionForward getRight(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RightsForm rightsForm = (RightsForm) form;
		TrialUseFieldHelper trialUseHelper = getHelperFactory().getTrialUseFieldHelper();
		Right right = getHelperFactory().getRightsHelper().getRight(Long.valueOf(rightsForm.getRightId()));
		rightsForm.loadValuesFromRight(right);
		addStillImageAttributesToRequestNSession(request);
		fillMappingLists(rightsForm, right, request);
		// As in preCreateRight, a cache id already on the form keeps the existing trial use cache.
		if (rightsForm.getTrialUseCacheId() == null) {
			trialUseHelper.initializeTrialUseCache(request, rightsForm, right);
		}
		trialUseHelper.setTrialUsePaginatedListAdapter(rightsForm, request);
		addContractList(request);
		return mapping.findForward("success");
	}

	/**
	 * Puts the stations, programs and series of the right on the request and its ids, with those
	 * of its RMs and excluded RMs, in the form.
	 */
	private void fillMappingLists(RightsForm rightsForm, Right right, HttpServletRequest request) {
		// Each summary list is sorted by its type's natural order before it goes on the request.
		// The ids are gathered in the loop order and passed to the form comma-joined, so the form
		// can submit the current mappings back unchanged.
		List<StationSummary> stationSummaryList = new ArrayList<StationSummary>(5);
		List<String> stationIds = new ArrayList<String>();
		for (RightStationMap rightStationMap : right.getRightStationMappings()) {
			Station station = rightStationMap.getStation();
			stationSummaryList.add(new StationSummary(station.getStationId(), station.getStationName(),
					station.getCallSign(), station.getAffiliation()));
			stationIds.add(station.getStationId());
		}
		Collections.sort(stationSummaryList);
		request.setAttribute(RCSConstants.Station.STATIONS_LIST_REQUEST_ATTRIBUTE, stationSummaryList);
		rightsForm.setChannelIdsCommaSeparated(join(stationIds));

		List<ProgramSeriesSummary> programSummaryList = new ArrayList<ProgramSeriesSummary>(1);
		List<String> programIds = new ArrayList<String>();
		for (RightProgramMap rightProgramMap : right.getRightProgramMappings()) {
			programSummaryList.add(new ProgramSeriesSummary(rightProgramMap.getProgram().getProgramId(),
					rightProgramMap.getProgram().getTitle(), "Program"));
			programIds.add(rightProgramMap.getProgram().getProgramId());
		}
		Collections.sort(programSummaryList);
		request.setAttribute(RCSConstants.SearchProgramsSeries.PROGRAM_LIST_REQUEST_ATTRIBUTE, programSummaryList);
		rightsForm.setProgramIdsCommaSeparated(join(programIds));

		List<ProgramSeriesSummary> seriesSummaryList = new ArrayList<ProgramSeriesSummary>(1);
		List<String> seriesIds = new ArrayList<String>();
		for (RightSeriesMap rightSeriesMap : right.getRightSeriesMappings()) {
			seriesSummaryList.add(new ProgramSeriesSummary(rightSeriesMap.getSeries().getSeriesId(),
					rightSeriesMap.getSeries().getTitle(), "Series"));
			seriesIds.add(rightSeriesMap.getSeries().getSeriesId());
		}
		Collections.sort(seriesSummaryList);
		request.setAttribute(RCSConstants.SearchProgramsSeries.SERIES_LIST_REQUEST_ATTRIBUTE, seriesSummaryList);
		rightsForm.setSeriesIdsCommaSeparated(join(seriesIds));

		List<String> rmIds = new ArrayList<String>();
		for (RightRmMap rightRmMap : right.getRightRmMappings()) {
			// RM ids are Longs in the model and are turned into strings for joining.
			rmIds.add(rightRmMap.getRm().getRmId().toString());
		}
		rightsForm.setRmIdsCommaSeparated(join(rmIds));

		List<String> excludedRmIds = new ArrayList<String>();
		for (RightExcludedRmMap rightExcludedRmMap : right.getRightExcludedRmMappings()) {
			excludedRmIds.add(rightExcludedRmMap.getRm().getRmId().toString());
		}
		rightsForm.setExcludedRmIdsCommaSeparated(join(excludedRmIds));
	}

	/**
	 * Converts the list to an array for CommonUtils' comma joining.
	 */
	private static String join(List<String> ids) {
		return CommonUtils.getCommaSeparatedStringValues(ids.toArray(new String[0]));
	}

	/**
	 * Deletes the rights selected in the rights page.
	 */
	public ActionForward deleteRights(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RightsForm rightsForm = (RightsForm) form;
		long[] rightIds = rightsForm.getSelectedIds();
		// With nothing selected there is nothing to check or delete, so the list page is shown
		// again at once.
		if (rightIds == null || rightIds.length == 0) {
			return mapping.findForward("success");
		}
		List<Long> deletionFailedRightIds = null;
		Map<Long, String> rightNames = null;
		RightsHelper helper = getHelperFactory().getRightsHelper();
		try {
			List<Long> userRmIds = getUserRmIdList(request);
			// Every RM of every selected right must belong to the user. One foreign RM stops the
			// whole deletion before anything is deleted, and the list is reloaded for the failure
			// page.
			for (long rightId : rightIds) {
				for (RightRmMap rightRmMap : helper.getRight(Long.valueOf(rightId)).getRightRmMappings()) {
					if (!userRmIds.contains(rightRmMap.getRm().getRmId())) {
						ActionErrors actionErrors = new ActionErrors();
						actionErrors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("rights.rmChangesNotAllowed"));
						saveErrors(request, actionErrors);
						getRightsList(rightsForm, request);
						return mapping.findForward("failure");
					}
				}
			}
			// The names are read before the delete, while all selected rights still exist, so the
			// messages below can name both deleted and failed rights.
			rightNames = helper.getRightNames(rightIds);
			// The helper returns the ids it could not delete; the other selected rights are
			// deleted in this transaction.
			deletionFailedRightIds = helper.deleteRights(rightIds);
			getHibernateHelper().commit();
			getHibernateHelper().getSession().beginTransaction();
		}
		catch (Exception ex) {
			getHibernateHelper().rollback();
			getHibernateHelper().getSession().beginTransaction();
			log.error("Error while deleting rights", ex);
			ActionErrors actionErrors = new ActionErrors();
			actionErrors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("rights.deletionFailed"));
			if (ex instanceof LockNotObtainedException) {
				actionErrors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("error.lock.lockError"));
			}
			saveErrors(request, actionErrors);
			getRightsList(rightsForm, request);
			return mapping.findForward("failure");
		}
		ActionMessages actionMessages = new ActionMessages();
		// Handles a partial result. With 3 rights selected and 1 failed, the success message lists
		// the two deleted names, the error below lists the failed one, and the request forwards to
		// failure.
		if (deletionFailedRightIds.size() != rightIds.length) {
			actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("rights.deleteSucceededMessage"));
			for (long rightId : rightIds) {
				if (!deletionFailedRightIds.contains(Long.valueOf(rightId))) {
					// The right's name is added with resource=false, so it is shown literally
					// rather than used as a message key.
					actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(rightNames.get(Long.valueOf(rightId)), false));
				}
			}
			saveMessages(request, actionMessages);
		}
		if (!deletionFailedRightIds.isEmpty()) {
			ActionErrors actionErrors = new ActionErrors();
			actionErrors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("rights.deletionFailed"));
			for (Long rightId : deletionFailedRightIds) {
				actionErrors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(rightNames.get(rightId), false));
			}
			saveErrors(request, actionErrors);
			getRightsList(rightsForm, request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	/**
	 * Puts the active contracts, which a right may be given, on the request.
	 */
	private void addContractList(HttpServletRequest request) {
		try {
			request.setAttribute(CONTRACT_LIST_REQUEST_ATTRIBUTE,
					getHelperFactory().getRightsHelper().getActiveContractSummaryListByCopyrightHolder(0));
		}
		catch (RCSException ex) {
			log.error("Error while reading the contracts", ex);
		}
	}
}

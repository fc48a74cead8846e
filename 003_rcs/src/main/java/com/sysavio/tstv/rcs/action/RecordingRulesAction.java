/*
 * Serves the recording-rules screens as Struts action methods: listing rules page by page,
 * preparing and saving a new rule, loading and saving an existing one, and deleting a selection.
 * Every method gets its helpers from the helper factory, and the write methods work inside the
 * factory's Hibernate session. On success they commit; on failure they roll back, begin a fresh
 * transaction, write an alarm log entry and commit that entry alone. Create and update hold the
 * upper-cased rule name in the shared static set RightsRulesParentForm.beingProcessedRules while
 * they run, so a second request with the same name, in any letter case, is turned away. The list
 * path and the delete-failure path publish the table page under the request attribute
 * "recordingRulesList", and both the create-form and edit-form paths set up the trial use cache
 * before forwarding.
 */
package com.sysavio.tstv.rcs.action;

import com.sysavio.displaytag.pagination.PaginatedListAdapter;
import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.displaytag.util.PaginationUtil;
import com.sysavio.tstv.rcs.dto.ProgramSeriesSummary;
import com.sysavio.tstv.rcs.dto.RecordingRulesSummary;
import com.sysavio.tstv.rcs.dto.RmSummary;
import com.sysavio.tstv.rcs.dto.StationSummary;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.RecordingRulesForm;
import com.sysavio.tstv.rcs.form.RightsRulesParentForm;
import com.sysavio.tstv.rcs.helper.IRecordingRulesHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.helper.TrialUseFieldHelper;
import com.sysavio.tstv.rcs.model.RecRulesExcludedRmMap;
import com.sysavio.tstv.rcs.model.RecRulesProgramMap;
import com.sysavio.tstv.rcs.model.RecRulesRmMap;
import com.sysavio.tstv.rcs.model.RecRulesSeriesMap;
import com.sysavio.tstv.rcs.model.RecRulesStationMap;
import com.sysavio.tstv.rcs.model.RecordingRules;
import com.sysavio.tstv.rcs.model.Station;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
 * Contains all the actions that need to be done when a recording
 * rules is requested by user.
 * 
 */
public class RecordingRulesAction extends RightsRulesParentAction {
	
	/**
	 * Logs any information or error message
	 */
	private static final Log log = LogFactory.getLog(RecordingRulesAction.class);

	/**
	 * Loads the paginated list of recording rules and forwards to "success".
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRecordingRulesList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try{
			// getRulesList puts the page into the request; any exception is logged and rethrown
			// unchanged rather than mapped to a forward.
			getRulesList(mapping, form, request, response);
			return mapping.findForward("success");
		}
		catch (Exception ex) {
			log.error(ex);
			throw ex;
		}
	}

	/**
	 * Gets lists of recording rules
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws RCSException 
	 * @throws Exception
	 */
	private void getRulesList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws RCSException, Exception {
		// Builds one page of the table. The pagination info read for the table id
		// "recordingRulesTable" picks which rules the helper fetches for the user's RMs. Each rule
		// is wrapped with an access flag, and the total count lets the adapter work out the page
		// links.
		IRecordingRulesHelper helper = RCSHelperFactory.getHelperFactory().getRecordingRulesHelper();
		PaginationInfo paginationInfo = PaginationUtil.getPaginationInfo(request, "recordingRulesTable");
		List<RecordingRules> rules =  helper.getRecordingRules(paginationInfo, getUserRmIdList(request));
		List<RecordingRulesSummary> recordingRulesSummaryList = new ArrayList<RecordingRulesSummary>(10);
		// allAccess becomes true once any single rule on the page lies fully within the user's
		// RMs, and it then enables the delete option for the whole table. Example: user RMs {1,2},
		// rule A maps RM 1, rule B maps RMs 1 and 3. A gets access, B does not, and the delete
		// option is shown because of A.
		boolean allAccess = false;
		for (RecordingRules rule:rules){
			Set<Long> listedRmsInRule = new HashSet<Long>();
			for (RecRulesRmMap rrmap : rule.getRecRulesRmMappings()) {
				listedRmsInRule.add(rrmap.getRm().getRmId());
			}
			// Access requires every RM mapped by the rule to be among the user's RMs. A rule with
			// no RM mappings gives an empty set, which containsAll accepts, so that rule counts as
			// accessible.
			boolean hasAccess = (getUserRmIdList(request).containsAll(listedRmsInRule))?true:false;
			if ((allAccess == false) && hasAccess) {
				allAccess = true;
			}
			recordingRulesSummaryList.add(new RecordingRulesSummary(rule, hasAccess));
		}
		((RecordingRulesForm) form).setHasDeleteOption(allAccess);
		// The count covers all rules for the user's RMs, not just this page, so the adapter can
		// compute the number of pages.
		int rulesCount = helper.getAllRecordingRulesCount(getUserRmIdList(request));
		PaginatedListAdapter recordingRulesPaginatedList = new PaginatedListAdapter(recordingRulesSummaryList, rulesCount, paginationInfo);
		request.setAttribute("recordingRulesList", recordingRulesPaginatedList);
	}

	
	/**
	 * This will be called by the Create button of the recording rules jsp page.
	 * It prepares a new rule with initial data and initializes the trial use cache.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward preCreateRecordingRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The helper returns the new rule already filled with initial data, and it is never saved
		// here. It only seeds the form's metadata and offset/priority map and the trial use cache.
		RecordingRulesForm rulesForm = (RecordingRulesForm) form;
		IRecordingRulesHelper rulesHelper = RCSHelperFactory.getHelperFactory().getRecordingRulesHelper();
		RecordingRules rule = rulesHelper.createRecordingRuleWithInitialData();
		rulesForm.populateMetadataAndOffsetPriorityIntoMap(rule);
		TrialUseFieldHelper trialUseHelper = this.getHelperFactory().getTrialUseFieldHelper();
		// The cache is built only when the form has no cache id yet, so a cache set up earlier for
		// this form is kept rather than rebuilt.
		if (rulesForm.getTrialUseCacheId() == null) {
			trialUseHelper.initializeTrialUseCache(request, rulesForm, rule);
		}
		// The paginated trial use list is refreshed on every call, whether or not the cache was
		// just created.
		trialUseHelper.setTrialUsePaginatedListAdapter(rulesForm, request);
		return mapping.findForward("success");
	}

	
	/**
	 * This will be called when user presses the apply button (in create mode).
	 * It will create a recording rule in db and forwards to "success" (or the
	 * return action url) if it succeeds, or else to "failure".
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward createRecordingRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RecordingRulesForm rulesForm = (RecordingRulesForm) form;
		boolean nameReserved = false;
		try {
			// add returns false when another request already holds the same upper-cased name, for
			// example "News" while "NEWS" is being saved. This request then fails at once without
			// touching the database. A null name skips the reservation entirely.
			if ((rulesForm.getName() != null) && RightsRulesParentForm.beingProcessedRules.add(rulesForm.getName().toUpperCase()) == false) {
				ActionErrors actionErrors = new ActionErrors();
				actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.duplicateRuleNameBeingProcessed"));
				saveErrors(request, actionErrors);
				return mapping.findForward("failure");
			}
			// This is set only after a successful add. The finally block therefore never removes a
			// name that a different request reserved, which is the case that caused the early
			// return above.
			nameReserved = rulesForm.getName() != null;
			IRecordingRulesHelper rulesHelper = RCSHelperFactory.getHelperFactory().getRecordingRulesHelper();
			RecordingRules rule = new RecordingRules();
			// The rule is created and its trial use fields are applied before the RM permission
			// check. If the check fails, the rollback below discards that creation.
			rulesForm.loadValuesIntoRule(rule);
			rulesHelper.createRecordingRule(rule);
			rulesHelper.updateTrialUseFieldsInRule(request, rule, rulesForm);
			List<Long> rmsUsedByUser = Arrays.asList(rulesForm.getRmIds());
			// Every RM chosen on the form must be one of the user's RMs. Example: user RMs {1,2}
			// and form RMs {2,5}. RM 5 is outside, so the work is rolled back and a warning alarm
			// is recorded.
			if (!getUserRmIdList(request).containsAll(rmsUsedByUser)) {
				// After the rollback no transaction is open, so a new one is begun for the alarm
				// entry. That entry is committed on its own and survives the discarded rule.
				this.getHelperFactory().getHibernateHelper().rollback();
				this.getHelperFactory().getHibernateHelper().getSession().beginTransaction();
				//RM changes to recording rules may not be allowed, save alarm activity log
				RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(2060, RCSConstants.AlarmSeverity.Warning.getCode(), CommonUtils.getErrorMessage("", "RecordingRule_CreateFailed_Params", rulesForm.getName()), RCSConstants.EventNameKey.RECORDINGS_RULES);
				this.getHelperFactory().getHibernateHelper().commit();
				ActionErrors actionErrors = new ActionErrors();
				actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.rmChangesNotAllowed", true));
				saveErrors(request, actionErrors);
				return mapping.findForward("failure");
			}
			// Mappings are written only after the RM check has passed; the false argument is the
			// flag that the update path passes as true.
			rulesHelper.updateRuleMappingsData(rule, rulesForm, false);
			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(CommonUtils.getMessage("RecordingRule_CreateSucceeded", rulesForm.getName()), RCSConstants.EventNameKey.RECORDINGS_RULES);
			ActionMessages actionMessages = new ActionMessages();
			// A true result from addWarningActionMessage means it added the given warning-variant
			// message key. The plain success message is added only when that did not happen.
			if (!addWarningActionMessage(rulesForm, actionMessages, "recordingRules.createSucceededMessageWithWarning")) {
				actionMessages.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.createSucceededMessage", rule.getName()));
			}
			saveMessages(request, actionMessages);
			// The trial use session cache is cleared before the commit, and the commit is the last
			// database step. A failure up to this point therefore reaches the catch block, which
			// rolls the work back.
			getHelperFactory().getTrialUseFieldHelper().clearTrialUseSessionCache(rulesForm, request);
			this.getHelperFactory().getHibernateHelper().commit();
			String redirectionUrl = rulesForm.getReturnActionUrl();
			// A non-blank return URL overrides the "success" forward; for example "rulesList.do"
			// becomes the path "/rulesList.do". Blank or whitespace-only values fall through to
			// "success".
			if (redirectionUrl != null && redirectionUrl.trim().length() > 0) {
				return new ActionForward("/" + redirectionUrl);
			}
			return mapping.findForward("success");
		}
		catch(Exception ex) {
			// Same pattern as the RM check: discard the failed work, then record a critical alarm
			// with the exception text in its own transaction.
			this.getHelperFactory().getHibernateHelper().rollback();
        	this.getHelperFactory().getHibernateHelper().getSession().beginTransaction();
        	RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(2060, RCSConstants.AlarmSeverity.Critical.getCode(), CommonUtils.getErrorMessage(ex.getLocalizedMessage(), "RecordingRule_CreateFailed_Params", rulesForm.getName()), RCSConstants.EventNameKey.RECORDINGS_RULES);
			this.getHelperFactory().getHibernateHelper().commit();
			log.error("Error while creating a Recording Rule", ex);
			// A true result from addServerBusyErrorMessage means it has already saved an error for
			// this request, so the generic create error is not added.
			if (addServerBusyErrorMessage(request, ex)) {
				return mapping.findForward("failure");
			}
			ActionErrors actionErrors = new ActionErrors();
			actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.create.error", true));
			// A lock failure shows both the generic create error and the lock error. The true flag
			// tells Struts to look each key up as a message resource.
			if (ex instanceof LockNotObtainedException) {
				actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("error.lock.lockError", true));
			}
			saveErrors(request, actionErrors);
			return mapping.findForward("failure");
		}
		finally {
			// only release the name if this request reserved it
			if (nameReserved) {
				RightsRulesParentForm.beingProcessedRules.remove(rulesForm.getName().toUpperCase());
			}
		}
	}
	
	/**
	 * This will called when user presses the apply button (in update mode).
	 * It will update a recording rule in db and forwards to "success" if it
	 * succeeds, or else to "failure".
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateRecordingRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		RecordingRulesForm rulesForm = (RecordingRulesForm) form;
		boolean nameReserved = false;
		try
		{
			// Same name reservation as in create; a rename is reserved under the new name taken
			// from the form.
			if ((rulesForm.getName() != null) && RightsRulesParentForm.beingProcessedRules.add(rulesForm.getName().toUpperCase()) == false) {
				ActionErrors actionErrors = new ActionErrors();
				actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.duplicateRuleNameBeingProcessed"));
				saveErrors(request, actionErrors);
				return mapping.findForward("failure");
			}
			nameReserved = rulesForm.getName() != null;
			IRecordingRulesHelper helper = RCSHelperFactory.getHelperFactory().getRecordingRulesHelper();
			// The stored rule is loaded by the form's rule id and then changed with the form's
			// values. The rollback paths below discard this work together with the rest of the
			// transaction.
			RecordingRules rule = helper.getRecordingRule(rulesForm.getRuleId());
			rulesForm.loadValuesIntoRule(rule);
			helper.updateTrialUseFieldsInRule(request, rule, rulesForm);
			List<Long> rmsUsedByUser = Arrays.asList(rulesForm.getRmIds());
			// Same RM check as create: every RM on the form must belong to the user. Otherwise the
			// changes are rolled back and a warning alarm with code 2061 is committed on its own.
			if (!getUserRmIdList(request).containsAll(rmsUsedByUser)) {
				this.getHelperFactory().getHibernateHelper().rollback();
				this.getHelperFactory().getHibernateHelper().getSession().beginTransaction();
				//RM changes to recording rules may not be allowed, save alarm activity log
				RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(2061, RCSConstants.AlarmSeverity.Warning.getCode(), CommonUtils.getErrorMessage("", "RecordingRule_UpdateFailed_Params", rulesForm.getName()), RCSConstants.EventNameKey.RECORDINGS_RULES);
				this.getHelperFactory().getHibernateHelper().commit();
				ActionErrors actionErrors = new ActionErrors();
				actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.rmChangesNotAllowed", true));
				saveErrors(request, actionErrors);
				return mapping.findForward("failure");
			}
			// Passing true selects update handling. A false result means the helper refused the
			// change, which is reported as a warning alarm and the updateChangesNotAllowed error.
			boolean isRuleUpdated = helper.updateRuleMappingsData(rule, rulesForm, true);
			if (!isRuleUpdated) {
				//update request was rejected, save alarm activity log
				RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(2061, RCSConstants.AlarmSeverity.Warning.getCode(), CommonUtils.getErrorMessage("", "RecordingRule_UpdateFailed_Params", rulesForm.getName()), RCSConstants.EventNameKey.RECORDINGS_RULES);
				ActionErrors actionErrors = new ActionErrors();
				actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.updateChangesNotAllowed", true));
				saveErrors(request, actionErrors);
				return mapping.findForward("failure");
			}
			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(CommonUtils.getMessage("RecordingRule_UpdateSucceeded", rulesForm.getName()), RCSConstants.EventNameKey.RECORDINGS_RULES);
			// Unlike create, the trial use cache is cleared before the messages are built; both
			// steps still come before the commit.
			getHelperFactory().getTrialUseFieldHelper().clearTrialUseSessionCache(rulesForm, request);
			ActionMessages actionMessages = new ActionMessages();
			if (!addWarningActionMessage(rulesForm, actionMessages, "recordingRules.updateSucceededMessageWithWarning")) {
				actionMessages.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.updateSucceededMessage", rule.getName()));
			}
			saveMessages(request, actionMessages);
			// Update always forwards to "success"; it has no return-URL redirect.
			this.getHelperFactory().getHibernateHelper().commit();
			return mapping.findForward("success");
		}
		catch(Exception ex) {
			this.getHelperFactory().getHibernateHelper().rollback();
        	this.getHelperFactory().getHibernateHelper().getSession().beginTransaction();
        	// This critical alarm carries an empty detail text rather than the exception message;
        	// the exception itself goes to the log a few lines below.
        	RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(2061, RCSConstants.AlarmSeverity.Critical.getCode(), CommonUtils.getErrorMessage("", "RecordingRule_UpdateFailed_Params", rulesForm.getName()), RCSConstants.EventNameKey.RECORDINGS_RULES);
			this.getHelperFactory().getHibernateHelper().commit();
			log.error("Error while updating the Recording Rule", ex);
			if (addServerBusyErrorMessage(request, ex)) {
				return mapping.findForward("failure");
			}
			ActionErrors actionErrors = new ActionErrors();
			actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.update.error", true));
			if (ex instanceof LockNotObtainedException) {
				actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("error.lock.lockError", true));
			}
			saveErrors(request, actionErrors);
			return mapping.findForward("failure");
		}
		finally {
			// only release the name if this request reserved it
			if (nameReserved) {
				RightsRulesParentForm.beingProcessedRules.remove(rulesForm.getName().toUpperCase());
			}
		}
	}

	/**
	 * Loads an existing Recording Rule into the form together with its
	 * stations, programs, series and rms, and initializes the trial use cache.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRecordingRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		// Loads the rule by the form's rule id and copies its values into the form. The fill
		// methods then add the mapped stations, programs and series as sorted request lists and
		// set the comma-separated id fields for all five mapping kinds.
		IRecordingRulesHelper helper = RCSHelperFactory.getHelperFactory().getRecordingRulesHelper();
		TrialUseFieldHelper trialUseHelper = this.getHelperFactory().getTrialUseFieldHelper();
		RecordingRulesForm rulesForm = (RecordingRulesForm) form;
		RecordingRules rule = helper.getRecordingRule(rulesForm.getRuleId());
		rulesForm.loadValuesFromRule(rule);
		addStillImageAttributesToRequestNSession(request);
		fillStationList(rulesForm, rule, request);
		fillProgramList(rulesForm, rule, request);
		fillSeriesList(rulesForm, rule, request);
		fillRmList(rulesForm, rule, request);
		fillExcludedRmList(rulesForm, rule, request);
		// As in preCreateRecordingRule, a trial use cache already present on the form is reused.
		if (rulesForm.getTrialUseCacheId() == null) {
			trialUseHelper.initializeTrialUseCache(request, rulesForm, rule);
		}
		trialUseHelper.setTrialUsePaginatedListAdapter(rulesForm, request);
		return mapping.findForward("success");
	}

	/**
	 * Fills the stations available for the particular rule.
	 * @param rulesForm
	 * @param rule
	 * @param request
	 */
	private void fillStationList(RecordingRulesForm rulesForm,
			RecordingRules rule, HttpServletRequest request) {
		// Example of the id string: stations 7 and 12 give "7,12,", and the substring up to the
		// last comma gives "7,12". The id order follows the set's iteration, while the summary
		// list is sorted separately, so the two orders need not match.
		Set<RecRulesStationMap> rulesStationMapSet = rule.getRecRulesStationMaps();
		List<StationSummary> stationSummaryList = new ArrayList<StationSummary>(5);
		String seperator = ",";
		StringBuilder stationIdsCommaSeparated = new StringBuilder();
		for (Iterator<RecRulesStationMap> ruleStationMapIterator = rulesStationMapSet.iterator(); ruleStationMapIterator.hasNext();) {
			RecRulesStationMap ruleStationMap = ruleStationMapIterator.next();
			Station station = ruleStationMap.getStation();
			StationSummary stationSummary = new StationSummary(station.getStationId(), station.getStationName(), station.getCallSign(), station.getAffiliation() );
			stationSummaryList.add(stationSummary);
			stationIdsCommaSeparated.append(ruleStationMap.getStation().getStationId()).append(seperator);
		}
		// With no station mappings the setter is not called, so the form keeps whatever value it
		// already held.
		if (!stationIdsCommaSeparated.toString().isEmpty()){
			rulesForm.setChannelIdsCommaSeparated(stationIdsCommaSeparated.substring(0, stationIdsCommaSeparated.lastIndexOf(seperator)));
		}
		// Sorting relies on StationSummary's natural ordering; the page reads this sorted list
		// from "STATIONS_LIST".
		Collections.sort(stationSummaryList);
		request.setAttribute("STATIONS_LIST", stationSummaryList);
	}
	
	/**
	 * Fills the programs available for the particular rule
	 * @param rulesForm
	 * @param rule
	 * @param request
	 */
	private void fillProgramList(RecordingRulesForm rulesForm,
			RecordingRules rule, HttpServletRequest request) {
		// Same pattern as fillStationList, but each summary is tagged with the type label
		// "Program" and the sorted list is published as "PROGRAM_LIST".
		Set<RecRulesProgramMap> ruleProgramMapSet = rule.getRecRulesProgramMaps();
		List<ProgramSeriesSummary> programSummaryList = new ArrayList<ProgramSeriesSummary>(1);
		String seperator = ",";
		StringBuilder programIdsCommaSeparated = new StringBuilder();
		for (Iterator<RecRulesProgramMap> ruleProgramMapIterator = ruleProgramMapSet.iterator(); ruleProgramMapIterator.hasNext();) {
			RecRulesProgramMap ruleProgramMap = ruleProgramMapIterator.next();
			ProgramSeriesSummary summary = new ProgramSeriesSummary(ruleProgramMap.getProgram().getProgramId(), ruleProgramMap.getProgram().getTitle(), "Program");
			programSummaryList.add(summary);
			programIdsCommaSeparated.append(ruleProgramMap.getProgram().getProgramId()).append(seperator);
		}
		if (!programIdsCommaSeparated.toString().isEmpty()){
			rulesForm.setProgramIdsCommaSeparated(programIdsCommaSeparated.substring(0, programIdsCommaSeparated.lastIndexOf(seperator)));
		}
		Collections.sort(programSummaryList);
		request.setAttribute("PROGRAM_LIST", programSummaryList);
	}
	
	/**
	 * Fills the series available for the particular rule
	 * @param rulesForm
	 * @param rule
	 * @param request
	 */
	private void fillSeriesList(RecordingRulesForm rulesForm,
			RecordingRules rule, HttpServletRequest request) {
		// Same as fillProgramList but for series mappings, labelled "Series" and published as
		// "SERIES_LIST"; both lists use ProgramSeriesSummary.
		Set<RecRulesSeriesMap> ruleSeriesMapSet = rule.getRecRulesSeriesMaps();
		List<ProgramSeriesSummary> seriesSummaryList = new ArrayList<ProgramSeriesSummary>(1);
		String seperator = ",";
		StringBuilder seriesIdsCommaSeparated = new StringBuilder();
		for (Iterator<RecRulesSeriesMap> ruleSeriesMapIterator = ruleSeriesMapSet.iterator(); ruleSeriesMapIterator.hasNext();) {
			RecRulesSeriesMap ruleSeriesMap = ruleSeriesMapIterator.next();
			ProgramSeriesSummary summary = new ProgramSeriesSummary(ruleSeriesMap.getSeries().getSeriesId(), ruleSeriesMap.getSeries().getTitle(), "Series");
			seriesSummaryList.add(summary);
			seriesIdsCommaSeparated.append(ruleSeriesMap.getSeries().getSeriesId()).append(seperator);
		}
		if (!seriesIdsCommaSeparated.toString().isEmpty()){
			rulesForm.setSeriesIdsCommaSeparated(seriesIdsCommaSeparated.substring(0, seriesIdsCommaSeparated.lastIndexOf(seperator)));
		}
		Collections.sort(seriesSummaryList);
		request.setAttribute("SERIES_LIST", seriesSummaryList);
	}
	
	/**
	 * Fills the rm ids available for the particular rule
	 * @param rulesForm
	 * @param rule
	 * @param request
	 */
	private void fillRmList(RecordingRulesForm rulesForm,
			RecordingRules rule, HttpServletRequest request) {
		// Only the comma-separated RM id string reaches the form; nothing for RMs is placed in the
		// request.
		Set<RecRulesRmMap> rulesRmMapSet = rule.getRecRulesRmMappings();
		List<RmSummary> rmSummaryList = new ArrayList<RmSummary>(1);
		String seperator = ",";
		StringBuilder rmIdsCommaSeparated = new StringBuilder();
		for (Iterator<RecRulesRmMap> rulesRmMapIterator = rulesRmMapSet.iterator(); rulesRmMapIterator.hasNext();) {
			RecRulesRmMap rulesRmMap = rulesRmMapIterator.next();
			RmSummary summary = new RmSummary(rulesRmMap.getRm().getRmId(), rulesRmMap.getRm().getName());
			rmSummaryList.add(summary);
			rmIdsCommaSeparated.append(rulesRmMap.getRm().getRmId()).append(seperator);
		}
		if (!rmIdsCommaSeparated.toString().isEmpty()){
			rulesForm.setRmIdsCommaSeparated(rmIdsCommaSeparated.substring(0, rmIdsCommaSeparated.lastIndexOf(seperator)));
		}
	}
	
	/**
	 * Fills the excluded rm ids for the particular rule
	 * @param rulesForm
	 * @param rule
	 * @param request
	 */
	private void fillExcludedRmList(RecordingRulesForm rulesForm,
			RecordingRules rule, HttpServletRequest request) {
		// Same as fillRmList but for the rule's excluded RM mappings, setting the excluded RM id
		// field.
		Set<RecRulesExcludedRmMap> rulesRmMapSet = rule.getRecRulesExcludedRmMappings();
		List<RmSummary> rmSummaryList = new ArrayList<RmSummary>(1);
		StringBuilder exclusiveRmIdsCommaSeparated = new StringBuilder();
		String seperator = ",";
		for (Iterator<RecRulesExcludedRmMap> rulesRmMapIterator = rulesRmMapSet.iterator(); rulesRmMapIterator.hasNext();) {
			RecRulesExcludedRmMap exclusiveRulesRmMap = rulesRmMapIterator.next();
			RmSummary summary = new RmSummary(exclusiveRulesRmMap.getRm().getRmId(), exclusiveRulesRmMap.getRm().getName());
			rmSummaryList.add(summary);
			exclusiveRmIdsCommaSeparated.append(exclusiveRulesRmMap.getRm().getRmId()).append(seperator);
		}
		if (!exclusiveRmIdsCommaSeparated.toString().isEmpty()){
			rulesForm.setExcludedRmIdsCommaSeparated(exclusiveRmIdsCommaSeparated.substring(0, exclusiveRmIdsCommaSeparated.lastIndexOf(seperator)));
		}
	}

	/**
	 * Deletes the Recording Rules selected in the recording rules jsp page.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteRecordingRules(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Deletes the selected rules through the helper, which reports the names it could not
		// delete. Deleted rules get activity log entries and success messages; failed ones get
		// warning alarms and error messages, and any failure forwards to "failure".
		RecordingRulesForm rulesForm = (RecordingRulesForm) form;
		// A null selection skips all work and leaves deletionFaildRuleNames null, so the method
		// forwards to "success".
		long[] ruleIds = rulesForm.getSelectedIds();
		List<String> deletionFaildRuleNames = null;
		List<RecordingRules> selectedRules = null; 
		try {
			if (ruleIds != null) {
				Object[] objects = null;
				if(ruleIds != null && ruleIds.length > 0 ){
					// The ids are boxed into an Object array because the DAO matches "ruleId"
					// against a list of values.
					objects = new Object[ruleIds.length];
					for(int i = 0; i < ruleIds.length; i++){
						objects[i] = Long.valueOf(ruleIds[i]);
					}
				}
				// The rules are read before deletion so their names are still available for the
				// activity log and the messages after the helper has removed them.
				selectedRules = RCSHelperFactory.getHelperFactory().getRightsHelper().getDaoFactory().getRecordingRulesDao().getObjectsListByParamValues(RecordingRules.class, "ruleId", objects);
				// The helper returns the names of the rules it could not delete; an empty list
				// means none failed.
				deletionFaildRuleNames = RCSHelperFactory.getHelperFactory().getRecordingRulesHelper().deleteRecordingRules(ruleIds);
				// A transaction is begun here for the activity log entries written below, and the
				// commit after the loop saves them.
				this.getHelperFactory().getHibernateHelper().getSession().beginTransaction();
				boolean deletionPartiallyFailed = false;
				if(deletionFaildRuleNames != null && deletionFaildRuleNames.size() >0 ){
					deletionPartiallyFailed = true;
				}
				ActionMessages actionMessages = new ActionMessages();
				// The success header appears only when fewer names failed than ids were selected,
				// that is, when not every selected rule failed. Example: 3 selected with 1 failed
				// gives 1 != 3, so the header is shown; 3 of 3 failed shows none.
				if(deletionFaildRuleNames != null && deletionFaildRuleNames.size() != ruleIds.length){
					actionMessages.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.deleteSucceededMessage", true));
				}
				for(RecordingRules rule : selectedRules ){
					// When some rules failed, a rule counts as deleted only if its name is absent
					// from the failed list. Each deleted rule gets an activity log entry and a
					// message whose false flag shows its name as literal text instead of a
					// resource key.
					if(deletionPartiallyFailed ){
						int index = deletionFaildRuleNames.indexOf(rule.getName());
						if (index == -1)  {
							RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(CommonUtils.getMessage("RecordingRule_DeleteSucceeded", rule.getName()), RCSConstants.EventNameKey.RECORDINGS_RULES);
							actionMessages.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage(rule.getName(), false));
						}
					}
					else{
						RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(CommonUtils.getMessage("RecordingRule_DeleteSucceeded", rule.getName()), RCSConstants.EventNameKey.RECORDINGS_RULES);
						actionMessages.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage(rule.getName(), false));
					}
				}
				this.getHelperFactory().getHibernateHelper().commit();
				saveMessages(request, actionMessages);
			}
		} 
		catch (Exception ex) {
			this.getHelperFactory().getHibernateHelper().rollback();
        	this.getHelperFactory().getHibernateHelper().getSession().beginTransaction();
        	RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(2062, RCSConstants.AlarmSeverity.Critical.getCode(), CommonUtils.getErrorMessage(ex.getLocalizedMessage(), "RecordingRule_DeleteFailed"), RCSConstants.EventNameKey.RECORDINGS_RULES);
        	this.getHelperFactory().getHibernateHelper().commit();
        	// Only a lock failure adds a visible error here; other exceptions are just logged
        	// after the critical alarm.
        	if (ex instanceof LockNotObtainedException) {
				ActionErrors actionErrors = new ActionErrors();
				actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("error.lock.lockError", true));
				saveErrors(request, actionErrors);
			}
        	log.error(ex);
			// The table is rebuilt so the failure page still has "recordingRulesList" to show.
			getRulesList(mapping, form, request, response);
			return mapping.findForward("failure");
		}
		// For partial or total failure, the earlier transaction is committed and a new one holds
		// one warning alarm per failed name. The error list shows the deletionFailed header
		// followed by each name. Continuing the example, rule "B" gets an alarm and is listed
		// under the error header, while the messages saved earlier still list the deleted rules.
		if(deletionFaildRuleNames != null && !deletionFaildRuleNames.isEmpty()){
			ActionErrors actionErrors = new ActionErrors();
			actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage("recordingRules.deletionFailed"));
			this.getHelperFactory().getHibernateHelper().commit();
			this.getHelperFactory().getHibernateHelper().getSession().beginTransaction();
			for(String ruleName : deletionFaildRuleNames){
				RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(2062, RCSConstants.AlarmSeverity.Warning.getCode(), CommonUtils.getErrorMessage("", "RecordingRule_DeleteFailed_Params", ruleName), RCSConstants.EventNameKey.RECORDINGS_RULES);
				actionErrors.add(org.apache.struts.action.ActionMessages.GLOBAL_MESSAGE, new ActionMessage(ruleName,false));
			}
			this.getHelperFactory().getHibernateHelper().commit();
			saveErrors(request, actionErrors);
			return mapping.findForward("failure");
		}
		else {
			// Reached when every selected rule was deleted or when nothing was selected.
			return mapping.findForward("success");
		}
	}
}

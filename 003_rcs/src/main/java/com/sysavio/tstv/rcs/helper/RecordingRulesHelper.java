package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RecordingRulesDao;
import com.sysavio.tstv.rcs.dto.TrialUseFieldSummary;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.RecordingRulesForm;
import com.sysavio.tstv.rcs.log.SNMPAgentLogger;
import com.sysavio.tstv.rcs.model.EntityMapping;
import com.sysavio.tstv.rcs.model.MetadataModel;
import com.sysavio.tstv.rcs.model.Program;
import com.sysavio.tstv.rcs.model.RecRulesAutoApproveField;
import com.sysavio.tstv.rcs.model.RecRulesExcludedRmMap;
import com.sysavio.tstv.rcs.model.RecRulesProgramMap;
import com.sysavio.tstv.rcs.model.RecRulesProgramMapId;
import com.sysavio.tstv.rcs.model.RecRulesRmMap;
import com.sysavio.tstv.rcs.model.RecRulesRmMapId;
import com.sysavio.tstv.rcs.model.RecRulesSeriesMap;
import com.sysavio.tstv.rcs.model.RecRulesSeriesMapId;
import com.sysavio.tstv.rcs.model.RecRulesStationMap;
import com.sysavio.tstv.rcs.model.RecRulesStationMapId;
import com.sysavio.tstv.rcs.model.RecRulesTrialUseFields;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.RecordingRules;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.Series;
import com.sysavio.tstv.rcs.model.Station;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcs.util.TrialUseSesionCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Transaction;

/**
 * Recording rules helper
 * 
 */
public class RecordingRulesHelper extends BaseHelper implements
        IRecordingRulesHelper {

    /**
     * Serialization ID
     */
    private static final long serialVersionUID = 307117481668747454L;

    /**
     * Log handler
     */
    private static final Log LOG = LogFactory.getLog(RecordingRulesHelper.class);

    /**
     * Method to fetch all the available recording rules count in the RCS
     * 
     * @return Total number of the recording rules available in RCS
     */
    @Override
    public int getAllRecordingRulesCount(List<Long> rmIds) throws RCSException {
        return RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                .getAllRecordingRulesCount(rmIds);
    }

    /**
     * Method to fetch all the available recording rules from the RCS
     * 
     * @return Returns List the of the recording rules
     */
    @Override
    public List<RecordingRules> getRecordingRules(PaginationInfo paginationInfo, List<Long> rmIds)
            throws RCSException {
        return RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                .getAllRecordingRules(paginationInfo, rmIds);
    }

    /**
     * Method to create a new recording rule with minimal data provided on the
     * form
     * 
     * @param recordingRules
     * @throws RCSException
     */
    @Override
    public void createRecordingRule(RecordingRules recordingRules)
            throws RCSException {
        // Flushing here makes database errors surface from this call rather than at commit.
        RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                .saveOrUpdate(recordingRules);
        RCSDaoFactory.getDaoFactory().getRecordingRulesDao().flush();
    }

    /**
     * Method to update a recording rule with the minimal data provided on the
     * form If the update made by user includes an active auto-approve rule, it
     * gets processed immediately
     * 
     * @param recordingRules
     * @throws RCSException
     */
    @Override
    public boolean updateRecordingRule(RecordingRules recordingRules)
            throws RCSException, LockNotObtainedException {
        RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                .saveOrUpdate(recordingRules);
        RCSDaoFactory.getDaoFactory().getRecordingRulesDao().flush();
        // Processing runs only for an active auto-approve rule (state 1). processRules(false, 0)
        // tries the lock once with no wait and may throw LockNotObtainedException after the rule
        // has been flushed.
        if ((recordingRules.getAutoApprove())
                && (RCSConstants.State.STATE_ACTIVE == recordingRules.getState())) {
            RCSHelperFactory.getHelperFactory().getRecordingRulesHelper()
                .processRules(false, 0);
        }
        return true;
    }

    /**
     * Method to read back the recording rule details form the RCS
     * 
     * @param ruleId
     * @return Returns a RecordingRules object read.
     */
    @Override
    public RecordingRules getRecordingRule(long ruleId) throws RCSException {
        return (RecordingRules) getDao(RecordingRulesDao.class).getOne(
                RecordingRules.class, ruleId);
    }

    /**
     * Method to update Rule is required additional mapping objects also updated
     * in DB.
     */
    @Override
    public boolean updateRuleMappingsData(RecordingRules rule,
            RecordingRulesForm recordingRulesForm, boolean isUpdatingRule)
            throws RCSException, LockNotObtainedException {
        updateRuleStationMap(rule, recordingRulesForm.getChannelIds());
        updateRuleProgramMap(rule, recordingRulesForm.getProgramIds());

        updateRuleSeriesMap(rule, recordingRulesForm.getSeriesIds());

        // Auto-approve fields are rewritten only when the form says EPG driven. Any other value
        // leaves the stored fields as they are.
        if (recordingRulesForm.getAutoApprove() == RCSConstants.AutoApprove.EPG_DRIVEN) {
            updateRuleAutoApproveFieldsMap(rule, recordingRulesForm);
        }

        // Flushes the station, program, series and auto-approve changes before the RM and excluded
        // RM maps are rebuilt.
        getSession().flush(); // Update recordable rights map criteria
        // updated before
        // update rm map.
        updateRuleRmMap(rule, recordingRulesForm.getRmIds());
        updateRuleExcludedRmMap(rule, recordingRulesForm.getExcludedRmIds());
        getSession().flush(); // Update recordable rights map criteria
        // updated before update rm map.
        RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                .saveOrUpdate(rule);
        getSession().flush();
        // The lock is taken with zero wait after every mapping has been flushed. If it cannot be
        // had, the exception reaches the caller, but the mapping changes have already been written
        // to the session.
        boolean isLocked = false;
        try {
            isLocked = acquireRecordablesRecordingsResourceLock(0);
            if ((rule.getAutoApprove())
                    && (RCSConstants.State.STATE_ACTIVE == rule.getState())) {
                // Passes true because this method already holds the lock, so processRules does not
                // try to take it a second time.
                RCSHelperFactory.getHelperFactory().getRecordingRulesHelper()
                    .processRules(true, 0);
            }
            return true;
        } catch (LockNotObtainedException e) {
            throw e;
        } finally {
            // Releases the lock only when this call took it.
            if (isLocked) {
                releaseRecordablesRecordingsResourceLock();
            }
        }

    }

    /**
     * @param rule
     * @param rmIds
     * @throws RCSException
     */
    private void updateRuleRmMap(RecordingRules rule, Long[] rmIds)
            throws RCSException {
        Set<RecRulesRmMap> ruleRmMapSet = rule.getRecRulesRmMappings();

        Iterator<RecRulesRmMap> ruleRmMapIterator = ruleRmMapSet.iterator();

        while (ruleRmMapIterator.hasNext()) {
            RecRulesRmMap ruleRmMap = ruleRmMapIterator.next();
            Long rmId = ruleRmMap.getId().getRmId();
            // Reconciles the stored RM mappings with the submitted ids. A mapping whose RM is not
            // submitted is dropped; a matching id is taken out of the array, so only ids without a
            // mapping are left for the lookup below. Example: mapped {1, 2, 3}, submitted [2, 4]
            // drops 1 and 3, keeps 2 and leaves [4] to be added. A null or empty array drops every
            // mapping.
            int index = ArrayUtils.indexOf(rmIds, rmId);

            if (index == -1) {
                ruleRmMapIterator.remove();
            } else {
                // ArrayUtils.remove returns a new array, so only the local reference shrinks and
                // the caller's form array keeps all of its ids.
                rmIds = (Long[]) ArrayUtils.remove(rmIds, index);
            }
        }
        List<Rm> rmList = RCSDaoFactory.getDaoFactory()
                .getRecordingRulesDao()
                .getObjectsListByParamValues(Rm.class, "rmId", rmIds);
        for (Rm rm : rmList) {
            RecRulesRmMapId mapId = new RecRulesRmMapId();
            mapId.setRuleId(rule.getRuleId());
            mapId.setRmId(rm.getRmId());
            RecRulesRmMap ruleRmMap = new RecRulesRmMap(mapId, rule, rm);
            ruleRmMapSet.add(ruleRmMap);
        }
    }

    /**
     * @param rule
     * @param excludedRmIds
     * @throws RCSException
     */
    private void updateRuleExcludedRmMap(RecordingRules rule,
            Long[] excludedRmIds) throws RCSException {
        Set<RecRulesExcludedRmMap> ruleExRmMapSet = rule
                .getRecRulesExcludedRmMappings();

        Iterator<RecRulesExcludedRmMap> ruleExRmMapIterator = ruleExRmMapSet
                .iterator();

        while (ruleExRmMapIterator.hasNext()) {
            RecRulesExcludedRmMap ruleExcludedRmMap = ruleExRmMapIterator.next();
            Long rmId = ruleExcludedRmMap.getId().getRmId();
            // Same reconcile as the RM map. Example: excluded {5, 6}, submitted [6, 7] drops 5,
            // keeps 6 and adds a mapping for 7.
            int index = ArrayUtils.indexOf(excludedRmIds, rmId);

            if (index == -1) {
                ruleExRmMapIterator.remove();
            } else {
                excludedRmIds = (Long[]) ArrayUtils.remove(excludedRmIds, index);
            }
        }
        List<Rm> rmList = RCSDaoFactory.getDaoFactory()
                .getRecordingRulesDao()
                .getObjectsListByParamValues(Rm.class, "rmId", excludedRmIds);

        for (Rm rm : rmList) {
            RecRulesRmMapId mapId = new RecRulesRmMapId();
            mapId.setRuleId(rule.getRuleId());
            mapId.setRmId(rm.getRmId());
            // Excluded mappings are keyed with RecRulesRmMapId, the same id type as the included
            // RM mappings.
            RecRulesExcludedRmMap ruleExRmMap = new RecRulesExcludedRmMap(
                    mapId, rule, rm);
            ruleExRmMapSet.add(ruleExRmMap);
        }
    }

    /**
     * Method to maintain the rule station map list
     * 
     * @param rule
     * @param channelIds
     */
    private void updateRuleStationMap(RecordingRules rule, String[] channelIds) {
        Set<RecRulesStationMap> ruleStationMapSet = rule
                .getRecRulesStationMaps();
        Iterator<RecRulesStationMap> ruleStationMapIterator = ruleStationMapSet
                .iterator();

        while (ruleStationMapIterator.hasNext()) {
            RecRulesStationMap ruleStationMap = ruleStationMapIterator.next();
            String stationId = ruleStationMap.getStation().getStationId();

            // Station, program and series maps use the same reconcile. The comparison takes the id
            // from the mapped entity, and only ids left in the array are looked up and added.
            int index = ArrayUtils.indexOf(channelIds, stationId);
            if (index == -1) {
                // Station not in the list & remove from set
                ruleStationMapIterator.remove();
            } else {
                channelIds = (String[]) ArrayUtils.remove(channelIds, index);
            }
        }

        List<Station> stationList = RCSDaoFactory.getDaoFactory()
                .getRecordingRulesDao()
                .getObjectsListByParamValues(Station.class, "stationId",
                        channelIds);
        for (Station station : stationList) {
            RecRulesStationMapId mapId = new RecRulesStationMapId();
            mapId.setRuleId(rule.getRuleId());
            mapId.setStationId(station.getStationId());
            RecRulesStationMap rsMap = new RecRulesStationMap(mapId, rule,
                    station);
            ruleStationMapSet.add(rsMap);
        }

    }

    /**
     * Method to maintain the rule program map list
     * 
     * @param rule
     * @param programIds
     */
    private void updateRuleProgramMap(RecordingRules rule, String[] programIds) {
        Set<RecRulesProgramMap> ruleProgramMapSet = rule
                .getRecRulesProgramMaps();
        Iterator<RecRulesProgramMap> ruleProgramMapIterator = ruleProgramMapSet
                .iterator();

        while (ruleProgramMapIterator.hasNext()) {
            RecRulesProgramMap ruleProgramMap = ruleProgramMapIterator.next();
            String programId = ruleProgramMap.getProgram().getProgramId();

            int index = ArrayUtils.indexOf(programIds, programId);
            if (index == -1) {
                // Program not in the list & remove from set
                ruleProgramMapIterator.remove();
            } else {
                programIds = (String[]) ArrayUtils.remove(programIds, index);
            }
        }

        List<Program> programList = RCSDaoFactory.getDaoFactory()
                .getRecordingRulesDao()
                .getObjectsListByParamValues(Program.class, "programId",
                        programIds);
        for (Program program : programList) {
            RecRulesProgramMapId mapId = new RecRulesProgramMapId();
            mapId.setRuleId(rule.getRuleId());
            mapId.setProgramId(program.getProgramId());
            RecRulesProgramMap rpMap = new RecRulesProgramMap(mapId, rule,
                    program);

            ruleProgramMapSet.add(rpMap);
        }
    }

    /**
     * Method to maintain the rule series map list
     * 
     * @param rule
     * @param seriesIds
     */
    private void updateRuleSeriesMap(RecordingRules rule, String[] seriesIds) {
        Set<RecRulesSeriesMap> ruleSeriesMapSet = rule.getRecRulesSeriesMaps();
        Iterator<RecRulesSeriesMap> ruleSeriesMapIterator = ruleSeriesMapSet
                .iterator();

        while (ruleSeriesMapIterator.hasNext()) {
            RecRulesSeriesMap ruleSeriesMap = ruleSeriesMapIterator.next();
            String seriesId = ruleSeriesMap.getSeries().getSeriesId();

            int index = ArrayUtils.indexOf(seriesIds, seriesId);
            if (index == -1) {
                // Series not in the list & remove from set
                ruleSeriesMapIterator.remove();
            } else {
                seriesIds = (String[]) ArrayUtils.remove(seriesIds, index);
            }
        }

        List<Series> seriesList = RCSDaoFactory.getDaoFactory()
                .getRecordingRulesDao()
                .getObjectsListByParamValues(Series.class, "seriesId",
                        seriesIds);
        for (Series series : seriesList) {
            RecRulesSeriesMapId mapId = new RecRulesSeriesMapId();
            mapId.setRuleId(rule.getRuleId());
            mapId.setSeriesId(series.getSeriesId());
            RecRulesSeriesMap rsMap = new RecRulesSeriesMap(mapId, rule, series);
            ruleSeriesMapSet.add(rsMap);
        }

    }

    /**
     * Method to manage the auto approve field values
     * 
     * @param rule
     * @param ruleForm
     */
    private void updateRuleAutoApproveFieldsMap(RecordingRules rule,
            RecordingRulesForm ruleForm) {
        // If not field selected then meaning the auto approve filter values
        // are filtered out.
        if (StringUtils.isNotBlank(ruleForm.getAutoApproveFieldId())) {
            Set<RecRulesAutoApproveField> autoApproveFieldsSet = rule
                    .getAutoApproveFields();
            // Long.parseLong throws NumberFormatException if the field id is not numeric. A blank
            // id skips this whole block, so the stored fields stay unchanged.
            EntityMapping entityMapping = getHelperFactory()
                    .getEntityMappingHelper().getEntityMapping(
                            Long.parseLong(ruleForm.getAutoApproveFieldId()));
            List<String> valuesList = ruleForm.getEPGFieldValues(entityMapping);

            boolean found = false;
            boolean removed = false;
            Long id = null;
            RecRulesAutoApproveField autoApproveField = null;
            String value = "";
            Iterator<RecRulesAutoApproveField> autoApproveFieldsIterator = autoApproveFieldsSet
                    .iterator();
            while (autoApproveFieldsIterator.hasNext()) {
                found = false;
                removed = false;
                autoApproveField = autoApproveFieldsIterator.next();
                id = autoApproveField.getEntityMapping().getMappingId();
                // The form's operator is set on every stored field, including fields that are
                // removed further down.
                autoApproveField.setCompareOperator(ruleForm
                        .getAutoApproveFieldOperator());

                // id is a Long compared with a long, so it is unboxed and compared by value. A
                // field whose mapping id is null would throw here. Fields of any other mapping are
                // removed.
                if (id != Long.parseLong(ruleForm.getAutoApproveFieldId())) {
                    autoApproveFieldsIterator.remove();
                    removed = true;
                } else {
                    // Different value of the field.
                    for (Iterator iterator = valuesList.iterator(); iterator
                            .hasNext();) {
                        value = (String) iterator.next();
                        // Submitted values are trimmed before the compare, but stored values are
                        // not. Every submitted copy equal to the stored value is taken out of the
                        // list, so only new values remain for the loop below.
                        if (value.trim()
                                .equals(autoApproveField.getValue())) {
                            // already present in the list so just remove from
                            // the
                            // list so it wont be added more times.
                            found = true;
                            iterator.remove();

                        }
                    }
                }

                // A stored value of the selected field that is no longer submitted is removed.
                // Example: stored {A, B}, submitted [A, " C"] keeps A, removes B and adds C.
                if ((found == false) && (removed == false)) {
                    // values not in the list and to be removed
                    autoApproveFieldsIterator.remove();
                }
            }

            // Lookup above to update the value and compare operators
            // completed
            // now new values as compare to an existing pairs of field and
            // values
            // added to the set

            for (String value2 : valuesList) {
                RecRulesAutoApproveField field = new RecRulesAutoApproveField();
                field.setEntityMapping(entityMapping);
                field.setRule(rule);
                field.setValue(value2.trim());
                field.setCompareOperator(ruleForm
                        .getAutoApproveFieldOperator());
                autoApproveFieldsSet.add(field);
            }
        }

    }

    /**
     * This function will update the trial use field and their content values in
     * the session. Later a merge action will be performed on all the trial use
     * fields set in the rule.
     */
    @Override
    public void updateTrialUseFieldsInRule(HttpServletRequest request,
            RecordingRules rule, RecordingRulesForm rulesForm) {
        TrialUseFieldHelper trialUseHelper = getHelperFactory()
                .getTrialUseFieldHelper();
        // The session cache is refreshed from the form before it is read, so the merge and the
        // loop below work on the submitted values.
        trialUseHelper.updateTrialUseFieldsInCache(rulesForm, request);
        String cacheId = rulesForm.getTrialUseCacheId();
        TrialUseSesionCache trialUseCache = trialUseHelper
                .getTrialUseSesionCache(cacheId, request);
        // Now set the trial use fields to the new rule being create

        Set<RecRulesTrialUseFields> recTrialUseFieldSet = rule
                .getTrialUseFields();
        trialUseCache.mergeTrialUseFields(recTrialUseFieldSet);
        List<TrialUseFieldSummary> trialUseSummaryList = trialUseCache.getTrialUseList();

        Iterator<TrialUseFieldSummary> trialUseIterator = trialUseSummaryList.iterator();
        while (trialUseIterator.hasNext()) {

            // Every summary still in the cache list after the merge is added to the rule as a new
            // trial-use field.
            TrialUseFieldSummary trialUseFieldSummary = trialUseIterator.next();
            RecRulesTrialUseFields recTrialUseField = new RecRulesTrialUseFields(
                    trialUseFieldSummary, rule);
            recTrialUseFieldSet.add(recTrialUseField);
        }
    }

    /**
     * Method to create a recording rule data with defaults options when 'New
     * Rule' is clicked.
     * 
     * @return
     * @throws RCSException
     */
    @Override
    public RecordingRules createRecordingRuleWithInitialData()
            throws RCSException {
        // The rule is only built here, not persisted. Its metadata model is filled from the
        // configuration settings.
        RecordingRules rule = new RecordingRules();

        MetadataModel metadataModel = new MetadataModel();
        metadataModel.populateMetadataModelFromRCSConfigSettings();
        rule.setMetadataModel(metadataModel);

        return rule;
    }

    /**
     * Method to check whether a rule exists with same name
     * 
     * @param ruleId
     * @param name
     * @return Returns a boolean (true or false) if a rule exist with the
     *         provided name
     */
    @Override
    public boolean isRuleExists(long ruleId, String name) throws RCSException {
        return RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                .isRuleExists(ruleId, name);
    }

    /**
     * Method to delete all provided recording rules from the RCS
     * 
     * @param ruleIds
     *            Array of rule IDs
     * @return Returns List of Strings (recording rule names) for which deletion
     *         failed
     * @throws LockNotObtainedException
     */
    @Override
    public List<String> deleteRecordingRules(long[] ruleIds)
            throws RCSException, LockNotObtainedException {
        List<String> deletionFailedRules = new ArrayList<String>(3);
        RecordingRules rule = null;

        // A null array deletes nothing and returns an empty list.
        if (ruleIds != null) {
            // Commits the work already pending, so each rule below is deleted in a transaction of
            // its own. A failure then rolls back only that rule.
            getHelperFactory().getHibernateHelper().commit();
            try {
                for (int i = 0, length = ruleIds.length; i < length; i++) {
                    Transaction tx = getHelperFactory().getHibernateHelper()
                            .getSession().beginTransaction();
                    boolean isLocked = false;
                    rule = null;

                    try {
                        LOG.debug("Deleting Rule:" + ruleIds[i] + " Started");
                        tx.begin();
                        rule = getRecordingRule(ruleIds[i]);
                        // The lock is taken after the rule is loaded and before the delete. The
                        // finally block releases it only if it was obtained.
                        isLocked = RCSDaoFactory
                                .getDaoFactory()
                                .getRecordingRulesDao()
                                .acquireResourceLock(
                                        RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK,
                                        0);
                        getDaoFactory().getRecordingRulesDao().delete(rule);
                        tx.commit();
                        LOG.debug("Deleting Rule:" + ruleIds[i] + " Completed");
                    } catch (RuntimeException re) {
                        tx.rollback();
                        deletionFailedRules.add(rule != null ? rule.getName()
                                : String.valueOf(ruleIds[i]));
                        LOG.debug("Deleting Rule:" + ruleIds[i]
                                + " Failed.  Reason is -->" + re);
                    } finally {
                        if (isLocked) {
                            RCSDaoFactory
                                    .getDaoFactory()
                                    .getRecordingRulesDao()
                                    .releaseResourceLock(
                                            RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK);
                        }
                    }
                }
            } catch (RuntimeException re) {
                LOG.error("Error while deleting rules", re);
            }
        }
        return deletionFailedRules;
    }

    /**
     * This method is used to get count of all auto approve rule
     * 
     * @return
     */
    public int getAutoApproveRuleCount() {
        return RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                .getAutoApproveRuleCount();
    }

    /**
     * This method is used to get count of all the rules
     * 
     * @return
     */
    public int getRuleCount() {
        return RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                .getRuleCount();
    }

    /**
     * Deletes excluded RM mappings by rmId
     * 
     * @param rmId
     * @throws RCSException
     */
    void deleteExcludedRM(Long rmId) throws RCSException {
        try {
            RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                    .deleteExcludedRM(rmId);
        } catch (Exception ex) {
            // Any failure, including a runtime exception, reaches the caller as RCSException.
            throw new RCSException(ex);
        }
    }

    /**
     * This method is used to find out whether a rule is associated with the
     * rm
     * 
     * @param rmId
     * @return
     */
    public boolean isRuleExistsForRm(Long rmId) {
        return RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                .isRuleExistsForRm(rmId);
    }

    /**
     * Processes the active auto-approve rules, holding the recordables and
     * recordings resource lock
     * 
     * @param parentHasLock
     *            if this is enabled, then no new lock is obtained as its
     *            assumed the parent has done the lock
     * @param timeForTrylock
     *            time to wait for the lock if it is not available
     * @throws RCSException
     * @throws LockNotObtainedException
     */
    public void processRules(boolean parentHasLock, int timeForTrylock)
            throws RCSException, LockNotObtainedException {
        boolean isLocked = false;
        try {
            // The lock is taken only when the caller does not already hold it.
            if (!parentHasLock) {
                isLocked = acquireRecordablesRecordingsResourceLock(timeForTrylock);
            }
            processRules();
        } finally {
            // Releases only a lock taken by this call. A lock held by the caller is left for the
            // caller to release.
            if (isLocked) {
                releaseRecordablesRecordingsResourceLock();
            }

        }
    }

    /**
     * Processes all active auto-approve rules in order of creation date and
     * logs the start and end of the processing in the activity log. On failure
     * an SNMP trap is sent.
     * 
     * @throws RCSException
     */
    public void processRules() throws RCSException {
        List<RecordingRules> rules = null;
        try {
            RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                    .logAutoApproveRulesProcessingStart();
            rules = RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                    .getActiveAutoApproveRulesSortedByCreateDate();

            // Rules run in the order returned by the DAO, sorted by creation date, so earlier
            // rules are processed first.
            for (RecordingRules rule : rules) {
                processRule(rule);
            }
            RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                    .logAutoApproveRulesProcessingEnd();
        } catch (Exception ex) {
            SNMPAgentLogger.getInstance().logTrap(
                    SNMPAgentLogger.RULES_EXECUTION_FAILED,
                    19,
                    CommonUtils.getMessage("RULES_EXECUTION_FAILED"),
                    ((ex.getCause() != null) ? ex.getCause()
                            .getLocalizedMessage() : CommonUtils.getMessage("RULES_EXECUTION_FAILED")));
            throw new RCSException(ex);
        }
    }

    /**
     * The function creates recordings for the recordables without recordings
     * and updates the deleted recordings of the recordables w.r.t the rule
     * criteria. Recordings violating the right boundaries are logged in the
     * Activity Log instead of being created.
     * 
     * @param rule
     * @throws RCSException
     */
    public void processRuleIteratively(RecordingRules rule)
            throws RCSException {
        // These are the rights for which there are no recordings
        Calendar autoAprroveWindowEnd = RCSHelperFactory.getHelperFactory()
                .getConfigSettingHelper().getAutoApproveWindowEnd();
        // First pass: recordables up to the auto-approve window end that have no recording get a
        // new one.
        List<RecordableRightsMap> recordablesForNewRecordings = RCSDaoFactory
                .getDaoFactory().getRecordingRulesDao()
                .findRecordablesWithNoRecordings(rule, autoAprroveWindowEnd);
        Recording newRecording = null;
        for (RecordableRightsMap recordable : recordablesForNewRecordings) {

            newRecording = RCSHelperFactory.getHelperFactory()
                    .getRecordingHelper().createRecording(recordable, rule);

            // A recording that breaks the rights window is only logged. It is never saved or
            // dispatched.
            if (isAdjustedStartEndTimeInvalid(recordable, newRecording)) {
                RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                        .logRecordingViolationOfRightBoundaries(recordable,
                                rule);
                continue;
            }

            createRecordingRelatedData(recordable, newRecording, rule);
        }

        // These are the rights with deleted recordings
        List<RecordableRightsMap> recordablesForExistingRecordings = RCSDaoFactory
                .getDaoFactory().getRecordingRulesDao()
                .findRecordablesWithDeletedRecordings(rule, autoAprroveWindowEnd);

        for (RecordableRightsMap recordable : recordablesForExistingRecordings) {

            newRecording = RCSHelperFactory.getHelperFactory()
                    .getRecordingHelper()
                    .updateExistingRecording(recordable, rule);

            if (isAdjustedStartEndTimeInvalid(recordable, newRecording)) {
                RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                        .logRecordingViolationOfRightBoundaries(recordable,
                                rule);
                continue;
            }
            createRecordingRelatedData(recordable, newRecording, rule);
        }
        getSession().flush();
    }

    /**
     * This function is used to automatically approve the recordings based on
     * the rule
     * 
     * @param rule
     * @throws RCSException
     */
    public void processRule(RecordingRules rule) throws RCSException {
        RCSHelperFactory.getHelperFactory().getRecordingHelper()
                    .autoApproveRecordings(rule);
        // Writes this rule's changes to the database before the next rule in the loop is
        // processed.
        getSession().flush();
    }

    /**
     * This function return true if adjusted starttime is less than effective
     * start data or adjusted end time is greater than the effective end date
     * 
     * @param recordable
     * @param newRecording
     * @return
     */
    private boolean isAdjustedStartEndTimeInvalid(RecordableRightsMap recordable,
            Recording newRecording) {
        // Both bounds are inclusive. Example: with rights valid 10:00 to 12:00, a recording from
        // 10:00 to 12:00 is valid, while 09:59 to 12:00 or 10:00 to 12:01 is not.
        return newRecording.getAdjustedStartTime().compareTo(recordable.getRight().getEffectiveStartDate()) < 0
                || newRecording.getAdjustedEndTime().compareTo(recordable.getRight().getEffectiveEndDate()) > 0;
    }

    /**
     * This function save the recording and sends message to queue also make an
     * entry OF recording creation in alarmActivity log
     * 
     * @param recordable
     * @param newRecording
     * @param rule
     * @throws RCSException
     */
    protected void createRecordingRelatedData(RecordableRightsMap recordable,
            Recording newRecording, RecordingRules rule) throws RCSException {
        // The save comes first, so if it throws, no queue message is sent and no activity entry is
        // logged.
        RCSDaoFactory.getDaoFactory().getRecordingRulesDao().save(newRecording);

        RCSHelperFactory
                .getHelperFactory()
                .getRecordingQueueHelper()
                .dispatchNewRecordingRequest(newRecording,
                        recordable.getRight());

        RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                .logRecordingCreation(newRecording, recordable, rule);
    }

}

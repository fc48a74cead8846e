package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.RecordingRulesForm;
import com.sysavio.tstv.rcs.model.RecordingRules;

import java.io.Serializable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for reading, creating, updating and deleting recording rules. It extends Serializable,
 * so every implementation and all of its instance fields must be serializable, or serialization
 * fails at runtime. The paged getRecordingRules and getAllRecordingRulesCount both take rmIdList;
 * pass the same list to both so the count describes the same rules as the pages. The update
 * methods return whether the RM needs contacting and can throw LockNotObtainedException, so
 * callers must handle both.
 */
public interface IRecordingRulesHelper extends Serializable {
	
	
	/**
	 * Returns matching recording rules
	 * @param pgInfo
	 * @param rmIdList
	 * @return
	 * @throws RCSException
	 */
	public List<RecordingRules> getRecordingRules(PaginationInfo pgInfo, List<Long> rmIdList) throws RCSException;

	/**
	 * returns count of recording rules
	 * @param rmIdList
	 * @return
	 * @throws RCSException
	 */
	public int getAllRecordingRulesCount(List<Long> rmIdList) throws RCSException;
	
	/**
	 * Creates a new recording rule.
	 * @param rule
	 */
	public void createRecordingRule(RecordingRules rule) throws RCSException ;
	

	/**
	 * Just returns an empty Recording rule  with blank state.
	 * @return RecordingRules
	 * @throws RCSException
	 */
	public RecordingRules createRecordingRuleWithInitialData() throws RCSException;
	
	/**
	 * Inserts or updates a RecordingRules object
	 * Assumes that all of the RecordingRules' relations are already valid and setup.
	 * @param toUpdate
	 * @return boolean - indicates if the associated RM should be contacted or not
	 * @throws RCSException
	 */
	public boolean updateRecordingRule(RecordingRules toUpdate )throws RCSException,LockNotObtainedException;


	/**
	 * Returns a RecordingRules object by Id
	 * @param ruleId
	 * @return
	 * @throws RCSException
	 */
	public RecordingRules getRecordingRule(long ruleId) throws RCSException;

	
	/**
	 * Updates the RecordingRules GenreIds, PrimetimeWindowIds, and recording priority data.
	 * @param rule
	 * @param rfForm
	 * @param rmCountIncreased
	 * @return boolean indicating if the associated RM should be contacted or not
	 * @throws RCSException
	 * @throws LockNotObtainedException 
	 */
	public boolean updateRuleMappingsData(
			RecordingRules rule, RecordingRulesForm rfForm, boolean rmCountIncreased) throws RCSException,LockNotObtainedException;
	
	/**
	 * Returns boolean value of rule by the given rule name and Rm id ,if rule exists
	 */
	public boolean isRuleExists(long rmId,String rule ) throws RCSException;

	/**
	 * Deletes a Recording rule and related list of records from rcs database and sends delete request to RM. 
	 * @param ruleIds rule Ids
	 * @return list of failure messages
	 * @throws RCSException , LockNotObtainedException
	 */
	public List<String> deleteRecordingRules(long ruleIds[])
			throws RCSException, LockNotObtainedException ;
	
	/**
	 * Update the using trial periods fields in recording rule.
	 * @param request
	 * @param rule
	 * @param rulesForm
	 */
	public void updateTrialUseFieldsInRule(HttpServletRequest request, RecordingRules rule, RecordingRulesForm rulesForm);
}

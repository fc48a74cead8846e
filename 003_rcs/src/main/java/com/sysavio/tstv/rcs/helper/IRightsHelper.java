package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dto.ContractSummary;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.RightsForm;
import com.sysavio.tstv.rcs.model.Right;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for rights and their mappings. Unlike IRecordingRulesHelper, it does not extend
 * Serializable. Each paged list method has a matching count method that takes the same
 * PaginationInfo. Pass the same arguments to both so the total agrees with the pages. deleteRights
 * and updateRightMappingsData throw LockNotObtainedException when the rm lock is held elsewhere.
 */
public interface IRightsHelper  {
	
	
	
	/**
	 * Retrieves a list of rights based on requested contract Id and Rm Id
	 * @param rmId
	 * @param contractId
	 * @param paginationInfo has information of total size, start index, during pagination 
	 * @return List<Right>
	 * @throws RCSException
	 */
	List<Right> searchRights(long rmId, long contractId,PaginationInfo paginationInfo, List<Long> rmIdList) throws RCSException;
	
	
	/**
	 * Gives Total results size across paginated results.
	 * @param rmId
	 * @param contractId
	 * @param paginationInfo
	 * @param rmIdList
	 * @return
	 * @throws RCSException
	 */
	public long searchRightsCount(long rmId, long contractId,PaginationInfo paginationInfo, List<Long> rmIdList) throws RCSException;
	


	/**
	 * Returns a list of active ContractSummary objects for a specified CopyrightHolderId.
	 * 
	 * @param copyrightHolderId
	 * @return
	 * @throws RCSException
	 */
	public List<ContractSummary> getActiveContractSummaryListByCopyrightHolder(long copyrightHolderId) throws RCSException;
	

	/**
	 * Returns a list of non-deleted ContractSummary objects for a specified CopyrightHolderId.
	 * 
	 * @param copyrightHolderId
	 * @return
	 * @throws RCSException
	 */
	public List<ContractSummary> getNonDeletedContractSummaryListByCopyrightHolder(long copyrightHolderId) throws RCSException;

	
	/**
	 * Performs some business logic pre-checks then inserts the right in the db.
	 * Any business rules that need to be checked before inserting a right in the db need to be done here.
	 * @param right
	 * @throws RCSException
	 */
	public void createRight(Right right) throws RCSException;
	

	/** Accepts an updated Right object and calls the appropriate service and db methods. 
	 * @param updatedRight
	 * @throws RCSException
	 */
	public void updateRight(Right updatedRight) throws RCSException;


	/**
	 * The id is a boxed Long, unlike the primitive long ids taken by the other lookups here.
	 */
	public Right getRight(Long id)throws RCSException;

	
	/**
	 * Just returns an empty right  with blank state
	 */
	public Right createRightWithInitialData() throws RCSException;


	/**
	 * Returns boolean value of a given right name by the Rm iD
	 */
	public  boolean isRightExists(long rmId, String right) throws RCSException;


	/**
	 * Returns True if there exists a right by the given name and ID
	 */
	public boolean isRightExists(String copyrightHolderName, long rightId)
	throws RCSException;


	/**
	 * Deletes the right with the given id.
	 * @param rightId
	 * @throws RCSException
	 */
	
	public void deleteRight(long rightId) throws RCSException;


	/** Deletes the rights with the given ids.
	 * @param rightIds
	 * @return List<Long>
	 * @throws RCSException
	 * @throws LockNotObtainedException if the rm lock cannot be obtained
	 */
	public List<Long> deleteRights(long rightIds[]) throws RCSException, LockNotObtainedException;
	

	/**
	* @param updatedRight A right object with an id of an existing record in the Rights table
	* @param rtiRestriction
	* @param vodRestriction
	* @param qcRestriction
	* @param licensedChannelIds channel IDs associated with this right
	* @param channelGroupIds channel group IDs associated with this right
	* @param rmCountIncreased
	* @return boolean indicating whether the RM associated with this right needs to be updated or not
	* @throws RCSException
	* @throws LockNotObtainedException if the rm lock cannot be obtained
	*/
	public boolean updateRightMappingsData(Right updatedRight, String[] rtiRestriction, String[] vodRestriction,
			String[] qcRestriction, Long[] licensedChannelIds, Long[] channelGroupIds, boolean rmCountIncreased) throws RCSException, LockNotObtainedException;


	/**
	* Updates the playback window restrictions of the right.
	* 
	* @param updatedRight A right object with an id of an existing record in the Rights table
	* @param settings rti/vod/qc play back windows
	* @param rtiZoneNames
	* @param rtiZoneSettingCounts
	* @param applicationName
	* @throws RCSException
	*/
	public void updatePlayBackWindowRestrictions(Right updatedRight,
			HashMap <String, Object> settings, String[] rtiZoneNames, 
			String[] rtiZoneSettingCounts, String[] applicationName) throws RCSException;


	/**
	 * Returns one page of rights for a contract; getRightsByContractCount gives the total for the
	 * same contract.
	 */
	public List<Right> getRightsByContract(long cid, PaginationInfo pgInfo)
	throws RCSException;


	/**
	 * Returns one page across all rights; getAllRightsCount gives the total.
	 */
	public List<Right> getAllRights(PaginationInfo pgInfo) throws RCSException;


	public List<Right> getRightsByCopyrightHolder(long CopyrightId, PaginationInfo pgInfo)
	throws RCSException;


	/**
	 * Returns the total behind getRightsByContract for the same cid.
	 */
	public long getRightsByContractCount(long cid, PaginationInfo pgInfo)
	throws RCSException;


	/**
	 * Returns the total behind getAllRights.
	 */
	public long getAllRightsCount( PaginationInfo pgInfo) throws RCSException;


	/**
	 * Returns the total behind getRightsByCopyrightHolder for the same id.
	 */
	public long getRightsByCopyrightHolderCount(long CopyrightId, PaginationInfo pgInfo)
	throws RCSException;


	/**
	 * Given a RM id this method cleans up the Excluded RM mapping for the right.
	 * 
	 * @param rmId RmId of the RM which is being deleted/outofservice/deregistered
	 * 
	 */
	
	public void deleteExcludedRM(long rmId) throws RCSException;

	/**
	 * returns a map of right ids and right names for the given ids 
	 * 
	 */
	  public  Map<Long,String> getRightNames(long rmIds[]) throws RCSException;

	
	/**
	 * Checks if current or future recordings exist for the given right
	 * 
	 */
	  public boolean areCurrentOrFutureRecordingsExist(long rightId) 
	    throws RCSException;

	  
	  /**
	   * Update the using trial periods fields in right.
	   * @param request
	   * @param right
	   * @param rightsForm
	   */
	  public void updateTrialUseFieldsInRight(HttpServletRequest request, Right right, RightsForm rightsForm);
}

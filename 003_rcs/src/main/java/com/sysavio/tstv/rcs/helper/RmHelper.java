/*
 * Manages RM records for the application: it reads them through RmDao, soft-deletes them, saves
 * and updates them, and pushes each change to the remote RM as Castor-marshalled XML. A save or
 * update first writes to the database, flushes the Hibernate session and refreshes RMCache. Only
 * then, and only when the RM is requested online, forced to reset or (for updates) asked to
 * propagate, does it build the downstream configuration and send it through
 * RCSRMCommunicationManager. If that send fails, the record's requested state is set to offline
 * and committed, and the caller gets an exception with a resource-bundle message. Mirror RMs
 * follow the same path through their own DAO save call, and their channels come from the parent
 * RM's lineups.
 */
package com.sysavio.tstv.rcs.helper;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RmDao;
import com.sysavio.tstv.rcs.dto.MaintenanceWindowDto;
import com.sysavio.tstv.rcs.dto.RmSummary;
import com.sysavio.tstv.rcs.dto.StationSummary;
import com.sysavio.tstv.rcs.exceptions.LicenseException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.exceptions.RMForceOfflineException;
import com.sysavio.tstv.rcs.form.RMConfigForm;
import com.sysavio.tstv.rcs.form.RmOptionItemVO;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.AdiXmlSite;
import com.sysavio.tstv.rcs.model.MaintenanceWindow;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.RmLineup;
import com.sysavio.tstv.rcs.model.Rtc;
import com.sysavio.tstv.rcs.model.RtcPool;
import com.sysavio.tstv.rcs.model.UserExt;
import com.sysavio.tstv.rcs.user.UserArmPlugIn;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.RCSRMCommunicationManager;
import com.sysavio.tstv.rcs.util.RMCache;
import com.sysavio.tstv.rcsrminterface.message.config.Config;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigDelete;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigUpdate;
import com.sysavio.tstv.rcsrminterface.message.config.Configuration;
import com.sysavio.tstv.rcsrminterface.message.config.helper.RMConfigHelper;
import com.sysavio.tstv.rcsrminterface.model.Channel;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.RTC;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class RmHelper extends BaseHelper {

	/**
	 * Shared logger for the class; its name hides the commons-logging Log type inside this class,
	 * so every Log.xxx call here goes to this instance.
	 */
	private static final Log Log = LogFactory.getLog(RmHelper.class);
    /**
     * License property whose value is the largest number of RMs allowed; isRmLicenseLimitReached
     * treats an empty value as no limit.
     */
    private static final String MAX_RM_LICENSE = "RCS.MaxRms";
    /**
     * Filled lazily by getNeptuneLicenseManager on first use and reused after that by the same
     * helper instance.
     */
    private ILicenseManager neptuneLicenseManager;

	public RmHelper() {
		super();
	}

	
	public List<RmSummary> getRmSummaryList() throws RCSException {
		return RCSDaoFactory.getDaoFactory().getRmDao().getRmSummaryList();
	}

    public List<RmSummary> getRmSummaryList(List<Long> rmIdList) throws RCSException {
    	return RCSDaoFactory.getDaoFactory().getRmDao().getRmSummaryList(rmIdList);
	}
    
    public List<RmSummary> getRmSummaryList(String[] stationIds, List<Long> rmIds) throws RCSException {
    	return RCSDaoFactory.getDaoFactory().getRmDao().getRmSummaryList(stationIds, rmIds);
	}
    
	public void saveOrUpdateRm(Rm rm) throws RCSException {
		RCSDaoFactory.getDaoFactory().getRmDao().saveOrUpdate(rm);
	}

	public List<Rm> getRmsListByIds(Long[] rmIds) throws RCSException {
		return RCSDaoFactory.getDaoFactory().getRmDao().getRmsListByIds(rmIds);
	}


	/**
	 * Method to return the list of stations which are not covered in existing rms
	 */
	public List<StationSummary> getStationsNotInRmLineup(List<String> stationIdsList, List<Long> RmIdsList) throws RCSException {

		return RCSDaoFactory.getDaoFactory().getRmDao().getStationsNotInRmLineup(stationIdsList, RmIdsList);
	}
	
	/**
	 * Method to return the list of rms which are not covered by the given stations
	 */
	public List<RmSummary> getRmsNotCoveredByStations(List<Long> RmIdsList, List<String> stationIdsList) throws RCSException {

		return RCSDaoFactory.getDaoFactory().getRmDao().getRmsNotCoveredByStations(RmIdsList, stationIdsList);
	}
	
    /**
     * Method to fetch an unique rm record
     * @param rmId
     * @return
     * @throws RCSException
     */
    public Rm getRm(Long rmId) throws RCSException {
    	// Loads through the DAO's session by entity name instead of a DAO finder method, so the
    	// result comes straight from the session's load for that id.
    	return (Rm) RCSDaoFactory.getDaoFactory().getRmDao().getSession().load(Rm.class.getName(), rmId);
	}	
	
	/**
	 * public List<Rm> getAllRm()
	 * 
	 * @return
	 * @throws RCSException
	 */
	public List<Rm> getAllRm() throws RCSException {
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		return rmDAO.getAllRm();
	}

    
	/**
	 * Find a rm by its unique id
	 * 
	 * @param id
	 * @return Rm
	 */
	public Rm findById(java.lang.Long id) {
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		return rmDAO.findById(id);
	}

	/**
	 * Function to check if the give rm name is already present in database
	 */
	public boolean isRmExists(long rmId, String name) throws RCSException {
		return RCSDaoFactory.getDaoFactory().getRmDao().isRmExists(rmId, name);
	}
	/**
	 * Get a list of RmOptionItem value objects Each value object represents an
	 * Rm
	 * 
	 * @param userId
	 * @return List<RmOptionItemVO>
	 * @throws RCSException
	 */
	public List<RmOptionItemVO> getRmOptionItemsList(Long userId)
			throws RCSException {
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		return rmDAO.getRmOptionItemsList(userId);
	}

	/**
	 * public List<RmOptionItemVO> getMirrorRmOptionItemVOsList(Long primaryRmId)
	 * Gets the mirror RMs that are mirrorring the primary RM
	 * 
	 * @param primaryRmId
	 * @return List<RmOptionItemVO>
	 * @throws RCSException
	 */
	public List<RmOptionItemVO> getMirrorRmOptionItemVOsList(Long primaryRmId)
			throws RCSException {
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		return rmDAO.getMirrorRmOptionItemVOsList(primaryRmId);
	}

	public List<RmSummary> getActiveRmSummaryList() throws RCSException {
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		return rmDAO.getActiveRmSummaryList();
	}

	public List<Rm> getAllMirrorRms(Long primaryRmId) throws RCSException {
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		return rmDAO.getAllMirrorRms(primaryRmId);
	}

	/**
	 * Order matters here: the soft delete is flushed and the cache entry removed before the remote
	 * delete is tried. A failure downstream therefore leaves the RM marked deleted locally, and
	 * the exception still reaches the caller.
	 */
	public void deleteRm(Rm rm) throws com.sysavio.tstv.rcs.exceptions.RCSException, Exception {
    	deleteRmLocally(rm);
        getHibernateHelper().getSession().flush();
        RMCache.getInstance().removeRm(rm);
        try {
        	// Only RMs whose configuration was once sent downstream get a delete message; an RM
        	// that was never sent is only removed locally.
        	if(rm.isSentToRm()==true)
        		deleteRmDownstream(rm);
        } catch (Exception e) {
        	Log.debug("Got exception while deleting rm downstream.", e);
    	    Log.debug(e.getLocalizedMessage());
    	    // The exception is logged at debug level only and then rethrown unchanged, so the
    	    // caller decides how to report it.
    	    throw e;
        }
	}

	/**
	 * Same sequence as deleteRm, but the record is saved through saveMirrorRm on the DAO.
	 */
	public void deleteMirrorRm(Rm rm) throws com.sysavio.tstv.rcs.exceptions.RCSException, Exception {
    	deleteMirrorRmLocally(rm);
        getHibernateHelper().getSession().flush();
        RMCache.getInstance().removeRm(rm);
        try {
        	if(rm.isSentToRm() == true) {
        		deleteRmDownstream(rm);
        	}
        } catch (Exception e) {
        	Log.debug("Got exception while deleting rm downstream.", e);
    	    Log.debug(e.getLocalizedMessage());
    	    throw e;
        }
	}
	
	/**
	 * Removes the RM locally and from RMCache without flushing and without contacting the remote
	 * RM. Use it when the remote side can't be reached or must be skipped.
	 */
	public void forceDeleteRm(Rm rm) throws com.sysavio.tstv.rcs.exceptions.RCSException, Exception {
    	deleteRmLocally(rm);
        RMCache.getInstance().removeRm(rm);
	}

	/**
	 * Mirror counterpart of forceDeleteRm: the local soft delete and the cache removal, with no
	 * remote message.
	 */
	public void forceDeleteMirrorRm(Rm rm) throws com.sysavio.tstv.rcs.exceptions.RCSException, Exception {
    	deleteMirrorRmLocally(rm);
        RMCache.getInstance().removeRm(rm);
	}

	/**
	 * Clears the RM from the rights, recording-rule and still-image exclusion lists first, then
	 * marks the record deleted instead of removing the row.
	 */
	private void deleteRmLocally(Rm rm) throws com.sysavio.tstv.rcs.exceptions.RCSException, Exception {
		RCSHelperFactory.getHelperFactory().getRightsHelper().deleteExcludedRM(rm.getRmId());
		RCSHelperFactory.getHelperFactory().getRecordingRulesHelper().deleteExcludedRM(rm.getRmId());
		RCSHelperFactory.getHelperFactory().getStillImageRepositoryHelper().deleteExcludedRM(rm.getRmId());
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		// Soft delete: the row stays in the database with its deleted flag set to TRUE.
		rm.setIsDeleted(Boolean.TRUE);
		rmDAO.saveRm(rm);
	}

	/**
	 * Same cleanup as deleteRmLocally; only the final DAO call differs (saveMirrorRm).
	 */
	private void deleteMirrorRmLocally(Rm rm) throws com.sysavio.tstv.rcs.exceptions.RCSException, Exception {
		
		RCSHelperFactory.getHelperFactory().getRightsHelper().deleteExcludedRM(rm.getRmId());
		RCSHelperFactory.getHelperFactory().getRecordingRulesHelper().deleteExcludedRM(rm.getRmId());
		RCSHelperFactory.getHelperFactory().getStillImageRepositoryHelper().deleteExcludedRM(rm.getRmId());
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		rm.setIsDeleted(Boolean.TRUE);
		rmDAO.saveMirrorRm(rm);
	}

	/**
	 * Updates the rm and, when requested online, forced to reset or asked to propagate,
	 * sends its configuration to the remote RM
	 * @throws RCSException 
	 */
	public void updateRm(Rm rm, RMConfigForm rmConfigForm, boolean propagateToDownstream) throws RCSException, Exception {
        // The update is flushed and the cache refreshed before any remote send, so the local
        // change stands even when the downstream call fails.
        RmDao rmDAO = getDaoFactory().getRmDao();
        rmDAO.update(rm);
        getHibernateHelper().getSession().flush();
        RMCache.getInstance().addRm(rm);
        // Example: an RM requested offline with forceReset false and propagateToDownstream false
        // is only saved locally; setting any one of the three sends the configuration downstream.
        if(rm.isRequestedStateOnline() || propagateToDownstream || rm.getForceReset()) {

        	try {
        		saveRmDownstream(rm);
        	} catch(RCSException rcsEx) {
        		updateRmLocally(rm, rmConfigForm);
        		Log.error("Got exception while updating rm downstream.", rcsEx);
        		throw rcsEx;
        	} catch (Exception e) {
        		updateRmLocally(rm, rmConfigForm, e);
        	}
        }
        // Reached only when no send was needed or the send succeeded.
        getHibernateHelper().getSession().flush();
    }

    /**
	 * Updates the mirror rm and, when requested online, forced to reset or asked to propagate,
	 * sends its configuration to the remote mirror RM
	 * @throws RCSException 
	 */
	public void updateMirrorRm(Rm rm, RMConfigForm rmConfigForm, boolean propagateToDownstream) throws RCSException, Exception {
        // Mirror counterpart of updateRm: same conditions and error handling, but the remote
        // message is built by saveMirrorRmDownstream.
        RmDao rmDAO = getDaoFactory().getRmDao();
        rmDAO.update(rm);
        getHibernateHelper().getSession().flush();
        RMCache.getInstance().addRm(rm);

        if(rm.isRequestedStateOnline() || propagateToDownstream || rm.getForceReset()) {
        	try {
        		saveMirrorRmDownstream(rm);
        	} catch(RCSException rcsEx) {
        		updateMirrorRmLocally(rm, rmConfigForm);
        		Log.error("Got exception while updating rm downstream.", rcsEx);
        		throw rcsEx;
        	} catch (Exception e) {
        		updateMirrorRmLocally(rm, rmConfigForm, e);
        	}
        }
        getHibernateHelper().getSession().flush();
    }
	
	/**
	 * Updates the RM requested state to offline and throws RM force offline exception
	 * @param rm
	 * @param rmConfigForm
	 * @param ex
	 * @throws RMForceOfflineException
	 * @throws RCSException 
	 */
	private void updateRmLocally (Rm rm, RMConfigForm rmConfigForm, Exception ex)  throws RMForceOfflineException, RCSException {
		
		// The offline state is committed before the exception is thrown, so it persists even
		// though this method ends by throwing.
		updateRmLocally(rm, rmConfigForm);
			
	    // The message starts with the cause's text, or an empty string when that is null, and the
	    // configured failure note is appended with no separator.
	    StringBuffer msgBuffer = new StringBuffer(StringUtils.defaultString(ex.getLocalizedMessage()));
	          	
		Log.error("Got exception while updating rm downstream.", ex);
		msgBuffer.append(ConfigReader.getResourceProperty("rmConfiguration.error.rmCommunicationFailed.savingOnRCSWithForceReqState"));
		
		// RMForceOfflineException tells callers that the RM was saved but forced to requested
		// state offline.
		throw new RMForceOfflineException(msgBuffer.toString());	
	}
	
	/**
	 * Sets requested state 0 (offline) on both the entity and the form, flushes and commits at
	 * once, so the offline state persists whatever the caller does next.
	 */
	private void updateRmLocally (Rm rm, RMConfigForm rmConfigForm) throws RCSException{
		
        RmDao rmDAO = getDaoFactory().getRmDao();
        rm.setRequestedState(0);
        rmDAO.update(rm);
        getHibernateHelper().getSession().flush();
        getHibernateHelper().commit();
        
        // The form is updated too, so a page redisplayed after the failure shows the RM as
        // offline.
        rmConfigForm.setReqState(0);
	    rmConfigForm.setReqState(0);
	}
	
	/**
	 * Updates the RM requested state to offline
	 * @param rm
	 * @param rmConfigForm
	 * @throws RCSException 
	 */
	private void updateMirrorRmLocally (Rm rm, RMConfigForm rmConfigForm) throws RCSException {
		
        // Sets requested state 0 on the entity, commits it, and updates the form's RM node field,
        // not reqState as the non-mirror version does.
        RmDao rmDAO = getDaoFactory().getRmDao();
        rm.setRequestedState(0);
        rmDAO.update(rm);
        getHibernateHelper().getSession().flush();
        getHibernateHelper().commit();
        
	    // Mirror forms carry the requested state in the RM node field, which is why this differs
	    // from updateRmLocally.
	    rmConfigForm.setRmNodeReqState(0);
	}
	
	/**
	 * Updates the RM requested state to offline and throws RM force offline exception
	 * @param rm
	 * @param rmConfigForm
	 * @param ex
	 * @throws RMForceOfflineException
	 * @throws RCSException 
	 */
	private void updateMirrorRmLocally (Rm rm, RMConfigForm rmConfigForm, Exception ex) throws RMForceOfflineException, RCSException {
		
	    // Commits the offline state first, then builds the error from the cause text plus the
	    // configured note, in the same way as updateRmLocally.
	    updateMirrorRmLocally(rm, rmConfigForm);
	    
	    StringBuffer msgBuffer = new StringBuffer(StringUtils.defaultString(ex.getLocalizedMessage()));
	    
		Log.error("Got exception while updating rm downstream.", ex);
		msgBuffer.append(ConfigReader.getResourceProperty("rmConfiguration.error.rmCommunicationFailed.savingOnRCSWithForceReqState"));
		
	    throw new RMForceOfflineException(msgBuffer.toString());	
	}
	
	
	/**
	 * Saves the rm and, when requested online or forced to reset, sends its configuration
	 * to the remote RM
	 * @throws RCSException 
	 */
	public void saveRm(Long userId, String userName, Rm rm, RMConfigForm rmConfigForm) throws com.sysavio.tstv.rcs.exceptions.RCSException, Exception {

		// A new RM always gets exactly one RTC pool, named after the RM; for an RM named "rm1" the
		// pool is "rm1_RTC_POOL".
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		RtcPool pool = new RtcPool();
		pool.setName(rm.getName() + "_RTC_POOL");
		pool.setRm(rm);

		Set<RtcPool> poolSet = new HashSet<RtcPool>();
		poolSet.add(pool);
		// This replaces any pool set already on the entity with the single new pool.
		rm.setRtcPools(poolSet);

		rmDAO.saveRm(rm);
		// Only non-mirror saves grant the RM to users with all-RM access and add it to the
		// creating user's exclusion lists; saveMirrorRm does neither.
		updateUsersWithAllRMAccess(userId, rm);
		addRmToExclusionList(userName, rm);
		// Flushed and cached before the downstream send, so the RM exists locally even if the send
		// fails.
		getHibernateHelper().getSession().flush();
		RMCache.getInstance().addRm(rm);

		// Unlike updateRm there is no propagate flag: the remote RM is contacted only when the RM
		// is requested online or forced to reset.
		if(rm.isRequestedStateOnline() || rm.getForceReset()) {
			try {
				saveRmDownstream(rm);
			} catch (IOException e) {
				StringBuffer msgBuffer = new StringBuffer(StringUtils.defaultString(e.getLocalizedMessage()));
				Log.error("Got exception while saving rm downstream.", e);

				// Example: an RM saved with forceReset true but requested and operational state
				// both offline falls to the else branch and gets the savingOnRCS message.
				if(rm.isOperationalStateOnline() || rm.isRequestedStateOnline()) {
					msgBuffer.append("\n").append(ConfigReader.getResourceProperty("rmConfiguration.error.rmCommunicationFailed.savingOnRCSWithForceReqState"));
				} else {
					Log.error("Unable to reach the remote RM");
					msgBuffer.append("\n").append(ConfigReader.getResourceProperty("rmConfiguration.error.rmCommunicationFailed.savingOnRCS"));
				}
				// The requested state is set offline and committed before the wrapping
				// RCSException is thrown.
				updateRmLocally(rm, rmConfigForm);
				throw new  RCSException(msgBuffer.toString());
			} catch (com.sysavio.tstv.rcs.exceptions.RCSException e) {
				throw e;
			} catch (Exception e) {
				StringBuffer msgBuffer = new StringBuffer(StringUtils.defaultString(e.getLocalizedMessage()));
				msgBuffer.append("\n").append(ConfigReader.getResourceProperty("rmConfiguration.error.rmCommunicationFailed.savingOnRCSWithForceReqState"));
				Log.error("Got exception while saving rm downstream.", e);
				updateRmLocally(rm, rmConfigForm);
				throw new  RCSException(msgBuffer.toString());
			}
		}
	}
	
    /**
	 * Saves the mirror rm and, when requested online or forced to reset, sends its configuration
	 * to the remote mirror RM
	 * @throws RCSException 
	 */
	public void saveMirrorRm(Long userId, String userName, Rm rm, RMConfigForm rmConfigForm) throws RCSException, Exception {
		
        // Same flow as saveRm with one pool named after the RM, but there are no user grants or
        // exclusion-list entries, and the send goes through saveMirrorRmDownstream.
        RmDao rmDAO = (RmDao) getDao(RmDao.class);
        
		RtcPool pool = new RtcPool();
		pool.setName(rm.getName() + "_RTC_POOL");
		pool.setRm(rm);

		Set<RtcPool> poolSet = new HashSet<RtcPool>();
		poolSet.add(pool);
		rm.setRtcPools(poolSet);

        rmDAO.saveMirrorRm(rm);
        getHibernateHelper().getSession().flush();
        RMCache.getInstance().addRm(rm);
	    // Contacts the remote mirror only when it is requested online or forced to reset;
	    // otherwise the save is local only.
	    if(rm.isRequestedStateOnline() || rm.getForceReset()) {
	    	try {
	    		saveMirrorRmDownstream(rm);
	    	} catch (IOException e) {
	    		StringBuffer msgBuffer = new StringBuffer(StringUtils.defaultString(e.getLocalizedMessage()));
	    		Log.error("Got exception while saving mirror rm downstream.", e);

				// The same state-based choice of message as in saveRm: the force-offline note when
				// either state is online, the plain note otherwise.
				if(rm.isOperationalStateOnline() || rm.isRequestedStateOnline()) {
					msgBuffer.append("\n").append(ConfigReader.getResourceProperty("rmConfiguration.error.rmCommunicationFailed.savingOnRCSWithForceReqState"));
				} else {
					Log.error("Unable to reach the remote mirror RM");
					msgBuffer.append("\n").append(ConfigReader.getResourceProperty("rmConfiguration.error.rmCommunicationFailed.savingOnRCS"));
				}
				
	  	    	updateMirrorRmLocally(rm, rmConfigForm);
				throw new  RCSException(msgBuffer.toString());
			} catch (com.sysavio.tstv.rcs.exceptions.RCSException e) {
	    		throw e;
			} catch (Exception e) {
	    		StringBuffer msgBuffer = new StringBuffer(StringUtils.defaultString(e.getLocalizedMessage()));
	    		msgBuffer.append("\n").append(ConfigReader.getResourceProperty("rmConfiguration.error.rmCommunicationFailed.savingOnRCSWithForceReqState"));
	    		Log.error("Got exception while saving mirror rm downstream.", e);
	  	    	updateMirrorRmLocally(rm, rmConfigForm);
				throw new  RCSException(msgBuffer.toString());
	    	}
	    }
    }
	

	
	/**
	 * public void updateUsersWithAllRMAccess(Long userId, Rm rm)
	 * <p>
	 * This method is invoked after creation of a new rm. It inserts the rm maps
	 * 
	 * for users with access to all rms and adds the rm to the given user's cache
	 * 
	 * when that user has access to all rms.
	 * 
	 * @param userId
	 * @param rm
	 * @throws RCSException
	 */
	public void updateUsersWithAllRMAccess(Long userId, Rm rm)
			throws RCSException {
		// First refreshes the RM maps of every all-access user, then updates the in-memory cache
		// of the acting user only.
		UserRmMapHelper userRmMapHelper = RCSHelperFactory.getHelperFactory()
		.getUserRmMapHelper();
		userRmMapHelper.insertAllRmMaps();
		
		UserExtHelper userExtHelper = RCSHelperFactory.getHelperFactory().getUserExtHelper();
		UserExt userExt = userExtHelper.getUserExt(userId);
		if(userExt.isAllRmAccess()){
			// Only the acting user's cache is updated here; the mappings for other all-access
			// users come from insertAllRmMaps above.
			UserArmPlugIn.AddRmToUsersCache(userId,	new RmSummary(rm.getRmId(),	rm.getName()));
		}
		
	}
	
	
	/**
	 * Return the total number of rms
	 * 
	 * @return
	 */
	public int getRmCount() {
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		return rmDAO.getRmCount();
	}
	
	/**
	 * Get the basic rm information from the name
	 * 
	 * @param name
	 * @return
	 */
	public Rm findByName(String name) {
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		return rmDAO.findByName(name);
	}
   
	/**
     * Method to delete the associated rm, channels from remote RM 
     * @param rm - DB object of the rm to be configured on RM
     */
    private void deleteRmDownstream(Rm rm) throws com.sysavio.tstv.rcs.exceptions.RCSException, MarshalException,
            ValidationException, IOException  {

		// A delete message needs only the RM id and type; no pools, channels or sites are sent.
		final RM remoteRm = new RM();
		remoteRm.setId(rm.getRmId());
        remoteRm.setRmType(rm.getRmType());

		// The ConfigDelete is wrapped in a Configuration, which is the root object marshalled to
		// XML.
		Config config = new ConfigDelete(); 	
		Configuration configuration = new Configuration();
		StringWriter sw = new StringWriter();

		config.setRm(remoteRm);

    	configuration.setConfigDelete(config);
		RMConfigHelper.getInstance().marshal(sw, configuration);
														        
    	StringBuffer xml = new StringBuffer();
    	xml.append(sw.toString());
    	Log.debug("XML CONFIG OBJECT: " + xml.toString());
    	
    	// Delete and update messages both go to the same remote path; the message body decides the
    	// action.
    	String relativeURL = "/RMWeb/RMConfig";
    	
    	// Sent through the delete-specific call of the communication manager, unlike the update
    	// path.
    	RCSRMCommunicationManager.getInstance().sendDeleteMessageDownstream(rm, relativeURL, xml);
    }

	/**
     * Method to save the associated rm, channels to remote RM 
     * @param rm - DB object of the rm to be configured on RM
	 * @throws MarshalException 
     */
    public void saveRmDownstream(Rm rm) throws com.sysavio.tstv.rcs.exceptions.RCSException, MarshalException,
            ValidationException, IOException  {

        Log.debug("RM NAME BEFORE: " + rm.getName());
		// The RM is reloaded by name, so the pushed configuration reflects the stored record and
		// its collections rather than the passed object; the passed rm is used only as the send
		// target.
		Rm rmByName = RCSHelperFactory.getHelperFactory().getRmHelper().findByName(rm.getName());
		// The one pool returned here supplies the pool id stamped on every channel and the single
		// Pool element sent downstream.
		RtcPool rtcPool = RCSHelperFactory.getHelperFactory().getRtcPoolHelper().getRtcPoolByRmId(rmByName.getRmId());
		Set<RmLineup> rmlineupSet = rmByName.getRmLineups();
		Set<RtcPool> rtcPoolSet = rmByName.getRtcPools();
		Set<AdiXmlSite> adiXmlSiteSet = rmByName.getAdiXmlSites();
		Set<MaintenanceWindow> maintenanceWindowSet = rmByName.getMaintenanceWindowSet();

		// Build order matters: channels and RTCs are built first because setPoolForDownstreamRm
		// nests both sets inside the single remote Pool.
		Set<Channel> remoteChannelSet =  setChannelsForDownstreamRm(rmlineupSet, rtcPool);
		// RTCs from every pool of the RM are collected, but they all end up under the one Pool
		// built next.
		Set<RTC> remoteRtcSet =  setRtcPoolForDownstreamRm(rtcPoolSet);
		Set<Pool> remotePoolSet =  setPoolForDownstreamRm(rtcPool, remoteChannelSet, remoteRtcSet);
		
		Set<com.sysavio.tstv.rcsrminterface.model.AdiXmlSite> remoteAdiXmlSite = getRemoteAdiXmlSite(adiXmlSiteSet);
		Set<com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow> remoteMaintenanceWindow = getRemoteMaintenanceWindow(maintenanceWindowSet);
		
		// Combines the record with the pool, ADI site and maintenance window sets into the RM
		// element of the message.
		RM remoteRm = setDownstreamRm(rmByName, remotePoolSet, remoteAdiXmlSite , remoteMaintenanceWindow);

		// Update messages use ConfigUpdate inside the same Configuration root used for deletes.
		Config config = new ConfigUpdate(); 	
		Configuration configuration = new Configuration();
		StringWriter sw = new StringWriter();

		config.setRm(remoteRm);

    	configuration.setConfigUpdate(config);
		RMConfigHelper.getInstance().marshal(sw, configuration);
														        
    	StringBuffer xml = new StringBuffer();
    	xml.append(sw.toString());
    	Log.debug("XML CONFIG OBJECT: " + xml.toString());
    	
    	String relativeURL = "/RMWeb/RMConfig";
    	
    	// The manager sends the XML to the remote RM described by rm; any failure comes back as
    	// one of the declared exceptions and is handled by saveRm or updateRm.
    	RCSRMCommunicationManager.getInstance().sendMessageDownstream(rm, relativeURL, xml);
    }

	
	
	/**
     * Method to save the associated mirror rm, channels to remote mirror RM 
     * @param rm - DB object of the rm to be configured on RM
	 * @throws MarshalException 
     */
    public void saveMirrorRmDownstream(Rm rm) throws com.sysavio.tstv.rcs.exceptions.RCSException, MarshalException,
            ValidationException, IOException  {
    	
        Log.debug("MIRROR RM NAME BEFORE: " + rm.getName());
		// Everything except the lineups is read from the mirror's own stored record, found by
		// name.
		Rm rmByName = RCSHelperFactory.getHelperFactory().getRmHelper().findByName(rm.getName());
		RtcPool rtcPool = RCSHelperFactory.getHelperFactory().getRtcPoolHelper().getRtcPoolByRmId(rmByName.getRmId());
		// A mirror carries its parent RM's channel lineups, so the parent must be set on the
		// mirror; the channels still get the mirror's own pool id.
		Set<RmLineup> rmlineupSet = rm.getParentRm().getRmLineups();
		Set<RtcPool> rtcPoolSet = rmByName.getRtcPools();
		Set<AdiXmlSite> adiXmlSiteSet = rmByName.getAdiXmlSites();
		Set<MaintenanceWindow> maintenanceWindowSet = rmByName.getMaintenanceWindowSet();

		Set<Channel> remoteChannelSet =  setChannelsForDownstreamRm(rmlineupSet, rtcPool);
		Set<RTC> remoteRtcSet =  setRtcPoolForDownstreamRm(rtcPoolSet);
		Set<Pool> remotePoolSet =  setPoolForDownstreamRm(rtcPool, remoteChannelSet, remoteRtcSet);
		
		Set<com.sysavio.tstv.rcsrminterface.model.AdiXmlSite> remoteAdiXmlSite = getRemoteAdiXmlSite(adiXmlSiteSet);
		Set<com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow> remoteMaintenanceWindow = getRemoteMaintenanceWindow(maintenanceWindowSet);
		
		RM remoteRm = setDownstreamRm(rmByName, remotePoolSet, remoteAdiXmlSite , remoteMaintenanceWindow);

		Config config = new ConfigUpdate(); 	
		Configuration configuration = new Configuration();
		StringWriter sw = new StringWriter();

		config.setRm(remoteRm);

    	configuration.setConfigUpdate(config);
		RMConfigHelper.getInstance().marshal(sw, configuration);
														        
    	StringBuffer xml = new StringBuffer();
    	xml.append(sw.toString());
    	Log.debug("XML CONFIG OBJECT: " + xml.toString());
    	
    	String relativeURL = "/RMWeb/RMConfig";
        
    	RCSRMCommunicationManager.getInstance().sendMessageDownstream(rm, relativeURL, xml);
    }
	

    /**
     * Converts a RCS type maintenance window to the RM form 
     * @param rm - DB object of the rm window config
     * @return RM form maintenance window
     */
	public com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow getRemoteMaintenanceWindow(Rm rm) {

		// Converts every window of the RM, then returns the first one the set iterator yields, or
		// null when the RM has none.
		Set<MaintenanceWindow> maintenanceWindowSet = rm.getMaintenanceWindowSet();
		Set<com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow> remoteMaintenanceWindow = getRemoteMaintenanceWindow(maintenanceWindowSet);
		Iterator<com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow> itr = remoteMaintenanceWindow.iterator();
		com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow rw = null;
		// The remote RM takes only one maintenance window; if several exist, the HashSet gives no
		// order, so which one is returned is not defined.
		if(itr.hasNext()) {
			rw = itr.next();
		}
		return rw;
	}
	
	/**
	 * @param maintenanceWindowSet
	 */
	private Set<com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow> getRemoteMaintenanceWindow(
			Set<MaintenanceWindow> maintenanceWindowSet) {
		// Copies the id, start time and duration of each window into the remote model; a null
		// input set gives an empty set, not null.
		com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow remoteMaintenanceWindow;
		Set<com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow> remoteMaintenanceWindowSet = new HashSet<com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow>();
		
		// The null guard lets RMs that never had windows still build a message.
		if(maintenanceWindowSet!= null) {
			for (Iterator<MaintenanceWindow> iter = maintenanceWindowSet.iterator(); iter.hasNext();) {
				MaintenanceWindow maintenanceWindow = iter.next();
				remoteMaintenanceWindow = new com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow(maintenanceWindow.getMaintenanceWindowId(), maintenanceWindow.getStartTime(), maintenanceWindow.getDuration());
				remoteMaintenanceWindowSet.add(remoteMaintenanceWindow);
			}
		}
		return remoteMaintenanceWindowSet;
	}
	/**
	 * @param adiXmlSiteSet
	 */
	private Set<com.sysavio.tstv.rcsrminterface.model.AdiXmlSite> getRemoteAdiXmlSite(
			Set<AdiXmlSite> adiXmlSiteSet) {
		// Copies each ADI site's id, owning RM id, name and URL; a null input set gives an empty
		// set.
		com.sysavio.tstv.rcsrminterface.model.AdiXmlSite remoteAdiXmlSite;
		Set<com.sysavio.tstv.rcsrminterface.model.AdiXmlSite> remoteAdiXmlSiteSet = new HashSet<com.sysavio.tstv.rcsrminterface.model.AdiXmlSite>();
		
		if(adiXmlSiteSet!= null) {
			for (Iterator<AdiXmlSite> iter = adiXmlSiteSet.iterator(); iter.hasNext();) {
				AdiXmlSite adiXmlSite = iter.next();
				remoteAdiXmlSite = new com.sysavio.tstv.rcsrminterface.model.AdiXmlSite(adiXmlSite.getAdiXmlSiteId(), adiXmlSite.getRm().getRmId(), adiXmlSite.getName(), adiXmlSite.getUrl());
				remoteAdiXmlSiteSet.add(remoteAdiXmlSite);
			}
		}
		return remoteAdiXmlSiteSet;
	}


	/**
	 * Builds the remote RM element from the record plus the prepared sets, adding the status URL
	 * that the remote RM uses to reach back to this server.
	 */
	private RM setDownstreamRm(Rm rm, Set<Pool> remotePoolSet, Set<com.sysavio.tstv.rcsrminterface.model.AdiXmlSite> remoteAdiXmlSite, Set<com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow> remoteMaintenanceWindow){

    	final RM remoteRm = new RM();
    	
        String hostname = ConfigSettingCache.getConfigSettingCache().getValue("hostname");
    	String port = ConfigSettingCache.getConfigSettingCache().getValue("port");
    	String rcsURL = ConfigReader.getConfigProperty("COMMUNICATION_PROTOCOL") + "://" + hostname + ":" + port + "/RCS/Status";

    	remoteRm.setIpAddress(rm.getIpAddress());
    	remoteRm.setId(rm.getRmId());
        remoteRm.setName(rm.getName());
        // The address sent is the one RMCache maps the stored IP to, and it replaces the raw IP
        // set a few lines above.
        remoteRm.setIpAddress(RMCache.getInstance().getMappedIPAddress(rm.getIpAddress()));
        // The port, export attempts, export interval and packager URL are all dereferenced here,
        // so each must be non-null on the record.
        remoteRm.setPort(rm.getPort().intValue());
        remoteRm.setBfsIpAddress(rm.getBackOfficeIpAddress());
        remoteRm.setBfsPort(rm.getBackOfficePort());
        remoteRm.setAdiExportAttempts(rm.getExportAttempts().intValue());
        remoteRm.setAdiExportAttemptInterval(rm.getExportAttemptsInterval().intValue());
    	remoteRm.setRcsUrl(rcsURL);
    	// The remote RM is told to keep running exactly when the requested state is online.
    	remoteRm.setKeepRunning((rm.isRequestedStateOnline()) ? true : false);
    	remoteRm.setPackagerUrl(rm.getPackagerUrl().toString());
    	remoteRm.setRmType(rm.getRmType());
    	remoteRm.setForceReset(rm.getForceReset());
    	remoteRm.setPreProvisioningInterval(rm.getPreProvisioningInterval());
    	remoteRm.setStartBlackout(rm.getStartBlackout());
    	remoteRm.setStopBlackout(rm.getStopBlackout());
    	remoteRm.setStopSupported(rm.getStopSupported());
    	remoteRm.setPoolSet(remotePoolSet);
    	remoteRm.setAdiXmlSites(remoteAdiXmlSite);
    	
    	// Only the first window the set yields is sent, or null when the set is empty, as in
    	// getRemoteMaintenanceWindow(Rm).
    	Iterator<com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow> itr = remoteMaintenanceWindow.iterator();
    	com.sysavio.tstv.rcsrminterface.model.MaintenanceWindow rw = null;
		if(itr.hasNext()) {
			rw = itr.next();
		}

    	remoteRm.setMaintenanceWindow(rw);
    	return remoteRm;
    }

	/**
	 * @param rtcPool
	 * @param remoteChannelSet
	 * @param remoteRtcSet
	 */
	private Set<Pool> setPoolForDownstreamRm(RtcPool rtcPool, Set<Channel> remoteChannelSet, Set<RTC> remoteRtcSet) {
		// Always returns a set with exactly one Pool, which carries every channel and RTC passed
		// in, whatever the number of local pools.
		Set<Pool> remotePoolSet = new HashSet<Pool>();
		Pool remotePool = new Pool();
		remotePool.setName(rtcPool.getName());
		remotePool.setId(rtcPool.getPoolId());
		remotePool.setRmId(rtcPool.getRm().getRmId());
		remotePool.setChannelSet(remoteChannelSet);
		remotePool.setRtcSet(remoteRtcSet);
		remotePoolSet.add(remotePool);
		return remotePoolSet;
	}

	/**
	 * @param rtcPoolSet
	 */
	private Set<RTC> setRtcPoolForDownstreamRm(Set<RtcPool> rtcPoolSet) {
		// Flattens the RTCs of every pool into one set; each RTC still records its own pool id and
		// RM id.
		Set<RTC> remoteRtcSet = new HashSet<RTC>();

		for (RtcPool rtcs : rtcPoolSet) {
			Set<Rtc> rtcSet = rtcs.getRtcs();
			for(Rtc rtc: rtcSet) {
				RTC remoteRtc = new RTC();
				remoteRtc.setId(rtc.getRtcId());
				remoteRtc.setName(rtc.getName());
				// Like the RM address, the RTC address is passed through RMCache's mapping before
				// it is sent.
				remoteRtc.setIpAddress(RMCache.getInstance().getMappedIPAddress(rtc.getIpAddress()));
				remoteRtc.setPort(new Long(rtc.getPort()).intValue());
				remoteRtc.setServiceName(rtc.getServiceName());
				remoteRtc.setCapacity(rtc.getCapacity().intValue());
				// Only requested state 1 means keep running; for example, state 0 or 2 sends
				// false.
				if(rtc.getRequestedState()==1) {
					remoteRtc.setKeepRunning(true);
				} else {
					remoteRtc.setKeepRunning(false);
				}
				remoteRtc.setPoolId(rtc.getRtcPool().getPoolId());
				remoteRtc.setRmId(rtc.getRtcPool().getRm().getRmId());
                remoteRtc.setDomain(rtc.getDomain());
                remoteRtc.setUserId(rtc.getUserId());
                // The password field gets the stored encrypted value, so no plain password is
                // built here.
                remoteRtc.setPassword(rtc.getEncryptedPassword());
				remoteRtcSet.add(remoteRtc);
			}
		}
		return remoteRtcSet;
	}

	/**
	 * @param rmlineupSet
	 * @param rtcPool
	 */
	private Set<Channel> setChannelsForDownstreamRm(Set<RmLineup> rmlineupSet, RtcPool rtcPool) {
		// Builds one Channel per lineup, using the station id as the channel id; every channel
		// gets the pool id of the given pool rather than one taken from the lineup.
		Channel channel;
		Set<Channel> channelSet = new HashSet<Channel>();
		for (RmLineup rmlineup : rmlineupSet) {
			channel = new Channel();
			channel.setId(rmlineup.getLineup().getStation().getStationId());
			channel.setName(rmlineup.getLineup().getStation().getStationName());
			channel.setMulticastIpAddress(rmlineup.getMulticastIpAddress());
			channel.setMulticastPort(rmlineup.getMulticastPort());
			// All four bitrate fields are unboxed here and must be non-null on every lineup.
			channel.setHdMaxBitrate(rmlineup.getHdMaxBitrate().intValue());
			channel.setHdMinBitrate(rmlineup.getHdMinBitrate().intValue());
			channel.setSdMaxBitrate(rmlineup.getSdMaxBitrate().intValue());
			channel.setSdMinBitrate(rmlineup.getSdMinBitrate().intValue());
			channel.setRmId(rmlineup.getRm().getRmId());
			channel.setPoolId(rtcPool.getPoolId());
			channel.setCallSign(rmlineup.getLineup().getStation().getCallSign());
			// A lineup without a location is sent as "Local".
			channel.setLocation((rmlineup.getLocation()==null)?"Local":rmlineup.getLocation());
			channel.setMediaType(rmlineup.getMediaType());
			channel.setManifestName(rmlineup.getManifestName());
			channel.setPublishPoint(rmlineup.getPublishPoint());
			channelSet.add(channel);
		}
		return channelSet;
	}
	

    /**
	 * Checks the RM IP and port
	 * 
	 * @param rmId
	 * @param rmIP
	 * @param rmPort
	 * @return boolean
	 */
	public boolean isIPPortExists(Long rmId, String rmIP, Long rmPort) {
		RmDao rmDAO = (RmDao) getDao(RmDao.class);
		return rmDAO.isIPPortExists(rmId, rmIP , rmPort);
	}
	
	/**
	 * A change from or to the L2V, CMI or CMI-ABR type is only allowed while the rm has no RTCs
	 */
	public boolean canChangeRMType(long rmId, String type) {
		// An id of 0 means the RM has not been saved yet, so any type is allowed.
		boolean retVal = true;
		if (rmId == 0) {
			return retVal;
		}

		try {

			Rm dbRm = RCSHelperFactory.getHelperFactory().getRmHelper().getRm(rmId);

			// The equality check is case-sensitive while the type checks ignore case; for example,
			// "l2v" against a stored "L2V" still counts as a change and goes on to the RTC check.
			if (!StringUtils.equals(type, dbRm.getRmType())) {
				// Example: stored "CMI" changed to "ABC" is restricted because one side is CMI;
				// stored "ABC" changed to "XYZ" is allowed even when RTCs exist.
				if ("L2V".equalsIgnoreCase(type) || "L2V".equalsIgnoreCase(dbRm.getRmType()) || 
							"CMI".equalsIgnoreCase(type) || "CMI".equalsIgnoreCase(dbRm.getRmType()) || 
							"CMI-ABR".equalsIgnoreCase(type) || "CMI-ABR".equalsIgnoreCase(dbRm.getRmType())) {
					Set<RtcPool> pools = dbRm.getRtcPools();
					for(RtcPool pool : pools) {
						// One pool with at least one RTC is enough to refuse the change.
						if (pool.getRtcs().size() > 0) {
							retVal = false;
							break;
						}
					}
				}
			}
		} catch (RCSException e) {
			// A failure to load the RM refuses the change instead of allowing it.
			Log.error("Encountered error while retrieving RM", e);
			retVal = false;
		}

		return retVal;
	}
	
	/**
	 * Checks if the license limit has been reached
	 * @param context
	 * @return
	 * @throws LicenseException
	 * @throws InvalidLicenseException
	 */
    public boolean isRmLicenseLimitReached(ServletContext context)
            throws LicenseException, InvalidLicenseException {

        // The license value is a string; it is read before the count, and both are read even when
        // no limit applies.
        String maxRmCount = getNeptuneLicenseManager()
                .getProperty(MAX_RM_LICENSE);

        int rmCount = getRmCount();

        // no limit when maxRmCount is empty in the license
        if (maxRmCount.isEmpty()) {
            return false;
        }

        // The limit counts as reached when the current count equals or exceeds it; for example,
        // with a limit of "5", 5 RMs returns true and 4 returns false. A value that is not a
        // number makes parseInt throw NumberFormatException.
        return (rmCount) >= (Integer.parseInt(maxRmCount));
    }
	
    private ILicenseManager getNeptuneLicenseManager() {
        // Looked up through InjectionUtil under the fixed name on the first call only; later calls
        // return the stored instance.
        if (neptuneLicenseManager == null) {
            neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance(
                    "cms/LicenseManager/local",
                    ILicenseManager.class);
        }
        return neptuneLicenseManager;
    }

	public Rm getRmByPoolId(Long poolId) {
		return getDaoFactory().getRmDao().getRmByPoolId( poolId );
	}
	
	/**
	 * An RM holds at most one maintenance window, so this either adds one, removes it, or updates
	 * it in place, depending on whether a window exists and whether the DTO has a start date.
	 */
	public void updateMaintenaceWindow(Rm rm, MaintenanceWindowDto windowDto) {
		getHelperFactory().getMaintenanceWindowHelper();
		
		Set<MaintenanceWindow> rmWindowSet = rm.getMaintenanceWindowSet();
		MaintenanceWindow rmWindow = null;
		
		// MW Maintenance Window can only have one set in the Maintenance Window list
		if (rmWindowSet != null && rmWindowSet.size() > 0)
		{
			// With a non-empty set, the first array element is taken as the current window.
			rmWindow = (MaintenanceWindow)rmWindowSet.toArray()[0];
		}
		
		// Set new Maintenance Window
		if (rmWindow == null && StringUtils.isBlank(windowDto.getStartDate()))
		{
			// do nothing there is no existing maintenanceWindow
			return;
		}
		else if (rmWindow == null && StringUtils.isNotBlank(windowDto.getStartDate()))
		{
			// new maintenanceWindow set values
			rmWindow = new MaintenanceWindow();
			// The new window gets its values from the DTO and is linked to the RM before it is
			// added to the RM's set.
			windowDto.updateMaintenanceWindow(rmWindow);
			rmWindow.setRm(rm);
			rmWindowSet.add(rmWindow);
		}
		
		// remove current Maintenance Window
		else if (rmWindow != null && StringUtils.isBlank(windowDto.getStartDate()))
		{
			// current maintenanceWindow remove Maintenance Window; 
			rmWindow.setRm(null);
			rmWindow = null;
			rmWindowSet.clear();
		}
		else
		{
			// current maintenanceWindow update Maintenance Window
			if (rmWindow == null) {
				rmWindow = new MaintenanceWindow();
			}
			// An existing window with a non-blank start date is updated in place from the DTO.
			windowDto.updateMaintenanceWindow(rmWindow);
		}
	}
	
	public boolean isRmOffline(Recording recording) {
		// Goes from the recording to its RTC pool and then to the pool's RM, so all three links
		// must be set.
		return isRmOffline( recording.getRtcPool().getRm() );
	}
	public boolean isRmOffline(long rtcPoolId) {
		return isRmOffline( getHelperFactory().getRmHelper().getRmByPoolId(rtcPoolId) );
	}
	public boolean isRmOffline(Rm rm) {
		// Offline when either state is 0; for example, operational 1 with requested 0 counts as
		// offline, and only 1 and 1 (or other non-zero pairs) count as online.
		return ((rm.getOperationalState().intValue() == 0) || (rm.getRequestedState().intValue() == 0));
	}
	
	/**
	 * Each list is updated in its own try block, so a failure on the rights list still lets the
	 * recording-rules list be updated; failures are logged and never reach the caller.
	 */
	public void addRmToExclusionList( String userName, Rm rm ) {
    	try{
    		RCSDaoFactory.getDaoFactory().getRightDao().addExcludedRM( userName, rm.getRmId());
    	} catch (Exception e) {
        	Log.error("User ("+userName+") unable to add rm ("+rm.getName()+") to rights exclusion list.", e);
        }
    	try{
    		RCSDaoFactory.getDaoFactory().getRecordingRulesDao().addExcludedRM( userName, rm.getRmId());
    	} catch (Exception e) {
        	Log.error("User ("+userName+") unable to add rm ("+rm.getName()+") to rules exclusion list.", e);
        }
    }

}

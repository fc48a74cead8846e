/*
 * Keeps RM lineup records (channel assignments to a resource manager) in step between the database
 * and the remote RM and its mirrors. Lookups and counts go straight to RmLineupDao. Save, update
 * and delete first write through the Hibernate session and flush, then build a Castor-marshalled
 * Configuration, ConfigUpdate or ConfigDelete, and post it to "/RMWeb/RMConfig": the primary RM
 * goes first, then each mirror. A downstream failure rolls back the current transaction and
 * surfaces as RCSException. Deletion also purges the channel's recordables while holding the
 * recordables resource lock.
 */
package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RmLineupDao;
import com.sysavio.tstv.rcs.dao.RtcPoolDao;
import com.sysavio.tstv.rcs.dto.RMLineupSummary;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.RmLineup;
import com.sysavio.tstv.rcs.model.RmLineupId;
import com.sysavio.tstv.rcs.model.RtcPool;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcs.util.RCSRMCommunicationManager;
import com.sysavio.tstv.rcsrminterface.message.config.Config;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigDelete;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigUpdate;
import com.sysavio.tstv.rcsrminterface.message.config.Configuration;
import com.sysavio.tstv.rcsrminterface.message.config.helper.RMConfigHelper;
import com.sysavio.tstv.rcsrminterface.model.Channel;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Session, transaction, DAO, helper factory and resource-lock access all come from BaseHelper.
 * Each method gets its DAO from RCSDaoFactory on every call, so this class holds no state of its
 * own apart from the logger.
 */
public class RmLineupHelper extends BaseHelper {
	private static final Log Log = LogFactory.getLog(RmLineupHelper.class);

	/**
	 * Returns every lineup row of one RM, unpaged; the paginated overload below returns one page
	 * instead.
	 */
	public List<RmLineup> findByRmId(Long rmId) {
		return RCSDaoFactory.getDaoFactory().getRmLineupDao().findByRmId(rmId);
	}
	
	public RmLineup findById(RmLineupId id) {
		return RCSDaoFactory.getDaoFactory().getRmLineupDao().findById(id);
	}

	
	/**
	 * Page bounds come from paginationInfo and are applied by the DAO; this method adds nothing on
	 * top.
	 */
	public List<RmLineup> findByRmId(Long rmId, PaginationInfo paginationInfo) {
		 return RCSDaoFactory.getDaoFactory().getRmLineupDao().findByRmId(rmId, paginationInfo);
	}
	
	/**
	 * Count for one RM, usually paired with the paginated finder to size the page list.
	 */
	public int getRmLineupCountByRmId(Long rmId) {
		return RCSDaoFactory.getDaoFactory().getRmLineupDao().getRmLineupCountByRmId(rmId);
    }
    
	/**
	 * Count over all RMs, with no filter.
	 */
	public int getRmLineupCount() {
		return RCSDaoFactory.getDaoFactory().getRmLineupDao().getRmLineupCount();
    }

	  // See whether any Rm Lineup exists for Multicast Port and Rm
    public boolean isRMLineupExistsForPort(Long multicastPort, Long rmId, String stationIdComaSeparated) {
		// The station ids go through as one comma-separated string, unchanged; this helper does no
		// splitting or checking.
		return RCSDaoFactory.getDaoFactory().getRmLineupDao().isRMLineupExistsForPort(multicastPort, rmId, stationIdComaSeparated);
	}
	
    /**
     * Persists new lineups and pushes them out. Each row is saved, the session is flushed, the
     * primary RM is sent one ConfigUpdate only if its requested state is online, then every online
     * mirror is updated. Because the rows are flushed before any message, a rollback after a
     * failed send undoes them in the same transaction.
     */
    public void saveRmLineup(Rm rm, List<RmLineup> rmLineupList) throws Exception, RCSException {
    	RmLineupDao lineupDao = RCSDaoFactory.getDaoFactory().getRmLineupDao();
		Iterator<RmLineup> lineupIterator = rmLineupList.iterator();
		while(lineupIterator.hasNext()) {
				RmLineup rmLineup = lineupIterator.next();	
				lineupDao.save(rmLineup);
		}
		// Flush sends the pending inserts to the database before any remote call, so a later
		// rollback has real SQL to undo and the new rows are written before the downstream calls.
		getHibernateHelper().getSession().flush();
		 //update RmLineup downstream
		if ( rm.isRequestedStateOnline() ) { 
			try {
				saveRmLineupDownstream(rmLineupList);
			} catch (Exception e) {
				Log.debug("Got exception while saving Channels downstream. Rolling back the transaction.");
				// Rollback happens before wrapping; only the localized message is kept, so the
				// original stack trace is not chained into the RCSException.
				getSession().getTransaction().rollback();
				throw new RCSException(e.getLocalizedMessage());
			} 
		}
		// Mirror RMs are handled after the primary RM. A failure here rolls back the transaction
		// and is rethrown as an RCSException.
		try {
			saveRmLinupForMirrors(rm, rmLineupList);
		} catch (Exception ex) {
			getSession().getTransaction().rollback();
			throw new RCSException(ex.getLocalizedMessage());
		}
	}
    
    /**
     * Sends the same lineup list to every mirror whose requested state is online. A null or empty
     * mirror set does nothing. The first failing mirror stops the loop, and later mirrors are not
     * sent anything. This method does not roll back; each caller does that in its own catch.
     */
    private void saveRmLinupForMirrors(Rm rm, List<RmLineup> rmLineupList )throws Exception, RCSException
    {
    	Set<Rm> mirrorRms= rm.getMirrorRm();
    	if ( mirrorRms != null && mirrorRms.size() > 0 ) {
    		for (Rm mirrorRm : mirrorRms) {

    			if ( mirrorRm.isRequestedStateOnline() ) { 
    				try {
    					saveMirrorRmLineupDownstream( mirrorRm, rmLineupList);
    				} catch (Exception e) {
    					Log.debug("Got exception while saving Channels downstream (Mirror RM). Rolling back the transaction.");
    					throw new RCSException(e.getLocalizedMessage());
    				}
    			}
    		}
    	}
    }
	
	/**
	 * Same sequence as the saving overload, but each row goes through the DAO's update instead of
	 * save. Primary push only when online, then mirrors, with rollback on either failure.
	 */
	public void updateRmLineup(Rm rm, List<RmLineup> rmLineupList) throws Exception, RCSException {
		RmLineupDao lineupDao = RCSDaoFactory.getDaoFactory().getRmLineupDao();
		Iterator<RmLineup> lineupIterator = rmLineupList.iterator();
    	while(lineupIterator.hasNext()) {
    			RmLineup rmLineup = lineupIterator.next();	
    			lineupDao.update(rmLineup);
    	}
    	getHibernateHelper().getSession().flush();
    	if (rm.isRequestedStateOnline()) {
    		try {
    			saveRmLineupDownstream(rmLineupList);
    		} catch (Exception e) {
    			Log.debug("Got exception while updating Channels downstream. Rolling back the transaction.");
    			getSession().getTransaction().rollback();
    			throw new RCSException(e.getLocalizedMessage());
    		}
    	}
    	try {
    		saveRmLinupForMirrors(rm, rmLineupList);
    	} catch (Exception ex) {
    		getSession().getTransaction().rollback();
    		throw new RCSException(ex.getLocalizedMessage());
    	}
	}
	
	/**
	 * Removes lineups from an RM. An empty set makes this a no-op. Order: detach from the RM's
	 * collection, purge recordables per station, save the RM and flush, then send one ConfigDelete
	 * per lineup to the primary and then to each mirror.
	 */
	public void deleteRmLineup(Rm rm, Set<RmLineup> rmLineupSet )throws RCSException, LockNotObtainedException{
		if(rmLineupSet.size()>0){
			// Detaching from rm.getRmLineups() before saveOrUpdateRm is what makes the persisted
			// RM drop these rows.
			rm.getRmLineups().removeAll(rmLineupSet);
			//Invoking method to delete recordables existing in rights for which channel is mapped/deleted to rmLineup
			for(RmLineup rmLineup: rmLineupSet){
				// Each call takes and releases the recordables lock on its own. A
				// LockNotObtainedException propagates straight out, before the RM is saved and
				// without a rollback here.
				removeRecordablesForDeletedChannel(rm.getRmId(),rmLineup.getLineup().getStation().getStationId());
				
			}
			
			// The flush after saveOrUpdateRm writes the removal before any downstream message is
			// attempted.
			RCSHelperFactory.getHelperFactory().getRmHelper().saveOrUpdateRm(rm);
    		getHibernateHelper().getSession().flush();
    		// send config update to deleted Rm
    		for (RmLineup rmLineup : rmLineupSet) {
				try {
					// Lineups never sent to the RM get no delete message. Each message names
					// exactly one channel, so three sent lineups produce three requests.
					if (rmLineup.isSentToRm() == true) {
						deleteRmLineupDownstream(rmLineup.getId());
					}
				} catch (Exception e) {
					Log.debug("Got exception while deleting Channels downstream. Rolling back the transaction.");
    				getSession().getTransaction().rollback();
    				throw new RCSException(e.getLocalizedMessage());
				}
			}
    		// Mirror deletes run as a nested loop, one message per mirror per sent lineup: 2
    		// mirrors and 3 sent lineups give 6 requests. A failure on any of them rolls back and
    		// stops the rest.
    		Set<Rm> mirrorRms= rm.getMirrorRm();
    		if ( mirrorRms != null && mirrorRms.size() > 0 ) {
    			for (Rm mirrorRm : mirrorRms) {

    				for (RmLineup rmLineup : rmLineupSet) {
    					try {
    						if (rmLineup.isSentToRm() == true) {
    							deleteMirrorRmLineupDownstream(mirrorRm, rmLineup.getId());
    						}
    					} catch (Exception e) {
    						Log.debug("Got exception while deleting Channels downstream (Mirror RM). Rolling back the transaction.");
    						getSession().getTransaction().rollback();
    						throw new RCSException(e.getLocalizedMessage());
    					}
    				}
    			}
    		}
		}
	}

	/**
	 * Overload with no RM argument. It saves through the DAO's saveRmLineup, flushes, and always
	 * pushes to the primary RM without checking its online state. An empty list does nothing. Both
	 * catch blocks here chain the cause into RCSException rather than keeping only the message.
	 */
	public void saveRmLineup(List<RmLineup> rmLineupList) throws RCSException {
		Rm primaryRm = null;
    	if(rmLineupList.size()>0){
    		Iterator<RmLineup> iter=rmLineupList.iterator();
    		while(iter.hasNext()){
    			RmLineup rmlineup=iter.next();
    			RCSDaoFactory.getDaoFactory().getRmLineupDao().saveRmLineup(rmlineup);
    			
    		}
    		getHibernateHelper().getSession().flush();
    		//update RmLineup downstream
			try {
				saveRmLineupDownstream(rmLineupList);
			} catch (Exception e) {
				Log.debug("Got exception while saving Channels downstrem. Rolling back the transaction.", e);
				getSession().getTransaction().rollback();
				throw new RCSException(e);
			} 
    		
			// The primary RM, whose mirrors are updated, is taken from the first lineup only, so
			// all lineups are expected to share that RM. A mirror failure rolls back and is
			// rethrown.
			primaryRm = rmLineupList.get(0).getRm();
			// A first lineup with no RM skips the mirror step, but the primary push above has
			// already been made.
			if ( primaryRm != null ) {
				try {
					
					saveRmLinupForMirrors(primaryRm, rmLineupList);
						
				}catch (Exception ex) {

					getSession().getTransaction().rollback();
					throw new RCSException(ex);
				}
			}
    	}
    }
	
	
	 /**
	  * Builds and sends a ConfigDelete for one lineup. The RM is loaded by the id's rmId and its
	  * RTC pool by the same id. The message holds one pool containing one channel whose id is the
	  * station id, the same key the update builders use for the channel id.
	  */
	 private void deleteRmLineupDownstream(RmLineupId id) throws RCSException, MarshalException, ValidationException,IOException {
	    	
	    	
	    	Long rmId = id.getRmId();
	    	Rm rm = RCSHelperFactory.getHelperFactory().getRmHelper().findById(rmId);
	    	
			
			RM remoteRm = new RM();	    	
								
			Set<Pool> poolSet = new HashSet<Pool>();  
			
			Pool pool = new Pool();
			
			Set<Channel> channelSet = new HashSet<Channel>();
			
			RtcPoolDao rtcPoolDao = (RtcPoolDao) getDao(RtcPoolDao.class);
			
			RtcPool rtcPool = rtcPoolDao.getRtcPoolByRmId(rmId);
			
			remoteRm.setId(rm.getRmId());	
			
			remoteRm.setRmType(rm.getRmType());
	    	       
		        	Channel channel = new Channel();

		        	channel.setId(id.getStationId());
		        	
		        	//Only the channel id identifies the channel to delete; the other fields carry placeholder values
		        	channel.setHdMaxBitrate(new Integer(1));
		        	channel.setHdMinBitrate(new Integer(1));
		        	channel.setSdMaxBitrate(new Integer(1));
		        	channel.setSdMinBitrate(new Integer(1));
		        	channel.setCallSign("");	        	
		        	channel.setLocation("");
		        	channel.setMediaType("");
		        	channel.setManifestName("");
		        	channel.setPublishPoint("");

		        	
		        	channelSet.add(channel);
		        
	    
		        pool.setId(rtcPool.getPoolId());
		        
				pool.setChannelSet(channelSet);
				
				poolSet.add(pool);		
	    	
			Config config = new ConfigDelete();
			
			config.setRm(remoteRm);
			
			config.getRm().setPoolSet(poolSet);
			 
			// The maintenance window is taken from RmHelper for the same RM and set on the RM that
			// the config carries.
			remoteRm.setMaintenanceWindow(getHelperFactory().getRmHelper().getRemoteMaintenanceWindow(rm));
			
			Configuration configuration = new Configuration();
			
			configuration.setConfigDelete(config);
			
			StringWriter sw = new StringWriter();
	    	
	        // Castor marshals the whole Configuration into the StringWriter; marshal and
	        // validation errors propagate to the caller, which rolls back.
	        RMConfigHelper.getInstance().marshal(sw,configuration);
	    	
	    	// The XML is copied into a StringBuffer, which is the form handed to the send call
	    	// below.
	    	StringBuffer xml = new StringBuffer();
	    	
	    	xml.append(sw.toString());
	    	
			Log.debug("XML CONFIG OBJECT: " + xml.toString());
			
			// Update and delete go to the same relative URL; the two paths differ only in which
			// send method of RCSRMCommunicationManager is called.
			String relativeURL = "/RMWeb/RMConfig";
			
			RCSRMCommunicationManager.getInstance().sendDeleteMessageDownstream(rm, relativeURL, xml);
	    }
	 
	 /**
	  * Mirror form of the delete builder. The id supplies only the station id, while RM id, RM
	  * type, pool and maintenance window all come from the mirror. No database lookup of the RM is
	  * needed.
	  */
	 private void deleteMirrorRmLineupDownstream(Rm mirrorRm, RmLineupId id) throws RCSException, MarshalException, ValidationException,IOException {
	    	
	    	
	    	
	    	Long rmId = mirrorRm.getRmId();
	    	
			
			RM remoteRm = new RM();	    	
								
			Set<Pool> poolSet = new HashSet<Pool>();  
			
			Pool pool = new Pool();
			
			Set<Channel> channelSet = new HashSet<Channel>();
			
			RtcPoolDao rtcPoolDao = (RtcPoolDao) getDao(RtcPoolDao.class);
			
			// The pool is looked up by the mirror's id, so the delete names the mirror's own pool,
			// not the primary's.
			RtcPool rtcPool = rtcPoolDao.getRtcPoolByRmId(rmId);
			
			remoteRm.setId(mirrorRm.getRmId());	
			
			remoteRm.setRmType(mirrorRm.getRmType());
	    	       
		        	Channel channel = new Channel();

		        	channel.setId(id.getStationId());
		        	
		        	//Only the channel id identifies the channel to delete; the other fields carry placeholder values
		        	channel.setHdMaxBitrate(new Integer(1));
		        	channel.setHdMinBitrate(new Integer(1));
		        	channel.setSdMaxBitrate(new Integer(1));
		        	channel.setSdMinBitrate(new Integer(1));
		        	channel.setCallSign("");	        	
		        	channel.setLocation("");
		        	channel.setMediaType("");
		        	channel.setManifestName("");
		        	channel.setPublishPoint("");

		        	
		        	channelSet.add(channel);
		        
	    
		        pool.setId(rtcPool.getPoolId());
		        
				pool.setChannelSet(channelSet);
				
				poolSet.add(pool);		
	    	
			Config config = new ConfigDelete();
			
			config.setRm(remoteRm);
			
			config.getRm().setPoolSet(poolSet);
			 
			remoteRm.setMaintenanceWindow(getHelperFactory().getRmHelper().getRemoteMaintenanceWindow(mirrorRm));
			
			Configuration configuration = new Configuration();
			
			configuration.setConfigDelete(config);
			
			StringWriter sw = new StringWriter();
	    	
	        RMConfigHelper.getInstance().marshal(sw,configuration);
	    	
	    	StringBuffer xml = new StringBuffer();
	    	
	    	xml.append(sw.toString());
	    	
			Log.debug("XML CONFIG OBJECT: " + xml.toString());
			
			String relativeURL = "/RMWeb/RMConfig";
			
			RCSRMCommunicationManager.getInstance().sendDeleteMessageDownstream(mirrorRm, relativeURL, xml);
	    }
		
		
		
	 /**
	  * Pushes one lineup as a ConfigUpdate with a single pool holding a single channel, addressed
	  * to the lineup's own RM.
	  */
	 public void saveRmLineupDownstream(RmLineup rmLineup) throws RCSException, MarshalException, ValidationException,IOException 
		{   
			Log.debug("Saving Downstream Channels for RMLINEUP ID : ");
	    	
			Config config = new ConfigUpdate();
			
			Set<Pool> poolSet = new HashSet<Pool>();  
			
			Pool pool = new Pool();
			
			Set<Channel> channelSet = new HashSet<Channel>();
			
			Rm rm = null;
			

				
					RtcPoolDao rtcPoolDao = (RtcPoolDao) getDao(RtcPoolDao.class);
					
					// Pool id comes from the RTC pool of the lineup's RM. The same id is set on
					// both the channel and the enclosing pool.
					RtcPool rtcPool = rtcPoolDao.getRtcPoolByRmId(rmLineup.getRm().getRmId());
										
					rm = rmLineup.getRm();
					
					RM remoteRm = new RM();
					
					remoteRm.setId(rm.getRmId());

					remoteRm.setRmType(rm.getRmType());
					
			        Channel channel = new Channel();
			        
		        	// The station id doubles as the channel id, which is the key the delete
		        	// messages later use to remove it.
		        	channel.setId(rmLineup.getLineup().getStation().getStationId());
		        	channel.setName(rmLineup.getLineup().getStation().getStationName());
		        	channel.setRmId(rmLineup.getRm().getRmId());
		        	channel.setPoolId(rtcPool.getPoolId());		        				        		        	
		        	channel.setMulticastIpAddress(rmLineup.getMulticastIpAddress());
		        	channel.setMulticastPort(rmLineup.getMulticastPort());
		        	// intValue() unboxes the stored bitrates, so a lineup with a null bitrate
		        	// throws NullPointerException here, before anything is marshalled or sent.
		        	channel.setSdMinBitrate(rmLineup.getSdMinBitrate().intValue());
		        	channel.setSdMaxBitrate(rmLineup.getSdMaxBitrate().intValue());
		        	channel.setHdMinBitrate(rmLineup.getHdMinBitrate().intValue());
		        	channel.setHdMaxBitrate(rmLineup.getHdMaxBitrate().intValue());
		        	channel.setCallSign(rmLineup.getLineup().getStation().getCallSign());
		        	// A lineup without a location is sent as "Local"; media type, manifest name
		        	// and publish point pass through as stored, nulls included.
		        	channel.setLocation(rmLineup.getLocation() == null ? "Local" : rmLineup.getLocation());
		        	channel.setMediaType(rmLineup.getMediaType());
		        	channel.setManifestName(rmLineup.getManifestName());
		        	channel.setPublishPoint(rmLineup.getPublishPoint());
		        	
		        	channelSet.add(channel);
		        
		 
			        pool.setId(rtcPool.getPoolId());
			        
					pool.setChannelSet(channelSet);
					
					poolSet.add(pool);					
					
					config.setRm(remoteRm);
	       
			remoteRm.setMaintenanceWindow(getHelperFactory().getRmHelper().getRemoteMaintenanceWindow(rm));
	            	 
			config.getRm().setPoolSet(poolSet);

			
			Configuration configuration = new Configuration();
			
			configuration.setConfigUpdate(config);
			
			StringWriter sw = new StringWriter();
	    	
	        RMConfigHelper.getInstance().marshal(sw,configuration);
	    	
	    	StringBuffer xml = new StringBuffer();
	    	
	    	xml.append(sw.toString());
	    	
			Log.debug("XML CONFIG OBJECT: " + xml.toString());
			
			String server = "/RMWeb/RMConfig";
			
			RCSRMCommunicationManager.getInstance().sendMessageDownstream( rm, server,xml);
			
			
		}
    
    /**
     * Pushes a whole list as one ConfigUpdate: every lineup becomes a channel in one shared pool.
     * Only one message is sent, to the RM of the last lineup processed.
     */
    public void saveRmLineupDownstream(List<RmLineup> rmLineupList) throws RCSException, MarshalException, ValidationException,IOException 
	{   
		Log.debug("Saving Downstream Channels for RMLINEUP ID : ");
    	
		Config config = new ConfigUpdate();
		
		Set<Pool> poolSet = new HashSet<Pool>();  
		
		Pool pool = new Pool();
		
		Set<Channel> channelSet = new HashSet<Channel>();
		
		Rm rm = null;
		
		RM remoteRm = null;
		
		if(rmLineupList.size()>0){
	    	Iterator<RmLineup> iter=rmLineupList.iterator();
	    	// On each pass a new RM is built and set on the config, replacing the previous one.
	    	// For lineups A then B, the message targets B's RM, while each channel keeps its own
	    	// lineup's rmId.
	    	while(iter.hasNext()){
	    		RmLineup rmLineup=iter.next();
				
				RtcPoolDao rtcPoolDao = (RtcPoolDao) getDao(RtcPoolDao.class);
				
				RtcPool rtcPool = rtcPoolDao.getRtcPoolByRmId(rmLineup.getRm().getRmId());
									
				rm = rmLineup.getRm();
				
				remoteRm = new RM();
				
				remoteRm.setId(rm.getRmId());

				remoteRm.setRmType(rm.getRmType());
				
		                Channel channel = new Channel();
		                
			        	channel.setId(rmLineup.getLineup().getStation().getStationId());
			        	channel.setName(rmLineup.getLineup().getStation().getStationName());
			        	channel.setRmId(rmLineup.getRm().getRmId());
			        	channel.setPoolId(rtcPool.getPoolId());		        				        		        	
			        	channel.setMulticastIpAddress(rmLineup.getMulticastIpAddress());
			        	channel.setMulticastPort(rmLineup.getMulticastPort());
			        	channel.setSdMinBitrate(rmLineup.getSdMinBitrate().intValue());
			        	channel.setSdMaxBitrate(rmLineup.getSdMaxBitrate().intValue());
			        	channel.setHdMinBitrate(rmLineup.getHdMinBitrate().intValue());
			        	channel.setHdMaxBitrate(rmLineup.getHdMaxBitrate().intValue());
			        	channel.setCallSign(rmLineup.getLineup().getStation().getCallSign());
			        	channel.setLocation(rmLineup.getLocation() == null ? "Local" : rmLineup.getLocation());
			        	channel.setMediaType(rmLineup.getMediaType());
			        	channel.setManifestName(rmLineup.getManifestName());
			        	channel.setPublishPoint(rmLineup.getPublishPoint());
			        	
			        	channelSet.add(channel);
			        
			 
				        // Only one Pool object exists. Its id is overwritten on each pass, so it
				        // ends with the last lineup's pool id, and the same instance is added to
				        // the set every time.
				        pool.setId(rtcPool.getPoolId());
				        
						pool.setChannelSet(channelSet);
						poolSet.add(pool);					
						
						config.setRm(remoteRm);
		}
			}
        
    	// Reads back the RM left on the config by the final pass, so the pool set and maintenance
    	// window attach to that one.
    	remoteRm = config.getRm();        
            	 
		remoteRm.setPoolSet(poolSet);
		
		// rm is the last lineup's RM, so the maintenance window matches the RM the message is
		// addressed to.
		remoteRm.setMaintenanceWindow(getHelperFactory().getRmHelper().getRemoteMaintenanceWindow(rm));

		
		Configuration configuration = new Configuration();
		
		configuration.setConfigUpdate(config);
		
		StringWriter sw = new StringWriter();
    	
        RMConfigHelper.getInstance().marshal(sw,configuration);
    	
    	StringBuffer xml = new StringBuffer();
    	
    	xml.append(sw.toString());
    	
		Log.debug("XML CONFIG OBJECT: " + xml.toString());
		
		String server = "/RMWeb/RMConfig";
		
		RCSRMCommunicationManager.getInstance().sendMessageDownstream( rm, server,xml);
		
		
	}
    
 /**
  * Mirror version of the list push. Channel data such as station, multicast address and port,
  * bitrates and names comes from each lineup, while the channel rmId, pool id, RM id and type come
  * from the mirror. All lineups land in the mirror's single pool.
  */
 public void saveMirrorRmLineupDownstream(Rm mirrorRm, List<RmLineup> rmLineupList) throws RCSException, MarshalException, ValidationException,IOException 
	{   
		Log.debug("Saving Downstream Channels for RMLINEUP ID : ");
    	
		Config config = new ConfigUpdate();
		
		Set<Pool> poolSet = new HashSet<Pool>();  
		
		Pool pool = new Pool();
		

		Set<Channel> channelSet = new HashSet<Channel>();
		
		
		
		if(rmLineupList.size()>0){
	    	Iterator<RmLineup> iter=rmLineupList.iterator();
	    	while(iter.hasNext()){
	    		RmLineup rmLineup=iter.next();
				
				RtcPoolDao rtcPoolDao = (RtcPoolDao) getDao(RtcPoolDao.class);
				
				// The lookup key is the mirror's id on every pass, so each iteration fetches the
				// same pool.
				RtcPool rtcPool = rtcPoolDao.getRtcPoolByRmId(mirrorRm.getRmId());
					

				RM remoteRm = new RM();
				
				remoteRm.setId(mirrorRm.getRmId());

				remoteRm.setRmType(mirrorRm.getRmType());
				
		                Channel channel = new Channel();
		                
			        	channel.setId(rmLineup.getLineup().getStation().getStationId());
			        	channel.setName(rmLineup.getLineup().getStation().getStationName());
			        	channel.setRmId(mirrorRm.getRmId());
			        	channel.setPoolId(rtcPool.getPoolId());		        				        		        	
			        	channel.setMulticastIpAddress(rmLineup.getMulticastIpAddress());
			        	channel.setMulticastPort(rmLineup.getMulticastPort());
			        	channel.setSdMinBitrate(rmLineup.getSdMinBitrate().intValue());
			        	channel.setSdMaxBitrate(rmLineup.getSdMaxBitrate().intValue());
			        	channel.setHdMinBitrate(rmLineup.getHdMinBitrate().intValue());
			        	channel.setHdMaxBitrate(rmLineup.getHdMaxBitrate().intValue());
			        	channel.setCallSign(rmLineup.getLineup().getStation().getCallSign());
			        	channel.setLocation(rmLineup.getLocation() == null ? "Local" : rmLineup.getLocation());
			        	channel.setMediaType(rmLineup.getMediaType());
			        	channel.setManifestName(rmLineup.getManifestName());
			        	channel.setPublishPoint(rmLineup.getPublishPoint());
			        	
			        	channelSet.add(channel);
			        
			 
				        pool.setId(rtcPool.getPoolId());
				       
				        
						pool.setChannelSet(channelSet);
					
						poolSet.add(pool);					
						
						// The RM is rebuilt each pass from the same mirror, so whichever is kept,
						// the target is the mirror.
						config.setRm(remoteRm);
		}
			}
		
		
    	// The RM read back from the config receives the pool set and the mirror's maintenance
    	// window before marshalling.
    	RM remoteRm = config.getRm();        
            	 
		remoteRm.setPoolSet(poolSet);
		
		remoteRm.setMaintenanceWindow(getHelperFactory().getRmHelper().getRemoteMaintenanceWindow(mirrorRm));

		
		Configuration configuration = new Configuration();
		
		configuration.setConfigUpdate(config);
		
		StringWriter sw = new StringWriter();
    	
        RMConfigHelper.getInstance().marshal(sw,configuration);
    	
    	StringBuffer xml = new StringBuffer();
    	
    	xml.append(sw.toString());
    	
		Log.debug("XML CONFIG OBJECT: " + xml.toString());
		
		String server = "/RMWeb/RMConfig";
		
		RCSRMCommunicationManager.getInstance().sendMessageDownstream( mirrorRm, server,xml);
		
		
	}
 /**
  * 
  * This method removes all the recordables in the rights for which the channel is mapped/deleted to RM Lineup
  * @param rmId
  * @param stationId
  * @throws RCSException 
  */
 public void removeRecordablesForDeletedChannel(long rmId,String stationId )throws RCSException, LockNotObtainedException {
	   // Starts false so that, if acquisition throws, the finally block does not release a lock
	   // this call never held.
	   boolean isLocked = false;
		
		try{
			// Takes the recordables resource lock before any deletion. The result decides whether
			// finally releases it; failure comes back as LockNotObtainedException.
			isLocked = this.acquireResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK,0);
			Log.info("Obtained Lock in class"+RmLineupHelper.class+"Method:removeRecordablesForDeletedChannel");
			
			// The DAO selects the rights-to-recordable mappings tied to this RM and station; an
			// empty list means nothing is deleted, but the lock is still taken and released.
			List<RecordableRightsMap> tobeDeletedRecordablesList=RCSDaoFactory.getDaoFactory().getRmLineupDao().findRecordablesForDeletedChannel(rmId, stationId);			
			
			for (RecordableRightsMap invalidRecordable : tobeDeletedRecordablesList) {		
				// Each mapping is removed through RightsHelper one at a time. An exception part
				// way leaves earlier deletions in the session and still releases the lock.
				RCSHelperFactory.getHelperFactory().getRightsHelper().deleteInvalidRecordable(invalidRecordable);
			}
			
		} 
		catch (LockNotObtainedException lne) {
			// Rethrown as is so callers such as deleteRmLineup can report the lock failure
			// separately from other RCSException errors.
			throw lne;
		}
		finally{
			// Release happens on both success and failure paths, guarded by isLocked.
			if (isLocked) { 
				this.releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK);
				Log.info("released Lock in class"+RmLineupHelper.class+"Method:removeRecordablesForDeletedChannel");
			}					
		}
 }

/**
 * Single-row lookup by RM id, station id and headend id, delegated whole to the DAO.
 */
public RmLineup getRmLineup(Long rmId,String stationId,String headendId) {
	
	return RCSDaoFactory.getDaoFactory().getRmLineupDao().getRmLineup(rmId,stationId,headendId);
}

/**
 * Loads the RM only to get its headend id, then lets the DAO check the summaries' channel numbers
 * within that RM and headend. The saveChannels flag and the returned list of Long come straight
 * from the DAO.
 */
public List<Long> validateForChannelNumberDuplicate(Long rmId,List<RMLineupSummary> rmlineupSummary,boolean saveChannels){	
	Rm rm =RCSHelperFactory.getHelperFactory().getRmHelper().findById(rmId);
	String headendId=rm.getHeadend().getHeadendId();	
	return RCSDaoFactory.getDaoFactory().getRmLineupDao().validateForChannelNumberDuplicate(rmId,headendId,rmlineupSummary, saveChannels);
}
}

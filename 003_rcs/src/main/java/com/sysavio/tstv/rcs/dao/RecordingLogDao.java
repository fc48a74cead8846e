/*
 * Writes and reads RecordingLog rows, the log messages attached to recordings. Plain Hibernate
 * wrappers handle single rows; each logs any runtime failure and rethrows it. A paged, sorted
 * lookup returns one recording's messages, and a separate count gives the total that pagination
 * needs. Two native INSERT ... SELECT statements add one message row per recording listed in a
 * work table, auto_approved_recording or invalid_recordable_rights_map. Those work tables must be
 * filled beforehand, since these methods only read them. The new rows take their ids from
 * recording_log_seq and the audit user 'System'.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.model.RecordingLog;
import com.sysavio.tstv.rcs.query.QueryBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;

/**
 * Data access object for RecordingLog table.
 */
public class RecordingLogDao extends BaseDao  {

    private static final Log log = LogFactory.getLog(RecordingLogDao.class);


    /**
     * Persists RecordingLog object to RecordingLog table.
     * @param transientInstance object to be persisted.
     */
    public void persist(RecordingLog transientInstance) {
        log.debug("persisting RecordingLog instance");
        try {
            getSession().persist(transientInstance);
            log.debug("persist successful");
        } catch (RuntimeException re) {
            log.error("persist failed", re);
            throw re;
        }
    }

    /**
     *  Saves or updates RecordingLog object in RecordingLog table.
     * @param instance object to be saved or updated.
     */
    public void attachDirty(RecordingLog instance) {
        log.debug("attaching dirty RecordingLog instance");
        try {
            getSession().saveOrUpdate(instance);
            log.debug("attach successful");
        } catch (RuntimeException re) {
            log.error("attach failed", re);
            throw re;
        }
    }

    /**
     * LockMode.NONE reattaches a detached instance without SQL, assuming its state still matches
     * the database; later changes are then tracked.
     */
    public void attachClean(RecordingLog instance) {
        log.debug("attaching clean RecordingLog instance");
        try {
            getSession().lock(instance, LockMode.NONE);
            log.debug("attach successful");
        } catch (RuntimeException re) {
            log.error("attach failed", re);
            throw re;
        }
    }

    /**
     * Deletes RecordingLog object from RecordingLog table.
     * @param persistentInstance object to be deleted.
     */
    public void delete(RecordingLog persistentInstance) {
        log.debug("deleting RecordingLog instance");
        try {
            getSession().delete(persistentInstance);
            log.debug("delete successful");
        } catch (RuntimeException re) {
            log.error("delete failed", re);
            throw re;
        }
    }

    /**
     * The session's managed copy is returned while the argument stays detached, so further edits
     * belong on the result.
     */
    public RecordingLog merge(RecordingLog detachedInstance) {
        log.debug("merging RecordingLog instance");
        try {
            RecordingLog result = (RecordingLog) getSession().merge(detachedInstance);
            log.debug("merge successful");
            return result;
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    /**
     *  Finds RecordingLog object in RecordingLog table by ID.
     * @param id of the object.
     * @return RecordingLog or null if not found.
     */
    public RecordingLog findById(BigDecimal id) {
        log.debug("getting RecordingLog instance with id: " + id);
        try {
            // get takes the BigDecimal key as given and returns null, not an exception, when no
            // row has it.
            RecordingLog instance = (RecordingLog) getSession().get(RecordingLog.class.getName(), id);
            if (instance == null) {
                log.debug("get successful, no instance found");
            } else {
                log.debug("get successful, instance found");
            }
            return instance;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Only non-null, non-identifier properties of the example take part, so an instance with every
     * property null matches every row.
     */
    public List<RecordingLog> findByExample(RecordingLog instance) {
        log.debug("finding RecordingLog instance by example");
        try {
            List<RecordingLog> results = (List<RecordingLog>)
            getSession()
                    .createCriteria(RecordingLog.class.getName())
                    .add(Example.create(instance))
                    .list();
            log.debug("find by example successful, result size: " + results.size());
            return results;
        } catch (RuntimeException re) {
            log.error("find by example failed", re);
            throw re;
        }
    }
    
    /**
     * Returns the recording log messages for given recording id from the database. 
     * This is a page wide query. If the page size is changed, provide the same amount each
     * time to ensure valid pagination info. A call to get the total count of records must also be made.
     * @param recordingId the recording id of the messages.
     * @param paginationInfo page size, starting index and sorting; may be null for all messages unsorted.
     * @return the subset list of the recording log messages
     */
    public List<RecordingLog> findByRecIdPoolId(long recordingId, PaginationInfo paginationInfo) {
        // Despite the pool in the method name, the query filters on recordingId alone.
        log.debug("find REcordingLog instances by RecordingId and PoolId");
        List<RecordingLog>  results = new ArrayList<RecordingLog>();
        try {
            StringBuilder hql = new StringBuilder();
            hql.append("select recordingLog from RecordingLog ");
            hql.append("recordingLog where recordingLog.recordingId = :recordingId");
            // With null pagination the query has no ordering and no row limits, so every message
            // comes back in database order.
            if(paginationInfo != null){
            	String sortField = paginationInfo.getSortCriterion();
            	// the sort field is put into the query, so only plain property paths are accepted
            	if(sortField == null || !sortField.matches("[A-Za-z_][A-Za-z0-9_.]*")){
            		sortField = "recordingLog.id";
            	}
                // The direction text comes from the inherited helper, which maps the pagination
                // sort direction into HQL.
                hql.append(" order by ").append(sortField).append(" ")
                .append(getSortDirectionString(paginationInfo.getSortDirection()));
            }
            Query query = getSession().createQuery(hql.toString());
            if(paginationInfo != null){
            	// With 20 results per page and a starting index of 40, rows 41 to 60 of the sorted
            	// result are returned.
            	query.setMaxResults(paginationInfo.getResultsPerPage());
            	query.setFirstResult(paginationInfo.getResultStartingIndex());
            }
            // The id is bound as a parameter, not concatenated into the HQL.
            query.setParameter("recordingId",recordingId);
            results = query.list();
            return results;
        }
        catch (RuntimeException re) {
            log.error("find by RecId and PoolId failed", re);
            throw re;
        }
    }

    /**
     * Returns the total number of recording log messages for given recording id.
     * @param recordingId the recording id of the messages.
     * @return the number of recording log messages
     */
    public int getTotalRecordCountByRecIdPoolId(long recordingId) {
        log.debug("get total Record Count by RecordingId and PoolId");
        try {
        	
        	// count(*) in HQL yields a single Long row, read below.
        	Query query = getSession().createQuery("select count(*) from RecordingLog recordingLog where recordingLog.recordingId = :recordingId");
            query.setParameter("recordingId",recordingId);
            List<Long> results = query.list();
            // Going through the string keeps the int return type; a count above Integer.MAX_VALUE
            // would make parseInt throw NumberFormatException.
            return Integer.parseInt(results.get(0).toString());
        }
        catch (RuntimeException re) {
            log.error("find by Record Count by RecId and PoolId failed", re);
            throw re;
        }
    }

    //create logs for new recordings

    public void createLogForNewRecordings(String logMessage)
    {
        // Adds one message row per joined row; a recording listed twice in auto_approved_recording
        // gets two messages, and recordings not listed get none.
        long startTime = logStart("createLogForNewRecordings");
        QueryBuilder q= new QueryBuilder();
        // The sequence call runs once per selected row, so every inserted message gets its own id.
        q.sql("insert into recording_log (                                                                              \n " +
              "	recording_log_id,                                                                                       \n " +
              "	recording_id,                                                                                           \n " +
              "	log_message,                                                                                            \n " +
              "	sub_component_status,                                                                                   \n " +
              "	sub_component_type,                                                                                     \n " +
              "	sub_component_id,                                                                                       \n " +
              "	created_by,                                                                                             \n " +
              "	updated_by,                                                                                             \n " +
              "	create_date,                                                                                            \n " +
              "	update_date                                                                                             \n " +
              ")                                                                                                        \n" +
              "select                                                                                                   \n " +
              "	nextval('recording_log_seq'),                                                                           \n " +
              "	recording.recording_id,                                                                                 \n " +
              "	:logMessage,                                                                                            \n " +
              "	null,                                                                                                   \n " +
              "	null,                                                                                                   \n " +
              "	null,                                                                                                   \n " +
              "	'System' as created_by,                                                                                 \n " +
              "	'System' as updated_by,                                                                                 \n " +
              "	current_timestamp as create_date,                                                                       \n " +
              "	current_timestamp as update_date                                                                        \n " +
              "from                                                                                                      \n " +
              "	recording                                                                                               \n " +
              "	inner join auto_approved_recording on (recording.recording_id = auto_approved_recording.recording_id)  \n ");
        // The same bound message text goes on every row this statement inserts.
        q.setParameter("logMessage",logMessage);
        // The inserted row count is not used.
        q.getSQLQuery().executeUpdate();
        logFinish("createLogForNewRecordings", startTime);
    }
    
    // invalid recordables and their recordings
    
    public void createLogForRecordingsOfInvalidRecordables(String logMessage)
    {
        // Logs recordings tied to invalid recordables; it must run before
        // cleanInvalidRecordablesTempTable empties the table it reads.
        long startTime = logStart("createLogForRecordingsOfInvalidRecordables");
        QueryBuilder q= new QueryBuilder();
        // The pool join gives each recording its rm, so a recording is logged when both its
        // schedule and its pool's rm match an invalid row, once for each such row.
        q.sql("insert into recording_log (                                 \n " +
              "	recording_log_id,                                         \n " +
              "	recording_id,                                             \n " +
              "	log_message,                                              \n " +
              "	sub_component_status,                                     \n " +
              "	sub_component_type,                                       \n " +
              "	sub_component_id,                                         \n " +
              "	created_by,                                               \n " +
              "	updated_by,                                               \n " +
              "	create_date,                                              \n " +
              "	update_date                                               \n " +
              ")                                                           \n" +
              "select                                                      \n " +
              "	nextval('recording_log_seq'),                             \n " +
              "	recording.recording_id,                                   \n " +
              "	:logMessage,                                              \n " +
              "	null,                                                     \n " +
              "	null,                                                     \n " +
              "	null,                                                     \n " +
              "	'System' as created_by,                                   \n " +
              "	'System' as updated_by,                                   \n " +
              "	current_timestamp as create_date,                         \n " +
              "	current_timestamp as update_date                          \n " +
              "from                                                        \n " +
              "	recording                                                 \n " +
              "	join rtc_pool on (recording.pool_id = rtc_pool.pool_id)   \n " +
              "	join invalid_recordable_rights_map recordable on (        \n " +
              "		recordable.schedule_id = recording.schedule_id AND    \n" +
              "		recordable.rm_id = rtc_pool.rm_id                     \n " +
              "	)                                                           ");
        // The message is bound, not concatenated, so its text needs no SQL escaping.
        q.setParameter("logMessage",logMessage);
        q.getSQLQuery().executeUpdate();
        logFinish("createLogForRecordingsOfInvalidRecordables", startTime);
    }
}

/*
 * Data-access methods for rows that link recordings to recording rules, keyed by a composite id.
 * The first seven methods pass one entity to the Hibernate session returned by getSession. Each
 * logs at debug level, and logs then rethrows any RuntimeException unchanged. The last two run
 * bulk native SQL through a QueryBuilder, working on the table directly rather than on loaded
 * entities, and time themselves with logStart and logFinish.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.RecordingRecRulesMap;
import com.sysavio.tstv.rcs.model.RecordingRecRulesMapId;
import com.sysavio.tstv.rcs.model.RecordingRules;
import com.sysavio.tstv.rcs.query.QueryBuilder;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.criterion.Example;

public class RecordingRecRulesMapDao extends BaseDao {
	private static final Log log = LogFactory.getLog(RecordingRecRulesMapDao.class);

	public void persist(RecordingRecRulesMap transientInstance) {
		log.debug("persisting RecordingRecRulesMap instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts or updates depending on whether Hibernate judges the instance new, and
	 * makes the argument itself persistent in this session.
	 */
	public void attachDirty(RecordingRecRulesMap instance) {
		log.debug("attaching dirty RecordingRecRulesMap instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Locking with LockMode.NONE reattaches a detached instance without a version check or a
	 * database lock; changes made to it before this call are not written.
	 */
	public void attachClean(RecordingRecRulesMap instance) {
		log.debug("attaching clean RecordingRecRulesMap instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void delete(RecordingRecRulesMap persistentInstance) {
		log.debug("deleting RecordingRecRulesMap instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * Unlike attachDirty, merge leaves the argument detached and returns the session's managed
	 * copy, so later changes must go to the returned object.
	 */
	public RecordingRecRulesMap merge(RecordingRecRulesMap detachedInstance) {
		log.debug("merging RecordingRecRulesMap instance");
		try {
			RecordingRecRulesMap result = (RecordingRecRulesMap) getSession().merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Session.get returns null rather than throwing when no row has this composite id, so callers
	 * must check for null.
	 */
	public RecordingRecRulesMap findById(RecordingRecRulesMapId id) {
		log.debug("getting RecordingRtcPoolMapping instance with id: " + id);
		try {
			RecordingRecRulesMap instance = (RecordingRecRulesMap) getSession().get(RecordingRecRulesMap.class.getName(), id);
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
	 * Example.create matches on the example's non-null simple properties and ignores its
	 * identifier, so id values set on the instance do not narrow the result.
	 */
	@SuppressWarnings("unchecked")
	public List<RecordingRecRulesMap> findByExample(RecordingRecRulesMap instance) {
		log.debug("finding RecordingRtcPoolMapping instance by example");
		try {
			List<RecordingRecRulesMap> results = getSession().createCriteria(RecordingRecRulesMap.class.getName()).add(Example.create(instance)).list();
			log.debug("find by example successful, result size: " + results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}

    /**
     * inserts into the recording_rec_rules_map table a mapping to the given rule for every
     * auto-approved recording that is not yet mapped to it
     */
    public void createRecordingRulesMapForAutoApprovedRecordings(RecordingRules rule) {
        long start = logStart("createRecordingRulesMapForAutoApprovedRecordings");
        QueryBuilder q = new QueryBuilder();
        // The left join keeps only auto-approved recordings that have no mapping to this rule yet,
        // so a repeat run adds nothing. With recordings 1, 2 and 3 auto-approved and 2 already
        // mapped to the rule, only rows for 1 and 3 are inserted.
        q.sql("insert into recording_rec_rules_map (recording_id, rule_id, created_by, updated_by, create_date, update_date) \n" +
                "select aar.recording_id, :ruleId, 'System', 'System', current_timestamp, current_timestamp \n" +
                "from auto_approved_recording aar left join recording_rec_rules_map map " +
                "on (aar.recording_id = map.recording_id and map.rule_id = :ruleId)\n" +
                "where map.recording_id is NULL");
        // ruleId appears twice, in the select list and in the join condition, and this one call
        // binds both.
        q.setParameter("ruleId", rule.getRuleId());
        q.getSQLQuery().executeUpdate();
        logFinish("createRecordingRulesMapForAutoApprovedRecordings", start);
    }


	/**
	 * removes all records from recording_rec_rules_map that belong to auto-approved recordings
	 */
    public void deleteObsoleteRecordingRulesMapForAutoApprovedRecordings() {
		// Removes the mappings of auto-approved recordings to every rule, not to one rule, so
		// rebuilding them takes one createRecordingRulesMapForAutoApprovedRecordings call per
		// rule.
		long start = logStart("deleteObsoleteRecordingRulesMapForAutoApprovedRecordings");
		QueryBuilder q = new QueryBuilder();
		q.sql("delete from recording_rec_rules_map where recording_rec_rules_map.recording_id " +
				"in (select recording_id from auto_approved_recording)");
		q.getSQLQuery().executeUpdate();
		logFinish("deleteObsoleteRecordingRulesMapForAutoApprovedRecordings", start);
	}

}

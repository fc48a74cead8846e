/*
 * Wraps Hibernate operations on CastCredits around the current session from getSession(), logging
 * each call and rethrowing any RuntimeException unchanged. It also runs three native SQL steps
 * that sync cast_credits with the staged incoming_cast_credits table. Those steps read
 * incoming_cast_credits and incoming_program, so both tables must be filled before
 * deleteRemovedCastCreditsFromIncomingEpg and createNewCastCreditsFromIncomingEpg run.
 * cleanIncomingCastCredits empties the staging table for the next load.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.CastCredits;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.criterion.Example;

public class CastCreditsDao extends BaseDao {
	private static final Log log = LogFactory.getLog(CastCreditsDao.class);


	public void persist(CastCredits transientInstance) {
		log.debug("persisting CastCredits instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void attachDirty(CastCredits instance) {
		log.debug("attaching dirty CastCredits instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void attachClean(CastCredits instance) {
		log.debug("attaching clean CastCredits instance");
		try {
			// LockMode.NONE reattaches a detached instance to the session without taking a
			// database lock or checking its version.
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void delete(CastCredits persistentInstance) {
		log.debug("deleting CastCredits instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public CastCredits merge(CastCredits detachedInstance) {
		log.debug("merging CastCredits instance");
		try {
			// Hibernate copies the detached state onto a managed instance and returns that; the
			// argument stays detached, so callers must keep using the returned object.
			CastCredits result = (CastCredits) getSession()
					.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	public CastCredits findById(BigDecimal id) {
		log.debug("getting CastCredits instance with id: " + id);
		try {
			// Session.get returns null when no row has this id rather than throwing, which is why
			// the null branch exists.
			CastCredits instance = (CastCredits) getSession().get(
					"com.sysavio.tstv.rcs.model.CastCredits", id);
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
	
	@SuppressWarnings("unchecked")
	public List<CastCredits> findByExample(CastCredits instance) {
		log.debug("finding CastCredits instance by example");
		try {
			// By default Example.create ignores the identifier and null-valued properties, so only
			// the non-null fields of instance act as filters.
			List<CastCredits> results = getSession()
					.createCriteria("com.sysavio.tstv.rcs.model.CastCredits")
					.add(Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}	
	
	public void cleanIncomingCastCredits() {
		long start = logStart("cleanIncomingCastCredits");
		// Empties the staging table in one statement; the sync steps then see no staged rows until
		// it is reloaded.
		getSession().createSQLQuery("truncate incoming_cast_credits").executeUpdate();
		logFinish("cleanIncomingCastCredits", start);
	}

	public void deleteRemovedCastCreditsFromIncomingEpg() {
		long start = logStart("deleteRemovedCastCreditsFromIncomingEpg");
		// A credit is removed only if its program is in incoming_program, through the inner join,
		// and no staged credit matches it on all five columns. For example, with stored credits A
		// and B and staged credits B and C for one program, A is deleted and B is kept. Programs
		// absent from incoming_program keep all their credits. SQL equality with NULL is never
		// true, so a credit with a NULL in any of the five columns never counts as matched.
		String sql = " with removed_cast_credits as ( "
					+" select " 
					+"		cast_credits.cast_credits_id " 
					+"	from " 
					+"		cast_credits " 
					+"		left join incoming_cast_credits on (" 
					+"			cast_credits.program_id = incoming_cast_credits.program_id AND " 
					+"			cast_credits.first_name = incoming_cast_credits.first_name AND " 
					+"			cast_credits.last_name = incoming_cast_credits.last_name AND " 
					+"			cast_credits.description = incoming_cast_credits.description AND " 
					+"			cast_credits.type = incoming_cast_credits.type " 
					+"		) " 
					+"		join incoming_program on (cast_credits.program_id = incoming_program.program_id)" 
					+"	where " 
					+"		incoming_cast_credits.cast_credits_id is null " 
					+" ) "
					+" delete from cast_credits using removed_cast_credits where cast_credits.cast_credits_id = removed_cast_credits.cast_credits_id";
		getSession().createSQLQuery(sql).executeUpdate();
		logFinish("deleteRemovedCastCreditsFromIncomingEpg", start);
	}

	public void createNewCastCreditsFromIncomingEpg() {
		long start = logStart("createNewCastCreditsFromIncomingEpg");
		// Inserts staged rows that have no stored match on the five columns; continuing the
		// example, C is added and B is not duplicated. incoming_cast_credits.* is inserted by
		// position, so both tables need the same column order, and the staged cast_credits_id is
		// kept.
		String sql = " insert into "
					+"	cast_credits "
					+"select " 
					+"	incoming_cast_credits.* " 
					+" from " 
					+"	incoming_cast_credits " 
					+"	left join cast_credits on (" 
					+"		cast_credits.program_id = incoming_cast_credits.program_id AND " 
					+"		cast_credits.first_name = incoming_cast_credits.first_name AND " 
					+"		cast_credits.last_name = incoming_cast_credits.last_name AND " 
					+"		cast_credits.description = incoming_cast_credits.description AND " 
					+"		cast_credits.type = incoming_cast_credits.type " 
					+"	) " 
					+" where "
					+"	cast_credits.cast_credits_id is null ";
		getSession().createSQLQuery(sql).executeUpdate();
		logFinish("createNewCastCreditsFromIncomingEpg", start);
	}

}

package com.sysavio.tstv.rcs.dao;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.ContractDocSummary;
import com.sysavio.tstv.rcs.model.Contract;
import com.sysavio.tstv.rcs.model.CopyrightHolder;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;
import org.hibernate.jdbc.Work;

/**
 * getSession and getSortDirectionString come from BaseDao; none of the methods here begins or
 * commits a transaction, they all act on whatever session getSession returns.
 */
public class ContractDao extends BaseDao {
    private static final Log log = LogFactory.getLog(ContractDao.class);

     /**
     * Saves the given instance of Contract to database
     * 
     * @param transientInstance
     */
    public void persist(Contract transientInstance) {
        log.debug("persisting Contract instance");

        try {
            getSession().persist(transientInstance);
            log.debug("persist successful");
        } catch (RuntimeException re) {
            // Each wrapper logs the failure and rethrows the same RuntimeException unchanged, so
            // callers see Hibernate's own exception type.
            log.error("persist failed", re);
            throw re;
        }
    }

    /**
     * Updates the database with the changes made for the given instance of Contract
     * 
     * @param instance
     */
    public void attachDirty(Contract instance) {
        log.debug("attaching dirty Contract instance");

        try {
            getSession().saveOrUpdate(instance);
            log.debug("attach successful");
        } catch (RuntimeException re) {
            log.error("attach failed", re);
            throw re;
        }
    }

    /**
     * Takes an untouched (not changed since loading) persistent Contract instance and reassociated it with the current
     * Hibernate Session
     * 
     * @param instance
     */
    public void attachClean(Contract instance) {
        log.debug("attaching clean Contract instance");

        try {
            // LockMode.NONE reattaches the detached instance to the session without taking a
            // database lock or checking its version, so later changes to it are tracked by the
            // session.
            getSession().lock(instance, LockMode.NONE);
            log.debug("attach successful");
        } catch (RuntimeException re) {
            log.error("attach failed", re);
            throw re;
        }
    }

    /**
     * Deletes the given instance of Contract from database
     * 
     * @param persistentInstance
     */
    public void delete(Contract persistentInstance) {
        log.debug("deleting Contract instance");

        try {
            getSession().delete(persistentInstance);
            log.debug("delete successful");
        } catch (RuntimeException re) {
            log.error("delete failed", re);
            throw re;
        }
    }

    /**
     * Merges the state of the given instance of detached Contract with its updates and returns the same
     * 
     * @param detachedInstance
     * @return
     * 
     */
    public Contract merge(Contract detachedInstance) {
        log.debug("merging Contract instance");

        try {
            // merge copies the detached state onto a persistent instance and returns that
            // instance; the argument itself stays detached, so callers must keep using the
            // returned object.
            Contract result = (Contract) getSession().merge(detachedInstance);
            log.debug("merge successful");
            return result;
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

     /**
     * Gets the Contract having the given Id
     * 
     * @param id
     * @return
     */
    public Contract findById(long id) {
        log.debug("getting Contract instance with id: " + id);

        try {
            // get returns null when no row exists, unlike the load call in updateContract, which
            // hands back an uninitialized proxy.
            Contract instance = (Contract) getSession().get(Contract.class.getName(), Long.valueOf(id));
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
     * Returns the list of returned contracts matching the given criteria
     * 
     * @param instance
     * @return
     */
    public List<Contract> findByExample(Contract instance) {
        log.debug("finding Contract instance by example");

        try {
            // Example.create matches on the instance's non-null simple properties; by default
            // associations and the identifier are ignored.
            List<Contract> results = (List<Contract>) getSession().createCriteria(Contract.class.getName()).add(
                Example.create(instance)).list();
            log.debug("find by example successful, result size: " + results.size());
            return results;
        } catch (RuntimeException re) {
            log.error("find by example failed", re);
            throw re;
        }
    }

    /**
     * Updates the contract with the changes specified in the contract object
     * 
     * @param contract
     * @param copyrightHolderId
     * @throws RCSException
     */
    public void updateContract(Contract contract, long copyrightHolderId, List<ContractDocSummary> contractDocList)
        throws RCSException {
        log.debug("updating Contract");
        // load does not check that the row exists; for an unknown id Hibernate throws when the
        // proxy is first initialized by the setters below rather than returning null.
        Contract existingContract = (Contract) getSession().load(Contract.class, contract.getContractId());
        CopyrightHolder copyrightHolder = RCSDaoFactory.getDaoFactory().getCopyrightHolderDao().findById(
            copyrightHolderId);

        // The holder is checked before any field is copied, so an invalid holder id leaves the
        // loaded contract unchanged.
        if (copyrightHolder == null) {
            throw new RCSException("invalid.copyrightholder", new Object[0]);
        }
        // Only holder, dates, notes, status and title are copied from the incoming object; every
        // other field keeps its stored value.
        existingContract.setCopyrightHolder(copyrightHolder);
        existingContract.setEffectiveDate(contract.getEffectiveDate());
        existingContract.setExpiryDate(contract.getExpiryDate());
        existingContract.setNotes(contract.getNotes());
        existingContract.setStatus(contract.getStatus());
        existingContract.setTitle(contract.getTitle());
        // Documents are synced before update; saveContractDocuments queries, deletes, flushes and
        // saves documents keyed by existingContract's id.
        RCSDaoFactory.getDaoFactory().getContractDocumentDao().saveContractDocuments(existingContract, contractDocList);
        getSession().update(existingContract);
    }

    /**
     * To create a Contract
     * 
     * @param contract
     */
    public void createContract(Contract contract, long copyrightHolderId, List<ContractDocSummary> contractDocList)
        throws RCSException {
        log.debug("creating Contract");
        CopyrightHolder copyrightHolder = RCSDaoFactory.getDaoFactory().getCopyrightHolderDao().findById(
            copyrightHolderId);

        if (copyrightHolder == null) {
            throw new RCSException("invalid.copyrightholder", new Object[0]);
        }
        contract.setCopyrightHolder(copyrightHolder);
        // save runs first because it assigns the contract id, which saveContractDocuments needs to
        // find, delete and link documents.
        getSession().save(contract);
        RCSDaoFactory.getDaoFactory().getContractDocumentDao().saveContractDocuments(contract, contractDocList);
    }

    private static boolean isPropertyPath(String path) {
        String[] segments = path.split("\\.", -1);
        for (String segment : segments) {
            if (segment.length() == 0 || !Character.isJavaIdentifierStart(segment.charAt(0))) {
                return false;
            }
            for (int i = 1; i < segment.length(); i++) {
                if (!Character.isJavaIdentifierPart(segment.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public List<Contract> getAllContracts(PaginationInfo paginationInfo) {
        log.debug("getting all the contracts");
        try {
            final StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("from Contract c ");
            queryBuilder.append(" where c.status!=2 ");
            String sortField = paginationInfo.getSortCriterion();
            // The sort field is written straight into the HQL text, so anything that is not a
            // plain property path is replaced by contractId; a criterion of "title desc" yields
            // ORDER BY c.contractId.
            if (sortField == null || !isPropertyPath(sortField)) {
                sortField = "contractId";
            }
            queryBuilder.append(" ORDER BY c.").append(sortField).append(" ").append(
                getSortDirectionString(paginationInfo.getSortDirection()));

            final Query queryObject = getSession().createQuery(queryBuilder.toString());
            // These two calls select one page: 10 per page starting at index 20 returns rows 21 to
            // 30 of the ordered result.
            queryObject.setMaxResults(paginationInfo.getResultsPerPage());
            queryObject.setFirstResult(paginationInfo.getResultStartingIndex());
            final List<Contract> results = queryObject.list();
            log.debug("getAllContracts successful, result size: " + results.size());
            return results;
        } catch (RuntimeException re) {
            log.error("getAllContracts failed ", re);
            throw re;
        }
    }

    public List<Contract> getAllContractsOfCopyrightHolder(PaginationInfo paginationInfo, long copyrightHolderId) {
        log.debug("getting all the contracts");
        try {
            final StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("from Contract c ");
            queryBuilder.append(" where c.status!=2 ");
            // A holder id of zero or below drops the holder filter, making this query the same as
            // getAllContracts.
            if (copyrightHolderId > 0) {
                queryBuilder.append("and c.copyrightHolder.copyrightHolderId=" + copyrightHolderId + " ");
            }
            String sortField = paginationInfo.getSortCriterion();
            if (sortField == null || !isPropertyPath(sortField)) {
                sortField = "contractId";
            }
            queryBuilder.append(" ORDER BY c.").append(sortField).append(" ").append(
                getSortDirectionString(paginationInfo.getSortDirection()));

            final Query queryObject = getSession().createQuery(queryBuilder.toString());
            queryObject.setMaxResults(paginationInfo.getResultsPerPage());
            queryObject.setFirstResult(paginationInfo.getResultStartingIndex());
            final List<Contract> results = queryObject.list();
            log.debug("getAllContracts successful, result size: " + results.size());
            return results;
        } catch (RuntimeException re) {
            log.error("getAllContracts failed ", re);
            throw re;
        }
    }

    public int getNumOfContracts() {
        // Zero disables the holder filter in the overload below, so this counts every contract
        // whose status is not 2.
        return getNumOfContracts(0);
    }

    public int getNumOfContracts(long copyrightHolderId) {
        log.debug("getting the total number of contracts");
        try {
            final StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("select count(c.contractId) from Contract c ");
            queryBuilder.append(" where c.status!=2 ");
            if (copyrightHolderId > 0) {
                queryBuilder.append(" and c.copyrightHolder.copyrightHolderId=" + copyrightHolderId + " ");
            }

            // A count query yields exactly one row, so next() is called once without hasNext;
            // intValue narrows the Long to int.
            final Iterator<Long> iterator = getSession().createQuery(queryBuilder.toString()).iterate();
            final int numOfContracts = (iterator.next()).intValue();
            return numOfContracts;

        } catch (RuntimeException re) {
            log.error("getNumOfContracts failed ", re);
            throw re;
        }
    }

    public String[] deleteContracts(long[] contractIDs) throws RCSException {
        log.debug("deleting the given contracts");
        try {
            StringBuilder queryString = new StringBuilder();
            // Contracts are marked with status 2 instead of removed; a bulk HQL update goes
            // straight to the database and does not change Contract objects already loaded in the
            // session.
            queryString.append("update Contract c set c.status=2");
            queryString.append(" where c.contractId IN(");
            int counter = 0;
            int idArrSize = contractIDs.length;
            // Writes the ids comma-separated, the counter suppressing a comma after the last one;
            // for {5, 7} the clause reads IN(5,7).
            for (long contractId : contractIDs) {
                counter++;
                queryString.append(contractId);
                if (counter != idArrSize) {
                    queryString.append(",");
                }
            }
            queryString.append(")");
            // The subquery excludes any listed contract that still has a right whose state is not
            // 2, so such contracts keep their status.
            queryString.append(" and c.contractId not in (select r.contract.contractId from Right r where r.state!=2"
                + " and r.contract.contractId in (");
            counter = 0;
            for (long contractId : contractIDs) {
                counter++;
                queryString.append(contractId);
                if (counter != idArrSize) {
                    queryString.append(",");
                }
            }
            queryString.append("))");
            Query deleteQuery = getSession().createQuery(queryString.toString());
            deleteQuery.executeUpdate();
            getSession().flush();
            // The returned titles name the contracts that were left unchanged because of those
            // rights.
            return getContractsNotHavingRights(contractIDs);
        } catch (RuntimeException re) {
            log.error("Deletion of given Contracts failed ", re);
            // Any RuntimeException is logged and replaced by an RCSException with key
            // internal.error.
            throw new RCSException("internal.error", new Object[0]);
        }
    }

    /**
     * Returns the distinct titles of listed contracts that have at least one right with state
     * other than 2, the same condition that blocks deletion above; two such contracts sharing a
     * title appear once, and none gives an empty array.
     */
    @SuppressWarnings("unchecked")
    private String[] getContractsNotHavingRights(long[] contractIDs) throws RCSException {
        try {
            StringBuilder queryString = new StringBuilder();
            queryString.append("select distinct r.contract.title from Right r ");
            queryString.append(" where r.state!=2"
                + " and r.contract.contractId in (");
            int counter = 0;
            int idArrSize = contractIDs.length;
            for (long contractId : contractIDs) {
                counter++;
                queryString.append(contractId);
                if (counter != idArrSize) {
                    queryString.append(",");
                }
            }
            queryString.append(")");
            Query query = getSession().createQuery(queryString.toString());
            List<String> contractTitleList = query.list();
            return contractTitleList.toArray(new String[0]);
        } catch (RuntimeException re) {
            log.error("Deletion of given Contracts failed ", re);
            throw new RCSException("internal.error", new Object[0]);
        }
    }

    @SuppressWarnings("unchecked")
    public long getContractIdByTitle(String title) {
        log.debug("getting the contractId based on Title");
        try {
            final StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("select c.contractId from Contract c ");
            queryBuilder.append(" where c.status!=2");
            // The title is bound as a positional parameter, not concatenated into the query.
            queryBuilder.append(" and c.title=?");
            Query query = getSession().createQuery(queryBuilder.toString());
            query.setString(0, title);
            List<Long> IdList = query.list();
            // When several contracts with status other than 2 share the title, the first row
            // returned is used; -1 means none has it.
            if (IdList.size() > 0) {
                return IdList.get(0);
            } else {
                return -1;
            }
        } catch (RuntimeException re) {
            log.error("getContractIdByTitle failed ", re);
            throw re;
        }
    }

    public boolean areCurrentOrFutureRecordingsExist(Contract contract) {
        // The anonymous Work cannot assign a local variable, so the result is passed out through
        // this builder; it holds "true" only if the count is positive, and Boolean.valueOf turns
        // anything else into false.
        final StringBuilder statusBuilder = new StringBuilder();
        getSession().doWork(new Work() {
            @Override
            public void execute(Connection connection) throws SQLException {
                try {
                    PreparedStatement pstmt = null;
                    ResultSet rs = null;
                    final StringBuilder queryBuilder = new StringBuilder();

                    try {
                        // The window count keeps schedule rows that are the only entry for their
                        // schedule_id and rm_id pair, narrows them to those mapped to a right of
                        // this contract with state 1, then counts recordings on those schedules
                        // ending at or after the contract's expiry and not in Deleted status.
                        queryBuilder.append(" select count(1) from recording rec ")
                            .append(" join ( select schedule_id from ")
                            .append(
                                " (select schedule_id, right_id, count(1) over ( partition by schedule_id,rm_id ) as counter from recordable_rights_map ) ")
                            .append(" temp where  temp.counter = 1 ")
                            .append(
                                " and exists (select 1 from right_ where right_.state =1 and right_.right_id = temp.right_id and contract_id =? )) ")
                            .append(" schedules on (schedules.schedule_id = rec.schedule_id) where rec.adjusted_end_time >=  ")
                            .append("  to_timestamp('").append(
                                CommonUtils.formatCalendarDateTime(contract.getExpiryDate())).append(
                                "', 'mm-dd-yyyy hh24:mi:ss')").append(" and rec.status != ").append(
                                RCSConstants.RecordingStatus.Deleted.getIntValue());

                        // Only the contract id is bound; the expiry timestamp, formatted by
                        // CommonUtils and parsed with the mm-dd-yyyy hh24:mi:ss pattern, and the
                        // deleted status value are part of the SQL text.
                        pstmt = connection.prepareStatement(queryBuilder.toString());
                        pstmt.setLong(1, contract.getContractId());
                        rs = pstmt.executeQuery();

                        if (rs.next()) {
                            final int count = rs.getInt(1);
                            if (count > 0) {
                                statusBuilder.append("true");
                            }
                        }
                    } finally {
                        // Closes result set and statement even when the query fails; the
                        // connection belongs to the session and is left open.
                        DBUtils.close(rs, pstmt);
                    }

                } catch (SQLException sqlEx) {
                    log.fatal("Error areCurrentOrFutureRecordsExist", sqlEx);
                    // The SQLException is logged and rethrown, and doWork reports it to the caller
                    // as a Hibernate exception.
                    throw sqlEx;
                }

            }
        });

        return Boolean.valueOf(statusBuilder.toString()).booleanValue();
    }

    @SuppressWarnings("unchecked")
    public List<RecordableRightsMap> getInvalidRecordables(Contract contract) {
        log.debug("Delete non recordables associated with this contract which fall outside the window of contract");
        final StringBuilder getRecordablesQueryString = new StringBuilder();
        List<RecordableRightsMap> tobeDeletedRecordablesList = new ArrayList<RecordableRightsMap>();
        // A null contract gives an empty list without touching the session.
        if (contract == null) {
            return tobeDeletedRecordablesList;
        }
        try {

            // Joins map entries to schedules and rights by id in the from clause and keeps entries
            // of this contract whose schedule starts before the effective date or ends after the
            // expiry date; a schedule ending one minute after expiry is returned.
            getRecordablesQueryString
                .append("select recordableRightsMap from RecordableRightsMap recordableRightsMap, Schedule schedule, Right right1 ");
            getRecordablesQueryString.append("where recordableRightsMap.right.rightId = right1.rightId ");
            getRecordablesQueryString.append("and right1.contract.contractId = :contractId ");
            getRecordablesQueryString.append("and recordableRightsMap.schedule.scheduleId = schedule.scheduleId ");
            getRecordablesQueryString.append("and (schedule.startTime < :effectiveDate ");
            getRecordablesQueryString.append("or schedule.endTime > :expiryDate) ");

            final Query tobeDeletedRecordablesQuery = getSession().createQuery(getRecordablesQueryString.toString());
            tobeDeletedRecordablesQuery.setParameter("contractId", contract.getContractId());
            tobeDeletedRecordablesQuery.setParameter("effectiveDate", contract.getEffectiveDate());
            tobeDeletedRecordablesQuery.setParameter("expiryDate", contract.getExpiryDate());
            // Entries are only returned; no delete runs in this method, so callers decide what
            // happens to them.
            tobeDeletedRecordablesList = (List<RecordableRightsMap>) tobeDeletedRecordablesQuery.list();
            return tobeDeletedRecordablesList;
        } catch (RuntimeException re) {
            log.error("processRecordables failed", re);
            throw re;
        }
    }

}

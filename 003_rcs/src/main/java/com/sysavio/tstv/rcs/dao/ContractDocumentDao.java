package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.ContractDocSummary;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Contract;
import com.sysavio.tstv.rcs.model.ContractDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;

public class ContractDocumentDao extends BaseDao {
    private static final Log log = LogFactory.getLog(ContractDocumentDao.class);

    /**
     * Saves the given instance of ContractDocuement to database
     * 
     * @param transientInstance
     */
    public void persist(ContractDocument transientInstance) {
        log.debug("persisting ContractDocuement instance");

        try {
            getSession().persist(transientInstance);
            log.debug("persist successful");
        } catch (RuntimeException re) {
            log.error("persist failed", re);
            throw re;
        }
    }

    /**
     * Utility method. Saves or updates the contract document in the DB as required
     */
    public void saveContractDocuments(Contract contract, List<ContractDocSummary> contractDocList) throws RCSException {

        Query query = getSession()
            .createQuery(
                "select new com.sysavio.tstv.rcs.form.ContractDocSummary(doc.contractDocumentId,doc.contractFileName) from ContractDocument doc "
                    + "where doc.contract.contractId=?");
        query.setLong(0, contract.getContractId());
        List<ContractDocSummary> contractDocListFromDB = query.list();

        // Remove the entries from contractDocList that are already present in the db
        List<Long> contractDocIdList = new ArrayList<Long>();
        if (contractDocList != null) {
            ContractDocSummary[] contractDocArr = contractDocList.toArray(new ContractDocSummary[0]);
            for (ContractDocSummary contractDocSummary : contractDocArr) {
                contractDocIdList.add(contractDocSummary.getContractDocumentId());
                for (ContractDocSummary contractDocFromDB : contractDocListFromDB) {
                    if (contractDocSummary.compareTo(contractDocFromDB) == 1) {
                        log.debug("Removing the entries from contractDocList that are already present in the db");
                        contractDocList.remove(contractDocSummary);
                    }
                }
            }
        }

        /*
         * Covers the logic of document delete. We identify the documents deleted by the user and delete them from db.
         * This also covers the update case where a doc is deleted and the same is added again with file changes
         */
        log.debug("Covers the logic of document delete. We identify the documents deleted by the user and delete them from db.This also covers the update case where a doc is deleted and the same is added again with file changes");
        StringBuilder queryString = new StringBuilder();
        if (contractDocIdList == null || contractDocIdList.size() == 0) {
            queryString.append("delete from ContractDocument doc where doc.contract.contractId=?");
        } else {
            queryString.append("delete from ContractDocument doc where doc.contract.contractId=?"
                + " AND doc.contractDocumentId NOT IN(");
            int counter = 0;
            int idListSize = contractDocIdList.size();
            for (long contractDocId : contractDocIdList) {
                counter++;
                queryString.append(contractDocId);
                if (counter != idListSize) {
                    queryString.append(",");
                }
            }
            queryString.append(")");
        }
        Query deleteQuery = getSession().createQuery(queryString.toString());
        deleteQuery.setLong(0, contract.getContractId());
        deleteQuery.executeUpdate();

        // flush the delete before the documents are saved again
        getSession().flush();

        /*
         * Covers the logic for update and insert. We are just saving all docs remaining in contractDocList
         */
        log.debug("Inserting the new/updated documents");
        
        if (contractDocList != null) {
            for (ContractDocSummary contractDocSummary : contractDocList) {
                ContractDocument contractDoc = new ContractDocument();
                contractDoc.setContractDocumentId(contractDocSummary.getContractDocumentId());
                contractDoc.setContractFileName(contractDocSummary.getContractFileName());
                contractDoc.setContract(contract);
                byte[] rawData = getBytesFromFile(contractDocSummary.getContractFileName());
                contractDoc.setRawContractFile(rawData);
                getSession().save(contractDoc);
            }
        }

    }

    /**
     * Utility method. Reads the file as byte stream
     * 
     * @param contractFileName
     * @return Returns :Byte stream of the file
     * @throws RCSException
     */
    private byte[] getBytesFromFile(String contractFileName) throws RCSException {
        File docFile = new File(ConfigReader.getConfigProperty("CONTRACT_DOC_TEMP_DIR") + "/"
            + contractFileName);
        if (docFile.exists() && docFile.isFile()) {
            try {
                return FileUtils.readFileToByteArray(docFile);

            } catch (IOException e) {
                log.error(e);
                throw new RCSException("internal.error", new Object[0]);
            }
        }
        throw new RCSException("contract.document.file.not.present", new Object[0]);
    }

    /**
     * 
     * Utility method. Converts the file to blob
     * 
     * @param contractFileName
     * @return :Blob representation of the file
     * @throws RCSException
     */
    @SuppressWarnings("unused")
    private Blob getBlobFromFile(String contractFileName) throws RCSException {
        Blob docBlob=null;
        File docFile = new File(ConfigReader.getConfigProperty("CONTRACT_DOC_TEMP_DIR") + "/"
            + contractFileName);
        if (docFile.exists() && docFile.isFile()) {
            try {
                InputStream inpStream = new FileInputStream(docFile);

                docBlob = Hibernate.createBlob(inpStream);
                return docBlob;

            } catch (FileNotFoundException e) {
                log.error(e);
                throw new RCSException("internal.error", new Object[0]);
            } catch (IOException e) {
                log.error(e);
                throw new RCSException("internal.error", new Object[0]);
            }
        }
        throw new RCSException("contract.document.file.not.present", new Object[0]);
    }

    /**
     * Updates the database with the changes made for the given instance of ContractDocuement
     * 
     * @param instance
     */
    public void attachDirty(ContractDocument instance) {
        log.debug("attaching dirty ContractDocuement instance");

        try {
            getSession().saveOrUpdate(instance);
            log.debug("attach successful");
        } catch (RuntimeException re) {
            log.error("attach failed", re);
            throw re;
        }
    }

    /**
     * Takes an untouched (not changed since loading) persistent ContractDocuement instance and reassociated it with
     * the current Hibernate Session
     * 
     * @param instance
     */
    public void attachClean(ContractDocument instance) {
        log.debug("attaching clean ContractDocuement instance");

        try {
            getSession().lock(instance, LockMode.NONE);
            log.debug("attach successful");
        } catch (RuntimeException re) {
            log.error("attach failed", re);
            throw re;
        }
    }

    /**
     * Deletes the given instance of ContractDocuement from database
     * 
     * @param persistentInstance
     */
    public void delete(ContractDocument persistentInstance) {
        log.debug("deleting ContractDocuement instance");

        try {
            getSession().delete(persistentInstance);
            log.debug("delete successful");
        } catch (RuntimeException re) {
            log.error("delete failed", re);
            throw re;
        }
    }

    /**
     * Merges the state of the given instance of detached ContractDocuement with its updates and returns the same
     * 
     * @param detachedInstance
     * @return
     * 
     */
    public ContractDocument merge(ContractDocument detachedInstance) {
        log.debug("merging ContractDocuement instance");

        try {
            ContractDocument result = (ContractDocument) getSession().merge(detachedInstance);
            log.debug("merge successful");
            return result;
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    /**
     * Gets the ContractDocuement having the given Id
     * 
     * @param id
     * @return
     */
    public ContractDocument findById(java.lang.Long id) {
        log.debug("getting ContractDocuement instance with id: " + id);

        try {
            ContractDocument instance = (ContractDocument) getSession().get(ContractDocument.class.getName(), id);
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
     * Returns the list of returned ContractDocuements matching the given criteria
     * 
     * @param instance
     * @return
     */
    public List<ContractDocument> findByExample(ContractDocument instance) {
        log.debug("finding ContractDocuement instance by example");

        try {
            List<ContractDocument> results = (List<ContractDocument>) getSession().createCriteria(
                ContractDocument.class.getName()).add(Example.create(instance)).list();
            log.debug("find by example successful, result size: " + results.size());
            return results;
        } catch (RuntimeException re) {
            log.error("find by example failed", re);
            throw re;
        }
    }

    /**
     * Performs fetch lazy operation to fetch the document name and date only
     */
    public List<ContractDocSummary> getAllContractDocsOfContract(long contractId) {

        String queryString = "select doc.contractDocumentId,doc.contractFileName,doc.updateDate from ContractDocument doc "
            + "where doc.contract.contractId=?";
        Query query = getSession().createQuery(queryString);
        query.setLong(0, contractId);
        @SuppressWarnings("unchecked")
        List<Object> docListFromDB = query.list();
        List<ContractDocSummary> contractDocListFromDB = new ArrayList<ContractDocSummary>();
        for (Object objArr : docListFromDB) {
            Object[] objs = (Object[]) objArr;
            ContractDocSummary docSummary = new ContractDocSummary();
            docSummary.setContractDocumentId((Long) objs[0]);
            docSummary.setContractFileName((String) objs[1]);
            docSummary.setModifiedDate(((Timestamp) objs[2]).toString());
            contractDocListFromDB.add(docSummary);
        }
        return contractDocListFromDB;
    }
}

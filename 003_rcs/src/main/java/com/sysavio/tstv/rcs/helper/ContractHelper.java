/*
 * Validates and persists contracts, and passes read queries on to ContractDao and
 * ContractDocumentDao through RCSDaoFactory. createContract and updateContract check title
 * uniqueness and date order before calling the DAO, and record a success entry in the activity
 * log. On any failure they record a critical alarm (2020 for create, 2021 for update) and throw an
 * RCSException. updateContract also checks the new dates against the contract's active rights and
 * existing recordings, and flushes the session after saving. Then, under the recordables resource
 * lock, it deletes the recordables that the changed dates make invalid.
 */
package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dao.ContractDao;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.ContractDocSummary;
import com.sysavio.tstv.rcs.model.Contract;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Helper for Contracts */
public class ContractHelper extends BaseHelper implements IContractHelper {


	private static final Log Log = LogFactory.getLog(ContractHelper.class);

	/**
	 * Creates a contract.<br/>
	 *
	 * @param contract  the contract is to add
	 * @param contractDocList
	 * @throws RCSException invalid duplicate title, invalid expired date
	 */
	@Override
	public void createContract(Contract contract, long copyrightHolderId, List<ContractDocSummary> contractDocList)
	throws RCSException {
		try {

			ContractDao contractDAO = RCSDaoFactory.getDaoFactory().getContractDao();

			//Determine that whether we've got contract with the same title

			long
			contractID = contractDAO.getContractIdByTitle(contract.getTitle());
			// A positive id from the DAO means another contract already uses this title. In the
			// next check, equal effective and expiry dates pass, because only after() is tested.
			if (contractID > 0) {
				// TODO - i18n
				throw new RCSException("contract.invalid.duplicateTitle", new Object[0]);
			}
			//validate the effective date and expiry date
			if (contract.getEffectiveDate().after(contract.getExpiryDate())) {
				// TODO - i18n
				throw new RCSException("contract.invalid.expiryDate.early", new Object[0]);
			}

			// Runs last, so a duplicate title or reversed dates are reported before an expiry that
			// lies before CommonUtils.getDefaultCaledar().
			if (contract.getExpiryDate().before(CommonUtils.getDefaultCaledar()) ){
				throw new RCSException("contract.expiryDate.past", new Object[0]);
			}

			// The success entry is logged only after the DAO call returns without throwing.
			contractDAO.createContract(contract, copyrightHolderId,contractDocList);
			RCSHelperFactory.getHelperFactory()
			.getAlarmActivityLogHelper()
			.addActivityLog(CommonUtils.getMessage("Contract_CreateSucceeded", contract.getTitle()),
					RCSConstants.EventNameKey.CONTRACTS);

		}catch (RCSException ex) {
			{
				// Failures already raised as RCSException are logged as critical alarm 2020 with
				// their own message and then rethrown unchanged, so callers keep the specific
				// message key.
				RCSHelperFactory.getHelperFactory()
				.getAlarmActivityLogHelper()
				.addAlarmActivityLog(2020,
						RCSConstants.AlarmSeverity.Critical.getCode(),
						CommonUtils.getErrorMessage(ex.getLocalizedMessage(),
								"Contract_CreateFailed_Params",
								contract.getTitle()),
								RCSConstants.EventNameKey.CONTRACTS);
				throw ex;


			}
		}catch(Exception ex){
			{
				// Any other exception is logged the same way but replaced by a generic
				// internal.error RCSException. An RCSException rethrown by the previous catch does
				// not reach this one.
				RCSHelperFactory.getHelperFactory()
				.getAlarmActivityLogHelper()
				.addAlarmActivityLog(2020,
						RCSConstants.AlarmSeverity.Critical.getCode(),
						CommonUtils.getErrorMessage(ex.getLocalizedMessage(),
								"Contract_CreateFailed_Params",
								contract.getTitle()),
								RCSConstants.EventNameKey.CONTRACTS);
				throw new RCSException("internal.error", new Object[0]);
			}
		}
	}


	/**
	 * Deletes the given contact
	 *
	 * @param  contractIDs the list target contract to delete
	 * @throws RCSException
	 */
	@Override
	public String[] deleteContracts(long[] contractIDs) throws RCSException {

		ContractDao contractDAO = RCSDaoFactory.getDaoFactory().getContractDao();
		// Returns the DAO's String array unchanged; the DAO decides which titles it holds.
		String[] contractTitlesWithRights = contractDAO.deleteContracts(contractIDs);

		return contractTitlesWithRights;

	}


	/**
	 * get all the contacts
	 */
	@Override
	public List<Contract> getAllContracts(PaginationInfo paginationInfo) {
		return RCSDaoFactory.getDaoFactory()
		.getContractDao()
		.getAllContracts(paginationInfo);
	}


	@Override
	public List<Contract> getAllContractsOfCopyrightHolder(PaginationInfo paginationInfo, long copyrightHolderId){
		return RCSDaoFactory.getDaoFactory()
		.getContractDao()
		.getAllContractsOfCopyrightHolder(paginationInfo, copyrightHolderId);

	}

	/**
	 * Get all contracts list
	 *
	 * @return Number of Contracts
	 */
	@Override
	public int getNumOfContracts(){
		return RCSDaoFactory.getDaoFactory()
		.getContractDao()
		.getNumOfContracts();

	}

	public int getNumOfContracts(long copyrightHolderId){
		return RCSDaoFactory.getDaoFactory()
		.getContractDao()
		.getNumOfContracts(copyrightHolderId);

	}


	/**
	 * Get the contract by the given id.
	 *
	 * @param contractID
	 * @return the contract by the given id
	 */
	@Override
	public Contract getContract(long contractID) {
		return RCSDaoFactory.getDaoFactory()
		.getContractDao()
		.findById(contractID);
	}


	/**
	 * Get the list of contract documents on a contract by the given id.
	 * @param contractId
	 * @return the list of contract documents on a contract by the given id
	 */
	@Override
	public List<ContractDocSummary> getAllContractDocsOfContract(long contractId) {

		return RCSDaoFactory.getDaoFactory()
		.getContractDocumentDao()
		.getAllContractDocsOfContract(contractId);

	}


	@Override
	public void updateContract(Contract contract, long copyrightHolderId, List<ContractDocSummary> contractDocList)
	throws RCSException {

		// Starts empty, so the deletion loop below does nothing when neither date-change branch
		// loads invalid recordables.
		List<RecordableRightsMap> recordableRightsMapList = new ArrayList<RecordableRightsMap>();
		try {

			ContractDao contractDAO = RCSDaoFactory.getDaoFactory().getContractDao();

			if (contract == null) {
				throw new RCSException("contract.invalid", new Object[0]);
			}
			// get the contract in the database, because of deleting operation later
			Contract contractInDB = contractDAO.findById(contract.getContractId());

			if (contractInDB == null) {
				throw new RCSException("contract.invalid", new Object[0]);
			}

			// The stored dates are cloned before anything is saved, so the comparisons below use
			// the values as they were before this update, whatever later happens to contractInDB's
			// calendars.
			Calendar previousExpiryDate = (Calendar)(contractInDB.getExpiryDate().clone());
			Calendar previousEffectiveDate = (Calendar)(contractInDB.getEffectiveDate().clone());

			Calendar effectiveDate = contract.getEffectiveDate();
			Calendar expiryDate = contract.getExpiryDate();

			int status =  contract.getStatus();

			// Determine that whether we've got Titile duplication exist
			long contractID = contractDAO.getContractIdByTitle(contract.getTitle());
			// -1 means no contract has this title. A match on this contract's own id is allowed,
			// so a contract can keep its title.
			if (contractID != contract.getContractId() && contractID != -1) {
				// TODO-I18N
				throw new RCSException("contract.invalid.duplicateTitle", new Object[0]);
			}


			//validate the effective date and expiry date
			if (contract.getEffectiveDate().after(contract.getExpiryDate())) {
				// TODO - i18n
				throw new RCSException("contract.invalid.expiryDate.early", new Object[0]);
			}

			// The past-expiry check applies only when the expiry date changes, so an already
			// expired contract can still be edited if its expiry stays the same.
			if (!expiryDate.equals(previousExpiryDate) && contract.getExpiryDate().before(CommonUtils.getDefaultCaledar()) ){
				throw new RCSException("contract.expiryDate.past", new Object[0]);
			}


			// Only active rights constrain the dates. The effective date must not be after any
			// right's start, and the expiry must not be before any right's end. A status of 0 is
			// refused while any active right exists. The first offending right stops the loop and
			// puts its name in the message.
			Set <Right> rightsSet = contractInDB.getRights();

			//validate the effective date and expiry date against the rights' contract
			for(Right right:rightsSet){
				if(right.getState() == RCSConstants.State.STATE_ACTIVE){
					// compare Effective Date with right's start Date
					if ((effectiveDate.after(right.getStartDate()))) {
						// TODO - i18n
						throw new RCSException("contract.invalid.effectiveDate.forRights", new Object[] {right.getName()});
					}else if ((expiryDate.before(right.getEndDate()))) {
						// TODO - i18n
						throw new RCSException("contract.invalid.expiryDate.forRights", new Object[] {right.getName()});
					}else if(status==0){
						//If right assigned to contract is active and contract is going inactive, return warning to RCS Operator
						throw new RCSException("contract.rights.exist", new Object[0]);
					}
				}

			}

			// Narrowing either end of the period is refused when the DAO reports current or future
			// recordings, and when both ends narrow the expiry message wins. For example, moving
			// the expiry ten days earlier while a recording is booked gives
			// contract.expiryDate.cannot_be_reduced.
			if ((expiryDate.before(previousExpiryDate)||effectiveDate.after(previousEffectiveDate))&&areCurrentOrFutureRecordingsExist(contract)){
				if (expiryDate.before(previousExpiryDate)){
					throw new RCSException("contract.expiryDate.cannot_be_reduced", new Object[0]);
				}else{
					throw new RCSException("contract.effectvie.cannot_be_reduced", new Object[0]);
				}
			}

			// The save and the success log happen only after every check has passed.
			contractDAO.updateContract(contract, copyrightHolderId, contractDocList);
			RCSHelperFactory.getHelperFactory()
			.getAlarmActivityLogHelper()
			.addActivityLog(CommonUtils.getMessage("Contract_UpdateSucceeded", contract.getTitle()),
					RCSConstants.EventNameKey.CONTRACTS);

			// Flushing writes the update to the database, so the recordable queries below, which
			// reload the contract by id, see the new dates.
			getSession().flush();

			//If Effective date and expiry date been updated, delete all invalid recordables
			if (rightsSet != null && !rightsSet.isEmpty()) {

				// A narrowed period (expiry earlier, or effective later and after the default
				// calendar) only collects the recordables the DAO finds invalid. A widened period
				// first reruns processRightsAndRules(false, 0) and then collects them. When the
				// expiry moved earlier, the first branch is taken even if the effective date also
				// moved.
				if (expiryDate.before(previousExpiryDate) || (effectiveDate.after(previousEffectiveDate) && effectiveDate.after(CommonUtils.getDefaultCaledar()))){
					recordableRightsMapList =  RCSDaoFactory.getDaoFactory().getContractDao().getInvalidRecordables(contractDAO.findById(contract.getContractId()));
				} else if (expiryDate.after(previousExpiryDate) || (effectiveDate.before(previousEffectiveDate) && effectiveDate.after(CommonUtils.getDefaultCaledar()))) {
					RCSHelperFactory.getHelperFactory().getRightsAndRulesHelper()
					.processRightsAndRules(false, 0);
					recordableRightsMapList =  RCSDaoFactory.getDaoFactory().getContractDao().getInvalidRecordables(contractDAO.findById(contract.getContractId()));
				}

				boolean isLocked = false;
				try{
					// The lock request passes 0 as its second argument. isLocked records whether
					// the lock was taken, so the finally block releases only a lock this call
					// holds.
					isLocked = acquireResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK, 0 );
					Log.info("Obtained Lock in class"+ContractHelper.class+"Method:updateContract");
					for (RecordableRightsMap invalidRecordable:recordableRightsMapList){
						// Each invalid recordable is deleted one at a time through RightsHelper
						// while the lock is held.
						RCSHelperFactory.getHelperFactory().getRightsHelper().deleteInvalidRecordable(invalidRecordable);
					}
				}catch (LockNotObtainedException lne) {
					// A failure to get the lock is rethrown and reaches the alarm-logging catch
					// blocks below.
					throw lne;
				} finally {
					if(isLocked) {
						releaseResourceLock( RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK );
						Log.info("released Lock in class"+ContractHelper.class+"Method:updateContract");
					}
				}

			}
		} catch (RCSException ex) {
			{
				// Same alarm pattern as createContract but with code 2021: RCSExceptions keep
				// their message, and any other exception becomes internal.error.
				RCSHelperFactory.getHelperFactory()
				.getAlarmActivityLogHelper()
				.addAlarmActivityLog(2021, RCSConstants.AlarmSeverity.Critical.getCode(),
						CommonUtils.getErrorMessage(ex.getLocalizedMessage(),
								"Contract_UpdateFailed_Params", contract.getTitle()),
								RCSConstants.EventNameKey.CONTRACTS);
				throw ex;
			}
		}catch (Exception ex) {
			{
				RCSHelperFactory.getHelperFactory()
				.getAlarmActivityLogHelper()
				.addAlarmActivityLog(2021, RCSConstants.AlarmSeverity.Critical.getCode(),
						CommonUtils.getErrorMessage(ex.getLocalizedMessage(),
								"Contract_UpdateFailed_Params", contract.getTitle()),
								RCSConstants.EventNameKey.CONTRACTS);
				throw new RCSException("internal.error", new Object[0]);
			}
		}

	}



	@Override
	public boolean areCurrentOrFutureRecordingsExist(Contract contractModifiedEffectiveDateOrExpiryDate) throws RCSException{
		// Delegates to the DAO, which decides what counts as a current or future recording for
		// this contract.
		return RCSDaoFactory.getDaoFactory()
		.getContractDao()
		.areCurrentOrFutureRecordingsExist(contractModifiedEffectiveDateOrExpiryDate);
	}


}

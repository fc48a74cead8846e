package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.ContractDocSummary;
import com.sysavio.tstv.rcs.model.Contract;

import java.util.List;

/**
 * Contract for creating, reading, updating and deleting the contracts of the copyright holders,
 * with their documents.
 */
public interface IContractHelper {

	/**
	 * Creates the contract for the copyright holder with the given documents.
	 * @param contract
	 * @param copyrightHolderId
	 * @param contractDocList
	 * @throws RCSException
	 */
	public void createContract(Contract contract, long copyrightHolderId, List<ContractDocSummary> contractDocList)
			throws RCSException;

	/**
	 * Deletes the contracts.
	 * @param contractIDs
	 * @return the titles of the contracts that could not be deleted
	 * @throws RCSException
	 */
	public String[] deleteContracts(long[] contractIDs) throws RCSException;

	public List<Contract> getAllContracts(PaginationInfo paginationInfo);

	public List<Contract> getAllContractsOfCopyrightHolder(PaginationInfo paginationInfo, long copyrightHolderId);

	public int getNumOfContracts();

	public Contract getContract(long contractID);

	public List<ContractDocSummary> getAllContractDocsOfContract(long contractId);

	/**
	 * Updates the contract, its copyright holder and its documents.
	 * @param contract
	 * @param copyrightHolderId
	 * @param contractDocList
	 * @throws RCSException
	 */
	public void updateContract(Contract contract, long copyrightHolderId, List<ContractDocSummary> contractDocList)
			throws RCSException;

	/**
	 * @param contract
	 * @return true if current or future recordings exist under the contract's rights
	 * @throws RCSException
	 */
	public boolean areCurrentOrFutureRecordingsExist(Contract contract) throws RCSException;
}

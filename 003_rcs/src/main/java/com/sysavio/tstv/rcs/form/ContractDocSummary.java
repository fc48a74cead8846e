package com.sysavio.tstv.rcs.form;

/**
 * A document of a contract as listed on the contract page: id, file name and when it was last
 * changed. A document uploaded on the page has id 0 (no stored document has it) until it is saved.
 */
public class ContractDocSummary {

	private Long contractDocumentId = 0L;

	private String contractFileName;

	private String modifiedDate;

	public ContractDocSummary() {
	}

	/**
	 * Used by the HQL constructor expression of ContractDocumentDao, in this parameter order.
	 */
	public ContractDocSummary(Long contractDocumentId, String contractFileName) {
		this.contractDocumentId = contractDocumentId;
		this.contractFileName = contractFileName;
	}

	public Long getContractDocumentId() {
		return contractDocumentId;
	}

	public void setContractDocumentId(Long contractDocumentId) {
		this.contractDocumentId = contractDocumentId;
	}

	public String getContractFileName() {
		return contractFileName;
	}

	public void setContractFileName(String contractFileName) {
		this.contractFileName = contractFileName;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Tells whether both summaries stand for the same stored document: returns 1 when the ids are
	 * set and equal and the file names are equal, and 0 otherwise. It is not an ordering.
	 */
	public int compareTo(ContractDocSummary other) {
		if (contractDocumentId != null && contractDocumentId.equals(other.getContractDocumentId())
				&& contractFileName != null && contractFileName.equals(other.getContractFileName())) {
			return 1;
		}
		return 0;
	}
}

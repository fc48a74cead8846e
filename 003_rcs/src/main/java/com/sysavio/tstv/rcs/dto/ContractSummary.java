package com.sysavio.tstv.rcs.dto;

import java.util.Calendar;

/**
 * Id, title and validity of a contract, for choosing the contract of a right.
 */
public class ContractSummary {

	private long contractId;
	private String title;
	private Calendar effectiveDate;
	private Calendar expiryDate;

	/**
	 * Also used by HQL constructor expressions, in this parameter order.
	 */
	public ContractSummary(long contractId, String title, Calendar effectiveDate, Calendar expiryDate) {
		this.contractId = contractId;
		this.title = title;
		this.effectiveDate = effectiveDate;
		this.expiryDate = expiryDate;
	}

	public long getContractId() {
		return contractId;
	}

	public String getTitle() {
		return title;
	}

	public Calendar getEffectiveDate() {
		return effectiveDate;
	}

	public Calendar getExpiryDate() {
		return expiryDate;
	}
}

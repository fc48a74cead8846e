package com.sysavio.tstv.rcs.model;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * A contract with a copyright holder, valid from its effective date to its expiry date. Rights
 * are granted under it.
 */
public class Contract extends BaseAuditableModel {

	private static final long serialVersionUID = 1170322585591946420L;

	private Long contractId;
	private CopyrightHolder copyrightHolder;
	private String title;
	/** 1 active, 2 deleted. */
	private int status;
	private Calendar effectiveDate;
	private Calendar expiryDate;
	private String notes;
	private Set<Right> rights = new HashSet<Right>(0);

	public Contract() {
	}

	public Long getContractId() {
		return this.contractId;
	}

	public void setContractId(Long contractId) {
		this.contractId = contractId;
	}

	public CopyrightHolder getCopyrightHolder() {
		return this.copyrightHolder;
	}

	public void setCopyrightHolder(CopyrightHolder copyrightHolder) {
		this.copyrightHolder = copyrightHolder;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Calendar getEffectiveDate() {
		return this.effectiveDate;
	}

	public void setEffectiveDate(Calendar effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public Calendar getExpiryDate() {
		return this.expiryDate;
	}

	public void setExpiryDate(Calendar expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Set<Right> getRights() {
		return this.rights;
	}

	public void setRights(Set<Right> rights) {
		this.rights = rights;
	}

	/**
	 * Right.hashCode includes its contract, so this must not include the rights. Only the id is
	 * used.
	 */
	@Override
	public int hashCode() {
		return (contractId == null) ? 0 : contractId.hashCode();
	}

	/**
	 * Two contracts are equal when their ids are equal. A contract without an id equals only
	 * itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Contract))
			return false;
		Contract other = (Contract) obj;
		return contractId != null && contractId.equals(other.getContractId());
	}

	@Override
	public String toString() {
		return "Contract#" + contractId;
	}
}

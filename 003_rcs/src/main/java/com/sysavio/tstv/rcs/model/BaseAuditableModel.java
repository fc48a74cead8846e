/*
 * Holds the four audit values as plain fields. They are set either all at once through the
 * four-argument constructor or one by one through the setters. Nothing here fills or checks them,
 * so any defaults come from the subclass constructors that call super.
 */
package com.sysavio.tstv.rcs.model;

import java.util.Date;

/**
 * Base of the models that carry the audit columns created_by, updated_by, create_date and
 * update_date.
 */
public class BaseAuditableModel extends BaseModel {

	private static final long serialVersionUID = 4183529725716052817L;

	private String createdBy;
	private String updatedBy;
	private Date createDate;
	private Date updateDate;

	/**
	 * Leaves all four audit fields null.
	 */
	public BaseAuditableModel() {
	}

	/**
	 * Stores the arguments as given, without copying the Date objects. A caller that later changes
	 * a Date it passed in also changes this model's value.
	 */
	public BaseAuditableModel(String createdBy, String updatedBy, Date createDate, Date updateDate) {
		this.createdBy = createdBy;
		this.updatedBy = updatedBy;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getUpdatedBy() {
		return this.updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return this.updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}

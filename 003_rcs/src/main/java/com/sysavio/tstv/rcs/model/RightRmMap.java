package com.sysavio.tstv.rcs.model;

import java.util.Date;

/**
 * Maps a right to a recorder it applies to. Equality and hashing use the key only, because the
 * owner's hashCode walks its mapping sets.
 */
public class RightRmMap extends BaseAuditableModel {

	private static final long serialVersionUID = 3612686418888205187L;

	private RightRmMapId id;
	private Right right;
	private Rm rm;

	public RightRmMap() {
	}

	public RightRmMap(RightRmMapId id, Right right, Rm rm, String createdBy, String updatedBy, Date createDate, Date updateDate) {
		super(createdBy, updatedBy, createDate, updateDate);
		this.id = id;
		this.right = right;
		this.rm = rm;
	}

	public RightRmMapId getId() {
		return this.id;
	}

	public void setId(RightRmMapId id) {
		this.id = id;
	}

	public Right getRight() {
		return this.right;
	}

	public void setRight(Right right) {
		this.right = right;
	}

	public Rm getRm() {
		return this.rm;
	}

	public void setRm(Rm rm) {
		this.rm = rm;
	}

	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	/**
	 * Two mappings are equal when their keys are equal. A mapping without a key equals only
	 * itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RightRmMap))
			return false;
		RightRmMap other = (RightRmMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RightRmMap" + id;
	}
}

package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * Maps a right to a recorder it is excluded from. It shares the key class of RightRmMap. Equality
 * and hashing use the key only, because the owner's hashCode walks its mapping sets.
 */
public class RightExcludedRmMap extends BaseAuditableModel {

	private static final long serialVersionUID = -3874233838345925101L;

	private RightRmMapId id;
	private Right right;
	private Rm rm;

	public RightExcludedRmMap() {
	}

	/**
	 * Audit fields get the system user and the current time, as in SeriesProgramMap(Series,
	 * Program).
	 */
	public RightExcludedRmMap(RightRmMapId id, Right right, Rm rm) {
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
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
		if (!(obj instanceof RightExcludedRmMap))
			return false;
		RightExcludedRmMap other = (RightExcludedRmMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RightExcludedRmMap" + id;
	}
}

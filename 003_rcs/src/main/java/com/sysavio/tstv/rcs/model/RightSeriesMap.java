package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * Maps a right to a series it applies to. Equality and hashing use the key only, because the
 * owner's hashCode walks its mapping sets.
 */
public class RightSeriesMap extends BaseAuditableModel {

	private static final long serialVersionUID = -2504186604996698127L;

	private RightSeriesMapId id;
	private Right right;
	private Series series;

	public RightSeriesMap() {
	}

	/**
	 * Audit fields get the system user and the current time, as in SeriesProgramMap(Series,
	 * Program).
	 */
	public RightSeriesMap(RightSeriesMapId id, Right right, Series series) {
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
		this.id = id;
		this.right = right;
		this.series = series;
	}

	public RightSeriesMapId getId() {
		return this.id;
	}

	public void setId(RightSeriesMapId id) {
		this.id = id;
	}

	public Right getRight() {
		return this.right;
	}

	public void setRight(Right right) {
		this.right = right;
	}

	public Series getSeries() {
		return this.series;
	}

	public void setSeries(Series series) {
		this.series = series;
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
		if (!(obj instanceof RightSeriesMap))
			return false;
		RightSeriesMap other = (RightSeriesMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RightSeriesMap" + id;
	}
}

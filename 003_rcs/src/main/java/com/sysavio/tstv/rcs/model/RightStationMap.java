package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * Maps a right to a station it applies to. Equality and hashing use the key only, because the
 * owner's hashCode walks its mapping sets.
 */
public class RightStationMap extends BaseAuditableModel {

	private static final long serialVersionUID = 3609864276165377697L;

	private RightStationMapId id;
	private Right right;
	private Station station;

	public RightStationMap() {
	}

	/**
	 * Audit fields get the system user and the current time, as in SeriesProgramMap(Series,
	 * Program).
	 */
	public RightStationMap(RightStationMapId id, Right right, Station station) {
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
		this.id = id;
		this.right = right;
		this.station = station;
	}

	public RightStationMapId getId() {
		return this.id;
	}

	public void setId(RightStationMapId id) {
		this.id = id;
	}

	public Right getRight() {
		return this.right;
	}

	public void setRight(Right right) {
		this.right = right;
	}

	public Station getStation() {
		return this.station;
	}

	public void setStation(Station station) {
		this.station = station;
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
		if (!(obj instanceof RightStationMap))
			return false;
		RightStationMap other = (RightStationMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RightStationMap" + id;
	}
}

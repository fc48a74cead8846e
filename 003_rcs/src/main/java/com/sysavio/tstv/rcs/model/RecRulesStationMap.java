package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * Maps a recording rule to a station it applies to. Equality and hashing use the key only, because
 * the owner's hashCode walks its mapping sets.
 */
public class RecRulesStationMap extends BaseAuditableModel {

	private static final long serialVersionUID = 685586282085614631L;

	private RecRulesStationMapId id;
	private RecordingRules rule;
	private Station station;

	public RecRulesStationMap() {
	}

	/**
	 * Audit fields get the system user and the current time, as in SeriesProgramMap(Series,
	 * Program).
	 */
	public RecRulesStationMap(RecRulesStationMapId id, RecordingRules rule, Station station) {
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
		this.id = id;
		this.rule = rule;
		this.station = station;
	}

	public RecRulesStationMapId getId() {
		return this.id;
	}

	public void setId(RecRulesStationMapId id) {
		this.id = id;
	}

	public RecordingRules getRule() {
		return this.rule;
	}

	public void setRule(RecordingRules rule) {
		this.rule = rule;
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
		if (!(obj instanceof RecRulesStationMap))
			return false;
		RecRulesStationMap other = (RecRulesStationMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RecRulesStationMap" + id;
	}
}

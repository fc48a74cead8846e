package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * Maps a recording rule to a series it applies to. Equality and hashing use the key only, because
 * the owner's hashCode walks its mapping sets.
 */
public class RecRulesSeriesMap extends BaseAuditableModel {

	private static final long serialVersionUID = 1148357359726111958L;

	private RecRulesSeriesMapId id;
	private RecordingRules rule;
	private Series series;

	public RecRulesSeriesMap() {
	}

	/**
	 * Audit fields get the system user and the current time, as in SeriesProgramMap(Series,
	 * Program).
	 */
	public RecRulesSeriesMap(RecRulesSeriesMapId id, RecordingRules rule, Series series) {
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
		this.id = id;
		this.rule = rule;
		this.series = series;
	}

	public RecRulesSeriesMapId getId() {
		return this.id;
	}

	public void setId(RecRulesSeriesMapId id) {
		this.id = id;
	}

	public RecordingRules getRule() {
		return this.rule;
	}

	public void setRule(RecordingRules rule) {
		this.rule = rule;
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
		if (!(obj instanceof RecRulesSeriesMap))
			return false;
		RecRulesSeriesMap other = (RecRulesSeriesMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RecRulesSeriesMap" + id;
	}
}

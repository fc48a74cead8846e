package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * Maps a recording rule to a recorder it is excluded from. It shares the key class of
 * RecRulesRmMap. Equality and hashing use the key only, because the owner's hashCode walks its
 * mapping sets.
 */
public class RecRulesExcludedRmMap extends BaseAuditableModel {

	private static final long serialVersionUID = 1533838442757090573L;

	private RecRulesRmMapId id;
	private RecordingRules rule;
	private Rm rm;

	public RecRulesExcludedRmMap() {
	}

	/**
	 * Audit fields get the system user and the current time, as in SeriesProgramMap(Series,
	 * Program).
	 */
	public RecRulesExcludedRmMap(RecRulesRmMapId id, RecordingRules rule, Rm rm) {
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
		this.id = id;
		this.rule = rule;
		this.rm = rm;
	}

	public RecRulesRmMapId getId() {
		return this.id;
	}

	public void setId(RecRulesRmMapId id) {
		this.id = id;
	}

	public RecordingRules getRule() {
		return this.rule;
	}

	public void setRule(RecordingRules rule) {
		this.rule = rule;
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
		if (!(obj instanceof RecRulesExcludedRmMap))
			return false;
		RecRulesExcludedRmMap other = (RecRulesExcludedRmMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RecRulesExcludedRmMap" + id;
	}
}

package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * Maps a recording rule to a recorder it applies to. Equality and hashing use the key only,
 * because the owner's hashCode walks its mapping sets.
 */
public class RecRulesRmMap extends BaseAuditableModel {

	private static final long serialVersionUID = -3173170870954476517L;

	private RecRulesRmMapId id;
	private RecordingRules rule;
	private Rm rm;

	public RecRulesRmMap() {
	}

	/**
	 * Audit fields get the system user and the current time, as in SeriesProgramMap(Series,
	 * Program).
	 */
	public RecRulesRmMap(RecRulesRmMapId id, RecordingRules rule, Rm rm) {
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
		if (!(obj instanceof RecRulesRmMap))
			return false;
		RecRulesRmMap other = (RecRulesRmMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RecRulesRmMap" + id;
	}
}

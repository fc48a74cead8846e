package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * Maps a recording rule to a program it applies to. Equality and hashing use the key only, because
 * the owner's hashCode walks its mapping sets.
 */
public class RecRulesProgramMap extends BaseAuditableModel {

	private static final long serialVersionUID = 320710811139913006L;

	private RecRulesProgramMapId id;
	private RecordingRules rule;
	private Program program;

	public RecRulesProgramMap() {
	}

	/**
	 * Audit fields get the system user and the current time, as in SeriesProgramMap(Series,
	 * Program).
	 */
	public RecRulesProgramMap(RecRulesProgramMapId id, RecordingRules rule, Program program) {
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
		this.id = id;
		this.rule = rule;
		this.program = program;
	}

	public RecRulesProgramMapId getId() {
		return this.id;
	}

	public void setId(RecRulesProgramMapId id) {
		this.id = id;
	}

	public RecordingRules getRule() {
		return this.rule;
	}

	public void setRule(RecordingRules rule) {
		this.rule = rule;
	}

	public Program getProgram() {
		return this.program;
	}

	public void setProgram(Program program) {
		this.program = program;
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
		if (!(obj instanceof RecRulesProgramMap))
			return false;
		RecRulesProgramMap other = (RecRulesProgramMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RecRulesProgramMap" + id;
	}
}

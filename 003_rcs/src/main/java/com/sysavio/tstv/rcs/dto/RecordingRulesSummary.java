package com.sysavio.tstv.rcs.dto;

import com.sysavio.tstv.rcs.model.RecordingRules;

/**
 * A recording rule as listed on the rules page, with whether the user may change it: the user has
 * access when every RM of the rule is one of the user's RMs.
 */
public class RecordingRulesSummary {

	private RecordingRules rule;

	private boolean hasAccess;

	public RecordingRulesSummary(RecordingRules rule, boolean hasAccess) {
		this.rule = rule;
		this.hasAccess = hasAccess;
	}

	public RecordingRules getRule() {
		return rule;
	}

	public boolean getHasAccess() {
		return hasAccess;
	}
}

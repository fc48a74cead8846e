package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.dto.TrialUseFieldSummary;

/**
 * A trial use field of a recording rule. Equality and hashing are those of TrialUseBaseModel and
 * do not involve the rule.
 */
public class RecRulesTrialUseFields extends TrialUseBaseModel {

	private static final long serialVersionUID = 5416023375790398652L;

	private RecordingRules rule;

	public RecRulesTrialUseFields() {
	}

	/**
	 * Builds the field from the summary as TrialUseBaseModel(TrialUseFieldSummary) does, without
	 * an id.
	 */
	public RecRulesTrialUseFields(TrialUseFieldSummary trialUseSummary, RecordingRules rule) {
		super(trialUseSummary);
		this.rule = rule;
	}

	public RecordingRules getRule() {
		return this.rule;
	}

	public void setRule(RecordingRules rule) {
		this.rule = rule;
	}
}

package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.dto.TrialUseFieldSummary;

/**
 * A trial use field of a right. Equality and hashing are those of TrialUseBaseModel and do not
 * involve the right.
 */
public class RightTrialUseFields extends TrialUseBaseModel {

	private static final long serialVersionUID = -2702453519926081733L;

	private Right right;

	public RightTrialUseFields() {
	}

	/**
	 * Builds the field from the summary as TrialUseBaseModel(TrialUseFieldSummary) does, without
	 * an id.
	 */
	public RightTrialUseFields(TrialUseFieldSummary trialUseSummary, Right right) {
		super(trialUseSummary);
		this.right = right;
	}

	public Right getRight() {
		return this.right;
	}

	public void setRight(Right right) {
		this.right = right;
	}
}

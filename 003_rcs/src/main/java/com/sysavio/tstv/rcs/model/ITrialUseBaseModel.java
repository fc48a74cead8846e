package com.sysavio.tstv.rcs.model;

import java.util.Set;

/**
 * A model that owns a set of trial use fields: Right, RecordingRules and Recording.
 */
public interface ITrialUseBaseModel {

	/**
	 * @return the trial use fields of this model
	 */
	public Set<? extends TrialUseBaseModel> getTrialUseFields();
}

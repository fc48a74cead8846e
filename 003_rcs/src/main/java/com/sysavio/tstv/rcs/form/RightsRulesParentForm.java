package com.sysavio.tstv.rcs.form;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the right and recording rule forms. The trial use fields being edited are kept in a
 * session cache, which the form names by its id.
 */
public abstract class RightsRulesParentForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Names, in upper case, of the rules being created or updated right now. A request adds the
	 * name before it saves a rule and removes it when done, so a second request for the same name
	 * is refused meanwhile. Shared by all requests, hence synchronized.
	 */
	public static final Set<String> beingProcessedRules = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Id of the session cache of the trial use fields; null until the cache is set up
	 */
	private String trialUseCacheId;

	public String getTrialUseCacheId() {
		return trialUseCacheId;
	}

	public void setTrialUseCacheId(String trialUseCacheId) {
		this.trialUseCacheId = trialUseCacheId;
	}

	/**
	 * Nothing to do: rights and rules are copied to and from the form by load methods that take the
	 * model.
	 */
	@Override
	public void setFormFromModel() {
	}

	@Override
	public void setModelFromForm() {
	}
}

package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the trial use field definitions. Its callers use only what BaseHelper provides.
 */
public class TrialUseDefinitionHelper extends BaseHelper {

	public TrialUseDefinitionHelper() {
		super();
	}
}

package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the trial use fields of recording rules (RecRulesTrialUseFields). Its callers use only what BaseHelper provides.
 */
public class RecRulesTrialUseFieldHelper extends BaseHelper {

	public RecRulesTrialUseFieldHelper() {
		super();
	}
}

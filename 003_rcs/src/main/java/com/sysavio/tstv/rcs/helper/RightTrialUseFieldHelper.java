package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the trial use fields of rights (RightTrialUseFields). Its callers use only what BaseHelper provides.
 */
public class RightTrialUseFieldHelper extends BaseHelper {

	public RightTrialUseFieldHelper() {
		super();
	}
}

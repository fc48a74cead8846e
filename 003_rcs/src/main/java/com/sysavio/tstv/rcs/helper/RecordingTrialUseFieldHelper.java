package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the trial use fields of recordings (RecordingTrialUseFields). Its callers use only what BaseHelper provides.
 */
public class RecordingTrialUseFieldHelper extends BaseHelper {

	public RecordingTrialUseFieldHelper() {
		super();
	}
}

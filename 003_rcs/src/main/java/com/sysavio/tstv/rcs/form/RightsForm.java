package com.sysavio.tstv.rcs.form;

/**
 * Maps a right to the right pages.
 */
public class RightsForm extends RightsRulesParentForm {

	private static final long serialVersionUID = 1L;
}

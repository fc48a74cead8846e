package com.sysavio.tstv.rcsrminterface.message.config;

import com.sysavio.tstv.rcsrminterface.model.RM;

/**
 * A configuration change for one RM. ConfigUpdate adds or changes what its RM carries,
 * ConfigDelete removes it.
 */
public class Config {

	private RM rm;

	public Config() {
	}

	public RM getRm() {
		return rm;
	}

	public void setRm(RM rm) {
		this.rm = rm;
	}
}

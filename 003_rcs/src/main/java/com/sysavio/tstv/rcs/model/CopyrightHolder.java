package com.sysavio.tstv.rcs.model;

/**
 * The holder of the copyright that contracts are made with.
 */
public class CopyrightHolder extends BaseAuditableModel {

	private static final long serialVersionUID = -5052264810338862473L;

	private Long copyrightHolderId;
	private String name;

	public CopyrightHolder() {
	}

	public Long getCopyrightHolderId() {
		return this.copyrightHolderId;
	}

	public void setCopyrightHolderId(Long copyrightHolderId) {
		this.copyrightHolderId = copyrightHolderId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return "CopyrightHolder#" + copyrightHolderId;
	}
}

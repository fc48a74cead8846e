package com.sysavio.tstv.rcs.model;

/**
 * The count of failed logins of a user. The update date is the time of the last attempt.
 */
public class LoginAttempts extends BaseAuditableModel {

	private static final long serialVersionUID = -7953174209712405686L;

	private String userName;
	private Integer attempts;

	public LoginAttempts() {
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getAttempts() {
		return this.attempts;
	}

	public void setAttempts(Integer attempts) {
		this.attempts = attempts;
	}
}

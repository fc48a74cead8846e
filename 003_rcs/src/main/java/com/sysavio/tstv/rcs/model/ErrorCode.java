/*
 * Holds a numeric code and its description text, implementing Serializable directly rather than
 * through the audited base classes. toString prints only the code, for example "ErrorCode#12", or
 * "ErrorCode#null" before a code is set.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * An error code with the message key of its description.
 */
public class ErrorCode implements Serializable {

	private static final long serialVersionUID = -3710574396402815570L;

	private Integer errorCode;
	private String description;

	public ErrorCode() {
	}

	public Integer getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String toString() {
		return "ErrorCode#" + errorCode;
	}
}

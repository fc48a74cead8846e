package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * RCS settings of a user. A user with all RM access is mapped to every recorder.
 */
public class UserExt implements Serializable {

	private static final long serialVersionUID = 6028213585520395934L;

	private Long userId;
	private boolean allRmAccess;

	public UserExt() {
	}

	public Long getUserId() {
		return this.userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public boolean isAllRmAccess() {
		return this.allRmAccess;
	}

	public void setAllRmAccess(boolean allRmAccess) {
		this.allRmAccess = allRmAccess;
	}
}

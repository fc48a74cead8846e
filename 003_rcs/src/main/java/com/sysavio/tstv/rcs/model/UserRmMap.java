package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Gives a user access to a recorder. The key holds both ids.
 */
public class UserRmMap implements Serializable {

	private static final long serialVersionUID = 2750127418392776121L;

	private UserRmMapId id;

	public UserRmMap() {
	}

	public UserRmMap(UserRmMapId id) {
		this.id = id;
	}

	public UserRmMapId getId() {
		return this.id;
	}

	public void setId(UserRmMapId id) {
		this.id = id;
	}
}

package com.sysavio.tstv.rcs.user.ui;

import com.sysavio.tstv.rcs.dto.RmSummary;

import java.util.List;

/**
 * The logged in user as the pages see it: the id and login name, and the RMs the user may access.
 */
public class UiUser {

	private Long id;

	private String name;

	private List<RmSummary> rmSummaryList;

	public UiUser(Long id, String name, List<RmSummary> rmSummaryList) {
		this.id = id;
		this.name = name;
		this.rmSummaryList = rmSummaryList;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<RmSummary> getRmSummaryList() {
		return rmSummaryList;
	}
}

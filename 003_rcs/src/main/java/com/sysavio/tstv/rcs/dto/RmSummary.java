package com.sysavio.tstv.rcs.dto;

/**
 * Id and name of an RM.
 */
public class RmSummary {

	private Long rmId;

	private String name;

	/**
	 * Also used by HQL constructor expressions, in this parameter order.
	 */
	public RmSummary(Long rmId, String name) {
		this.rmId = rmId;
		this.name = name;
	}

	public RmSummary(long rmId, String name) {
		this(Long.valueOf(rmId), name);
	}

	public Long getRmId() {
		return rmId;
	}

	public String getName() {
		return name;
	}
}

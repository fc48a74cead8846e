/*
 * Ties a named pool to one recorder and holds its Rtc units in a set that starts empty, so callers
 * can add through getRtcs without a null check, though setRtcs may still replace it with null.
 * toString shows only poolId and never walks rtcs or rm.
 */
package com.sysavio.tstv.rcs.model;

import java.util.HashSet;
import java.util.Set;

/**
 * A pool of RTCs of one recorder. Recordings are made by a pool.
 */
public class RtcPool extends BaseAuditableModel {

	private static final long serialVersionUID = 3935096046453811232L;

	private Long poolId;
	private Rm rm;
	private String name;
	private Set<Rtc> rtcs = new HashSet<Rtc>(0);

	public RtcPool() {
	}

	public Long getPoolId() {
		return this.poolId;
	}

	public void setPoolId(Long poolId) {
		this.poolId = poolId;
	}

	public Rm getRm() {
		return this.rm;
	}

	public void setRm(Rm rm) {
		this.rm = rm;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<Rtc> getRtcs() {
		return this.rtcs;
	}

	public void setRtcs(Set<Rtc> rtcs) {
		this.rtcs = rtcs;
	}

	public String toString() {
		return "RtcPool#" + poolId;
	}
}

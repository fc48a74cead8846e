/*
 * Groups an RM's channels with the RTCs that record them, tying back to the RM by id. The sets are
 * held and handed out as they are, so callers can fill them through the getters.
 */
package com.sysavio.tstv.rcsrminterface.model;

import java.util.HashSet;
import java.util.Set;

/**
 * An RTC pool of an RM: the channels it records and the RTCs that record them.
 */
public class Pool {

	private Long id;
	private String name;
	private Long rmId;
	/**
	 * Start empty so a Pool built with the no-arg constructor never yields a null set unless a
	 * setter passes null.
	 */
	private Set<Channel> channelSet = new HashSet<Channel>();
	private Set<RTC> rtcSet = new HashSet<RTC>();

	public Pool() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getRmId() {
		return rmId;
	}

	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}

	public Set<Channel> getChannelSet() {
		return channelSet;
	}

	public void setChannelSet(Set<Channel> channelSet) {
		this.channelSet = channelSet;
	}

	public Set<RTC> getRtcSet() {
		return rtcSet;
	}

	public void setRtcSet(Set<RTC> rtcSet) {
		this.rtcSet = rtcSet;
	}
}

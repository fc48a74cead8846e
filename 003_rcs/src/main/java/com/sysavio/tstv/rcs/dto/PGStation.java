package com.sysavio.tstv.rcs.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A program guide row: a station of the RM's lineup and its slots in the shown period.
 */
public class PGStation {

	private String stationId;
	private String callSign;
	private String stationName;
	private String affiliation;
	private String fccChannelNum;
	private String stationLocked;
	/**
	 * The channel number in the RM's lineup
	 */
	private Long channelNumber;

	/**
	 * The slots in start time order
	 */
	private List<Timeslot> timeslots = new ArrayList<Timeslot>();

	/**
	 * Used by the HQL constructor expression of StationDao, in this parameter order.
	 */
	public PGStation(String stationId, String callSign, String stationName, String affiliation,
			String fccChannelNum, String stationLocked, Long channelNumber) {
		this.stationId = stationId;
		this.callSign = callSign;
		this.stationName = stationName;
		this.affiliation = affiliation;
		this.fccChannelNum = fccChannelNum;
		this.stationLocked = stationLocked;
		this.channelNumber = channelNumber;
	}

	public String getStationId() {
		return stationId;
	}

	public String getCallSign() {
		return callSign;
	}

	public String getStationName() {
		return stationName;
	}

	public String getAffiliation() {
		return affiliation;
	}

	public String getFccChannelNum() {
		return fccChannelNum;
	}

	public String getStationLocked() {
		return stationLocked;
	}

	public Long getChannelNumber() {
		return channelNumber;
	}

	public List<Timeslot> getTimeslots() {
		return timeslots;
	}

	public void setTimeslots(List<Timeslot> timeslots) {
		this.timeslots = timeslots;
	}

	/**
	 * True when a slot starts before the one ahead of it ends. The slots must be in start time
	 * order.
	 */
	public boolean hasOverlappedTimeslots() {
		Timeslot previous = null;
		for (Timeslot timeslot : timeslots) {
			if (previous != null
					&& timeslot.getSlot().getTimeInMillis() < previous.getEndTime().getTimeInMillis()) {
				return true;
			}
			previous = timeslot;
		}
		return false;
	}
}

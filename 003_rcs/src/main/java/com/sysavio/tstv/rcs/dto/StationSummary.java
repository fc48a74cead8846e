package com.sysavio.tstv.rcs.dto;

import com.sysavio.tstv.rcs.model.BaseModel;
import com.sysavio.tstv.rcs.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * represents TV Station's DTO
 */
public class StationSummary extends BaseModel implements
		Comparable<StationSummary> {

	private static final long serialVersionUID = 1L;

	/**
	 * id
	 */
	private String stationId;

	/**
	 * station name
	 */
	private String stationName;

	/**
	 * call sign
	 */
	private String callSign;

	/**
	 * affiliation
	 */
	private String affiliation;

	/**
	 * channelNumber
	 */
	private String channelNumber;

	/**
	 * List of sub rms assigned to this station
	 */
	private List<RmSummary> rmSummaryList;

	private String rmNamesCommaSeparated;

	/**
	 * constructor
	 * 
	 * @param stationId
	 * @param stationName
	 * @param callSign
	 */
	public StationSummary(String stationId, String stationName, String callSign) {
		this(stationId,callSign);
		this.stationName = stationName;
	}

	/**
	 * constructor
	 * 
	 * @param stationId
	 * @param callSign
	 */
	public StationSummary(String stationId, String callSign) {
		super();
		this.rmSummaryList = new ArrayList<RmSummary>(2);
		this.stationId = stationId;
		this.callSign = callSign;
	}

	/**
	 * constructor
	 * 
	 * @param stationId
	 * @param stationName
	 * @param callSign
	 * @param affiliation
	 */
	public StationSummary(String stationId, String stationName,
			String callSign, String affiliation) {
		this(stationId, stationName, callSign);
		this.affiliation = affiliation;
	}
	
	/**
	 * constructor
	 * 
	 * @param stationId
	 * @param stationName
	 * @param callSign
	 * @param affiliation
	 * @param channelNumber
	 */
	public StationSummary(String stationId, String stationName,
			String callSign, String affiliation, String channelNumber) {
		this(stationId, stationName, callSign, affiliation);
		this.channelNumber = channelNumber;
	}
	
	/**
	 * id
	 * 
	 * @return getStationId
	 */
	public String getStationId() {
		return stationId;
	}

	/**
	 * id
	 * 
	 * @param stationId
	 *            to set
	 */
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	
	/**
	 * getStationName
	 * 
	 * @return getStationName
	 */
	public String getStationName() {
		return stationName;
	}

	/**
	 * setStationName
	 * 
	 * @param stationName
	 *            to set
	 */
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	/**
	 * getCallSign
	 * 
	 * @return getCallSign
	 */
	public String getCallSign() {
		return callSign;
	}

	/**
	 * setCallSign
	 * 
	 * @param callSign
	 *            to set
	 */
	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	/**
	 * getAffiliation
	 * 
	 * @return getAffiliation
	 */
	public String getAffiliation() {
		return affiliation;
	}

	/**
	 * setAffiliation
	 * 
	 * @param affiliation
	 *            to set
	 */
	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}

	@Override
	public int compareTo(StationSummary stationSummary) {
		if (stationSummary == null || stationSummary.getCallSign() == null) {
			return (stationSummary != null && callSign == null) ? 0 : 1;
		} else if (callSign == null || callSign.isEmpty()) {
			return (callSign != null && stationSummary.getCallSign().trim()
					.isEmpty()) ? 0 : -1;
		} else {
			return callSign.trim().compareToIgnoreCase(
					stationSummary.getCallSign().trim());
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof StationSummary)) {
			return false;
		}
		StationSummary other = (StationSummary) o;
		if (other.getStationId() == null) {
			return false;
		}

		return other.getStationId().equals(this.stationId);
	}

	@Override
	public int hashCode() {
		return this.stationId == null ? super.hashCode() : this.stationId
				.hashCode();
	}

	/**
	 * getChannelNumber
	 * 
	 * @return channelNumber
	 */
	public String getChannelNumber() {
		return channelNumber;
	}

	/**
	 * setChannelNumber
	 * 
	 * @param channelNumber
	 *            to set
	 */
	public void setChannelNumber(String channelNumber) {
		this.channelNumber = channelNumber;
	}
	
	/**
	 * html encode all strings that are sent down to the UI.
	 */
	public void encodeHTML() {
		this.stationName = CommonUtils.stringToHTMLString(this.stationName);
		this.channelNumber = CommonUtils.stringToHTMLString(this.channelNumber);
		this.callSign = CommonUtils.stringToHTMLString(this.callSign);
		this.affiliation = CommonUtils.stringToHTMLString(this.affiliation);
	}

	public String getRmNamesCommaSeparated() {
		return rmNamesCommaSeparated;
	}

	public void setRmNamesCommaSeparated(String rmNamesCommaSeparated) {
		this.rmNamesCommaSeparated = rmNamesCommaSeparated;
	}
}

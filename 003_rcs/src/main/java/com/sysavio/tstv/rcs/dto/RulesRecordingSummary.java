package com.sysavio.tstv.rcs.dto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A schedule found by a recording search, for one RTC pool. The search returns a row per contract
 * and RM; those rows fold into one summary, collecting the contract and RM names.
 */
public class RulesRecordingSummary {

	private long scheduleId;
	private String poolId;
	private String title;
	/**
	 * Call sign of the channel
	 */
	private String channel;
	private Calendar startDateAndTime;
	private Calendar endDateAndTime;
	private String headendTimezone;
	/**
	 * Location of the headend
	 */
	private String guideRegion;
	/**
	 * Resource key of the type shown
	 */
	private String typeKey;
	private List<String> contractNames = new ArrayList<String>(1);
	private List<String> rmNames = new ArrayList<String>(1);

	public RulesRecordingSummary() {
	}

	public long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Calendar getStartDateAndTime() {
		return startDateAndTime;
	}

	public void setStartDateAndTime(Calendar startDateAndTime) {
		this.startDateAndTime = startDateAndTime;
	}

	public Calendar getEndDateAndTime() {
		return endDateAndTime;
	}

	public void setEndDateAndTime(Calendar endDateAndTime) {
		this.endDateAndTime = endDateAndTime;
	}

	public String getHeadendTimezone() {
		return headendTimezone;
	}

	public void setHeadendTimezone(String headendTimezone) {
		this.headendTimezone = headendTimezone;
	}

	public String getGuideRegion() {
		return guideRegion;
	}

	public void setGuideRegion(String guideRegion) {
		this.guideRegion = guideRegion;
	}

	public String getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(String typeKey) {
		this.typeKey = typeKey;
	}

	/**
	 * Adds a contract name unless it is null or already there.
	 */
	public void appendContractName(String contractName) {
		if (contractName != null && !contractNames.contains(contractName)) {
			contractNames.add(contractName);
		}
	}

	/**
	 * Adds an RM name unless it is null or already there.
	 */
	public void appendRmName(String rmName) {
		if (rmName != null && !rmNames.contains(rmName)) {
			rmNames.add(rmName);
		}
	}

	/**
	 * The contract names in the order found, separated by ", ".
	 */
	public String getContractNames() {
		return StringUtils.join(contractNames, ", ");
	}

	/**
	 * The RM names in the order found, separated by ", ".
	 */
	public String getRmNames() {
		return StringUtils.join(rmNames, ", ");
	}
}

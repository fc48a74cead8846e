/*
 * Serves as a superclass that holds these fields with plain getters and setters and checks none of
 * them. It defines no equals or hashCode of its own. Its three constructors differ only in how
 * much they fill.
 */
package com.sysavio.tstv.rcs.model;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Fields shared by Right and RecordingRules: the name and state, the date range, the time of day
 * and days of the week, the schedule filters, the recording offsets and priority, and the
 * metadata to give recordings.
 */
public class RightsRulesParentModel extends BaseAuditableModel {

	private static final long serialVersionUID = -6420391823581047815L;

	private String name;
	/** 1 active, 2 deleted. */
	private int state;
	/**
	 * Both dates are Calendar objects stored by reference, so a caller that keeps a passed
	 * Calendar and changes it also changes this model's range.
	 */
	private Calendar startDate;
	private Calendar endDate;
	/** Time of day, in the text form that DateTimeHelper.getHoursAndMinutes reads. */
	private String startTime;
	/**
	 * Read in the same text form as startTime. The full constructor sets neither, so both stay
	 * null until their setters run.
	 */
	private String endTime;
	/** Comma separated day names. */
	private String dayOfWeek;
	/**
	 * A Boolean, so it can be null as well as true or false, and a caller that unboxes it must
	 * handle null.
	 */
	private Boolean autoApprove;
	private String repeat;
	private String hd;
	private String live;
	/** SQL condition appended to the matching query as it is. */
	private String dynamicExpression;
	/**
	 * Both offsets are BigDecimal and may be null. This class applies no unit or sign rule to
	 * them.
	 */
	private BigDecimal offsetStartTime;
	private BigDecimal offsetEndTime;
	/**
	 * A Byte, so a value is either null or in the range -128 to 127.
	 */
	private Byte priority;
	/**
	 * Starts as a new instance, as in Recording. The full constructor and the setter can replace
	 * it with null.
	 */
	private MetadataModel metadataModel = new MetadataModel();

	/**
	 * Keeps every field at its default: null references, state 0 and the fresh MetadataModel.
	 */
	public RightsRulesParentModel() {
	}

	/**
	 * Sets only the audit fields. Everything else stays at its default, metadataModel keeps its
	 * fresh instance and state is 0.
	 */
	public RightsRulesParentModel(String createdBy, String updatedBy, Date createDate, Date updateDate) {
		super(createdBy, updatedBy, createDate, updateDate);
	}

	/**
	 * startTime, endTime and dynamicExpression are not parameters here, so after this constructor
	 * they are still null.
	 */
	public RightsRulesParentModel(String name, int state, Calendar startDate, Calendar endDate,
			String dayOfWeek, Boolean autoApprove, String repeat, String hd, String live,
			BigDecimal offsetStartTime, BigDecimal offsetEndTime, Byte priority,
			MetadataModel metadataModel, String createdBy, String updatedBy, Date createDate,
			Date updateDate) {
		super(createdBy, updatedBy, createDate, updateDate);
		this.name = name;
		this.state = state;
		this.startDate = startDate;
		this.endDate = endDate;
		this.dayOfWeek = dayOfWeek;
		this.autoApprove = autoApprove;
		this.repeat = repeat;
		this.hd = hd;
		this.live = live;
		this.offsetStartTime = offsetStartTime;
		this.offsetEndTime = offsetEndTime;
		this.priority = priority;
		this.metadataModel = metadataModel;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Calendar getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public Calendar getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDayOfWeek() {
		return this.dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public Boolean getAutoApprove() {
		return this.autoApprove;
	}

	public void setAutoApprove(Boolean autoApprove) {
		this.autoApprove = autoApprove;
	}

	public String getRepeat() {
		return this.repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getHd() {
		return this.hd;
	}

	public void setHd(String hd) {
		this.hd = hd;
	}

	public String getLive() {
		return this.live;
	}

	public void setLive(String live) {
		this.live = live;
	}

	public String getDynamicExpression() {
		return this.dynamicExpression;
	}

	public void setDynamicExpression(String dynamicExpression) {
		this.dynamicExpression = dynamicExpression;
	}

	public BigDecimal getOffsetStartTime() {
		return this.offsetStartTime;
	}

	public void setOffsetStartTime(BigDecimal offsetStartTime) {
		this.offsetStartTime = offsetStartTime;
	}

	public BigDecimal getOffsetEndTime() {
		return this.offsetEndTime;
	}

	public void setOffsetEndTime(BigDecimal offsetEndTime) {
		this.offsetEndTime = offsetEndTime;
	}

	public Byte getPriority() {
		return this.priority;
	}

	public void setPriority(Byte priority) {
		this.priority = priority;
	}

	public MetadataModel getMetadataModel() {
		return this.metadataModel;
	}

	public void setMetadataModel(MetadataModel metadataModel) {
		this.metadataModel = metadataModel;
	}
}

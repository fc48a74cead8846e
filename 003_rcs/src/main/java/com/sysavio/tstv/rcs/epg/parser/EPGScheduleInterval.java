package com.sysavio.tstv.rcs.epg.parser;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;

public class EPGScheduleInterval {

	private Calendar startTime = null;
	private Calendar endTime = null;
	private int scheduleCount = 0;
	
	/**
	 * @return the scheduleCount
	 */
	public int getScheduleCount() {
		return scheduleCount;
	}
	/**
	 * @param scheduleCount the scheduleCount to set
	 */
	public void setScheduleCount(BigInteger scheduleCount) {
		// BigInteger.intValue keeps only the low 32 bits, so counts beyond the int range wrap. A
		// null count throws.
		this.scheduleCount = scheduleCount.intValue();
	}
	/**
	 * @return the startTime
	 */
	public Calendar getStartTime() {
		return startTime;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}
	/**
	 * A null timestamp leaves any earlier start time unchanged. Only millisecond precision is
	 * kept, in the default time zone.
	 */
	public void setStartTime(Timestamp startTimestamp) {
		if(startTimestamp != null) {
			this.startTime = Calendar.getInstance();
			this.startTime.setTimeInMillis(startTimestamp.getTime());
		}
	}
	/**
	 * @return the endTime
	 */
	public Calendar getEndTime() {
		return endTime;
	}
	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}
	/**
	 * A null timestamp leaves any earlier end time unchanged, as with the start time.
	 */
	public void setEndTime(Timestamp endTimestamp) {
		if(endTimestamp != null) {
			this.endTime = Calendar.getInstance();
			this.endTime.setTimeInMillis(endTimestamp.getTime());
		}
	}
	
	@Override
	public String toString() {
		// scheduleCount is not included in this text.
		return "EPGScheduleInterval [startTime=" + startTime + ", endTime=" + endTime + "]";
	}
}

package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcs.util.RCSConstants.MapFormPropertyConstants;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * The start and end offsets (in seconds) and the priority of a recording, converted to and from
 * the form map, where each offset is a sign ("-" for negative), minutes and seconds.
 */
public class OffsetPriorityDetails {

	/**
	 * A new instance has no offset and medium priority.
	 */
	private Integer offsetStartTime = 0;
	private Integer offsetEndTime = 0;
	private Byte priority = RCSConstants.PriorityConstant.MEDIUM_PRIORITY;

	public OffsetPriorityDetails() {
	}

	/**
	 * Reads the offsets and the priority from the form map. An offset whose minutes and seconds
	 * are both missing or blank is null, and so is a missing or blank priority.
	 */
	public OffsetPriorityDetails(HashMap<String, Object> map) {
		this.offsetStartTime = readOffset(map, MapFormPropertyConstants.REC_OFFSET_START_SIGN,
				MapFormPropertyConstants.REC_OFFSET_START_MINUTE, MapFormPropertyConstants.REC_OFFSET_START_SECOND);
		this.offsetEndTime = readOffset(map, MapFormPropertyConstants.REC_OFFSET_END_SIGN,
				MapFormPropertyConstants.REC_OFFSET_END_MINUTE, MapFormPropertyConstants.REC_OFFSET_END_SECOND);
		String priorityValue = asText(map.get(MapFormPropertyConstants.REC_PRIORITY));
		this.priority = (priorityValue == null) ? null : Byte.valueOf(priorityValue);
	}

	public Integer getOffsetStartTime() {
		return offsetStartTime;
	}

	/**
	 * A fraction of a second is dropped.
	 */
	public void setOffsetStartTime(BigDecimal offsetStartTime) {
		this.offsetStartTime = (offsetStartTime == null) ? null : Integer.valueOf(offsetStartTime.intValue());
	}

	public Integer getOffsetEndTime() {
		return offsetEndTime;
	}

	public void setOffsetEndTime(BigDecimal offsetEndTime) {
		this.offsetEndTime = (offsetEndTime == null) ? null : Integer.valueOf(offsetEndTime.intValue());
	}

	public Byte getPriority() {
		return priority;
	}

	public void setPriority(Byte priority) {
		this.priority = priority;
	}

	/**
	 * Writes the offsets and the priority to the form map as text, the inverse of the map
	 * constructor. For example an offset of -90 gives sign "-", minutes "1" and seconds "30". A null
	 * value is not written.
	 */
	public void populateMapFromOffsetPriorityDetails(HashMap<String, Object> map) {
		writeOffset(map, offsetStartTime, MapFormPropertyConstants.REC_OFFSET_START_SIGN,
				MapFormPropertyConstants.REC_OFFSET_START_MINUTE, MapFormPropertyConstants.REC_OFFSET_START_SECOND);
		writeOffset(map, offsetEndTime, MapFormPropertyConstants.REC_OFFSET_END_SIGN,
				MapFormPropertyConstants.REC_OFFSET_END_MINUTE, MapFormPropertyConstants.REC_OFFSET_END_SECOND);
		if (priority != null) {
			map.put(MapFormPropertyConstants.REC_PRIORITY, priority.toString());
		}
	}

	private static Integer readOffset(HashMap<String, Object> map, String signKey, String minuteKey, String secondKey) {
		String minutes = asText(map.get(minuteKey));
		String seconds = asText(map.get(secondKey));
		if (minutes == null && seconds == null) {
			return null;
		}
		int offset = CommonUtils.getIntValue(minutes) * 60 + CommonUtils.getIntValue(seconds);
		return "-".equals(asText(map.get(signKey))) ? -offset : offset;
	}

	private static void writeOffset(HashMap<String, Object> map, Integer offset, String signKey, String minuteKey, String secondKey) {
		if (offset == null) {
			return;
		}
		int value = Math.abs(offset.intValue());
		map.put(signKey, offset.intValue() < 0 ? "-" : "+");
		map.put(minuteKey, Integer.toString(value / 60));
		map.put(secondKey, Integer.toString(value % 60));
	}

	/**
	 * The trimmed text of a map value, or null when the value is missing or blank.
	 */
	private static String asText(Object value) {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		return text.isEmpty() ? null : text;
	}
}

package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.model.Contract;
import com.sysavio.tstv.rcs.model.MetadataModel;
import com.sysavio.tstv.rcs.model.OffsetPriorityDetails;
import com.sysavio.tstv.rcs.model.PlaybackWindowRestrictions;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Maps a right to the right pages. As for a recording rule, metadata, offsets and priority are
 * held in the map under the keys of MetadataModel and OffsetPriorityDetails; so are the recording
 * mode and the playback windows, under the keys of PlaybackWindowRestrictions, which
 * RightsHelper.updatePlayBackWindowRestrictions reads. The channels, programs, series and RMs of
 * the right are held as comma separated ids.
 */
public class RightsForm extends RightsRulesParentForm {

	private static final long serialVersionUID = 1L;

	private long rightId;
	private String name;
	/**
	 * RCSConstants.State: active or inactive
	 */
	private int state = RCSConstants.State.STATE_ACTIVE;
	private long contractId;
	/**
	 * Search criteria of the list page; 0 for all copyright holders or contracts
	 */
	private long copyrightHolderId;
	private long searchContractId;
	/**
	 * Dates in the configured date format, read in UTC; blank for no bound
	 */
	private String startDate = "";
	private String endDate = "";
	/**
	 * English day names in capitals, e.g. "MONDAY"; none for every day
	 */
	private String[] dayOfWeek;
	/**
	 * Time of day bounds as hours "0".."23" and minutes "0".."59"; blank hours for no bound
	 */
	private String startTimeHours = "";
	private String startTimeMinutes = "";
	private String endTimeHours = "";
	private String endTimeMinutes = "";
	/**
	 * Schedule flags; blank for either value
	 */
	private String repeat = "";
	private String hd = "";
	private String live = "";
	private boolean autoApprove;
	/**
	 * Trick mode restrictions of the playback windows
	 */
	private String[] vodRestriction;
	private String[] rtiRestriction;
	private String[] qcRestriction;
	private String channelIdsCommaSeparated = "";
	private String programIdsCommaSeparated = "";
	private String seriesIdsCommaSeparated = "";
	private String rmIdsCommaSeparated = "";
	private String excludedRmIdsCommaSeparated = "";
	/**
	 * Ids of the rights chosen on the list page
	 */
	private long[] selectedIds;

	public long getRightId() {
		return rightId;
	}

	public void setRightId(long rightId) {
		this.rightId = rightId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getContractId() {
		return contractId;
	}

	public void setContractId(long contractId) {
		this.contractId = contractId;
	}

	public long getCopyrightHolderId() {
		return copyrightHolderId;
	}

	public void setCopyrightHolderId(long copyrightHolderId) {
		this.copyrightHolderId = copyrightHolderId;
	}

	public long getSearchContractId() {
		return searchContractId;
	}

	public void setSearchContractId(long searchContractId) {
		this.searchContractId = searchContractId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String[] getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String[] dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getStartTimeHours() {
		return startTimeHours;
	}

	public void setStartTimeHours(String startTimeHours) {
		this.startTimeHours = startTimeHours;
	}

	public String getStartTimeMinutes() {
		return startTimeMinutes;
	}

	public void setStartTimeMinutes(String startTimeMinutes) {
		this.startTimeMinutes = startTimeMinutes;
	}

	public String getEndTimeHours() {
		return endTimeHours;
	}

	public void setEndTimeHours(String endTimeHours) {
		this.endTimeHours = endTimeHours;
	}

	public String getEndTimeMinutes() {
		return endTimeMinutes;
	}

	public void setEndTimeMinutes(String endTimeMinutes) {
		this.endTimeMinutes = endTimeMinutes;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getHd() {
		return hd;
	}

	public void setHd(String hd) {
		this.hd = hd;
	}

	public String getLive() {
		return live;
	}

	public void setLive(String live) {
		this.live = live;
	}

	public boolean getAutoApprove() {
		return autoApprove;
	}

	public void setAutoApprove(boolean autoApprove) {
		this.autoApprove = autoApprove;
	}

	public String[] getVodRestriction() {
		return vodRestriction;
	}

	public void setVodRestriction(String[] vodRestriction) {
		this.vodRestriction = vodRestriction;
	}

	public String[] getRtiRestriction() {
		return rtiRestriction;
	}

	public void setRtiRestriction(String[] rtiRestriction) {
		this.rtiRestriction = rtiRestriction;
	}

	public String[] getQcRestriction() {
		return qcRestriction;
	}

	public void setQcRestriction(String[] qcRestriction) {
		this.qcRestriction = qcRestriction;
	}

	public String getChannelIdsCommaSeparated() {
		return channelIdsCommaSeparated;
	}

	public void setChannelIdsCommaSeparated(String channelIdsCommaSeparated) {
		this.channelIdsCommaSeparated = channelIdsCommaSeparated;
	}

	public String getProgramIdsCommaSeparated() {
		return programIdsCommaSeparated;
	}

	public void setProgramIdsCommaSeparated(String programIdsCommaSeparated) {
		this.programIdsCommaSeparated = programIdsCommaSeparated;
	}

	public String getSeriesIdsCommaSeparated() {
		return seriesIdsCommaSeparated;
	}

	public void setSeriesIdsCommaSeparated(String seriesIdsCommaSeparated) {
		this.seriesIdsCommaSeparated = seriesIdsCommaSeparated;
	}

	public String getRmIdsCommaSeparated() {
		return rmIdsCommaSeparated;
	}

	public void setRmIdsCommaSeparated(String rmIdsCommaSeparated) {
		this.rmIdsCommaSeparated = rmIdsCommaSeparated;
	}

	public String getExcludedRmIdsCommaSeparated() {
		return excludedRmIdsCommaSeparated;
	}

	public void setExcludedRmIdsCommaSeparated(String excludedRmIdsCommaSeparated) {
		this.excludedRmIdsCommaSeparated = excludedRmIdsCommaSeparated;
	}

	/**
	 * The station ids of the right; empty when there are none.
	 */
	public String[] getChannelIds() {
		return toStringArray(channelIdsCommaSeparated);
	}

	public String[] getProgramIds() {
		return toStringArray(programIdsCommaSeparated);
	}

	public String[] getSeriesIds() {
		return toStringArray(seriesIdsCommaSeparated);
	}

	/**
	 * The RM ids of the right; empty when there are none.
	 */
	public Long[] getRmIds() {
		return toLongArray(rmIdsCommaSeparated);
	}

	public Long[] getExcludedRmIds() {
		return toLongArray(excludedRmIdsCommaSeparated);
	}

	public long[] getSelectedIds() {
		return selectedIds;
	}

	public void setSelectedIds(long[] selectedIds) {
		this.selectedIds = selectedIds;
	}

	/**
	 * Fills the form from the right: its own fields, and in the map its metadata, offsets,
	 * priority, recording mode and playback windows. The channel, program, series and RM ids are
	 * cleared; the action fills them from the right's mappings.
	 */
	public void loadValuesFromRight(Right right) {
		this.rightId = (right.getRightId() == null) ? 0 : right.getRightId().longValue();
		this.name = right.getName();
		this.state = (right.getRightId() == null) ? RCSConstants.State.STATE_ACTIVE : right.getState();
		this.contractId = (right.getContract() == null) ? 0 : right.getContract().getContractId().longValue();
		this.startDate = formatDate(right.getStartDate());
		this.endDate = formatDate(right.getEndDate());
		this.dayOfWeek = CommonUtils.getStringArrayFromCommaSeparatedValues(right.getDayOfWeek());
		String[] startTime = toHoursAndMinutes(right.getStartTime());
		this.startTimeHours = startTime[0];
		this.startTimeMinutes = startTime[1];
		String[] endTime = toHoursAndMinutes(right.getEndTime());
		this.endTimeHours = endTime[0];
		this.endTimeMinutes = endTime[1];
		this.repeat = StringUtils.defaultString(right.getRepeat());
		this.hd = StringUtils.defaultString(right.getHd());
		this.live = StringUtils.defaultString(right.getLive());
		this.autoApprove = Boolean.TRUE.equals(right.getAutoApprove());
		this.channelIdsCommaSeparated = "";
		this.programIdsCommaSeparated = "";
		this.seriesIdsCommaSeparated = "";
		this.rmIdsCommaSeparated = "";
		this.excludedRmIdsCommaSeparated = "";

		HashMap<String, Object> rightMap = getMap();
		right.getMetadataModel().populateMetadataModelMap(rightMap);
		OffsetPriorityDetails offsetPriorityDetails = new OffsetPriorityDetails();
		// A null field keeps the default of OffsetPriorityDetails.
		if (right.getOffsetStartTime() != null) {
			offsetPriorityDetails.setOffsetStartTime(right.getOffsetStartTime());
		}
		if (right.getOffsetEndTime() != null) {
			offsetPriorityDetails.setOffsetEndTime(right.getOffsetEndTime());
		}
		if (right.getPriority() != null) {
			offsetPriorityDetails.setPriority(right.getPriority());
		}
		offsetPriorityDetails.populateMapFromOffsetPriorityDetails(rightMap);

		rightMap.put(RCSConstants.MapFormPropertyConstants.PB_RECORDING_MODE, right.getRecordingMode());
		PlaybackWindowRestrictions vod = right.getVODPlaybackWindowRestriction();
		if (vod != null) {
			vod.populateVODRestrictionToMap(rightMap);
			this.vodRestriction = CommonUtils.getStringArrayFromCommaSeparatedValues(vod.getRestrictions());
		}
		PlaybackWindowRestrictions rti = right.getRTIPlaybackWindowRestriction();
		if (rti != null) {
			rti.populateRTIRestrictionToMap(rightMap);
			this.rtiRestriction = CommonUtils.getStringArrayFromCommaSeparatedValues(rti.getRestrictions());
		}
		PlaybackWindowRestrictions qc = right.getQCPlaybackWindowRestriction();
		if (qc != null) {
			qc.populateQCRestrictionToMap(rightMap);
			this.qcRestriction = CommonUtils.getStringArrayFromCommaSeparatedValues(qc.getRestrictions());
		}
	}

	/**
	 * Copies the form into the right, with the contract chosen and the recording mode of the map.
	 * The playback windows are not copied here: RightsHelper.updatePlayBackWindowRestrictions
	 * reads them from the map.
	 */
	public void loadValuesIntoRight(Right right) {
		right.setName(name);
		right.setState(state);
		Contract contract = (contractId > 0) ? getHelperFactory().getContractHelper().getContract(contractId) : null;
		right.setContract(contract);
		right.setStartDate(toCalendar(startDate));
		right.setEndDate(toCalendar(endDate));
		right.setDayOfWeek(CommonUtils.getCommaSeparatedStringValues(dayOfWeek));
		right.setStartTime(toInterval(startTimeHours, startTimeMinutes));
		right.setEndTime(toInterval(endTimeHours, endTimeMinutes));
		right.setRepeat(StringUtils.trimToNull(repeat));
		right.setHd(StringUtils.trimToNull(hd));
		right.setLive(StringUtils.trimToNull(live));
		right.setAutoApprove(Boolean.valueOf(autoApprove));
		right.setRecordingMode((String) getMap().get(RCSConstants.MapFormPropertyConstants.PB_RECORDING_MODE));

		OffsetPriorityDetails offsetPriorityDetails = new OffsetPriorityDetails(getMap());
		right.setOffsetStartTime(toBigDecimal(offsetPriorityDetails.getOffsetStartTime()));
		right.setOffsetEndTime(toBigDecimal(offsetPriorityDetails.getOffsetEndTime()));
		right.setPriority(offsetPriorityDetails.getPriority());
		MetadataModel metadataModel = right.getMetadataModel();
		if (metadataModel == null) {
			metadataModel = new MetadataModel();
			right.setMetadataModel(metadataModel);
		}
		metadataModel.populateMetadataModel(getMap());
	}

	private static String[] toStringArray(String commaSeparatedValues) {
		String[] values = CommonUtils.getStringArrayFromCommaSeparatedValues(commaSeparatedValues);
		return (values == null) ? new String[0] : values;
	}

	private static Long[] toLongArray(String commaSeparatedValues) {
		Long[] values = CommonUtils.getLongArrayFromCommaSeparatedValues(commaSeparatedValues);
		return (values == null) ? new Long[0] : values;
	}

	private static BigDecimal toBigDecimal(Integer seconds) {
		return (seconds == null) ? null : BigDecimal.valueOf(seconds.longValue());
	}

	/**
	 * The date at midnight UTC, or null when the text is blank or no date.
	 */
	private static Calendar toCalendar(String date) {
		if (StringUtils.isBlank(date)) {
			return null;
		}
		Date parsedDate = CommonUtils.convertToDate(date.trim());
		if (parsedDate == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance(CommonUtils.getUTCTimeZone());
		calendar.setTime(parsedDate);
		return calendar;
	}

	private static String formatDate(Calendar date) {
		return (date == null) ? "" : CommonUtils.formatCalendarDateByTimeZone(date, "UTC");
	}

	/**
	 * The time of day in the stored interval text form, e.g. "+00 07:05:00.000000" for hours "7"
	 * and minutes "5". Null when the hours are blank; blank minutes count as 0.
	 */
	private static String toInterval(String hours, String minutes) {
		if (StringUtils.isBlank(hours)) {
			return null;
		}
		int minutesValue = StringUtils.isBlank(minutes) ? 0 : Integer.parseInt(minutes.trim());
		return String.format("+00 %02d:%02d:00.000000", Integer.parseInt(hours.trim()), minutesValue);
	}

	/**
	 * Hours and minutes of a stored interval, without leading zeros as the drop-downs have them;
	 * two blanks when there is none.
	 */
	private String[] toHoursAndMinutes(String interval) {
		if (StringUtils.isBlank(interval)) {
			return new String[] { "", "" };
		}
		String[] hoursAndMinutes = getHelperFactory().getDateTimeHelper().getHoursAndMinutes(interval).split(":");
		return new String[] { String.valueOf(Integer.parseInt(hoursAndMinutes[0])),
				String.valueOf(Integer.parseInt(hoursAndMinutes[1])) };
	}
}

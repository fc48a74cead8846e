package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.model.DateTimeRangeModel;

/**
 * Criteria of the approve recording search. A "ruleSearch" search finds the schedules of chosen
 * rules ("qsRules" quick search) or of chosen rights; any other search type is a detail search on
 * channels, programs, series, flags, days, dates and time of day. The text criteria start empty
 * rather than null, and an empty flag means either value.
 */
public class ApproveRecordingForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	private String searchType = "";
	private String quickSearchSelection = "";
	/**
	 * Ids of the chosen rules
	 */
	private String[] recordingRuleList = new String[0];
	/**
	 * Ids of the chosen rights
	 */
	private long[] selectedRights = new long[0];
	private String channelIdsCommaSeparated = "";
	private String programIdsCommaSeparated = "";
	private String seriesIdsCommaSeparated = "";
	/**
	 * "Y", "N" or empty
	 */
	private String hd = "";
	/**
	 * "Y", "N" or empty
	 */
	private String repeat = "";
	/**
	 * "Live", "Tape" or empty
	 */
	private String live = "";
	/**
	 * English day names in capitals, e.g. "MONDAY"
	 */
	private String[] dayOfWeek;
	private DateTimeRangeModel dateTimeRangeModel = new DateTimeRangeModel();
	private String startTimeOfDayHours = "";
	private String startTimeOfDayMinutes = "";
	private String endTimeOfDayHours = "";
	private String endTimeOfDayMinutes = "";

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getQuickSearchSelection() {
		return quickSearchSelection;
	}

	public void setQuickSearchSelection(String quickSearchSelection) {
		this.quickSearchSelection = quickSearchSelection;
	}

	public String[] getRecordingRuleList() {
		return recordingRuleList;
	}

	public void setRecordingRuleList(String[] recordingRuleList) {
		this.recordingRuleList = recordingRuleList;
	}

	public long[] getSelectedRights() {
		return selectedRights;
	}

	public void setSelectedRights(long[] selectedRights) {
		this.selectedRights = selectedRights;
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

	public String getHd() {
		return hd;
	}

	public void setHd(String hd) {
		this.hd = hd;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getLive() {
		return live;
	}

	public void setLive(String live) {
		this.live = live;
	}

	public String[] getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String[] dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public DateTimeRangeModel getDateTimeRangeModel() {
		return dateTimeRangeModel;
	}

	public void setDateTimeRangeModel(DateTimeRangeModel dateTimeRangeModel) {
		this.dateTimeRangeModel = dateTimeRangeModel;
	}

	public String getStartTimeOfDayHours() {
		return startTimeOfDayHours;
	}

	public void setStartTimeOfDayHours(String startTimeOfDayHours) {
		this.startTimeOfDayHours = startTimeOfDayHours;
	}

	public String getStartTimeOfDayMinutes() {
		return startTimeOfDayMinutes;
	}

	public void setStartTimeOfDayMinutes(String startTimeOfDayMinutes) {
		this.startTimeOfDayMinutes = startTimeOfDayMinutes;
	}

	public String getEndTimeOfDayHours() {
		return endTimeOfDayHours;
	}

	public void setEndTimeOfDayHours(String endTimeOfDayHours) {
		this.endTimeOfDayHours = endTimeOfDayHours;
	}

	public String getEndTimeOfDayMinutes() {
		return endTimeOfDayMinutes;
	}

	public void setEndTimeOfDayMinutes(String endTimeOfDayMinutes) {
		this.endTimeOfDayMinutes = endTimeOfDayMinutes;
	}

	/**
	 * No model: the form holds search criteria only.
	 */
	@Override
	public void setFormFromModel() {
	}

	@Override
	public void setModelFromForm() {
	}
}

package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.model.EntityMapping;
import com.sysavio.tstv.rcs.model.MetadataModel;
import com.sysavio.tstv.rcs.model.OffsetPriorityDetails;
import com.sysavio.tstv.rcs.model.RecRulesAutoApproveField;
import com.sysavio.tstv.rcs.model.RecordingRules;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Maps a recording rule to the recording rule pages. Metadata, offsets and priority of the rule
 * are held in the map under the keys of MetadataModel and OffsetPriorityDetails. The channels,
 * programs, series and RMs of the rule are held as comma separated ids.
 */
public class RecordingRulesForm extends RightsRulesParentForm {

	private static final long serialVersionUID = 1L;

	private long ruleId;
	private String name;
	/**
	 * RCSConstants.State: active or inactive
	 */
	private int state = RCSConstants.State.STATE_ACTIVE;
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
	/**
	 * RCSConstants.AutoApprove: no, yes, or EPG driven, where only schedules whose EPG field
	 * matches the values given are approved
	 */
	private int autoApprove = RCSConstants.AutoApprove.NO;
	/**
	 * Entity mapping id of the EPG field of an EPG driven rule
	 */
	private String autoApproveFieldId;
	/**
	 * "=", "!=" or "LIKE"
	 */
	private String autoApproveFieldOperator;
	/**
	 * The values the EPG field is compared with. An entry may hold several values separated by
	 * commas.
	 */
	private String[] autoApproveFieldValues;
	private boolean attachPoster;
	private String posterDescription;
	private String posterImageName;
	private String channelIdsCommaSeparated = "";
	private String programIdsCommaSeparated = "";
	private String seriesIdsCommaSeparated = "";
	private String rmIdsCommaSeparated = "";
	private String excludedRmIdsCommaSeparated = "";
	/**
	 * Ids of the rules chosen on the list page
	 */
	private long[] selectedIds;
	/**
	 * Whether the list page offers to delete: true when the user may change at least one listed
	 * rule
	 */
	private boolean hasDeleteOption;
	/**
	 * Page to go to after a rule is created, relative to the application
	 */
	private String returnActionUrl;

	public long getRuleId() {
		return ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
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

	public int getAutoApprove() {
		return autoApprove;
	}

	public void setAutoApprove(int autoApprove) {
		this.autoApprove = autoApprove;
	}

	public String getAutoApproveFieldId() {
		return autoApproveFieldId;
	}

	public void setAutoApproveFieldId(String autoApproveFieldId) {
		this.autoApproveFieldId = autoApproveFieldId;
	}

	public String getAutoApproveFieldOperator() {
		return autoApproveFieldOperator;
	}

	public void setAutoApproveFieldOperator(String autoApproveFieldOperator) {
		this.autoApproveFieldOperator = autoApproveFieldOperator;
	}

	public String[] getAutoApproveFieldValues() {
		return autoApproveFieldValues;
	}

	public void setAutoApproveFieldValues(String[] autoApproveFieldValues) {
		this.autoApproveFieldValues = autoApproveFieldValues;
	}

	public boolean getAttachPoster() {
		return attachPoster;
	}

	public void setAttachPoster(boolean attachPoster) {
		this.attachPoster = attachPoster;
	}

	public String getPosterDescription() {
		return posterDescription;
	}

	public void setPosterDescription(String posterDescription) {
		this.posterDescription = posterDescription;
	}

	public String getPosterImageName() {
		return posterImageName;
	}

	public void setPosterImageName(String posterImageName) {
		this.posterImageName = posterImageName;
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
	 * The station ids of the rule; empty when there are none.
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
	 * The RM ids of the rule; empty when there are none.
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

	public boolean getHasDeleteOption() {
		return hasDeleteOption;
	}

	public void setHasDeleteOption(boolean hasDeleteOption) {
		this.hasDeleteOption = hasDeleteOption;
	}

	public String getReturnActionUrl() {
		return returnActionUrl;
	}

	public void setReturnActionUrl(String returnActionUrl) {
		this.returnActionUrl = returnActionUrl;
	}

	/**
	 * The values given for the EPG field of an EPG driven rule, as a new list. Entries are split at
	 * commas and blank values are left out; values are not trimmed. The page sends the values of
	 * the selected field only, so the mapping is not needed to pick them.
	 * 
	 * @param entityMapping
	 *            the EPG field the values are for
	 */
	public List<String> getEPGFieldValues(EntityMapping entityMapping) {
		List<String> values = new ArrayList<String>();
		if (autoApproveFieldValues != null) {
			for (String entry : autoApproveFieldValues) {
				for (String value : entry.split(",")) {
					if (StringUtils.isNotBlank(value)) {
						values.add(value);
					}
				}
			}
		}
		return values;
	}

	/**
	 * Writes the rule's metadata, offsets and priority into the map.
	 */
	public void populateMetadataAndOffsetPriorityIntoMap(RecordingRules rule) {
		HashMap<String, Object> ruleMap = getMap();
		rule.getMetadataModel().populateMetadataModelMap(ruleMap);
		OffsetPriorityDetails offsetPriorityDetails = new OffsetPriorityDetails();
		// A null field keeps the default of OffsetPriorityDetails.
		if (rule.getOffsetStartTime() != null) {
			offsetPriorityDetails.setOffsetStartTime(rule.getOffsetStartTime());
		}
		if (rule.getOffsetEndTime() != null) {
			offsetPriorityDetails.setOffsetEndTime(rule.getOffsetEndTime());
		}
		if (rule.getPriority() != null) {
			offsetPriorityDetails.setPriority(rule.getPriority());
		}
		offsetPriorityDetails.populateMapFromOffsetPriorityDetails(ruleMap);
	}

	/**
	 * Fills the form from the rule. The channel, program, series and RM ids are cleared; the
	 * action fills them from the rule's mappings.
	 */
	public void loadValuesFromRule(RecordingRules rule) {
		this.ruleId = rule.getRuleId();
		this.name = rule.getName();
		this.state = rule.getState();
		this.startDate = formatDate(rule.getStartDate());
		this.endDate = formatDate(rule.getEndDate());
		this.dayOfWeek = CommonUtils.getStringArrayFromCommaSeparatedValues(rule.getDayOfWeek());
		String[] startTime = toHoursAndMinutes(rule.getStartTime());
		this.startTimeHours = startTime[0];
		this.startTimeMinutes = startTime[1];
		String[] endTime = toHoursAndMinutes(rule.getEndTime());
		this.endTimeHours = endTime[0];
		this.endTimeMinutes = endTime[1];
		this.repeat = StringUtils.defaultString(rule.getRepeat());
		this.hd = StringUtils.defaultString(rule.getHd());
		this.live = StringUtils.defaultString(rule.getLive());
		this.attachPoster = rule.isAttachPoster();
		this.posterDescription = rule.getPosterDescription();
		this.posterImageName = rule.getPosterImageName();
		loadAutoApproveFromRule(rule);
		this.channelIdsCommaSeparated = "";
		this.programIdsCommaSeparated = "";
		this.seriesIdsCommaSeparated = "";
		this.rmIdsCommaSeparated = "";
		this.excludedRmIdsCommaSeparated = "";
		populateMetadataAndOffsetPriorityIntoMap(rule);
	}

	/**
	 * A rule that approves through a dynamic expression is EPG driven; its field, operator and
	 * values come from its auto approve fields, which all belong to one field.
	 */
	private void loadAutoApproveFromRule(RecordingRules rule) {
		this.autoApproveFieldId = null;
		this.autoApproveFieldOperator = null;
		this.autoApproveFieldValues = null;
		if (!Boolean.TRUE.equals(rule.getAutoApprove())) {
			this.autoApprove = RCSConstants.AutoApprove.NO;
		} else if (rule.getDynamicExpression() == null) {
			this.autoApprove = RCSConstants.AutoApprove.YES;
		} else {
			this.autoApprove = RCSConstants.AutoApprove.EPG_DRIVEN;
			Set<RecRulesAutoApproveField> autoApproveFields = rule.getAutoApproveFields();
			List<String> values = new ArrayList<String>();
			for (RecRulesAutoApproveField field : autoApproveFields) {
				this.autoApproveFieldId = String.valueOf(field.getEntityMapping().getMappingId());
				this.autoApproveFieldOperator = field.getCompareOperator();
				values.add(field.getValue());
			}
			this.autoApproveFieldValues = values.toArray(new String[0]);
		}
	}

	/**
	 * Copies the form into the rule. An EPG driven rule gets the dynamic expression that compares
	 * its EPG field with the values given; any other rule gets none.
	 */
	public void loadValuesIntoRule(RecordingRules rule) {
		rule.setName(name);
		rule.setState(state);
		rule.setStartDate(toCalendar(startDate));
		rule.setEndDate(toCalendar(endDate));
		rule.setDayOfWeek(CommonUtils.getCommaSeparatedStringValues(dayOfWeek));
		rule.setStartTime(toInterval(startTimeHours, startTimeMinutes));
		rule.setEndTime(toInterval(endTimeHours, endTimeMinutes));
		rule.setRepeat(StringUtils.trimToNull(repeat));
		rule.setHd(StringUtils.trimToNull(hd));
		rule.setLive(StringUtils.trimToNull(live));
		rule.setAutoApprove(autoApprove != RCSConstants.AutoApprove.NO);
		String dynamicExpression = null;
		if (autoApprove == RCSConstants.AutoApprove.EPG_DRIVEN && StringUtils.isNotBlank(autoApproveFieldId)) {
			EntityMapping entityMapping = getHelperFactory().getEntityMappingHelper().getEntityMapping(
					Long.parseLong(autoApproveFieldId));
			dynamicExpression = getHelperFactory().getDynamicExpressionHelper().createDynamicExpression(
					entityMapping, autoApproveFieldOperator, getEPGFieldValues(entityMapping));
		}
		rule.setDynamicExpression(dynamicExpression);
		rule.setAttachPoster(attachPoster);
		rule.setPosterDescription(posterDescription);
		rule.setPosterImageName(posterImageName);

		OffsetPriorityDetails offsetPriorityDetails = new OffsetPriorityDetails(getMap());
		rule.setOffsetStartTime(toBigDecimal(offsetPriorityDetails.getOffsetStartTime()));
		rule.setOffsetEndTime(toBigDecimal(offsetPriorityDetails.getOffsetEndTime()));
		rule.setPriority(offsetPriorityDetails.getPriority());
		// A rule read back with no metadata at all has none, so a new model is made for it.
		MetadataModel metadataModel = rule.getMetadataModel();
		if (metadataModel == null) {
			metadataModel = new MetadataModel();
			rule.setMetadataModel(metadataModel);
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

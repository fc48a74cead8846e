package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.MetadataModel;
import com.sysavio.tstv.rcs.model.OffsetPriorityDetails;
import com.sysavio.tstv.rcs.model.RightsRulesParentModel;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Base of the right and recording rule forms: the fields rights and rules share, as
 * RightsRulesParentModel holds them. The trial use fields being edited are kept in a session
 * cache, which the form names by its id.
 */
public abstract class RightsRulesParentForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Names, in upper case, of the rules being created or updated right now. A request adds the
	 * name before it saves a rule and removes it when done, so a second request for the same name
	 * is refused meanwhile. Shared by all requests, hence synchronized.
	 */
	public static final Set<String> beingProcessedRules = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Id of the session cache of the trial use fields; null until the cache is set up
	 */
	private String trialUseCacheId;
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
	private String channelIdsCommaSeparated = "";
	private String programIdsCommaSeparated = "";
	private String seriesIdsCommaSeparated = "";
	private String rmIdsCommaSeparated = "";
	private String excludedRmIdsCommaSeparated = "";
	/**
	 * Ids of the rights or rules chosen on the list page
	 */
	private long[] selectedIds;

	public String getTrialUseCacheId() {
		return trialUseCacheId;
	}

	public void setTrialUseCacheId(String trialUseCacheId) {
		this.trialUseCacheId = trialUseCacheId;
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
	 * The station ids of the right or rule; empty when there are none.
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
	 * The RM ids of the right or rule; empty when there are none.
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
	 * Writes the right's or rule's metadata, offsets and priority into the map.
	 */
	public void populateMetadataAndOffsetPriorityIntoMap(RightsRulesParentModel model) {
		HashMap<String, Object> modelMap = getMap();
		MetadataModel metadataModel = model.getMetadataModel();
		if (metadataModel == null) {
			metadataModel = new MetadataModel();
		}
		metadataModel.populateMetadataModelMap(modelMap);
		OffsetPriorityDetails offsetPriorityDetails = new OffsetPriorityDetails();
		// A null field keeps the default of OffsetPriorityDetails.
		if (model.getOffsetStartTime() != null) {
			offsetPriorityDetails.setOffsetStartTime(model.getOffsetStartTime());
		}
		if (model.getOffsetEndTime() != null) {
			offsetPriorityDetails.setOffsetEndTime(model.getOffsetEndTime());
		}
		if (model.getPriority() != null) {
			offsetPriorityDetails.setPriority(model.getPriority());
		}
		offsetPriorityDetails.populateMapFromOffsetPriorityDetails(modelMap);
	}

	/**
	 * Fills the fields shared by rights and rules from the model, except the state, and in the map
	 * its metadata, offsets and priority. The channel, program, series and RM ids are cleared; the
	 * action fills them from the model's mappings.
	 */
	protected void loadSharedValuesFromModel(RightsRulesParentModel model) {
		this.name = model.getName();
		this.startDate = formatDate(model.getStartDate());
		this.endDate = formatDate(model.getEndDate());
		this.dayOfWeek = CommonUtils.getStringArrayFromCommaSeparatedValues(model.getDayOfWeek());
		String[] startTime = toHoursAndMinutes(model.getStartTime());
		this.startTimeHours = startTime[0];
		this.startTimeMinutes = startTime[1];
		String[] endTime = toHoursAndMinutes(model.getEndTime());
		this.endTimeHours = endTime[0];
		this.endTimeMinutes = endTime[1];
		this.repeat = StringUtils.defaultString(model.getRepeat());
		this.hd = StringUtils.defaultString(model.getHd());
		this.live = StringUtils.defaultString(model.getLive());
		this.channelIdsCommaSeparated = "";
		this.programIdsCommaSeparated = "";
		this.seriesIdsCommaSeparated = "";
		this.rmIdsCommaSeparated = "";
		this.excludedRmIdsCommaSeparated = "";
		populateMetadataAndOffsetPriorityIntoMap(model);
	}

	/**
	 * Copies the fields shared by rights and rules into the model, and from the map its offsets,
	 * priority and metadata.
	 */
	protected void loadSharedValuesIntoModel(RightsRulesParentModel model) {
		model.setName(name);
		model.setState(state);
		model.setStartDate(toCalendar(startDate));
		model.setEndDate(toCalendar(endDate));
		model.setDayOfWeek(CommonUtils.getCommaSeparatedStringValues(dayOfWeek));
		model.setStartTime(toInterval(startTimeHours, startTimeMinutes));
		model.setEndTime(toInterval(endTimeHours, endTimeMinutes));
		model.setRepeat(StringUtils.trimToNull(repeat));
		model.setHd(StringUtils.trimToNull(hd));
		model.setLive(StringUtils.trimToNull(live));

		OffsetPriorityDetails offsetPriorityDetails = new OffsetPriorityDetails(getMap());
		model.setOffsetStartTime(toBigDecimal(offsetPriorityDetails.getOffsetStartTime()));
		model.setOffsetEndTime(toBigDecimal(offsetPriorityDetails.getOffsetEndTime()));
		model.setPriority(offsetPriorityDetails.getPriority());
		// A right or rule read back with no metadata at all has none, so a new model is made for it.
		MetadataModel metadataModel = model.getMetadataModel();
		if (metadataModel == null) {
			metadataModel = new MetadataModel();
			model.setMetadataModel(metadataModel);
		}
		metadataModel.populateMetadataModel(getMap());
	}

	/**
	 * Nothing to do: rights and rules are copied to and from the form by load methods that take the
	 * model.
	 */
	@Override
	public void setFormFromModel() {
	}

	@Override
	public void setModelFromForm() {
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
		return (date == null) ? "" : DateFormatUtils.format(date.getTime(),
				ConfigReader.getResourceProperty("global.dateFormat"), CommonUtils.getUTCTimeZone());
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

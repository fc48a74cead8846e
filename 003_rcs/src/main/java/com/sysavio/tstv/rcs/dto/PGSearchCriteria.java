package com.sysavio.tstv.rcs.dto;

import com.sysavio.tstv.rcs.util.CommonUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * represents all search criteria and data for Daily Schedule Page Grid page
 * 
 */
public class PGSearchCriteria {
	/**
	 * true if default search and false otherwise
	 */
	private boolean defaultSearch = true;

	/**
	 * String Recording Manager and Pool id separated by _ for search
	 */
	private String rmPoolId = "";

	/**
	 * Start date
	 */
	private String startDate = "";

	/**
	 * Start time
	 */
	private String startTime = "";

	/**
	 * Duration hours
	 */
	private float duration;

	/**
	 * timezone used for the start and end date time; UTC is used if not set
	 */
	private TimeZone rMTimeZone;

	/**
	 * number of the page to go to
	 */
	private int gotoPage = 0;

	/**
	 * whether or not to use a filter
	 */
	private boolean useFilter = false;

	/**
	 * the selected button
	 */
	private int selectedButton = -1;

	/**
	 * the number of channels to display per page
	 */
	private int channelsPerPage = -1;

	/**
	 * The column used to sort
	 */
	private String sortBy = "channelNumber";

	/**
	 * The direction of sort, either ASC->DESC or DESC->ASC
	 */
	private String sortDirection = "asc";

	public PGSearchCriteria() {
	}

	public String getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public int getChannelsPerPage() {
		return channelsPerPage;
	}

	public void setChannelsPerPage(int channelsPerPage) {
		this.channelsPerPage = channelsPerPage;
	}

	public int getGotoPage() {
		return gotoPage;
	}

	public void setGotoPage(int gotoPage) {
		this.gotoPage = gotoPage;
	}

	public boolean getUseFilter() {
		return useFilter;
	}

	public void setUseFilter(boolean useFilter) {
		this.useFilter = useFilter;
	}

	public int getSelectedButton() {
		return selectedButton;
	}

	public void setSelectedButton(int selectedButton) {
		this.selectedButton = selectedButton;
	}

	/**
	 * @return the isDefault
	 */
	public boolean getDefaultSearch() {
		return defaultSearch;
	}

	/**
	 * @param isDefault
	 *            the isDefault to set
	 */
	public void setDefaultSearch(boolean isDefault) {
		this.defaultSearch = isDefault;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public long getRMId() {
		long rMId = -1;
		if (this.rmPoolId != null) {
			String[] arr = this.rmPoolId.split("_", 2);
			try {
				rMId = Long.parseLong(arr[0]);
			} catch (NumberFormatException ex) {
				// do nothing since default value is -1
			}
		}
		return rMId;
	}

	public long getPoolId() {
		long poolId = -1;
		if (this.rmPoolId != null) {
			String[] arr = this.rmPoolId.split("_", 2);
			try {
				if (arr.length == 2)
					poolId = Long.parseLong(arr[1]);
			} catch (NumberFormatException ex) {
				// do nothing since default value is -1
			}
		}
		return poolId;
	}

	/**
	 * get start date time.
	 */
	public Calendar getStartDateTime() {
		if (this.getRMTimeZone() == null)
			return CommonUtils.convertToCalendar(this.getStartDate() + " "
					+ this.getStartTime(), CommonUtils.getUTCTimeZone());
		else
			return CommonUtils
					.convertToCalendar(this.getStartDate() + " "
							+ this.getStartTime(), this.getRMTimeZone());
	}

	/**
	 * get end date time.
	 */
	public Calendar getEndDateTime() {
		Calendar cal = this.getStartDateTime();
		if (cal == null)
			return null;
		// add half hour if min is selected since duration in this case is
		// 0.5
		if (this.duration == 0.5)
			cal.add(Calendar.MINUTE, 30);
		else
			cal.add(Calendar.HOUR, (int) this.duration);
		return cal;
	}

	public TimeZone getRMTimeZone() {
		return rMTimeZone;
	}

	public void setRMTimeZone(TimeZone timeZone) {
		rMTimeZone = timeZone;
	}

	public String getRmPoolId() {
		return rmPoolId;
	}

	public void setRmPoolId(String rmPoolId) {
		this.rmPoolId = rmPoolId;
	}

}

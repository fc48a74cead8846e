package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.ProgramGuideDao;
import com.sysavio.tstv.rcs.dao.StationDao;
import com.sysavio.tstv.rcs.dto.PGSearchCriteria;
import com.sysavio.tstv.rcs.dto.PGStation;
import com.sysavio.tstv.rcs.dto.PGTimeslot;
import com.sysavio.tstv.rcs.dto.SchedulingProgramGuide;
import com.sysavio.tstv.rcs.dto.Timeslot;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.ProgramGuideViewForm;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the program guide grid: one page of the stations in the lineup of the selected RM, each
 * with its timeslots in the searched period, through StationDao and ProgramGuideDao.
 */
public class ProgramGuideHelper extends BaseHelper {

	private static final Log log = LogFactory.getLog(ProgramGuideHelper.class);

	/**
	 * Hours shown when the search gives no duration.
	 */
	private static final float DEFAULT_DURATION_HOURS = 3;

	public ProgramGuideHelper() {
		super();
	}

	/**
	 * Completes the search criteria of the form. A default search, or a search for an RM the user
	 * cannot access, selects the first accessible RM with its default pool and starts now. The
	 * start "Now" (or none) becomes the current half hour in the time zone of the RM's headend,
	 * and an empty start date today's date there. The channels per page and the duration get their
	 * defaults when unset.
	 *
	 * @param form
	 * @param rmList
	 *            the RMs the user can access
	 * @return true if the guide starts now, so that the form can show "Now" again
	 * @throws RCSException
	 *             when there is no accessible RM or the start date and time cannot be read
	 */
	public boolean setUpSearchCriteria(ProgramGuideViewForm form, List<Rm> rmList) throws RCSException {
		if (rmList == null || rmList.isEmpty()) {
			throw new RCSException("No RM is accessible for the program guide.");
		}
		PGSearchCriteria searchCriteria = form.getSearchCriteria();

		Rm selectedRm = null;
		for (Rm rm : rmList) {
			if (rm.getRmId().longValue() == searchCriteria.getRMId()) {
				selectedRm = rm;
				break;
			}
		}
		if (searchCriteria.getDefaultSearch() || selectedRm == null) {
			selectedRm = rmList.get(0);
			searchCriteria.setRmPoolId(selectedRm.getRmId() + "_" + selectedRm.getDefaultRtcPool().getPoolId());
			form.setCurrentPage(1);
		}
		if (searchCriteria.getDefaultSearch()) {
			searchCriteria.setStartDate("");
			searchCriteria.setStartTime(RCSConstants.ProgramGuide.OPTION_NOW);
			searchCriteria.setDuration(DEFAULT_DURATION_HOURS);
			searchCriteria.setChannelsPerPage(RCSConstants.ProgramGuide.DEFAULT_CHANNELS_PER_PAGE);
			searchCriteria.setSortBy(RCSConstants.ProgramGuide.SORT_BY_CHANNEL_NUMBER);
			searchCriteria.setSortDirection(RCSConstants.ASCENDING_SORT_DIRECTION);
			searchCriteria.setDefaultSearch(false);
		}
		if (searchCriteria.getChannelsPerPage() <= 0) {
			searchCriteria.setChannelsPerPage(RCSConstants.ProgramGuide.DEFAULT_CHANNELS_PER_PAGE);
		}
		if (searchCriteria.getDuration() <= 0) {
			searchCriteria.setDuration(DEFAULT_DURATION_HOURS);
		}

		TimeZone timeZone = CommonUtils.getUTCTimeZone();
		String headendTimeZone = selectedRm.getHeadend().getTimeZone();
		if (CommonUtils.isValidTimeZone(headendTimeZone)) {
			timeZone = TimeZone.getTimeZone(headendTimeZone);
		}
		Calendar now = Calendar.getInstance(timeZone);

		boolean isNowSelected = StringUtils.isBlank(searchCriteria.getStartTime())
				|| RCSConstants.ProgramGuide.OPTION_NOW.equalsIgnoreCase(searchCriteria.getStartTime().trim());
		if (isNowSelected) {
			// The grid works in half hours, so "now" is the start of the current half hour.
			now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) < 30 ? 0 : 30);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			searchCriteria.setStartDate(format(now, "global.dateFormat", timeZone));
			searchCriteria.setStartTime(format(now, "global.timeFormat", timeZone));
		} else if (StringUtils.isBlank(searchCriteria.getStartDate())) {
			searchCriteria.setStartDate(format(now, "global.dateFormat", timeZone));
		}

		if (CommonUtils.convertToCalendar(searchCriteria.getStartDate() + " " + searchCriteria.getStartTime(), timeZone) == null) {
			throw new RCSException("Invalid program guide start date/time: " + searchCriteria.getStartDate() + " "
					+ searchCriteria.getStartTime());
		}
		return isNowSelected;
	}

	/**
	 * Formats the calendar in the time zone with the pattern of the given resource key, the
	 * patterns PGSearchCriteria reads the start date and time with.
	 */
	private String format(Calendar calendar, String patternKey, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(ConfigReader.getResourceProperty(patternKey));
		format.setTimeZone(timeZone);
		return format.format(calendar.getTime());
	}

	/**
	 * Builds the page of the program guide asked for by the search criteria (the page to go to, or
	 * the first/previous/next/last button) and sets the current and total pages on the form.
	 * Without a selected RM the guide is empty.
	 *
	 * @param searchCriteria
	 * @param form
	 * @return the guide: the stations of the page, each with its timeslots in start time order
	 */
	public SchedulingProgramGuide getProgramGuide(PGSearchCriteria searchCriteria, ProgramGuideViewForm form) {
		SchedulingProgramGuide programGuide = new SchedulingProgramGuide();
		if (searchCriteria.getRMId() == RCSConstants.ProgramGuide.RM_ID_NONEXISTENT) {
			form.setCurrentPage(1);
			form.setTotalPages(0);
			return programGuide;
		}
		if (searchCriteria.getChannelsPerPage() <= 0) {
			searchCriteria.setChannelsPerPage(RCSConstants.ProgramGuide.DEFAULT_CHANNELS_PER_PAGE);
		}

		StationDao stationDAO = (StationDao) getDao(StationDao.class);
		int stationCount = stationDAO.getPGStationsTotalCount(searchCriteria);
		int channelsPerPage = searchCriteria.getChannelsPerPage();
		int totalPages = (stationCount + channelsPerPage - 1) / channelsPerPage;

		int currentPage = form.getCurrentPage();
		if (searchCriteria.getGotoPage() > 0) {
			currentPage = searchCriteria.getGotoPage();
		} else {
			switch (searchCriteria.getSelectedButton()) {
			case RCSConstants.ProgramGuide.SELECTED_BUTTON_NEXT:
				currentPage++;
				break;
			case RCSConstants.ProgramGuide.SELECTED_BUTTON_PREVIOUS:
				currentPage--;
				break;
			case RCSConstants.ProgramGuide.SELECTED_BUTTON_FIRST:
				currentPage = 1;
				break;
			case RCSConstants.ProgramGuide.SELECTED_BUTTON_LAST:
				currentPage = totalPages;
				break;
			default:
				break;
			}
		}
		searchCriteria.setSelectedButton(-1);
		if (currentPage > totalPages) {
			currentPage = totalPages;
		}
		if (currentPage < 1) {
			currentPage = 1;
		}
		form.setCurrentPage(currentPage);
		form.setTotalPages(totalPages);

		if (stationCount == 0) {
			return programGuide;
		}
		List<PGStation> stations = stationDAO.getPGStations(searchCriteria, currentPage);

		// The timeslots come ordered by station and start time, each pointing at its station of
		// the list, so adding them in order keeps each station's slots in start time order.
		ProgramGuideDao programGuideDAO = (ProgramGuideDao) getDao(ProgramGuideDao.class);
		List<Timeslot> timeslots = programGuideDAO.getTimeSlotsByStation(stations, searchCriteria);
		for (Timeslot timeslot : timeslots) {
			PGStation station = ((PGTimeslot) timeslot).getStation();
			if (station != null) {
				station.getTimeslots().add(timeslot);
			}
		}
		log.debug("Program guide page " + currentPage + " of " + totalPages + ": " + stations.size() + " stations, "
				+ timeslots.size() + " timeslots");

		programGuide.setProgramGuideStationsColl(stations);
		return programGuide;
	}
}

/*
 * Serves the channel pages of one RM. BaseDispatchAction runs each public method when the
 * mapping's parameter names it; the method loads the RM by the form's rmId and forwards to a named
 * forward. showChannels lists the current channels beside a paginated search of the headend's
 * other stations. addChannels runs in two passes: first it turns the chosen station ids into blank
 * channel rows in the form's map, then it builds RmLineup rows from the submitted rows and saves
 * them. saveChannels and deleteChannels change existing lineups. Each write commits and then
 * begins a new transaction on the same Hibernate session, and each failure goes through
 * channelsFailure, which rolls back and begins anew.
 */
package com.sysavio.tstv.rcs.action;

import com.sysavio.displaytag.pagination.PaginatedListAdapter;
import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.displaytag.util.PaginationUtil;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.StationDao;
import com.sysavio.tstv.rcs.dto.RMLineupSummary;
import com.sysavio.tstv.rcs.dto.StationSummary;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.ChannelsConfigForm;
import com.sysavio.tstv.rcs.model.Headend;
import com.sysavio.tstv.rcs.model.Lineup;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.RmLineup;
import com.sysavio.tstv.rcs.model.RmLineupId;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Configures the channels (lineup) of an RM: shows them with the stations of the RM's headend that
 * may be added, adds, saves and deletes channels. The fields of a channel are held in the form's
 * map, keyed by field name, "_" and station id.
 */
public class ChannelsConfigAction extends BaseDispatchAction {

	private static final Log Log = LogFactory.getLog(ChannelsConfigAction.class);

	/**
	 * Request parameter holding the ids of the stations chosen to be added as channels
	 */
	private static final String STATION_IDS_PARAMETER = "stationIds";

	/**
	 * Request parameter holding the text the stations to add are searched by
	 */
	private static final String SEARCH_TEXT_PARAMETER = "searchText";

	/**
	 * Shows the channels of the RM of the form, and the stations of its headend that are not
	 * channels yet.
	 */
	public ActionForward showChannels(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ChannelsConfigForm channelsForm = (ChannelsConfigForm) form;
		Rm rm = getHelperFactory().getRmHelper().findById(channelsForm.getRmId());
		// loadChannels fills both the form and every request attribute the page reads, so nothing
		// else is needed before forwarding.
		loadChannels(channelsForm, rm, request);
		return mapping.findForward("success");
	}

	/**
	 * Fills the form from the RM's lineup rows and puts two lists on the request: the current
	 * channels, and one page of stations of the RM's headend found by the search text. The station
	 * ids of the current channels are passed to the search so it can leave those stations out.
	 */
	private void loadChannels(ChannelsConfigForm channelsForm, Rm rm, HttpServletRequest request) throws RCSException {
		channelsForm.setRmName(rm.getName());
		channelsForm.setRmType(rm.getRmType());
		List<RmLineup> rmLineupList = getHelperFactory().getRmLineupHelper().findByRmId(rm.getRmId());
		channelsForm.setRmLineupList(rmLineupList);
		// Runs after setRmLineupList, so the form's fields are built from the list just loaded.
		channelsForm.setFormFromModel();

		List<RMLineupSummary> channelList = new ArrayList<RMLineupSummary>();
		List<String> channelStationIds = new ArrayList<String>();
		// The summaries carry only the station's id, name and call sign; the editable channel
		// fields come from the form.
		for (RmLineup rmLineup : rmLineupList) {
			RMLineupSummary channel = new RMLineupSummary();
			channel.setStationId(rmLineup.getLineup().getStation().getStationId());
			channel.setStationName(rmLineup.getLineup().getStation().getStationName());
			channel.setCallSign(rmLineup.getLineup().getStation().getCallSign());
			channelList.add(channel);
			channelStationIds.add(channel.getStationId());
		}
		request.setAttribute(RCSConstants.ChannelConfig.CHANNEL_CONFIG_LIST_REQUEST_ATTRIBUTE, channelList);

		StationDao stationDao = RCSDaoFactory.getDaoFactory().getStationDao();
		// Paging and sorting state for the station table is read from the request, so moving
		// through pages keeps the search.
		PaginationInfo paginationInfo = PaginationUtil.getPaginationInfo(request, RCSConstants.Station.STATION_TABLE_ID);
		String searchText = request.getParameter(SEARCH_TEXT_PARAMETER);
		String headendId = rm.getHeadend().getHeadendId();
		List<StationSummary> stations = stationDao.searchStationsForRMChannelConfig(searchText, headendId,
				channelStationIds, paginationInfo);
		// The count uses the same search text, headend and exclusions as the page query, so the
		// adapter's total matches. If 45 stations match and a page holds 20, the adapter gets 20
		// rows and a total of 45 to build its page links from.
		int stationCount = stationDao.searchStationsCountForRMConfig(searchText, headendId, channelStationIds);
		request.setAttribute(RCSConstants.Station.STATIONS_LIST_REQUEST_ATTRIBUTE,
				new PaginatedListAdapter(stations, stationCount, paginationInfo));
		// A count of zero means no station is left to add, or none matches the search text, so the
		// select button is disabled.
		channelsForm.setDisableChannelSelectButton(stationCount == 0);
	}

	/**
	 * Called with the stations chosen on the channels page, shows them as new channels to be
	 * filled in; called with the new channels filled in, adds them to the RM.
	 */
	public ActionForward addChannels(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ChannelsConfigForm channelsForm = (ChannelsConfigForm) form;
		Rm rm = getHelperFactory().getRmHelper().findById(channelsForm.getRmId());
		// The presence of stationIds marks the first pass; the second pass submits the filled-in
		// rows without it.
		String[] stationIds = request.getParameterValues(STATION_IDS_PARAMETER);
		if (stationIds != null) {
			HashMap<String, Object> channelFormMap = channelsForm.getMap();
			// Clearing removes the fields of any earlier edit, so only the stations chosen now get
			// rows.
			channelFormMap.clear();
			for (String stationId : stationIds) {
				// Seeds one entry per chosen station under the key pattern field name, "_" and
				// station id, with the location defaulting to Local. For station 123 the key is
				// the location field name followed by "_123".
				channelFormMap.put(RCSConstants.MapFormPropertyConstants.CHANNEL_CONFIG_LOCATION + "_" + stationId, "Local");
			}
			// The ids are kept comma-joined in the form, for example "12,34", and go with it to
			// the add page.
			channelsForm.setChannelIds(StringUtils.join(stationIds, ","));
			channelsForm.setRmName(rm.getName());
			channelsForm.setRmType(rm.getRmType());
			request.setAttribute(RCSConstants.ChannelConfig.CHANNELS_SESSION_ATTRIBUTE,
					channelsForm.getRmLineupSummaryListFormMap());
			return mapping.findForward("add");
		}

		List<RMLineupSummary> channels = channelsForm.getRmLineupSummaryListFormMap();
		// The shared static lock is held from building the rows through the commit, so two add
		// requests cannot save at the same time. The finally block releases it on every exit,
		// including the failure return.
		RCSConstants.ChannelConfig.ADD_CHANNEL_LOCK.lock();
		try {
			List<RmLineup> rmLineupList = new ArrayList<RmLineup>();
			for (RMLineupSummary channel : channels) {
				// The lineup key combines the RM id, the RM's headend id and the station id.
				RmLineupId id = new RmLineupId(rm.getRmId(), rm.getHeadend().getHeadendId(), channel.getStationId());
				// findLineup throws RCSException when the headend has no lineup for the station.
				// The catch then shows the failure page with the rows as they were entered.
				RmLineup rmLineup = new RmLineup(id, findLineup(rm.getHeadend(), channel.getStationId()), rm);
				loadChannelValues(rmLineup, channel);
				rmLineupList.add(rmLineup);
			}
			getHelperFactory().getRmLineupHelper().saveRmLineup(rm, rmLineupList);
			getHibernateHelper().commit();
			// A new transaction is begun right after the commit, so the session that the rest of
			// the request uses has an open transaction.
			getHibernateHelper().getSession().beginTransaction();
		}
		catch (Exception e) {
			Log.error("Error while adding channels", e);
			return channelsFailure(mapping, request, channels, "channel.create.failed", e);
		}
		finally {
			RCSConstants.ChannelConfig.ADD_CHANNEL_LOCK.unlock();
		}
		saveMessage(request, RCSConstants.MessageKey.CHANNEL_CREATED);
		return mapping.findForward("success");
	}

	/**
	 * Saves the changed fields of the RM's channels.
	 */
	public ActionForward saveChannels(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ChannelsConfigForm channelsForm = (ChannelsConfigForm) form;
		List<RMLineupSummary> channels = channelsForm.getRmLineupSummaryListFormMap();
		try {
			Rm rm = getHelperFactory().getRmHelper().findById(channelsForm.getRmId());
			List<RmLineup> rmLineupList = new ArrayList<RmLineup>();
			for (RMLineupSummary channel : channels) {
				// getRmLineup gives null for a station that is not a channel of this RM; such rows
				// are skipped and nothing is reported for them.
				RmLineup rmLineup = rm.getRmLineup(channel.getStationId());
				if (rmLineup != null) {
					loadChannelValues(rmLineup, channel);
					rmLineupList.add(rmLineup);
				}
			}
			getHelperFactory().getRmLineupHelper().updateRmLineup(rm, rmLineupList);
			getHibernateHelper().commit();
			getHibernateHelper().getSession().beginTransaction();
		}
		catch (Exception e) {
			Log.error("Error while saving channels", e);
			return channelsFailure(mapping, request, channels, "channel.update.failed", e);
		}
		saveMessage(request, RCSConstants.MessageKey.CHANNEL_UPDATED);
		return mapping.findForward("success");
	}

	/**
	 * Deletes the channels of the stations whose ids the form holds, comma separated.
	 */
	public ActionForward deleteChannels(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ChannelsConfigForm channelsForm = (ChannelsConfigForm) form;
		try {
			Rm rm = getHelperFactory().getRmHelper().findById(channelsForm.getRmId());
			Set<RmLineup> rmLineupSet = new HashSet<RmLineup>();
			// The ids are split on commas; blank pieces are skipped and the others trimmed, so
			// "12, ,34" yields the stations 12 and 34.
			for (String stationId : channelsForm.getChannelIds().split(",")) {
				RmLineup rmLineup = StringUtils.isBlank(stationId) ? null : rm.getRmLineup(stationId.trim());
				if (rmLineup != null) {
					rmLineupSet.add(rmLineup);
				}
			}
			getHelperFactory().getRmLineupHelper().deleteRmLineup(rm, rmLineupSet);
			getHibernateHelper().commit();
			getHibernateHelper().getSession().beginTransaction();
		}
		catch (Exception e) {
			Log.error("Error while deleting channels", e);
			// Null is passed because a delete has no entered rows to show again.
			return channelsFailure(mapping, request, null, "channel.delete.failed", e);
		}
		saveMessage(request, RCSConstants.MessageKey.CHANNEL_DELETED);
		return mapping.findForward("success");
	}

	/**
	 * Rolls back, saves the error of the given key with the exception's message and forwards to
	 * "failure", which shows the channels given (when not null) as they were entered.
	 */
	private ActionForward channelsFailure(ActionMapping mapping, HttpServletRequest request,
			List<RMLineupSummary> channels, String errorKey, Exception e) {
		getHibernateHelper().rollback();
		// A new transaction is begun after the rollback, so the failure page and later requests
		// can still use the session.
		getHibernateHelper().getSession().beginTransaction();
		ActionErrors errors = new ActionErrors();
		errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(errorKey));
		if (e instanceof LockNotObtainedException) {
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("error.lock.lockError"));
		} else if (e.getLocalizedMessage() != null) {
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(e.getLocalizedMessage(), false));
		}
		saveErrors(request, errors);
		if (channels != null) {
			request.setAttribute(RCSConstants.ChannelConfig.CHANNELS_SESSION_ATTRIBUTE, channels);
		}
		return mapping.findForward("failure");
	}

	private void saveMessage(HttpServletRequest request, String messageKey) {
		ActionMessages messages = new ActionMessages();
		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(messageKey));
		saveMessages(request, messages);
	}

	/**
	 * The lineup of the station in the headend.
	 */
	private Lineup findLineup(Headend headend, String stationId) throws RCSException {
		// Searches the headend's lineups in order and returns the first whose station id matches.
		for (Lineup lineup : headend.getLineups()) {
			if (lineup.getStation().getStationId().equals(stationId)) {
				return lineup;
			}
		}
		throw new RCSException("Station " + stationId + " has no lineup in headend " + headend.getHeadendId());
	}

	/**
	 * Copies the fields entered for a channel, validated by the form, into its lineup.
	 */
	private void loadChannelValues(RmLineup rmLineup, RMLineupSummary channel) {
		rmLineup.setMulticastIpAddress(channel.getMulticastIpAddress());
		// A blank port becomes null; any other value goes to Integer.valueOf untrimmed and throws
		// NumberFormatException if it is not a number, so this relies on the form's validation.
		rmLineup.setMulticastPort(StringUtils.isBlank(channel.getMulticastPort()) ? null
				: Integer.valueOf(channel.getMulticastPort()));
		rmLineup.setOffset(toLong(channel.getOffset()));
		rmLineup.setSdMinBitrate(toLong(channel.getSdMinBitrate()));
		rmLineup.setSdMaxBitrate(toLong(channel.getSdMaxBitrate()));
		rmLineup.setHdMinBitrate(toLong(channel.getHdMinBitrate()));
		rmLineup.setHdMaxBitrate(toLong(channel.getHdMaxBitrate()));
		rmLineup.setChannelNumber(toLong(channel.getChannelNumber()));
		rmLineup.setLocation(channel.getLocation());
		rmLineup.setMediaType(channel.getMediaType());
		rmLineup.setManifestName(channel.getManifestName());
		rmLineup.setPublishPoint(channel.getPublishPoint());
	}

	/**
	 * Blank gives null; otherwise the trimmed text is parsed, so " 42 " becomes 42, and
	 * non-numeric text throws NumberFormatException.
	 */
	private static Long toLong(String value) {
		return StringUtils.isBlank(value) ? null : Long.valueOf(value.trim());
	}
}

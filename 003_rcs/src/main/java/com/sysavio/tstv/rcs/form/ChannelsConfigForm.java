/*
 * Backs a channel-lineup screen for one RM, identified by rmId, using the inherited map to carry
 * per-station fields. setFormFromModel flattens each RmLineup in rmLineupList into map keys shaped
 * "field_stationId", and getRmLineupSummaryListFormMap regroups those keys into one
 * RMLineupSummary per station, sorted by call sign. validate chooses its checks from the mapping
 * parameter. Save and add check each field's format and then look for channel-number clashes in
 * the form and in the database. Delete refuses stations in channelIds that still have rights or
 * recordings for this RM.
 */
package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dto.RMLineupSummary;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.RmLineup;
import com.sysavio.tstv.rcs.model.Station;
import com.sysavio.tstv.rcs.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class ChannelsConfigForm extends BaseForm{
	private static final Log Log = LogFactory.getLog(ChannelsConfigForm.class);
	private List<RmLineup> rmLineupList = new ArrayList<RmLineup>();
	/**
	 * Comma-separated station ids read only by validateForDeleteChannels; blank entries are
	 * skipped there, so the default "" passes delete validation with no lookups.
	 */
	private String channelIds="";
	/**
	 * Passed to the rights, recording and lineup helpers so that delete and duplicate checks look
	 * only at this RM's data.
	 */
	private Long rmId=0l;
	private String rmName;
	private boolean disableChannelSelectButton = false;
	/**
	 * Media-type checks run only when this equals "CMI"; any other value lets every media type
	 * through.
	 */
	private String rmType;
	/**
	 * Must match the whole value: word characters, a slash, word characters, a colon, word
	 * characters, each run possibly empty. For example, "video/mp4:ts" and "video/mp4:" match, but
	 * "video/mp4" does not.
	 */
	private static final String MEDIA_TYPE_STRING = "\\w*/\\w*:\\w*"; 
	
	public Long getRmId() {
		return rmId;
	}

	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}

	public String getRmName() {
		return rmName;
	}

	public void setRmName(String rmName) {
		this.rmName = rmName;
	}

	public List<RmLineup> getRmLineupList() {
		return rmLineupList;
	}

	public void setRmLineupList(List<RmLineup> rmLineupList) {
		this.rmLineupList = rmLineupList;
	}

	public String getChannelIds() {
		return channelIds;
	}

	public void setChannelIds(String channelIds) {
		this.channelIds = channelIds;
	}
	
	public boolean getDisableChannelSelectButton() {
		return disableChannelSelectButton;
	}

	public void setDisableChannelSelectButton(boolean disableChannelSelectButton) {
		this.disableChannelSelectButton = disableChannelSelectButton;
	}
	
	/**
	 * Validates the input values received .
	 * @param mapping
	 * @param request
	 * @return ActionErrors
	 */
	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

		Log.debug("Validating the data.......");
		// Starts from the base class's errors, so later size checks count those errors too.
		ActionErrors actionErrors = super.validate(mapping, request);
		Log.debug("Parameter:"+mapping.getParameter());
		
		// Any exception in these checks is logged and added as a global error, so validation
		// fails. This includes a null parameter, a null rmType, or a missing
		// station.
		try  {
			// The action mapping's parameter selects the checks; any other parameter returns only
			// the base-class errors.
			if(mapping.getParameter().equalsIgnoreCase("saveChannels") || mapping.getParameter().equalsIgnoreCase("addChannels")){
				boolean saveChannels = mapping.getParameter().equalsIgnoreCase("saveChannels");
				validateForSaveChannels(actionErrors, saveChannels);
				// On any error, rebuilds the per-station rows from the submitted map and places
				// them in the request under SESSION_CHANNELS_LIST.
				if (actionErrors.size() != 0) {
					List<RMLineupSummary> lineupSummaryList = getRmLineupSummaryListFormMap();
					request.setAttribute("SESSION_CHANNELS_LIST", lineupSummaryList);
				}
			}else if(mapping.getParameter().equalsIgnoreCase("deleteChannels")) {
				validateForDeleteChannels(actionErrors);
			}		
		} catch (Exception rex) {
			Log.error("Error during validation",rex);
			actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("Unable to validate the channel data.", false));
		}
		
		return actionErrors;
	}
	
	
	/**
	 * For each non-blank id, asks the rights helper and the recording helper whether anything
	 * exists for that station under rmId. For each station that has either, it loads the Station
	 * and adds its call sign to a comma-separated list. If any station was found, it adds two
	 * global errors: the "channel.canNotDeleteChannel" key and the literal call-sign list. For
	 * example, "A, ,B" with rights only on B gives B's call sign alone.
	 */
	private void validateForDeleteChannels(ActionErrors actionErrors) throws Exception {

		String channelIdsArr[] = channelIds.split(",");
		boolean flag = false;
		StringBuilder msgBuilder = new StringBuilder();
		boolean rightsExistStatus = false;
		boolean recordingsStatus = false;
		if (channelIdsArr != null && channelIdsArr.length > 0) {
			boolean appendComma = false;
			for (String channelId : channelIdsArr) {
				// Reset for each id; recordingsStatus needs no reset because it is reassigned on
				// every non-blank id.
				rightsExistStatus = false;
				if (!channelId.trim().equalsIgnoreCase("")) {
					rightsExistStatus = RCSHelperFactory.getHelperFactory().getRightsHelper().isRightExists(
							channelId.trim(), this.rmId.longValue());
					recordingsStatus = RCSHelperFactory.getHelperFactory().getManageRecordingHelper().isRecordingExists(channelId.trim(),this.rmId);
					if (rightsExistStatus || recordingsStatus) {
						flag = true;
						// Loads the station through the station helper's session, looked up by the
						// trimmed id.
						Station station = (Station) RCSHelperFactory.getHelperFactory().getStationHelper().getSession().load(Station.class, channelId.trim());
						// The comma goes before every name except the first, so the list has no
						// leading or trailing separator.
						if(appendComma)
							msgBuilder.append(",");
						msgBuilder.append(station.getCallSign());
						appendComma = true;
					}
				}
			}
			if (flag) {
				actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.canNotDeleteChannel"));
				actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(msgBuilder.toString(),false));
			}

		}
	}
	
	/**
	 * This method call the respective validation methods for the given parameter map
	 * based on key - value pair
	 * @param actionErrors
	 * @param saveChannels
	 */
	private void validateForSaveChannels(ActionErrors actionErrors, boolean saveChannels){

		// Visits every map entry and hands its value, cast to String, to the validator chosen by
		// the key prefix. Keys such as stationname, callletters, location, manifestName and
		// publishPoint get no check here.
		Log.debug("Saving Channels:");
		Map<String, Object> parameterMap = getMap();
		Set<String> keys = parameterMap.keySet();		
		String key, value;
		Iterator<String> index = keys.iterator();
		
		while (index.hasNext()) {
			key = index.next();
			value = (String) parameterMap.get(key);
			Log.debug("Key Values Pair from MAP: " + key + " = " + value);
			
			// Validate IP
			if (key.startsWith("multicastip")) {
				validateIP(actionErrors, value);
			}
			// Validate MulticastPort
			else if (key.startsWith("multicastport")) {
				validatePort(actionErrors, value);
			}
			// Validate Offset
			else if (key.startsWith("offset")) {
				validateOffset(actionErrors, value);
			}
			// Validate HDMaxBitRate
			else if (key.startsWith("hdmaxbitrate")) {
				validateBitRate(actionErrors, value, "channel.error.hd.maxbitrate");
			}
			// Validate HDMinBitRate
			else if (key.startsWith("hdminbitrate")) {
				validateBitRate(actionErrors, value, "channel.error.hd.minbitrate");
			}
			// Validate SDMaxBitRate
			else if (key.startsWith("sdmaxbitrate")) {
				validateBitRate(actionErrors, value, "channel.error.sd.maxbitrate");
			}
			// Validate SDMinBitRate
			else if (key.startsWith("sdminbitrate")) {
				validateBitRate(actionErrors, value, "channel.error.sd.minbitrate");
			}
			// Validate channel number
			else if (key.startsWith("channelNumber")) {
				validateChannelNumber(actionErrors,value);
			}
			
			else if (key.startsWith("mediaType")) {
				validateMediaType(actionErrors, value,"channel.error.mediaTypeSlash");
			}
		}
		// Runs the duplicate check only when no error exists so far, including base-class errors,
		// so any channel numbers that reach it are blank or numeric.
		if(actionErrors.size() == 0){
			validateForChannelNumberDuplicate(actionErrors, saveChannels);
		}
	}
	
	/**
	 * Validates channel number if non-blank must be numeric
	 * @param actionErrors
	 * @param channelNumber
	 */
	private void validateChannelNumber(ActionErrors actionErrors, String channelNumber) {
		// A blank channel number is allowed; otherwise the trimmed text must parse as a long. For
		// example, " 12 " passes and "12a" adds "channel.error.channelNumber".
		try {
			if (StringUtils.isNotBlank(channelNumber)) {
				Long.parseLong(channelNumber.trim());
			}
		} catch (Exception e) {
			actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.channelNumber"));
		}
	}

	/**
	 * Validates Unique channel number within the RM
	 * @param actionErrors
	 * @param isForSave
	 */
	private void validateForChannelNumberDuplicate(ActionErrors actionErrors, boolean isForSave) {

		// Finds repeated channel numbers, first among the form's rows and then against the
		// database, and adds one error for each distinct repeated number. In the form pass, each
		// non-blank number is compared as a string with every other row's non-blank number.
		// Because the set keeps a number only once, "5" on three rows yields a single error. Since
		// the comparison is textual, "05" and "5" do not clash in this pass.
		HashSet<String> duplicateChanneNumberSet = new HashSet<String>();
		List<RMLineupSummary> rmlineupSummary = getRmLineupSummaryListFormMap();
		// validates the duplicate channel number on form itself
		for (Iterator<RMLineupSummary> lineupSummaryIterator = rmlineupSummary.iterator(); lineupSummaryIterator.hasNext();) {
			RMLineupSummary summary =  lineupSummaryIterator.next();
			String summaryChannelNumber = summary.getChannelNumber();
			if(!StringUtils.isBlank(summaryChannelNumber)) {				
				// Skips the inner scan once a number is already known to be duplicated.
				if(!duplicateChanneNumberSet.contains(summary.getChannelNumber())){
					for (Iterator<RMLineupSummary> anotherLineupIterator = rmlineupSummary.iterator(); anotherLineupIterator.hasNext();) {
						RMLineupSummary anotherSummary =  anotherLineupIterator.next();
						if (!summary.equals(anotherSummary) && !StringUtils.isBlank(anotherSummary.getChannelNumber())) {
							if(summaryChannelNumber.equals(anotherSummary.getChannelNumber())){
								duplicateChanneNumberSet.add(summary.getChannelNumber());
							}
						}
					}
				}
			}
		}
		
		// validates the duplicate channel number on form with Which exist into data base		
		List<Long> channelNumberList = getHelperFactory().getRmLineupHelper().validateForChannelNumberDuplicate(rmId, rmlineupSummary, isForSave);
		// A null result is treated as no clashes with the database.
		if (channelNumberList != null) {
			for (Iterator<Long> channelNumberIterator = channelNumberList.iterator(); channelNumberIterator.hasNext();) {
				Long channelNumberValue = channelNumberIterator.next();
				if(channelNumberValue != null){
					duplicateChanneNumberSet.add(channelNumberValue.toString());
				}
			}
		}
		// adds error message 
		for (Iterator<String> channelNumberIterator = duplicateChanneNumberSet.iterator(); channelNumberIterator.hasNext();) {
			String channelNumber = channelNumberIterator.next();
			actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.duplicateChannelNumber",channelNumber));
		}
	}
	
	/**
	 * Validates the Bit Rate
	 * @param actionErrors
	 * @param bitRate
	 * @param messageKey
	 */
	private void validateBitRate(ActionErrors actionErrors, String bitRate, String messageKey){

		// Bit rates are required; the trimmed text must parse as a long from 1 to 9999999999. For
		// example, "0", "abc" and "" fail, and "5000000" passes. Every failure uses the caller's
		// message key, so the four bit-rate fields report separately.
		if (bitRate == null || bitRate.trim().isEmpty()) {
			actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(messageKey));
		} else {
			try {
				long longRate = Long.parseLong(bitRate.trim());
				if (longRate < 1 || longRate > 9999999999l) {
					actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(messageKey));
				}
			} catch (Exception e) {
				actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(messageKey));
			}
		}
	}
	
	/**
	 * Validates the Media Type
	 * @param actionErrors
	 * @param mediaType
	 * @param messageKey
	 */
	private void validateMediaType(ActionErrors actionErrors, String mediaType, String messageKey){
		// One value can produce several errors. For example, "video" fails the pattern and lacks
		// both "/" and ":", so it adds three errors. "video/mp4:" passes the pattern but adds
		// "channel.error.avContainerEmpty".
		if (rmType.equals("CMI")) {
				Pattern MEDIA_TYPE_PATTERN = Pattern.compile(MEDIA_TYPE_STRING);
				if (!Pattern.matches(MEDIA_TYPE_STRING, mediaType)) {
				 actionErrors.add(ActionErrors.GLOBAL_MESSAGE,
				 new ActionMessage("channel.error.mediaTypeValue"));
				 }
			// Blank values get the empty-value key; the "/" and ":" tests below apply only to
			// non-blank values.
			if (mediaType == null || mediaType.trim().isEmpty()) {
				actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.mediaTypeEmpty"));
			} else {
				if (!mediaType.contains("/"))
					actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(messageKey));
				if (!mediaType.contains(":"))
					actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.mediaTypeColon"));
					if (mediaType.contains("/") && mediaType.contains(":")) {
					// String.split drops trailing empty strings, so a value ending in ":" yields a
					// single element, which marks the part after the colon as missing.
					String []avContainerList= mediaType.split(":");
					if(avContainerList.length==1)
						actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.avContainerEmpty"));
				}
			}
		}
	}	
	
	
	
	/**
	 * Validates the channel offset
	 * @param actionErrors
	 * @param channelOffset
	 */
	private void validateOffset(ActionErrors actionErrors, String channelOffset){
			// An offset is required and may be any int once trimmed, including negatives. For
			// example, "-30" passes and "" or "1.5" adds "channel.error.offset".
			if (channelOffset == null || channelOffset.trim().isEmpty()) {
				actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.offset"));
			} else {
				try {
					Integer.parseInt(channelOffset.trim());
				} catch (Exception e) {
					actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.offset"));
				}
			}
	}

	/**
	 * Validates the Port
	 * @param actionErrors
	 * @param multicastPort
	 */
	private void validatePort(ActionErrors actionErrors, String multicastPort){
			// A port is required and must fall from 1 to 65535. Blank input uses
			// "channel.error.port", while non-numeric input shares "channel.error.port.range" with
			// out-of-range numbers. For example, "70000" and "x" both give the range key.
			if (multicastPort == null || multicastPort.trim().isEmpty()) {
				actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.port"));
			} else {
				try {
					int mcastPort = Integer.parseInt(multicastPort.trim());
					if (mcastPort < 1 || mcastPort > 65535) {
						actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.port.range"));
					}
				} catch (Exception e) {
					actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.port.range"));
				}
			}
	}
	
	/**
	 * Validates the IP address
	 * @param actionErrors
	 * @param multicastIp
	 */
	private void validateIP(ActionErrors actionErrors, String multicastIp){
			// An address is required; its format is judged by CommonUtils.isValidIPAddress on the
			// trimmed text.
			if (multicastIp == null || multicastIp.trim().isEmpty()) {
				actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.ip"));
			} else if (!CommonUtils.isValidIPAddress(multicastIp.trim())) {
				actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("channel.error.ip.format"));
			}
	}
	@Override
	public void setFormFromModel() {

		// Clears the map first so keys from stations no longer in rmLineupList do not linger.
		HashMap<String, Object> channelFormMap=this.getMap();
		channelFormMap.clear();
		
		RmLineup rmLineup;
		Iterator<RmLineup> iter = rmLineupList.iterator();
		while (iter.hasNext()) {			
			rmLineup = (RmLineup) iter.next();
			String stationId = rmLineup.getLineup().getStation().getStationId();
			// Each key is a field prefix, an underscore and the station id.
			// getRmLineupSummaryListFormMap splits on "_" and takes the second piece as the id, so
			// the prefixes here must match the ones it tests.
			String stationName = "stationname_" + stationId;
			String callsign = "callletters_" + stationId;
			String channelNumber = "channelNumber_" + stationId;
			String multicastIp = "multicastip_" + stationId;
			String multicastPort = "multicastport_" + stationId;
			String offset = "offset_" + stationId;
			String minSd = "sdminbitrate_" + stationId;
			String maxSd = "sdmaxbitrate_" + stationId;
			String minHd = "hdminbitrate_" + stationId;
			String maxHd = "hdmaxbitrate_" + stationId;
			String location = "location_" + stationId;
			String mediaType="mediaType_"+stationId;
			String manifestName="manifestName_"+stationId;
			String publishPoint="publishPoint_"+stationId;
			
			channelFormMap.put(stationName, rmLineup.getLineup().getStation().getStationName());
			channelFormMap.put(callsign, rmLineup.getLineup().getStation().getCallSign());
			channelFormMap.put(multicastIp, rmLineup.getMulticastIpAddress());
			channelFormMap.put(multicastPort, rmLineup.getMulticastPort());
			channelFormMap.put(offset, rmLineup.getOffset());
			channelFormMap.put(minSd, rmLineup.getSdMinBitrate());
			channelFormMap.put(maxSd, rmLineup.getSdMaxBitrate());
			channelFormMap.put(minHd, rmLineup.getHdMinBitrate());
			channelFormMap.put( maxHd,rmLineup.getHdMaxBitrate());
			channelFormMap.put(channelNumber, rmLineup.getChannelNumber());
			// Location defaults to 'Local' when not set
			channelFormMap.put(location, rmLineup.getLocation()==null? "Local":rmLineup.getLocation());
			channelFormMap.put(mediaType, rmLineup.getMediaType());
			channelFormMap.put(manifestName,rmLineup.getManifestName());
			channelFormMap.put(publishPoint,rmLineup.getPublishPoint());
			
		}
	}

	@Override
	public void setModelFromForm() {
		
	}
	
	public  List<RMLineupSummary> getRmLineupSummaryListFormMap(){
		
		ArrayList<RMLineupSummary> rmLineupSummaryList=new ArrayList<RMLineupSummary>();
		
		HashMap<String, Object> channelFormMap = this.getMap(); 
		Iterator<String> channelMapIterator = channelFormMap.keySet().iterator();
		while(channelMapIterator.hasNext()) {
			String key = channelMapIterator.next();
			String[] lineupInfo=key.split("_");
			String fieldNameFromMap=lineupInfo[0];
			String stationId = lineupInfo[1];
			// Values are cast to String, so this relies on every map value being a String or null.
			String value = (String)channelFormMap.get(key);	
			
			// Finds the station's summary by a linear scan of the rows built so far.
			RMLineupSummary lineupSummary=  getRMLineupSummary(rmLineupSummaryList, stationId);
			if(lineupSummary==null){
				lineupSummary=new RMLineupSummary();
				lineupSummary.setStationId(stationId);
				Station station = RCSDaoFactory.getDaoFactory().getStationDao().findById(stationId);
				lineupSummary.setStationName(station.getStationName());
				lineupSummary.setCallSign(station.getCallSign());
				rmLineupSummaryList.add(lineupSummary);
			}
			
			if(fieldNameFromMap != null){
				if(fieldNameFromMap.equalsIgnoreCase("multicastip")){
					lineupSummary.setMulticastIpAddress(value.trim());
				}else if(fieldNameFromMap.equalsIgnoreCase("multicastport")){
					lineupSummary.setMulticastPort(value.trim());
				}else if(fieldNameFromMap.equalsIgnoreCase("channelNumber")){
					lineupSummary.setChannelNumber(value.trim());
				}else if(fieldNameFromMap.equalsIgnoreCase("offset")){
					lineupSummary.setOffset(value.trim());
				}else if(fieldNameFromMap.equalsIgnoreCase("sdminbitrate")){
					lineupSummary.setSdMinBitrate(value.trim());
				}else if(fieldNameFromMap.equalsIgnoreCase("sdmaxbitrate")){
					lineupSummary.setSdMaxBitrate(value.trim());
				}else if(fieldNameFromMap.equalsIgnoreCase("hdminbitrate")){
					lineupSummary.setHdMinBitrate(value.trim());
				}else if(fieldNameFromMap.equalsIgnoreCase("hdmaxbitrate")){
					lineupSummary.setHdMaxBitrate(value.trim());
				}else if(fieldNameFromMap.equalsIgnoreCase("location")){
					// Location defaults to 'Local' when not set
					lineupSummary.setLocation(value==null? "Local":value.trim());
				}
				else if(fieldNameFromMap.equalsIgnoreCase("mediaType")){
					lineupSummary.setMediaType(value.trim());
				}else if(fieldNameFromMap.equalsIgnoreCase("manifestName")){
					lineupSummary.setManifestName(value.trim());
				}else if(fieldNameFromMap.equalsIgnoreCase("publishPoint")){
					lineupSummary.setPublishPoint(value.trim());
				}
			}
		}
	
		//Sort list based on Call Sign
		Collections.sort(rmLineupSummaryList, new Comparator<RMLineupSummary>() {
            @Override
            public int compare(RMLineupSummary lineup1, RMLineupSummary lineup2){
            	return lineup1.getCallSign().compareTo(lineup2.getCallSign());
            }
        });
		
		return rmLineupSummaryList;
	}
	
	/**
	 * Returns the first summary whose station id equals the given id, or null when none matches,
	 * which makes the caller create a new one.
	 */
	private RMLineupSummary getRMLineupSummary(ArrayList<RMLineupSummary> rmLineupSummary,String stationId){
		Iterator<RMLineupSummary> lineupSummaryIterator =rmLineupSummary.iterator();
		while(lineupSummaryIterator.hasNext()){
			RMLineupSummary lineupSummary=lineupSummaryIterator.next();
			if(stationId.equals(lineupSummary.getStationId())){
				return lineupSummary;
			}
		}
		return null;
	}

	public String getRmType() {
		return rmType;
	}

	public void setRmType(String rmType) {
		this.rmType = rmType;
	}

}

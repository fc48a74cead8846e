/*
 * Holds one playback window for a recording or rule set: a start offset and a duration, both in
 * seconds, plus a restrictions string and a type string. Three prefixed families (rti, vod, qc)
 * move that window between its seconds form and day, hour and minute fields: the ToMap methods
 * write fields into a map, the populate methods read them back from a map or from the shared
 * config setting cache, and the Changed methods compare map fields with the stored values. Every
 * variant writes the same startTime and duration fields, so an instance holds one window at a
 * time. Identity depends on restrictionId alone.
 */
package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

/**
 * Audit fields (creator, updater and their dates) live in BaseAuditableModel and are passed up by
 * every constructor.
 */
public class PlaybackWindowRestrictions extends BaseAuditableModel {
	private static final long serialVersionUID = -7038281168972002374L;
	private Long restrictionId;
	private Recording recording;
	private RecordingRules recordingRules;
	private Right right;
	/**
	 * Offset in seconds; the populate methods always store whole minutes times 60.
	 */
	private BigDecimal startTime;
	/**
	 * Length in seconds, in the same units and with the same whole-minute rule as startTime.
	 */
	private BigDecimal duration;
	private String restrictions;
	private String type;
	
	/**
	 * Default Constructor
	 */
	public PlaybackWindowRestrictions() {
		// Stamps the system user as creator and updater and takes the current time for both dates.
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
	}

	/**
	 * Constructor
	 * 
	 * @param restrictionId
	 * @param recordingRules
	 * @param createdBy
	 * @param updatedBy
	 * @param createDate
	 * @param updateDate
	 */
	public PlaybackWindowRestrictions(Long restrictionId,
								  RecordingRules recordingRules,
								  String createdBy,
								  String updatedBy,
								  Date createDate,
								  Date updateDate) {
		super(createdBy,updatedBy,createDate,updateDate);
		
		// Only the id and rules are set here, so startTime and duration stay null and the ToMap
		// and Changed methods fail on them until they are set.
		this.restrictionId 	= restrictionId;
		this.recordingRules 	= recordingRules;		
	}
	
	/**
	 * Constructor for PlaybackWindowRestrictions
	 *
	 * @param restrictionId
	 * @param recording
	 * @param recordingRules
	 * @param right
	 * @param startTime
	 * @param duration
	 * @param restrictions
	 * @param type
	 * @param createdBy
	 * @param updatedBy
	 * @param createDate
	 * @param updateDate
	 */
	public PlaybackWindowRestrictions(Long restrictionId,
								  Recording recording,
								  RecordingRules recordingRules,
								  Right right,
								  BigDecimal startTime,
								  BigDecimal duration,
								  String restrictions,
								  String type,
								  String createdBy,
								  String updatedBy,
								  Date createDate,
								  Date updateDate) {
		super(createdBy,updatedBy,createDate,updateDate);
		
		this.restrictionId 	= restrictionId;
		this.recording 		= recording;
		this.recordingRules = recordingRules;
		this.right			= right;
		this.startTime		= startTime;
		this.duration		= duration;
		this.restrictions	= restrictions;
		this.type			= type;
	}

	public Long getRestrictionId() {
		return restrictionId;
	}

	public void setRestrictionId(Long restrictionId) {
		this.restrictionId = restrictionId;
	}

	public Recording getRecording() {
		return recording;
	}

	public void setRecording(Recording recording) {
		this.recording = recording;
	}

	public Right getRight() {
		return right;
	}

	public void setRight(Right right) {
		this.right = right;
	}

	public String getRestrictions() {
		return restrictions;
	}

	public void setRestrictions(String restrictions) {
		this.restrictions = restrictions;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public RecordingRules getRecordingRules() {
		return recordingRules;
	}

	public void setRecordingRules(RecordingRules recordingRules) {
		this.recordingRules = recordingRules;
	}

	public BigDecimal getStartTime() {
		return startTime;
	}

	public void setStartTime(BigDecimal startTime) {
		this.startTime = startTime;
	}

	public BigDecimal getDuration() {
		return duration;
	}

	public void setDuration(BigDecimal duration) {
		this.duration = duration;
	}

	/**
	 * Create all the params for RTI restriction to be used in JSP
	 * 
	 * @param map
	 */
	public void populateRTIRestrictionToMap(HashMap<String, Object> map)
	{
		// Truncates to whole minutes, then splits into days, hours and minutes; for example 93,780
		// s gives 1,563 min, so 1 day, 123 % 60 = 3 minutes and 123 / 60 = 2 hours. Leftover
		// seconds are dropped, so 93,810 s yields the same fields.
		long rtiStartTimeLong = this.getStartTime().longValue()/60L;
		long rtiDays = rtiStartTimeLong/1440L;
		long rtiHour = (rtiStartTimeLong %1440L)/60L;
		long rtiMinutes = (rtiStartTimeLong % 1440L) % 60L;
		
		// The duration splits the same way; 7,200 s gives 120 min, so 0 days, 2 hours and 0
		// minutes.
		long rtiDurationLong = this.getDuration().longValue()/60L;
		long rtiDurationDays = rtiDurationLong/1440L;
		long rtiDurationHours = (rtiDurationLong %1440L)/60L;
		long rtiDurationMinutes = (rtiDurationLong % 1440L) % 60L;
		
		// Values go in as strings under the rti keys, the same keys that populateRTIRestriction
		// and isRTIRestrictionChanged read.
		map.put("rtiDays", Long.toString(rtiDays));
		map.put("rtiHours", Long.toString(rtiHour));
		map.put("rtiMinutes", Long.toString(rtiMinutes));
		map.put("rtiDurationDays", Long.toString(rtiDurationDays));
		map.put("rtiDurationHours", Long.toString(rtiDurationHours));
		map.put("rtiDurationMinutes", Long.toString(rtiDurationMinutes));
	}
	/**
	 * Create all the params for VOD restriction to be used in JSP
	 * 
	 * @param map
	 */
	public void populateVODRestrictionToMap(HashMap<String, Object> map)
	{
		// Same arithmetic as the RTI form, with results written under the vod keys.
		long vodStartTimeLong = this.getStartTime().longValue()/60L;
		long vodDays = vodStartTimeLong/1440L;
		long vodHour = (vodStartTimeLong %1440L)/60L;
		long vodMinutes = (vodStartTimeLong % 1440L) % 60L;
		
		long vodDurationLong = this.getDuration().longValue()/60L;
		long vodDurationDays = vodDurationLong/1440L;
		long vodDurationHours = (vodDurationLong %1440L)/60L;
		long vodDurationMinutes = (vodDurationLong % 1440L) % 60L;
		
		map.put("vodDays", Long.toString(vodDays));
		map.put("vodHours", Long.toString(vodHour));
		map.put("vodMinutes", Long.toString(vodMinutes));
		map.put("vodDurationDays", Long.toString(vodDurationDays));
		map.put("vodDurationHours", Long.toString(vodDurationHours));
		map.put("vodDurationMinutes", Long.toString(vodDurationMinutes));
	}
	/**
	 * Create all the params for QC restriction to be used in JSP
	 * 
	 * @param map
	 */
	public void populateQCRestrictionToMap(HashMap<String, Object> map)
	{
		// Same arithmetic again, with results written under the qc keys.
		long qcStartTimeLong = this.getStartTime().longValue()/60L;
		long qcDays = qcStartTimeLong/1440L;
		long qcHour = (qcStartTimeLong %1440L)/60L;
		long qcMinutes = (qcStartTimeLong % 1440L) % 60L;
		
		long qcDurationLong = this.getDuration().longValue()/60L;
		long qcDurationDays = qcDurationLong/1440L;
		long qcDurationHours = (qcDurationLong %1440L)/60L;
		long qcDurationMinutes = (qcDurationLong % 1440L) % 60L;
		
		map.put("qcDays", Long.toString(qcDays));
		map.put("qcHours", Long.toString(qcHour));
		map.put("qcMinutes", Long.toString(qcMinutes));
		map.put("qcDurationDays", Long.toString(qcDurationDays));
		map.put("qcDurationHours", Long.toString(qcDurationHours));
		map.put("qcDurationMinutes", Long.toString(qcDurationMinutes));
	}
	/**
	 * set VOD restriction according to the mappings
	 * 
	 * @param map
	 */
	public void populateVODRestriction(HashMap<String, Object> map)
	{
		// Reads the six vod keys; how a missing or non-numeric entry becomes an int is left to
		// CommonUtils.getIntValue.
		int vodDays = CommonUtils.getIntValue(map.get("vodDays"));
		int vodHours = CommonUtils.getIntValue(map.get("vodHours"));
		int vodMinutes = CommonUtils.getIntValue(map.get("vodMinutes"));
		
		int vodDurationDays = CommonUtils.getIntValue(map.get("vodDurationDays"));
		int vodDurationHours = CommonUtils.getIntValue(map.get("vodDurationHours"));
		int vodDurationMinutes = CommonUtils.getIntValue(map.get("vodDurationMinutes"));
		
		//starttime/duration uses unit "second"
		int vodStartTime = ((vodDays*24*60 + vodHours*60 + vodMinutes)*60);
		// Reverses the ToMap split; 0 days, 2 hours and 0 minutes gives (0 + 120 + 0) * 60 = 7,200
		// s, and 1 day, 2 hours and 3 minutes gives 93,780 s.
		int vodDuration = ((vodDurationDays*24*60 + vodDurationHours*60 + vodDurationMinutes )*60);
		
		// Both values are replaced together, while id, type, restrictions and links stay as they
		// were.
		setStartTime(new BigDecimal(vodStartTime));
		setDuration(new BigDecimal(vodDuration));
	
	}
	
	/**
	 * set RTI restriction according to the mappings
	 * 
	 * @param map
	 */
	public void populateRTIRestriction(HashMap<String, Object> map)
	{
		// Same rebuild as the VOD method, reading the rti keys and overwriting the same startTime
		// and duration.
		int rtiDays = CommonUtils.getIntValue(map.get("rtiDays"));
		int rtiHours = CommonUtils.getIntValue(map.get("rtiHours"));
		int rtiMinutes = CommonUtils.getIntValue(map.get("rtiMinutes"));
		
		int rtiDurationDays = CommonUtils.getIntValue(map.get("rtiDurationDays"));
		int rtiDurationHours = CommonUtils.getIntValue(map.get("rtiDurationHours"));
		int rtiDurationMinutes = CommonUtils.getIntValue(map.get("rtiDurationMinutes"));
		
		//starttime/duration uses unit "second"
		int rtiStartTime = ((rtiDays*24*60 + rtiHours*60 + rtiMinutes)*60);
		int rtiDuration = ((rtiDurationDays*24*60 + rtiDurationHours*60 + rtiDurationMinutes )*60);
		
		setStartTime(new BigDecimal(rtiStartTime));
		setDuration(new BigDecimal(rtiDuration));
	
	}
	
	/**
	 * set QC restriction according to the mappings
	 * 
	 * @param map
	 */
	public void populateQCRestriction(HashMap<String, Object> map)
	{
		// Same rebuild, reading the qc keys.
		int qcDays = CommonUtils.getIntValue(map.get("qcDays"));
		int qcHours = CommonUtils.getIntValue(map.get("qcHours"));
		int qcMinutes = CommonUtils.getIntValue(map.get("qcMinutes"));
		
		int qcDurationDays = CommonUtils.getIntValue(map.get("qcDurationDays"));
		int qcDurationHours = CommonUtils.getIntValue(map.get("qcDurationHours"));
		int qcDurationMinutes = CommonUtils.getIntValue(map.get("qcDurationMinutes"));
		
		//starttime/duration uses unit "second"
		int qcStartTime = ((qcDays*24*60 + qcHours*60 + qcMinutes)*60);
		int qcDuration = ((qcDurationDays*24*60 + qcDurationHours*60 + qcDurationMinutes )*60);
		
		setStartTime(new BigDecimal(qcStartTime));
		setDuration(new BigDecimal(qcDuration));
	
	}
	
	/**
	 * set VOD restriction according to value in config cache
	 */
	public void populateVODRestrictionFromRCSConfigSettings()
	{
		// Each key is looked up in the singleton cache on every call, using the same names as the
		// map form, so a config default produces the window the form would.
		int vodDays = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("vodDays"));
		int vodHours = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("vodHours"));
		int vodMinutes = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("vodMinutes"));
		
		int vodDurationDays = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("vodDurationDays"));
		int vodDurationHours = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("vodDurationHours"));
		int vodDurationMinutes = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("vodDurationMinutes"));
		
		//starttime/duration uses unit "second"
		int vodStartTime = ((vodDays*24*60 + vodHours*60 + vodMinutes)*60);
		int vodDuration = ((vodDurationDays*24*60 + vodDurationHours*60 + vodDurationMinutes )*60);
		
		setStartTime(new BigDecimal(vodStartTime));
		setDuration(new BigDecimal(vodDuration));
	
	}
	
	/**
	 * set RTI restriction according to value in config cache
	 */
	public void populateRTIRestrictionFromRCSConfigSettings()
	{
		// Same cache lookup with the rti key names.
		int rtiiDays = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("rtiDays"));
		int rtiHours = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("rtiHours"));
		int rtiMinutes = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("rtiMinutes"));
		
		int rtiDurationDays = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("rtiDurationDays"));
		int rtiDurationHours = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("rtiDurationHours"));
		int rtiDurationMinutes = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("rtiDurationMinutes"));
		
		//starttime/duration uses unit "second"
		int rtiStartTime = ((rtiiDays*24*60 + rtiHours*60 + rtiMinutes)*60);
		int rtiDuration = ((rtiDurationDays*24*60 + rtiDurationHours*60 + rtiDurationMinutes )*60);
		
		setStartTime(new BigDecimal(rtiStartTime));
		setDuration(new BigDecimal(rtiDuration));
	
	}
	
	/**
	 * set QC restriction according to value in config cache
	 */
	public void populateQCRestrictionFromRCSConfigSettings()
	{
		// Same cache lookup with the qc key names.
		int qcDays = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("qcDays"));
		int qcHours = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("qcHours"));
		int qcMinutes = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("qcMinutes"));
		
		int qcDurationDays = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("qcDurationDays"));
		int qcDurationHours = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("qcDurationHours"));
		int qcDurationMinutes = CommonUtils.getIntValue(ConfigSettingCache.getConfigSettingCache().getValue("qcDurationMinutes"));
		
		//starttime/duration uses unit "second"
		int qcStartTime = ((qcDays*24*60 + qcHours*60 + qcMinutes)*60);
		int qcDuration = ((qcDurationDays*24*60 + qcDurationHours*60 + qcDurationMinutes )*60);
		
		setStartTime(new BigDecimal(qcStartTime));
		setDuration(new BigDecimal(qcDuration));
	
	}

	/** 
	 * Checks for uniqueness, based on restrictionId. 
	 * 
	 * @param obj
	 */
	@Override
	public boolean equals(Object obj) {
        // Any other type, or null, returns false; when both ids are set, two instances are equal
        // exactly when their restrictionId values are equal.
        if ((obj != null) && (obj instanceof PlaybackWindowRestrictions)) {
        	// An instance without an id equals nothing, so unsaved objects never match each other.
        	if (restrictionId == null)
        		return false;
            return restrictionId.equals(((PlaybackWindowRestrictions)obj).getRestrictionId());
        }
        return false;
    }

	/** 
	 * Hash code based on restrictionId. 
	 */
	@Override
	public int hashCode() {
        // Multiplies the id hash by 53, and a null id hashes to 53, so equal ids always give equal
        // hashes.
        return 53 * (restrictionId == null? 1 : restrictionId.hashCode());
    }
	
	/**
	 * check if VOD restriction has been changed
	 * 
	 * @param map
	 */
	public boolean isVODRestrictionChanged(HashMap<String, Object> map) {
		// Rebuilds the seconds from the vod map keys exactly as populateVODRestriction does, then
		// compares them with the stored values.
		int vodDays = CommonUtils.getIntValue(map.get("vodDays"));
		int vodHours = CommonUtils.getIntValue(map.get("vodHours"));
		int vodMinutes = CommonUtils.getIntValue(map.get("vodMinutes"));
		
		int vodDurationDays = CommonUtils.getIntValue(map.get("vodDurationDays"));
		int vodDurationHours = CommonUtils.getIntValue(map.get("vodDurationHours"));
		int vodDurationMinutes = CommonUtils.getIntValue(map.get("vodDurationMinutes"));
		
		//starttime/duration uses unit "second"
		int vodStartTime = ((vodDays*24*60 + vodHours*60 + vodMinutes)*60);
		int vodDuration = ((vodDurationDays*24*60 + vodDurationHours*60 + vodDurationMinutes )*60);
		
		// True if either value differs; the stored values pass through intValue, so a stored
		// 93,810 s against form fields of 1 day, 2 hours and 3 minutes (93,780 s) counts as
		// changed.
		if (this.startTime.intValue() != vodStartTime || this.duration.intValue() != vodDuration ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * check if RTI restriction has been changed
	 * 
	 * @param map
	 */
	public boolean isRTIRestrictionChanged(HashMap<String, Object> map) {
		// Same rebuild and comparison, using the rti map keys.
		int rtiDays = CommonUtils.getIntValue(map.get("rtiDays"));
		int rtiHours = CommonUtils.getIntValue(map.get("rtiHours"));
		int rtiMinutes = CommonUtils.getIntValue(map.get("rtiMinutes"));
		
		int rtiDurationDays = CommonUtils.getIntValue(map.get("rtiDurationDays"));
		int rtiDurationHours = CommonUtils.getIntValue(map.get("rtiDurationHours"));
		int rtiDurationMinutes = CommonUtils.getIntValue(map.get("rtiDurationMinutes"));
		
		//starttime/duration uses unit "second"
		int rtiStartTime = ((rtiDays*24*60 + rtiHours*60 + rtiMinutes)*60);
		int rtiDuration = ((rtiDurationDays*24*60 + rtiDurationHours*60 + rtiDurationMinutes )*60);
		
		if (this.startTime.intValue() != rtiStartTime || this.duration.intValue() != rtiDuration ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * check if QC restriction has been changed
	 * 
	 * @param map
	 */
	public boolean isQCRestrictionChanged(HashMap<String, Object> map) {
		// Same rebuild and comparison, using the qc map keys.
		int qcDays = CommonUtils.getIntValue(map.get("qcDays"));
		int qcHours = CommonUtils.getIntValue(map.get("qcHours"));
		int qcMinutes = CommonUtils.getIntValue(map.get("qcMinutes"));
		
		int qcDurationDays = CommonUtils.getIntValue(map.get("qcDurationDays"));
		int qcDurationHours = CommonUtils.getIntValue(map.get("qcDurationHours"));
		int qcDurationMinutes = CommonUtils.getIntValue(map.get("qcDurationMinutes"));
		
		//starttime/duration uses unit "second"
		int qcStartTime = ((qcDays*24*60 + qcHours*60 + qcMinutes)*60);
		int qcDuration = ((qcDurationDays*24*60 + qcDurationHours*60 + qcDurationMinutes )*60);
		
		if (this.startTime.intValue() != qcStartTime || this.duration.intValue() != qcDuration ) {
			return true;
		}
		
		return false;
	}
}

package com.sysavio.tstv.rcs.model;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base schedule model holding the schedule attributes, its recordings,
 * recordable rights mappings and generic attributes.
 */
public class BaseSchedule extends BaseAuditableModel {
	
	private static final long serialVersionUID = 2503360245913596950L;
	private Long scheduleId;
	private String scheduleLanguage;
	private Calendar startTime;
	private Calendar endTime;
	private Long duration;
	private String tvRating;
	private String hdTv;
	private Boolean recordable;
	private Long partNumber;
	private Long noOfParts;
	private String cc;
	private String stereo;
	private String liveTapeDelay;
	private String subtitled;
	private String premiereFinale;
	private String joinedInProgress;
	private String cableInClassroom;
	private String sap;
	private String sexRating;
	private String violenceRating;
	private String languageRating;
	private String dialogRating;
	private String fvRating;
	private String enhanced;
	private String threeD;
	private String letterbox;
	private String dvs;
	private String repeat;
	private String dayOfWeek;
	private String blackout;
	private String dolby;
	private String requestRecord;
	private BaseSeries series;
	// Userdata
	private String userData1;
	private String userData2;
	private String userData3;
	private String userData4;
	private String userData5;
	private String userData6;
	private String userData7;
	private String userData8;
	private String userData9;
	private String userData10;
	private String userData11;
	        
	//relationship list mapping
	private boolean genericMappingInitialized = false;
	private String seriesId;
	/**
	 * The collections start empty rather than null. Callers can iterate them without a null check
	 * unless a setter is later given null.
	 */
	private Set<Recording> recordings = new HashSet<Recording>(0);
	private Set<RecordableRightsMap> recordableRightsMap  = new HashSet<RecordableRightsMap>(0);
	private Set<BaseScheduleGeneric> scheduleGenerics = new HashSet<BaseScheduleGeneric>(0);


	/**
	 * @return the scheduleId
	 */
	public Long getScheduleId() {
		return scheduleId;
	}
	/**
	 * @param scheduleId the scheduleId to set
	 */
	public void setScheduleId(Long scheduleId) {
		this.scheduleId = scheduleId;
	}
	/**
	 * @return the scheduleLanguage
	 */
	public String getScheduleLanguage() {
		return scheduleLanguage;
	}
	/**
	 * @param scheduleLanguage the scheduleLanguage to set
	 */
	public void setScheduleLanguage(String scheduleLanguage) {
		this.scheduleLanguage = scheduleLanguage;
	}
	/**
	 * @return the startTime
	 */
	public Calendar getStartTime() {
		// Returns a copy so callers cannot move the stored start instant. Throws
		// NullPointerException when no start time has been set. The setter keeps the Calendar it
		// is given, so whoever passed it in still shares that instance.
		return (Calendar)startTime.clone();
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}
	/**
	 * @return the endTime
	 */
	public Calendar getEndTime() {
		// Returns a copy so callers cannot move the stored end instant. Throws
		// NullPointerException when no end time has been set. The setter keeps the Calendar it is
		// given, so whoever passed it in still shares that instance.
		return (Calendar)endTime.clone();
	}
	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}
	/**
	 * @return the duration
	 */
	public Long getDuration() {
		return duration;
	}
	/**
	 * @param duration the duration to set
	 */
	public void setDuration(Long duration) {
		this.duration = duration;
	}
	/**
	 * @return the tvRating
	 */
	public String getTvRating() {
		return tvRating;
	}
	/**
	 * @param tvRating the tvRating to set
	 */
	public void setTvRating(String tvRating) {
		this.tvRating = tvRating;
	}
	/**
	 * @return the hdTv
	 */
	public String getHdTv() {
		return hdTv;
	}
	/**
	 * @param hdTv the hdTv to set
	 */
	public void setHdTv(String hdTv) {
		this.hdTv = hdTv;
	}
	/**
	 * @return the recordable
	 */
	public Boolean getRecordable() {
		return recordable;
	}
	/**
	 * @param recordable the recordable to set
	 */
	public void setRecordable(Boolean recordable) {
		this.recordable = recordable;
	}
	/**
	 * @return the partNumber
	 */
	public Long getPartNumber() {
		return partNumber;
	}
	/**
	 * @param partNumber the partNumber to set
	 */
	public void setPartNumber(Long partNumber) {
		this.partNumber = partNumber;
	}
	/**
	 * @return the noOfParts
	 */
	public Long getNoOfParts() {
		return noOfParts;
	}
	/**
	 * @param noOfParts the noOfParts to set
	 */
	public void setNoOfParts(Long noOfParts) {
		this.noOfParts = noOfParts;
	}
	/**
	 * @return the cc
	 */
	public String getCc() {
		return cc;
	}
	/**
	 * @param cc the cc to set
	 */
	public void setCc(String cc) {
		this.cc = cc;
	}
	/**
	 * @return the stereo
	 */
	public String getStereo() {
		return stereo;
	}
	/**
	 * @param stereo the stereo to set
	 */
	public void setStereo(String stereo) {
		this.stereo = stereo;
	}
	/**
	 * @return the liveTapeDelay
	 */
	public String getLiveTapeDelay() {
		return liveTapeDelay;
	}
	/**
	 * @param liveTapeDelay the liveTapeDelay to set
	 */
	public void setLiveTapeDelay(String liveTapeDelay) {
		this.liveTapeDelay = liveTapeDelay;
	}
	/**
	 * @return the subtitled
	 */
	public String getSubtitled() {
		return subtitled;
	}
	/**
	 * @param subtitled the subtitled to set
	 */
	public void setSubtitled(String subtitled) {
		this.subtitled = subtitled;
	}
	/**
	 * @return the premiereFinale
	 */
	public String getPremiereFinale() {
		return premiereFinale;
	}
	/**
	 * @param premiereFinale the premiereFinale to set
	 */
	public void setPremiereFinale(String premiereFinale) {
		this.premiereFinale = premiereFinale;
	}
	/**
	 * @return the joinedInProgress
	 */
	public String getJoinedInProgress() {
		return joinedInProgress;
	}
	/**
	 * @param joinedInProgress the joinedInProgress to set
	 */
	public void setJoinedInProgress(String joinedInProgress) {
		this.joinedInProgress = joinedInProgress;
	}
	/**
	 * @return the cableInClassroom
	 */
	public String getCableInClassroom() {
		return cableInClassroom;
	}
	/**
	 * @param cableInClassroom the cableInClassroom to set
	 */
	public void setCableInClassroom(String cableInClassroom) {
		this.cableInClassroom = cableInClassroom;
	}
	/**
	 * @return the sap
	 */
	public String getSap() {
		return sap;
	}
	/**
	 * @param sap the sap to set
	 */
	public void setSap(String sap) {
		this.sap = sap;
	}
	/**
	 * @return the sexRating
	 */
	public String getSexRating() {
		return sexRating;
	}
	/**
	 * @param sexRating the sexRating to set
	 */
	public void setSexRating(String sexRating) {
		this.sexRating = sexRating;
	}
	/**
	 * @return the violenceRating
	 */
	public String getViolenceRating() {
		return violenceRating;
	}
	/**
	 * @param violenceRating the violenceRating to set
	 */
	public void setViolenceRating(String violenceRating) {
		this.violenceRating = violenceRating;
	}
	/**
	 * @return the languageRating
	 */
	public String getLanguageRating() {
		return languageRating;
	}
	/**
	 * @param languageRating the languageRating to set
	 */
	public void setLanguageRating(String languageRating) {
		this.languageRating = languageRating;
	}
	/**
	 * @return the dialogRating
	 */
	public String getDialogRating() {
		return dialogRating;
	}
	/**
	 * @param dialogRating the dialogRating to set
	 */
	public void setDialogRating(String dialogRating) {
		this.dialogRating = dialogRating;
	}
	/**
	 * @return the fvRating
	 */
	public String getFvRating() {
		return fvRating;
	}
	/**
	 * @param fvRating the fvRating to set
	 */
	public void setFvRating(String fvRating) {
		this.fvRating = fvRating;
	}
	/**
	 * @return the enhanced
	 */
	public String getEnhanced() {
		return enhanced;
	}
	/**
	 * @param enhanced the enhanced to set
	 */
	public void setEnhanced(String enhanced) {
		this.enhanced = enhanced;
	}
	/**
	 * @return the threeD
	 */
	public String getThreeD() {
		return threeD;
	}
	/**
	 * @param threeD the threeD to set
	 */
	public void setThreeD(String threeD) {
		this.threeD = threeD;
	}
	/**
	 * @return the letterbox
	 */
	public String getLetterbox() {
		return letterbox;
	}
	/**
	 * @param letterbox the letterbox to set
	 */
	public void setLetterbox(String letterbox) {
		this.letterbox = letterbox;
	}
	/**
	 * @return the dvs
	 */
	public String getDvs() {
		return dvs;
	}
	/**
	 * @param dvs the dvs to set
	 */
	public void setDvs(String dvs) {
		this.dvs = dvs;
	}
	/**
	 * @return the repeat
	 */
	public String getRepeat() {
		return repeat;
	}
	/**
	 * @param repeat the repeat to set
	 */
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
	/**
	 * @return the blackout
	 */
	public String getBlackout() {
		return blackout;
	}
	/**
	 * @param blackout the blackout to set
	 */
	public void setBlackout(String blackout) {
		this.blackout = blackout;
	}
	/**
	 * @return the dolby
	 */
	public String getDolby() {
		return dolby;
	}
	/**
	 * @param dolby the dolby to set
	 */
	public void setDolby(String dolby) {
		this.dolby = dolby;
	}
	
	/**
	 * @return the recordings
	 */
	public Set<Recording> getRecordings() {
		// Returns the stored set itself, so adding or removing through it changes this schedule's
		// recordings.
		return recordings;
	}
	
	/**
	 * @param recordings the recordings to set
	 */
	public void setRecordings(Set<Recording> recordings) {
		this.recordings = recordings;
	}
	
	/**
	 * @return the recordableRightsMap
	 */
	public Set<RecordableRightsMap> getRecordableRightsMap() {
		return recordableRightsMap;
	}
	
	/**
	 * @param recordableRightsMap the recordableRightsMap to set
	 */
	public void setRecordableRightsMap(
	        Set<RecordableRightsMap> recordableRightsMap) {
		this.recordableRightsMap = recordableRightsMap;
	}
	
	/**
	 * @param dayOfWeek the dayOfWeek to set
	 */
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	/**
	 * @return the dayOfWeek
	 */
	public String getDayOfWeek() {
		return dayOfWeek;
	}

	/**
	 * @return the userData1
	 */
	public String getUserData1() {
		return userData1;
	}

	/**
	 * @param userData1 the userData1 to set
	 */
	public void setUserData1(String userData1) {
		this.userData1 = userData1;
	}

	/**
	 * @return the userData2
	 */
	public String getUserData2() {
		return userData2;
	}

	/**
	 * @param userData2 the userData2 to set
	 */
	public void setUserData2(String userData2) {
		this.userData2 = userData2;
	}

	/**
	 * @return the userData3
	 */
	public String getUserData3() {
		return userData3;
	}

	/**
	 * @param userData3 the userData3 to set
	 */
	public void setUserData3(String userData3) {
		this.userData3 = userData3;
	}

	/**
	 * @return the userData4
	 */
	public String getUserData4() {
		return userData4;
	}

	/**
	 * @param userData4 the userData4 to set
	 */
	public void setUserData4(String userData4) {
		this.userData4 = userData4;
	}

	/**
	 * @return the userData5
	 */
	public String getUserData5() {
		return userData5;
	}

	/**
	 * @param userData5 the userData5 to set
	 */
	public void setUserData5(String userData5) {
		this.userData5 = userData5;
	}

	/**
	 * @return the userData6
	 */
	public String getUserData6() {
		return userData6;
	}

	/**
	 * @param userData6 the userData6 to set
	 */
	public void setUserData6(String userData6) {
		this.userData6 = userData6;
	}

	/**
	 * @return the userData7
	 */
	public String getUserData7() {
		return userData7;
	}

	/**
	 * @param userData7 the userData7 to set
	 */
	public void setUserData7(String userData7) {
		this.userData7 = userData7;
	}

	/**
	 * @return the userData8
	 */
	public String getUserData8() {
		return userData8;
	}

	/**
	 * @param userData8 the userData8 to set
	 */
	public void setUserData8(String userData8) {
		this.userData8 = userData8;
	}

	/**
	 * @return the userData9
	 */
	public String getUserData9() {
		return userData9;
	}

	/**
	 * @param userData9 the userData9 to set
	 */
	public void setUserData9(String userData9) {
		this.userData9 = userData9;
	}

	/**
	 * @return the userData10
	 */
	public String getUserData10() {
		return userData10;
	}

	/**
	 * @param userData10 the userData10 to set
	 */
	public void setUserData10(String userData10) {
		this.userData10 = userData10;
	}

	/**
	 * @return the userData11
	 */
	public String getUserData11() {
		return userData11;
	}

	/**
	 * @param userData11 the userData11 to set
	 */
	public void setUserData11(String userData11) {
		this.userData11 = userData11;
	}
	
	/**
	 * Builds a new set on each call that holds this schedule's rights mappings, ordered oldest
	 * first by the create date of each mapping's right. The stored set is left unchanged.
	 */
	public TreeSet<RecordableRightsMap> getSortedRecordableRightsMap() {
		Set<RecordableRightsMap> rightMap = this.getRecordableRightsMap();
		TreeSet<RecordableRightsMap> sortedRightMap = new TreeSet<RecordableRightsMap>(
		        new Comparator<RecordableRightsMap>() {
			        @Override
			        public int compare(RecordableRightsMap mapping1,
			                RecordableRightsMap mapping2) {
				        // Every mapping must have a right with a non-null create date, or this
				        // comparison throws NullPointerException.
				        Date createDate1 = mapping1.getRight().getCreateDate();
				        Date createDate2 = mapping2.getRight().getCreateDate();
				        // Equal create dates are ordered by right id, then RM id, so that distinct
				        // mappings sharing a create date are all kept.
				        if (createDate1.equals(createDate2)) {
					        int byRight = mapping1.getId().getRightId().compareTo(mapping2.getId().getRightId());
					        return (byRight != 0) ? byRight : mapping1.getId().getRmId().compareTo(mapping2.getId().getRmId());
				        }
				        else if (createDate1.after(createDate2)) {
					        return 1;
				        }
				        else {
					        return -1;
				        }
			        }
		        });
		// Throws NullPointerException if the recordable rights set has been set to null.
		sortedRightMap.addAll(rightMap);
	    
		return sortedRightMap;
	
	}
	
	/**
	 * Returns the earliest playback window start among the right's restrictions. For example,
	 * starts of 30, 10 and 20 give 10.
	 */
	public int getLicenseWindowStart(Right right) {
		BigDecimal licenseWindowStart = null;
		Set<PlaybackWindowRestrictions> pbRestriction = right.getPlaybackWindowRestrictionses();
		Iterator<PlaybackWindowRestrictions> pbRestrictionIterator = pbRestriction.iterator();
		while(pbRestrictionIterator.hasNext()){
			PlaybackWindowRestrictions pbWindowRestriction = pbRestrictionIterator.next();
			BigDecimal startTime = pbWindowRestriction.getStartTime();
			
			if (licenseWindowStart == null){
				licenseWindowStart = startTime;
			}else{
				// The comparison uses longValue, so fractions are dropped. With 5.9 and 5.2 both
				// compare as 5, and the one seen first is kept.
				if (startTime.longValue() < licenseWindowStart.longValue()){
					licenseWindowStart = startTime;
				}
			}
		}
		// With no restrictions the value is still null and this throws NullPointerException.
		// intValue truncates any fraction and wraps values outside the int range.
		return licenseWindowStart.intValue();
	}

	/**
	 * Returns the latest playback window end, measured as start plus duration, among the right's
	 * restrictions. It does not return the span between the earliest start and that end.
	 */
	public int getLicenseWindowDuration(Right right) {
		BigDecimal licenseWindowEnd = null;
		Set<PlaybackWindowRestrictions> pbRestriction = right.getPlaybackWindowRestrictionses();
		Iterator<PlaybackWindowRestrictions> pbRestrictionIterator = pbRestriction.iterator();
		while(pbRestrictionIterator.hasNext()){
			PlaybackWindowRestrictions pbWindowRestriction = pbRestrictionIterator.next();
			BigDecimal startTime = pbWindowRestriction.getStartTime();
			BigDecimal duration = pbWindowRestriction.getDuration();
			// Fractions are dropped before adding. For example, start 10 with duration 50 gives
			// 60, and start 40 with duration 30 gives 70. Across those two restrictions the result
			// is 70.
			BigDecimal endTime = new BigDecimal(startTime.longValue() + duration.longValue());
			
			if (licenseWindowEnd == null){
				licenseWindowEnd = endTime;
			}else{
				if (endTime.longValue() > licenseWindowEnd.longValue()){
					licenseWindowEnd = endTime;
				}
			}
		}
		// With no restrictions the value is still null and this throws NullPointerException.
		// intValue wraps ends beyond the int range.
		return licenseWindowEnd.intValue();
	}
	
	/**
	 * @return the requestRecord
	 */
	public String getRequestRecord() {
		return requestRecord;
	}
	/**
	 * @param requestRecord the requestRecord to set
	 */
	public void setRequestRecord(String requestRecord) {
		this.requestRecord = requestRecord;
	}
	/**
	 * Returns the stored set itself, so changes made through it alter this schedule's generics.
	 */
	public Set<BaseScheduleGeneric> getScheduleGenerics() {
		return scheduleGenerics;
	}
	public void setScheduleGenerics(Set<BaseScheduleGeneric> scheduleGenerics) {
		this.scheduleGenerics = scheduleGenerics;
	}
	/**
	 * The flag to indicate whether the generic mapping is initialized or not
	 * @return the genericMappingInitialized
	 */
	public boolean isGenericMappingInitialized() {
		return genericMappingInitialized;
	}
	/**
	 * @param genericMappingInitialized the genericMappingInitialized to set
	 */
	public void setGenericMappingInitialized(boolean genericMappingInitialized) {
		this.genericMappingInitialized = genericMappingInitialized;
	}
	
	/**
	 * Hashes exactly the fields that equals compares. Any field added to or removed from one
	 * method must be changed in the other as well. scheduleId, seriesId, series and the three
	 * collections are left out, so assigning an id does not change the hash.
	 */
	@Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((blackout == null) ? 0 : blackout.hashCode());
		result = prime * result + ((cableInClassroom == null) ? 0 : cableInClassroom.hashCode());
		result = prime * result + ((cc == null) ? 0 : cc.hashCode());
		result = prime * result + ((dayOfWeek == null) ? 0 : dayOfWeek.hashCode());
		result = prime * result + ((dialogRating == null) ? 0 : dialogRating.hashCode());
		result = prime * result + ((dolby == null) ? 0 : dolby.hashCode());
		result = prime * result + ((duration == null) ? 0 : duration.hashCode());
		result = prime * result + ((dvs == null) ? 0 : dvs.hashCode());
		// times are compared by instant in equals, so hash the instant only
		result = prime * result + ((endTime == null) ? 0 : endTime.getTime().hashCode());
		result = prime * result + ((enhanced == null) ? 0 : enhanced.hashCode());
		result = prime * result + ((fvRating == null) ? 0 : fvRating.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (genericMappingInitialized ? 1231 : 1237);
		result = prime * result + ((hdTv == null) ? 0 : hdTv.hashCode());
		result = prime * result + ((joinedInProgress == null) ? 0 : joinedInProgress.hashCode());
		result = prime * result + ((languageRating == null) ? 0 : languageRating.hashCode());
		result = prime * result + ((letterbox == null) ? 0 : letterbox.hashCode());
		result = prime * result + ((liveTapeDelay == null) ? 0 : liveTapeDelay.hashCode());
		result = prime * result + ((noOfParts == null) ? 0 : noOfParts.hashCode());
		result = prime * result + ((partNumber == null) ? 0 : partNumber.hashCode());
		result = prime * result + ((premiereFinale == null) ? 0 : premiereFinale.hashCode());
		result = prime * result + ((repeat == null) ? 0 : repeat.hashCode());
		result = prime * result + ((requestRecord == null) ? 0 : requestRecord.hashCode());
		result = prime * result + ((sap == null) ? 0 : sap.hashCode());
		result = prime * result + ((scheduleLanguage == null) ? 0 : scheduleLanguage.hashCode());
		result = prime * result + ((sexRating == null) ? 0 : sexRating.hashCode());
		result = prime * result + ((startTime == null) ? 0 : startTime.getTime().hashCode());
		result = prime * result + ((stereo == null) ? 0 : stereo.hashCode());
		result = prime * result + ((subtitled == null) ? 0 : subtitled.hashCode());
		result = prime * result + ((threeD == null) ? 0 : threeD.hashCode());
		result = prime * result + ((tvRating == null) ? 0 : tvRating.hashCode());
		result = prime * result + ((userData1 == null) ? 0 : userData1.hashCode());
		result = prime * result + ((userData10 == null) ? 0 : userData10.hashCode());
		result = prime * result + ((userData11 == null) ? 0 : userData11.hashCode());
		result = prime * result + ((userData2 == null) ? 0 : userData2.hashCode());
		result = prime * result + ((userData3 == null) ? 0 : userData3.hashCode());
		result = prime * result + ((userData4 == null) ? 0 : userData4.hashCode());
		result = prime * result + ((userData5 == null) ? 0 : userData5.hashCode());
		result = prime * result + ((userData6 == null) ? 0 : userData6.hashCode());
		result = prime * result + ((userData7 == null) ? 0 : userData7.hashCode());
		result = prime * result + ((userData8 == null) ? 0 : userData8.hashCode());
		result = prime * result + ((userData9 == null) ? 0 : userData9.hashCode());
		result = prime * result + ((violenceRating == null) ? 0 : violenceRating.hashCode());
		return result;
	}
	
	/**
	 * Compares descriptive attributes only. Two schedules with different scheduleIds but identical
	 * attributes are equal. The inherited audit fields are not compared either.
	 */
	@Override
    public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof. An instance of a subclass is therefore never equal
		// to a plain BaseSchedule, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		BaseSchedule other = (BaseSchedule) obj;
		if (blackout == null) {
			if (other.blackout != null)
				return false;
		} else if (!blackout.equals(other.blackout))
			return false;
		if (cableInClassroom == null) {
			if (other.cableInClassroom != null)
				return false;
		} else if (!cableInClassroom.equals(other.cableInClassroom))
			return false;
		if (cc == null) {
			if (other.cc != null)
				return false;
		} else if (!cc.equals(other.cc))
			return false;
		if (dayOfWeek == null) {
			if (other.dayOfWeek != null)
				return false;
		} else if (!dayOfWeek.equals(other.dayOfWeek))
			return false;
		if (dialogRating == null) {
			if (other.dialogRating != null)
				return false;
		} else if (!dialogRating.equals(other.dialogRating))
			return false;
		if (dolby == null) {
			if (other.dolby != null)
				return false;
		} else if (!dolby.equals(other.dolby))
			return false;
		if (duration == null) {
			if (other.duration != null)
				return false;
		} else if (!duration.equals(other.duration))
			return false;
		if (dvs == null) {
			if (other.dvs != null)
				return false;
		} else if (!dvs.equals(other.dvs))
			return false;
		// End times are compared as millisecond instants. Calendars in different time zones that
		// mark the same moment are therefore equal. The null check on the other side avoids a
		// NullPointerException.
		if (endTime == null) {
			if (other.endTime != null)
				return false;
		} else if (other.endTime == null || endTime.getTime().getTime() != other.endTime.getTime().getTime())
			return false;
		if (enhanced == null) {
			if (other.enhanced != null)
				return false;
		} else if (!enhanced.equals(other.enhanced))
			return false;
		if (fvRating == null) {
			if (other.fvRating != null)
				return false;
		} else if (!fvRating.equals(other.fvRating))
			return false;
		// The flag is part of equality and the hash. Flipping it on a schedule held in a HashSet
		// leaves that entry under its old hash, so the schedule must be removed before the change
		// and re-added after it.
		if (genericMappingInitialized != other.genericMappingInitialized)
			return false;
		if (hdTv == null) {
			if (other.hdTv != null)
				return false;
		} else if (!hdTv.equals(other.hdTv))
			return false;
		if (joinedInProgress == null) {
			if (other.joinedInProgress != null)
				return false;
		} else if (!joinedInProgress.equals(other.joinedInProgress))
			return false;
		if (languageRating == null) {
			if (other.languageRating != null)
				return false;
		} else if (!languageRating.equals(other.languageRating))
			return false;
		if (letterbox == null) {
			if (other.letterbox != null)
				return false;
		} else if (!letterbox.equals(other.letterbox))
			return false;
		if (liveTapeDelay == null) {
			if (other.liveTapeDelay != null)
				return false;
		} else if (!liveTapeDelay.equals(other.liveTapeDelay))
			return false;
		if (noOfParts == null) {
			if (other.noOfParts != null)
				return false;
		} else if (!noOfParts.equals(other.noOfParts))
			return false;
		if (partNumber == null) {
			if (other.partNumber != null)
				return false;
		} else if (!partNumber.equals(other.partNumber))
			return false;
		if (premiereFinale == null) {
			if (other.premiereFinale != null)
				return false;
		} else if (!premiereFinale.equals(other.premiereFinale))
			return false;
		if (repeat == null) {
			if (other.repeat != null)
				return false;
		} else if (!repeat.equals(other.repeat))
			return false;
		if (requestRecord == null) {
			if (other.requestRecord != null)
				return false;
		} else if (!requestRecord.equals(other.requestRecord))
			return false;
		if (sap == null) {
			if (other.sap != null)
				return false;
		} else if (!sap.equals(other.sap))
			return false;
		if (scheduleLanguage == null) {
			if (other.scheduleLanguage != null)
				return false;
		} else if (!scheduleLanguage.equals(other.scheduleLanguage))
			return false;
		if (sexRating == null) {
			if (other.sexRating != null)
				return false;
		} else if (!sexRating.equals(other.sexRating))
			return false;
		// As with end times, only the millisecond instant matters, and a null on exactly one side
		// makes the schedules unequal.
		if (startTime == null) {
			if (other.startTime != null)
				return false;
		} else if (other.startTime == null || startTime.getTime().getTime() != other.startTime.getTime().getTime())
			return false;
		if (stereo == null) {
			if (other.stereo != null)
				return false;
		} else if (!stereo.equals(other.stereo))
			return false;
		if (subtitled == null) {
			if (other.subtitled != null)
				return false;
		} else if (!subtitled.equals(other.subtitled))
			return false;
		if (threeD == null) {
			if (other.threeD != null)
				return false;
		} else if (!threeD.equals(other.threeD))
			return false;
		if (tvRating == null) {
			if (other.tvRating != null)
				return false;
		} else if (!tvRating.equals(other.tvRating))
			return false;
		if (userData1 == null) {
			if (other.userData1 != null)
				return false;
		} else if (!userData1.equals(other.userData1))
			return false;
		if (userData10 == null) {
			if (other.userData10 != null)
				return false;
		} else if (!userData10.equals(other.userData10))
			return false;
		if (userData11 == null) {
			if (other.userData11 != null)
				return false;
		} else if (!userData11.equals(other.userData11))
			return false;
		if (userData2 == null) {
			if (other.userData2 != null)
				return false;
		} else if (!userData2.equals(other.userData2))
			return false;
		if (userData3 == null) {
			if (other.userData3 != null)
				return false;
		} else if (!userData3.equals(other.userData3))
			return false;
		if (userData4 == null) {
			if (other.userData4 != null)
				return false;
		} else if (!userData4.equals(other.userData4))
			return false;
		if (userData5 == null) {
			if (other.userData5 != null)
				return false;
		} else if (!userData5.equals(other.userData5))
			return false;
		if (userData6 == null) {
			if (other.userData6 != null)
				return false;
		} else if (!userData6.equals(other.userData6))
			return false;
		if (userData7 == null) {
			if (other.userData7 != null)
				return false;
		} else if (!userData7.equals(other.userData7))
			return false;
		if (userData8 == null) {
			if (other.userData8 != null)
				return false;
		} else if (!userData8.equals(other.userData8))
			return false;
		if (userData9 == null) {
			if (other.userData9 != null)
				return false;
		} else if (!userData9.equals(other.userData9))
			return false;
		if (violenceRating == null) {
			if (other.violenceRating != null)
				return false;
		} else if (!violenceRating.equals(other.violenceRating))
			return false;
		return true;
	}

	/**
	 * @return the series
	 */
	public BaseSeries getSeries() {
		return series;
	}

	/**
	 * @param series the series to set
	 */
	public void setSeries(BaseSeries series) {
		this.series = series;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
}

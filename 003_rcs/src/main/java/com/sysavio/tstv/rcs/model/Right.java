/*
 * Models a right tied to a Contract, with a recording mode, a relative license start and duration,
 * and sets of playback window restrictions. It also holds sets of Rm, excluded Rm, series,
 * station, program, recordable-rights and trial-use mappings; the shared rule attributes are held
 * by RightsRulesParentModel. Beyond accessors, it finds a playback window restriction of a given
 * type by scanning that set and tests whether a relative interval fits inside one. Effective start
 * and end dates fall back from the right's own dates to the contract's dates. equals and hashCode
 * cover the right's own fields and most of its sets, but not the parent attributes or
 * recordableRightsMap.
 */
package com.sysavio.tstv.rcs.model;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Right extends RightsRulesParentModel implements ITrialUseBaseModel {
	
	/**
	 * Version stamp used by Java serialization; changing it makes instances serialized under the
	 * old value unreadable by this class.
	 */
	private static final long serialVersionUID = 2638849410386352456L;
	/**
	 * Boxed, so it may be null; equals and hashCode treat two null ids as matching.
	 */
	private Long rightId;
	private Contract contract;
	private String recordingMode;
	private Long licenseRelativeStart;
	private Long licenseRelativeDuration;
	/**
	 * Scanned by the playback lookups below; a HashSet has no defined iteration order, so when two
	 * restrictions share a type, which one those lookups pick is not fixed.
	 */
	private Set<PlaybackWindowRestrictions> playbackWindowRestrictionses = new HashSet<PlaybackWindowRestrictions>(
			0);
	private Set<RightRmMap> rightRmMappings = new HashSet<RightRmMap>(0);
	private Set<RightExcludedRmMap> rightExcludedRmMappings = new HashSet<RightExcludedRmMap>(0);
	private Set<RightSeriesMap> rightSeriesMappings = new HashSet<RightSeriesMap>(0);
	private Set<RightStationMap> rightStationMappings = new HashSet<RightStationMap>(0);
	private Set<RightProgramMap> rightProgramMappings = new HashSet<RightProgramMap>(0);
	private Set<RecordableRightsMap> recordableRightsMap = new HashSet<RecordableRightsMap>(0);
	private Set<RightTrialUseFields> trialUseFields = new HashSet<RightTrialUseFields>(0);

	public Right() {
	}

	/**
	 * Sets only id, contract and audit fields; recordingMode and both license values stay null and
	 * every set keeps its empty default.
	 */
	public Right(Long rightId, Contract contract, String createdBy, String updatedBy, Date createDate, Date updateDate) {
		super(createdBy, updatedBy, createDate, updateDate);
		this.rightId = rightId;
		this.contract = contract;
	}

	/**
	 * Stores each set argument by reference, so the caller and this right share them.
	 * rightExcludedRmMappings and trialUseFields are not parameters and keep their empty defaults.
	 * A null playbackWindowRestrictionses argument makes the playback lookups throw
	 * NullPointerException when they call iterator().
	 */
	public Right(Long rightId, Contract contract, String name, int state,
			Calendar startDate, Calendar endDate, String dayOfWeek,
			Boolean autoApprove, String repeat, String hd, String live,
			String recordingMode, BigDecimal offsetStartTime,
			BigDecimal offsetEndTime, Byte priority,
			MetadataModel metadataModel, String createdBy, String updatedBy,
			Date createDate, Date updateDate,
			Set<PlaybackWindowRestrictions> playbackWindowRestrictionses,
			Set<RightRmMap> rightRmMappings,
			Set<RightSeriesMap> rightSeriesMappings,
			Set<RightStationMap> rightStationMappings,
			Set<RightProgramMap> rightProgramMappings,
			Set<RecordableRightsMap> recordableRightsMap) {
		super(name, state, startDate, endDate, dayOfWeek, autoApprove, repeat,
				hd, live, offsetStartTime, offsetEndTime, priority,
				metadataModel, createdBy, updatedBy, createDate, updateDate);
		this.rightId = rightId;
		this.contract = contract;
		this.recordingMode = recordingMode;
		this.playbackWindowRestrictionses = playbackWindowRestrictionses;
		this.rightRmMappings = rightRmMappings;
		this.rightSeriesMappings = rightSeriesMappings;
		this.rightStationMappings = rightStationMappings;
		this.rightProgramMappings = rightProgramMappings;
		this.recordableRightsMap = recordableRightsMap;
	}

	public Long getRightId() {
		return this.rightId;
	}

	public void setRightId(Long rightId) {
		this.rightId = rightId;
	}

	public Contract getContract() {
		return this.contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public String getRecordingMode() {
		return this.recordingMode;
	}

	public void setRecordingMode(String recordingMode) {
		this.recordingMode = recordingMode;
	}

	/**
	 * Satisfies ITrialUseBaseModel with the right-specific element type RightTrialUseFields.
	 */
	@Override
	public Set<RightTrialUseFields> getTrialUseFields() {
		return trialUseFields;
	}

	public void setTrialUseFields(Set<RightTrialUseFields> trialUseFields) {
		this.trialUseFields = trialUseFields;
	}

	public Set<PlaybackWindowRestrictions> getPlaybackWindowRestrictionses() {
		return this.playbackWindowRestrictionses;
	}

	public void setPlaybackWindowRestrictionses(
			Set<PlaybackWindowRestrictions> playbackWindowRestrictionses) {
		this.playbackWindowRestrictionses = playbackWindowRestrictionses;
	}

	public Set<RightRmMap> getRightRmMappings() {
		return this.rightRmMappings;
	}

	public void setRightRmMappings(Set<RightRmMap> rightRmMappings) {
		this.rightRmMappings = rightRmMappings;
	}

	public Set<RightSeriesMap> getRightSeriesMappings() {
		return this.rightSeriesMappings;
	}

	public void setRightSeriesMappings(Set<RightSeriesMap> rightSeriesMappings) {
		this.rightSeriesMappings = rightSeriesMappings;
	}

	public Set<RightStationMap> getRightStationMappings() {
		return this.rightStationMappings;
	}

	public void setRightStationMappings(
			Set<RightStationMap> rightStationMappings) {
		this.rightStationMappings = rightStationMappings;
	}

	public Set<RightProgramMap> getRightProgramMappings() {
		return this.rightProgramMappings;
	}

	public void setRightProgramMappings(
			Set<RightProgramMap> rightProgramMappings) {
		this.rightProgramMappings = rightProgramMappings;
	}

	public Set<RecordableRightsMap> getRecordableRightsMap() {
		return recordableRightsMap;
	}

	public void setRecordableRightsMap(
			Set<RecordableRightsMap> recordableRightsMap) {
		this.recordableRightsMap = recordableRightsMap;
	}

	public Long getLicenseRelativeStart() {
		return licenseRelativeStart;
	}

	public void setLicenseRelativeStart(Long licenseRelativeStart) {
		this.licenseRelativeStart = licenseRelativeStart;
	}

	public Long getLicenseRelativeDuration() {
		return licenseRelativeDuration;
	}

	public void setLicenseRelativeDuration(Long licenseRelativeDuration) {
		this.licenseRelativeDuration = licenseRelativeDuration;
	}

	/*
	 * Checks whether the relative start time and duration lie within the first
	 * playback restriction of the given type. Returns false if no restriction
	 * of that type exists.
	 */
	public boolean isValidPlaybackRestrictionWindow(long relativeStart, long duration, String type) {
		// Stops at the first restriction whose type matches and returns its verdict, so later
		// restrictions of the same type are never consulted. type must be non-null because equals
		// is called on it. The matching restriction's start time and duration must be non-null for
		// the longValue calls below.
		Iterator<PlaybackWindowRestrictions> playBackRestrIterator = this.playbackWindowRestrictionses.iterator();
		while (playBackRestrIterator.hasNext()) {
			PlaybackWindowRestrictions restriction = playBackRestrIterator.next();
			if (type.equals(restriction.getType())) {
				// Both bounds are inclusive. Example: a restriction with start 10 and duration 50
				// gives the window 10 to 60; start 20 with duration 30 ends at 50 and passes,
				// while start 20 with duration 45 ends at 65 and fails. Sums beyond Long.MAX_VALUE
				// wrap to negative values.
				long relativeEnd = relativeStart + duration;
				long rightStart = restriction.getStartTime().longValue();
				long rightEnd = rightStart + restriction.getDuration().longValue();
				return (relativeStart >= rightStart && relativeEnd <= rightEnd);
			}
		}
		return false;
	}

	public Set<RightExcludedRmMap> getRightExcludedRmMappings() {
		return rightExcludedRmMappings;
	}

	public void setRightExcludedRmMappings(
			Set<RightExcludedRmMap> rightExcludedRmMappings) {
		this.rightExcludedRmMappings = rightExcludedRmMappings;
	}

	/**
	 * Returns the first restriction in iteration order whose type is exactly VOD (the match is
	 * case-sensitive), or null if there is none. Each restriction visited before a match must have
	 * a non-null type, since equals is called on it.
	 */
	public PlaybackWindowRestrictions getVODPlaybackWindowRestriction() {
		PlaybackWindowRestrictions restriction;
		Iterator<PlaybackWindowRestrictions> pbRestrIterator = this.playbackWindowRestrictionses.iterator();
		while (pbRestrIterator.hasNext()) {
			restriction =  pbRestrIterator.next();
			if (restriction.getType().equals("VOD")) {
				return restriction;
			}
		}
		return null;
	}
	
	/**
	 * Same scan as the VOD lookup, matching RTI; it returns the restriction itself rather than a
	 * verdict, so callers must handle null when no RTI entry exists.
	 */
	public PlaybackWindowRestrictions getRTIPlaybackWindowRestriction() {
		PlaybackWindowRestrictions restriction;
		Iterator<PlaybackWindowRestrictions> pbRestrIterator = this.playbackWindowRestrictionses.iterator();
		while (pbRestrIterator.hasNext()) {
			restriction =  pbRestrIterator.next();
			if (restriction.getType().equals("RTI")) {
				return restriction;
			}
		}
		return null;
	}
	
	/**
	 * Same scan again for type QC, with the same null result when nothing matches.
	 */
	public PlaybackWindowRestrictions getQCPlaybackWindowRestriction() {
		PlaybackWindowRestrictions restriction;
		Iterator<PlaybackWindowRestrictions> pbRestrIterator = this.playbackWindowRestrictionses.iterator();
		while (pbRestrIterator.hasNext()) {
			restriction =  pbRestrIterator.next();
			if (restriction.getType().equals("QC")) {
				return restriction;
			}
		}
		return null;
	}
	
	/**
	 * Mixes the same twelve fields that equals compares, each null counting as 0, so equal rights
	 * hash alike. The sets and the contract are hashed by content, so changing any of them after
	 * the right has been placed in a HashSet or used as a HashMap key leaves it filed under a
	 * stale hash there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contract == null) ? 0 : contract.hashCode());
		result = prime
				* result
				+ ((licenseRelativeDuration == null) ? 0
						: licenseRelativeDuration.hashCode());
		result = prime
				* result
				+ ((licenseRelativeStart == null) ? 0 : licenseRelativeStart
						.hashCode());
		result = prime
				* result
				+ ((playbackWindowRestrictionses == null) ? 0
						: playbackWindowRestrictionses.hashCode());
		result = prime * result
				+ ((recordingMode == null) ? 0 : recordingMode.hashCode());
		result = prime
				* result
				+ ((rightExcludedRmMappings == null) ? 0
						: rightExcludedRmMappings.hashCode());
		result = prime * result
				+ ((rightId == null) ? 0 : rightId.hashCode());
		result = prime
				* result
				+ ((rightProgramMappings == null) ? 0 : rightProgramMappings
						.hashCode());
		result = prime
				* result
				+ ((rightRmMappings == null) ? 0 : rightRmMappings.hashCode());
		result = prime
				* result
				+ ((rightSeriesMappings == null) ? 0 : rightSeriesMappings
						.hashCode());
		result = prime
				* result
				+ ((rightStationMappings == null) ? 0 : rightStationMappings
						.hashCode());
		result = prime * result
				+ ((trialUseFields == null) ? 0 : trialUseFields.hashCode());
		return result;
	}
	
	

	/**
	 * Requires exactly the same runtime class. Each field pair must be both null or equal by
	 * equals, and the sets compare by content, so two rights with the same id but different
	 * mappings are unequal. Contract equality is decided by Contract.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Right other = (Right) obj;
		if (contract == null) {
			if (other.contract != null)
				return false;
		} else if (!contract.equals(other.contract))
			return false;
		if (licenseRelativeDuration == null) {
			if (other.licenseRelativeDuration != null)
				return false;
		} else if (!licenseRelativeDuration
				.equals(other.licenseRelativeDuration))
			return false;
		if (licenseRelativeStart == null) {
			if (other.licenseRelativeStart != null)
				return false;
		} else if (!licenseRelativeStart.equals(other.licenseRelativeStart))
			return false;
		if (playbackWindowRestrictionses == null) {
			if (other.playbackWindowRestrictionses != null)
				return false;
		} else if (!playbackWindowRestrictionses
				.equals(other.playbackWindowRestrictionses))
			return false;
		if (recordingMode == null) {
			if (other.recordingMode != null)
				return false;
		} else if (!recordingMode.equals(other.recordingMode))
			return false;
		if (rightExcludedRmMappings == null) {
			if (other.rightExcludedRmMappings != null)
				return false;
		} else if (!rightExcludedRmMappings
				.equals(other.rightExcludedRmMappings))
			return false;
		if (rightId == null) {
			if (other.rightId != null)
				return false;
		} else if (!rightId.equals(other.rightId))
			return false;
		if (rightProgramMappings == null) {
			if (other.rightProgramMappings != null)
				return false;
		} else if (!rightProgramMappings.equals(other.rightProgramMappings))
			return false;
		if (rightRmMappings == null) {
			if (other.rightRmMappings != null)
				return false;
		} else if (!rightRmMappings.equals(other.rightRmMappings))
			return false;
		if (rightSeriesMappings == null) {
			if (other.rightSeriesMappings != null)
				return false;
		} else if (!rightSeriesMappings.equals(other.rightSeriesMappings))
			return false;
		if (rightStationMappings == null) {
			if (other.rightStationMappings != null)
				return false;
		} else if (!rightStationMappings.equals(other.rightStationMappings))
			return false;
		if (trialUseFields == null) {
			if (other.trialUseFields != null)
				return false;
		} else if (!trialUseFields.equals(other.trialUseFields))
			return false;
		return true;
	}

	/**
	 * Shows only the id, so an unassigned id prints as Right#null.
	 */
	@Override
	public String toString() {
		return "Right#"+rightId;
	}

	/**
	 * Retrieves the effective start date.  If this Right has its own start
	 * date it is returned; otherwise the effective date of the associated
	 * contract is returned.  If the contract is null we return null.
	 * 
	 * @return the effective start date, or null
	 */
	public Calendar getEffectiveStartDate() {
		if(getStartDate()!=null)
			return this.getStartDate();
		if(contract!=null)
			return contract.getEffectiveDate();
		return null;
	}

	/**
	 * Retrieves the effective end date.  If this Right has its own end
	 * date it is returned; otherwise the expiry date of the associated
	 * contract is returned.  If the contract is null we return null.
	 * 
	 * @return the effective end date, or null
	 */
	public Calendar getEffectiveEndDate() {
		// The end-date fallback is chosen independently of the start-date one, so a right with its
		// own start date but no end date reports its own start and the contract's expiry.
		if(getEndDate()!=null)
			return this.getEndDate();
		if(contract!=null)
			return contract.getExpiryDate();
		return null;
	}

}

/*
 * Holds one recording rule as a model object: a numeric rule id, seven sets of mapping and field
 * objects, and three poster attributes. The sets cover series, programs, stations, trial-use
 * fields, included and excluded Rm mappings, and auto-approve fields. The shared rule attributes
 * such as name, state, dates and offsets are passed to RightsRulesParentModel. The class has no
 * behaviour beyond accessors: the constructors hand the common attributes to the parent and store
 * the rest directly. Identity is narrower than the data, since equals and hashCode look only at
 * ruleId and the poster fields, so two instances with different mapping sets can compare equal.
 */
package com.sysavio.tstv.rcs.model;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class RecordingRules extends RightsRulesParentModel implements ITrialUseBaseModel {
	
	/**
	 * Version stamp used by Java serialization; changing it makes instances serialized under the
	 * old value unreadable by this class.
	 */
	private static final long serialVersionUID = 6126666432215943938L;
	private long ruleId;	
	/**
	 * Each collection starts as an empty HashSet with initial capacity 0, so the getters return an
	 * empty set rather than null until a constructor or setter replaces it; setters assign the
	 * caller's set itself, so the caller and this rule share it.
	 */
	private Set<RecRulesSeriesMap> recRulesSeriesMaps = new HashSet<RecRulesSeriesMap>(0);
	private Set<RecRulesProgramMap> recRulesProgramMaps = new HashSet<RecRulesProgramMap>(0);
	private Set<RecRulesStationMap> recRulesStationMaps = new HashSet<RecRulesStationMap>(0);
	private Set<RecRulesTrialUseFields> trialUseFields = new HashSet<RecRulesTrialUseFields>(0);
	private Set<RecRulesRmMap> recRulesRmMappings = new HashSet<RecRulesRmMap>(0);
	private Set<RecRulesExcludedRmMap> recRulesExcludedRmMappings = new HashSet<RecRulesExcludedRmMap>(0);
	private Set<RecRulesAutoApproveField> autoApproveFields = new HashSet<RecRulesAutoApproveField>(0);
	private boolean attachPoster;
	private String posterDescription;
	private String posterImageName;
	
	
	public RecordingRules() {
	}
	

	/**
	 * Sets only the id and the audit fields through the parent; every set keeps its empty default,
	 * attachPoster stays false and both poster strings stay null.
	 */
	public RecordingRules(long ruleId , String createdBy,
					String updatedBy, Date createDate, Date updateDate) {
		super(createdBy, updatedBy, createDate, updateDate);
		this.ruleId = ruleId;
	}
	/**
	 * Stores each set argument by reference, so later changes made through the caller's set show
	 * through this rule. trialUseFields is not among the parameters and keeps its empty default.
	 */
	public RecordingRules(long ruleId , String name, int state, Calendar startDate, Calendar endDate,
			String dayOfWeek, Boolean autoApprove,
			String repeat, String hd, String live, String recordingMode,
			BigDecimal offsetStartTime, BigDecimal offsetEndTime, Byte priority, 
			MetadataModel metadataModel, String createdBy,
			String updatedBy, Date createDate, Date updateDate,  Set<RecRulesSeriesMap> recRulesSeriesMaps, 
			Set<RecRulesProgramMap> recRulesProgramMaps,Set<RecRulesStationMap> recRulesStationMaps, 
			Set<RecRulesRmMap> recRulesRmMappings, Set<RecRulesExcludedRmMap> recRulesExcludedRmMappings, 
			Set<RecRulesAutoApproveField> autoApproveFields, boolean attachPoster, String posterDescription,
				String posterImageName) {
		super(name, state, startDate, endDate, dayOfWeek, autoApprove,repeat, hd, live, offsetStartTime, offsetEndTime, priority, metadataModel, createdBy,
				updatedBy, createDate, updateDate);
	  this.ruleId  = ruleId;
	  this.recRulesSeriesMaps =  recRulesSeriesMaps;
	  this.recRulesProgramMaps = recRulesProgramMaps;
	  this.recRulesStationMaps = recRulesStationMaps;
	  this.recRulesRmMappings = recRulesRmMappings;
	  this.autoApproveFields = autoApproveFields;
	  this.recRulesExcludedRmMappings = recRulesExcludedRmMappings;
	  this.attachPoster = attachPoster;
	  this.posterDescription = posterDescription;
	  this.posterImageName = posterImageName;
	}

	public long getRuleId() {
		return ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}

	public Set<RecRulesSeriesMap> getRecRulesSeriesMaps() {
		return recRulesSeriesMaps;
	}

	public void setRecRulesSeriesMaps(Set<RecRulesSeriesMap> recRulesSeriesMaps) {
		this.recRulesSeriesMaps = recRulesSeriesMaps;
	}

	public Set<RecRulesProgramMap> getRecRulesProgramMaps() {
		return recRulesProgramMaps;
	}

	public void setRecRulesProgramMaps(Set<RecRulesProgramMap> recRulesProgramMaps) {
		this.recRulesProgramMaps = recRulesProgramMaps;
	}

	public Set<RecRulesStationMap> getRecRulesStationMaps() {
		return recRulesStationMaps;
	}

	public void setRecRulesStationMaps(Set<RecRulesStationMap> recRulesStationMaps) {
		this.recRulesStationMaps = recRulesStationMaps;
	}

	/**
	 * Satisfies ITrialUseBaseModel with the rule-specific element type RecRulesTrialUseFields.
	 */
	@Override
	public Set<RecRulesTrialUseFields> getTrialUseFields() {
		return trialUseFields;
	}

	public void setTrialUseFields(Set<RecRulesTrialUseFields> trialUseFields) {
		this.trialUseFields = trialUseFields;
	}
	
	/**
	 * @param recRulesRmMappings the recRulesRmMappings to set
	 */
	public void setRecRulesRmMappings(Set<RecRulesRmMap> recRulesRmMappings) {
		this.recRulesRmMappings = recRulesRmMappings;
	}

	/**
	 * @return the recRulesRmMappings
	 */
	public Set<RecRulesRmMap> getRecRulesRmMappings() {
		return recRulesRmMappings;
	}
	
	/**
	 * @param recRulesExcludedRmMappings the recRulesExcludedRmMappings to set
	 */
	public void setRecRulesExcludedRmMappings(
			Set<RecRulesExcludedRmMap> recRulesExcludedRmMappings) {
		this.recRulesExcludedRmMappings = recRulesExcludedRmMappings;
	}

	/**
	 * @return the recRulesExcludedRmMappings
	 */
	public Set<RecRulesExcludedRmMap> getRecRulesExcludedRmMappings() {
		return recRulesExcludedRmMappings;
	}

	public boolean isAttachPoster() {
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

	public Set<RecRulesAutoApproveField> getAutoApproveFields() {
		return autoApproveFields;
	}

	public void setAutoApproveFields(Set<RecRulesAutoApproveField> autoApproveFields) {
		this.autoApproveFields = autoApproveFields;
	}
	
	/**
	 * Hashes the same four fields that equals compares, so equal rules hash alike. 1231 and 1237
	 * are the values Boolean.hashCode gives for true and false, and ruleId ^ (ruleId >>> 32) folds
	 * the long into an int as Long.hashCode does. Example: with attachPoster false, both strings
	 * null and ruleId 5, the steps give 1268, 39308, 1218548 and finally 37774993.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (attachPoster ? 1231 : 1237);
		result = prime
				* result
				+ ((posterDescription == null) ? 0 : posterDescription
						.hashCode());
		result = prime
				* result
				+ ((posterImageName == null) ? 0 : posterImageName.hashCode());
		result = prime * result + (int) (ruleId ^ (ruleId >>> 32));
		return result;
	}
	
	

	/**
	 * Requires exactly the same runtime class, then compares attachPoster, the two poster strings
	 * (null equals only null) and ruleId. The parent's attributes and every mapping set are
	 * ignored, so changing a set never changes equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RecordingRules other = (RecordingRules) obj;
		if (attachPoster != other.attachPoster)
			return false;
		if (posterDescription == null) {
			if (other.posterDescription != null)
				return false;
		} else if (!posterDescription.equals(other.posterDescription))
			return false;
		if (posterImageName == null) {
			if (other.posterImageName != null)
				return false;
		} else if (!posterImageName.equals(other.posterImageName))
			return false;
		if (ruleId != other.ruleId)
			return false;
		return true;
	}

	/**
	 * Identifies the rule by id only, for example ruleId 42 prints as RecordingRules#42.
	 */
	@Override
	public String toString() {
		return "RecordingRules#"+ruleId;
	}
	
	
	
}

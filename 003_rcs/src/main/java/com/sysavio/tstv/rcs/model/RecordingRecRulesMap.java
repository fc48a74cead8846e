/*
 * Links one recording to one recording rule set and carries audit fields; its id is a composite
 * key made from the rule id and the recording id. One constructor takes a ready-made id and audit
 * values, and the other derives both.
 */
package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * Model class
 * 
 */
public class RecordingRecRulesMap extends BaseAuditableModel {
	private RecordingRecRulesMapId id;
	private RecordingRules recordingRules;
	private Recording recording;

	public RecordingRecRulesMap() {
		super();
	}
	
	public RecordingRecRulesMap(RecordingRecRulesMapId id, Recording recording, RecordingRules recordingRules, String createdBy,
								  String updatedBy, Date createDate, Date updateDate) {
		super(createdBy, updatedBy, createDate, updateDate);
		
		// The supplied id is stored as given and is not checked against the recording and rules
		// passed alongside it.
		this.id 			= id;
		this.recordingRules 	= recordingRules;
		this.recording 		= recording;
		
	}

	public RecordingRecRulesMap(Recording recording, RecordingRules recordingRules) {
		super();
		// Both arguments are dereferenced, so neither may be null; the key takes the rule id
		// first, then the recording id.
		this.id 				= new RecordingRecRulesMapId(recordingRules.getRuleId(), recording.getRecordingId());
		this.recordingRules 	= recordingRules;
		this.recording 			= recording;

		// Audit fields are set to the system user, and both dates come from the date-time helper
		// in RCSHelperFactory.
		this.setCreatedBy(RCSConstants.SYSTEM_USER);
		this.setUpdatedBy(RCSConstants.SYSTEM_USER);
		this.setCreateDate(RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentDate());
		this.setUpdateDate(RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentDate());
	}

	// Getters and Setters
	/** Default key column */
	public RecordingRecRulesMapId getId() {
		return id;
	}

	public void setId(RecordingRecRulesMapId id) {
		this.id = id;
	}
	
	public RecordingRules getRecordingRules() {
		return recordingRules;
	}

	public void setRecordingRules(RecordingRules recordingRules) {
		this.recordingRules = recordingRules;
	}
	
	public Recording getRecording() {
		return recording;
	}

	public void setRecording(Recording series) {
		this.recording = series;
	}
	
}

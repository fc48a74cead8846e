package com.sysavio.tstv.rcs.model;

/**
 * A trial use field of a recording, copied from a field of the right or the rule the recording
 * was made under. Equality and hashing are those of TrialUseBaseModel and do not involve the
 * recording.
 */
public class RecordingTrialUseFields extends TrialUseBaseModel {

	private static final long serialVersionUID = -6105396006926707915L;

	private Recording recording;

	public RecordingTrialUseFields() {
	}

	/**
	 * Copies the definition of the right's field, without its id and audit fields.
	 */
	public RecordingTrialUseFields(RightTrialUseFields rightTrialUseField, Recording recording) {
		super(rightTrialUseField);
		this.recording = recording;
	}

	/**
	 * Copies the definition of the rule's field, without its id and audit fields.
	 */
	public RecordingTrialUseFields(RecRulesTrialUseFields ruleTrialUseField, Recording recording) {
		super(ruleTrialUseField);
		this.recording = recording;
	}

	public Recording getRecording() {
		return this.recording;
	}

	public void setRecording(Recording recording) {
		this.recording = recording;
	}
}

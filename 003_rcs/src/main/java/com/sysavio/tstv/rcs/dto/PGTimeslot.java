package com.sysavio.tstv.rcs.dto;

/**
 * A program guide slot: the program shown, and, when the user's RM may record it, the recordable
 * and any recording made of it.
 */
public class PGTimeslot extends Timeslot {

	private PGStation station;

	private PGProgram program;

	/**
	 * Null when the slot cannot be recorded on the RM
	 */
	private PGRecordable recordable;

	/**
	 * Null when there is no recording
	 */
	private PGRecording recording;

	public PGStation getStation() {
		return station;
	}

	public void setStation(PGStation station) {
		this.station = station;
	}

	public PGProgram getProgram() {
		return program;
	}

	public void setProgram(PGProgram program) {
		this.program = program;
	}

	public PGRecordable getRecordable() {
		return recordable;
	}

	public void setRecordable(PGRecordable recordable) {
		this.recordable = recordable;
	}

	public PGRecording getRecording() {
		return recording;
	}

	public void setRecording(PGRecording recording) {
		this.recording = recording;
	}
}

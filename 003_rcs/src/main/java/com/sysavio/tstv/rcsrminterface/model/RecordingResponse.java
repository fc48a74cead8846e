package com.sysavio.tstv.rcsrminterface.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The RM's answer to a recording request, one response instance per recording instance.
 */
public class RecordingResponse {

	private List<RecordingResponseInstance> recordingResponseInstances = new ArrayList<RecordingResponseInstance>();

	public RecordingResponse() {
	}

	public List<RecordingResponseInstance> getRecordingResponseInstances() {
		return recordingResponseInstances;
	}

	public void setRecordingResponseInstances(List<RecordingResponseInstance> recordingResponseInstances) {
		this.recordingResponseInstances = recordingResponseInstances;
	}
}

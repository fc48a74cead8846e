package com.sysavio.tstv.rcsrminterface.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of recording instances: a recording request from the RCS to an RM, or a status report
 * (instances of Status) from an RM to the RCS.
 */
public class RecordingRequest {

	private List<RecordingInstance> recordingInstances = new ArrayList<RecordingInstance>();

	public RecordingRequest() {
	}

	public List<RecordingInstance> getRecordingInstances() {
		return recordingInstances;
	}

	public void setRecordingInstances(List<RecordingInstance> recordingInstances) {
		this.recordingInstances = recordingInstances;
	}
}

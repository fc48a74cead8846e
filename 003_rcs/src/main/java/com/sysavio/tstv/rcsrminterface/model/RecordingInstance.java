package com.sysavio.tstv.rcsrminterface.model;

import java.util.Calendar;

/**
 * One recording in a recording request: the asset recorded in a pool of an RM. From the RCS it
 * asks the RM to record (request type 1), delete (2) or stop (3) the asset on a channel between
 * the start and end time; the RM reports back through its subclass Status.
 */
public class RecordingInstance {

	private String assetId;
	private long rmId;
	private long poolId;
	private int requestType;
	private String stationId;
	private Calendar startTime;
	private Calendar endTime;

	public RecordingInstance() {
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public long getRmId() {
		return rmId;
	}

	public void setRmId(long rmId) {
		this.rmId = rmId;
	}

	public long getPoolId() {
		return poolId;
	}

	public void setPoolId(long poolId) {
		this.poolId = poolId;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}
}

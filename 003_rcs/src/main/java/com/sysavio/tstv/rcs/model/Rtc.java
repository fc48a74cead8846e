package com.sysavio.tstv.rcs.model;

/**
 * A real time capture unit of a recorder, in one RtcPool.
 */
public class Rtc extends BaseAuditableModel {

	private static final long serialVersionUID = -2466101880011049361L;

	private Long rtcId;
	private RtcPool rtcPool;
	private String name;
	private String ipAddress;
	private String port;
	private String serviceName;
	private Integer capacity;
	/** 1 means the RTC is requested to run. */
	private Integer requestedState;
	private String domain;
	private String userId;
	private String encryptedPassword;

	// for internal use for tracking the RTC if it is already sent or not to Recorder
	private boolean sentToRm = false;

	public Rtc() {
	}

	public Long getRtcId() {
		return this.rtcId;
	}

	public void setRtcId(Long rtcId) {
		this.rtcId = rtcId;
	}

	public RtcPool getRtcPool() {
		return this.rtcPool;
	}

	public void setRtcPool(RtcPool rtcPool) {
		this.rtcPool = rtcPool;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIpAddress() {
		return this.ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPort() {
		return this.port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getServiceName() {
		return this.serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Integer getCapacity() {
		return this.capacity;
	}

	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}

	public Integer getRequestedState() {
		return this.requestedState;
	}

	public void setRequestedState(Integer requestedState) {
		this.requestedState = requestedState;
	}

	public String getDomain() {
		return this.domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEncryptedPassword() {
		return this.encryptedPassword;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	/**
	 * @return true if the RTC is already sent to the Recorder
	 */
	public boolean isSentToRm() {
		return this.sentToRm;
	}

	/**
	 * @param sentToRm - true if it is sent to the Recorder
	 */
	public void setSentToRm(boolean sentToRm) {
		this.sentToRm = sentToRm;
	}

	public String toString() {
		return "Rtc#" + rtcId;
	}
}

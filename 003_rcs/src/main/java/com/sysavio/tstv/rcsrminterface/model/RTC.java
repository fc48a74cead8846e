/*
 * Describes one recording server of a pool as a plain bean: network address and service name,
 * capacity, run flag, owning pool and RM ids, and login details. The ids refer back to Pool and RM
 * only by value, and it is Pool's rtcSet that holds the object.
 */
package com.sysavio.tstv.rcsrminterface.model;

/**
 * An RTC (recording server) of an RM pool. The password travels in its encrypted form.
 */
public class RTC {

	private Long id;
	private String name;
	private String ipAddress;
	/**
	 * port, capacity and keepRunning are primitives that read 0 or false until set, while the id
	 * fields stay null.
	 */
	private int port;
	private String serviceName;
	private int capacity;
	private boolean keepRunning;
	private Long poolId;
	private Long rmId;
	private String domain;
	private String userId;
	/**
	 * Stored and returned as received; nothing here encrypts or decrypts it.
	 */
	private String password;

	public RTC() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public boolean getKeepRunning() {
		return keepRunning;
	}

	public void setKeepRunning(boolean keepRunning) {
		this.keepRunning = keepRunning;
	}

	public Long getPoolId() {
		return poolId;
	}

	public void setPoolId(Long poolId) {
		this.poolId = poolId;
	}

	public Long getRmId() {
		return rmId;
	}

	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

/*
 * Holds the id, name, IP, port, two integer states and version of a mirror RM, each readable and
 * writable with no checks.
 */
package com.sysavio.tstv.rcs.dto;

import com.sysavio.tstv.rcs.util.CommonUtils;

@SuppressWarnings("unused")
public class RmCluster {

	/**
	 * The id is the only field without a default and stays null until set.
	 */
	private Long mirrorRmId;
	/**
	 * Text fields start empty rather than null, and both states start at 0.
	 */
	private String mirrorRmName = "";
	private String mirrorRmIP = "";
	private String mirrorRmPort = "";
	private int mirrorRmOperState = 0;
	private int mirrorRmReqState = 0;
	/**
	 * The default version is looked up through CommonUtils.getMessage each time an instance is
	 * created, so it holds whatever that key resolves to at that moment.
	 */
	private String mirrorRmVersion = CommonUtils.getMessage("version.unknown");
	
	public Long getMirrorRmId() {
		return mirrorRmId;
	}
	public void setMirrorRmId(Long mirrorRmId) {
		this.mirrorRmId = mirrorRmId;
	}
	public String getMirrorRmName() {
		return mirrorRmName;
	}
	public void setMirrorRmName(String mirrorRmName) {
		this.mirrorRmName = mirrorRmName;
	}
	public String getMirrorRmIP() {
		return mirrorRmIP;
	}
	public void setMirrorRmIP(String mirrorRmIP) {
		this.mirrorRmIP = mirrorRmIP;
	}
	public String getMirrorRmPort() {
		return mirrorRmPort;
	}
	public void setMirrorRmPort(String mirrorRmPort) {
		this.mirrorRmPort = mirrorRmPort;
	}
	public int getMirrorRmOperState() {
		return mirrorRmOperState;
	}
	public void setMirrorRmOperState(int mirrorRmOperState) {
		this.mirrorRmOperState = mirrorRmOperState;
	}
	public int getMirrorRmReqState() {
		return mirrorRmReqState;
	}
	public void setMirrorRmReqState(int mirrorRmReqState) {
		this.mirrorRmReqState = mirrorRmReqState;
	}
	public String getMirrorRmVersion() {
		return mirrorRmVersion;
	}
	public void setMirrorRmVersion(String mirrorRmVersion) {
		this.mirrorRmVersion = mirrorRmVersion;
	}
	@Override
	public String toString() {
		// Lists all seven fields, so an unset id prints as null while unset text fields print as
		// empty.
		return "RmCluster [mirrorRmId=" + mirrorRmId + ", mirrorRmName="
				+ mirrorRmName + ", mirrorRmIP=" + mirrorRmIP
				+ ", mirrorRmPort=" + mirrorRmPort + ", mirrorRmOperState="
				+ mirrorRmOperState + ", mirrorRmReqState=" + mirrorRmReqState
				+ ", mirrorRmVersion=" + mirrorRmVersion + "]";
	}	

	
}

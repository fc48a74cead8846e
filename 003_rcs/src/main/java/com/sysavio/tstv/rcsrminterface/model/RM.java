/*
 * Carries one RM's settings as a plain bean: its own address, the BFS address, ADI export retry
 * settings, its URLs, blackout and pre-provisioning values, and the nested pools, ADI XML sites
 * and maintenance window. The collections start empty and the getters return the live sets, so
 * adding to getPoolSet() changes this RM; the setters store the given set itself. Primitive fields
 * read 0 or false when unset, while boxed ones read null, so only the boxed ones can tell "unset"
 * from a real 0 or false.
 */
package com.sysavio.tstv.rcsrminterface.model;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * An RM (recorder) as the RCS describes it to the RM in a configuration message. A ConfigUpdate
 * carries what is set; a ConfigDelete carries only the id and type, plus the pool and channel to
 * remove when only a channel goes.
 */
public class RM {

	private Long id;
	private String name;
	private String ipAddress;
	/**
	 * Primitive, so an unset port reads 0, while bfsPort below stays null until set.
	 */
	private int port;
	private String bfsIpAddress;
	private Integer bfsPort;
	/**
	 * Both read 0 when never set.
	 */
	private int adiExportAttempts;
	private int adiExportAttemptInterval;
	/** URL the RM posts its recording status to */
	private String rcsUrl;
	/**
	 * keepRunning and forceReset are primitive and read false until set.
	 */
	private boolean keepRunning;
	private String packagerUrl;
	private String rmType;
	private boolean forceReset;
	private Integer preProvisioningInterval;
	private Integer startBlackout;
	private Integer stopBlackout;
	/**
	 * Boxed Boolean that is null, true or false, so code reading it must handle null before
	 * unboxing it.
	 */
	private Boolean stopSupported;
	/**
	 * Held by identity: Pool does not override equals, so two Pool objects with the same id are
	 * both kept.
	 */
	private Set<Pool> poolSet = new HashSet<Pool>();
	private Set<AdiXmlSite> adiXmlSites = new HashSet<AdiXmlSite>();
	private MaintenanceWindow maintenanceWindow;
	/**
	 * The setter keeps the caller's Calendar object, not a copy.
	 */
	private Calendar updateDate;

	public RM() {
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

	public String getBfsIpAddress() {
		return bfsIpAddress;
	}

	public void setBfsIpAddress(String bfsIpAddress) {
		this.bfsIpAddress = bfsIpAddress;
	}

	public Integer getBfsPort() {
		return bfsPort;
	}

	public void setBfsPort(Integer bfsPort) {
		this.bfsPort = bfsPort;
	}

	public int getAdiExportAttempts() {
		return adiExportAttempts;
	}

	public void setAdiExportAttempts(int adiExportAttempts) {
		this.adiExportAttempts = adiExportAttempts;
	}

	public int getAdiExportAttemptInterval() {
		return adiExportAttemptInterval;
	}

	public void setAdiExportAttemptInterval(int adiExportAttemptInterval) {
		this.adiExportAttemptInterval = adiExportAttemptInterval;
	}

	public String getRcsUrl() {
		return rcsUrl;
	}

	public void setRcsUrl(String rcsUrl) {
		this.rcsUrl = rcsUrl;
	}

	public boolean getKeepRunning() {
		return keepRunning;
	}

	public void setKeepRunning(boolean keepRunning) {
		this.keepRunning = keepRunning;
	}

	public String getPackagerUrl() {
		return packagerUrl;
	}

	public void setPackagerUrl(String packagerUrl) {
		this.packagerUrl = packagerUrl;
	}

	public String getRmType() {
		return rmType;
	}

	public void setRmType(String rmType) {
		this.rmType = rmType;
	}

	public boolean getForceReset() {
		return forceReset;
	}

	public void setForceReset(boolean forceReset) {
		this.forceReset = forceReset;
	}

	public Integer getPreProvisioningInterval() {
		return preProvisioningInterval;
	}

	public void setPreProvisioningInterval(Integer preProvisioningInterval) {
		this.preProvisioningInterval = preProvisioningInterval;
	}

	public Integer getStartBlackout() {
		return startBlackout;
	}

	public void setStartBlackout(Integer startBlackout) {
		this.startBlackout = startBlackout;
	}

	public Integer getStopBlackout() {
		return stopBlackout;
	}

	public void setStopBlackout(Integer stopBlackout) {
		this.stopBlackout = stopBlackout;
	}

	public Boolean getStopSupported() {
		return stopSupported;
	}

	public void setStopSupported(Boolean stopSupported) {
		this.stopSupported = stopSupported;
	}

	public Set<Pool> getPoolSet() {
		return poolSet;
	}

	/**
	 * Stores the reference; passing null replaces the empty default, and getPoolSet then returns
	 * null.
	 */
	public void setPoolSet(Set<Pool> poolSet) {
		this.poolSet = poolSet;
	}

	public Set<AdiXmlSite> getAdiXmlSites() {
		return adiXmlSites;
	}

	public void setAdiXmlSites(Set<AdiXmlSite> adiXmlSites) {
		this.adiXmlSites = adiXmlSites;
	}

	public MaintenanceWindow getMaintenanceWindow() {
		return maintenanceWindow;
	}

	public void setMaintenanceWindow(MaintenanceWindow maintenanceWindow) {
		this.maintenanceWindow = maintenanceWindow;
	}

	public Calendar getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Calendar updateDate) {
		this.updateDate = updateDate;
	}
}

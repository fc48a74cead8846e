/*
 * Holds one Rm's settings: its address and port, a back-office address, export retry values,
 * blackout and pre-provisioning integers, requested and operational states, the sets of lineups,
 * ADI XML sites, RTC pools, rights mappings, maintenance windows and still-image syncs tied to it,
 * and an optional parent with a mirror set. Lookup helpers scan those sets one element at a time.
 * getAbsoluteURL joins a configured protocol with the stored address and port. updateSentToRmFlag
 * pushes one sent flag down to the lineups, the sites and every RTC of every pool. equals and
 * hashCode cover the same fields, including the collections and the changeable sent flag, so an
 * Rm's hash changes whenever any of them change and it must not be changed while it sits in a
 * hash-based set.
 */
package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.listener.ConfigReader;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Persistent fields come with paired getters and setters. Audit data is passed to
 * BaseAuditableModel only by the two constructors that take it.
 */
public class Rm extends BaseAuditableModel {

	private Long rmId;
	private Headend headend;
	private String name;
	private String ipAddress;
	private Long port;
	private String backOfficeIpAddress;
	private Integer backOfficePort;
	private Byte exportAttempts;
	private Integer exportAttemptsInterval;
	/**
	 * Pre-provisioning and the two blackout values start at 0. Only the full constructor, or the
	 * setters, can replace them, and they can replace them with null.
	 */
	private Integer preProvisioningInterval  = new Integer(0);
	private Integer startBlackout = new Integer(0);
	private Integer stopBlackout = new Integer(0);
	
	/**
	 * Both states start at 0, and the online checks below test for 1, so a newly built Rm reads as
	 * neither requested nor operationally online.
	 */
	private Integer operationalState  = new Integer(0);
	private Integer requestedState = new Integer(0);
	/**
	 * isDeleted defaults to false and stopSupported to true. The full constructor overwrites
	 * stopSupported but leaves isDeleted at its default.
	 */
	private Boolean isDeleted = false;
	private Boolean stopSupported = true;
	/**
	 * The full constructor stores a String here, but the setter accepts any Serializable. equals
	 * compares it with that object's own equals.
	 */
	private Serializable packagerUrl;
	private String rmType;
	private String version;
	/**
	 * Every set starts empty so that the lookups and updateSentToRmFlag can iterate over a new Rm.
	 * A setter or constructor given null replaces the empty set, and iterating over that field
	 * then throws NullPointerException.
	 */
	private Set<AdiXmlSite> adiXmlSites = new HashSet<AdiXmlSite>(0);
	private Set<RmLineup> rmLineups = new HashSet<RmLineup>(0);
	private Set<RtcPool> rtcPools = new HashSet<RtcPool>(0);
	private Set<RightRmMap> rightRmMappings = new HashSet<RightRmMap>(0);
	private Set<RightExcludedRmMap> rightExcludedRmMappings = new HashSet<RightExcludedRmMap>(0);
	private Set<RecordableRightsMap> recordableRightsMap = new HashSet<RecordableRightsMap>(0);
	private Set<MaintenanceWindow> maintenanceWindowSet = new HashSet<MaintenanceWindow>(0);
	private Set<StillImageRmSync> stillImageRmSync = new HashSet<StillImageRmSync>(0);
	/**
	 * parentRm and mirrorRm are left out of equals and hashCode, so two Rm objects with different
	 * parent or mirror links can still be equal. Neither constructor sets them.
	 */
	private Rm parentRm;
	private Set<Rm> mirrorRm = new HashSet<Rm>(0);
	
	/**
	 * A primitive that defaults to false. It is part of equals and hashCode.
	 */
	private boolean forceReset;

	// for internal use for tracking RM if it is already sent or not to Recorder
	private boolean sentToRm  = false;

	/**
	 * This method checks if RM is already sent to Recorder
	 * 
	 * @return - true if RM is sent to Recorder
	 */
	public boolean isSentToRm() {
		return sentToRm;
	}

	/**
	 * This method sets whether RM is sent to Recorder.
	 * 
	 * @param sentToRm - true if it is sent to Recorder
	 */
	public void setSentToRm(boolean sentToRm) {
		this.sentToRm = sentToRm;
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

	public Set<MaintenanceWindow> getMaintenanceWindowSet() {
		return maintenanceWindowSet;
	}

	public void setMaintenanceWindowSet(Set<MaintenanceWindow> maintenanceWindowSet) {
		this.maintenanceWindowSet = maintenanceWindowSet;
	}

	public Set<RecordableRightsMap> getRecordableRightsMap() {
		return recordableRightsMap;
	}

	public void setRecordableRightsMap(Set<RecordableRightsMap> recordableRightsMap) {
		this.recordableRightsMap = recordableRightsMap;
	}

	/**
	 * Every field keeps its declared default: states and blackout values at 0, all sets empty,
	 * parent null.
	 */
	public Rm() {
		this.sentToRm = false;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean getForceReset() {
		return forceReset;
	}

	public void setForceReset(boolean forceReset) {
		this.forceReset = forceReset;
	}

	/**
	 * Sets only the id, headend, address and audit data. Name, port, states and sets keep their
	 * declared defaults.
	 */
	public Rm(Long rmId, Headend headend, String ipAddress, String createdBy,
			String updatedBy, Date createDate, Date updateDate) {
		super(createdBy, updatedBy, createDate, updateDate);
		this.rmId = rmId;
		this.headend = headend;
		this.ipAddress = ipAddress;
		this.sentToRm = false;
	}

	/**
	 * Each set is stored as the reference passed in, so later changes to the caller's set show
	 * through this Rm. A null numeric argument overwrites the 0 default. name is set here, but
	 * rightExcludedRmMappings, isDeleted, forceReset, parentRm and mirrorRm keep their defaults.
	 */
	public Rm(Long rmId, Headend headend, String name, String ipAddress,
			Long port, String backOfficeIpAddress, Integer backOfficePort, Byte exportAttempts, Integer exportAttemptsInterval,
			Integer preProvisioningInterval, Integer startBlackout, Integer stopBlackout,
			Boolean stopSupported, String createdBy, String updatedBy,Date createDate, Date updateDate, Integer operationalState,
			Integer requestedState, String packagerUrl, String rmType, String version,
			Set<AdiXmlSite> adiXmlSites, Set<RmLineup> rmLineups,
			Set<RtcPool> rtcPools, Set<RightRmMap> rightRmMappings, Set<RecordableRightsMap> recordableRightsMap, 
			Set<MaintenanceWindow> maintenanceWindowSet, Set<StillImageRmSync> stillImageRmSync) {
		super(createdBy, updatedBy, createDate, updateDate);
		this.rmId = rmId;
		this.headend = headend;
		this.name = name;
		this.ipAddress = ipAddress;
		this.port = port;
		this.backOfficeIpAddress = backOfficeIpAddress;
		this.backOfficePort = backOfficePort;
		this.exportAttempts = exportAttempts;
		this.exportAttemptsInterval = exportAttemptsInterval;
		this.operationalState = operationalState;
		this.requestedState = requestedState;
		this.packagerUrl = packagerUrl;
		this.rmType = rmType;
		this.adiXmlSites = adiXmlSites;
		this.rmLineups = rmLineups;
		this.rtcPools = rtcPools;
		this.rightRmMappings = rightRmMappings;
		this.version = version;
		this.recordableRightsMap = recordableRightsMap;
		this.preProvisioningInterval = preProvisioningInterval;
		this.startBlackout = startBlackout;
		this.stopBlackout = stopBlackout;
		this.stopSupported = stopSupported;
		this.maintenanceWindowSet = maintenanceWindowSet;
		this.stillImageRmSync = stillImageRmSync;
		this.sentToRm = false;
	}

	public Integer getPreProvisioningInterval() {
		return preProvisioningInterval;
	}

	public void setPreProvisioningInterval(Integer preProvisioningInterval) {
		this.preProvisioningInterval = preProvisioningInterval;
	}

	public Long getRmId() {
		return this.rmId;
	}

	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}

	public Headend getHeadend() {
		return this.headend;
	}

	public void setHeadend(Headend headend) {
		this.headend = headend;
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

	public Long getPort() {
		return this.port;
	}

	public void setPort(Long port) {
		this.port = port;
	}

	public String getBackOfficeIpAddress() {
		return this.backOfficeIpAddress;
	}

	public void setBackOfficeIpAddress(String backOfficeIpAddress) {
		this.backOfficeIpAddress = backOfficeIpAddress;
	}

	public Integer getBackOfficePort() {
		return this.backOfficePort;
	}

	public void setBackOfficePort(Integer backOfficePort) {
		this.backOfficePort = backOfficePort;
	}

	public Byte getExportAttempts() {
		return this.exportAttempts;
	}

	public void setExportAttempts(Byte adiExportAttempts) {
		this.exportAttempts = adiExportAttempts;
	}

	public Integer getExportAttemptsInterval() {
		return this.exportAttemptsInterval;
	}

	public void setExportAttemptsInterval(Integer adiExportAttemptsInterval) {
		this.exportAttemptsInterval = adiExportAttemptsInterval;
	}

	public Integer getOperationalState() {
		return operationalState;
	}

	public void setOperationalState(Integer operationalState) {
		this.operationalState = operationalState;
	}

	public Integer getRequestedState() {
		return requestedState;
	}

	public void setRequestedState(Integer requestedState) {
		this.requestedState = requestedState;
	}

	// state 1 means online
	public boolean isRequestedStateOnline() {
		// The literal 1 is autoboxed to Integer, so this compares values and is true only when the
		// state equals 1. A null requestedState, which the setter or full constructor can leave,
		// makes this throw NullPointerException.
		return this.requestedState.equals(1);
	}

	/**
	 * Reads operationalState independently of requestedState. Both can be 1 at once, or differ. A
	 * null state throws NullPointerException as above.
	 */
	public boolean isOperationalStateOnline() {
		return this.operationalState.equals(1);
	}

	public Serializable getPackagerUrl() {
		return packagerUrl;
	}

	public void setPackagerUrl(Serializable packagerUrl) {
		this.packagerUrl = packagerUrl;
	}

	public String getRmType() {
		return rmType;
	}

	public void setRmType(String rmType) {
		this.rmType = rmType;
	}

	public Set<AdiXmlSite> getAdiXmlSites() {
		return this.adiXmlSites;
	}

	public void setAdiXmlSites(Set<AdiXmlSite> adiXmlSites) {
		this.adiXmlSites = adiXmlSites;
	}

	public Set<RmLineup> getRmLineups() {
		return this.rmLineups;
	}

	public void setRmLineups(Set<RmLineup> rmLineups) {
		this.rmLineups = rmLineups;
	}

	public Set<RtcPool> getRtcPools() {
		return this.rtcPools;
	}

	public RtcPool getRtcPool(long poolId) {
		// Scans every pool and returns the first whose poolId, unboxed with longValue, equals the
		// argument. It returns null if none match. A pool with a null poolId makes the unboxing
		// throw.
		Iterator<RtcPool> rtcPoolIterator = rtcPools.iterator();
		while (rtcPoolIterator.hasNext()) {
			RtcPool rtcPool = rtcPoolIterator.next();
			if (rtcPool.getPoolId().longValue() == poolId) {
				return rtcPool;
			}
		}

		return null;
	}

	// Returns the first pool in the pools set...
	public RtcPool getDefaultRtcPool() {
		// Takes whatever the iterator yields first. With the default HashSet that follows hash
		// order, not insertion order, so which pool is the default can change as pools are added.
		// An empty set gives null.
		Iterator<RtcPool> rtcPoolIterator = rtcPools.iterator();
		if (rtcPoolIterator.hasNext()) {
			return rtcPoolIterator.next();
		}
		return null;
	}
	
	public void setRtcPools(Set<RtcPool> rtcPools) {
		this.rtcPools = rtcPools;
	}

	public Set<RightRmMap> getRightRmMappings() {
		return this.rightRmMappings;
	}

	public void setRightRmMappings(Set<RightRmMap> rightRmMappings) {
		this.rightRmMappings = rightRmMappings;
	}

	public RmLineup getRmLineup(String stationId) {
		// Walks lineup, then station, then stationId for each entry and returns the first match,
		// or null. The match is stationId.equals(argument), so a null argument just finds nothing,
		// but a null lineup, station or stationId on any entry checked before a match throws
		// NullPointerException.
		Iterator<RmLineup> lineupIterator = this.rmLineups.iterator();
		while (lineupIterator.hasNext()) {
			RmLineup lineup = lineupIterator.next();
			if (lineup.getLineup().getStation().getStationId().equals(stationId)){
				return lineup;
			}
		}
		return null;
	}
	
	public String getAbsoluteURL(String relativePath) {
		StringBuilder builder = new StringBuilder();
		return builder.append(ConfigReader.getConfigProperty("COMMUNICATION_PROTOCOL"))
				.append("://").append(this.getIpAddress()).append(":")
				.append(this.getPort()).append(relativePath).toString();
	}

	public Set<RightExcludedRmMap> getRightExcludedRmMappings() {
		return rightExcludedRmMappings;
	}

	public void setRightExcludedRmMappings(Set<RightExcludedRmMap> rightExcludedRmMappings) {
		this.rightExcludedRmMappings = rightExcludedRmMappings;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void updateSentToRmFlag(boolean sentToRMFlag) {
		// Sets this Rm's own flag first, then every lineup, then every ADI XML site, then every
		// RTC in every pool. Because sentToRm is part of hashCode, this Rm's hash changes whenever
		// the flag actually flips.
		this.setSentToRm(sentToRMFlag);
		
		Iterator<RmLineup> rmLineupIterator = this.rmLineups.iterator();
		while (rmLineupIterator.hasNext()) {
			RmLineup lineup = rmLineupIterator.next();
			lineup.setSentToRm(sentToRMFlag);
		}

		Iterator<AdiXmlSite> adiXmlSiteIterator = this.adiXmlSites.iterator();
		while (adiXmlSiteIterator.hasNext()) {
			AdiXmlSite xmlSite = adiXmlSiteIterator.next();
			xmlSite.setSentToRm(sentToRMFlag);
		}
		
		// Nested walk: each pool's getRtcs() is iterated in full. A pool whose RTC collection is
		// null throws NullPointerException partway through, after the lineups and sites have
		// already been updated.
		Iterator<RtcPool> rtcPoolIterator = this.rtcPools.iterator();
        while (rtcPoolIterator.hasNext()) {
            RtcPool rtcPool = rtcPoolIterator.next();
            Iterator<Rtc> rtcIterator = rtcPool.getRtcs().iterator();
            while (rtcIterator.hasNext()) {
            	Rtc rtc = rtcIterator.next();
            	rtc.setSentToRm(sentToRMFlag);
            }
        }
	}

	public Set<StillImageRmSync> getStillImageRmSync() {
		return stillImageRmSync;
	}

	public void setStillImageRmSync(Set<StillImageRmSync> stillImageRmSync) {
		this.stillImageRmSync = stillImageRmSync;
	}

    public Rm getParentRm() {
        return parentRm;
    }

    public void setParentRm(Rm parentRm) {
        this.parentRm = parentRm;
    }

    public Set<Rm> getMirrorRm() {
        return mirrorRm;
    }

    public void setMirrorRm(Set<Rm> mirrorRm) {
        this.mirrorRm = mirrorRm;
    }
	
	/**
	 * Uses the usual 31-multiplier chain over the same fields that equals compares, so equal
	 * objects get equal hashes. Null fields add 0, and booleans add 1231 or 1237 as
	 * Boolean.hashCode does. The collections are hashed element by element, so the cost grows with
	 * the size of the sets.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((adiXmlSites == null) ? 0 : adiXmlSites.hashCode());
		result = prime
				* result
				+ ((backOfficeIpAddress == null) ? 0 : backOfficeIpAddress
						.hashCode());
		result = prime * result
				+ ((backOfficePort == null) ? 0 : backOfficePort.hashCode());
		result = prime * result
				+ ((exportAttempts == null) ? 0 : exportAttempts.hashCode());
		result = prime
				* result
				+ ((exportAttemptsInterval == null) ? 0
						: exportAttemptsInterval.hashCode());
		result = prime * result + (forceReset ? 1231 : 1237);
		result = prime * result + ((headend == null) ? 0 : headend.hashCode());
		result = prime * result
				+ ((ipAddress == null) ? 0 : ipAddress.hashCode());
		result = prime * result
				+ ((isDeleted == null) ? 0 : isDeleted.hashCode());
		result = prime
				* result
				+ ((maintenanceWindowSet == null) ? 0 : maintenanceWindowSet
						.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((operationalState == null) ? 0 : operationalState.hashCode());
		result = prime * result
				+ ((packagerUrl == null) ? 0 : packagerUrl.hashCode());
		result = prime * result + ((port == null) ? 0 : port.hashCode());
		result = prime
				* result
				+ ((preProvisioningInterval == null) ? 0
						: preProvisioningInterval.hashCode());
		result = prime * result
				+ ((requestedState == null) ? 0 : requestedState.hashCode());
		result = prime * result + ((rmId == null) ? 0 : rmId.hashCode());
		result = prime * result + ((rmLineups == null) ? 0 : rmLineups.hashCode());
		result = prime * result + ((rmType == null) ? 0 : rmType.hashCode());
		result = prime * result + ((rtcPools == null) ? 0 : rtcPools.hashCode());
		result = prime * result + (sentToRm ? 1231 : 1237);
		result = prime * result
				+ ((startBlackout == null) ? 0 : startBlackout.hashCode());
		result = prime
				* result
				+ ((stillImageRmSync == null) ? 0 : stillImageRmSync.hashCode());
		result = prime * result
				+ ((stopBlackout == null) ? 0 : stopBlackout.hashCode());
		result = prime * result
				+ ((stopSupported == null) ? 0 : stopSupported.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	/**
	 * getClass() equality means an instance of a subclass never equals a plain Rm. Each field is
	 * null-checked before equals is called on it. The rights mapping sets, parentRm and mirrorRm
	 * are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Rm other = (Rm) obj;
		if (adiXmlSites == null) {
			if (other.adiXmlSites != null)
				return false;
		} else if (!adiXmlSites.equals(other.adiXmlSites))
			return false;
		if (backOfficeIpAddress == null) {
			if (other.backOfficeIpAddress != null)
				return false;
		} else if (!backOfficeIpAddress.equals(other.backOfficeIpAddress))
			return false;
		if (backOfficePort == null) {
			if (other.backOfficePort != null)
				return false;
		} else if (!backOfficePort.equals(other.backOfficePort))
			return false;
		if (exportAttempts == null) {
			if (other.exportAttempts != null)
				return false;
		} else if (!exportAttempts.equals(other.exportAttempts))
			return false;
		if (exportAttemptsInterval == null) {
			if (other.exportAttemptsInterval != null)
				return false;
		} else if (!exportAttemptsInterval.equals(other.exportAttemptsInterval))
			return false;
		if (forceReset != other.forceReset)
			return false;
		if (headend == null) {
			if (other.headend != null)
				return false;
		} else if (!headend.equals(other.headend))
			return false;
		if (ipAddress == null) {
			if (other.ipAddress != null)
				return false;
		} else if (!ipAddress.equals(other.ipAddress))
			return false;
		if (isDeleted == null) {
			if (other.isDeleted != null)
				return false;
		} else if (!isDeleted.equals(other.isDeleted))
			return false;
		if (maintenanceWindowSet == null) {
			if (other.maintenanceWindowSet != null)
				return false;
		} else if (!maintenanceWindowSet.equals(other.maintenanceWindowSet))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (operationalState == null) {
			if (other.operationalState != null)
				return false;
		} else if (!operationalState.equals(other.operationalState))
			return false;
		if (packagerUrl == null) {
			if (other.packagerUrl != null)
				return false;
		} else if (!packagerUrl.equals(other.packagerUrl))
			return false;
		if (port == null) {
			if (other.port != null)
				return false;
		} else if (!port.equals(other.port))
			return false;
		if (preProvisioningInterval == null) {
			if (other.preProvisioningInterval != null)
				return false;
		} else if (!preProvisioningInterval.equals(other.preProvisioningInterval))
			return false;
		if (requestedState == null) {
			if (other.requestedState != null)
				return false;
		} else if (!requestedState.equals(other.requestedState))
			return false;
		if (rmId == null) {
			if (other.rmId != null)
				return false;
		} else if (!rmId.equals(other.rmId))
			return false;
		if (rmLineups == null) {
			if (other.rmLineups != null)
				return false;
		} else if (!rmLineups.equals(other.rmLineups))
			return false;
		if (rmType == null) {
			if (other.rmType != null)
				return false;
		} else if (!rmType.equals(other.rmType))
			return false;
		if (rtcPools == null) {
			if (other.rtcPools != null)
				return false;
		} else if (!rtcPools.equals(other.rtcPools))
			return false;
		if (sentToRm != other.sentToRm)
			return false;
		if (startBlackout == null) {
			if (other.startBlackout != null)
				return false;
		} else if (!startBlackout.equals(other.startBlackout))
			return false;
		if (stillImageRmSync == null) {
			if (other.stillImageRmSync != null)
				return false;
		} else if (!stillImageRmSync.equals(other.stillImageRmSync))
			return false;
		if (stopBlackout == null) {
			if (other.stopBlackout != null)
				return false;
		} else if (!stopBlackout.equals(other.stopBlackout))
			return false;
		if (stopSupported == null) {
			if (other.stopSupported != null)
				return false;
		} else if (!stopSupported.equals(other.stopSupported))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints only the id, for example "Rm#42", or "Rm#null" before an id is assigned.
		return "Rm#"+rmId;
	}

}

/*
 * Sends SNMP traps through the sub-agent from Agent.getSubAgent() and logs each attempt through
 * commons-logging: info on success, error with the throwable on failure. One instance is built
 * eagerly and shared by all callers. The public OID strings are the trap identifiers callers pass
 * in. Both send methods catch Throwable around the send, so a failed send never reaches the
 * caller.
 */
package com.sysavio.tstv.rcs.log;

import com.ericsson.snmp.Agent;
import com.sysavio.tstv.rcs.util.RMCache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.net.util.IPAddressUtil;

public class SNMPAgentLogger {
	
	public static final String CAPTURE_FAILED = ".1.3.6.1.4.1.11021.87.1.0.1";
	public static final String RTC_CAPTURE_FAILED = ".1.3.6.1.4.1.11021.87.1.0.16";
	public static final String PROVISION_FAILED = ".1.3.6.1.4.1.11021.87.1.0.2";
	public static final String DOWNSTREAM_PROVISION_FAILED = ".1.3.6.1.4.1.11021.87.1.0.2";
	public static final String RECORDING_TIMED_OUT = ".1.3.6.1.4.1.11021.87.1.0.3";
	public static final String RECORDING_FAILED = ".1.3.6.1.4.1.11021.87.1.0.4";
	public static final String RIGHT_EXECUTION_FAILED = ".1.3.6.1.4.1.11021.87.1.0.5";
	public static final String RULES_EXECUTION_FAILED = ".1.3.6.1.4.1.11021.87.1.0.6";
	public static final String SCHEDULE_RECORDING_FAILED = ".1.3.6.1.4.1.11021.87.1.0.7";
	public static final String RCS_QUEUE_MANAGER_FAILED = ".1.3.6.1.4.1.11021.87.1.0.8";
	public static final String EPG_ADAPTER_FAILED = ".1.3.6.1.4.1.11021.87.1.0.9";
	public static final String EPG_INGEST_FAILED = ".1.3.6.1.4.1.11021.87.1.0.10";
	public static final String RM_ON_LINE = ".1.3.6.1.4.1.11021.87.1.0.11";
	public static final String RM_OFF_LINE = ".1.3.6.1.4.1.11021.87.1.0.12";
	public static final String RTC_ON_LINE = ".1.3.6.1.4.1.11021.87.1.0.13";
	public static final String RTC_OFF_LINE = ".1.3.6.1.4.1.11021.87.1.0.14";
	public static final String RECORDINGDELETED = ".1.3.6.1.4.1.11021.87.1.0.15";
	
	/**
	 * Redundancy status codes; the address-based logTrap always sends NON_REDUNDANT (3).
	 */
	private static final int PRIMARY = 1;
	private static final int SECONDARY = 2;
	private static final int NON_REDUNDANT = 3;
	
	private static final Log logger = LogFactory.getLog(SNMPAgentLogger.class);
	private static SNMPAgentLogger instance = new SNMPAgentLogger();

	private SNMPAgentLogger() {
		
	}
	
	public static SNMPAgentLogger getInstance() {
		return instance;
	}	
	
	/**
	 * Flattens the message to one line before sending: each CR and each LF becomes a space, so
	 * "a\r\nb" goes out as "a  b" with two spaces. A null message throws inside the try, so it is
	 * logged as a failed send rather than thrown to the caller.
	 */
	public void logTrap(String trapId, int errorCode, String errorDesc, String message) {
		try {
			message = message.replace("\r", " ");
			message = message.replace("\n", " ");
			
			Agent.getSubAgent().sendTrap(trapId, errorCode, errorDesc, message);
			logger.info("Trap[OID:" + trapId + ", Error Code:" + errorCode + ", Error Description:" + errorDesc + ", Message:" + message + "] sent");
		}
		catch(Throwable t) {
			logger.error("Failed to send Trap[OID:" + trapId + ", Error Code:" + errorCode + ", Error Description:" + errorDesc + ", Message:" + message + "]", t);
		}		
	}

	public void logTrap(String trapId, String name, String reason, String ipAddr) {
		// Host names are resolved to their mapped IP address
		if(ipAddr != null) {
			RMCache rmCache = RMCache.getInstance();
			// Anything that is not a dotted IPv4 literal, an IPv6 literal included, is treated as
			// a host name and replaced by the cache's mapping. This lookup sits outside the try,
			// so its exceptions reach the caller.
			if(!IPAddressUtil.isIPv4LiteralAddress(ipAddr)) 
				ipAddr = rmCache.getMappedIPAddress(ipAddr);
		}
		
		// A null reason is sent and logged as an empty string, while name and ipAddr go out as
		// given.
		reason = (reason == null) ? "" : reason;
		
		int redundancyStatus = NON_REDUNDANT;
		try {
			Agent.getSubAgent().sendTrap(trapId, name, ipAddr, reason, redundancyStatus);
			logger.info("Trap[OID:" + trapId + ", Name:" + name + ", Reason:" + reason + ", IP Address:" + ipAddr + "] sent");
		}
		catch(Throwable t) {
			logger.error("Failed to send Trap[OID:" + trapId + ", Name:" + name + ", Reason:" + reason + ", IP Address:" + ipAddr + "]", t);
		}
	}
}

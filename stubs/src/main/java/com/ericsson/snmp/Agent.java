// Stand-in for the vendor's SNMP sub-agent library (com.ericsson.snmp.Agent): sends SNMP v2c traps
// with SNMP4J to the trap receiver that the SNMP settings (group com.ericsson.cms.tstv.Snmp, read
// through com.ericsson.snmputils.Messages) name: SNMP_TRAP_RECEIVER_HOST, SNMP_TRAP_RECEIVER_PORT,
// SNMP_TRAP_COMMUNITY. Each trap carries sysUpTime.0, snmpTrapOID.0 = the trap OID passed in, then
// the passed values in order as <trap OID>.1, .2, ... (strings as OCTET STRING, a null string as
// NULL, numbers as INTEGER).
package com.ericsson.snmp;

import com.ericsson.snmputils.Messages;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class Agent {

	private static final Agent subAgent = new Agent();

	public static Agent getSubAgent() {
		return subAgent;
	}

	/**
	 * Trap with an error code, its description and a message.
	 */
	public void sendTrap(String trapOid, int errorCode, String errorDesc, String message) throws IOException {
		send(trapOid, new Integer32(errorCode), toVariable(errorDesc), toVariable(message));
	}

	/**
	 * Trap about a named component at ipAddr, with the reason and the redundancy status
	 * (1 primary, 2 secondary, 3 non-redundant).
	 */
	public void sendTrap(String trapOid, String name, String ipAddr, String reason, int redundancyStatus) throws IOException {
		send(trapOid, toVariable(name), toVariable(ipAddr), toVariable(reason), new Integer32(redundancyStatus));
	}

	private void send(String trapOid, Variable... values) throws IOException {
		OID oid = new OID(trapOid);
		PDU pdu = new PDU();
		pdu.setType(PDU.TRAP);
		pdu.add(new VariableBinding(SnmpConstants.sysUpTime,
				new TimeTicks(ManagementFactory.getRuntimeMXBean().getUptime() / 10)));
		pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, oid));
		for (int i = 0; i < values.length; i++) {
			pdu.add(new VariableBinding(new OID(oid).append(i + 1), values[i]));
		}

		CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>();
		target.setCommunity(new OctetString(Messages.getProperty("SNMP_TRAP_COMMUNITY")));
		target.setAddress(new UdpAddress(InetAddress.getByName(Messages.getProperty("SNMP_TRAP_RECEIVER_HOST")),
				Messages.getPropertyAsInt("SNMP_TRAP_RECEIVER_PORT")));
		target.setVersion(SnmpConstants.version2c);

		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		try {
			snmp.send(pdu, target);
		} finally {
			snmp.close();
		}
	}

	private static Variable toVariable(String value) {
		return value == null ? new Null() : new OctetString(value);
	}
}

/*
 * Builds a Hazelcast Config from a Properties object. If an XML config path is given, that file
 * alone defines the configuration and the other keys are ignored. Otherwise a fresh Config is
 * filled in four steps: join discovery (TCP/IP member list or multicast), the single network
 * interface to bind, group name and password, and the initial wait. Absent keys leave Hazelcast's
 * defaults in place, except discovery, which falls back to multicast, and the interface, which
 * falls back to a detected local IPv4 address.
 */
package com.sysavio.tstv.rcs.scheduler.clustermgmt;

import com.hazelcast.config.Config;
import com.hazelcast.config.FileSystemXmlConfig;
import com.hazelcast.config.TcpIpConfig;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class HazelcastConfig 
{
	private static final String HAZELCAST_XML_CONFIG_PATH = "xml.config.path";
	private static final String HAZELCAST_DISCOVERY_TYPE = "discovery.type";
	private static final String HAZELCAST_MULTICAST_GROUP = "multicast.ip";
	private static final String HAZELCAST_MULTICAST_PORT = "multicast.port";
	private static final String HAZELCAST_TCPIP_HOSTS = "tcpip.hosts";
	private static final String HAZELCAST_HOST_IP = "host.ip";
	private static final String HAZELCAST_CLUSTER_NAME = "cluster.name";
	private static final String HAZELCAST_CLUSTER_PASSWORD = "cluster.password";
	private static final String HAZELCAST_INITIAL_WAIT = "initial.wait";

	
	private HazelcastConfig() {}
	
	@SuppressWarnings("deprecation")
	public static Config create(Properties properties) throws IOException 
	{
	   
	    
	    // route Hazelcast logging through log4j
	    System.setProperty("hazelcast.logging.type", "log4j");
	    
	    String xmlPath = properties.getProperty(HAZELCAST_XML_CONFIG_PATH);
	    if(xmlPath != null) 
	    {
		   
	        	// An unreadable file surfaces as the IOException that create declares.
	        	Config cfg = new FileSystemXmlConfig(xmlPath);
	        	return cfg;
	    }
	
	    Config config = new Config();
	    
	    configureClusterDiscovery(config, properties);
	    configureClusterHost(config, properties);
	    configureClusterName(config, properties);
	    configureInitialWait(config, properties);
	    
	    return config;
	}
	
	private static void configureInitialWait(Config config, Properties properties) throws IOException {
		String wait = properties.getProperty(HAZELCAST_INITIAL_WAIT);
		if (null == wait) 
		{
			return;
		}

		// The string is passed through unchecked; for example, "5" becomes
		// hazelcast.initial.wait.seconds=5.
		config.setProperty("hazelcast.initial.wait.seconds", wait);
	}
	
	private static void configureClusterName(Config config, Properties properties) throws IOException {
		String name = properties.getProperty(HAZELCAST_CLUSTER_NAME);
		if (null != name) {
			log.debug("Cluster name " + name);
			config.getGroupConfig().setName(name);
		}
		
		String password = properties.getProperty(HAZELCAST_CLUSTER_PASSWORD);
		if (null == password) {
			return;
		}
		
		// Name and password are applied independently, so either may be set without the other.
		config.getGroupConfig().setPassword(password);
	}
	
	private static void configureClusterHost(Config config, Properties properties) throws IOException {
		// disable all interfaces
		config.getNetworkConfig().getInterfaces().clear();
		
		String host = properties.getProperty(HAZELCAST_HOST_IP);
		if (null == host) {
			// Without host.ip, the address found by getAddress is used.
			host = getAddress().getHostAddress();
		}
		
		log.debug("Cluster host " + host);
		config.getNetworkConfig().getInterfaces().addInterface(host);
		// Enabling the interface list restricts Hazelcast to the single address just added.
		config.getNetworkConfig().getInterfaces().setEnabled(true);
	}
	
	private static void configureClusterDiscovery(Config config, Properties properties) {
		String discoveryType = properties.getProperty(HAZELCAST_DISCOVERY_TYPE);
		
		log.info("Hazelcast discovery type: " + discoveryType);
		
		// Matching ignores case, so "TCPIP" and "tcpip" both select TCP/IP. A null value, or any
		// other value such as "tcp", takes the multicast branch with a warning.
		if ("tcpip".equalsIgnoreCase(discoveryType)) {
			configureTcpIpDiscovery(config, properties);
		}
		else if ("multicast".equalsIgnoreCase(discoveryType)) {
			configureMulticastDiscovery(config, properties);
		}
		else {
			log.warn("Invalid cluster discovery type: " + discoveryType + ". Supported values are MULTICAST and TCPIP.");
			log.warn("Will use multicast discovery.");
			configureMulticastDiscovery(config, properties);
		}
	}
	
	private static void configureMulticastDiscovery(Config config, Properties properties) {
		log.info("Configuring multicast cluster discovery.");
		
    // Exactly one join mechanism is enabled here, and the other is switched off explicitly.
    config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(true);
    config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(false);
    
    String ip = properties.getProperty(HAZELCAST_MULTICAST_GROUP);
    if (null != ip) {
    	config.getNetworkConfig().getJoin().getMulticastConfig().setMulticastGroup(ip);
    	log.info("Cluster multicast group: " + ip);
    }
    
    String port = properties.getProperty(HAZELCAST_MULTICAST_PORT);
    if (null != port) {
    	// A non-numeric port makes parseInt throw NumberFormatException, which propagates out of
    	// create to the caller's catch block.
    	config.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(Integer.parseInt(port));
    	log.info("Cluster multicast port: " + port);
    }
	}


	
  private static void configureTcpIpDiscovery(Config config, Properties properties) {
    log.info("Configuring TCP/IP cluster discovery.");
    
    config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
    config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true);
    
    TcpIpConfig tcpip = config.getNetworkConfig().getJoin().getTcpIpConfig();
    String hosts = properties.getProperty(HAZELCAST_TCPIP_HOSTS);
    if(null != hosts) {
    	// Hosts may be separated by commas, semicolons or spaces, and empty tokens are skipped;
    	// "hostA, hostB;hostC" yields three members. A host that addMember rejects is logged, and
    	// the remaining hosts are still added.
    	StringTokenizer tokenizer = new StringTokenizer(hosts, ",; ");
    	while (tokenizer.hasMoreTokens()) {
    		String host = tokenizer.nextToken();
    		try {
    			log.info("Adding host: " + host);
    			tcpip.addMember(host);
    		} catch (Exception ex) {
    			log.error("Could not add host: " + host, ex);
    		}    			
    	}    					
    }
  }
  
	/**
	 * Walks interfaces and their addresses in the order the JVM reports them and returns the first
	 * IPv4 address that is not loopback, so on a host with several interfaces that order decides
	 * which address wins. getLocalHost is used only when no such address exists.
	 */
	private static InetAddress getAddress() throws IOException {
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			NetworkInterface ni = interfaces.nextElement();
			Enumeration<InetAddress> addresses = ni.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress address = addresses.nextElement();
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					return address;
				}
			}
		}
		
		return InetAddress.getLocalHost();
	}
	
	/**
	 * Although declared last, this static field is initialised when the class loads, before any
	 * create call can log.
	 */
	private static final Logger log = Logger.getLogger(HazelcastConfig.class);
}

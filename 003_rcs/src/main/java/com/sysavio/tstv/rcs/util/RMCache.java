package com.sysavio.tstv.rcs.util;

import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.EntryListener;
import com.hazelcast.core.IMap;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Local cache of the RM name & ip mapping, kept in sync with a map
 * shared across the cluster.
 */
public class RMCache implements EntryListener<String , String> {

	/**
	 * Every node's RMCache listens to this cluster map, so the name must be the same on all nodes.
	 */
	private final static String SHARED_RM_NAME_IP_MAP_NAME = "SHARED_RM_NAME_IP_MAP_NAME";
	/**
	 * Both local maps change only through entry events, never directly through addRm or removeRm.
	 * A lookup can therefore lag a write until its event arrives.
	 */
	private Map<String, String> name_ip_map = new ConcurrentHashMap<String,String>();
	private Map<String, String> ip_name_map = new ConcurrentHashMap<String,String>();
	
	private static volatile RMCache instance= null;
	
	public static RMCache getInstance(){
		if(instance != null){
			return instance;
		} else {
			synchronized(RMCache.class){
				if(instance == null){
					instance = new RMCache();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Adds the RM's name & ip mapping to the shared cluster map,
	 * resolving the ip when the RM address is a DNS name.
	 */
	public void addRm(Rm rm) throws UnknownHostException {
		// The key is the address exactly as configured. For a plain IP the key and value are
		// equal.
		String ip = rm.getIpAddress();
		String host = ip;
		if(!CommonUtils.isValidIPAddress(ip)) {
			ip = CommonUtils.getIPFromDNSName(host);
		}
		Cluster.getRcsDefaultInstance().getMap(SHARED_RM_NAME_IP_MAP_NAME).put(host, ip);
	}
	
	/**
	 * Removes the RM's mapping from the shared cluster map.
	 * @param rm
	 */
	public void removeRm(Rm rm){
		// Removal uses the configured address, which is the same key addRm stores.
		Cluster.getRcsDefaultInstance().getMap(SHARED_RM_NAME_IP_MAP_NAME).remove(rm.getIpAddress());
	}
	
	/**
	 * Returns the IP Address for a DNS mapped IP or the passed-in 
	 * DNS name if one does not exist.
	 * @param dnsMappedNameorIP
	 */
	public String getMappedIPAddress(String dnsMappedNameorIP) {
		// An unknown name is returned unchanged.
		String ret = name_ip_map.get(dnsMappedNameorIP);
		if(ret == null){
			return dnsMappedNameorIP;
		}
		return ret;
	}

	/**
	 * Returns the DNS name for a DNS mapped IP or the passed-in 
	 * IP if one does not exist.
	 * @param dnsMappedNameorIP
	 */
	public String getMappedDNSName(String dnsMappedNameorIP){
		String ret = ip_name_map.get(dnsMappedNameorIP);
		if(ret == null){
			return dnsMappedNameorIP;
		}
		return ret;
	}
	
	/**
	 * includeValue is true, so events carry values. ip_name_map needs them to add and remove by
	 * IP.
	 */
	private RMCache(){
		IMap<String,String> sharedMap = Cluster.getRcsDefaultInstance().getMap(SHARED_RM_NAME_IP_MAP_NAME);
		sharedMap.addEntryListener(this, true);
	}

	/**
	 * If two names resolve to one IP, ip_name_map keeps the name from the latest event.
	 */
	public void entryAdded(EntryEvent<String, String> event) {
		name_ip_map.put(event.getKey(), event.getValue());
		ip_name_map.put(event.getValue(), event.getKey());
		
	}

	@Override
	public void entryEvicted(EntryEvent<String, String> event) {
		name_ip_map.remove(event.getKey());
		ip_name_map.remove(event.getValue());
	}
	@Override
	public void entryRemoved(EntryEvent<String, String> event) {
		name_ip_map.remove(event.getKey());
		ip_name_map.remove(event.getValue());
	}

	@Override
	public void entryUpdated(EntryEvent<String, String> event) {
		String oldIp = event.getOldValue();
		if(oldIp != null && event.getKey().equals(ip_name_map.get(oldIp))){
			ip_name_map.remove(oldIp);
		}
		name_ip_map.put(event.getKey(), event.getValue());
		ip_name_map.put(event.getValue(), event.getKey());
	}
}

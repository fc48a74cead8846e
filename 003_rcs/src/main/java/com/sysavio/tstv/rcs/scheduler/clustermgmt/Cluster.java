/*
 * Static helpers answer cluster questions for the local node: which member owns a key's partition,
 * which member is local or listed first, and which member has a given socket address. Most of them
 * query the static default Hazelcast cluster. Only isRcsMaster uses the separate instance that
 * getRcsDefaultInstance creates on demand through ClusterConfiguration.joinNewCluster, which
 * stores it in the shared rcsDefaultInstance field.
 */
package com.sysavio.tstv.rcs.scheduler.clustermgmt;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import com.hazelcast.partition.Partition;

import java.net.InetSocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility methods for Hazelcast cluster management.
 */
public final class Cluster {
    private static final Log LOG = LogFactory.getLog(Cluster.class); 
	
    /**
     * Volatile so that the unlocked null check in getRcsDefaultInstance sees an instance published
     * by another thread; ClusterConfiguration.joinNewCluster writes it.
     */
    static volatile HazelcastInstance rcsDefaultInstance = null;
    
    public static ClusterConfiguration conf = new ClusterConfiguration();
    private static final String CLUSTER_FILEPATH = "/conf/rcs/properties";
    private static final String PROPERTIES_FILE = "rcsWebCluster.properties";
  
    /**
     * Double-checked lazy creation: once the field is set it is returned without locking;
     * otherwise the class lock lets one thread at a time run the join. If the field is still null
     * afterwards, null is returned and the next call tries again.
     */
    public static HazelcastInstance getRcsDefaultInstance() {
    	if(rcsDefaultInstance != null) {
    		return rcsDefaultInstance;
    	}
    	synchronized(Cluster.class) {
        if (rcsDefaultInstance  == null) {
        	try 
			{
				conf.joinNewCluster(CLUSTER_FILEPATH,PROPERTIES_FILE);
				return rcsDefaultInstance;
			}
			catch (Exception e) 
			{
				LOG.error("Unable to Join the RCS Web cluster", e);
			}
        }
       }
        return rcsDefaultInstance;
    }
    
	/**
	 * Checks if the local node is the owner of the partition of the specified key.
	 * 
	 * @param key
	 * @return true if local node is the owner, false otherwise
	 */
	public static boolean owner(Object key) {
		// The answer can change whenever members join or leave the cluster.
		return localMember().equals(getPartition(key).getOwner());
	}
	
	public static Partition getPartition(Object key) {
        return Hazelcast.getPartitionService().getPartition(key);
	}
	
	public static int getPartitionId(Object key) {
		return getPartition(key).getPartitionId();
	}
	
	public static String getMemberName(Object key) {
		return getPartition(key).getOwner().toString();
	}
	
	public static Member localMember() {
		return Hazelcast.getCluster().getLocalMember();
	}
	
	public static InetSocketAddress localAddress() {
		return localMember().getInetSocketAddress();
	}
	
	/**
	 * Returns the Member named by the specified address, or null if it's not 
	 * found.
	 * 
	 * @param address address of the member
	 * @return the member instance
	 */
	public static Member memberForAddress(InetSocketAddress address) {
		Member member = null;
		// Linear scan that stops at the first member whose socket address equals the argument; no
		// match leaves member null.
		for (Member cur: Hazelcast.getCluster().getMembers()) {
			if (cur.getInetSocketAddress().equals(address)) {
				member = cur;
				break;
			}
		}
		return member;
	}
	
	public static boolean memberForAddressExists(InetSocketAddress address) {
		return null != memberForAddress(address);
	}
	
	public static boolean isLocalMemberAddress(InetSocketAddress address) {
		return localMember().getInetSocketAddress().equals(address);
	}
	
	public static Member masterMember() {
		// The first entry of the member set counts as master; isMaster and isRcsMaster apply the
		// same rule.
		return Hazelcast.getCluster().getMembers().iterator().next();
	}
	
  public static boolean isMaster() 
  {
    return masterMember().equals(localMember());
    
  }
  
  public static boolean isRcsMaster() 
  {
	    // Applies the isMaster rule to the RCS instance; the first call here may trigger the
	    // cluster join.
	    return getRcsDefaultInstance().getCluster().getMembers().iterator().next().equals(getRcsDefaultInstance().getCluster().getLocalMember());
	    
  }
  public static boolean isMember(Member member) {
  	return Hazelcast.getCluster().getMembers().contains(member);
  }
 
	public static long generateId(String type) {
		// Each type name has its own cluster-wide id generator.
		return Hazelcast.getIdGenerator(type).newId();
	}

}

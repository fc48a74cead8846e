/*
 * Logs each member that joins or leaves the cluster it is registered with, and interrupts the
 * threads in RecRequestQueueSystem.threadGroup on every membership change.
 */
package com.sysavio.tstv.rcs.scheduler.clustermgmt;

import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.sysavio.tstv.rcs.recqueue.RecRequestQueueSystem;

import org.apache.log4j.Logger;

public class NodeMembershipListener implements MembershipListener {
    private static final Logger log = Logger.getLogger(NodeMembershipListener.class);
    
    @Override
    public void memberAdded(MembershipEvent evt) {
        log.info("Member added event received. Member info: " + evt.getMember().getInetSocketAddress());
        // ThreadGroup.interrupt interrupts every thread in the group and in its subgroups.
        RecRequestQueueSystem.threadGroup.interrupt();
    }

    @Override
    public void memberRemoved(MembershipEvent evt) {
        log.info("Member removed event received. Member info: " + evt.getMember().getInetSocketAddress());
        RecRequestQueueSystem.threadGroup.interrupt();
    }

}

/*
 * Membership listener that only logs the address of each member that joins or leaves; unlike
 * NodeMembershipListener, it interrupts no threads.
 */
package com.sysavio.tstv.rcs.scheduler.clustermgmt;

import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import org.apache.log4j.Logger;

public class RCSWebNodeMembershipListener implements MembershipListener {
    /**
     * Its messages are logged under the NodeMembershipListener category.
     */
    private static final Logger log = Logger.getLogger(NodeMembershipListener.class);
    
    @Override
    public void memberAdded(MembershipEvent evt) {
        log.info("Member added event received. Member info: " + evt.getMember().getInetSocketAddress());
    }

    @Override
    public void memberRemoved(MembershipEvent evt) {
        log.info("Member removed event received. Member info: " + evt.getMember().getInetSocketAddress());
    }

}

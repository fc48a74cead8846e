/*
 * Hazelcast map listener that, on any entry add, update, removal or eviction, starts a thread
 * named after the event kind to reload ConfigSettingCache from a fresh Hibernate session opened as
 * the system user.
 */
package com.sysavio.tstv.rcs.util;

import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.EntryListener;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;

public class ClusterConfigSetting implements EntryListener<String, String>, Runnable {

    Thread t = null;
    private String siteName = "";
 
    public void entryAdded(EntryEvent<String, String> event) {
        createNewThread(event,"Entry Added");
    }

    public void entryEvicted(EntryEvent<String, String> event) {
        createNewThread(event,"Entry Evicted");
    }

    public void entryRemoved(EntryEvent<String, String> event) {
        createNewThread(event,"Entry Removed");
    }

    public void entryUpdated(EntryEvent<String, String> event) {
        createNewThread(event,"Entry Updated");
    }
    
    /**
     * t and siteName are instance fields overwritten by every event, so with overlapping events
     * they hold only the latest values.
     */
    private void createNewThread(EntryEvent<String, String> event,String threadName){
        t = new Thread(this, threadName);
        siteName = event.getValue();
        t.start();
    }

	@Override
	public void run() {
		// Runs on the new thread, so the listener callback returns without waiting for the reload.
		ConfigSettingCache.initialize(RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession(RCSConstants.SYSTEM_USER));
	}
}

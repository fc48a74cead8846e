/*
 * Runs an EPG synchronization for the given file by handing its name to a new EPGSynchronizer on
 * each call.
 */
package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.epg.sync.EPGSynchronizer;

public class EPGHelper extends BaseHelper {
	
	public void synchronize(String epgFileName, boolean parentHasLock)  throws Exception {
		
		
		EPGSynchronizer epgSync = new EPGSynchronizer();
		
		epgSync.run(epgFileName, false);
		
	}

}

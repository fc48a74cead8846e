package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;

/**
 * Runs the rights pass and then the rules pass under the recordables/recordings resource lock:
 * the rights pass finds and updates the recordables and auto approves for auto-approve rights,
 * the rules pass auto approves the recordables matched by the active auto-approve rules.
 */
public class RightsAndRulesHelper extends BaseHelper {

	public RightsAndRulesHelper() {
		super();
	}

	/**
	 * @param parentHasLock
	 *            true when the caller already holds the recordables/recordings lock; then no lock
	 *            is acquired or released here
	 * @param timeForTrylock
	 *            seconds to wait for the lock when it is not available
	 * @throws RCSException
	 * @throws LockNotObtainedException
	 */
	public void processRightsAndRules(boolean parentHasLock, int timeForTrylock) throws RCSException, LockNotObtainedException {
		boolean isLocked = false;
		try {
			if (!parentHasLock) {
				isLocked = acquireRecordablesRecordingsResourceLock(timeForTrylock);
			}
			// The rules pass runs on the recordables that the rights pass has just brought up to
			// date, so the order matters.
			getHelperFactory().getRightsHelper().processRights();
			getHelperFactory().getRecordingRulesHelper().processRules();
		} finally {
			if (isLocked) {
				releaseRecordablesRecordingsResourceLock();
			}
		}
	}
}

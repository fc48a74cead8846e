package com.sysavio.tstv.rcs.user;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dto.RmSummary;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.user.ui.UiUser;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the RCS user behind a login name. The login and the roles are the container's; the user
 * id is the user_ext row of that name, and the RMs the user may access are the user's user_rm_map
 * rows.
 */
public class UserServiceImpl {

	private static final Log Log = LogFactory.getLog(UserServiceImpl.class);

	public UserServiceImpl() {
	}

	/**
	 * @param userName the login name (the principal's name)
	 * @throws RCSException when no user has this name
	 */
	public UiUser getUser(String userName) throws RCSException {
		RCSDaoFactory daoFactory = RCSDaoFactory.getDaoFactory();
		Long userId = daoFactory.getUserExtDao().getUserIdByName(userName);
		if (userId == null) {
			throw new RCSException("No RCS user is named '" + userName + "'");
		}
		List<RmSummary> rmSummaryList = daoFactory.getUserRmMapDao().getRmSummaryList(userId);
		Log.debug("User '" + userName + "' (" + userId + ") may access " + rmSummaryList.size() + " RMs");
		return new UiUser(userId, userName, rmSummaryList);
	}
}

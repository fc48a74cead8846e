package com.sysavio.tstv.rcs.user;

import com.sysavio.tstv.rcs.dto.RmSummary;
import com.sysavio.tstv.rcs.form.RmOptionItemVO;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.UserExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps, for each user, the RMs the user may access (the ARMs). The request processor sets a
 * user's list on every request from the user's user_rm_map rows; the RM pages keep the lists in
 * step when an RM is added, renamed or removed.
 */
public class UserArmPlugIn {

	/** The accessible RMs of each user, keyed by user id */
	private static final Map<Long, List<RmSummary>> userArms = new HashMap<Long, List<RmSummary>>();

	public static synchronized void setARMs(Long userId, List<RmSummary> rmSummaryList) {
		userArms.put(userId, new ArrayList<RmSummary>(rmSummaryList));
	}

	/**
	 * Adds the RM to the user's list unless it is there already.
	 */
	public static synchronized void AddRmToUsersCache(Long userId, RmSummary rmSummary) {
		List<RmSummary> arms = userArms.get(userId);
		if (arms == null) {
			arms = new ArrayList<RmSummary>();
			userArms.put(userId, arms);
		}
		if (!contains(arms, rmSummary.getRmId())) {
			arms.add(rmSummary);
		}
	}

	public static synchronized boolean rmAccessible(Long userId, long rmId) {
		return contains(getARMs(userId), rmId);
	}

	/**
	 * @param rmlist RM ids separated by commas, e.g. "3,7"
	 * @return true when the user may access every RM of the list
	 */
	public static synchronized boolean allTheseRmsAreAccessible(Long userId, String rmlist) {
		List<RmSummary> arms = getARMs(userId);
		for (String rmId : StringUtils.split(rmlist, ',')) {
			if (StringUtils.isNotBlank(rmId) && !contains(arms, Long.parseLong(rmId.trim()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells whether the user has access to all RMs (user_ext.all_rm_access).
	 */
	public static boolean allRmsAreAccessible(Long userId) {
		UserExt userExt = RCSHelperFactory.getHelperFactory().getUserExtHelper().getUserExt(userId);
		return userExt != null && userExt.isAllRmAccess();
	}

	/**
	 * Returns the RMs of the list the user may access, in list order.
	 */
	public static synchronized List<Rm> filterUserARMs(long userId, List<Rm> rms) {
		List<RmSummary> arms = getARMs(userId);
		List<Rm> userRms = new ArrayList<Rm>();
		for (Rm rm : rms) {
			if (contains(arms, rm.getRmId())) {
				userRms.add(rm);
			}
		}
		return userRms;
	}

	/**
	 * Returns the RMs the user may access as options of a drop-down list.
	 */
	public static synchronized List<RmOptionItemVO> getRmOptionItemList(long userId) {
		List<RmOptionItemVO> options = new ArrayList<RmOptionItemVO>();
		for (RmSummary arm : getARMs(userId)) {
			options.add(new RmOptionItemVO(arm.getRmId(), arm.getName()));
		}
		return options;
	}

	/**
	 * Renames the RM in the list of every user.
	 */
	public static synchronized void updateRmName(Long rmId, String name) {
		for (List<RmSummary> arms : userArms.values()) {
			for (int index = 0; index < arms.size(); index++) {
				if (rmId.equals(arms.get(index).getRmId())) {
					arms.set(index, new RmSummary(rmId, name));
				}
			}
		}
	}

	/**
	 * Removes the RM from the list of every user.
	 */
	public static synchronized void removeRmFromMaps(Long rmId) {
		for (List<RmSummary> arms : userArms.values()) {
			Iterator<RmSummary> armIterator = arms.iterator();
			while (armIterator.hasNext()) {
				if (rmId.equals(armIterator.next().getRmId())) {
					armIterator.remove();
				}
			}
		}
	}

	/**
	 * The user's list; empty when none was set.
	 */
	private static List<RmSummary> getARMs(Long userId) {
		List<RmSummary> arms = userArms.get(userId);
		return (arms == null) ? new ArrayList<RmSummary>(0) : arms;
	}

	private static boolean contains(List<RmSummary> arms, long rmId) {
		for (RmSummary arm : arms) {
			if (arm.getRmId().longValue() == rmId) {
				return true;
			}
		}
		return false;
	}
}

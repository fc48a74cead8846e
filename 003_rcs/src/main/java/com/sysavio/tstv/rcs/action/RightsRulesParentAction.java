package com.sysavio.tstv.rcs.action;

import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.RightsRulesParentForm;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.RCSConstants;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Base of the right and recording rule actions.
 */
public abstract class RightsRulesParentAction extends BaseDispatchAction {

	/**
	 * When the exception tells that the database resource was busy, saves the server busy error
	 * in the request and returns true.
	 */
	protected boolean addServerBusyErrorMessage(HttpServletRequest request, Exception ex) {
		ActionErrors errors = new ActionErrors();
		if (addServerBusyErrorMessage(request, ex, errors)) {
			saveErrors(request, errors);
			return true;
		}
		return false;
	}

	/**
	 * When an RM of the right or rule is offline, adds the message of the given key (the success
	 * message with its warning) and returns true; the caller then adds no plain success message.
	 */
	protected boolean addWarningActionMessage(RightsRulesParentForm form, ActionMessages actionMessages,
			String messageKey) throws RCSException {
		Long[] rmIds = form.getRmIds();
		if (rmIds.length == 0) {
			return false;
		}
		for (Rm rm : getHelperFactory().getRmHelper().getRmsListByIds(rmIds)) {
			if (getHelperFactory().getRmHelper().isRmOffline(rm)) {
				actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(messageKey));
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts the layout of the still image picker, used to choose a poster, on the request: rows
	 * and columns of thumbnails, and in the session the number of images on one page.
	 */
	protected void addStillImageAttributesToRequestNSession(HttpServletRequest request) {
		request.setAttribute(RCSConstants.StillImageList.IMAGE_ROWS,
				Integer.valueOf(RCSConstants.StillImageList.IMAGE_DISPLAY_ROWS));
		request.setAttribute(RCSConstants.StillImageList.IMAGE_COLUMNS,
				Integer.valueOf(RCSConstants.StillImageList.IMAGE_DISPLAY_COLUMNS));
		request.getSession().setAttribute(RCSConstants.StillImageList.MAX_IMAGES_ON_PAGE,
				Integer.valueOf(RCSConstants.StillImageList.MAX_RESULTS));
	}
}

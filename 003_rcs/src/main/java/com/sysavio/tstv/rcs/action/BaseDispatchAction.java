package com.sysavio.tstv.rcs.action;

import com.sysavio.tstv.rcs.form.RmOptionItemVO;
import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.user.UserArmPlugIn;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Base of the application's actions. Each action mapping names in its parameter the method it
 * runs, so one action class serves several mappings, and a form's validate can tell the mappings
 * apart by mapping.getParameter(). The method is public and takes the arguments of execute.
 */
public abstract class BaseDispatchAction extends Action {

	/**
	 * Runs the method the mapping's parameter names. An exception the method throws is passed on
	 * as it is.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Method method = getClass().getMethod(mapping.getParameter(), ActionMapping.class, ActionForm.class,
				HttpServletRequest.class, HttpServletResponse.class);
		try {
			return (ActionForward) method.invoke(this, mapping, form, request, response);
		}
		catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw (Error) cause;
		}
	}

	public RCSHelperFactory getHelperFactory() {
		return RCSHelperFactory.getHelperFactory();
	}

	public HibernateHelper getHibernateHelper() {
		return getHelperFactory().getHibernateHelper();
	}

	/**
	 * The id of the logged in user, kept in the session by the request processor. Throws when the
	 * session has none.
	 */
	protected Long getUserId(HttpServletRequest request) {
		return Long.valueOf((String) request.getSession().getAttribute("userid"));
	}

	/**
	 * The ids of the RMs the logged in user may access.
	 */
	protected List<Long> getUserRmIdList(HttpServletRequest request) {
		List<Long> rmIdList = new ArrayList<Long>();
		for (RmOptionItemVO rmOption : UserArmPlugIn.getRmOptionItemList(getUserId(request))) {
			rmIdList.add(rmOption.getId());
		}
		return rmIdList;
	}

	/**
	 * When the exception, or one of its causes, tells that the database resource was busy (the
	 * lock wait timed out), adds the server busy error to the errors and returns true.
	 */
	protected boolean addServerBusyErrorMessage(HttpServletRequest request, Exception ex, ActionErrors errors) {
		for (Throwable cause = ex; cause != null; cause = (cause.getCause() == cause) ? null : cause.getCause()) {
			String message = cause.getMessage();
			if (message != null && message.contains(RCSConstants.ORACLE_ERROR_CODE_FOR_RESOURCE_BUSY)) {
				errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("error.serverBusy"));
				return true;
			}
		}
		return false;
	}

	/**
	 * Rolls back the request's transaction and rethrows the exception, which the global exception
	 * handler of struts-config shows on the error page.
	 */
	protected void handleUnhandledConfigException(Exception e) throws Exception {
		getHibernateHelper().rollback();
		throw e;
	}
}

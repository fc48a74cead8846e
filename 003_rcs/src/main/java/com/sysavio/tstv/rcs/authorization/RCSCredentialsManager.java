/*
 * Answers role checks for a web user and keeps the HTTP session it was built with.
 * isConfigAuthorized asks isAuthorized about each configuration permission in turn, and
 * isAuthorized defers to the servlet request's user roles.
 */
package com.sysavio.tstv.rcs.authorization;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RCSCredentialsManager {

	private static final Log logger = LogFactory
			.getLog(RCSCredentialsManager.class);
	@SuppressWarnings("unused")
	private IAuthorizationService authorizationService = (IAuthorizationService) InjectionUtil
			.injectInstance("cms/AuthorizationService/local",
					IAuthorizationService.class);
	private HttpSession httpSession;

	public String getRelativePath() {
		return "service/loginService";
	}

	public Class<?> getServiceImplementation() {
		// Returns the runtime class, so an instance of a subclass reports the subclass.
		return (this.getClass());
	}

	public RCSCredentialsManager(HttpSession session) {
		this.setHttpSession(session);
	}

	public boolean isAuthorized(String modulePermission,
			HttpServletRequest request) {
		boolean inRole = false;
		// Any exception from the container is logged and treated as not in role, so callers get
		// false rather than an exception.
		try {
			inRole = request.isUserInRole(modulePermission);
		} catch (Exception e) {
			logger.info("ERROR CHECKING ISAUTHORIZED '" + modulePermission
					+ "'");
		}
		return inRole;
	}

	public boolean isConfigAuthorized(HttpServletRequest request) {
		String modulePerms[] = {
				"ConfigurationManagement_Create",
				"ConfigurationManagement_Modify" };
		// Holding either create or modify is enough, and the loop stops at the first match.
		for (String modulePerm : modulePerms) {
			if (isAuthorized(modulePerm, request)) {
				return true;
			}
		}
		return false;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	public void setHttpSession(HttpSession session) {
		httpSession = session;
	}

}

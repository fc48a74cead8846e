/*
 * Gates every Struts action request before it runs, letting two entry paths through unchecked and
 * checking every other request against the logged-in user. For a checked request it requires a
 * container principal and loads that user. It records the user's id and name in the session. It
 * checks the RCS online state and the user's configuration rights, then matches the mapping's
 * roles against the user's module permissions. Returning false after sending a 403 stops Struts
 * from running the action.
 */
package com.sysavio.tstv.rcs.action;

import com.sysavio.tstv.rcs.authorization.RCSCredentialsManager;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.LoginAttempts;
import com.sysavio.tstv.rcs.user.UserArmPlugIn;
import com.sysavio.tstv.rcs.user.UserServiceImpl;
import com.sysavio.tstv.rcs.user.ui.UiUser;

import java.io.IOException;
import java.security.Principal;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.tiles.TilesRequestProcessor;

/**
 * Secures the application HTTP calls. Allows to secure at function level.
 * 
 */
public class RCSRequestProcessor extends TilesRequestProcessor {

	
	// processRoles protects against the urls whose roles tag is specified in struts-config file
	@Override
	protected boolean processRoles(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping)
			throws ServletException {

		// The full URL, with the query string added, is built only for the debug log line below.
		String url = request.getRequestURI();
		String query = request.getQueryString();
		if (query != null) {
			url = url + "?" + query;
		}

		log.debug("url = " + url);

		// Don't do anything when the path is /login.do or /index.jsp
		String path = request.getRequestURI();
		// The comparison uses the raw request URI, which includes the context path and no query
		// string, so only these two exact paths skip the checks.
		if (!(path.equals("/RCS/login.do") || path.equals("/RCS/index.jsp"))) {
			// get the logged user

			
			Principal principal = request.getUserPrincipal();
			if (principal == null) {
				log.warn("User is not logged in");
				// denyAccess has already written a 403 response, and the false return tells Struts
				// not to go on to the action.
				return denyAccess(response);
			}

			RCSCredentialsManager rcsCredentialsMgr = new RCSCredentialsManager(request.getSession());			
			UiUser user = null;
			LoginAttempts loginAttempts = null;

			UserServiceImpl userService = new UserServiceImpl();
			try {
				// Any failure while loading the user, including a null user that fails on getId
				// below, lands in the catch and yields a 403.
				user = userService.getUser(principal.toString());		
				
				// The id is stored as a String. Other actions read it back and parse it with
				// Long.parseLong.
				request.getSession().setAttribute("userid", String.valueOf(user.getId()));
				request.getSession().setAttribute("username", principal.toString());
				boolean configNotAuthorized = false;
				
				// When RCS is not online, only users authorized for configuration may proceed.
				if(!RCSHelperFactory.getHelperFactory().getConfigSettingHelper().isRCSOnline() && !rcsCredentialsMgr.isConfigAuthorized(request)){
					configNotAuthorized = true;
					//As setting flag to true to show logout message in that case we need to remove username from session.
					request.getSession().removeAttribute("username");
					ActionErrors actionErrors = new ActionErrors();
					ActionMessage message = new ActionMessage("rcs.error.operationalStateOffline");
					actionErrors.add(ActionErrors.GLOBAL_MESSAGE, message);
					request.setAttribute(Globals.ERROR_KEY, actionErrors);
				}	
				
				if(!configNotAuthorized) {
					// The user's ARM list is registered only when the offline configuration check
					// did not flag the request.
					UserArmPlugIn.setARMs(user.getId(), user.getRmSummaryList());
					
					log.info("Login successful for user: ''"+principal.toString()+"'");
				}
				
			} catch (Exception ue) {
				log
						.error("Unable to get user object for '"
								+ principal.toString() + "'");
				return denyAccess(response);
			}		
			
				
			// The roles attribute of the mapping holds comma-separated module permissions. A blank
			// value means any logged-in user may run the action.
			String pageModuleName = mapping.getRoles();
			if(StringUtils.isNotBlank(pageModuleName))
				return isAuthorized(request, pageModuleName);	
			return true;
				
		} else {
			log.debug("url is login, access denied or help path");
			return true;
		}
	}

	private boolean denyAccess(HttpServletResponse response) throws ServletException {
		try {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		} catch (IOException e) {
			throw new ServletException(e);
		}
		return false;
	}

	/**
	 * Spaces are removed and the list is split on commas, so "config, admin" gives
	 * ["config","admin"]. The method returns true as soon as the credentials manager accepts one
	 * entry, and returns false for null or when no entry matches.
	 */
	public boolean isAuthorized(HttpServletRequest request, String pageModuleName) {
		boolean inRole = false;
		if (pageModuleName != null) {
			pageModuleName = pageModuleName.replace(" ", "");
			String[] modulePerms = pageModuleName.split(",");
			RCSCredentialsManager rcsCredentialsMgr = new RCSCredentialsManager(request.getSession());
			for (String modulePerm : modulePerms) {
				if(rcsCredentialsMgr.isAuthorized(modulePerm, request)) {
					inRole = true;
					break;
				} else {
					if (inRole) {
						break;
					}
				}
			}
		}
		return inRole;
	}

	@Override
	protected ActionForward processActionPerform(HttpServletRequest request,
			HttpServletResponse response, Action action, ActionForm form,
			ActionMapping mapping) throws IOException, ServletException {

		// The forward from the standard processing is returned unchanged.
		ActionForward forward = super.processActionPerform(request, response, action, form, mapping);
		
		return forward;
	}
	
	/**
	 * Adds the unsupported-browser error once per request. If errors already exist and one has the
	 * same key, nothing is added. If there are no errors, a new collection is created and stored
	 * under the Struts error key.
	 */
	private void addUnsupportedBrowserError(HttpServletRequest request) {
		
		ActionMessage message = new ActionMessage("rcs.error.unsupportedBrowser");
		
		ActionErrors actionErrors = (ActionErrors)request.getAttribute(Globals.ERROR_KEY);
		
		if (actionErrors != null) {

			boolean messageFound = false;
			
			Iterator actionMessageIterator = actionErrors.get();
			while (actionMessageIterator.hasNext()) {
				Object obj = actionMessageIterator.next();
				
				// Entries that are not ActionMessage instances are skipped, so the key comparison
				// never fails on a cast.
				if (!(obj instanceof ActionMessage)) {
					continue;
				}
				
				ActionMessage errorMessage = (ActionMessage) obj;
				if (errorMessage.getKey().equals("rcs.error.unsupportedBrowser")) {
					messageFound = true;
					break;
				}
				
			}
			
			if (!messageFound) {
				actionErrors.add(ActionErrors.GLOBAL_MESSAGE, message);
			}
			
		} else {
			actionErrors = new ActionErrors();
			
			actionErrors.add(ActionErrors.GLOBAL_MESSAGE, message);
			request.setAttribute(Globals.ERROR_KEY, actionErrors);			
		}
		
	}
	
}

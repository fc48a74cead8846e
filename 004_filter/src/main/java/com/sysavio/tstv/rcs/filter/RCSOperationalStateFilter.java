/*
 * Gates requests by the RCS operational state, which is checked on every request. Online,
 * everything passes. Offline, "/Status" and "/ContractFile" get 403, while "/login.do" and
 * "/index.jsp" pass. Other .do and .jsp paths need an existing HTTP session with a username, a
 * configuration permission and a path on the offline allow list. Failing any of these adds a
 * Struts error message, invalidates the session when there is one, and forwards to index.jsp
 * instead of running the chain. Paths with other endings pass unchanged.
 */
package com.sysavio.tstv.rcs.filter;

import com.sysavio.tstv.rcs.authorization.RCSCredentialsManager;
import com.sysavio.tstv.rcs.exceptions.RCSOfflineException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.util.CommonUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.catalina.connector.RequestFacade;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;

public class RCSOperationalStateFilter implements Filter {

    private static final Log LOG = LogFactory.getLog(OpenHibernateSessionInViewFilter.class);
    
    /**
     * Servlet paths answered with 403 while offline; matched exactly against getServletPath().
     */
    private static final String[] PATH_TO_BE_FORBIDDEN = new String[]{
    	"/Status",
    	"/ContractFile"
    };
    
    /**
     * The only .do paths an authorized, logged-in user may reach while offline.
     */
    private static final String[] RESOURCE_PATH_ALLOWED_IN_OFFLINE = new String[]{
       	"/home.do",
       	"/showRcsConfig.do",
       	"/editRcs.do",
       	"/rcsConfig.do",
       	"/about.do",
       	"/logout.do"
    };
    
    public void init(FilterConfig config) throws ServletException {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
    	if (RCSHelperFactory.getHelperFactory().getConfigSettingHelper().isRCSOnline()) {
    		chain.doFilter(request, response);
    	}
    	else {
    		HttpServletRequest httpRequest = (HttpServletRequest)request;
    		HttpServletResponse httpResponse = (HttpServletResponse)response;
    		String servletPath = httpRequest.getServletPath();
    		if (ArrayUtils.contains(PATH_TO_BE_FORBIDDEN, servletPath)) {
    			httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, 
    				CommonUtils.getMessage("rcs.error.operationalStateOffline"));
    		}
    		else if (servletPath.equals("/login.do") || servletPath.equals("/index.jsp")) {
    			//pass
    			chain.doFilter(request, response);
    		}
    		else if (servletPath.endsWith(".do") || servletPath.endsWith(".jsp")) {
    			// forward to index.jsp
    	        RequestFacade rf = (RequestFacade)request;
    	        HttpSession session = null;
    	        String userName = null;
    	        try {
    	            session = rf.getSession(false);
    	            if (session == null) {
    	            	// With no session, the visitor is forwarded to index.jsp and the chain
    	            	// is not called.
    	            	addErrorMessage(httpRequest);
    	            	// A dispatcher path without a leading slash is resolved relative to the
    	            	// current request's path.
    	            	request.getRequestDispatcher("index.jsp").forward(request, response);
    	            	return;
    	            }
    	            userName = (String)session.getAttribute("username");
    	            // Evaluated left to right, so permissions are read only when a username
    	            // exists. A user holding ConfigurationManagement_Modify gets "/about.do", but
    	            // is refused "/home2.do" because it is not on the allow list.
    	            if (userName == null || 
    	            		 !isConfigAuthorized(httpRequest) ||
    	            		!ArrayUtils.contains(RESOURCE_PATH_ALLOWED_IN_OFFLINE, servletPath)) {
    	            	addErrorMessage(httpRequest);
   				        // The error is stored on the request, not the session, so it survives the
   				        // invalidation and reaches index.jsp.
   				        session.invalidate();
   				        request.getRequestDispatcher("index.jsp").forward(request, response);
   				        // The exception only leaves the try block; the matching catch prints it
   				        // and doFilter returns normally after the forward.
   				        throw new RCSOfflineException();
    	            }
    	            else {
    	            	chain.doFilter(request, response);
    	            }
    	        }catch (RCSOfflineException e) {
    	            e.printStackTrace();
    	        }catch (Throwable e) {
    	            e.printStackTrace();
    	            // Any other throwable, including failures from the chain, is printed and
    	            // propagated.
    	            throw e;
    	        }
    		}
    		else {
    			// in-applicable.
    			chain.doFilter(request, response);
    		}
    	}
    }
    
    /**
     * Appends to any ActionErrors already stored under Globals.ERROR_KEY rather than replacing
     * them, so earlier errors on the request are kept.
     */
    private void addErrorMessage(HttpServletRequest request) {
    	ActionMessage am = new ActionMessage("rcs.error.operationalStateOffline");
    	ActionErrors errors = (ActionErrors)request.getAttribute(Globals.ERROR_KEY);
    	if (errors != null) {
    		errors.add(ActionErrors.GLOBAL_MESSAGE,am);
    	}
    	else {
    		errors = new ActionErrors();
    		errors.add(ActionErrors.GLOBAL_MESSAGE,am);
    		request.setAttribute(Globals.ERROR_KEY,errors);
    	}
    }
    
    /**
     * True if the user holds either configuration permission. getSession() is only reached once a
     * session has been found, so no new one is created here.
     */
    private boolean isConfigAuthorized(HttpServletRequest request) {
    	String[] configPerms = new String[] {
    		"ConfigurationManagement_Create",
    		"ConfigurationManagement_Modify"
    	};
    	RCSCredentialsManager credMgr = new RCSCredentialsManager(request.getSession());
    	for (String perm : configPerms) {
    		if (credMgr.isAuthorized(perm))
    			return true;
    	}
    	return false;
    }
}

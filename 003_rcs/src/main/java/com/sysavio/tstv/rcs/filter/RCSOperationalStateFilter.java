package com.sysavio.tstv.rcs.filter;

import com.sysavio.tstv.rcs.authorization.RCSCredentialsManager;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.util.CommonUtils;

import java.io.IOException;
import java.security.Principal;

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
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;

/**
 * Filter used to restrict RCS web UI access when RCS is in offline state.
 * 
 */
public class RCSOperationalStateFilter implements Filter {
    private static final Log LOG = LogFactory.getLog(RCSOperationalStateFilter.class);
    
    /**
     * Paths are matched exactly against getServletPath(). While offline they get 403 whether or
     * not anyone is logged in.
     */
    private static final String[] PATH_TO_BE_FORBIDDEN = { "/Status",
                                                           "/ContractFile" };
    
    /**
     * These paths pass while offline only for a logged-in user holding a configuration permission.
     */
    private static final String[] RESOURCE_PATH_ALLOWED_IN_OFFLINE = { "/home.do",
                                                                       "/showRcsConfig.do",
                                                                       "/editRcs.do",
                                                                       "/rcsConfig.do",
                                                                       "/about.do",
                                                                       "/logout.do"
                                                                     };
    
    public void init(FilterConfig filterConfig) throws ServletException {
    }
    
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Online state is read on every request. When online, every path goes straight through.
        boolean online = RCSHelperFactory.getHelperFactory().getConfigSettingHelper().isRCSOnline();
        if (online) {
            chain.doFilter(request, response);
        } else {
            // The casts assume an HTTP request and response.
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            
            String resourcePath = httpRequest.getServletPath();
            if (ArrayUtils.contains(PATH_TO_BE_FORBIDDEN, resourcePath)) {
                // This is a resource that must be forbidden due RCS Offline status
                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, CommonUtils.getMessage("rcs.error.operationalStateOffline"));
                return;
            } else if (resourcePath.equals("/login.do") || resourcePath.equals("/index.jsp")) {
                // In this case: just chain and go on.
                // This is because we need to pass through these actions to login to RCS

                chain.doFilter(request, response);

            } else if (resourcePath.endsWith(".do") || resourcePath.endsWith(".jsp")) {
                // This is a DO URL, so we must check if user has authorization to this resource
                RequestFacade facade = (RequestFacade) request;

                // The request must be Tomcat's own RequestFacade here; a wrapped request fails the
                // cast above, outside the try.
                HttpSession session = null;
                String user = null;

                try {
                    // getSession(false) never creates a session; session stays null if none
                    // exists.
                    session = facade.getSession( false );
                    
                    Principal princ = facade.getUserPrincipal();
                    if (princ != null) {
                        user = princ.toString();

                        // Without a configuration permission, even allow-listed paths fall through
                        // to the not-authorized page.
                        if (isConfigAuthorized(httpRequest)) {
                            // This action has authorization and must be allowed.
                            
                            if (ArrayUtils.contains(RESOURCE_PATH_ALLOWED_IN_OFFLINE, resourcePath)) {
                                // This resource has been allowed to be accessed in offline too
                                chain.doFilter(request, response);
                                return;
                            }
                        }
                    }
                    
                    // With no principal, any session is invalidated and the filter returns. It
                    // writes nothing to the response and does not continue the chain.
                    if (princ == null) {
                        // User is definitely unauthorized. Clear things:
                        if (session != null) {
                            session.invalidate();
                        }
                        return;
                        
                    } else {
                        // User is authenticated but not authorized for the incoming resource.
                        // We forward to the not authorized page:
                        request.getRequestDispatcher( "/common/notAuthorized.jsp" ).forward( request, response );
                    }
                    
                } catch ( Throwable t ) {
                    // Any failure here, including one thrown by the forward or by later filters,
                    // is printed and passed on to the container.
                    t.printStackTrace();
                    throw t;
                }

            } else {
                // Otherwise, just continue chain
                chain.doFilter(request, response);
                return;
            }
        }
    }

    public void destroy() {
    }
    
    /**
     * Adds a warning message to be shown in web UI.
     * 
     * Not used anymore.
     * 
     * @param request 
     */

    private void addErrorMessage(HttpServletRequest request) {
        ActionMessage message = new ActionMessage("rcs.error.operationalStateOffline");
        
        
        ActionErrors actionErrors = (ActionErrors)request.getAttribute( "org.apache.struts.action.ERROR" );
        if ( actionErrors != null ) {
            actionErrors.add( ActionErrors.GLOBAL_MESSAGE, message );
        } else {
            actionErrors = new ActionErrors();
            actionErrors.add( ActionErrors.GLOBAL_MESSAGE, message );
            request.setAttribute( "org.apache.struts.action.ERROR", actionErrors );
        }
    }
    
    /**
     * Checks if CW configuration actions are authorized for the current user.
     * 
     * It is not picked OOTB from CW authorization due filters' chain structure, so it is checked here.
     * 
     * @param request current user request
     * 
     * @return <code>true</code> if any of 'ConfigurationManagement_Create' and 'ConfigurationManagement_Modify' 
     * has authorization granted for the current user session.
     * 
     * <code>false</code> otherwise.
     */
    private boolean isConfigAuthorized(HttpServletRequest request) {
        // It is not picked OOTB from CW authorization due filters' chain structure 
        // (it does not have been authorized yet since this filter is before CW ones), so it is checked here.
        
        boolean result = false;
        
        String[] modulePerms = { "ConfigurationManagement_Create",
                                 "ConfigurationManagement_Modify" };
        
        // request.getSession() creates a session when none exists.
        RCSCredentialsManager credentialsMgr = new RCSCredentialsManager( request.getSession() );

        for (String modulePerm : modulePerms) {
            // Either permission is enough; the loop stops at the first one granted.
            if ( credentialsMgr.isAuthorized( modulePerm, request ) ) {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
}

/*
 * Gates every request on the RCS operational state reported by the config-setting helper, and when
 * the RCS is online it passes requests straight down the chain. When it is offline, doFilter sorts
 * the servlet path into four cases. Status paths get a 403 and the login entry points pass
 * through. Paths ending in .do or .jsp are checked against the principal and configuration rights,
 * and all other paths pass through. Only a signed-in user holding a configuration-management
 * permission reaches the offline page list, and other signed-in users are forwarded to a
 * not-authorized page.
 */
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
 * This class checks whether the RCS is online. If it is not online, it forbids
 * the status resources, lets users with configuration rights reach the
 * configuration pages and forwards other users to a not authorized page.
 * 
 */
public class RCSOperationalStateFilter implements Filter
{
    private static final Log LOG = LogFactory.getLog(RCSOperationalStateFilter.class);
    /**
     * Compared by exact equality with the servlet path while offline, and a match ends the request
     * with 403 and the offline message.
     */
    private static final String[] PATH_TO_BE_FORBIDDEN = new String[]{"/Status","/ContractFile"};
    /**
     * Exact servlet paths a configuration-authorized user may still open while offline.
     * getServletPath excludes the query string, so "/home.do?x=1" still matches "/home.do".
     */
    private static final String[] RESOURCE_PATH_ALLOWED_IN_OFFLINE = new String[]{
        "/home.do","/showRcsConfig.do","/editRcs.do","/rcsConfig.do","/about.do","/logout.do"};
    public void init(FilterConfig filterConfig) throws ServletException
    {
    }

    public void destroy()
    {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException
    {
        if (RCSHelperFactory.getHelperFactory().getConfigSettingHelper().isRCSOnline())
        {
            filterChain.doFilter(request, response);
        }
        else
        {
            HttpServletRequest httpRequest = (HttpServletRequest)request;
            HttpServletResponse httpResponse = (HttpServletResponse)response;
            String resourcePath = httpRequest.getServletPath();
            if (ArrayUtils.contains(PATH_TO_BE_FORBIDDEN, resourcePath))
            {
                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN,
                        CommonUtils.getMessage("rcs.error.operationalStateOffline"));
                return;
            }

            // Checked before the .do/.jsp branch, which would otherwise end an anonymous request
            // to "/login.do". Without this check nobody could sign in while offline.
            if (resourcePath.equals("/login.do") || resourcePath.equals("/index.jsp"))
            {
                filterChain.doFilter(request, response);
                return;
            }

            if (resourcePath.endsWith(".do") || resourcePath.endsWith(".jsp"))
            {
                RequestFacade requestFacade = (RequestFacade)request;
                HttpSession httpSession = null;
                String username = null;
                try
                {
                    // Passing false means no session is created here just to be invalidated below.
                    httpSession = requestFacade.getSession(false);
                    Principal p = requestFacade.getUserPrincipal();
                    if (p != null)
                    {
                        username = p.toString();
                        // Both conditions must hold. A config-authorized user on "/editRcs.do"
                        // passes, but the same user on any .do path outside the list falls through
                        // to the forward below.
                        if (isConfigAuthorized(httpRequest) &&
                                ArrayUtils.contains(RESOURCE_PATH_ALLOWED_IN_OFFLINE, resourcePath))
                        {
                            filterChain.doFilter(request, response);
                            return;
                        }
                    }

                    // With no principal, any existing session is invalidated and the request ends
                    // without the chain or a forward, so this filter writes nothing to the
                    // response.
                    if (p == null)
                    {
                        if (httpSession != null)
                        {
                            httpSession.invalidate();
                        }
                        return;
                    }
                    else
                    {
                        // Reached by signed-in users who lack configuration rights or who ask for
                        // a page outside the offline list.
                        request.getRequestDispatcher("/common/notAuthorized.jsp").forward(request, response);
                    }
                }
                catch (Throwable e)
                {
                    // Failures while forwarding or checking rights are logged and answered with an
                    // error status, and the request ends without reaching the chain.
                    LOG.error("Offline request handling failed for " + resourcePath, e);
                    // sendError on a committed response throws IllegalStateException, so the 500
                    // is only sent if the forward had not already committed output.
                    if (!httpResponse.isCommitted())
                    {
                        httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                }
                return;
            }
            // Paths that are neither forbidden nor .do/.jsp, such as images or stylesheets, pass
            // through even while offline.
            filterChain.doFilter(request, response);
            return;
        }
    }

    private void addErrorMessage(HttpServletRequest request)
    {
        ActionMessage message = new ActionMessage("rcs.error.operationalStateOffline");
        ActionErrors actionErrors = (ActionErrors)request.getAttribute("org.apache.struts.action.ERROR");
        if (actionErrors != null)
        {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, message);
        }
        else
        {
            actionErrors = new ActionErrors();
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, message);
            request.setAttribute("org.apache.struts.action.ERROR", actionErrors);
        }
    }

    private boolean isConfigAuthorized(HttpServletRequest request)
    {
        // Either permission is enough. The loop returns true at the first granted one and returns
        // false only when neither is granted.
        String[] modulePerms = new String[] {"ConfigurationManagement_Create", "ConfigurationManagement_Modify"};

        // request.getSession() creates a session when none exists, so the credentials manager
        // always receives one.
        RCSCredentialsManager credentialsMgr = new RCSCredentialsManager(request.getSession());
        for (String modulePerm : modulePerms)
        {
            if (credentialsMgr.isAuthorized(modulePerm))
            {
                return true;
            }
        }
        return false;
    }
}

package com.sysavio.tstv.rcs.filter;

import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.catalina.connector.RequestFacade;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This filter opens a Hibernate Session and TX before passing the processing down the
 * filter chain and commits and closes the Session and TX when the processing comes
 * back.
 *
 */
public class OpenHibernateSessionInViewFilter implements Filter
{
    private static final Log LOG = LogFactory.getLog(OpenHibernateSessionInViewFilter.class);

    public void init(FilterConfig filterConfig) throws ServletException
    {
    }

    public void destroy()
    {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException
    {
        // This must run before any request parameter is read, or the encoding has no effect. The
        // content type becomes the default for every response unless later code overrides it.
        servletRequest.setCharacterEncoding("UTF-8");
        servletResponse.setContentType("text/html;charset=UTF-8");

        // The cast requires a Tomcat RequestFacade. Any other request type throws
        // ClassCastException before a session is opened.
        RequestFacade httpRequest = (RequestFacade)servletRequest;
        HttpSession httpSession = null;
        try
        {
            httpSession = httpRequest.getSession(false);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        String username = null;
        if (httpSession != null)
        {
            username = (String)httpSession.getAttribute("username");
        }

        // The username used for the session is the principal's toString(), else the HTTP
        // session's username, or RCSConstants.SYSTEM_USER when neither is present.
        java.security.Principal p = httpRequest.getUserPrincipal();
        if (p != null)
        {
            username = p.toString();
        }
        if (p == null && username == null)
        {
            username = RCSConstants.SYSTEM_USER;
        }
        Session hibernateSession = null;

        hibernateSession = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession(username);
        hibernateSession.beginTransaction();
        try
        {
            filterChain.doFilter(servletRequest, servletResponse);
            if (hibernateSession.isOpen())
            {
                Transaction transaction = hibernateSession.getTransaction();
                if (transaction.isActive())
                {
                    transaction.commit();
                    hibernateSession.flush();
                }
                hibernateSession.close();
                // Nulling marks the session as already closed, so the catch and finally blocks
                // leave it alone.
                hibernateSession = null;
            }
        } catch (Throwable exp) {
            // This is reached for failures from the chain and from commit, flush or close. The
            // error is logged and rethrown as a ServletException, so the container sees the
            // failure.
            if (hibernateSession != null)
            {
                hibernateSession.getTransaction().rollback();
                hibernateSession.close();
            }
            LOG.fatal("Error while committing transaction", exp);
            throw new ServletException("Error while committing transaction", exp);
        }
        finally
        {
            // Last guard: a session still open here, for example when the rollback in the catch
            // block threw before close, is rolled back if active and then closed.
            if (hibernateSession != null && hibernateSession.isOpen())
            {
                Transaction transaction = hibernateSession.getTransaction();
                if (transaction.isActive())
                {
                    transaction.rollback();
                }
                hibernateSession.close();
            }
            hibernateSession = null;
        }
    }
}

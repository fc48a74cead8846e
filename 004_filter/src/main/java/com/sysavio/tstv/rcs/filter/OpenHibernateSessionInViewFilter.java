/*
 * Wraps each request in a Hibernate session and transaction opened for the logged-in user, or for
 * RCSConstants.SYSTEM_USER when there is no HTTP session or no "username" attribute. The
 * transaction begins before the rest of the filter chain runs. If the session is still open
 * afterwards, any still-active transaction is committed and the session closed. Any throwable
 * leads to a rollback and close, is logged and is rethrown. The finally block closes whatever
 * session is still open.
 */
package com.sysavio.tstv.rcs.filter;

import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.io.IOException;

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
 * Simple Filter implementation that opens a new session for every request.
 * 
 */
public class OpenHibernateSessionInViewFilter implements Filter {

    private static final Log LOG = LogFactory.getLog(OpenHibernateSessionInViewFilter.class);

    public void init(FilterConfig config) throws ServletException {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Setting the character encoding only affects body decoding if it happens before anything
        // downstream reads a parameter.
        request.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");
        // Any request that is not a Tomcat RequestFacade fails this cast before a Hibernate
        // session is opened.
        RequestFacade rf = (RequestFacade)request;
        HttpSession session = null;
        try {
            // Passing false returns null instead of creating an HTTP session, so requests without
            // a session stay without one.
            session = rf.getSession(false);
        }catch (Throwable e) {
            e.printStackTrace();
        }
        String userName = null;
        if (session != null) {
            userName = (String)session.getAttribute("username");
        }
        if (userName == null) {
            userName = RCSConstants.SYSTEM_USER;
        }
        //open session
        Session hibernateSession = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession(
            userName);
        // Downstream code runs inside this transaction and may commit or close it itself, which is
        // why the checks after the chain exist.
        hibernateSession.beginTransaction();
        try {
            //continue
            chain.doFilter(request, response);
            
            //commit
            if (hibernateSession.isOpen()) {
            	Transaction tx = hibernateSession.getTransaction();
            	if (tx.isActive()) {
            		tx.commit();
            		hibernateSession.flush();
            	}
                hibernateSession.close();
                // Nulling the reference tells the catch and finally blocks that cleanup is already
                // done.
                hibernateSession = null;
            }
        } catch (Throwable exp) {
            // Errors are logged and rethrown so the container can produce an error response.
            if (hibernateSession != null) {
                // Failures from the chain or from commit/flush arrive here; the transaction is
                // rolled back before the throwable is rethrown.
                hibernateSession.getTransaction().rollback();
                hibernateSession.close();
            }
            LOG.fatal("Error while committing transaction", exp);
            throw exp;
        } finally {
            //make sure session gets closed
            if (hibernateSession != null && hibernateSession.isOpen()) {
            	// Reached with an open session when, for example, the rollback in the catch block
            	// throws before close runs.
            	Transaction tx = hibernateSession.getTransaction();
            	if (tx.isActive()) {
            		tx.rollback();
            	}
                hibernateSession.close();
            }
            hibernateSession = null;
        }
    }
}

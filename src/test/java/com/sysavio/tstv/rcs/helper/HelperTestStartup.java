package com.sysavio.tstv.rcs.helper;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.hibernate.Session;

import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.ClusterTestSupport;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.HibernateSessionFactory;

/**
 * For tests that drive the helpers on the real database: resets the database and runs the steps of
 * RCSContextListener.contextInitialized that the helpers rest on (session factory, settings cache,
 * factories, ConfigReader.setupConfig), without a servlet container.
 */
public final class HelperTestStartup {

    private HelperTestStartup() {
    }

    /** Reloads schema rcs with its seed rows and initialises the application as startup does. */
    public static void start() throws Exception {
        // the helpers lock through the web cluster: on loopback, in a group of this JVM alone
        ClusterTestSupport.joinClusterOfThisJvm();
        DbTestSupport.startHibernate();
        Session session = HibernateSessionFactory.openNewSession();
        try {
            ConfigSettingCache.initialize(session);
            ConfigReader.setupConfig(servletContext(), session);
        } finally {
            HibernateSessionFactory.closeSession(session);
        }
    }

    /** A ServletContext that keeps its attributes and has no init parameters. */
    private static ServletContext servletContext() {
        final Map<String, Object> attributes = new HashMap<String, Object>();
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "setAttribute":
                        attributes.put((String) args[0], args[1]);
                        return null;
                    case "getAttribute":
                        return attributes.get(args[0]);
                    case "removeAttribute":
                        attributes.remove(args[0]);
                        return null;
                    default:
                        return null;
                    }
                });
    }
}

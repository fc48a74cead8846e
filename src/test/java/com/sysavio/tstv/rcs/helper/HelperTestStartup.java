package com.sysavio.tstv.rcs.helper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.hibernate.Session;

import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.HibernateSessionFactory;

/**
 * For tests that drive the helpers on the real database: resets the database and runs the steps of
 * RCSContextListener.contextInitialized that the helpers rest on (session factory, settings cache,
 * factories, ConfigReader.setupConfig), without a servlet container.
 */
public final class HelperTestStartup {

    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

    private HelperTestStartup() {
    }

    /** Reloads schema rcs with its seed rows and initialises the application as startup does. */
    public static void start() throws Exception {
        DbTestSupport.resetDatabase();
        if (System.getProperty(PRODUCT_DIR) == null) {
            // The configuration folder has no conf/rcs/properties/rcsWebCluster.properties, without
            // which the web cluster (LockUtils) would join by multicast on the first outside
            // interface: this one keeps it on loopback, in a group of this JVM alone.
            File properties = new File(Files.createTempDirectory("rcs-product").toFile(), "conf/rcs/properties");
            properties.mkdirs();
            Files.write(new File(properties, "rcsWebCluster.properties").toPath(), Arrays.asList("discovery.type=tcpip",
                    "tcpip.hosts=127.0.0.1", "host.ip=127.0.0.1", "cluster.name=rcsWebTest-" + ProcessHandle.current().pid()));
            System.setProperty(PRODUCT_DIR, properties.getParentFile().getParentFile().getParent());
        }
        if (HibernateSessionFactory.getSessionFactory() == null) {
            HibernateSessionFactory.buildSessionFactory();
        }
        Session session = HibernateSessionFactory.openNewSession();
        try {
            ConfigSettingCache.initialize(session);
            RCSDaoFactory.getDaoFactory().initialize();
            RCSHelperFactory.getHelperFactory().initialize();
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

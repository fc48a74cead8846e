package com.sysavio.tstv.rcs.scheduler.clustermgmt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * For tests that use the RCS web cluster (LockUtils, RMCache, the listener).
 */
public final class ClusterTestSupport {

    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

    private ClusterTestSupport() {
    }

    /**
     * Joins the web cluster, unless this JVM has, with the shipped rcsWebCluster.properties (on
     * loopback) under a group name of this JVM alone, so that it never joins the members of other
     * test runs on the machine.
     */
    public static void joinClusterOfThisJvm() throws Exception {
        if (Cluster.rcsDefaultInstance != null) {
            return;
        }
        Properties cluster = new Properties();
        try (InputStream in = new FileInputStream("003_rcs/src/main/config/conf/rcs/properties/rcsWebCluster.properties")) {
            cluster.load(in);
        }
        cluster.setProperty("cluster.name", cluster.getProperty("cluster.name") + "-" + ProcessHandle.current().pid());
        File productDir = Files.createTempDirectory("rcs-product").toFile();
        File folder = new File(productDir, "conf/rcs/properties");
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, "rcsWebCluster.properties"))) {
            cluster.store(out, null);
        }
        String shipped = System.getProperty(PRODUCT_DIR);
        System.setProperty(PRODUCT_DIR, productDir.getPath());
        try {
            Cluster.getRcsDefaultInstance();
        } finally {
            if (shipped == null) {
                System.clearProperty(PRODUCT_DIR);
            } else {
                System.setProperty(PRODUCT_DIR, shipped);
            }
        }
    }
}

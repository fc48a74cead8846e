/*
 * Loads a properties file from under the install folder, turns it into a Hazelcast configuration
 * with HazelcastConfig.create, and starts a node with it. create() goes through joinCluster, which
 * starts the static default Hazelcast instance and registers a listener chosen by file name.
 * joinNewCluster instead builds a separate instance, stores it in Cluster.rcsDefaultInstance and
 * registers RCSWebNodeMembershipListener on it. destroy() shuts down all Hazelcast instances in
 * the JVM.
 */
package com.sysavio.tstv.rcs.scheduler.clustermgmt;

import com.hazelcast.core.Hazelcast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

    public class ClusterConfiguration
    {
        private static final String INSTALL_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
        private static final Logger log = Logger.getLogger(ClusterConfiguration.class);
        
        /**
         * Errors raised during the join are logged inside joinCluster, not rethrown to the caller.
         */
        public void create(String FilePath, String Filename) throws Exception {
            joinCluster(FilePath,Filename);
        }
     
         /**
         * Cleans up state
         */
        public void destroy() {
            // shutdownAll stops all Hazelcast instances in this JVM, including one created by
            // joinNewCluster.
            leaveCluster();
        }
        
        /**
         * Reads init properties from file
         */
        private Properties readInitProperties(String FilePath, String Filename) 
        {
            Properties props = new Properties();
            InputStream is = null;
            // The install folder comes from a system property and falls back to a fixed default
            // when that property is unset or empty. FilePath is appended as is, so it must begin
            // with a separator; for example, the default folder plus "/conf/rcs/properties".
            String install_folder = System.getProperty(INSTALL_FOLDER_PROPERTY);
            if(install_folder == null || install_folder.isEmpty()){
            	// default install folder
            	install_folder = "/opt/sysavio/cms";
            }
            
            
            String propertiesFilePath = install_folder +  FilePath;
            try 
            {
            	File f = new File( propertiesFilePath, Filename );
                is = new FileInputStream( f );
                props.load( is );
                log.info("Properties loaded from filename :" + Filename);
               
            } 
            catch (IOException e) 
            {
                // A missing or unreadable file is only logged. The returned Properties is then
                // empty or partly filled, and HazelcastConfig.create uses its fallbacks, such as
                // multicast discovery.
                log.error("Can not load properties from " + propertiesFilePath, e);
            } 
            finally 
            {
                // Runs whether or not load succeeded; a failure while closing is logged and
                // ignored.
                if (is != null) 
                {
                    try 
                    {
                        is.close();
                    } 
                    catch (IOException e)
                    {
                        log.error("Can not close input stream for properties file " + Filename, e);
                    }
                }
            }
            return props;
        }  
      
         /**
         * Joins Hazelcast cluster
         */
        private void joinCluster(String FilePath, String Filename) 
        {
            
        	Properties props = readInitProperties(FilePath,Filename);
            
            try 
            {
            	log.info("Initializing Hazelcast...");
            	com.hazelcast.config.Config config = HazelcastConfig.create(props);
                try 
                {
                	// Hazelcast.init rejects a second initialisation of the default instance with
                	// IllegalStateException; that case is logged and the running instance is used.
                	Hazelcast.init(config);
                }
                catch(IllegalStateException e) 
                {
                    log.debug("Cluster is already active");
                }              
                
              
                com.hazelcast.core.Cluster cluster = Hazelcast.getCluster();
                // Only a file named exactly "rcsCluster.properties" gets NodeMembershipListener,
                // which interrupts queue threads. Any other name gets the listener that only logs.
                if(Filename.equals("rcsCluster.properties"))
                {
                	cluster.addMembershipListener(new NodeMembershipListener());
                }
                else
                {
                	cluster.addMembershipListener(new RCSWebNodeMembershipListener());
                }
               
                
                log.info("Hazelcast has been initialized.");
            } 
            catch (Exception e)
            {
                log.error("Can not join cluster", e);
            }
        }

        public void joinNewCluster(String FilePath, String Filename) 
        {
            
        	Properties props = readInitProperties(FilePath,Filename);
            
            try 
            {
            	log.info("Initializing Hazelcast...");
            	com.hazelcast.config.Config config = HazelcastConfig.create(props);
                try 
                {
                	// Creates a new instance separate from the static default one and publishes it
                	// to Cluster's shared field. Cluster.getRcsDefaultInstance calls this method
                	// while holding the Cluster class lock.
                	Cluster.rcsDefaultInstance = com.hazelcast.impl.FactoryImpl.newHazelcastInstanceProxy(config);
                }
                catch(IllegalStateException e) 
                {
                    log.debug("Cluster is already active");
                }              
                
                com.hazelcast.core.Cluster clusterTemp = Cluster.rcsDefaultInstance.getCluster();
                clusterTemp.addMembershipListener(new RCSWebNodeMembershipListener());
                
                log.info("Hazelcast has been initialized.");
            } 
            catch (Exception e)
            {
                log.error("Can not join cluster", e);
            }
        }
        

        /**
         * Leaves Hazelcast cluster
         */
        private void leaveCluster() 
        {
            log.info("Leaving Hazelcast cluster");
            Hazelcast.shutdownAll();
            log.info("Left Hazelcast cluster");
        }

    }

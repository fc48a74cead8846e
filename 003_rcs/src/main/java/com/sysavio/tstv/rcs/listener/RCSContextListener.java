package com.sysavio.tstv.rcs.listener;

import com.sysavio.tstv.rcs.async.LicenseVerifier;
import com.sysavio.tstv.rcs.async.RMStatusThread;
import com.sysavio.tstv.rcs.async.RecordingCleaner;
import com.sysavio.tstv.rcs.async.SiteSwitchOverHandler;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.log.async.LogManager;
import com.sysavio.tstv.rcs.model.ConfigSetting;
import com.sysavio.tstv.rcs.quartzjob.EpgDataDownloadManager;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;
import com.sysavio.tstv.rcs.util.ClusterConfigSetting;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.HibernateSessionFactory;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcsrminterface.message.license.LicenseReader;

import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * Servlet context listener that sets up the application on startup.
 * 
 */
public class RCSContextListener implements ServletContextListener
{
	  private static final Log LOG = LogFactory.getLog(RCSContextListener.class);

	/**
	 * Handle context shutdown event.
	 * 
	 * @param servletContextEvent
	 *            servletContext object
	 */
	public void contextDestroyed(ServletContextEvent servletContextEvent)
	{
		// LOG_MANAGER may be absent if startup failed before it was stored, hence the null check
		// before dispose.
		ServletContext servletContext = servletContextEvent.getServletContext();
		servletContext.removeAttribute("ALARM_LOGGER");
		servletContext.removeAttribute("ACTIVITY_LOGGER");
		servletContext.removeAttribute("LOGGER");

		LogManager logManager = (LogManager) servletContext.getAttribute("LOG_MANAGER");
		if (logManager != null)
		{
			logManager.dispose();
		}
		servletContext.removeAttribute("LOG_MANAGER");
	}

	/**
	 * Handle context initialization event. Method starts on server start-up to build hibernate session factory and
	 * other configuration settings.
	 * 
	 * @param servletContextEvent
	 *            servletContext object
	 */
	public void contextInitialized(ServletContextEvent servletContextEvent)
	{
		// build the session factory
		buildSessionFactory();
		// buildSessionFactory above must come first, since openNewSession below draws from that
		// factory.
		ServletContext servletContext = servletContextEvent.getServletContext();

		LogManager logManager = LogManager.getInstance();
		logManager.setLogDirectory(servletContext.getInitParameter("Log_Path"));
		servletContext.setAttribute("LOG_MANAGER", logManager);
		servletContext.setAttribute("LOGGER", LogManager.getLogger());
		servletContext.setAttribute("ACTIVITY_LOGGER", LogManager.getActivityLogger());
		servletContext.setAttribute("ALARM_LOGGER", LogManager.getAlarmLogger());

		String loglevel = servletContext.getInitParameter("Log_Level");
		// A missing Log_Level parameter defaults to "3".
		loglevel = loglevel == null ? "3" : loglevel;

		Session hibernateSession = null;

		try
		{
			// This one session is used only for startup. The finally block closes it whether
			// startup succeeds or throws.
			hibernateSession = HibernateSessionFactory.openNewSession();

			try
			{
				// A value such as "5" sets level 5. Anything non-numeric, including a value with
				// surrounding spaces, falls to the catch and gets level 3.
				LogManager.getLogger().setLogLevel(new Integer(loglevel));
			}
			catch (NumberFormatException e)
			{
				LOG.warn("logLevel is not set to a numeric value. Setting loglevel to TRACE (0)");
				LogManager.getLogger().setLogLevel(3);
			}

			// The settings cache must be loaded before initializeVersionInfo, which reads
			// ConfigSettingCache directly. Only this step's failure is wrapped, but later steps
			// are not caught either, so any of them also aborts startup.
			try
			{
				// load configuration settings cache
				initalizeSettings(hibernateSession);
			}
			catch (Exception exp)
			{
				// if loading configuration settings failed. do not startup the application.
				LOG.fatal(exp);

				// re-throw so that the application doesn't startup
				throw new RuntimeException(exp);
			}

			// setup the factories
			initalizeFactories();
			
			//clean-up old hanging right resource lock sessions
			RCSDaoFactory.getDaoFactory().getRightDao().killHangingResourceLockSession();

			// setup the constants on startup for future use
			addContextConstants(servletContext);
			// setup config
			ConfigReader.setupConfig(servletContext,hibernateSession);

			// start the maintenance window process
			initializeMaintenanceWindowProcess(servletContext);

			//starts the recording cleaner thread
			initalizeRecordingCleaner(servletContext);
			
			//starts RM maintenance status/event works
			initalizeRMStatusThread(servletContext);
			
			//starts the automatic site switch-over check
			initializeSiteSwitchOverHandler(servletContext);
			
			// reload the settings cache whenever a node of the cluster saves the RCS configuration
			Cluster.getRcsDefaultInstance().<String, String>getMap("rcsConfigChange").addEntryListener(new ClusterConfigSetting(), true);
			
			// Must follow ConfigReader.setupConfig, which puts RCS_VERSION_NUMBER into the config
			// map, and initalizeSettings, which fills the cache read here.
			initializeVersionInfo(servletContext);
			
			// Must stay inside the try, because the session it receives is closed in finally.
			initializeEntityMapping(servletContext,hibernateSession); 
			
			// initialize the license reader
            initializeLicenseReader(servletContext);
	
            // start the license verifier
            initializeLicenseVerifier(servletContext);
		}
		finally
		{
			if (hibernateSession != null)
				hibernateSession.close();
		}
	}
	
	private void initializeLicenseReader(ServletContext servletContext)
	{
		servletContext.setAttribute("licenseReader", new LicenseReader());
	}
	
	
	 /**
     * Starts the maintenance window process.
     * 
     * @param servletContext
     */
    private void initializeMaintenanceWindowProcess(ServletContext servletContext)
    {
        // operational state 2 turns off the EPG download maintenance mode
        ConfigSetting configSetting = RCSHelperFactory.getHelperFactory().getConfigSettingHelper().getConfigSetting("rcsOperationalState");
        // parseInt throws NumberFormatException for a non-numeric or null value, and a missing
        // setting gives NullPointerException. Either one aborts startup.
        int state =Integer.parseInt(configSetting.getValue());
        // Only state 2 switches EPG maintenance mode off. Any other state leaves it as the manager
        // already has it.
        if (  state == 2 ) {
               EpgDataDownloadManager mgr = EpgDataDownloadManager.getInstance();
               mgr.setMaintenaceMode(false);
          }
        
    	// The maintenance window is scheduled whatever the state is.
    	RCSHelperFactory.getHelperFactory().getMaintenanceWindowHelper().scheduleMaintenanceWindowProcess(servletContext,false);
    }

    private void initializeVersionInfo(ServletContext servletContext)
    {
        
        //Get the RCS_Version_Number from the properties file
        String rcsVersion = "Unknown";
        // "Unknown" is kept when the key is null or empty, e.g. when the configuration service
        // could not be reached.
        String rcsBuildVersion = ConfigReader.getConfigProperty("RCS_VERSION_NUMBER");
        if (rcsBuildVersion != null && !rcsBuildVersion.isEmpty())
        {
        	rcsVersion = rcsBuildVersion;
        }
        
        servletContext.setAttribute("rcsversion", rcsVersion);
        
        //Get the version number from DB
        ConfigSetting dbRCSVersion = ConfigSettingCache.getConfigSettingCache().getSetting("version");
        String version = "Unknown";
        // A missing setting and a null value both give "Unknown".
        if(dbRCSVersion!=null){
        	if (dbRCSVersion.getValue()!=null)
        	{
        		version = dbRCSVersion.getValue();
        	}
        }
        servletContext.setAttribute("version", version);
    }
    
    // starts the license verifier thread
	private void initializeLicenseVerifier(ServletContext servletContext) {
		
		LicenseVerifier licenseVerifier = new LicenseVerifier(servletContext);
		Thread licenseThread = new Thread(licenseVerifier);
		// The thread is stored in the context before start() so it can be looked up by that
		// attribute.
		servletContext.setAttribute("licenseVerifier", licenseThread);
		licenseThread.start();
	}

    /**
     * starts the RM status monitoring thread.  
     * 
     * @param servletContext
     */
    private void initalizeRMStatusThread(ServletContext servletContext)
    {
    	Thread rmStatusThread = new Thread(new RMStatusThread());
    	servletContext.setAttribute("RM_Status_Thread", rmStatusThread);
    	rmStatusThread.start();
    }
    
    /**
     * starts the site switch-over thread
     * 
     * @param servletContext
     */
    private void initializeSiteSwitchOverHandler(ServletContext servletContext)
    {
    	Thread switchOverThread = new Thread(new SiteSwitchOverHandler());
    	servletContext.setAttribute("Site_SwitchOver_Handler", switchOverThread);
    	switchOverThread.start();
    }
    
    /**
     * starts the recording cleaner thread
     * 
     * @param servletContext
     */
    private void initalizeRecordingCleaner(ServletContext servletContext)
    {
    	Thread cleanerThread = new Thread(new RecordingCleaner());
    	servletContext.setAttribute("Recording_Cleaner", cleanerThread);
    	cleanerThread.start();
    }
    
	/**
	 * initialize the entity mapping summary on startup
	 * 
	 * @param servletContext
	 */
    private void initializeEntityMapping(ServletContext servletContext,Session session)
    {
        // The summary is computed once from the startup session and stored as it is.
        servletContext.setAttribute("entityMappingSummary", RCSHelperFactory.getHelperFactory().getEntityMappingHelper().getDynamicTrialUseEntityMappingSummary(session));
    }
    
	/**
	 * Build session factory.
	 */
	private void buildSessionFactory()
	{
		HibernateSessionFactory.buildSessionFactory();
	}

	/**
	 * Load configuration settings from database.
	 * 
	 * @param hibernateSession
	 *            object of hibernate session.
	 * @throws HibernateException
	 * @throws SQLException
	 */
	private void initalizeSettings(Session hibernateSession) throws HibernateException, SQLException
	{
		ConfigSettingCache.initialize(hibernateSession);

		LOG.info("Config setting values are initialized.");
	}

	/**
	 * Initialize the DAO and Helper Factories.
	 */
	private void initalizeFactories()
	{
		// Must run before killHangingResourceLockSession and ConfigReader.setupConfig, which both
		// use the DAO factory.
		RCSDaoFactory.getDaoFactory().initialize();
		RCSHelperFactory.getHelperFactory().initialize();
	}

	/**
	 * Add constant values as servlet context attributes.
	 * 
	 * @param servletContext
	 *            servletContext
	 */
	private void addContextConstants(ServletContext servletContext)
	{
		// Generic Lists
		servletContext.setAttribute("priorityList", RCSConstants.ContextConstants.PRIORITY_LIST);
		servletContext.setAttribute("severityList", RCSConstants.ContextConstants.SEVERITY_LIST);

		// Hours, minutes, and seconds
		servletContext.setAttribute("ampm", RCSConstants.ContextConstants.AM_PM_LIST);
		servletContext.setAttribute("hours", RCSConstants.ContextConstants.HOURS_LIST);
		servletContext.setAttribute("hours24", RCSConstants.ContextConstants.HOURS24_LIST);
		// minutes and seconds share one list instance, as do the two with-empty-option attributes,
		// so a change to one shows in both.
		servletContext.setAttribute("minutes", RCSConstants.ContextConstants.MINUTES_SECONDS_LIST);
		servletContext.setAttribute("seconds", RCSConstants.ContextConstants.MINUTES_SECONDS_LIST);
		servletContext.setAttribute("hours24WithEmptyOption", RCSConstants.ContextConstants.HOURS24_WITH_EMPTY_OPTION_LIST);
		servletContext.setAttribute("minutesWithEmptyOption", RCSConstants.ContextConstants.MINUTES_SECONDS_WITH_EMPTY_OPTION_LIST);
		servletContext.setAttribute("secondsWithEmptyOption", RCSConstants.ContextConstants.MINUTES_SECONDS_WITH_EMPTY_OPTION_LIST);
		servletContext.setAttribute("minutesWithEmptyNonZeroOption", RCSConstants.ContextConstants.MINUTES_SECONDS_WITH_EMPTY_NON_ZERO_OPTION_LIST);

		// RCS Operational State
		servletContext.setAttribute("operationalState", RCSConstants.ContextConstants.OPERATIONAL_STATE_LIST);
		servletContext.setAttribute("rcsOperationalState", RCSConstants.ContextConstants.RCS_OPERATIONAL_STATE_LIST);

		// Recording
		servletContext.setAttribute("playbackRestiction", RCSConstants.ContextConstants.RESTRICTION_LIST);
		servletContext.setAttribute("recordingMode", RCSConstants.ContextConstants.RECORDING_MODE_LIST);
		servletContext.setAttribute("requestedState", RCSConstants.ContextConstants.REQUESTED_STATE_LIST);
		servletContext.setAttribute("dayOfWeek", RCSConstants.ContextConstants.DAY_OF_WEEK_LIST);
		servletContext.setAttribute("status", RCSConstants.ContextConstants.STATUS_LIST);
		servletContext.setAttribute("priorityList", RCSConstants.ContextConstants.PRIORITY_LIST);
		servletContext.setAttribute("allYesNo", RCSConstants.ContextConstants.ALL_YES_NO_LIST);
		servletContext.setAttribute("live", RCSConstants.ContextConstants.LIVE_YES_NO_LIST);
		servletContext.setAttribute("autoApprove", RCSConstants.ContextConstants.AUTO_APPROVE_LIST);
		servletContext.setAttribute("stateOptionList", RCSConstants.ContextConstants.STATE_LIST);
		servletContext.setAttribute("eventList", RCSConstants.ContextConstants.EVENT_LIST);

		// RM Specific
		servletContext.setAttribute("rmType", RCSConstants.ContextConstants.RM_TYPE_LIST);

		servletContext.setAttribute("channelLocation", RCSConstants.ContextConstants.CHANNEL_LOCATION_LIST);
		
		// Trial use entity mapping summary
		servletContext.setAttribute("trialUseFieldType", RCSConstants.ContextConstants.TRIAL_USE_FIELD_TYPE_LIST);

		servletContext.setAttribute("trialUseFieldAssetType", RCSConstants.ContextConstants.TRIAL_USE_FIELD_TYPE_ASSET_LIST);
		// program guide options 
		servletContext.setAttribute("pg12HoursKey", RCSConstants.ContextConstants.PROGRAM_GUIDE_12HOURS_LIST);
		servletContext.setAttribute("pg24HoursKey", RCSConstants.ContextConstants.PROGRAM_GUIDE_24HOURS_LIST);
		servletContext.setAttribute("pgSortBy", RCSConstants.ContextConstants.PROGRAM_GUIDE_SORY_BY_OPTION_LIST);
		servletContext.setAttribute("sortDirection", RCSConstants.ContextConstants.SORT_DIRECTION_OPTION_LIST);
		// accessible RM options
		servletContext.setAttribute("accessibleRmOptionList", RCSConstants.ContextConstants.ACCESSIBLE_RM_LIST);
	}
}

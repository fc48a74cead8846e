/*
 * Loads the web application's configuration at startup and serves it through static accessors.
 * setupConfig runs four steps in order. It caches metadata rows in the servlet context as option
 * lists, fills a shared map from a configuration-service property group and a version file, saves
 * the backend resource bundle to the database, and passes the SNMP property group to Messages.
 * getConfigProperty reads that shared map, so setupConfig must run first. getResourceProperty uses
 * the bundle loaded once when the class initializes.
 */
package com.sysavio.tstv.rcs.listener;

import com.ericsson.resource.security.SecurityAgent;
import com.ericsson.snmputils.Messages;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.model.MetadataConfig;
import com.sysavio.tstv.rcs.model.MetadataConfigId;
import com.sysavio.tstv.rcs.util.OptionItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ConfigReader 
{
	private static final Log logger = LogFactory.getLog(ConfigReader.class);
	private static final String APP_RESOURCE_FILE_NAME = "ApplicationResources";
	private static final String APP_RESOURCE_NAME = "properties/" + APP_RESOURCE_FILE_NAME;
	private static final String BACKEND_APP_RESOURCE_NAME = "properties/" + "BackendApplicationResources";

	private static final String CONFIG_PROPERY_DIR_NAME = "rcs/properties";
	
	private static final String VERSION_CONFIG_PROPERY_FILE_NAME = "RCSVersion.dat";
	private static final String RCS_WEB_CONFIG_PROPERTY_GROUP="com.ericsson.cms.tstv.rcsweb";
	private static final String RCS_SNMP_CONFIG_PROPERTY_GROUP="com.ericsson.cms.tstv.Snmp";
	
	/**
	 * Holds only the version file's contents; its RCS_VERSION_NUMBER entry is copied into
	 * configPropertyMap.
	 */
	private static Properties configPropertyFile;
	/**
	 * Replaced by the map returned from the configuration service, then extended with the version
	 * and decoded entries.
	 */
	private static Map<String,String> configPropertyMap;
	private static ResourceBundle appResourceBundle;

	
	private static IConfigurationService configService;
	
	
	static
	{
		//load the application resource file
		try
		{
			appResourceBundle = ResourceBundle.getBundle(APP_RESOURCE_NAME, Locale.getDefault());
		}
		catch (Exception e)
		{
			logger.fatal(APP_RESOURCE_FILE_NAME + ".properties is not loaded from " + APP_RESOURCE_NAME);
			// Falls back to the bare bundle name without the "properties/" prefix; if that also
			// fails, the exception escapes the static initializer and the class cannot be used.
			appResourceBundle = ResourceBundle.getBundle(APP_RESOURCE_FILE_NAME);
		}
	}
	
	
	/**
	 * Get the config property with the given property key.
	 * When the property is not found, null is returned.
	 * 
	 * @param propertyKey
	 *          the key to the property.
	 * @return the trimmed property value. 
	 */
	public static String getConfigProperty(String propertyKey)
	{
		// Returns null for an absent key; a present value is trimmed, so " 1.2 " becomes "1.2".
		String propertyValue = configPropertyMap.get(propertyKey);
		if (propertyValue != null)
		{
			propertyValue = propertyValue.trim();
		}
		
		return propertyValue;
	}
	
	/**
	 * The first two steps catch and log their own failures, so they cannot stop startup;
	 * exceptions from the bundle save and the SNMP step reach the caller.
	 */
	public static void setupConfig(ServletContext context,Session session)
	{
		initMetadataConfig(context, session);
		initConfigPropertyFile();
		initBackendAppResourceBundle();
		initSNMPMessageBunle();
	}
	
	
	public static void initBackendAppResourceBundle()
	{
		// Entries are saved under the default locale's language code, for example "en".
		ResourceBundle rbundle=ResourceBundle.getBundle(BACKEND_APP_RESOURCE_NAME, Locale.getDefault());
		//Adding the properties from the BackendApplicationResources file to the database 
		RCSDaoFactory.getDaoFactory().getMetadataConfigDao().saveBackendApplicationResources(rbundle, Locale.getDefault().getLanguage());
	}
	
	private static void initConfigPropertyFile()
	{
		configPropertyFile = new Properties();
		// If the service lookup below fails, this empty map stays in place and every
		// getConfigProperty call returns null.
		configPropertyMap = new ConcurrentHashMap<String,String> ();
		
		try
		{
			configService = (IConfigurationService) InjectionUtil
					.injectInstance("cms/ConfigurationService/local",IConfigurationService.class);
			configPropertyMap=configService.getProperties(RCS_WEB_CONFIG_PROPERTY_GROUP);
			FileInputStream versionStream = null;
			try
			{
				versionStream = new FileInputStream(configService.getFile(CONFIG_PROPERY_DIR_NAME,VERSION_CONFIG_PROPERY_FILE_NAME));
				configPropertyFile.load(versionStream);
			}
			catch (IOException e)
			{
				//configuration file not found. default
				logger.fatal("Count not find RCSVersion.properties" + "file- defaulting", e);
				// When the version file cannot be opened or read, the version defaults to
				// "Unknown".
				configPropertyFile.put("RCS_VERSION_NUMBER", "Unknown");
				
			}finally{
				if (versionStream != null)
				{
					try
					{
						versionStream.close();
					}
					catch (IOException closeExp)
					{
						logger.warn("Could not close " + VERSION_CONFIG_PROPERY_FILE_NAME, closeExp);
					}
				}
				// Placed in finally so the map gets a version value whether the load succeeded or
				// fell back.
				configPropertyMap.put("RCS_VERSION_NUMBER", configPropertyFile.getProperty("RCS_VERSION_NUMBER"));
			}

			// properties can have encoded values. decode these values.
			String userId = configPropertyMap.get("EPG_FTP_USER_ID");
			// Only non-blank values are replaced in place with their decoded form; null, empty or
			// whitespace values stay as they are. The same pattern repeats for the next two keys.
			if (StringUtils.isNotBlank(userId))
			{
				//decoded user Id has to be constructed in a string
				configPropertyMap.put("EPG_FTP_USER_ID", new String(SecurityAgent.decode(userId)));
			}
			String password = configPropertyMap.get("EPG_FTP_PASSWORD");
			if (StringUtils.isNotBlank(password))
			{
			  //decoded password has to be constructed in a string
			  configPropertyMap.put("EPG_FTP_PASSWORD", new String(SecurityAgent.decode(password)));
			}
			String keyStorePassword = configPropertyMap.get("KEYSTORE_PASS");
			if (StringUtils.isNotBlank(keyStorePassword))
			{
			  //decoded password has to be constructed in a string
			  configPropertyMap.put("KEYSTORE_PASS", new String(SecurityAgent.decode(keyStorePassword)));
			}
		}
		catch (Exception e)
		{
			// Any failure in the block is only logged; the map keeps whatever entries were put
			// before the failure.
			logger.fatal("Could not load the " + APP_RESOURCE_FILE_NAME + " file", e);
		}
	}
	
	private static void initSNMPMessageBunle()
	{
		configService = (IConfigurationService) InjectionUtil
				.injectInstance("cms/ConfigurationService/local",IConfigurationService.class);
		// The SNMP group is read from the service looked up again here, independent of the earlier
		// lookup.
		Messages.setSnmpProperties(configService.getProperties(RCS_SNMP_CONFIG_PROPERTY_GROUP));
		
	}
	
	private static void initMetadataConfig(ServletContext context,Session hibernateSession)
	{
		try
		{
			List<MetadataConfig> metadataConfigList = RCSDaoFactory.getDaoFactory().getMetadataConfigDao().getAllMetadataConfig();
			storeMetadataConfigInfo(context, metadataConfigList);
		}
		catch (Throwable exp)
		{
			// Throwable is caught so a metadata failure never stops startup; in that case the six
			// context attributes are not set.
			logger.fatal("Error while setting up metadata config cache", exp);
		}
	}
	
	private static void storeMetadataConfigInfo(ServletContext context, List<MetadataConfig> metadataConfigList)
	{
		// One list per recognised type; rows whose type matches none of the six are dropped.
		List<OptionItem> providerList = new ArrayList<OptionItem>(5);
		List<OptionItem> productList = new ArrayList<OptionItem>(5);
		List<OptionItem> categoryList = new ArrayList<OptionItem>(5);
		List<OptionItem> tvRatingList = new ArrayList<OptionItem>(5);
		List<OptionItem> mpaaRatingList = new ArrayList<OptionItem>(5);
		List<OptionItem> audioTypeList = new ArrayList<OptionItem>(5);

		for (Iterator<MetadataConfig> iterator = metadataConfigList.iterator(); iterator.hasNext();)
		{
			MetadataConfig metadataConfig = (MetadataConfig) iterator.next();
			MetadataConfigId metadataConfigId = metadataConfig.getId();
			// The name is HTML-escaped before display, so "A&B" becomes "A&amp;B".
			OptionItem option = OptionItem.getOptionItemWithValue(metadataConfigId.getId(), StringEscapeUtils.escapeHtml(metadataConfigId.getName()));

			String type = metadataConfigId.getType();
			
			// Matching is exact and case-sensitive, so "provider" falls through every branch.
			if ("Provider".equals(type))
			{
				providerList.add(option);
			}
			else if ("Product".equals(type))
			{
				productList.add(option);
			}
			else if ("Category".equals(type))
			{
				categoryList.add(option);
			}
			else if ("TVRating".equals(type))
			{
				tvRatingList.add(option);
			}
			else if ("MPAARating".equals(type))
			{
				mpaaRatingList.add(option);
			}else if ("AudioType".equals(type))
            {   
			    audioTypeList.add(option);
            }
		}
		
		// The attributes are set even when a list is empty, so pages always find all six keys.
		context.setAttribute("Provider", providerList);
		context.setAttribute("Product", productList);
		context.setAttribute("Category", categoryList);
		context.setAttribute("TVRating", tvRatingList);
		context.setAttribute("MPAARating", mpaaRatingList);
		context.setAttribute("AudioType", audioTypeList);
		
	}

	public static String getResourceProperty(String propertyKey)
	{
		// Throws MissingResourceException when the key is absent, and a ClassCastException if the
		// stored value is not a String.
		return (String) appResourceBundle.getObject(propertyKey);
	}
	
	public static ResourceBundle getResourceBundle(){
		// Looks the bundle up on each call, without the bare-name fallback the static initializer
		// uses.
		return ResourceBundle.getBundle(APP_RESOURCE_NAME, Locale.getDefault());
	}

	
	
	
}

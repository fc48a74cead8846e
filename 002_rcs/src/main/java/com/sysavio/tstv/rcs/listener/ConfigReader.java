/*
 * Loads the RCS settings at startup and serves them through static getters. setupConfig runs four
 * steps in a fixed order. Metadata rows from the DAO become per-type option lists on the servlet
 * context. Config.properties is read through the injected configuration service, with three
 * credential entries replaced by their SecurityAgent-decoded form. The backend resource bundle is
 * saved through the DAO, and the SNMP message bundle is loaded. The properties step stores the
 * configuration service in a static field that the SNMP step reuses, so those two steps must keep
 * their order.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * This class reads the config.properties file and stores the value.
 *
 */
public class ConfigReader
{
    private static final Log logger = LogFactory.getLog(ConfigReader.class);

    private static final String APP_RESOURCE_FILE_NAME = "ApplicationResources";
    /**
     * Resolves to "properties/ApplicationResources", which is the name tried first by the static
     * initializer and by getResourceBundle.
     */
    private static final String APP_RESOURCE_NAME = "properties" + "/" + APP_RESOURCE_FILE_NAME;

    private static final String BACKEND_APP_RESOURCE_NAME = "properties/BackendApplicationResources";

    private static final String CONFIG_PROPERY_DIR_NAME = "rcs/properties";
    private static final String CONFIG_PROPERY_FILE_NAME = "Config.properties";
    /**
     * Stays null until setupConfig has run, so getConfigProperty called earlier throws
     * NullPointerException.
     */
    private static Properties configPropertyFile;
    private static ResourceBundle appResourceBundle;

    /**
     * Set by initConfigPropertyFile and read by initSNMPMessageBunle. If injection failed, this is
     * null and the SNMP step's own catch logs the failure.
     */
    private static IConfigurationService configService;

    static
    {
        try
        {
            // If the prefixed bundle is missing, getBundle throws MissingResourceException and the
            // catch below retries the bare base name.
            appResourceBundle = ResourceBundle.getBundle(APP_RESOURCE_NAME, Locale.getDefault());
        }
        catch (Exception e)
        {
            // This retry is not guarded, so a second failure propagates from the static
            // initializer and the class fails to load.
            appResourceBundle = ResourceBundle.getBundle(APP_RESOURCE_FILE_NAME);
        }
    }

    public static String getConfigProperty(String key)
    {
        // Returns null for absent keys. Values are trimmed, so "  21 " becomes "21".
        String value = configPropertyFile.getProperty(key);
        if (value != null)
        {
            // Trim the value to drop stray whitespace from the file
            value = value.trim();
        }
        return value;
    }

    public static void setupConfig(ServletContext context,
            Session hibernateSession)
    {
        initMetadataConfig(context, hibernateSession);
        initConfigPropertyFile();
        // Exceptions from this step are not caught here, so a missing backend bundle ends
        // setupConfig before the SNMP bundle is loaded.
        initBackendAppResourceBundle();
        initSNMPMessageBunle();
    }

    public static void initBackendAppResourceBundle()
    {
        // Saved under the default locale's language code, for example "en" when the default locale
        // is en_US.
        ResourceBundle rb = ResourceBundle.getBundle(BACKEND_APP_RESOURCE_NAME, Locale.getDefault());
        RCSDaoFactory.getDaoFactory().getMetadataConfigDao()
                .saveBackendApplicationResources(rb, Locale.getDefault().getLanguage());
    }

    private static void initConfigPropertyFile()
    {
        // Assigned before the try, so after a load failure getConfigProperty finds an empty or
        // partly filled Properties object and returns null instead of throwing.
        configPropertyFile = new Properties();
        FileInputStream in = null;
        try
        {
            configService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
            in = new FileInputStream(
                    configService.getFile(CONFIG_PROPERY_DIR_NAME, CONFIG_PROPERY_FILE_NAME));
            configPropertyFile.load(in);
            // The blank check skips decoding for absent or whitespace-only entries. Decoded bytes
            // become a String with the platform default charset.
            String encryptedUserId = configPropertyFile.getProperty("EPG_FTP_USER_ID");
            if (StringUtils.isNotBlank(encryptedUserId))
            {
                configPropertyFile.put("EPG_FTP_USER_ID", new String(SecurityAgent.decode(encryptedUserId)));
            }

            String encryptedPassword = configPropertyFile.getProperty("EPG_FTP_PASSWORD");
            if (StringUtils.isNotBlank(encryptedPassword))
            {
                configPropertyFile.put("EPG_FTP_PASSWORD", new String(SecurityAgent.decode(encryptedPassword)));
            }

            String keyStorePass = configPropertyFile.getProperty("KEYSTORE_PASS");
            if (StringUtils.isNotBlank(keyStorePass))
            {
                configPropertyFile.put("KEYSTORE_PASS", new String(SecurityAgent.decode(keyStorePass)));
            }
        }
        catch (IOException e)
        {
            // Covers opening and reading the file.
            logger.fatal("Could not load the " + CONFIG_PROPERY_FILE_NAME + " file", e);
        }
        catch (Exception e)
        {
            // Catches any other failure, such as injection or decoding. Entries already loaded or
            // replaced before the failure stay in place.
            logger.fatal("Could not load the Application Resources file", e);
        }
        finally
        {
            // Runs on success and failure alike. closeStream tolerates a stream that was never
            // opened.
            closeStream(in);
        }
    }

    private static void initSNMPMessageBunle()
    {
        String snmpPropertiesFile = "SnmpSubAgent.properties";
        FileInputStream in = null;
        
        try
        {
            in = new FileInputStream(
                    configService.getFile(CONFIG_PROPERY_DIR_NAME, snmpPropertiesFile));
            // Messages keeps this bundle for SNMP text. If the file cannot be opened, the previous
            // bundle is left unchanged.
            Messages.setResourceBundle(new PropertyResourceBundle(in));
        }
        catch (Exception e)
        {
            logger.fatal("Could not load the SNMP properties file - " +
                    CONFIG_PROPERY_DIR_NAME + File.separator +
                    snmpPropertiesFile, e);
        }
        finally
        {
            closeStream(in);
        }
    }

    private static void closeStream(FileInputStream in)
    {
        // in is null when opening failed, so there is nothing to close.
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                // Close errors are logged only, so a finally block never replaces the original
                // exception.
                logger.warn("Could not close the input stream", e);
            }
        }
    }

    private static void initMetadataConfig(ServletContext context,
            Session hibernateSession)
    {
        try
        {
            List<MetadataConfig> metadatList = RCSDaoFactory.getDaoFactory().getMetadataConfigDao().getAllMetadataConfig();
            storeMetadataConfigInfo(context, metadatList);
        }
        catch (Throwable exp)
        {
            // Throwable is caught so the remaining setup steps still run. In that case the
            // option-list attributes are not set on the context.
            logger.fatal("Error while setting up metadata config cache", exp);
        }
    }

    private static void storeMetadataConfigInfo(ServletContext context,
            List<MetadataConfig> metadatList)
    {
        // Five is only the initial capacity hint, and the lists grow as needed.
        List<OptionItem> providerList = new ArrayList<OptionItem>(5);
        List<OptionItem> productList = new ArrayList<OptionItem>(5);
        List<OptionItem> categoryList = new ArrayList<OptionItem>(5);
        List<OptionItem> tvRatingList = new ArrayList<OptionItem>(5);
        List<OptionItem> mpaaRatingList = new ArrayList<OptionItem>(5);
        List<OptionItem> audioTypeList = new ArrayList<OptionItem>(5);
        Iterator<MetadataConfig> metadataIterator = metadatList.iterator();
        while (metadataIterator.hasNext())
        {
            MetadataConfig metadata = metadataIterator.next();
            MetadataConfigId id = metadata.getId();
            // Names are HTML-escaped before caching. For example, a Product named "A&B" is stored
            // as "A&amp;B".
            OptionItem option = OptionItem.getOptionItemWithValue(id.getId(),
                    StringEscapeUtils.escapeHtml(id.getName()));
            String type = id.getType();
            // Each row goes to at most one list by its type. Rows of any other type, or with a
            // null type, are dropped.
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
            }
            else if ("AudioType".equals(type))
            {
                audioTypeList.add(option);
            }
        }

        // All six attributes are set even when a list is empty, so pages always find a list under
        // each type name.
        context.setAttribute("Provider", providerList);
        context.setAttribute("Product", productList);
        context.setAttribute("Category", categoryList);
        context.setAttribute("TVRating", tvRatingList);
        context.setAttribute("MPAARating", mpaaRatingList);
        context.setAttribute("AudioType", audioTypeList);
    }

    public static String getResourceProperty(String key)
    {
        // Throws MissingResourceException for an unknown key and ClassCastException if the value
        // is not a String.
        return (String)appResourceBundle.getObject(key);
    }

    public static ResourceBundle getResourceBundle()
    {
        // Looks the bundle up again with the prefixed name on each call instead of returning the
        // static field, so the bare-name fallback is not applied here.
        return ResourceBundle.getBundle(APP_RESOURCE_NAME, Locale.getDefault());
    }

}

/*
 * Reads and writes key/value configuration settings through ConfigSettingDao, and uses them to
 * report the RCS operational state, the auto-approve window end, the schedule and program metadata
 * strings and the last EPG completion time. Most reads go through getConfigSetting, which fetches
 * one setting by key from the DAO factory. The state methods parse the "rcsOperationalState" value
 * as an integer, where 0 is offline, 1 online and 2 maintenance. saveRCSDownstream builds a
 * ConfigUpdate for each RM whose requested state is online, marshals it to XML and posts it to
 * that RM's /RMWeb/RMConfig path.
 */
package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.ConfigSettingDao;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.ConfigSetting;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.OptionItem;
import com.sysavio.tstv.rcs.util.RCSRMCommunicationManager;
import com.sysavio.tstv.rcsrminterface.message.config.Config;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigUpdate;
import com.sysavio.tstv.rcsrminterface.message.config.Configuration;
import com.sysavio.tstv.rcsrminterface.message.config.helper.RMConfigHelper;
import com.sysavio.tstv.rcsrminterface.model.RM;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class ConfigSettingHelper extends BaseHelper implements IConfigSettingHelper {

    private static final Log Log = LogFactory.getLog(ConfigSettingHelper.class);


    @Override
    public void saveOrUpdateConfigSetting(ConfigSetting setting) throws RCSException{
        // Gets the DAO through BaseHelper.getDao and delegates, so the DAO decides whether this
        // inserts or updates.
        ConfigSettingDao configDAO = (ConfigSettingDao) getDao(ConfigSettingDao.class);
        configDAO.saveOrUpdateConfigSetting(setting);
    }

    @Override
    public List<ConfigSetting> getAllConfigSetting() throws RCSException{

        // Returns the DAO's list as it comes, with no filtering here.
        ConfigSettingDao typeDAO = (ConfigSettingDao) getDao(ConfigSettingDao.class);
        return typeDAO.getAllConfigSetting();
    }


    /**
     * Sends the downsream config message to each RMWeb when RCS is returning online.
     * This causes each RMWeb to be put automatically back into an operational state.
     * @param rcsHostName
     * @param portNumber
     * @throws MarshalException
     * @throws ValidationException
     * @throws IOException
     * @throws RCSException
     */
    public void saveRCSDownstream (String rcsHostName, String portNumber)  throws RCSException, MarshalException, ValidationException, IOException{
        String communicationProtocol = ConfigReader.getConfigProperty("COMMUNICATION_PROTOCOL");
        String rcsUrl = communicationProtocol + "://" + rcsHostName + ":" + portNumber + "/RCS/Status";

        // Every RM is fetched, but only those whose requested state is online are sent a message
        // below.
        List<Rm> rmList = RCSHelperFactory.getHelperFactory().getRmHelper().getAllRm();

        // One timestamp is taken before the loop, so every RM in this run gets the same update
        // date.
        Calendar cal = Calendar.getInstance();
        // A single ConfigUpdate and Configuration pair is reused for every RM; each pass sets the
        // current RM before marshalling, so each XML message carries only that RM.
        Config config = new ConfigUpdate();
        Configuration configuration = new Configuration();
        StringWriter sw = new StringWriter();

        Iterator<Rm> iter = rmList.iterator();
        while(iter.hasNext()){
            RM remoteRm = new RM();
            Rm rm = iter.next();
            remoteRm.setId(rm.getRmId()); //required
            remoteRm.setRmType(rm.getRmType()); //required
            remoteRm.setRcsUrl(rcsUrl); //required
            remoteRm.setUpdateDate(cal); //required
            remoteRm.setPreProvisioningInterval(rm.getPreProvisioningInterval());
            remoteRm.setMaintenanceWindow(getHelperFactory().getRmHelper().getRemoteMaintenanceWindow(rm));

            Log.debug("RM Name: " + rm.getName());
            Log.debug("RM Requested State: " + rm.getRequestedState());
            //Only put RMWeb's that we intend to be ONLINE into an OPERATIONAL state
            if (rm.isRequestedStateOnline()){
                config.setRm(remoteRm);

                configuration.setConfigUpdate(config);

                // A fresh StringWriter for each RM keeps XML from earlier RMs out of this message.
                sw = new StringWriter();
                RMConfigHelper.getInstance().marshal(sw, configuration);


                StringBuffer xml = new StringBuffer();
                xml.append(sw.toString());
                Log.debug("XML CONFIG OBJECT: " + xml.toString());

                String operationalStatePath = "/RMWeb/RMConfig";
                try
                {
                    // A send failure for one RM is printed and swallowed, so the loop carries on
                    // with the rest and the method does not throw for send errors.
                    RCSRMCommunicationManager.getInstance().sendMessageDownstream(rm, operationalStatePath, xml);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    public List<OptionItem> getTimeZonesList(){
        // Goes through RCSDaoFactory directly rather than getDao; the option items come from the
        // DAO.
        ConfigSettingDao configSettingDao = RCSDaoFactory.getDaoFactory().getConfigSettingDao();
        return configSettingDao.getTimeZonesList();
    }


    public boolean isRCSOnline()
    {
        ConfigSetting setting = getConfigSetting("rcsOperationalState");
        // Only 1 counts as online; a non-integer stored value throws NumberFormatException, and a
        // missing setting throws NullPointerException at getValue.
        int operationalState = Integer.parseInt(setting.getValue());
        if (operationalState == 1)
        {
            return true;
        }
        return false;
    }


    public boolean isRCSOffline()
    {
        ConfigSetting setting = getConfigSetting("rcsOperationalState");
        // Only 0 counts as offline, with the same parsing rules as isRCSOnline.
        int operationalState = Integer.parseInt(setting.getValue());
        if (operationalState == 0)
        {
            return true;
        }
        return false;
    }


    public boolean isRCSInMaintenance()
    {
        ConfigSetting setting = getConfigSetting("rcsOperationalState");
        // Only 2 counts as maintenance.
        int operationalState = Integer.parseInt(setting.getValue());
        if (operationalState == 2)
        {
            return true;
        }
        return false;
    }


    public String getCurrentStateKey()
    {
        // Maps the stored state to a message key: 2 gives operationalState.downForMaintenance, 1
        // gives operationalState.online, 0 gives operationalState.offline, and any other integer
        // returns null.
        ConfigSetting setting = getConfigSetting("rcsOperationalState");
        int operationalState = Integer.parseInt(setting.getValue());
        if (operationalState == 2)
        {
            return "operationalState.downForMaintenance";
        }
        if (operationalState == 1)
        {
            return "operationalState.online";
        }
        if (operationalState == 0)
        {
            return "operationalState.offline";
        }
        return null;
    }


    public int getCurrentState()
    {
        ConfigSetting setting = getConfigSetting("rcsOperationalState");
        // Returns the raw integer, so callers also see values outside 0 to 2, which
        // getCurrentStateKey maps to null.
        return Integer.parseInt(setting.getValue());
    }


	public ConfigSetting getConfigSetting(String key) {
		// Every lookup by key in this class reaches the DAO through this method; the callers below
		// treat a null result as a missing setting.
		return getDaoFactory().getConfigSettingDao().getConfigSetting(key);
	}    

    /**
     * Gets the end date/time of the window for which recordings should be auto-approved
     * @return the end of the auto-approve window
     */
    public Calendar getAutoApproveWindowEnd() {
        // Adds the configured span in seconds to the current calendar; for example, a span of 3600
        // puts the end one hour ahead. A missing or non-integer span falls back to 86400 seconds,
        // one day.
        final Calendar result = RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar();
        Integer autoApproveWindowDuration = getAutoApproveWindowDurationInSeconds();
        if (autoApproveWindowDuration == null) {
            Log.warn("Could not get setting for CONFIG_SETTING_EPG_AUTOCREATE_RECORDING_SPAN. Using default value of 86400");
            autoApproveWindowDuration = 86400;
        }
        result.add(Calendar.SECOND, autoApproveWindowDuration);
        return result;
    }

    private Integer getAutoApproveWindowDurationInSeconds() {
        // Returns null, rather than throwing, both for a missing setting and for a non-integer
        // value, which leaves the default to the caller; a negative value is accepted as it is.
        final ConfigSetting setting = getConfigSetting("EPG_AUTOCREATE_RECORDING_SPAN");
        if (setting == null) {
            Log.warn("CONFIG_SETTING_EPG_AUTOCREATE_RECORDING_SPAN setting not found");
            return null;
        } else {
            try {
                return Integer.valueOf(setting.getValue());
            } catch (NumberFormatException e) {
                Log.warn("CONFIG_SETTING_EPG_AUTOCREATE_RECORDING_SPAN='" + setting.getValue() + "' is not an integer");
                return null;
            }
        }

    }

    /**
     * Get the schedule metadata from the settings
     * @return
     */
    public String getScheduleMetadataFromSettings(){
    	
    	// An absent SCHEDULE.METADATA setting yields an empty string instead of null.
    	ConfigSetting setting = RCSHelperFactory.getHelperFactory().getConfigSettingHelper().getConfigSetting("SCHEDULE.METADATA");
   		if (setting == null) {
            Log.warn("CONFIG_SETTING_SCHEDULE_METADATA setting not found");
            return "";
        } else {
        	return setting.getValue();
        }
    	
    }
    
    /**
     * Get the program metadata from the settings
     * @return
     */
    public String getProgramMetadataFromSettings(){
    	
    	// An absent PROGRAM.METADATA setting yields an empty string instead of null.
    	ConfigSetting setting = RCSHelperFactory.getHelperFactory().getConfigSettingHelper().getConfigSetting("PROGRAM.METADATA");
   		if (setting == null) {
            Log.warn("CONFIG_SETTING_PROGRAM_METADATA setting not found");
            return "";
        } else {
        	return setting.getValue();
        }
    	
    }

    public void setLastEPGCompletionTimeSetting(String compeleteTime) throws RCSException{
    	
        // Only an existing setting is updated; if Last_EPG_Completion_Time is absent, a warning is
        // logged and nothing is created or saved.
        ConfigSetting setting = this.getConfigSetting("Last_EPG_Completion_Time");

        if ( setting == null ) {
            Log.warn("CONFIG_SETTING_LAST_EPG_COMPLETION_TIME setting not found");
        } else {
            setting.setValue(compeleteTime);
            RCSHelperFactory.getHelperFactory().getConfigSettingHelper().saveOrUpdateConfigSetting(setting);
        }
        
    }
    
}

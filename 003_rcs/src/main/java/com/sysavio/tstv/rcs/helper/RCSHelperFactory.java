package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Helper Factory is used singleton class.
 * It creates a HashMap of singleton based helper classes.</p>
 */
public class RCSHelperFactory {

    private static final Log log = LogFactory.getLog(RCSHelperFactory.class);

    //Instance of RCSHelperFactory
    private static volatile RCSHelperFactory helperFactory;

    /** HashMap to store helper objects, keyed by class name */
    private HashMap<String, BaseHelper> helperMap = new HashMap<String, BaseHelper>();

    /**
     * Protected rather than private, so subclasses can still create instances. A new factory
     * starts with an empty map, and every getter returns null until initialize() has been called.
     */
    protected RCSHelperFactory() {

    }

    /**
     * Returns the one shared instance, creating it on first use. It does not call initialize(), so
     * the caller that first sets up the factory must call it.
     */
    public static RCSHelperFactory getHelperFactory() {
        if (helperFactory == null) {
            // The lock object is RCSDaoFactory.class, so this block shares a monitor with any
            // other code that synchronizes on that class.
            synchronized (RCSDaoFactory.class) {
                // The second check stops two threads that both passed the outer check from each
                // creating a factory. The second one through the lock finds the instance already
                // set.
                if (helperFactory == null) {
                    helperFactory = new RCSHelperFactory();
                }
            }
        }
        return helperFactory;
    }

    /**
     * <p>Method which returns HibernateHelper.</p>
     * @return HibernateHelper
     */
    public HibernateHelper getHibernateHelper() {
        // Each typed getter is a cast over getHelper(Class). The cast cannot fail for a registered
        // helper, because initialize() stores each instance under its own class name. An
        // unregistered or uninitialized helper gives null, not an exception.
        return (HibernateHelper) getHelper(HibernateHelper.class);
    }

    /**
     * <p>Method which returns ApproveProgramHelper.</p>
     * @return ApproveProgramHelper
     */
    public ApproveProgramHelper getApproveProgramHelper() {
        return (ApproveProgramHelper) getHelper(ApproveProgramHelper.class);
    }

    /**
     * <p>Method which returns ApproveRecordingHelper.</p>
     * @return ApproveRecordingHelper
     */
    public ApproveRecordingHelper getApproveRecordingHelper() {
        return (ApproveRecordingHelper) getHelper(ApproveRecordingHelper.class);
    }

    /**
     * <p>Method which returns SearchProgramSeriesHelper.</p>
     * @return SearchProgramSeriesHelper
     */
    public SearchProgramSeriesHelper getSearchProgramSeriesHelper() {
        return (SearchProgramSeriesHelper) getHelper(SearchProgramSeriesHelper.class);
    }

    /**
     * <p>Method which returns ManageRecordingHelper.</p>
     * @return ManageRecordingHelper
     */
    public ManageRecordingHelper getManageRecordingHelper() {
        return (ManageRecordingHelper) getHelper(ManageRecordingHelper.class);
    }
    /**
     * Method which returns LoginAttemptsHelper.
     * @return
     */
    public LoginAttemptsHelper getLoginAttemptsHelper() {
        return (LoginAttemptsHelper) getHelper(LoginAttemptsHelper.class);
    }
    
    /**
     * Method which returns UserExtHelper.
     * @return
     */
    public UserExtHelper getUserExtHelper() {
        return (UserExtHelper) getHelper(UserExtHelper.class);
    }
    
    /**
     * Method which returns UserRmMapHelper.
     * @return
     */
    public UserRmMapHelper getUserRmMapHelper() {
        return (UserRmMapHelper) getHelper(UserRmMapHelper.class);        
    }

    /**
     * Initialize HashMap with all objects of BaseHelper type
     */
    public void initialize() {
        // Every call replaces each entry with a fresh instance. Callers holding a helper from an
        // earlier call keep the old object, and later lookups return the new one. The keys are
        // fully qualified names from getName(), for example
        // "com.sysavio.tstv.rcs.helper.RecordNowHelper". Lookup does not depend on the order of
        // these lines. A new helper needs both a put here and a getter; without the put its getter
        // returns null.
        helperMap.put(HibernateHelper.class.getName(), new HibernateHelper());
        helperMap.put(ApproveProgramHelper.class.getName(), new ApproveProgramHelper());
        helperMap.put(ApproveRecordingHelper.class.getName(), new ApproveRecordingHelper());
        helperMap.put(SearchProgramSeriesHelper.class.getName(), new SearchProgramSeriesHelper());
        // Several helpers registered here, such as this one, have a typed getter further down
        // rather than next to the ones above. Keep both lists in step when adding or removing a
        // helper.
        helperMap.put(CopyrightHolderHelper.class.getName(), new CopyrightHolderHelper());
        helperMap.put(ContractHelper.class.getName(), new ContractHelper());
        helperMap.put(RightsHelper.class.getName(), new RightsHelper());
        helperMap.put(RightsAndRulesHelper.class.getName(), new RightsAndRulesHelper());
        helperMap.put(StationHelper.class.getName(), new StationHelper());
        helperMap.put(RmHelper.class.getName(), new RmHelper());
        helperMap.put(ErrorCodeHelper.class.getName(), new ErrorCodeHelper());
        helperMap.put(RtcHelper.class.getName(), new RtcHelper());
        helperMap.put(HeadendHelper.class.getName(), new HeadendHelper());
        helperMap.put(AdiXmlSiteHelper.class.getName(), new AdiXmlSiteHelper());
        helperMap.put(ManageRecordingHelper.class.getName(), new ManageRecordingHelper());
        helperMap.put(ProgramGuideHelper.class.getName(), new ProgramGuideHelper());
        helperMap.put(RecordingRulesHelper.class.getName(), new RecordingRulesHelper());
        helperMap.put(RtcPoolHelper.class.getName(), new RtcPoolHelper());
        helperMap.put(RmLineupHelper.class.getName(), new RmLineupHelper());
        helperMap.put(ConfigSettingHelper.class.getName(), new ConfigSettingHelper());
        helperMap.put(AlarmActivityLogHelper.class.getName(), new AlarmActivityLogHelper());
        helperMap.put(RightRmMapHelper.class.getName(), new RightRmMapHelper());
        helperMap.put(EpgProviderConfigHelper.class.getName(), new EpgProviderConfigHelper());
        helperMap.put(LineupHelper.class.getName(), new LineupHelper());
        helperMap.put(TrialUseDefinitionHelper.class.getName(), new TrialUseDefinitionHelper());

        helperMap.put(RecordingTrialUseFieldHelper.class.getName(), new RecordingTrialUseFieldHelper());
        helperMap.put(RightTrialUseFieldHelper.class.getName(), new RightTrialUseFieldHelper());
        helperMap.put(RecRulesTrialUseFieldHelper.class.getName(), new RecRulesTrialUseFieldHelper());
        helperMap.put(TrialUseFieldHelper.class.getName(), new TrialUseFieldHelper());
        helperMap.put(EntityMappingHelper.class.getName(), new EntityMappingHelper());
        helperMap.put(LoginAttemptsHelper.class.getName(), new LoginAttemptsHelper());
        helperMap.put(RCSConfigHelper.class.getName(), new RCSConfigHelper());
        helperMap.put(MaintenanceWindowHelper.class.getName(), new MaintenanceWindowHelper());
        helperMap.put(LicenseHelper.class.getName(), new LicenseHelper());
        helperMap.put(UserExtHelper.class.getName(), new UserExtHelper()); 
        helperMap.put(UserRmMapHelper.class.getName(), new UserRmMapHelper());
        helperMap.put(StillImageRepositoryHelper.class.getName(), new StillImageRepositoryHelper());
		helperMap.put(RecordNowHelper.class.getName(), new RecordNowHelper());
        helperMap.put(RecordingHelper.class.getName(), new RecordingHelper());
        helperMap.put(RecordingQueueHelper.class.getName(), new RecordingQueueHelper());
        helperMap.put(DynamicExpressionHelper.class.getName(), new DynamicExpressionHelper());
        helperMap.put(DateTimeHelper.class.getName(), new DateTimeHelper());
        helperMap.put(EPGHelper.class.getName(), new EPGHelper());

    }

    /**
     * For a given Class Object it returns the reference to associated helper object
     * @param classObject
     * @return
     */
    public BaseHelper getHelper(Class classObject) {
        // Matches on the exact class name. Passing a subclass's Class finds nothing even if its
        // parent is registered. A null argument throws NullPointerException, because getName() is
        // called on it.
        return helperMap.get(classObject.getName());
    }

    /**
     * Given the class name it returns the reference to associated helper object
     * @param className
     * @return
     */
    public BaseHelper getHelper(String className) {
        // The name must be the fully qualified class name, as used in initialize(). A simple name
        // such as "RecordNowHelper" finds nothing. A null name returns null, since HashMap accepts
        // a null key and none is stored.
        return helperMap.get(className);
    }
    
    /**
     * <p>Method which returns LicenseHelper.</p>
     * 
     * @return
     */
    public LicenseHelper getLicenseHelper() {
        return (LicenseHelper)getHelper(LicenseHelper.class);
    }
    
     /**
     * <p>Method which returns RCSConfigHelper</p>
     * 
     * @return
     */
    public RCSConfigHelper getRCSConfigHelper() {
        return (RCSConfigHelper)getHelper(RCSConfigHelper.class);
    }
     /**
     * <p>Method which returns MaintenanceWindowHelper</p>
     * 
     * @return
     */
    public MaintenanceWindowHelper getMaintenanceWindowHelper() {
        return (MaintenanceWindowHelper)getHelper(MaintenanceWindowHelper.class);
    }
    
      /**
     * <p>Method which returns TrialUseField Helper</p>
     * 
     * @return
     */
    public TrialUseFieldHelper getTrialUseFieldHelper() {
        return (TrialUseFieldHelper)getHelper(TrialUseFieldHelper.class);
    }
    
    /**
     * <p>Method which returns LineupHelper</p>
     * 
     * @return
     */
    public LineupHelper getLineupHelper() {
        return (LineupHelper)getHelper(LineupHelper.class);
    }

    /**
     * <p>Method which returns CopyrightHolderHelper.</p>
     * @return CopyrightHolderHelper
     */
    public CopyrightHolderHelper getCoyprightHolderHelper() {
        // This getter is spelled "Coyprighter"; callers must use the name as it stands.
        return (CopyrightHolderHelper) getHelper(CopyrightHolderHelper.class);
    }

    /**
     * Method which returns ContractHelper.
     * @return
     */
    public ContractHelper getContractHelper() {
        return (ContractHelper) getHelper(ContractHelper.class);
    }

    /**
     * Method which returns RightsHelper
     * @return
     */
    public RightsHelper getRightsHelper() {
        return (RightsHelper) getHelper(RightsHelper.class);
    }
    /**
     * <p>Method which returns StationHelper</p>
     * 
     * @return
     */
    public StationHelper getStationHelper() {
        return (StationHelper)getHelper(StationHelper.class);
    }

    /**
     * <p>Method which returns RmHelper</p>
     * 
     * @return
     */
    public RmHelper getRmHelper() {
        return (RmHelper)getHelper(RmHelper.class);
    }


    /**
     * <p>Method which returns ErrorCodeHelper</p>
     * 
     * @return
     */
    public ErrorCodeHelper getErrorCodeHelper() {
        return (ErrorCodeHelper)getHelper(ErrorCodeHelper.class);
    }
    
    /**    
     * <p>Method which returns RtcHelper</p>
     * 
     * @return
     */
    public RtcHelper getRtcHelper() {
        return (RtcHelper)getHelper(RtcHelper.class);
    }

    /**
     * <p>Method which returns HeadendHelper</p>
     *
     * @return
     */
    public HeadendHelper getHeadendHelper() {
        return (HeadendHelper)getHelper(HeadendHelper.class);
    }

    /**
     * <p>Method which returns AdiXmlSiteHelper</p>
     *
     * @return
     */
    public AdiXmlSiteHelper getAdiXmlSiteHelper() {
        return (AdiXmlSiteHelper)getHelper(AdiXmlSiteHelper.class);
    }

    /**
     * <p>Method which returns ProgramGuideHelper</p>
     *
     * @return
     */   
    public ProgramGuideHelper getProgramGuideHelper() {
        return (ProgramGuideHelper)getHelper(ProgramGuideHelper.class);
    }

    /**
     * <p>Method which returns RecordingRulesHelper</p>
     *
     * @return
     */   
    public RecordingRulesHelper getRecordingRulesHelper() {
        return (RecordingRulesHelper)getHelper(RecordingRulesHelper.class);
    }

    /**
     * <p>Method which returns RtcPoolHelper</p>
     *
     * @return
     */
    public RtcPoolHelper getRtcPoolHelper() {
        return (RtcPoolHelper)getHelper(RtcPoolHelper.class);
    }
    
    /**
     * <p>Method which returns RmLineupHelper</p>
     *
     * @return
     */
    public RmLineupHelper getRmLineupHelper() {
        return (RmLineupHelper)getHelper(RmLineupHelper.class);
    }
    
    /**
     * <p>Method which returns ConfigSettingHelper</p>
     *
     * @return
     */
    public ConfigSettingHelper getConfigSettingHelper() {
        return (ConfigSettingHelper)getHelper(ConfigSettingHelper.class);
    }
      /**
     * <p>Method which returns AlarmActivityLogHelper</p>
     *
     * @return
     */
    public AlarmActivityLogHelper getAlarmActivityLogHelper() {
        return (AlarmActivityLogHelper)getHelper(AlarmActivityLogHelper.class);
    }
    /**
     * <p>Method which returns RightRmMapHelper</p>
     *
     * @return
     */
    public RightRmMapHelper getRightRmMapHelper() {
        return (RightRmMapHelper)getHelper(RightRmMapHelper.class);
    }

    /**
     * <p>Method which returns EpgProviderConfigHelper</p>
     *
     * @return
     */
    public EpgProviderConfigHelper getEpgProviderConfigHelper() {
        return (EpgProviderConfigHelper)getHelper(EpgProviderConfigHelper.class);
    }
    
    
    /**
     * <p>Method which returns the TrialUseDefinitionHelper Helper</p>
     * 
     * @return
     */
    public TrialUseDefinitionHelper getTrialUseDefinitionHelper() {
        return (TrialUseDefinitionHelper)getHelper(TrialUseDefinitionHelper.class);
    }

    /**
     * <p>Method which returns the RecordingTrialUseFieldHelper</p>
     * @return
     */
    public RecordingTrialUseFieldHelper getRecordingTrialUseFieldHelper() {
        return (RecordingTrialUseFieldHelper)getHelper(RecordingTrialUseFieldHelper.class);
    }
    
    /**
     * <p>Method which returns the RightTrialUseFieldHelper</p>
     * @return
     */
    public RightTrialUseFieldHelper getRightTrialUseFieldHelper() {
        return (RightTrialUseFieldHelper)getHelper(RightTrialUseFieldHelper.class);
    }
    
    /**
     * <p>Method which returns the RecRulesTrialUseFieldHelper</p>
     * @return
     */
    public RecRulesTrialUseFieldHelper getRecRulesTrialUseFieldHelper() {
        return (RecRulesTrialUseFieldHelper)getHelper(RecRulesTrialUseFieldHelper.class);
    }

    /**
     * <p>Method which returns the EntityMappingHelper</p>
     * @return
     */
    public EntityMappingHelper getEntityMappingHelper() {
        return (EntityMappingHelper)getHelper(EntityMappingHelper.class);
    }
    
    /**
     * <p>Method which returns the StillImageRepositoryHelper</p>
     * @return
     */
    public StillImageRepositoryHelper getStillImageRepositoryHelper() {
        return (StillImageRepositoryHelper) getHelper(StillImageRepositoryHelper.class);
    }
    
    /**
     * <p>Method which returns the RecordNowHelper</p>
     * @return
     */
    public RecordNowHelper getRecordNowHelper() {
        return (RecordNowHelper) getHelper(RecordNowHelper.class);
    }

    /**
     * <p>Method which returns the RecordingHelper</p>
     * @return
     */
    public RecordingHelper getRecordingHelper() {
        return (RecordingHelper) getHelper(RecordingHelper.class);
    }

    /**
     * <p>Method which returns the RecordingQueueHelper</p>
     * @return
     */
    public RecordingQueueHelper getRecordingQueueHelper() {
        return (RecordingQueueHelper) getHelper(RecordingQueueHelper.class);
    }

    /**
     * <p>Method which returns DynamicExpressionHelper</p>
     * 
     * @return
     */
    public DynamicExpressionHelper getDynamicExpressionHelper() {
        return (DynamicExpressionHelper) getHelper(DynamicExpressionHelper.class);
    }
    
    /**
     * <p>Method which returns RightsAndRulesHelper</p>
     * 
     * @return
     */
    public RightsAndRulesHelper getRightsAndRulesHelper() {
        return (RightsAndRulesHelper) getHelper(RightsAndRulesHelper.class);
    }
    
    
    /**
     * <p>Method which returns DateTimeHelper</p>
     * 
     * @return
     */
    public DateTimeHelper getDateTimeHelper() {
        return (DateTimeHelper) getHelper(DateTimeHelper.class);
    }

    /**
     * Method which returns EPGHelper.                                                                  
     * @return
     */
    public EPGHelper getEPGHelper() {
       return (EPGHelper) getHelper(EPGHelper.class);
    }
}

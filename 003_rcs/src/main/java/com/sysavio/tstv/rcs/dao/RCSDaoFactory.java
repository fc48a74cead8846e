/*
 * Keeps one lazily created, shared factory that maps each DAO class's fully qualified name to a
 * single DAO instance. initialize() fills the map with new instances. Every typed getter goes
 * through getDao(Class), which turns the class into its name key and does a plain map lookup.
 * Callers therefore share the same DAO objects. initialize() must run on the shared factory before
 * any getter is used; until then every getter returns null.
 */
package com.sysavio.tstv.rcs.dao;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RCSDaoFactory {
	private static final Log log = LogFactory.getLog(RCSDaoFactory.class);
	
	/**
	 * Volatile so that a thread seeing a non-null reference in the unlocked first check also sees
	 * the fully constructed factory with its map assigned. Without it, the double-checked locking
	 * in getDaoFactory could hand out a partly built object.
	 */
	private static volatile RCSDaoFactory daoFactory = null;
	/**
	 * Keyed by Class.getName(), for example "com.sysavio.tstv.rcs.dao.RecordNowDao", and filled
	 * only by initialize(). Each typed getter works only because the key written there and the key
	 * it looks up come from the same class.
	 */
	private HashMap<String, BaseDao> daoMap;
	
	/**
	 * Protected, so code in this package or a subclass can create further instances besides the
	 * shared one. A new instance starts with an empty map and answers null until its own
	 * initialize() runs.
	 */
	protected RCSDaoFactory() {
		daoMap = new HashMap<String, BaseDao>();
	}
	
	/**
	 * Lazily creates the shared factory instance using double-checked locking.
	 * @return the shared factory
	 */
	public static RCSDaoFactory getDaoFactory() {
		// The first check takes no lock, so once the factory exists the common path needs no
		// synchronization.
		if ( daoFactory == null ) {
			synchronized ( RCSDaoFactory.class ) {
				// Second check under the class lock: two threads can both pass the first check
				// while the field is null. Only the first one to enter creates the instance; the
				// other then finds it set and returns the same object.
				if ( daoFactory == null ) {
					daoFactory = new RCSDaoFactory();
				}
			}
		}
		
		return daoFactory;
	}
	
	public AdiXmlSiteDao getAdiXmlSiteDao() {
		// Each typed getter looks up its own class and casts the result. It returns null rather
		// than throwing when initialize() has not run, because casting null succeeds.
		return (AdiXmlSiteDao) getDao(AdiXmlSiteDao.class);
	}
	
	public AlarmActivityLogDao getAlarmActivityLogDao() {
		return (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
	}
	
	public CastCreditsDao getCastCreditsDao() {
		return (CastCreditsDao) getDao(CastCreditsDao.class);
	}

	public ConfigSettingDao getConfigSettingDao() {
		return (ConfigSettingDao) getDao(ConfigSettingDao.class);
	}
	
	public ContactDao getContactDao() {
		return (ContactDao) getDao(ContactDao.class);
	}
	
	public ContractDao getContractDao() {
		return (ContractDao) getDao(ContractDao.class);
	}
	
	public ContractDocumentDao getContractDocumentDao() {
		return (ContractDocumentDao) getDao(ContractDocumentDao.class);
	}
	
	public CopyrightHolderDao getCopyrightHolderDao() {
		return (CopyrightHolderDao) getDao(CopyrightHolderDao.class);
	}
	
	public EpgProviderConfigDao getEpgProviderConfigDao() {
		return (EpgProviderConfigDao) getDao(EpgProviderConfigDao.class);
	}

	public EpgDataDownloadDao getEpgDataDownloadDao() {
		return (EpgDataDownloadDao) getDao(EpgDataDownloadDao.class);
	}
	
	public HeadendDao getHeadendDao() {
		return (HeadendDao) getDao(HeadendDao.class);
	}
	
	public LineupDao getLineupDao() {
		return (LineupDao) getDao(LineupDao.class);
	}

	public PlaybackWindowRestrictionsDao getPlaybackWindowRestrictionsDao() {
		return (PlaybackWindowRestrictionsDao) getDao(PlaybackWindowRestrictionsDao.class);
	}
	
	public ProgramDao getProgramDao() {
		return (ProgramDao) getDao(ProgramDao.class);
	}
	
	public RecordingDao getRecordingDao() {
		return (RecordingDao) getDao(RecordingDao.class);
	}
	
	public RecordingQueueDao getRecordingQueueDao() {
		return (RecordingQueueDao) getDao(RecordingQueueDao.class);
	}
	
	public RecordingLogDao getRecordingLogDao() {
		return (RecordingLogDao) getDao(RecordingLogDao.class);
	}
	
	public RightDao getRightDao() {
		return (RightDao) getDao(RightDao.class);
	}
	
	/**
	 * Despite the getter's name, this returns the RightStationMapDao instance.
	 */
	public RightStationMapDao getRightStationMappingDao() {
		return (RightStationMapDao) getDao(RightStationMapDao.class);
	}
	
	public RightProgramMapDao getRightProgramMapDao() {
		return (RightProgramMapDao) getDao(RightProgramMapDao.class);
	}
	
	public RmDao getRmDao() {
		return (RmDao) getDao(RmDao.class);
	}
	
	public RmLineupDao getRmLineupDao() {
		return (RmLineupDao) getDao(RmLineupDao.class);
	}
	
	public RtcDao getRtcDao() {
		return (RtcDao) getDao(RtcDao.class);
	}
	
	public RtcPoolDao getRtcPoolDao() {
		return (RtcPoolDao) getDao(RtcPoolDao.class);
	}

	public ScheduleDao getScheduleDao() {
		return (ScheduleDao) getDao(ScheduleDao.class);
	}
	
	public SeriesDao getSeriesDao() {
		return (SeriesDao) getDao(SeriesDao.class);
	}
	
	public SeriesProgramMapDao getSeriesProgramMappingDao() {
		return (SeriesProgramMapDao) getDao(SeriesProgramMapDao.class);
	}
	
	public StationDao getStationDao() {
		return (StationDao) getDao(StationDao.class);
	}

	public RecordingRulesDao getRecordingRulesDao() {
		return (RecordingRulesDao) getDao(RecordingRulesDao.class);
	}
	
	public RecRulesProgramMapDao getRecRulesProgramMapDao() {
		return (RecRulesProgramMapDao) getDao(RecRulesProgramMapDao.class);
	}
		
	public RecRulesSeriesMapDao getRecRulesSeriesMapDao() {
		return (RecRulesSeriesMapDao) getDao(RecRulesSeriesMapDao.class);
	}
	
	public RecRulesStationMapDao getRecRulesStationMapDao() {
		return (RecRulesStationMapDao) getDao(RecRulesStationMapDao.class);
	}
	
	/**
	 * Returns the same RightRmMapDao instance as getRightRmMapDao(), since both look up the same
	 * key.
	 */
	public RightRmMapDao getRightRmMappingDao() {
		return (RightRmMapDao) getDao(RightRmMapDao.class);
	}
	
	public RightSeriesMapDao getRightSeriesMappingDao() {
		return (RightSeriesMapDao) getDao(RightSeriesMapDao.class);
	}
	
	public RecordingRecRulesMapDao getRecordingRecRulesMapDao() {
		return (RecordingRecRulesMapDao) getDao(RecordingRecRulesMapDao.class);
	}
	
	public RecordableRightsMapDao getRecordableRightsMapDao() {
		return (RecordableRightsMapDao) getDao(RecordableRightsMapDao.class);
	}
	
	public ErrorCodeDao getErrorCodeDao() {
		return (ErrorCodeDao) getDao(ErrorCodeDao.class);
	}
	
	public ProgramGuideDao getProgramGuideDao() {
		return (ProgramGuideDao) getDao(ProgramGuideDao.class);
	}
	
	public MetadataConfigDao getMetadataConfigDao() {
		return (MetadataConfigDao) getDao(MetadataConfigDao.class);
	}

	public RightRmMapDao getRightRmMapDao() {
		return (RightRmMapDao) getDao(RightRmMapDao.class);
	}
	
	public EntityMappingDao getEntityMappingDao() {
		return (EntityMappingDao) getDao(EntityMappingDao.class);
	}
	
	public TrialUseDefinitionDao getTrialUseDefinitionDao() {
		return (TrialUseDefinitionDao) getDao(TrialUseDefinitionDao.class);
	}
	
	public RightTrialUseFieldsDao getRightTrialUseFieldsDao() {
		return (RightTrialUseFieldsDao) getDao(RightTrialUseFieldsDao.class);
	}
	
	public RecRulesTrialUseFieldsDao getRecRulesTrialUseFieldsDao() {
		return (RecRulesTrialUseFieldsDao) getDao(RecRulesTrialUseFieldsDao.class);
	}
	
	public MaintenanceWindowDao getMaintenanceWindowDao() {
		return (MaintenanceWindowDao) getDao(MaintenanceWindowDao.class);
	}
	
	public StillImageRepositoryDao getStillImageRepositoryDao() {
		return (StillImageRepositoryDao) getDao(StillImageRepositoryDao.class);
	}
	
	public RecordingTrialUseFieldsDao getRecordingTrialUseFieldsDao() {
		return (RecordingTrialUseFieldsDao) getDao(RecordingTrialUseFieldsDao.class);
	}

	public LoginAttemptsDao getLoginAttemptsDao() {
		return (LoginAttemptsDao) getDao(LoginAttemptsDao.class);
	}
	
	public UserRmMapDao getUserRmMapDao() {
		return (UserRmMapDao) getDao(UserRmMapDao.class);
	}
	
	public UserExtDao getUserExtDao() {
		return (UserExtDao) getDao(UserExtDao.class);
	}
	
	/**
	 * Creates one instance of each DAO class and stores it under its class name; these are the
	 * objects every getter returns. Calling it again replaces every entry with a fresh instance.
	 * Callers that kept earlier references then work on different objects than later callers.
	 */
	public void initialize() {
		daoMap.put(AdiXmlSiteDao.class.getName(), new AdiXmlSiteDao());
		daoMap.put(AlarmActivityLogDao.class.getName(), new AlarmActivityLogDao());
		daoMap.put(CastCreditsDao.class.getName(), new CastCreditsDao());
		daoMap.put(ConfigSettingDao.class.getName(), new ConfigSettingDao());
		daoMap.put(ContactDao.class.getName(), new ContactDao());
		daoMap.put(ContractDao.class.getName(), new ContractDao());
		daoMap.put(ContractDocumentDao.class.getName(), new ContractDocumentDao());
		daoMap.put(CopyrightHolderDao.class.getName(), new CopyrightHolderDao());
		daoMap.put(EpgProviderConfigDao.class.getName(), new EpgProviderConfigDao());
		daoMap.put(EpgDataDownloadDao.class.getName(), new EpgDataDownloadDao());
		daoMap.put(HeadendDao.class.getName(), new HeadendDao());
		daoMap.put(LineupDao.class.getName(), new LineupDao());
		daoMap.put(PlaybackWindowRestrictionsDao.class.getName(), new PlaybackWindowRestrictionsDao());
		daoMap.put(ProgramDao.class.getName(), new ProgramDao());
		daoMap.put(RecordableRightsMapDao.class.getName(), new RecordableRightsMapDao());
		daoMap.put(RecordingDao.class.getName(), new RecordingDao());
		daoMap.put(RecordingQueueDao.class.getName(), new RecordingQueueDao());
		daoMap.put(RecordingLogDao.class.getName(), new RecordingLogDao());
		daoMap.put(RecordingRecRulesMapDao.class.getName(), new RecordingRecRulesMapDao());
		daoMap.put(RecordingRulesDao.class.getName(), new RecordingRulesDao());
		daoMap.put(RecRulesProgramMapDao.class.getName(), new RecRulesProgramMapDao());
		daoMap.put(RecRulesSeriesMapDao.class.getName(), new RecRulesSeriesMapDao());
		daoMap.put(RecRulesStationMapDao.class.getName(), new RecRulesStationMapDao());
		daoMap.put(RightDao.class.getName(), new RightDao());
		daoMap.put(RightRmMapDao.class.getName(), new RightRmMapDao());
		daoMap.put(RightSeriesMapDao.class.getName(), new RightSeriesMapDao());
		daoMap.put(RightStationMapDao.class.getName(), new RightStationMapDao());
		daoMap.put(RightProgramMapDao.class.getName(), new RightProgramMapDao());
		daoMap.put(RmDao.class.getName(), new RmDao());
		daoMap.put(RmLineupDao.class.getName(), new RmLineupDao());
		daoMap.put(RtcDao.class.getName(), new RtcDao());
		daoMap.put(RtcPoolDao.class.getName(), new RtcPoolDao());
		daoMap.put(ScheduleDao.class.getName(), new ScheduleDao());
		daoMap.put(SeriesDao.class.getName(), new SeriesDao());
		daoMap.put(SeriesProgramMapDao.class.getName(), new SeriesProgramMapDao());
		daoMap.put(StationDao.class.getName(), new StationDao());
		daoMap.put(ErrorCodeDao.class.getName(), new ErrorCodeDao());
		daoMap.put(ProgramGuideDao.class.getName(), new ProgramGuideDao());
		daoMap.put(MetadataConfigDao.class.getName(), new MetadataConfigDao());
		// RightRmMapDao is also put earlier in this method. HashMap.put replaces the value under
		// the same key, so this later instance is the one both RightRmMap getters return.
		daoMap.put(RightRmMapDao.class.getName(), new RightRmMapDao());
		daoMap.put(TrialUseDefinitionDao.class.getName(), new TrialUseDefinitionDao());
		daoMap.put(EntityMappingDao.class.getName(), new EntityMappingDao());
		daoMap.put(RightTrialUseFieldsDao.class.getName(), new RightTrialUseFieldsDao());
		daoMap.put(RecRulesTrialUseFieldsDao.class.getName(), new RecRulesTrialUseFieldsDao());
		daoMap.put(MaintenanceWindowDao.class.getName(), new MaintenanceWindowDao());
		daoMap.put(RecordingTrialUseFieldsDao.class.getName(), new RecordingTrialUseFieldsDao());
		daoMap.put(LoginAttemptsDao.class.getName(), new LoginAttemptsDao());
		daoMap.put(UserExtDao.class.getName(), new UserExtDao());
		daoMap.put(UserRmMapDao.class.getName(), new UserRmMapDao());
		daoMap.put(StillImageRepositoryDao.class.getName(), new StillImageRepositoryDao());
		// RecordNowDao is registered here so that getRecordNowDao() finds it. A DAO class that is
		// not put in this method makes its getter return null.
		daoMap.put(RecordNowDao.class.getName(), new RecordNowDao());
	}
	
	/**
	 * The raw Class parameter accepts any class, and one never registered in initialize() yields
	 * null. The key is the fully qualified name, the same form initialize() stores.
	 */
	public BaseDao getDao(Class classObject){
		return getDao(classObject.getName());
	}
	
	/**
	 * Plain HashMap.get: an unknown name, a simple rather than fully qualified name, or null all
	 * yield null.
	 */
	public BaseDao getDao(String className){
		return daoMap.get(className);
	}

	public RecordNowDao getRecordNowDao() {
		return(RecordNowDao)getDao(RecordNowDao.class);
	}
}

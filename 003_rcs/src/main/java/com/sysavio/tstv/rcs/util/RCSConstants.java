package com.sysavio.tstv.rcs.util;

import com.sysavio.tstv.rcsrminterface.model.RCSRMInterfaceConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Apart from the two static initializers and the enum lookups, every member is a field holding a
 * literal or a value taken from RCSRMInterfaceConstants. Fields that are static final and hold a
 * literal String or primitive are compile-time constants, which the Java compiler copies into each
 * class that reads them, so changing one of those values only takes effect in callers that are
 * recompiled as well.
 */
public class RCSConstants {
    //user to register as created by 
    public static String SYSTEM_USER = "System";
    /**
     * Like SYSTEM_USER above, these names are static fields without final, so they are not
     * compile-time constants; readers fetch the current value at run time instead of getting an
     * inlined copy.
     */
    public static String EPG_DOWNLOAD_USER = "EPG Download";
    /**
     * The name contains an ampersand; wherever it is written into XML or HTML it has to appear as
     * &amp; or the markup will not parse.
     */
    public static String AUTO_APPROVE_RIGHT_EXECUTOR = "Right & Rule Executor";
    /**
     * Only the wording is shared with STILL_IMAGE_RM_SYNC_EXECUTOR_DATA_MAP_KEY further down; that
     * key is "StillImageRmSyncExecutor", without spaces and with different case, so one string
     * cannot stand in for the other in a lookup.
     */
    public static String STILL_IMAGE_RM_SYNC_EXECUTOR = "Still Image Rm Sync Executor";

    //formatter to generted asset ids
    public static DecimalFormat ASSET_ID_FORMATTER_5TO8 = new DecimalFormat();
    public static DecimalFormat ASSET_ID_FORMATTER_9TO20 = new DecimalFormat();
    public static DecimalFormat ASSET_ID_FORMATTER_5TO20 = new DecimalFormat();

    /**
     * Runs once when RCSConstants is initialized and fixes the zero padding of the three
     * formatters. A pattern made only of '0' digits sets the minimum integer digits to its length,
     * allows no fraction digits and shows no grouping separator, so 42 prints as "0042",
     * "000000000042" and "0000000000000042". Wider numbers are printed in full, not cut: the
     * four-digit formatter turns 123456 into "123456". A double is rounded half-even, so 3.7 gives
     * "0004" and 2.5 gives "0002". The widths equal the spans in the names: 8-5+1 = 4, 20-9+1 =
     * 12, 20-5+1 = 16. The no-argument constructor takes its digit symbols from the JVM default
     * locale.
     */
    static
    {
    	 ASSET_ID_FORMATTER_5TO8.setMinimumIntegerDigits(4);
    	 ASSET_ID_FORMATTER_5TO8.applyPattern("0000");
    	 
    	 // Twelve digits stay exact when a long is passed; a double argument above 2^53 has
    	 // already lost its low digits before formatting, so the printed id would not match the
    	 // intended number.
    	 ASSET_ID_FORMATTER_9TO20.setMinimumIntegerDigits(12);
    	 ASSET_ID_FORMATTER_9TO20.applyPattern("000000000000");

         // A long has at most 19 digits (9223372036854775807), so any non-negative long up to
         // 9999999999999999 comes out exactly 16 characters wide, and larger ones grow past 16.
         ASSET_ID_FORMATTER_5TO20.setMinimumIntegerDigits(16);
    	 ASSET_ID_FORMATTER_5TO20.applyPattern("0000000000000000");
    }

	//  variable for retreiving connection from JNDI
	public static final String JNDI_DATASOURCE_NAME = "RcsDB";
	
	// STRUTS ACTION FORWARD CONSTANTS
	public static final String SUCCESS_ACTION_FORWARD = "success";
	/**
	 * Returned as Struts forward names, so each value must match a forward name defined for the
	 * action that returns it; CANCEL_ACTION_FORWARD and the later CANCEL field hold the same text
	 * "cancel".
	 */
	public static final String FAILURE_ACTION_FORWARD = "failure";
	public static final String CANCEL_ACTION_FORWARD = "cancel";
	
	// action path request parameters
	public static final String REQUEST_PARAM_ACTION_PATH = "ACTION_PATH";
	public static final String QUICK_APPROVE_ACTION_PATH = "quick_approve_path";
	
	// Module names
	public static final String CONFIG_MANAGEMENT = "ConfigurationManagement";
	/**
	 * Following the comment on Roles.VIEW_EXTENSION, a view permission name is a module name with
	 * "_View" appended: RIGHT_MANAGEMENT gives "RightsManagement_View" and CONFIG_MANAGEMENT gives
	 * "ConfigurationManagement_View". Matching is by exact text, so these spellings must agree
	 * with the stored module names.
	 */
	public static final String RIGHT_MANAGEMENT = "RightsManagement";
	public static final String REPORTING_MANAGEMENT= "Reporting";
	public static final String RECORDING_MANAGEMENT= "RecordingManagement";
	
	// CONSTANT FOR CANCEL BUTTEN ACTION PATH IN ALL FOOTERS
	public static final String HIDDEN_CANCEL_ACTION_PATH_NAME= "value(cancelActionPath)";
	
	// Constant to check Oracle locking exception
	public static final String ORACLE_ERROR_CODE_FOR_RESOURCE_BUSY = "ORA-30006";
	
	// Constant for Resource Lock Timeout
	public static final String RESOURCE_TIMEOUT_SECS = "RESOURCE_TIMEOUT_SECS";
	
	// Guide grid Parameter constants
	public static final String GUIDE_GRID_START_TIME = "windowStart";
	public static final String GUIDE_GRID_END_TIME = "windowEnd";
	public static final String GUIDE_GRID_DURATION = "viewDuration";
	
	// Ascending/descending sort direction constants
	public static final String ASCENDING_SORT_DIRECTION = "asc";
	/**
	 * Lower-case values that SORT_DIRECTION_OPTION_LIST pairs with the two message keys below, in
	 * ascending-then-descending order; DESC in the table constants holds the same text "desc".
	 */
	public static final String DESCENDING_SORT_DIRECTION = "desc";
	
	// Message Key for Ascending/descending sort direction 
	public static final String ASCENDING_SORT_DIRECTION_KEY = "sortDirection.ascending";
	public static final String DESCENDING_SORT_DIRECTION_KEY = "sortDirection.descending";

	// servlet context parameter key for LogManager
	public static final String LOG_MANAGER = "LOG_MANAGER";
	// servlet context parameter key for Logger
	public static final String LOGGER = "LOGGER";
	//Ativity Logger
	public static final String ACTIVITY_LOGGER = "ACTIVITY_LOGGER";
	
	//  Alarm Logger
	public static final String ALARM_LOGGER = "ALARM_LOGGER";
	
	// servlet context parameter key for Cleaner Job
	public static final String RECORDING_CLEANER = "Recording_Cleaner";
	
	// servlet context parameter key for RM Status Update Job
	public static final String RM_STATUS_THREAD = "RM_Status_Thread";
	
	// export to file limit
	public static final String EXPORT_TO_FILE_LIMIT = "EXPORT_TO_FILE_LIMIT";
	
	// several constants used for rm status
	public static final int RM_STATUS_UNKNOWN = 0;
	/**
	 * Distinct int codes 0 to 3. UNKNOWN is 0, which is also the default value of any int field,
	 * so a status field that was never assigned reads as RM_STATUS_UNKNOWN rather than as up or
	 * down.
	 */
	public static final int RM_STATUS_UP = 1;
	public static final int RM_STATUS_DOWN = 2;
	public static final int RM_STATUS_FORCEDDOWN = 3;
	
	// constants for table
	public static final String PAGE_SIZE = "pageSize";
	/**
	 * Unprefixed parameter names for paged tables; the recording pagination set below uses
	 * "recPageSize", "recPageStart" and "recHasMore", so both sets can appear in one request
	 * without sharing values.
	 */
	public static final String PAGE_START = "start";
	public static final String HAS_MORE = "hasMore";
	public static final String ORDER = "order";
	/**
	 * Same text as DESCENDING_SORT_DIRECTION, so either constant matches a "desc" parameter value.
	 */
	public static final String DESC = "desc";
	
	// constants used for recording pagination
	public static final String RECORDING_PAGE_SIZE = "recPageSize";
	public static final String RECORDING_PAGE_START = "recPageStart";
	public static final String RECORDING_PAGE_HAS_MORE = "recHasMore";
	
	/**
	 * A fixed count of 25 rows, independent of the setting whose name is
	 * HOME_DEFAULT_PAGE_SIZE_KEY on the next line; that setting's stored value can differ from 25.
	 */
	public static final int DEFAULT_PAGE_SIZE = 25;
	public static final String HOME_DEFAULT_PAGE_SIZE_KEY = "HOME_DEFAULT_PAGE_SIZE";
		
	/**
	 * The plain AM and PM texts that AM_PM_LIST pairs with AM_KEY and PM_KEY; the same two words
	 * end every label of PROGRAM_GUIDE_12HOURS_LIST, for example "01:30 PM".
	 */
	public static final String AM = "AM";
	public static final String PM = "PM";
	public static final String AM_KEY = "global.am";
	public static final String PM_KEY = "global.pm";
	/**
	 * Message-resource keys of the same form as AM_KEY; the format texts they stand for are
	 * resolved from the resource bundle by key, so this class holds only the key names.
	 */
	public static final String DATE_FORMAT_KEY = "global.dateFormat";
	public static final String TIME_FORMAT_KEY = "global.timeFormat";
	public static final String CALENDAR_DATE_TIME_FORMAT_KEY = "global.calendarDateTimeFormat";
	public static final String CALENDAR_TIME_FORMAT_KEY = "global.calendarTimeFormat";
	public static final String CALENDAR_DATE_FORMAT_KEY = "global.calendarDateFormat";
	public static final String DATE_TIME_FORMAT_KEY = "global.dateTimeFormat";
	public static final String TIMESTAMP_FORMAT_KEY = "global.timestampFormat";
	public static final String POSITIVE_SIGN = "+";
	public static final String NEGATIVE_SIGN = "-";

	//Web Service Related Constants
	public static final String RESPONSE_CONTENT_TYPE_TEXT_XML = "text/xml";

	
	/**
	 * Key for the label of an 'all' dropdown entry. The code values meaning 'all' are separate
	 * constants per area and do not agree: Rights.DROPDOWN_OPTION_ITEM_ALL_VALUE is "0",
	 * StatusLog.DROPDOWN_OPTION_ITEM_ALL_VALUE is "ALL" and StatusConstant.ALL_STATUS is -1.
	 */
	public static final String DROPDOWN_OPTION_ITEM_ALL_TEXT_KEY = "dropdown.optionItem.all.text";

	/**
	 * Tag pieces meant for concatenation: XML_OPEN_TAG + OptionsXML.XML_OPTION_TAG_NAME +
	 * XML_CLOSE_TAG gives "<option>", and XML_END_OPEN_TAG + the same name + XML_CLOSE_TAG gives
	 * "</option>". Nothing here escapes content, and XML requires '<' and '&' inside text to be
	 * escaped before it is placed between such tags.
	 */
	public static final String XML_OPEN_TAG = "<";

	public static final String XML_CLOSE_TAG = ">";
	
	public static final String XML_END_OPEN_TAG = "</";

	public static final String ALL = "";
	public static final String ALL_KEY = "global.empty";
	
	/**
	 * "Y" and "N" are the same texts as StationLock.LOCKED and StationLock.UNLOCKED;
	 * ALL_YES_NO_LIST pairs YES and NO with YES_KEY and NO_KEY, and AUTO_APPROVE_LIST reuses those
	 * two keys for byte values.
	 */
	public static final String YES = "Y";
	public static final String YES_KEY = "global.yes";
	
	public static final String NO = "N";
	public static final String NO_KEY = "global.no";
	
	public static final String EMPTY_STRING = "";
	
	/**
	 * Exact-case stored texts. TAPED holds "Tape" while its message key is "global.taped".
	 * LIVE_YES_NO_LIST offers ALL, LIVE and TAPED only; DELAY has neither a list entry nor a
	 * message key of its own.
	 */
	public static final String LIVE = "Live";

	public static final String TAPED = "Tape";
	
	public static final String DELAY = "Delay";
	public static final String LIVE_KEY = "global.live";
	public static final String TAPED_KEY = "global.taped";

	public static final String PROGRAM_TYPE = "Program";
	
	/**
	 * "Program" and "Series" keep their capitalised form in the keys common.Program and
	 * common.Series, so the key text after the dot equals the value.
	 */
	public static final String SERIES_TYPE = "Series";
	public static final String PROGRAM_KEY = "common.Program";
	public static final String SERIES_KEY = "common.Series";
	
	/**
	 * Same text as CANCEL_ACTION_FORWARD; comparing a value with either constant gives the same
	 * result.
	 */
	public static final String CANCEL = "cancel";

    //Prefix for Asset Ids
    public static final String PACKAGE_ASSET_ID_PREFIX = "BSPK";
    /**
     * Four-character prefixes, one per asset type. Joined with a formatter above, for example
     * TITLE_ASSET_ID_PREFIX + ASSET_ID_FORMATTER_5TO20.format(7) gives "BSTL0000000000000007", 4 +
     * 16 = 20 characters.
     */
    public static final String TITLE_ASSET_ID_PREFIX = "BSTL";
    public static final String MOVIE_ASSET_ID_PREFIX = "BSMV";
    public static final String POSTER_ASSET_ID_PREFIX = "BSPO";

    //movie asset id generation logic
    public static final String MOVIE_ASSET_ID_GEN_LOGIC_KEY = "MOVIE_ASSET_ID_GEN_LOGIC_KEY";
    /**
     * MOVIE_ASSET_ID_GEN_LOGIC_KEY is a setting name, and the two strings here are the values it
     * can be compared with; stored text other than "DEFAULT" or "SCHEDULE_ID" equals neither
     * constant.
     */
    public static final String MOVIE_ASSET_ID_GEN_LOGIC_DEFAULT = "DEFAULT";
    public static final String MOVIE_ASSET_ID_GEN_LOGIC_SCHEDULEID = "SCHEDULE_ID";
    
    //Job data map keys
    public static final String EPG_JOB_DATA_MAP_KEY = "EpgProviderConfig";
    /**
     * Keys under which job set-up stores a context object and the job reads it back; both sides
     * must use the same constant, since a map lookup with a different key finds no entry.
     */
    public static final String AUTO_APPROVE_EXECUTOR_DATA_MAP_KEY = "AutoApproveExecutor";
    public static final String STILL_IMAGE_RM_SYNC_EXECUTOR_DATA_MAP_KEY = "StillImageRmSyncExecutor";

    //Default size for buffer read while writing to response streams
    public static final int BUFFER_SIZE = 4096;
    
    /**
     * Boxed Byte codes 1, 2 and 3. Autoboxing goes through Byte.valueOf, which caches all 256 byte
     * values, so == between two autoboxed Bytes of equal value holds, though equals works for any
     * Byte instance.
     */
    public static final Byte TYPE_ALARM = (byte)1;
    public static final Byte TYPE_ACTIVITY = (byte)2;
    public static final Byte TYPE_LOG = (byte)3;
    
    
    /**
     * Enum constants compare by identity and keep their names through name(), so they can be used
     * as map keys or stored by name; reordering them changes only ordinal(), which matters only
     * where ordinals are stored.
     */
    public enum ResourceLockEnum {
    	RECORDABLES_RESOURCE_LOCK,
    	RECORDINGS_RESOURCE_LOCK
    }
    
    public static final String MANAGE_RECORDING_CRITERIA_RULES = "RULES";
    public static final String MANAGE_RECORDING_CRITERIA_GENERAL = "GENERAL";
    public static final String RCS_COMPONENT_NAME = "RCS";
    public static final String QUICK_SEARCH_SELECTION_RULES = "qsRules";
    public static final String QUICK_SEARCH_SELECTION_RIGHTS = "qsRights";
    public static final String POPUP_MESSAGES_CONSTANT = "PopupMessages";
    public static final String CONTRACT_MESSAGES_CONSTANT = "ContractMessages";
    public static final String CONTRACT_ERRORS_CONSTANT = "ContractErrors";
    public static final String COPYRIGHTHOLDER_MESSAGES_CONSTANT = "CopyrightHolderMessages";
    public static final String COPYRIGHTHOLDER_ERRORS_CONSTANT = "CopyrightHolderErrors";
    public static final String WEB_AUTHENTICATION = "webAuthentication";
    public static final String USERNAME = "username";
    public static final String USERID = "userid";
    
    /**
     * Names of settings only; the keystore path, its password and the protocol are values read
     * under these keys, not values held in this class.
     */
    public static final String KEYSTORE_PATH = "KEYSTORE_PATH";
    public static final String KEYSTORE_PASS = "KEYSTORE_PASS";
    public static final String COMMUNICATION_PROTOCOL = "COMMUNICATION_PROTOCOL";
    
    public static final String FUDGE_FACTOR = "5";
    
    // Alarm severities with their message keys
    public enum AlarmSeverity {
    	/**
    	 * Codes 1 to 5 and message keys match SeverityConstant exactly, so a SEVERITY_LIST value
    	 * such as "3" parses with Byte.parseByte to 3 and get returns Major, whose key is
    	 * "severity.major". Adding a severity means changing this enum, SeverityConstant and
    	 * SEVERITY_LIST together.
    	 */
    	Warning(1, "severity.warning"),
    	Minor(2, "severity.minor"),
    	Major(3, "severity.major"),
    	Critical(4, "severity.critical"),
    	Information(5, "severity.information");

    	/**
    	 * Held as byte; the constructor narrows its int argument, which is exact for 1 to 5 but
    	 * would wrap for a code above 127, for example 200 would become -56.
    	 */
    	private byte code;
    	private String messageKey;

    	AlarmSeverity(int code, String messageKey) {
    		this.code = (byte) code;
    		this.messageKey = messageKey;
    	}

    	public byte getCode() {
    		return code;
    	}

    	// Returns the severity for the code, or null if none matches
    	public static AlarmSeverity get(byte code) {
    		// Scans values(), which returns a fresh copy of the constant array on every call, and
    		// returns the first constant whose code matches; the codes are distinct, so that first
    		// match is the only one. A code with no constant, such as 0 or 6, falls through to
    		// null, so callers have to check the result before using it.
    		for (AlarmSeverity severity : values()) {
    			if (severity.code == code) {
    				return severity;
    			}
    		}
    		return null;
    	}

    	// Returns the message key for the code, or null if none matches
    	public static String getMessageKey(byte code) {
    		// Delegates to get and turns a null result into a null key instead of throwing:
    		// getMessageKey((byte) 4) gives "severity.critical" and getMessageKey((byte) 9) gives
    		// null.
    		AlarmSeverity severity = get(code);
    		return severity == null ? null : severity.messageKey;
    	}
    }

    // Recording states with their message keys
    public enum RecordingStatus {
    	/**
    	 * The int codes 1 to 6 are what gets stored and exchanged; the constant names and their
    	 * order are not, so renaming or reordering leaves decoding unchanged while changing a
    	 * number alters how stored values decode. Deleted (1) is the only status without an entry
    	 * in STATUS_LIST.
    	 */
    	Deleted(1, "status.deleted"),
    	Success(2, "status.succeeded"),
    	Scheduled(3, "status.scheduled"),
    	Current(4, "status.current"),
    	Failed(5, "status.failed"),
    	PartialSuccess(6, "status.partialSuccess");

    	private final int status;
    	private final String messageKey;

    	RecordingStatus(int value, String messageKey) {
    		status = value;
    		this.messageKey = messageKey;
    	}

    	public int getIntValue() {
    		return status;
    	}

    	public String getMessageKey() {
    		return messageKey;
    	}

    	// Returns the status for the value, or null if none matches
    	public static RecordingStatus getRecordingStatus(int recordingStatus) {
    		// Linear search on the int code: getRecordingStatus(5) returns Failed. Parsing the
    		// 'all' choice "-1" from STATUS_LIST (StatusConstant.ALL_STATUS) ends in null, the
    		// same result as any unknown code, so null has to be handled before the status is
    		// used.
    		for (RecordingStatus value : values()) {
    			if (value.getIntValue() == recordingStatus) {
    				return value;
    			}
    		}
    		return null;
    	}
    }

    // Event names used for alarms and activity logs
    public static class EventNameKey {
    	/**
    	 * Each value equals its field name. The fields are static but not final, so EVENT_LIST
    	 * copies whatever they hold when ContextConstants initializes; calling toString() on a
    	 * String returns that same string.
    	 */
    	public static String EPG_DOWNLOAD = "EPG_DOWNLOAD";
    	public static String COPYRIGHT_HOLDER = "COPYRIGHT_HOLDER";
    	public static String CONTRACTS = "CONTRACTS";
    	public static String RIGHTS = "RIGHTS";
    	public static String RECORDINGS = "RECORDINGS";
    	public static String RECORDINGS_RULES = "RECORDINGS_RULES";
    	public static String SYSTEM = "SYSTEM";
    	public static String USER_TASKS = "USER_TASKS";
    	public static String ROLE_TASKS = "ROLE_TASKS";
    	public static String CONFIGURATION = "CONFIGURATION";
    	public static String EPG_ADAPTER = "EPG_ADAPTER";
    	public static String RESOURCE_LOCK = "RESOURCE_LOCK";
    	public static String IMAGE_REPOSITORY = "IMAGE_REPOSITORY";
    }
    
	// Context constants
	public static class ContextConstants{

		/**
		 * Context key names sit beside the option lists they identify; only the lists declared in
		 * this class are filled by the static block below, and a key with no list field next to
		 * it, like this one, gets nothing filled here.
		 */
		public static final String CONTRACT_CONTEXT_KEY = "contractOptionList";

		public static final String STATE_CONTEXT_KEY = "stateOptionList";
		/**
		 * Declared above the static block, so each list already exists, empty, when the block adds
		 * to it. Java runs static initializers in text order, and a list declared below the block
		 * could not be used there: reading it by simple name would be an illegal forward reference
		 * and would not compile.
		 */
		public static final ArrayList<OptionItem> STATE_LIST = new ArrayList<OptionItem>();

		public static final String ACCESSIBLE_RM_CONTEXT_KEY = "accessibleRmOptionList";
		public static final ArrayList<OptionItem> ACCESSIBLE_RM_LIST = new ArrayList<OptionItem>();

		public static final String COPYRIGHT_CONTEXT_KEY = "copyrightOptionList";

		public static final String RM_CONTEXT_KEY = "rmOptionList";

		public static final String ERROR_CODE_CONTEXT_KEY = "errorCodeList";

		public static final String RTC_CONTEXT_KEY = "rtcOptionList";

		public static final String HEADEND_CONTEXT_KEY = "headendOptionList";

		public static final String TIMEZONE_LIST_CONTEXT_KEY = "headendOptionList";

		public static final String ENTITY_MAPPING_SUMMARY_LIST_KEY = "entityMappingSummary";

		public static final String TRIAL_USE_DEF_LIST_KEY = "trialUseDefOptionList";

		public static final String ROLE_LIST_KEY = "roleOptionList";

		public static final String TRIAL_USE_GENERIC_LIST_KEY = "trialUseGenericOptionList";

		public static final String TRIAL_USE_DYMAIC_LIST_KEY = "trialUseDynamicOptionList";

		public static final String LICENSE_READER_CONTEXT_KEY = "licenseReader";

		public static final String LICENSE_VERIFIER_CONTEXT_KEY = "licenseVerifier";

		public static final String PRIORITY_CONTEXT_KEY = "priorityList";
		public static final ArrayList<OptionItem> PRIORITY_LIST = new ArrayList<OptionItem>();

		public static final ArrayList<OptionItem> SEVERITY_LIST = new ArrayList<OptionItem>();
		public static final String SEVERITY_CONTEXT_KEY = "severityList";

		public static final ArrayList<OptionItem> EVENT_LIST = new ArrayList<OptionItem>();
		public static final String EVENT_CONTEXT_KEY = "eventList";

		public static final String REQUESTED_STATE_CONTEXT_KEY = "requestedState";
		public static final ArrayList<OptionItem> REQUESTED_STATE_LIST = new ArrayList<OptionItem>();

		public static final String OPERATIONAL_STATE_CONTEXT_KEY = "operationalState";
		public static final ArrayList<OptionItem> OPERATIONAL_STATE_LIST = new ArrayList<OptionItem>();

		public static final String RCS_OPERATIONAL_STATE_CONTEXT_KEY = "rcsOperationalState";
		public static final ArrayList<OptionItem> RCS_OPERATIONAL_STATE_LIST = new ArrayList<OptionItem>();

		public static final String RM_TYPE_CONTEXT_KEY = "rmType";
		public static final ArrayList<OptionItem> RM_TYPE_LIST = new ArrayList<OptionItem>();

		public static final String CHANNEL_LOCATION_KEY = "channelLocation";
		public static final ArrayList<OptionItem> CHANNEL_LOCATION_LIST = new ArrayList<OptionItem>();

		public static final String PB_RESTRICTION_CONTEXT_KEY = "playbackRestiction";
		public static final ArrayList<OptionItem> RESTRICTION_LIST = new ArrayList<OptionItem>();

		public static final String RECORDING_MODE_CONTEXT_KEY = "recordingMode";
		public static final ArrayList<OptionItem> RECORDING_MODE_LIST = new ArrayList<OptionItem>();

		public static final String HOURS_CONTEXT_KEY = "hours";
		public static final ArrayList<OptionItem> HOURS_LIST = new ArrayList<OptionItem>();

		public static final String DAY_OF_WEEK_CONTEXT_KEY = "dayOfWeek";
		public static final ArrayList<OptionItem> DAY_OF_WEEK_LIST = new ArrayList<OptionItem>();

		public static final String HOURS24_CONTEXT_KEY = "hours24";
		public static final ArrayList<OptionItem> HOURS24_LIST = new ArrayList<OptionItem>();

		public static final String MINUTES_CONTEXT_KEY = "minutes";

		public static final String SECONDS_CONTEXT_KEY = "seconds";
		
		public static final ArrayList<OptionItem> MINUTES_SECONDS_LIST = new ArrayList<OptionItem>();

		public static final String HOURS24_WITH_EMPTY_OPTION_CONTEXT_KEY = "hours24WithEmptyOption";
		public static final ArrayList<OptionItem> HOURS24_WITH_EMPTY_OPTION_LIST = new ArrayList<OptionItem>();

		public static final String MINUTES_WITH_EMPTY_OPTION_CONTEXT_KEY = "minutesWithEmptyOption";
		public static final String SECONDS_WITH_EMPTY_OPTION_CONTEXT_KEY = "secondsWithEmptyOption";
		public static final String MINUTES_WITH_EMPTY_NON_ZERO_OPTION_CONTEXT_KEY = "minutesWithEmptyNonZeroOption";
		
		public static final ArrayList<OptionItem> MINUTES_SECONDS_WITH_EMPTY_OPTION_LIST = new ArrayList<OptionItem>();
		public static final ArrayList<OptionItem> MINUTES_SECONDS_WITH_EMPTY_NON_ZERO_OPTION_LIST = new ArrayList<OptionItem>();

		public static final String STATUS_CONTEXT_KEY = "status";
		public static final ArrayList<OptionItem> STATUS_LIST = new ArrayList<OptionItem>();

		public static final String REPEAT_CONTEXT_KEY = "repeat";

		public static final String HD_CONTEXT_KEY = "hd";

		public static final String LIVE_CONTEXT_KEY = "live";
		public static final ArrayList<OptionItem> YES_NO_ALL_LIST = new ArrayList<OptionItem>();

		public static final String AMPM_CONTEXT_KEY = "ampm";
		public static final ArrayList<OptionItem> AM_PM_LIST = new ArrayList<OptionItem>();

		public static final String ALL_YES_NO_CONTEXT_KEY = "allYesNo";
		public static final ArrayList<OptionItem> ALL_YES_NO_LIST = new ArrayList<OptionItem>();

		public static final String LIVE_YES_NO_CONTEXT_KEY = "live";
		public static final ArrayList<OptionItem> LIVE_YES_NO_LIST = new ArrayList<OptionItem>();

		public static final String AUTO_APPROVE_CONTEXT_KEY = "autoApprove";
		public static final ArrayList<OptionItem> AUTO_APPROVE_LIST = new ArrayList<OptionItem>();

		public static final String TRIAL_USE_FIELD_TYPE_KEY = "trialUseFieldType";
		public static final ArrayList<OptionItem> TRIAL_USE_FIELD_TYPE_LIST = new ArrayList<OptionItem>();

		public static final String TRIAL_USE_FIELD_ASSET_TYPE_KEY = "trialUseFieldAssetType";
		public static final ArrayList<OptionItem> TRIAL_USE_FIELD_TYPE_ASSET_LIST = new ArrayList<OptionItem>();

		public static final String PROGRAM_GUIDE_12HOURS_LIST_KEY = "pg12HoursKey";
		public static final ArrayList<OptionItem> PROGRAM_GUIDE_12HOURS_LIST = new ArrayList<OptionItem>();

		public static final String PROGRAM_GUIDE_24HOURS_LIST_KEY = "pg24HoursKey";
		public static final ArrayList<OptionItem> PROGRAM_GUIDE_24HOURS_LIST = new ArrayList<OptionItem>();

		public static final String PROGRAM_GUIDE_SORY_BY_OPTION_KEY = "pgSortBy";
		public static final ArrayList<OptionItem> PROGRAM_GUIDE_SORY_BY_OPTION_LIST = new ArrayList<OptionItem>();

		public static final String SORT_DIRECTION_OPTION_KEY = "sortDirection";
		public static final ArrayList<OptionItem> SORT_DIRECTION_OPTION_LIST = new ArrayList<OptionItem>();

		/***
		 * Static block to initialize all context lists
		 */
		static {
			
			// Program Guide times
			PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("12:00 AM", "12:00 AM"));
	        // Forty-eight half-hour entries from 12:00 AM to 11:30 PM with both arguments
	        // identical. Midnight is "12:00 AM" and noon "12:00 PM" in the usual 12-hour
	        // convention; list order is the order in which the options appear.
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("12:30 AM", "12:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("01:00 AM", "01:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("01:30 AM", "01:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("02:00 AM", "02:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("02:30 AM", "02:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("03:00 AM", "03:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("03:30 AM", "03:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("04:00 AM", "04:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("04:30 AM", "04:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("05:00 AM", "05:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("05:30 AM", "05:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("06:00 AM", "06:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("06:30 AM", "06:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("07:00 AM", "07:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("07:30 AM", "07:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("08:00 AM", "08:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("08:30 AM", "08:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("09:00 AM", "09:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("09:30 AM", "09:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("10:00 AM", "10:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("10:30 AM", "10:30 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("11:00 AM", "11:00 AM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("11:30 AM", "11:30 AM"));
	        
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("12:00 PM", "12:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("12:30 PM", "12:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("01:00 PM", "01:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("01:30 PM", "01:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("02:00 PM", "02:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("02:30 PM", "02:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("03:00 PM", "03:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("03:30 PM", "03:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("04:00 PM", "04:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("04:30 PM", "04:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("05:00 PM", "05:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("05:30 PM", "05:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("06:00 PM", "06:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("06:30 PM", "06:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("07:00 PM", "07:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("07:30 PM", "07:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("08:00 PM", "08:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("08:30 PM", "08:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("09:00 PM", "09:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("09:30 PM", "09:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("10:00 PM", "10:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("10:30 PM", "10:30 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("11:00 PM", "11:00 PM"));
	        PROGRAM_GUIDE_12HOURS_LIST.add(new OptionItem("11:30 PM", "11:30 PM"));
	        
	        // The same 48 twelve-hour texts, each paired with a 24-hour text: AM hours stay as
	        // they are except 12 AM, which becomes "00", and 12 is added to PM hours except 12 PM.
	        // So "12:30 AM" pairs with "00:30", "12:30 PM" with "12:30" and "01:00 PM" with
	        // "13:00".
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("12:00 AM", "00:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("12:30 AM", "00:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("01:00 AM", "01:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("01:30 AM", "01:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("02:00 AM", "02:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("02:30 AM", "02:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("03:00 AM", "03:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("03:30 AM", "03:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("04:00 AM", "04:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("04:30 AM", "04:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("05:00 AM", "05:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("05:30 AM", "05:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("06:00 AM", "06:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("06:30 AM", "06:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("07:00 AM", "07:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("07:30 AM", "07:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("08:00 AM", "08:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("08:30 AM", "08:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("09:00 AM", "09:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("09:30 AM", "09:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("10:00 AM", "10:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("10:30 AM", "10:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("11:00 AM", "11:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("11:30 AM", "11:30"));
	        
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("12:00 PM", "12:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("12:30 PM", "12:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("01:00 PM", "13:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("01:30 PM", "13:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("02:00 PM", "14:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("02:30 PM", "14:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("03:00 PM", "15:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("03:30 PM", "15:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("04:00 PM", "16:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("04:30 PM", "16:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("05:00 PM", "17:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("05:30 PM", "17:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("06:00 PM", "18:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("06:30 PM", "18:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("07:00 PM", "19:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("07:30 PM", "19:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("08:00 PM", "20:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("08:30 PM", "20:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("09:00 PM", "21:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("09:30 PM", "21:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("10:00 PM", "22:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("10:30 PM", "22:30"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("11:00 PM", "23:00"));
	        PROGRAM_GUIDE_24HOURS_LIST.add(new OptionItem("11:30 PM", "23:30"));
	        
	        // toString() on each String constant returns it unchanged, so the values are
	        // "callSign", "channelNumber" and "affiliation", each with its programGuide.* message
	        // key; ProgramGuide's fields are compile-time constants, so this reads no other class
	        // at run time.
	        PROGRAM_GUIDE_SORY_BY_OPTION_LIST.add(OptionItem.getOptionItemWithKey(ProgramGuide.SORT_BY_CALL_SIGN.toString(), ProgramGuide.SORT_BY_CALL_SIGN_KEY));
	        PROGRAM_GUIDE_SORY_BY_OPTION_LIST.add(OptionItem.getOptionItemWithKey(ProgramGuide.SORT_BY_CHANNEL_NUMBER.toString(), ProgramGuide.SORT_BY_CHANNEL_NUMBER_KEY));
	        PROGRAM_GUIDE_SORY_BY_OPTION_LIST.add(OptionItem.getOptionItemWithKey(ProgramGuide.SORT_BY_AFFILIATION.toString(), ProgramGuide.SORT_BY_AFFILIATION_KEY));
	        
			// Ascending first, then descending, matching the order of the two sort direction
			// constants; the values are "asc" and "desc".
			SORT_DIRECTION_OPTION_LIST.add(OptionItem.getOptionItemWithKey(ASCENDING_SORT_DIRECTION.toString(), ASCENDING_SORT_DIRECTION_KEY));
			SORT_DIRECTION_OPTION_LIST.add(OptionItem.getOptionItemWithKey(DESCENDING_SORT_DIRECTION.toString(), DESCENDING_SORT_DIRECTION_KEY));
						
			// Integer codes written as text in the order dynamic "1", generic "3", name-value "2".
			// These boxed Integer fields are not compile-time constants, so reading them here
			// triggers initialization of TrialUseFieldType.
			TRIAL_USE_FIELD_TYPE_LIST.add(OptionItem.getOptionItemWithKey(TrialUseFieldType.DYNAMIC_FIELD_VALUE.toString(), TrialUseFieldType.DYNAMIC_FIELD_KEY));
			TRIAL_USE_FIELD_TYPE_LIST.add(OptionItem.getOptionItemWithKey(TrialUseFieldType.GENERIC_FIELD_VALUE.toString(), TrialUseFieldType.GENERIC_FIELD_KEY));
			TRIAL_USE_FIELD_TYPE_LIST.add(OptionItem.getOptionItemWithKey(TrialUseFieldType.NAME_VALUE_FIELD_VALUE.toString(), TrialUseFieldType.NAME_VALUE_FIELD_KEY));

			// The codes come from RCSRMInterfaceConstants.TrialUseFieldAssetType through the
			// fields of the same name, so the list holds whatever that class defines. A null there
			// would make toString() throw, failing ContextConstants' initialization with
			// ExceptionInInitializerError, and every later use of ContextConstants would then fail
			// with NoClassDefFoundError.
			TRIAL_USE_FIELD_TYPE_ASSET_LIST.add(OptionItem.getOptionItemWithKey(TrialUseFieldAssetType.MOVIE_ASSET_VALUE.toString(), TrialUseFieldAssetType.MOVIE_ASSET_KEY));
			TRIAL_USE_FIELD_TYPE_ASSET_LIST.add(OptionItem.getOptionItemWithKey(TrialUseFieldAssetType.PACKAGE_ASSET_VALUE.toString(), TrialUseFieldAssetType.PACKAGE_ASSET_KEY));
			TRIAL_USE_FIELD_TYPE_ASSET_LIST.add(OptionItem.getOptionItemWithKey(TrialUseFieldAssetType.POSTER_ASSET_VALUE.toString(), TrialUseFieldAssetType.POSTER_ASSET_KEY));
			TRIAL_USE_FIELD_TYPE_ASSET_LIST.add(OptionItem.getOptionItemWithKey(TrialUseFieldAssetType.TITLE_ASSET_VALUE.toString(), TrialUseFieldAssetType.TITLE_ASSET_KEY));

			
			// Byte.toString gives "-1", "0" and "1"; the -1 entry comes first and carries the
			// include-both key.
			YES_NO_ALL_LIST.add(OptionItem.getOptionItemWithKey(YesNoConstant.INCLUDE_YES_AND_NO.toString(), YesNoConstant.INCLUDE_YES_AND_NO_KEY));
			YES_NO_ALL_LIST.add(OptionItem.getOptionItemWithKey(YesNoConstant.NO_ONLY.toString(), YesNoConstant.NO_ONLY_KEY));
			YES_NO_ALL_LIST.add(OptionItem.getOptionItemWithKey(YesNoConstant.YES_ONLY.toString(), YesNoConstant.YES_ONLY_KEY));
						
			// Starts with "-1" for all statuses, then the codes in the order Current "4", Failed
			// "5", Scheduled "3", Success "2", PartialSuccess "6"; Deleted (1) is left out. Each
			// key comes from RecordingStatus.getMessageKey, so a key changed in the enum changes
			// here as well.
			STATUS_LIST.add(OptionItem.getOptionItemWithKey(StatusConstant.ALL_STATUS.toString(), StatusConstant.ALL_STATUS_KEY));
			STATUS_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(RecordingStatus.Current.getIntValue()),
					RecordingStatus.Current.getMessageKey()));
			STATUS_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(RecordingStatus.Failed.getIntValue()),
					RecordingStatus.Failed.getMessageKey()));
			STATUS_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(RecordingStatus.Scheduled.getIntValue()),
					RecordingStatus.Scheduled.getMessageKey()));
			STATUS_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(RecordingStatus.Success.getIntValue()),
					RecordingStatus.Success.getMessageKey()));
			STATUS_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(RecordingStatus.PartialSuccess.getIntValue()),
					RecordingStatus.PartialSuccess.getMessageKey()));

			// Low, medium, high in that order; ALL_PRIORITY and ALL_PRIORITY_KEY have no entry.
			// The byte values come from RCSRMInterfaceConstants.RecordingPriority through
			// Byte.toString, and a null value would abort initialization in the same way as
			// described for the asset type list.
			PRIORITY_LIST.add(OptionItem.getOptionItemWithKey(PriorityConstant.LOW_PRIORITY.toString(), PriorityConstant.LOW_PRIORITY_KEY));
			PRIORITY_LIST.add(OptionItem.getOptionItemWithKey(PriorityConstant.MEDIUM_PRIORITY.toString(), PriorityConstant.MEDIUM_PRIORITY_KEY));
			PRIORITY_LIST.add(OptionItem.getOptionItemWithKey(PriorityConstant.HIGH_PRIORITY.toString(), PriorityConstant.HIGH_PRIORITY_KEY));
			
			// Built from SeverityConstant rather than AlarmSeverity; both carry codes 1 to 5 and
			// the same keys, so values chosen from this list decode through AlarmSeverity.get as
			// long as the two types keep matching.
			SEVERITY_LIST.add(OptionItem.getOptionItemWithKey(SeverityConstant.WARNING_SEVERITY.toString(), SeverityConstant.WARNING_SEVERITY_KEY));
			SEVERITY_LIST.add(OptionItem.getOptionItemWithKey(SeverityConstant.MINOR_SEVERITY.toString(), SeverityConstant.MINOR_SEVERITY_KEY));
			SEVERITY_LIST.add(OptionItem.getOptionItemWithKey(SeverityConstant.MAJOR_SEVERITY.toString(), SeverityConstant.MAJOR_SEVERITY_KEY));
			SEVERITY_LIST.add(OptionItem.getOptionItemWithKey(SeverityConstant.CRITICAL_SEVERITY.toString(), SeverityConstant.CRITICAL_SEVERITY_KEY));
			SEVERITY_LIST.add(OptionItem.getOptionItemWithKey(SeverityConstant.INFORMATION_SEVERITY.toString(), SeverityConstant.INFORMATION_SEVERITY_KEY));
			
			// Thirteen entries, one per EventNameKey field, each using the same text as value and
			// key, such as "RIGHTS" for both. The order is written out here and differs from the
			// declaration order in EventNameKey: EPG_ADAPTER is second and RESOURCE_LOCK is last.
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.EPG_DOWNLOAD.toString(),
					EventNameKey.EPG_DOWNLOAD));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.EPG_ADAPTER.toString(),
					EventNameKey.EPG_ADAPTER));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.COPYRIGHT_HOLDER.toString(),
					EventNameKey.COPYRIGHT_HOLDER));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.CONTRACTS.toString(),
					EventNameKey.CONTRACTS));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.RIGHTS.toString(),
					EventNameKey.RIGHTS));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.RECORDINGS.toString(),
					EventNameKey.RECORDINGS));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.RECORDINGS_RULES.toString(),
					EventNameKey.RECORDINGS_RULES));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.SYSTEM.toString(),
					EventNameKey.SYSTEM));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.USER_TASKS.toString(),
					EventNameKey.USER_TASKS));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.ROLE_TASKS.toString(),
					EventNameKey.ROLE_TASKS));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.CONFIGURATION.toString(),
					EventNameKey.CONFIGURATION));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.IMAGE_REPOSITORY.toString(),
					EventNameKey.IMAGE_REPOSITORY));
			EVENT_LIST.add(OptionItem.getOptionItemWithKey(EventNameKey.RESOURCE_LOCK.toString(),
					EventNameKey.RESOURCE_LOCK));
			
			// Values "RTI & VOD", "RTI", "VOD" and "QC" with key literals that repeat
			// ResourceKeyConstants.RTI_VOD_MODE_KEY, RTI_MODE_KEY, VOD_MODE_KEY and QC_MODE_KEY,
			// so a key rename has to be made in both places. The ampersand in the first value
			// needs escaping when written into XML or HTML.
			RECORDING_MODE_LIST.add(OptionItem.getOptionItemWithKey(PlaybackRestrictionConstant.RTI_VOD_MODE, "recordingMode.rtiAndVodMode"));
			RECORDING_MODE_LIST.add(OptionItem.getOptionItemWithKey(PlaybackRestrictionConstant.RTI_MODE, "recordingMode.rtiMode"));
			RECORDING_MODE_LIST.add(OptionItem.getOptionItemWithKey(PlaybackRestrictionConstant.VOD_MODE, "recordingMode.vodMode"));
			RECORDING_MODE_LIST.add(OptionItem.getOptionItemWithKey(PlaybackRestrictionConstant.QC_MODE, "recordingMode.qcMode"));
			
			// Five entries, starting with NO_RESTRICTION; the key literals repeat
			// ResourceKeyConstants' NO_RESTRICTION_KEY, ALL_RESTRICTION_KEY,
			// FAST_FORWARD_RESTRICTION_KEY, REWIND_RESTRICTION_KEY and PAUSE_RESTRICTION_KEY.
			RESTRICTION_LIST.add(OptionItem.getOptionItemWithKey(PlaybackRestrictionConstant.NO_RESTRICTION, "playbackRestriction.none"));
			RESTRICTION_LIST.add(OptionItem.getOptionItemWithKey(PlaybackRestrictionConstant.ALL_RESTRICTION, "playbackRestriction.all"));
			RESTRICTION_LIST.add(OptionItem.getOptionItemWithKey(PlaybackRestrictionConstant.FAST_FORWARD_RESTRICTION, "playbackRestriction.fastForward"));
			RESTRICTION_LIST.add(OptionItem.getOptionItemWithKey(PlaybackRestrictionConstant.REWIND_RESTRICTION, "playbackRestriction.rewind"));
			RESTRICTION_LIST.add(OptionItem.getOptionItemWithKey(PlaybackRestrictionConstant.PAUSE_RESTRICTION, "playbackRestriction.pause"));
			
			// Only offline "0" and online "1"; RequestedState.DOWN_FOR_MAINTENANCE_STATE (2) gets
			// no entry, unlike OPERATIONAL_STATE_LIST below, which offers all three operation
			// states.
			REQUESTED_STATE_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(RequestedState.OFFLINE_STATE),
					RequestedState.OFFLINE_STATE_KEY));
			REQUESTED_STATE_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(RequestedState.ONLINE_STATE),
					RequestedState.ONLINE_STATE_KEY));
			
			OPERATIONAL_STATE_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(OperationState.OFFLINE_STATE),
					OperationState.OFFLINE_STATE_KEY));
			OPERATIONAL_STATE_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(OperationState.ONLINE_STATE),
					OperationState.ONLINE_STATE_KEY));
			OPERATIONAL_STATE_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(OperationState.DOWN_FOR_MAINTENANCE_STATE),
					OperationState.DOWN_FOR_MAINTENANCE_STATE_KEY));
			
			// Offline "0" and online "1" only, built as new items rather than shared with
			// OPERATIONAL_STATE_LIST, and without the maintenance state.
			RCS_OPERATIONAL_STATE_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(OperationState.OFFLINE_STATE),
					OperationState.OFFLINE_STATE_KEY));
			RCS_OPERATIONAL_STATE_LIST.add(OptionItem.getOptionItemWithKey(Integer.toString(OperationState.ONLINE_STATE),
					OperationState.ONLINE_STATE_KEY));
			
	
			// Built with the two-argument constructor from equal literal strings and no message
			// key, as is CHANNEL_LOCATION_LIST below.
			RM_TYPE_LIST.add(new OptionItem("ETV", "ETV"));
			RM_TYPE_LIST.add(new OptionItem("ISA", "ISA"));
			RM_TYPE_LIST.add(new OptionItem("L2V", "L2V"));
			
			CHANNEL_LOCATION_LIST.add(new OptionItem("Local", "Local"));
			CHANNEL_LOCATION_LIST.add(new OptionItem("Central", "Central"));
						
			// Active "1" first, then inactive "0"; State.STATE_DELETED (2) has no entry.
			STATE_LIST.add(OptionItem.getOptionItemWithKey(String.valueOf((State.STATE_ACTIVE)),
					State.STATE_ACTIVE_KEY));
			STATE_LIST.add(OptionItem.getOptionItemWithKey(String.valueOf(State.STATE_INACTIVE),
					State.STATE_INACTIVE_KEY));
			
			// Values "1" for all RMs and "0" for selected ones; String.valueOf on the String keys
			// returns them unchanged.
			ACCESSIBLE_RM_LIST.add(OptionItem.getOptionItemWithKey(String.valueOf(AccessibleRMs.ACCESSIBLE_RMS_ALL),
					String.valueOf(AccessibleRMs.ACCESSIBLE_RMS_ALL_KEY)));
			ACCESSIBLE_RM_LIST.add(OptionItem.getOptionItemWithKey(String.valueOf(AccessibleRMs.ACCESSIBLE_RMS_SELECTED),
					String.valueOf(AccessibleRMs.ACCESSIBLE_RMS_SELECTED_KEY)));
			
			// Sunday first, the same order as the names in DayOfWeek.ALL; DayOfWeek.ALL and
			// ALL_KEY have no entry here.
			DAY_OF_WEEK_LIST.add(OptionItem.getOptionItemWithKey(DayOfWeek.SUNDAY, DayOfWeek.SUNDAY_KEY));
			DAY_OF_WEEK_LIST.add(OptionItem.getOptionItemWithKey(DayOfWeek.MONDAY, DayOfWeek.MONDAY_KEY));
			DAY_OF_WEEK_LIST.add(OptionItem.getOptionItemWithKey(DayOfWeek.TUESDAY, DayOfWeek.TUESDAY_KEY));
			DAY_OF_WEEK_LIST.add(OptionItem.getOptionItemWithKey(DayOfWeek.WEDNESDAY, DayOfWeek.WEDNESDAY_KEY));
			DAY_OF_WEEK_LIST.add(OptionItem.getOptionItemWithKey(DayOfWeek.THURSDAY, DayOfWeek.THURSDAY_KEY));
			DAY_OF_WEEK_LIST.add(OptionItem.getOptionItemWithKey(DayOfWeek.FRIDAY, DayOfWeek.FRIDAY_KEY));
			DAY_OF_WEEK_LIST.add(OptionItem.getOptionItemWithKey(DayOfWeek.SATURDAY, DayOfWeek.SATURDAY_KEY));
			
			// Three entries in the order ALL, YES "Y", NO "N".
			ALL_YES_NO_LIST.add(OptionItem.getOptionItemWithKey(ALL, ALL_KEY));
			ALL_YES_NO_LIST.add(OptionItem.getOptionItemWithKey(YES, YES_KEY));
			ALL_YES_NO_LIST.add(OptionItem.getOptionItemWithKey(NO, NO_KEY));

			// Three entries: ALL, then LIVE "Live" and TAPED "Tape" with their global.* keys;
			// DELAY is not offered.
			LIVE_YES_NO_LIST.add(OptionItem.getOptionItemWithKey(ALL, ALL_KEY));
			LIVE_YES_NO_LIST.add(OptionItem.getOptionItemWithKey(LIVE, LIVE_KEY));
			LIVE_YES_NO_LIST.add(OptionItem.getOptionItemWithKey(TAPED, TAPED_KEY));

			// String.valueOf(byte) gives "0", "1" and "2" for NO, YES and EPG_DRIVEN; the first
			// two reuse the global no and yes keys, and String.valueOf on a String key returns it
			// as it is.
			AUTO_APPROVE_LIST.add(OptionItem.getOptionItemWithKey(String.valueOf(AutoApprove.NO),
					String.valueOf(NO_KEY)));
			AUTO_APPROVE_LIST.add(OptionItem.getOptionItemWithKey(String.valueOf(AutoApprove.YES),
					String.valueOf(YES_KEY)));
			AUTO_APPROVE_LIST.add(OptionItem.getOptionItemWithKey(String.valueOf(AutoApprove.EPG_DRIVEN),
					String.valueOf(AutoApprove.EPG_DRIVEN_KEY)));

			
			// Twelve entries "1" to "12", without zero and without leading zeros.
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("1", "1"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("2", "2"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("3", "3"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("4", "4"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("5", "5"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("6", "6"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("7", "7"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("8", "8"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("9", "9"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("10", "10"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("11", "11"));
			HOURS_LIST.add(OptionItem.getOptionItemWithValue("12", "12"));
			
			// Twenty-four entries "0" to "23", written without leading zeros, so seven is "7", not
			// "07".
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("0", "0"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("1", "1"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("2", "2"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("3", "3"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("4", "4"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("5", "5"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("6", "6"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("7", "7"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("8", "8"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("9", "9"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("10", "10"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("11", "11"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("12", "12"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("13", "13"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("14", "14"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("15", "15"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("16", "16"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("17", "17"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("18", "18"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("19", "19"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("20", "20"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("21", "21"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("22", "22"));
			HOURS24_LIST.add(OptionItem.getOptionItemWithValue("23", "23"));
			
			// AM then PM, using the texts also found in the 12-hour program guide labels.
			AM_PM_LIST.add(OptionItem.getOptionItemWithKey(AM, AM_KEY));
			AM_PM_LIST.add(OptionItem.getOptionItemWithKey(PM, PM_KEY));
			
			// Sixty entries "0" to "59", shared by the minutes and seconds keys; the three list
			// variants below are derived from this one.
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("0", "0"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("1", "1"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("2", "2"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("3", "3"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("4", "4"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("5", "5"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("6", "6"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("7", "7"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("8", "8"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("9", "9"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("10", "10"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("11", "11"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("12", "12"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("13", "13"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("14", "14"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("15", "15"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("16", "16"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("17", "17"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("18", "18"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("19", "19"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("20", "20"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("21", "21"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("22", "22"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("23", "23"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("24", "24"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("25", "25"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("26", "26"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("27", "27"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("28", "28"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("29", "29"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("30", "30"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("31", "31"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("32", "32"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("33", "33"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("34", "34"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("35", "35"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("36", "36"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("37", "37"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("38", "38"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("39", "39"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("40", "40"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("41", "41"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("42", "42"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("43", "43"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("44", "44"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("45", "45"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("46", "46"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("47", "47"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("48", "48"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("49", "49"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("50", "50"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("51", "51"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("52", "52"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("53", "53"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("54", "54"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("55", "55"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("56", "56"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("57", "57"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("58", "58"));
			MINUTES_SECONDS_LIST.add(OptionItem.getOptionItemWithValue("59", "59"));
			
			// Adds an EMPTY_STRING entry first and then the 24 hour entries, 25 in all. addAll
			// copies references, so this list and HOURS24_LIST hold the same OptionItem objects.
			// It has to run after HOURS24_LIST is filled; earlier, only the empty entry would be
			// added.
			HOURS24_WITH_EMPTY_OPTION_LIST.add(OptionItem.getOptionItemWithValue(EMPTY_STRING, EMPTY_STRING));
			HOURS24_WITH_EMPTY_OPTION_LIST.addAll(HOURS24_LIST);
			
			// Empty entry plus the 60 minute-and-second entries, 61 in all, sharing item objects
			// with MINUTES_SECONDS_LIST.
			MINUTES_SECONDS_WITH_EMPTY_OPTION_LIST.add(OptionItem.getOptionItemWithValue(EMPTY_STRING, EMPTY_STRING));
			MINUTES_SECONDS_WITH_EMPTY_OPTION_LIST.addAll(MINUTES_SECONDS_LIST);
			
			// Begins the same way as the list above: the empty entry plus the 60 values, 61
			// entries before the removal below.
			MINUTES_SECONDS_WITH_EMPTY_NON_ZERO_OPTION_LIST.add(OptionItem.getOptionItemWithValue(EMPTY_STRING, EMPTY_STRING));
			MINUTES_SECONDS_WITH_EMPTY_NON_ZERO_OPTION_LIST.addAll(MINUTES_SECONDS_LIST);
			// ArrayList.remove(Object) removes the first element for which equals returns true and
			// returns false when there is none. The argument is a newly built OptionItem, so
			// whether the existing "0" entry goes depends on OptionItem.equals comparing contents;
			// when it does, the list ends as the empty entry followed by "1" to "59", 60 entries.
			MINUTES_SECONDS_WITH_EMPTY_NON_ZERO_OPTION_LIST.remove(OptionItem.getOptionItemWithValue("0", "0"));			
		}
	}
	
	// Interface for xml options for dropdown menus
	public interface OptionsXML {
		/**
		 * Interface fields are implicitly public static final. The value and text tag names equal
		 * Rm.XML_VALUE_TAG_NAME and Rm.XML_TEXT_TAG_NAME, so option elements built from either
		 * interface use the same child names.
		 */
		public static final String XML_OPTIONS_TAG_NAME = "options";

		public static final String XML_OPTION_TAG_NAME = "option";

		public static final String XML_VALUE_TAG_NAME = "value";

		public static final String XML_TEXT_TAG_NAME = "text";

	}

	// Interface for rm xml 
	public interface Rm {
		
		// parameter key disabling rm approval dynamic add/delete
		public static final String DISABLE_RM_APPROVAL_SECTION = "disableRmApproval";

		//Attribute key for approved rm list
		public static final String RM_APPROVALS_LIST_REQUEST_ATTRIBUTE = "approvedRmList";
		
		//Attribute key for approved rm list in session
		public static final String RM_APPROVALS_LIST_SESSION_ATTRIBUTE = "approvedRmListInSession";
		

		//Attribute key for excluded rm list
		public static final String RM_EXCLUSIONS_LIST_REQUEST_ATTRIBUTE = "excludedRmList";

		//Attribute key for NON-All-Accessible excluded rm list
		public static final String NARM_EXCLUSIONS_LIST_REQUEST_ATTRIBUTE = "excludedNARmList";
		
		//Attribute key for Newly_Selected_Rms
		public static final String NEWLY_SELECTED_RMS = "NEWLY_SELECTED_RMS";
		
		public static final String USER_ACCESSIBLE_RMS = "userHasAllAccessibleRms";
		
		/**
		 * "rms" and "rm" are also the values of StatusLog.XML_RMS_TAG_NAME and XML_RM_TAG_NAME, so
		 * both sets of constants produce the same element names.
		 */
		public static final String XML_RMS_TAG_NAME = "rms";
		
		public static final String XML_ALL_RMS_TAG_NAME = "allrms";

		public static final String XML_RM_TAG_NAME = "rm";

		public static final String XML_VALUE_TAG_NAME = "value";

		public static final String XML_TEXT_TAG_NAME = "text";

	}

	// Interface for station xml
	public interface Station {
		// Constants for the station tables
		public static final String STATION_TABLE_ID = "stationTable";

		// The name of the attribute that contains the station list that results from a 
		//	search
		public static final String STATIONS_LIST_REQUEST_ATTRIBUTE = "STATIONS_LIST";

		public static final String EXISTING_STATIONS_SESSION_ATTRIBUTE = "EXISTING_STATIONS";

		public static final String STATIONS_SESSION_ATTRIBUTE = "SESSION_STATIONS_LIST";


	}
	
	/**
	 * ADD_RTC_LOCK, like the locks in AdiXmlSites, ChannelConfig and RMConfig, is one
	 * ReentrantLock per loaded class, shared by every thread that names it. The default
	 * constructor makes it non-fair, so waiting threads are not served in arrival order. Each
	 * lock() needs a matching unlock() in a finally block; being reentrant, a holding thread can
	 * lock again but must unlock as many times before another thread can enter.
	 */
	public interface RTCConfig {
		// Constants for the rtc tables
		public static final String RTC_CONFIG_TABLE_ID = "rtcTable";
		
		public static final String RTC_CONFIG_LIST_REQUEST_ATTRIBUTE = "RTC_CONFIG_LIST";
		
		public static final String RTC_LIST_SESSION_ATTRIBUTE = "rtcListSessionAttr";
		
		public static final short CAPACITY = 500;
		
		// Lock for RTC
		public static final ReentrantLock ADD_RTC_LOCK = new ReentrantLock();
	}
	
	/**
	 * ADD_ADI_XML_SITES_LOCK follows the same rules as ADD_RTC_LOCK. The request attribute
	 * "ADI_XML_SITES_LIST" and the session attribute "ADI_XML_SITES_SESSION_LIST" are different
	 * names, so a value stored under one is not found under the other.
	 */
	public interface AdiXmlSites {
		// Constants for the adi xml sites tables
		public static final String ADI_XML_SITES_TABLE_ID = "adiXmlSitesTable";
		
		public static final String ADI_XML_SITES_LIST_REQUEST_ATTRIBUTE = "ADI_XML_SITES_LIST";
		
		public static final String ADI_XML_SITES_LIST_REQUEST_SESSION_ATTRIBUTE = "ADI_XML_SITES_SESSION_LIST";
		
		// Lock for ADI_XML_SITES
		public static final ReentrantLock ADD_ADI_XML_SITES_LOCK = new ReentrantLock();
	}
	
	/**
	 * ADD_CHANNEL_LOCK is a separate lock from the RTC, ADI XML site and RM locks, so holding one
	 * does not block code that takes another. A thread that takes two of them should take them in
	 * one fixed order everywhere, because two threads taking them in opposite orders can deadlock.
	 */
	public interface ChannelConfig {
		// Constants for the channels tables
		public static final String CHANNEL_CONFIG_TABLE_ID = "channelTable";

		public static final String CHANNEL_CONFIG_LIST_REQUEST_ATTRIBUTE = "CHANNEL_CONFIG_LIST";


		public static final String CHANNELS_SESSION_ATTRIBUTE = "SESSION_CHANNELS_LIST";

		// Lock for channels
		public static final ReentrantLock ADD_CHANNEL_LOCK = new ReentrantLock();

	}

	/**
	 * Holds only ADD_RM_LOCK, used under the same rules as ADD_RTC_LOCK.
	 */
	public interface RMConfig {
		// Lock for RM
		public static final ReentrantLock ADD_RM_LOCK = new ReentrantLock();
	}

	// Interface for recording rules xml
	public interface RecordingRules {
		// Constants for the recording rules table
		public static final String RECORDING_RULES_TABLE_ID = "recordingRulesTable";

		// The name of the attribute that contains the recordingRules list that results from a 
		//	search
		public static final String RECORDING_RULES_LIST_REQUEST_ATTRIBUTE = "recordingRulesList";

		// Form Name
		public static final String RECORDING_RULES_FORM_NAME = "recordingRulesForm";
	}

	// Interface for program guide
	public interface ProgramGuide {
		// Constants for the Program guide
		public static final String RM_OPTION_ITEM_NAME = "RMItems";
		public static final String TIME_OPTION_ITEM_NAME = "timeItems";
		public static final String OPTION_NOW = "Now";	
		
		public static final int NO_OF_DISPLAY_LINES = 3;
		/**
		 * Distinct int codes 1 to 4 for the next, previous, first and last buttons, so one switch
		 * can route them; 0 matches none of them.
		 */
		public static final int SELECTED_BUTTON_NEXT = 1;
		public static final int SELECTED_BUTTON_PREVIOUS = 2;
		public static final int SELECTED_BUTTON_FIRST = 3;
		public static final int SELECTED_BUTTON_LAST = 4;	
		public static final int DEFAULT_CHANNELS_PER_PAGE = 20;
		/**
		 * DEFAULT_TIME_DISPLAY_FORMAT resolves at compile time to 24, the value of
		 * TIME_DISPLAY_FORMAT_24_HOURS; the two format numbers are the hour counts 24 and 12
		 * themselves.
		 */
		public static final int TIME_DISPLAY_FORMAT_24_HOURS = 24;
		public static final int TIME_DISPLAY_FORMAT_12_HOURS = 12;
		public static final int DEFAULT_TIME_DISPLAY_FORMAT = TIME_DISPLAY_FORMAT_24_HOURS;
		public static final int TIMEBAR_REPETITION_CHANNEL_NUMBER = 7;
		public static final int RM_ID_NONEXISTENT = -1;

		/**
		 * These three values fill PROGRAM_GUIDE_SORY_BY_OPTION_LIST, each paired with the *_KEY
		 * message key below in the same order.
		 */
		public static final String SORT_BY_CALL_SIGN = "callSign";
		public static final String SORT_BY_CHANNEL_NUMBER = "channelNumber";
		public static final String SORT_BY_AFFILIATION = "affiliation";

		public static final String SORT_BY_CALL_SIGN_KEY = "programGuide.callSign";
		public static final String SORT_BY_CHANNEL_NUMBER_KEY = "programGuide.channelNumber";
		public static final String SORT_BY_AFFILIATION_KEY = "programGuide.affiliation";

		/**
		 * Colours are six hex digits with no leading '#'. Some states share a colour: recordable,
		 * not recordable and cancelled are all "ffffff", and hasOffsetcolor and
		 * isWarningRecordingcolor are both "FFFB9B", so those cells cannot be told apart by colour
		 * alone.
		 */
		public interface UI {
			//ui colors
			public static final String lockedStationColor = "bbbbbb";
			public static final String unLockedStationColor = "B4C6D6";
			public static final String overlappedTimeslotColor = "999900";
			public static final String isScheduledRecordingcolor = "F7BA8B";
			public static final String isRecordablecolor = "ffffff";
			public static final String isNotRecordablecolor = "ffffff";
			public static final String isCurrentRecordingcolor = "93D78B";
			public static final String isSuccessfulRecordingcolor = "83A7DE";
			public static final String isPartialSuccessRecordingcolor = "66CCFF";
			public static final String isFailedRecordingcolor = "FF3C5A";
			public static final String isCancelledRecordingcolor = "ffffff";			
			public static final String hasOffsetcolor = "FFFB9B";
			public static final String isWarningRecordingcolor = "FFFB9B";
			
		}
	}

	// Interface for rights xml
	public interface Rights {
		// Constants for the rights 
		public static final String RIGHTS_TABLE_ID = "rightsTable";

		// The name of the attribute that contains the rights list that results from a 
		//	search
		public static final String RIGHTS_LIST_REQUEST_ATTRIBUTE = "RIGHTS_LIST";

		// Form Name
		public static final String RIGHTS_FORM_NAME = "rightsForm";

		public static final String XML_CONTRACTS_TAG_NAME = "contracts";

		public static final String XML_CONTRACT_TAG_NAME = "contract";

		public static final String XML_ID_TAG_NAME = "id";

		public static final String XML_TITLE_TAG_NAME = "title";

		public static final String XML_EFFECTIVE_DATE_TAG_NAME = "effectiveDate";

		public static final String XML_EXPIRY_DATE_TAG_NAME = "expiryDate";

		public static final String XML_NAME_TAG_NAME = "name";

		public static final String XML_COPYTIGHT_HOLDERS_TAG_NAME = "cphs";

		public static final String XML_COPYTIGHT_HOLDER_TAG_NAME = "cph";

        // This value is used to obtain the list of contracts/cphs to display in the dropdown 
        // menu in program guide.
        public static final String DROPDOWN_OPTION_ITEM_ALL_VALUE = "0";
	}

	// Interface for message resouce keys
	public interface MessageKey {
		// Messages related to approving recordings

		public static final String RECORDING_CREATED = "message.approveRecording.recordingCreated";
		/**
		 * Keys into the message resources; the lookup matches the exact text, so renaming a key
		 * means changing the resource bundle entry with it.
		 */
		public static final String RECORDING_RM_OFFLINE_WARNING = "recording.rmOfflineWarning";

		public static final String POST_RECORDING_CREATED = "message.approveRecording.postRecordingCreated";
		public static final String POST_RECORDING_WARNING = "message.approveRecording.postRecordingWarning";

		public static final String POST_RECORDING_UPDATED = "message.approveRecording.postRecordingUpdated";
		public static final String POST_RECORDING_UPDATED_WARNING = "message.approveRecording.postRecordingUpdaetdWarning";
		
		// Messages related to RM
		public static final String RM_CREATED = "message.rm.rmCreated";
		public static final String RM_UPDATED = "message.rm.rmUpdated";
		public static final String RM_DELETED = "message.rm.rmDeleted";
		
		// Messages related to Adi Xml Sites
		public static final String ADI_DELETED = "message.rm.adiDeleted";
		public static final String ADI_CREATED = "message.rm.adiCreated";
		public static final String ADI_UPDATED = "message.rm.adiUpdated";
		
		
		// Messages related to RTC
		public static final String RTC_CREATED = "message.rtc.rtcCreated";
		public static final String RTC_CREATED_LOCALLY_FAILED_REMOTELY = "message.rtc.rtcCreated.locally.failed.remotely";
		public static final String RTC_UPDATED = "message.rtc.rtcUpdated";
		public static final String RTC_DELETED = "message.rtc.rtcDeleted";	
		
		// Messages related to Channels
		public static final String CHANNEL_CREATED = "message.channel.channelCreated";
		public static final String CHANNEL_DELETED = "message.channel.channelDeleted";
		public static final String CHANNEL_UPDATED = "message.channel.channelUpdated";		
		
		// Messages related to RCS configuration
		public static final String RCS_UPDATED = "message.rcs.rcsupdated";
		public static final String RCS_OPERATIONAL_STATE_CHANGED = "rcsConfiguration.operationalStateChanged";
		public static final String EPG_DELETED = "message.rcs.epgDeleted";
		public static final String EPG_CREATED = "message.rcs.epgCreated";
		
		// ALARM
		public static final String ALARM_ACKNOWLEDGED = "alarm.acknowledged";
	}

	// Interface for Recordings error message keys
	public interface ErrorMessageKey {
		
		/**
		 * Error keys use two different prefixes, "errors." and "error.", and lookups match the
		 * whole text, so a key here must copy its bundle entry exactly, prefix included.
		 */
		public static final String NO_RIGHTS_FOR_APPROVE_RECORDING = "errors.approveRecording.noRights";
		
		public static final String ASSET_ID_GENERATION_FAILED = "errors.approveRecording.assetIdGenFailed";

		public static final String PAST_SCHEDULE_ERROR = "errors.approveRecording.pastSchedule";
		
		public static final String NO_RM_AVAILABLE_WITH_RIGHTS = "errors.approveRecording.noRmWithRightsAvailable";
		
		public static final String STATION_LOCKED = "errors.approveRecording.stationLocked";
		
		public static final String RECORDING_ALREADY_EXISTS = "errors.approveRecording.recordingAlreadyExists";
		
		public static final String INVALID_HEADEND = "errors.approveRecording.invalidHeadend";
		
		public static final String SELECT_RULE_FOR_APPROVE_RECORDING = "errors.approveRecording.selectRule";
		
		public static final String SELECT_RIGHT_FOR_APPROVE_RECORDING = "errors.approveRecording.selectRight";
		
		public static final String START_TIME_BEFORE_END_TIME = "errors.approveProgram.startTimeBeforeEndTime";
		
		public static final String RTI_DURATION_LESS_THAN_REC_DURATION = "errors.approveProgram.rtiDurationLessThanRecDuration";
		
		public static final String VOD_DURATION_LESS_THAN_REC_DURATION = "errors.approveProgram.vodDurationLessThanRecDuration";
		
		public static final String QC_DURATION_LESS_THAN_REC_DURATION = "errors.approveProgram.qcDurationLessThanRecDuration";
		
		public static final String RTI_WINDOW_START_REQUIRED = "errors.approveProgram.rtiWindowStartRequired";
		
		public static final String RTI_WINDOW_DURATION_REQUIRED = "errors.approveProgram.rtiWindowDurationRequired";
		
		public static final String RTI_TRICK_MODE_RESTRCTION_NOT_MATCHING = "errors.approveProgram.rtiTrickModeRestrictionNotMatching";
		
		public static final String VOD_TRICK_MODE_RESTRCTION_NOT_MATCHING = "errors.approveProgram.vodTrickModeRestrictionNotMatching";
		
		public static final String QC_TRICK_MODE_RESTRCTION_NOT_MATCHING = "errors.approveProgram.qcTrickModeRestrictionNotMatching";
		
		public static final String RTI_WINDOW_NOT_MATCHING = "error.approveProgram.rtiWindowNotMatching";
		
		public static final String SCHEDULE_NOT_EXISTING = "error.approveProgram.scheduleNotExisting";
		
		public static final String RIGHT_NOT_EXISTING = "error.approveProgram.rightNotExisting";
		
		public static final String RECORDING_MODE_NOT_MATCHING = "error.approveProgram.recordingModeNotMatchingWithRight";
		
		public static final String VOD_WINDOW_START_REQUIRED = "errors.approveProgram.vodWindowStartRequired";
		
		public static final String VOD_WINDOW_DURATION_REQUIRED = "errors.approveProgram.vodWindowDurationRequired";
		
		public static final String VOD_WINDOW_NOT_MATCHING = "error.approveProgram.vodWindowNotMatching";
		
		public static final String QC_WINDOW_START_REQUIRED = "errors.approveProgram.qcWindowStartRequired";
		
		public static final String QC_WINDOW_DURATION_REQUIRED = "errors.approveProgram.qcWindowDurationRequired";
		
		public static final String QC_WINDOW_NOT_MATCHING = "error.approveProgram.qcWindowNotMatching";
		
		public static final String RM_APPROVAL_REQUIRED = "errors.approveProgram.rmApprovalRequired";
		
		public static final String RECORDING_ID_REQUIRED = "errors.approveProgram.recordingIdRequired";
		
		public static final String METADATA_REFERENCE_EXISTS = "rcs.error.metadata.referenceExists";

		public static final String NULL_METADATA_COLUMN = "rcs.error.metadata.nullMetadataColumn";
		
		public static final String LAST_METADATA_COLUMN = "rcs.error.metadata.atleastOneMetadata";

        public static final String ALARM_ACKNOWLEDGE_FAILED = "alarm.acknowledgeFailed";
        
        public static final String NO_RM_ACCESS_FOR_USER = "error.approveProgram.noRMAccessForUser";
        
        public static final String MAINTENANCE_WINDOW_INVALID_DURATION = "error.maintenanceWindow.invalidDuration";
        
        public static final String MAINTENANCE_WINDOW_END_TIME_BEFORE_CURRENT_TIME = "error.maintenanceWindow.endTimeBeforeCurrentTime";
        
        public static final String MAINTENANCE_WINDOW_START_TIME_BEFORE_CURRENT_TIME = "error.maintenanceWindow.startTimeBeforeCurrentTime";
        
        public static final String INVALID_MAINTENANCE_WINDOW = "error.maintenanceWindow.invalidMaintenanceWindow";

	}

	// Interface for roles xml
	public interface Roles {
		// Constants for the roles
		public static final String LIST_ROLES_TABLE_ID = "roleTable";

		public static final String LIST_ROLES_FORM_ID = "roleListForm";

		public static final String LIST_MODULES_TABLE_ID = "moduleTable";

		public static final String LIST_MODULES_FORM_ID = "moduleListForm";


		//String for the dynamic display of User Permissions based on current Role Selected
		public static final String ROLE_PERMISSIONS = "rolePermissions";

		/**
		 * Separator with a leading space: a role name "Admin" + MSG_ID_SEPERATOR + 7 gives "Admin
		 * id:7". Users.MSG_ID_SEPERATOR holds the same text.
		 */
		public static final String MSG_ID_SEPERATOR = " id:";

		//The name of attribute which contains the total number of roles/modules.
		public static final String LIST_COUNT = "listCount";

		//The extension to be appended to Module Name to check for View Permission for that module
		public static final String VIEW_EXTENSION = "_View";

		//The name of the module 'UserManagement' to get role and module's permissions from ModulePermissionsMap
		public static final String USER_MANAGEMENT_MODULE_NAME = "UserManagement";

		//The name of permission 'View' to check whether a role has view permission or not
		public static final String VIEW_PERMISSION_NAME = "View";

	}

	// Interface for Users
	public interface Users {
		// Constants for the users
		public static final String LIST_USERS_TABLE_ID = "userTable";

		public static final String LIST_USERS_FORM_ID = "userListForm";

		public static final String CREATE_MODE = "createMode";

		public static final String EDIT_USER = "editUser";

		public static final String MSG_ID_SEPERATOR = " id:";

		//The name of attribute which contains the total number of Users.
		public static final String LIST_COUNT = "listCount";
		
		// To specify form id.
		public static final String USERS_FORM_ID = "userForm";

		public static final String DISABLE_RM_SELECTED_SECTION = "disableRmSelected";

		public static final String RM_SELECTED_LIST_REQUEST_ATTRIBUTE = "selectedRmList";

		/**
		 * Same text "excludedRmList" as Rm.RM_EXCLUSIONS_LIST_REQUEST_ATTRIBUTE, so both constants
		 * address one request attribute.
		 */
		public static final String RM_EXCLUDED_LIST_REQUEST_ATTRIBUTE = "excludedRmList";

	}

	// Interface for contracts
	public interface Contracts {
		// Constants for the contracts
		public static final String LIST_CONTRACTS_TABLE_ID = "contractsTable";

		/**
		 * The request and session attribute names differ, "contractListReqAttribute" against
		 * "contractListSesAttribute"; CONTRACT_DOC_TEMP_DIR below is a setting name, not a
		 * directory path.
		 */
		public static final String LIST_CONTRACTS_REQUEST_ATTRIBUTE = "contractListReqAttribute";
		
		public static final String LIST_CONTRACTS_SESSION_ATTRIBUTE = "contractListSesAttribute";

		public static final String CONTRACT_DOC_TEMP_DIR = "CONTRACT_DOC_TEMP_DIR";
		
		// The name of the attribute that contains the Contract Document List
		public static final String LIST_CONTRACT_DOCS_REQUEST_ATTRIBUTE = "contractDocListReqAttribute";

		// The name of the form id used in tabular page
		public static final String LIST_CONTRACT_DOCS_TABLE_ID = "contractDocTable";

	}

	// Interface for CopyrightHolders
	public interface CopyrightHolders {
		// Constants for the Copyright Holder components 
		public static final String LIST_COPYRIGHT_HOLDERS_TABLE_ID = "copyrightTable";

		public static final String LIST_COPYRIGHT_HOLDERS_FORM_ID = "copyrightHolderListForm";

	}
	
	// Interface for license  
	public interface LicenseConstants {

		/**
		 * The stored key is "RM_LICENSE_SERVLET_PATH", which differs from the field name, so a
		 * search for the setting has to use this text.
		 */
		public static final String RM_LICENSE_PATH_KEY = "RM_LICENSE_SERVLET_PATH";
	}

	/**
	 * This interface contains constants which are related to EPGProviderConfig.
	 */
	public interface EPGProviderConfig{
		// Constants for the EPGProviderConfig tables
		public static final String EPG_PROVIDER_CONFIG_TABLE_ID = "epgTable";		
		public static final String EPG_PROVIDER_CONFIG_LIST_REQUEST_ATTRIBUTE = "EPG_PROVIDER_CONFIG_LIST";	
	}
	
	/**
	 * Plain int codes 50 and 51, unlike the Byte codes in other nested types, so they compare
	 * directly with ==.
	 */
	public interface ErrorCode {
		public static final int RECORDING_QUEUE_SYSTEM_FAILED = 50;
		public static final int RECORDING_SEND_TO_RM_FAILED = 51;
	}
	
	public interface StillImageList{
		public static final String STILL_IMAGE_LIST_TABLE_ID = "stillImageListTable";
		public static final String THUMBNAIL_HEIGHT = "thumbnailHeight";
		public static final String THUMBNAIL_WIDTH = "thumbnailWidth";
		public static final String IMAGE_ROWS = "imageRows";
		public static final String IMAGE_COLUMNS = "imageColumns";
		/**
		 * Five rows times two columns gives 10 cells, equal to MAX_RESULTS, so one page of results
		 * fills the grid exactly; changing one of the three numbers alone breaks that equality.
		 */
		public static final int IMAGE_DISPLAY_ROWS = 5;
		public static final int IMAGE_DISPLAY_COLUMNS = 2;
		public static final String MAX_IMAGES_ON_PAGE = "maxImagesOnPage";
		public static final int MAX_RESULTS = 10;
		public static final String NAVIGATION_KEY = "navigation";
	}

	public interface ManageRecording{
		public static final String MANAGE_RECORDING_TABLE_ID = "manageRecordingTable";
	}
	
	/**
	 * APPROVE_RECORDING_FORM_NAME and APPROVE_RECORDING_FORM_SESSION_NAME are different strings,
	 * so a form stored in the session under the second is not found under the first.
	 */
	public interface ApproveRecording{
		public static final String APPROVE_RECORDING_FORM_NAME = "approveRecordingForm";
		
		public static final String RECORDING_RULES_REQUEST_ATTRIBUTE = "recordingRules";
		
		public static final String RIGHTS_REQUEST_ATTRIBUTE = "rights";

		public static final String RECORDING_TABLE_ID = "recordingTable";
		
		public static final String RECORDING_LIST_REQUEST_ATTRIBUTE = "RECORDING_LIST";
		
		public static final String RULE_SEARCH = "ruleSearch";
		
		public static final String DETAIL_SEARCH = "detailSearch";
		
		public static final String SEARCH_TYPE = "searchType";
		
		public static final String APPROVE_RECORDING_FORM_SESSION_NAME = "Approve_Recording_Form";
		
	}
	
	public interface ApproveProgram{
		
		// String added to check if recording priority section need to be be disabled
		public static final String DISABLE_PRIORIY = "disablePriority";
		
		public static final String DISABLE_OFFSET_START_TIME = "disableStartTime";
		
		public static final String DISABLE_OFFSET_END_TIME = "disableEndTime";
		
		public static final String APPROVE_PROGRAM_FORM_NAME = "approveProgramForm";
		
		public static final String APPROVE_PROGRAM_RIGHT_SUMMARY_LIST = "rightSummaryList";
	}
	
	public interface SearchProgramsSeries{
		// Constants for the series table 
		public static final String SERIES_TABLE_ID = "seriesTable";
		
		public static final String SERIES_LIST_REQUEST_ATTRIBUTE = "SERIES_LIST";
		
		// Constants for the program table
		public static final String PROGRAM_TABLE_ID = "programTable";
		
		public static final String PROGRAM_LIST_REQUEST_ATTRIBUTE = "PROGRAM_LIST";
		
		//Attribute key for excluded program list
		public static final String EXCLUDED_PROGRAM_LIST = "excludedPrograms";
		
		//Attribute key for excluded series list
		public static final String EXCLUDED_SERIES_LIST = "excludedSeries";
		
		public static final String PROGRAM_LIST_SESSION_ATTRIBUTE = "programListSessionAttr";
		
		public static final String SERIES_LIST_SESSION_ATTRIBUTE = "seriesListSessionAttr";
		
		public static final String ADD_PROGRAM = "addProgram";

		public static final String ADD_SERIES = "addSeries";
	}
	
	/**
	 * "rms", "rm", "id" and "name" repeat tag texts from Rm and Rights, so status XML and those
	 * documents use the same element names.
	 */
	public interface StatusLog {
		public static final String XML_RMS_TAG_NAME = "rms";

		public static final String XML_RM_TAG_NAME = "rm";
		
		public static final String XML_RTCS_TAG_NAME = "rtcs";

		public static final String XML_RTC_TAG_NAME = "rtc";

		public static final String XML_ERRORCODES_TAG_NAME = "errorcodes";

		public static final String XML_ERRORCODE_TAG_NAME = "errorcode";

		public static final String XML_ID_TAG_NAME = "id";
		
		public static final String XML_NAME_TAG_NAME = "name";
		
		// Constants for the statusTable
		public static final String STATUS_TABLE_ID = "statusTable";
		
		public static final String STATUS_LIST_REQUEST_ATTRIBUTE = "STATUS_LIST";
		
		public static final String STATUS_OFFSET_START_HOUR = "offsetStartHour";
		
		public static final String STATUS_OFFSET_END_HOUR = "offsetEndHour";
		
		/**
		 * "offsetStartMinute" and "offsetEndMinute" equal
		 * MapFormPropertyConstants.REC_OFFSET_START_MINUTE and REC_OFFSET_END_MINUTE, so a
		 * parameter with either name is read by both sets of constants.
		 */
		public static final String STATUS_OFFSET_START_MINUTE = "offsetStartMinute";
		
		public static final String STATUS_OFFSET_END_MINUTE = "offsetEndMinute";
		
		public static final String STATUS_OFFSET_START_AMPM = "offsetStartAmPm";
	
		public static final String STATUS_OFFSET_END_AMPM = "offsetEndAmPm";
		
		/**
		 * "ALL" here, while Rights.DROPDOWN_OPTION_ITEM_ALL_VALUE is "0"; the two 'all' values are
		 * not interchangeable.
		 */
		public static final String DROPDOWN_OPTION_ITEM_ALL_VALUE = "ALL";
	
	}
	
	public interface AlarmActivityLog {
		// Constants for the Alarm table
		public static final String ALARMS_TABLE_ID = "alarmsTable";
		
		public static final String ALARMS_LIST_REQUEST_ATTRIBUTE = "ALARMS_LIST";
			
	}
	
	public interface MetadataConstants {
		
		public static final String ID = "id";
		
		public static final String NAME = "name";
		
		// String added to check if metadata section need to be be disabled
		public static final String DISABLE_METADATA_SECTION = "disableMetadata";
		
		// Message Prefix for TV Rating
		public static final String TV_RATING_PREFIX = "TVRatingPrefix";
		
		// String added to check if Redundancy Count section need to be be enabled
		public static final String ENABLE_REDUNDANCY_COUNT = "enableRedundancyCount";
		
		// String added to check if Redundancy value need to be be disabled
		public static final String DISABLE_REDUNDANCY = "disableRedundancyValue";

		public static final String HIDE_REDUNDANCY_LABEL = "hideRedundancyLabel";

		
		/**
		 * Three naming schemes for the same metadata: column names here such as "TV_RATING",
		 * MapKeys such as "tvRating" and AppContext names such as "TVRating". Nothing in this
		 * class converts between them, so each scheme has to be spelled in its own style.
		 */
		public interface MetadataColumnName {
			public static final String PROVIDER_ID = "PROVIDER_ID";
			public static final String PROVIDER_NAME = "PROVIDER_NAME";
			public static final String PRODUCT = "PRODUCT";
			public static final String CATEGORY = "CATEGORY";
			public static final String AUDIO_TYPE = "AUDIO_TYPE";
			public static final String MPAA_RATING = "MPAA_RATING";
			public static final String TV_RATING = "TV_RATING";
			public static final String REDUNDANCY_COUNT = "REDUNDANCY_COUNT";
		}
		
		/**
		 * Wider than the column set: providerQaContact, maxCopies, catalogEntry, billingId and
		 * previewPeriod have no matching entry in MetadataColumnName.
		 */
		public interface MapKeys {
			
			public static final String PROVIDER = "provider";
			
			public static final String PROVIDER_NAME = "providerName";
			
			public static final String PROVIDER_ID_AND_NAME = "providerIdAndName";
			
			public static final String PRODUCT = "product";
			
			public static final String CATEGORY = "category";
			
			public static final String TV_RATING = "tvRating";
			
			public static final String MPAA_RATING = "mpaaRating";
			
			public static final String AUDIO_TYPE = "audioType";
			
			public static final String PROVIDER_QA_CONTACT = "providerQaContact";
			
			public static final String MAX_COPIES = "maxCopies";
			
            public static final String CATALOG_ENTRY = "catalogEntry";
			
            public static final String BILLING_ID = "billingId";
            
			public static final String PREVIEW_PERIOD = "previewPeriod";
			
			public static final String REDUNDANCY_COUNT = "redundancyCount";
			
		}
		
		/**
		 * Seven names, one for each MetadataColumnName entry except PROVIDER_ID and PROVIDER_NAME,
		 * which are covered by the single "Provider".
		 */
		public interface AppContext {
			
			public static final String PROVIDER = "Provider";
			
			public static final String PRODUCT = "Product";
			
			public static final String CATEGORY = "Category";
			
			public static final String TV_RATING = "TVRating";
			
			public static final String MPAA_RATING = "MPAARating";
			
			public static final String AUDIO_TYPE = "AudioType";
			
			public static final String REDUNDANCY_COUNT = "RedundancyCount";
		}
	}

    /**
     * ALL joins the seven day names with commas and no spaces, Sunday first, so split(",") on it
     * yields exactly the seven constants below in that order. The names equal java.time.DayOfWeek
     * constant names, so java.time.DayOfWeek.valueOf(SUNDAY) resolves; since this interface has
     * the same simple name, code using both must qualify one of them.
     */
    public interface DayOfWeek {
        public static final String ALL = "SUNDAY,MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY,SATURDAY";

        public static final String SUNDAY = "SUNDAY";

        public static final String MONDAY = "MONDAY";

        public static final String TUESDAY = "TUESDAY";

        public static final String WEDNESDAY = "WEDNESDAY";

        public static final String THURSDAY = "THURSDAY";

        public static final String FRIDAY = "FRIDAY";

        public static final String SATURDAY = "SATURDAY";
        
        public static final String ALL_KEY = "dayOfWeek.all";

        public static final String SUNDAY_KEY = "dayOfWeek.sunday";

        public static final String MONDAY_KEY = "dayOfWeek.monday";

        public static final String TUESDAY_KEY = "dayOfWeek.tuesday";

        public static final String WEDNESDAY_KEY = "dayOfWeek.wednesday";

        public static final String THURSDAY_KEY = "dayOfWeek.thursday";

        public static final String FRIDAY_KEY = "dayOfWeek.friday";

        public static final String SATURDAY_KEY = "dayOfWeek.saturday";
    }
    
    public interface AccessibleRMs {
        public static final int ACCESSIBLE_RMS_ALL = 1;
        
        public static final int ACCESSIBLE_RMS_SELECTED = 0;
  
        public static final String ACCESSIBLE_RMS_ALL_KEY = "accessible.rms.all";

        public static final String ACCESSIBLE_RMS_SELECTED_KEY = "accessible.rms.selected";

    }
	
	/**
	 * Active 1, inactive 0, deleted 2; an int field left at its default value 0 reads as inactive.
	 */
	public interface State {
		public static final int STATE_ACTIVE = 1;
		public static final int STATE_INACTIVE = 0;
		public static final int STATE_DELETED = 2;
		
		public static final String STATE_ACTIVE_KEY = "common.state.active";
		public static final String STATE_INACTIVE_KEY = "common.state.inActive";
		public static final String STATE_DELETED_KEY = "common.state.deleted";
		
}
    /**
     * Despite the _KEY names, the values are the plain words "Active" and "InActive", not dotted
     * message keys like State's.
     */
    public interface Contract_OperationState {
    public static final String ACTIVE_STATE_KEY= "Active";
	public static final String INACTIVE_STATE_KEY = "InActive";
   }

    /**
     * The same numbers 0, 1 and 2 as RequestedState, with different message-key prefixes
     * "operationalState." and "requestedState."; the numbers line up between the two interfaces
     * but the keys do not.
     */
    public interface OperationState {
    	public static final int OFFLINE_STATE = 0;
    	public static final int ONLINE_STATE = 1;
    	public static final int DOWN_FOR_MAINTENANCE_STATE = 2;
    	public static final String OFFLINE_STATE_KEY = "operationalState.offline";
    	public static final String ONLINE_STATE_KEY = "operationalState.online";
    	public static final String DOWN_FOR_MAINTENANCE_STATE_KEY = "operationalState.downForMaintenance";
    }
    
    public interface RequestedState {
    	public static final int OFFLINE_STATE = 0;
    	public static final int ONLINE_STATE = 1;
    	public static final int DOWN_FOR_MAINTENANCE_STATE = 2;
    	public static final String OFFLINE_STATE_KEY = "requestedState.offline";
    	public static final String ONLINE_STATE_KEY = "requestedState.online";
    	public static final String DOWN_FOR_MAINTENANCE_STATE_KEY = "requestedState.downForMaintenance";
    }
    
    public interface CastCreditType {

        public static final String CAST_TYPE = "CAST";

        public static final String CREDIT_TYPE = "CREDIT";
    }
    
    public interface Recordable {

        public static final int RECORDABLE = 1;

        public static final int NON_RECORDABLE = 0;
    }
    
	public interface PosterAssetConstants {

		// String added to check if poster asset fields section need to be be disabled
		public static final String DISABLE_POSTER_ASSET_FIELDS = "disablePosterAssetFields";
	}
	
	public interface TrialUseFieldPagination {
		// Constants for the NAME_VALUE type trial use field table table
		public static final String TRIAL_USE_TABLE_ID = "trialUseConfigTable";	
		
		public static final String TRIAL_USE_FIELD_REQUEST_ATTRIBUTE = "REQUEST_TRIAL_USE_CONFIG_LIST";
		
		// String added to check if trial Use section need to be be disabled
		public static final String DISABLE_TRIAL_USE_FIELD = "disableTrialUseFields";
	}
	
	/**
	 * Element names for entity mapping XML; "EntityMappingId" is also the text of
	 * TrialUseField.TRIAL_USE_ENTITY_MAPPING_TAG_NAME, so both name one element.
	 */
	public interface EntityMapping {
        //Tag names for the entity mapping xml
        public static final String XML_ENTITY_MAPPINGS_TAG_NAME= "EntityMappings";
        public static final String XML_ENTITY_MAPPING_TAG_NAME= "EntityMapping";
        public static final String MAPPING_ID_TAG_NAME= "EntityMappingId";
        public static final String MAPPING_NAME_TAG_NAME= "EntityMappingName";
        public static final String MAPPING_TABLE_NAME_TAG_NAME= "EntityMappingTableName";
        public static final String MAPPING_COLUMN_NAME_TAG_NAME= "EntityMappingColumnName";
        public static final String MAPPING_TYPE_TAG_NAME= "EntityMappingType";
        public static final String MAPPING_GENERIC_NAME_TAG_NAME= "EntityMappingGenericName";
        public static final String MAPPING_ASSET_TYPE_TAG_NAME= "EntityMappingAssetType";
        
        public static final int ASSET_TYPE_NUMBER = 5;
        public static final int ASSET_TYPE_STRING = 4;
        
	}
	
	public interface TrialUseField {
		//Tag names for the Trial Use Field xml
		public static final String XML_TRIAL_USE_FIELD_TAG_NAME = "TrialUseField";
        public static final String TRIAL_USE_ID_TAG_NAME = "TrialUseFieldId";
        public static final String TRIAL_USE_NAME_TAG_NAME = "TrialUseFieldName";
        public static final String TRIAL_USE_DESC_TAG_NAME = "TrialUseFieldDesc";        
        public static final String TRIAL_USE_ASSET_TYPE_TAG_NAME = "AssetType";
        public static final String TRIAL_USE_VALUE_TYPE_TAG_NAME = "ValueType";
        public static final String TRIAL_USE_VALUE_TAG_NAME = "Value";
        public static final String TRIAL_USE_ENTITY_MAPPING_TAG_NAME = "EntityMappingId";
        public static final String TRIAL_USE_GENERIC_MAPPING_TAG_NAME = "GenericMappingId";
        public static final String TRIAL_USE_CACHE_MANAGER_KEY = "trialUseCacheManager";
        
        // index for the name of the trial use field in the cache
        public static final String RESERVED_PACKAGE_TRIAL_USE_NAME_LIST = "RESERVED_PACKAGE_TRIAL_USE_NAME_LIST";
        /**
         * Four cache keys, one for each asset type named in TrialUseFieldAssetType: package,
         * title, movie and poster.
         */
        public static final String RESERVED_TITLE_TRIAL_USE_NAME_LIST = "RESERVED_TITLE_TRIAL_USE_NAME_LIST";
        public static final String RESERVED_MOVIE_TRIAL_USE_NAME_LIST = "RESERVED_MOVIE_TRIAL_USE_NAME_LIST";
        public static final String RESERVED_POSTER_TRIAL_USE_NAME_LIST = "RESERVED_POSTER_TRIAL_USE_NAME_LIST";
	}
	
    /**
     * Upper-case table names; SCHEDULE is also the table qualifier inside
     * AutoApprove.REQUEST_RECORD_DYNAMIC_EXPRESSION.
     */
    public interface GenericTrialUseFieldTable {

        public static final String SCHEDULE = "SCHEDULE";

        public static final String PROGRAM = "PROGRAM";

        public static final String SCHEDULE_GENERIC = "SCHEDULE_GENERIC";

        public static final String PROGRAM_GENERIC = "PROGRAM_GENERIC";
    }
    
	/**
	 * Boxed Integer codes 1 to 3. Integer.valueOf caches -128 to 127, so autoboxed copies of these
	 * values are shared instances, yet equals is the comparison that holds for every Integer,
	 * including ones made by new Integer.
	 */
	public interface TrialUseFieldType {
		// Message key for the trial use field type
		public static final String NAME_VALUE_FIELD_KEY = "trialUseField.nameValue";
		
		public static final String DYNAMIC_FIELD_KEY = "trialUseField.dynamic";
		
		public static final String GENERIC_FIELD_KEY = "trialUseField.generic";
		
		
		public static final Integer DYNAMIC_FIELD_VALUE = 1;
		
		public static final Integer NAME_VALUE_FIELD_VALUE = 2;
		
		public static final Integer GENERIC_FIELD_VALUE = 3;
		
	}
	
	/**
	 * Each asset type has a message key, a display word such as "Package" and an Integer code
	 * taken from RCSRMInterfaceConstants at initialization. The codes are not compile-time
	 * constants, so unlike the strings they are not inlined and reflect the
	 * RCSRMInterfaceConstants class actually loaded.
	 */
	public interface TrialUseFieldAssetType {
		// Message key for the trial use field asset type
		public static final String PACKAGE_ASSET_KEY = "trialUseField.packageAsset";

		public static final String TITLE_ASSET_KEY = "trialUseField.titleAsset";
		
		public static final String MOVIE_ASSET_KEY = "trialUseField.movieAsset";
		
		public static final String POSTER_ASSET_KEY = "trialUseField.posterAsset";
		
		
		public static final String PACKAGE_ASSET_STRING = "Package";

		public static final String TITLE_ASSET_STRING = "Title";
		
		public static final String MOVIE_ASSET_STRING = "Movie";
		
		public static final String POSTER_ASSET_STRING = "Poster";


		// Asset Type code for trial use field
		public static final Integer PACKAGE_ASSET_VALUE = RCSRMInterfaceConstants.TrialUseFieldAssetType.PACKAGE_ASSET_VALUE;

		public static final Integer TITLE_ASSET_VALUE = RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE;
		
		public static final Integer MOVIE_ASSET_VALUE = RCSRMInterfaceConstants.TrialUseFieldAssetType.MOVIE_ASSET_VALUE;
		
		public static final Integer POSTER_ASSET_VALUE = RCSRMInterfaceConstants.TrialUseFieldAssetType.POSTER_ASSET_VALUE;
		
	}
	
	public interface EntityMappingType {

        public static final int DYNAMIC_TRIAL_USE_FIELD_TYPE = 1;

        public static final int ENTITY_MAPPING_TYPE = 2;

        public static final int GENERIC_TRIAL_USE_FIELD_TYPE = 3;
    }
	
    /**
     * A class rather than an interface, so its fields need explicit static final. The Byte values
     * come from RCSRMInterfaceConstants.RecordingPriority and are read when PriorityConstant
     * initializes, at the latest when PRIORITY_LIST's block first touches them.
     */
    public static class PriorityConstant {

		public static final Byte ALL_PRIORITY = RCSRMInterfaceConstants.RecordingPriority.ALL;

		public static final Byte LOW_PRIORITY = RCSRMInterfaceConstants.RecordingPriority.LOW;

		public static final Byte MEDIUM_PRIORITY = RCSRMInterfaceConstants.RecordingPriority.MEDIUM;

		public static final Byte HIGH_PRIORITY = RCSRMInterfaceConstants.RecordingPriority.HIGH;

		public static final String ALL_PRIORITY_KEY = "priority.all";

		public static final String HIGH_PRIORITY_KEY = "priority.high";

		public static final String MEDIUM_PRIORITY_KEY = "priority.medium";

		public static final String LOW_PRIORITY_KEY = "priority.low";

	}
	
	/**
	 * -1 lies outside the RecordingStatus codes 1 to 6, so getRecordingStatus never returns a
	 * status for it.
	 */
	public static class StatusConstant {

		public static final Byte ALL_STATUS = (byte)-1;

		public static final String ALL_STATUS_KEY = "status.all";
	}
	
	/**
	 * Three-way filter codes: -1 keeps both yes and no, 0 only no, 1 only yes, listed in that
	 * order by YES_NO_ALL_LIST.
	 */
	public static class YesNoConstant {

		public static final Byte INCLUDE_YES_AND_NO = (byte)-1;

		public static final Byte NO_ONLY = (byte)0;

		public static final Byte YES_ONLY = (byte)1;

		public static final String INCLUDE_YES_AND_NO_KEY = "yesNo.includeBoth";

		public static final String NO_ONLY_KEY = "yesNo.noOnly";

		public static final String YES_ONLY_KEY = "yesNo.yesOnly";
		
		
	}
    
    /**
     * Byte codes 1 to 5 and keys identical to AlarmSeverity's; SEVERITY_LIST reads its values and
     * keys from here.
     */
    public static class SeverityConstant {

		public static final Byte WARNING_SEVERITY = (byte)1;

		public static final Byte MINOR_SEVERITY = (byte)2;

		public static final Byte MAJOR_SEVERITY = (byte)3;

		public static final Byte CRITICAL_SEVERITY = (byte)4;

		public static final Byte INFORMATION_SEVERITY = (byte)5;

		public static final String WARNING_SEVERITY_KEY = "severity.warning";

		public static final String MINOR_SEVERITY_KEY = "severity.minor";

		public static final String MAJOR_SEVERITY_KEY = "severity.major";

		public static final String CRITICAL_SEVERITY_KEY = "severity.critical";

		public static final String INFORMATION_SEVERITY_KEY = "severity.information";

    }
    
    /**
     * Two Byte states, 0 and 1.
     */
    public interface RecordingQueueState {

        public static final Byte INITIAL_STATE = (byte)0;

        public static final Byte SELECTED_FOR_SOMD_MESSAGING = (byte)1;
    }

    /**
     * Byte request types 1, 2 and 3, with no type numbered 0.
     */
    public interface RecordingRequestType {

        public static final Byte UPDATE_REQUEST = (byte)1;

        public static final Byte DELETE_REQUEST = (byte)2;
        
        public static final Byte STOP_REQUEST = (byte)3;
    }

    public interface MaintenanceWindowConstants {

        // String added to check if maintenance window need to be disabled
        public static final String DISABLE_MAINTENANCE_WINDOW_SECTION = "disableMaintenanceWindow";

        // String added to check if maintenance window duration need to be disabled
        public static final String DISABLE_MAINTENANCE_WINDOW_DURATION_SECTION = "disableMaintenanceWindowDuration";

        // Context key for maintenance window
        public static final String MAINTENANCE_WINDOW_CONTEXT_KEY = "maintenanceWindow";
    }
    
    /**
     * These key texts also appear as literals in RECORDING_MODE_LIST and RESTRICTION_LIST, so both
     * places must change together.
     */
    public interface ResourceKeyConstants {
        public static final String ALL_RESTRICTION_KEY = "playbackRestriction.all";

		public static final String FAST_FORWARD_RESTRICTION_KEY = "playbackRestriction.fastForward";

		public static final String REWIND_RESTRICTION_KEY = "playbackRestriction.rewind";

		public static final String PAUSE_RESTRICTION_KEY = "playbackRestriction.pause";

		public static final String NO_RESTRICTION_KEY = "playbackRestriction.none";
		
		public static final String RTI_MODE_KEY = "recordingMode.rtiMode";
		
	    public static final String VOD_MODE_KEY = "recordingMode.vodMode";
	    
	    public static final String QC_MODE_KEY = "recordingMode.qcMode";
	    
	    public static final String RTI_VOD_MODE_KEY = "recordingMode.rtiAndVodMode";
	 
    }

    /**
     * Several names share text: PB_RECORDING_MODE and CONFIG_SETTING_DEFAULT_MODE are both
     * "recordingMode", and CONFIG_SETTING_DISPLAY_TIMEZONE equals
     * ConfigKeys.APPLICATION_TIMEZONE_KEY. Two constants with one text address the same property,
     * so the choice of constant does not keep them apart.
     */
    public interface MapFormPropertyConstants {
    	public static final String PB_RECORDING_MODE = "recordingMode";
    	public static final String PB_RESTR_VOD_START_DAYS = "vodDays";
    	public static final String PB_RESTR_VOD_START_HOURS = "vodHours";
    	public static final String PB_RESTR_VOD_START_MINUTES = "vodMinutes";
    	public static final String PB_RESTR_VOD_DURATION_DAYS = "vodDurationDays";
    	public static final String PB_RESTR_VOD_DURATION_HOURS = "vodDurationHours";
    	public static final String PB_RESTR_VOD_DURATION_MINUTES = "vodDurationMinutes";
    	/**
    	 * The RTI, VOD and QC groups each have start and duration in days, hours and minutes, six
    	 * names per group and eighteen in all, led by "rti", "vod" or "qc".
    	 */
    	public static final String PB_RESTR_RTI_START_DAYS = "rtiDays";
    	public static final String PB_RESTR_RTI_START_HOURS = "rtiHours";
    	public static final String PB_RESTR_RTI_START_MINUTES = "rtiMinutes";
    	public static final String PB_RESTR_RTI_DURATION_DAYS = "rtiDurationDays";
    	public static final String PB_RESTR_RTI_DURATION_HOURS = "rtiDurationHours";
    	public static final String PB_RESTR_RTI_DURATION_MINUTES = "rtiDurationMinutes";
    	public static final String PB_RESTR_QC_START_DAYS = "qcDays";
    	public static final String PB_RESTR_QC_START_HOURS = "qcHours";
    	public static final String PB_RESTR_QC_START_MINUTES = "qcMinutes";
    	public static final String PB_RESTR_QC_DURATION_DAYS = "qcDurationDays";
    	public static final String PB_RESTR_QC_DURATION_HOURS = "qcDurationHours";
    	public static final String PB_RESTR_QC_DURATION_MINUTES = "qcDurationMinutes";
    	public static final String REC_OFFSET_START_SIGN = "offsetStartSign";
    	public static final String REC_OFFSET_END_SIGN = "offsetEndSign";
    	public static final String REC_OFFSET_START_MINUTE = "offsetStartMinute";
    	public static final String REC_OFFSET_END_MINUTE = "offsetEndMinute";
    	public static final String REC_OFFSET_START_SECOND = "offsetStartSecond";
    	public static final String REC_OFFSET_END_SECOND = "offsetEndSecond";
    	public static final String REC_PRIORITY = "priority";
    	public static final String CONFIG_SETTING_HOSTNAME = "hostname";
    	public static final String CONFIG_SETTING_PORT = "port";
    	public static final String CONFIG_SETTING_DEFAULT_MODE = "recordingMode";
    	public static final String CONFIG_SETTING_GUIDEDATA_DISPLAY = "guideDataDisplay";
    	public static final String CONFIG_SETTING_TIME_DISPLAY_FORMAT = "timeDisplayFormat";
    	public static final String CONFIG_SETTING_CHANNELS_PER_PAGE = "channelsPerPage";
    	public static final String CONFIG_SETTING_LAST_EPG_COMPLETION_TIME = "Last_EPG_Completion_Time";
    	public static final String CONFIG_SETTING_RCS_OPERATIONAL_STATE = "rcsOperationalState";
    	public static final String CONFIG_SETTING_DISPLAY_TIMEZONE = "APPLICATION_TIMEZONE_KEY";
    	public static final String CONFIG_SETTING_EPG_AUTOCREATE_RECORDING_SPAN = "EPG_AUTOCREATE_RECORDING_SPAN";
    	public static final String CONFIG_SETTING_SCHEDULE_METADATA = "SCHEDULE.METADATA";
    	public static final String CONFIG_SETTING_PROGRAM_METADATA = "PROGRAM.METADATA";
    	public static final String CHANNEL_CONFIG_STATION_NAME = "stationname";
    	public static final String CHANNEL_CONFIG_CALL_LETTERS = "callletters";
    	public static final String CHANNEL_CONFIG_CHANNEL_NUMBER = "channelNumber";
    	public static final String CHANNEL_CONFIG_MULTICAST_IP_ADDRESS = "multicastip";
    	public static final String CHANNEL_CONFIG_MULTICAST_PORT = "multicastport";
    	public static final String CHANNEL_CONFIG_OFFSET = "offset";
    	public static final String CHANNEL_CONFIG_SD_MIN_BIT_RATE = "sdminbitrate";
    	public static final String CHANNEL_CONFIG_SD_MAX_BIT_RATE = "sdmaxbitrate";
    	public static final String CHANNEL_CONFIG_HD_MIN_BIT_RATE = "hdminbitrate";
    	public static final String CHANNEL_CONFIG_HD_MAX_BIT_RATE = "hdmaxbitrate";
    	public static final String CHANNEL_CONFIG_LOCATION = "location";
    	public static final String CHANNEL_CONFIG_MEDIATYPE = "mediaType";
    	public static final String CHANNEL_CONFIG_MANIFESTFILE_NAME = "manifestName";
    	public static final String CHANNEL_CONFIG_PUBLISH_POINT = "publishPoint";
    	public static final String RTC_CONFIG_REQUESTED_STATE = "requestedstate";
    	public static final String RTC_CONFIG_RTC_NAME = "rtcname";
    	public static final String RTC_CONFIG_RTC_IP_ADDRESS = "rtcipaddress";
    	public static final String RTC_CONFIG_RTC_PORT = "rtcport";
    	public static final String RTC_CONFIG_RTC_SERVICE_NAME = "rtcservicename";
    	public static final String RTC_CONFIG_DOMAIN = "domain";
    	public static final String RTC_CONFIG_USER_ID = "userId";
    	public static final String RTC_CONFIG_PASSWORD = "password";
    	public static final String RTC_CONFIG_RE_PASSWORD = "rePassword";
    	/**
    	 * Every TRIAL_USE_FIELD_* name below is TRIAL_USE_FIELD_PREFIX followed by a suffix, for
    	 * example "TrialUse" + "name" = "TrialUsename" and "TrialUse" + "sortOrder" =
    	 * "TrialUsesortOrder".
    	 */
    	public static final String TRIAL_USE_FIELD_PREFIX = "TrialUse";
    	public static final String TRIAL_USE_FIELD_DESCRIPTION = "TrialUsedescription";
    	public static final String TRIAL_USE_FIELD_ASSET_TYPE = "TrialUseasset";
    	public static final String TRIAL_USE_FIELD_NAME = "TrialUsename";
    	public static final String TRIAL_USE_FIELD_VALUE_TYPE = "TrialUsevalueType";
    	public static final String TRIAL_USE_FIELD_VALUE = "TrialUsevalue";
    	public static final String TRIAL_USE_FIELD_ENTITY_MAPPING = "TrialUseentityMapping";
    	public static final String TRIAL_USE_FIELD_GENERIC_MAPPING = "TrialUsegenericMapping";
    	public static final String TRIAL_USE_FIELD_SORT_ORDER = "TrialUsesortOrder";
    	public static final String ADI_XML_SITES_NAME = "adiXmlSitesName";
    	public static final String ADI_XML_SITES_URL = "adiXmlSitesUrl";
    }

    /**
     * HOSTNAME and PORT hold the same texts as MapFormPropertyConstants.CONFIG_SETTING_HOSTNAME
     * and CONFIG_SETTING_PORT.
     */
    public interface ConfigSettingConstants {
    	public static final String DB_VERSION = "version";
    	public static final String RCS_VERSION = "rcsversion";
    	public static final String HOSTNAME = "hostname";
    	public static final String PORT = "port";
    	public static final String RTI_RESTRICTION = "rtiRestriction";
    	public static final String VOD_RESTRICTION = "vodRestriction";
    	public static final String QC_RESTRICTION = "qcRestriction";
    	public static final String CATEGORY = "category";
    	public static final String LAST_SITE_ID = "LAST_SITE_ID";
    }
    
    /**
     * "Y" and "N", the same texts as RCSConstants.YES and NO.
     */
    public interface StationLock {
    	
    	public static final String LOCKED = "Y";

    	public static final String UNLOCKED = "N";
    	
    }
    
    /**
     * NO 0, YES 1 and EPG_DRIVEN 2 as bytes, shown in that order by AUTO_APPROVE_LIST.
     */
    public interface AutoApprove {
    	
    	public static final byte NO = 0;

    	public static final byte YES = 1;
    	
    	public static final byte EPG_DRIVEN = 2;

		public static final String EPG_DRIVEN_KEY = "global.epgDriven";

		/**
		 * An SQL condition: UPPER makes 'y' and 'Y' both match, while a NULL REQUEST_RECORD makes
		 * the comparison unknown, so rows with NULL there are not selected.
		 */
		public static final String REQUEST_RECORD_DYNAMIC_EXPRESSION = "UPPER(SCHEDULE.REQUEST_RECORD) = 'Y'";

	    public static final String AUTO_APPROVE_TEXTFIELD = "TEXTFIELD";

	    public static final String AUTO_APPROVE_SELECT_TEXTFIELD = "SELECT_TEXTFIELD";

	    public static final String AUTO_APPROVE_DROPDOWN_YN = "DROPDOWN_YN";

	    public static final String AUTO_APPROVE_DROPDOWN_Y = "DROPDOWN_Y";

	    /**
	     * The numbers 5 and 4 are the same as EntityMapping.ASSET_TYPE_NUMBER and
	     * ASSET_TYPE_STRING.
	     */
	    public static final int FIELD_VALUE_TYPE_INTEGER = 5;

	    public static final int FIELD_VALUE_TYPE_STRING = 4;

	    /**
	     * SQL operator texts: "LIKE" matches with the % and _ wildcards, and "!=" is accepted by
	     * Oracle and most databases alongside the standard "<>".
	     */
	    public static final String COMPARE_OPERATOR_EQUALS = "=";

	    public static final String COMPARE_OPERATOR_NOT_EQUALS = "!=";

	    public static final String COMPARE_OPERATOR_LIKE = "LIKE";
    	
    }
    
    public interface ApprovalType {

        public static final String AUTO = "AUTO";

        public static final String MANUAL = "MANUAL";
    }
    
    /**
     * RTI_VOD_MODE is the literal "RTI & VOD" with spaces around the ampersand, so it is not
     * RTI_MODE and VOD_MODE joined together and has to be matched as a whole.
     */
    public static class PlaybackRestrictionConstant {

        public static final String RTI_MODE = "RTI";
        
        public static final String VOD_MODE = "VOD";
        
        public static final String QC_MODE = "QC";
        
        public static final String RTI_VOD_MODE = "RTI & VOD";

        public static final String RECORDING_MODE_NOT_REQUIRED = "recordingModeNotRequired";

        public static final String DISABLE_PB_WINDOW_SECTION = "disablePBWindow";

		/**
		 * Display-style words with capitals and a space, such as "Fast Forward"; RESTRICTION_LIST
		 * offers each of them with a playbackRestriction.* key.
		 */
		public static final String ALL_RESTRICTION = "ALL";

		public static final String FAST_FORWARD_RESTRICTION = "Fast Forward";

		public static final String REWIND_RESTRICTION = "Rewind";

		public static final String PAUSE_RESTRICTION = "Pause";

        // empty restriction denotes no restriction selected
		public static final String NO_RESTRICTION = "";

    }
    
    /**
     * Names of configuration entries. Most values equal the field name, but DB_SERVER_TIMEZONE_KEY
     * holds "APPLICATION_DB_SERVER_TIMEZONE_KEY", so lookups must use the constant and not the
     * field name as text.
     */
    public static class ConfigKeys {
        public static final String EPG_ORACLE_DIR = "EPG_ORACLE_DIR";

        public static final String EPG_XML_SCHEMA_DOC_NAME = "EPG_XML_SCHEMA_DOC_NAME";

        public static final String EPG_ADAPTER_LOGS_DIR = "EPG_ADAPTER_LOGS_DIR";

        public static final String EPG_AFTER_PROCESS_DIR = "EPG_AFTER_PROCESS_DIR";

        public static final String EPG_ADAPTER_LOG_AFTER_PROCESS_DIR = "EPG_ADAPTER_LOG_AFTER_PROCESS_DIR";

        public static final String PROGRAM_GUIDE_REFRESH_PERIOD = "PROGRAM_GUIDE_REFRESH_PERIOD";

        public static final String APPLICATION_TIMEZONE_KEY = "APPLICATION_TIMEZONE_KEY";

        public static final String DB_SERVER_TIMEZONE_KEY = "APPLICATION_DB_SERVER_TIMEZONE_KEY";

        public static final String RECORDING_CLEANER_THRESHOLD = "RECORDING_CLEANER_THRESHOLD";

        public static final String EPG_FTP_HOST = "EPG_FTP_HOST";

        public static final String EPG_FTP_PORT = "EPG_FTP_PORT";

        public static final String EPG_FTP_USER_ID = "EPG_FTP_USER_ID";

        public static final String EPG_FTP_PASSWORD = "EPG_FTP_PASSWORD";

        public static final String EPG_FTP_FOLDER = "EPG_FTP_FOLDER";

        // EPG Maintenance Window Threshold Time
        public static final String EPG_MAINTENANCE_WINDOW_THRESHOLD_TIME = "EPG_MAINTENANCE_WINDOW_THRESHOLD_TIME";

        // Right & Rule Maintenance Window Threshold Time
        public static final String RIGHT_RULE_MAINTENANCE_WINDOW_THRESHOLD_TIME = "RIGHT_RULE_MAINTENANCE_WINDOW_THRESHOLD_TIME";
        
        //for storing RCS version
        public static final String RCS_VERSION_NUMBER = "RCS_VERSION_NUMBER";

        
    }

    // Queries and column names used by the DAOs
    public static final class DAOConstants {
    	/**
    	 * Names of entity properties; as plain text they are resolved at run time, so a renamed
    	 * property is not caught by the compiler.
    	 */
    	public static final String COPYRIGHTHOLDER_COLUMN_COPYRIGHTHOLDERID = "copyrightHolderId";

    	public static final String CONTRACT_COLUMN_CONTRACTID = "contractId";

    	/**
    	 * HQL/JPQL constructor query: for the user bound to :userId it joins Rm to UserRmMap on
    	 * rmId, drops deleted RMs and builds one RmOptionItemVO(rmId, name) per row, ordered by
    	 * name. The named parameter has to be bound before execution, and RmOptionItemVO needs a
    	 * constructor matching those two arguments, checked only when the query is parsed.
    	 */
    	public static final String RM_OPTION_LIST_QUERY = "select new com.sysavio.tstv.rcs.form.RmOptionItemVO(rm.rmId, rm.name) from Rm rm, UserRmMap urm where urm.id.rmId = rm.rmId and rm.isDeleted=false and urm.id.userId = :userId order by rm.name";

    	/**
    	 * Walks rtc to rtcPool to rm and keeps RTCs whose pool belongs to a non-deleted RM mapped
    	 * to the user in UserRmMap, as RtcOptionItemVO(rtcId, name) ordered by RTC name. The joins
    	 * are written as listed entities with conditions in WHERE, so an RTC without a pool, or a
    	 * pool without an RM, drops out.
    	 */
    	public static final String RTC_OPTION_LIST_QUERY = "select new com.sysavio.tstv.rcs.form.RtcOptionItemVO(rtc.rtcId, rtc.name) from Rtc rtc,RtcPool rp, Rm rm, UserRmMap urm where urm.id.rmId = rm.rmId and urm.id.userId = :userId and rtc.rtcPool= rp and rp.rm = rm and rm.isDeleted=false order by rtc.name";

    	/**
    	 * Takes no parameters; the error code fills both constructor arguments, so each option's
    	 * value and text are the same code, sorted by code.
    	 */
    	public static final String ERRORCODE_OPTION_LIST_QUERY = "select new com.sysavio.tstv.rcs.form.ErrorCodeOptionItemVO(ec.errorCode, ec.errorCode) from ErrorCode ec order by ec.errorCode";

    	/**
    	 * No user filter and no parameter: lists every non-deleted RM whose parentRm is null, so
    	 * RMs that have a parent are left out, as RmSummary(rmId, name) ordered by name.
    	 */
    	public static final String ACTIVE_RM_SUMMARY_LIST_QUERY = "select new com.sysavio.tstv.rcs.dto.RmSummary(rm.rmId, rm.name) from Rm rm  where (rm.isDeleted=false and rm.parentRm is null) order by rm.name";
    }
}

package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Recording of a schedule. The attribute "recordingMode" holds the mode of
 * the recording (RTI, VOD, QC or RTI & VOD). A recording that is both RTI
 * and VOD has a playback window restriction for each of the two modes.
 */
public class Recording extends BaseAuditableModel  implements ITrialUseBaseModel {

    private static final long serialVersionUID = -4896307855153810135L;

    private Long recordingId;
    private Byte priority;
    /**
     * Starts as a new instance, so the populate methods work on a default recording. The full
     * constructor and the setter can replace it with null.
     */
    private MetadataModel metadataModel = new MetadataModel();
    private Schedule schedule;
    private BigDecimal offsetStartTime;
    private BigDecimal offsetEndTime;
    private String recordingMode;
    private String programTitle;
    private String programDescription;

    // This indicates approval status of the recording.
    private Integer status;
    private String approvalType;

    private Calendar licenceStartDate = CommonUtils.getDefaultCaledar();
    private Calendar licenseEndDate = CommonUtils.getDefaultCaledar();

    /*
     * RTC pool which records this recording.
     */
    private RtcPool rtcPool;

    private String posterAssetId;
    private String posterDescription;
    private String posterImageName;

    private String assetId;
    private String titleAssetId;
    private String movieAssetId;

    /*
     * Status code for the last approved recording.
     */
    private Integer statusCode;

    /*
     * This indicates the warning for the last approved recording.
     */
    private Integer warning;

    /**
     * Collections start empty rather than null, but the setters accept any set, including null.
     */
    private Set<RecordingLog> recordingLogs = new HashSet<RecordingLog>(0);
    private String contentUrl = null;
    private Set<PlaybackWindowRestrictions> playbackWindowRestrictionses = new HashSet<PlaybackWindowRestrictions>(0);

    private Set<RecordingRecRulesMap> recordingRecRulesMaps = new HashSet<RecordingRecRulesMap>(0);
    private Set<RecordingTrialUseFields> trialUseFields = new HashSet<RecordingTrialUseFields>(0);
    /*
     * Indicates whether this recording was re-initialized.
     */
    private boolean reinitialized;

    /*
     * Schedule start/end time plus the recording offsets and the channel offset.
     */
    private Calendar adjustedStartTime;
    private Calendar adjustedEndTime;
    private Long rightId;

    /**
     * No-Args Constructor.
     */
    public Recording() {
        super();
        // Only constructors that call this() get this default. The full constructor takes the
        // priority from its argument, which may be null.
        this.priority = RCSConstants.PriorityConstant.MEDIUM_PRIORITY;
    }

    /**
     * Used to create empty 'identifying' recording instance
     * 
     * @param recordingId
     *            The ID of recording
     * @param schedule
     *            {@link Schedule} of the recording
     * @param rightId
     * 			  ID of the {@link Right} of the recording
     */
    public Recording(Long recordingId, Schedule schedule, Long rightId) {
        // Chains to the no-arg constructor so the identifying instance also gets the default
        // priority. Its adjusted times stay null until they are calculated.
        this();
        this.recordingId = recordingId;
        this.schedule = schedule;
        this.rightId=rightId;
    }

    /**
     * {@link Recording} model constructor handling all its members.
     * 
     * @param recordingId
     *            {@link Recording} id
     * @param schedule
     *            {@link Schedule} of the recording
     * @param offsetStartTime
     *            Offset start time
     * @param offsetEndTime
     *            Offset end time
     * @param recordingMode
     *            Recording mode
     * @param programDescription
     *            Program description
     * @param priority
     *            Priority level
     * @param metadataModel
     *            {@link MetadataModel} associated with the recording
     * @param licenceStartDate
     *            Start date of the recording license
     * @param licenseEndDate
     *            End date of the recording license
     * @param setPlaybackWindowRestrictionses
     *            Set of {@link PlaybackWindowRestrictions}s
     * @param posterAssetId
     *            Asset ID of recording's associated poster
     * @param posterDescription
     *            Description of recording's associated poster
     * @param posterImageName
     *            Name of recording's associated poster
     * @param rtcPool
     *            {@link RtcPool} to which recording is associated with
     * @param assetId
     *            Asset ID of recording
     * @param statusCode
     *            Status Code of recording
     * @param warning
     *            Warning code
     * @param createdBy
     *            User who created recording
     * @param updatedBy
     *            User who updated recording
     * @param createDate
     *            Creation date of recording
     * @param updateDate
     *            Updation date of recording
     * @param rightId
     * 			  ID of the {@link Right} of the recording
     */
    public Recording(Long recordingId, Schedule schedule, BigDecimal offsetStartTime, BigDecimal offsetEndTime, String recordingMode,
            String programDescription, Byte priority, MetadataModel metadataModel, Calendar licenceStartDate, Calendar licenseEndDate,
            Set<PlaybackWindowRestrictions> setPlaybackWindowRestrictionses, String posterAssetId, String posterDescription,
            String posterImageName, RtcPool rtcPool, String assetId, Integer statusCode, Integer warning, String createdBy,
            String updatedBy, Date createDate, Date updateDate, Long rightId) {
        super(createdBy, updatedBy, createDate, updateDate);

        this.recordingId = recordingId;
        this.schedule = schedule;
        this.offsetStartTime = offsetStartTime;
        this.offsetEndTime = offsetEndTime;
        this.recordingMode = recordingMode;
        this.programDescription = programDescription;
        this.priority = priority;
        this.metadataModel = metadataModel;
        this.licenceStartDate = licenceStartDate;
        this.licenseEndDate = licenseEndDate;
        this.playbackWindowRestrictionses = setPlaybackWindowRestrictionses;
        this.posterAssetId = posterAssetId;
        this.posterDescription = posterDescription;
        this.posterImageName = posterImageName;
        this.rtcPool = rtcPool;

        this.assetId = assetId;
        this.statusCode = statusCode;
        this.warning = warning;
        this.rightId=rightId;
        // Order matters: calculateOffsetAdjustedTime creates the adjusted calendars that the
        // channel offset is then added to. Reversed, the channel offset would hit null fields
        // here, or be discarded by the recalculation. This constructor therefore needs a schedule
        // with start and end times, and a pool whose RM has a lineup for the schedule's station.
        calculateOffsetAdjustedTime();
        addChannelOffsetToAdjustedTime();
    }

    /**
     * Sets the adjusted start and end time from the schedule times and the offset values.
     */
    public void calculateOffsetAdjustedTime() {
        // Rebuilds both adjusted times from the schedule and the recording offsets alone, dropping
        // any channel offset added before. Call addChannelOffsetToAdjustedTime again afterwards if
        // the channel offset is needed.
        this.adjustedStartTime = (Calendar) calculateAdjustedStartTime().clone();
        this.adjustedEndTime = (Calendar) calculateAdjustedEndTime().clone();
    }

    /**
     * Adds the channel offset of the RM lineup to the adjusted schedule's time.
     */
    public void addChannelOffsetToAdjustedTime() {
        // Needs a pool with an RM and a schedule with a station; the lineup is looked up by the
        // station ID.
        RmLineup rmLineup = rtcPool.getRm().getRmLineup(getSchedule().getStation().getStationId());
        // The message names the pool, schedule, station, RM and headend, so a missing lineup entry
        // can be traced from the log.
        if (rmLineup == null) {
            throw new NullPointerException("Can't find RmLineup for this recording. rtcPoolId=" + rtcPool.getPoolId()
                    + ",  scheduleId=" + getSchedule().getScheduleId() + ", stationId=" + getSchedule().getStation().getStationId()
                    + ", rm=" + rtcPool.getRm().getRmId() + ", headend=" + rtcPool.getRm().getHeadend().getHeadendId());
        }
        int offsetValue = rmLineup.getOffset().intValue();

        // Calendar.add changes the adjusted calendars in place, so every call adds the offset
        // again. It is correct only once after each calculateOffsetAdjustedTime. Both times shift
        // by the same amount, so the adjusted duration is unchanged.
        adjustedStartTime.add(Calendar.SECOND, offsetValue);
        adjustedEndTime.add(Calendar.SECOND, offsetValue);

    }

    /**
     * Returns status of this {@link Recording}.
     * 
     * @return Returns status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * Sets status {@link Recording}
     * 
     * @param status
     *            the status to set
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Return approvalType
     * 
     * @return approvalType
     */
    public String getApprovalType() {
        return approvalType;
    }

    /**
     * Sets the approvalType value
     * 
     * @param approvalType
     *            the approvalType
     */
    public void setApprovalType(String approvalType) {
        this.approvalType = approvalType;
    }

    /**
     * Returns Recording ID
     * 
     * @return this Recording's ID
     */
    public Long getRecordingId() {
        return recordingId;
    }

    /**
     * Sets Recording ID
     * 
     * @param recordingId
     *            The recording ID to set
     */
    public void setRecordingId(Long recordingId) {
        this.recordingId = recordingId;
    }

    /**
     * Get the schedule to which this recording is associated with.
     * 
     * @return {@link Schedule}
     */
    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * Set the schedule with which this recording is associated with.
     * 
     * @param schedule
     *            the schedule to set
     */
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    /**
     * Get the start time offset in second.
     * 
     * @return the offsetStartTime
     */
    public BigDecimal getOffsetStartTime() {
        return offsetStartTime;
    }

    /**
     * Set the start time offset in second.
     * 
     * @param offsetStartTime
     *            the offsetStartTime to set
     */
    public void setOffsetStartTime(BigDecimal offsetStartTime) {
        this.offsetStartTime = offsetStartTime;
    }

    /**
     * Get the end time offset in second.
     * 
     * @return the offsetEndTime
     */
    public BigDecimal getOffsetEndTime() {
        return offsetEndTime;
    }

    /**
     * Set the end time offset in second.
     * 
     * @param offsetEndTime
     *            the offsetEndTime to set
     */
    public void setOffsetEndTime(BigDecimal offsetEndTime) {
        this.offsetEndTime = offsetEndTime;
    }

    /**
     * Get Recording mode of {@link Recording}
     * 
     * @return Recording mode
     */
    public String getRecordingMode() {
        return recordingMode;
    }

    /**
     * Set recording mode of {@link Recording}
     * 
     * @param recordingMode
     *            Recording mode of {@link Recording}
     */
    public void setRecordingMode(String recordingMode) {
        this.recordingMode = recordingMode;
    }

    /**
     * Returns the title of the program
     * 
     * @return the title of the program
     */
    public String getProgramTitle() {
        return programTitle;
    }

    /**
     * Sets the title of the program
     * 
     * @param programTitle
     *            title of the program
     */
    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    /**
     * Returns the Description for this {@link Recording}.
     * 
     * @return this {@link Recording}'s Description
     */
    public String getProgramDescription() {
        return programDescription;
    }

    /**
     * Sets the Description.
     * 
     * @param programDescription
     *            Recording's Description to set
     */
    public void setProgramDescription(String programDescription) {
        this.programDescription = programDescription;
    }

    /**
     * Gets the adjusted start time.
     * 
     * @return start time adjusted to the Schedule's time offsets
     */
    public Calendar getAdjustedStartTime() {
        return adjustedStartTime;
    }

    /**
     * Gets the adjusted end time.
     * 
     * @return end time adjusted to the Schedule's time offsets
     */
    public Calendar getAdjustedEndTime() {
        return adjustedEndTime;
    }

    /**
     * Set the adjustedStartTime.
     * 
     * @param adjustedStartTime
     *            the adjustedStartTime to set
     */
    public void setAdjustedStartTime(Calendar adjustedStartTime) {
        this.adjustedStartTime = adjustedStartTime;
    }

    /**
     * Set the adjustedEndTime.
     * 
     * @param adjustedEndTime
     *            the adjustedEndTime to set
     */
    public void setAdjustedEndTime(Calendar adjustedEndTime) {
        this.adjustedEndTime = adjustedEndTime;
    }

    /**
     * Retrieves the RTCPool used for recording {@link Schedule}.<br>
     * The pool may be null.
     * 
     * @return this {@link Recording}'s RTC Pool
     */
    public RtcPool getRtcPool() {
        return rtcPool;
    }

    /**
     * Set the RtcPool.Used to set the RTC Pool which is used by
     * {@link Schedule} for recording.
     * 
     * @param rtcPool
     *            The pool used by this schedule to record
     */
    public void setRtcPool(RtcPool rtcPool) {
        this.rtcPool = rtcPool;
    }

    /**
     * Get the base asset ID for this schedule's package.
     * 
     * @return the base asset ID
     */
    public String getAssetId() {
        return assetId;
    }

    /**
     * Set the base asset ID for this schedule's package.
     * 
     * @param assetId
     *            New asset ID of package to set.
     */
    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    /**
     * Get the base asset ID for this recording's package.
     * 
     * @return the package base asset ID
     */
    public String getPackageAssetId() {
        // Uses the same field as getAssetId; both names read and write one value.
        return assetId;
    }

    /**
     * Set the base asset ID for this recording's package.
     * 
     * @param assetId
     *            New asset ID of package to set.
     */
    public void setPackageAssetId(String assetId) {
        this.assetId = assetId;
    }

    /**
     * Get the status code for the last approved recording.
     * 
     * @return the statusCode
     */
    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * Set the status code for the last approved recording.
     * 
     * @param statusCode
     *            the statusCode to set
     */
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Get the Recording Logs for this Recording.
     * 
     * @return {@link RecordingLog}s for this Recording
     */
    public Set<RecordingLog> getRecordingLogs() {
        return recordingLogs;
    }

    /**
     * Sets the Recording Logs for this Recording.
     * 
     * @param recordingLogs
     *            {@link Set} of {@link RecordingLog}s
     */
    public void setRecordingLogs(Set<RecordingLog> recordingLogs) {
        this.recordingLogs = recordingLogs;
    }

    /**
     * Returns the titleAssetId,i.e.the Asset ID used to deliver the titles
     * 
     * @return the titleAssetId
     */
    public String getTitleAssetId() {
        return titleAssetId;
    }

    /**
     * Sets the titleAssetId
     * 
     * @param titleAssetId
     *            the titleAssetId to set
     */
    public void setTitleAssetId(String titleAssetId) {
        this.titleAssetId = titleAssetId;
    }

    /**
     * @return the movieAssetId
     */
    public String getMovieAssetId() {
        return movieAssetId;
    }

    /**
     * @param movieAssetId
     *            the movieAssetId to set
     */
    public void setMovieAssetId(String movieAssetId) {
        this.movieAssetId = movieAssetId;
    }

    /**
     * @return the rightId
     */
    public Long getRightId() {
        return rightId;
    }

    /**
     * @param rightId the rightId to set
     */
    public void setRightId(Long rightId) {
        this.rightId = rightId;
    }

    /**
     * Generates asset ID
     * 
     * @throws RCSException
     *             An exception thrown when either the pool ID or the recording's ID is null.
     */
	public void generateAssetId() throws RCSException {
		// Both the pool ID and the recording ID must be set before generating. rtcPool itself must
		// not be null, or this check throws NullPointerException instead of RCSException.
		if ((rtcPool.getPoolId() == null) || (getRecordingId() == null)) {
			throw new RCSException("Asset ID generation error: RTC pool or Recording id is null.",
					"errors.approveRecording.assetIdGenFailed");
		}

		StringBuilder assetIDString = new StringBuilder();

		// pool ID part
		assetIDString.append(RCSConstants.ASSET_ID_FORMATTER_5TO8.format(Math.abs(rtcPool.getPoolId().longValue())));

		// Keeps only the last 4 characters of the formatted pool ID so the recording ID part
		// starts at index 4; for example "12345" becomes "2345".
		if (assetIDString.length() > 4) {
			// if poolID is bigger than 4 digits keep last 4 digits
			assetIDString.delete(0, assetIDString.length() - 4);
		}

		assetIDString.append(RCSConstants.ASSET_ID_FORMATTER_9TO20.format(Math.abs(getRecordingId().longValue())));

		// max length is 16, the first 4 chars are the poolID
		if (assetIDString.length() > 16) {
			// throw away the leading chars of the recording ID part
			int offSet = 4;
			// Removes the leading (length - 16) characters of the recording ID part, starting just
			// after the 4 pool characters, so the result is exactly 16 characters long. For
			// example, a 20-character string loses indexes 4 to 7 and keeps the pool part plus the
			// last 12 recording ID characters.
			assetIDString.delete(offSet, offSet + assetIDString.length() - 16);
		}

		// The package and title IDs share this base and differ only in their 4-character prefix.
		// The movie ID shares it too, unless the schedule-based logic is configured.
		String baseAssetId = assetIDString.toString();
		assetId = "BSPK" + baseAssetId;
		titleAssetId = "BSTL" + baseAssetId;

		// the configured generation logic decides whether the movie asset ID is
		// based on the schedule ID or on the base asset ID
		if ("SCHEDULE_ID".equalsIgnoreCase(ConfigSettingCache.getConfigSettingCache().getSetting("MOVIE_ASSET_ID_GEN_LOGIC_KEY").getValue())) {
			movieAssetId = "BSMV"
					+ RCSConstants.ASSET_ID_FORMATTER_5TO20.format(Math.abs(schedule.getScheduleId().longValue()));
		} else {
			movieAssetId = "BSMV" + baseAssetId;
		}
    }

    /**
     * Generates poster asset ID.<br>
     * <b>Prerequisites:</b>Assumes this Recording's titleAssetId field is
     * already set.
     */
    public void generatePosterAssetIdFromTitle() {
        // Replaces the 4-character title prefix with the poster prefix and keeps the rest, so the
        // poster ID has the same base as the title ID. titleAssetId must be non-null and at least
        // 4 characters long, as it is after generateAssetId, or this throws.
        posterAssetId = "BSPO" + titleAssetId.substring(4);
    }

    /**
     * Get content URL .
     * 
     * @return String
     */
    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Set content URL.
     * 
     * @param contentUrl
     *            String.
     */
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Set content QC mode. Function asserts that QC playback window exists and removes all RTI and VOD playback restrictions.
     */
    public void setQCRecordingMode() {
        boolean qcModFound = false;
        PlaybackWindowRestrictions restriction;
        Iterator<PlaybackWindowRestrictions> pbRestrIterator = playbackWindowRestrictionses.iterator();
        // Only RTI and VOD entries are removed. Entries of other types stay, and duplicate QC
        // entries are all kept.
        while (pbRestrIterator.hasNext()) {
            restriction = pbRestrIterator.next();
            String type = restriction.getType();
            // Removal goes through the iterator, because removing from the set directly during the
            // loop throws ConcurrentModificationException. A restriction with a null type throws
            // NullPointerException here.
            if (type.equals("RTI")) {
                pbRestrIterator.remove();
            } else if (type.equals("VOD")) {
                pbRestrIterator.remove();
            } else if (type.equals("QC")) {
                qcModFound = true;
            }
        }
        // A new restriction carries only its type and its back-reference to this recording; its
        // window values are not set here.
        if (!qcModFound) {
            restriction = new PlaybackWindowRestrictions();
            restriction.setType("QC");
            restriction.setRecording(this);
            playbackWindowRestrictionses.add(restriction);
        }
        setRecordingMode("QC");
    }

    /**
     * Set content RTI recording mode. Function asserts that RTI playback window exists and removes VOD and QC playback restrictions
     * if they exist.
     */
    public void setRTIRecordingMode() {
        boolean rtiModeFound = false;
        PlaybackWindowRestrictions restriction;
        Iterator<PlaybackWindowRestrictions> pbRestrIterator = playbackWindowRestrictionses.iterator();
        while (pbRestrIterator.hasNext()) {
            restriction = pbRestrIterator.next();
            String type = restriction.getType();
            if (type.equals("VOD")) {
                pbRestrIterator.remove();
            } else if (type.equals("QC")) {
                pbRestrIterator.remove();
            } else if (type.equals("RTI")) {
                rtiModeFound = true;
            }
        }
        if (!rtiModeFound) {
            restriction = new PlaybackWindowRestrictions();
            restriction.setType("RTI");
            restriction.setRecording(this);
            playbackWindowRestrictionses.add(restriction);
        }
        setRecordingMode("RTI");
    }

    /**
     * Set content VOD recording mode. Function asserts that VOD playback window exists and removes RTI and QC playback restrictions
     * if they exist.
     */
    public void setVODRecordingMode() {
        boolean vodModeFound = false;
        PlaybackWindowRestrictions restriction;
        Iterator<PlaybackWindowRestrictions> pbRestrIterator = playbackWindowRestrictionses.iterator();
        while (pbRestrIterator.hasNext()) {
            restriction = pbRestrIterator.next();
            String type = restriction.getType();
            if (type.equals("RTI")) {
                pbRestrIterator.remove();
            } else if (type.equals("QC")) {
                pbRestrIterator.remove();
            } else if (type.equals("VOD")) {
                vodModeFound = true;
            }
        }
        if (!vodModeFound) {
            restriction = new PlaybackWindowRestrictions();
            restriction.setType("VOD");
            restriction.setRecording(this);
            playbackWindowRestrictionses.add(restriction);
        }
        setRecordingMode("VOD");
    }

    /**
     * Set content RTI and VOD recording mode. Function asserts that RTI and VOD playback windows exist and removes QC playback
     * restrictions if they exist.
     */
    public void setRTIAndVODRecordingMode() {
        boolean vodModeFound = false;
        boolean rtiModeFound = false;
        PlaybackWindowRestrictions restriction;
        Iterator<PlaybackWindowRestrictions> pbRestrIterator = playbackWindowRestrictionses.iterator();
        while (pbRestrIterator.hasNext()) {
            restriction = pbRestrIterator.next();
            String type = restriction.getType();
            // Only QC entries are removed in this mode. Existing RTI and VOD restrictions are kept
            // with their window values.
            if (type.equals("RTI")) {
                rtiModeFound = true;
            } else if (type.equals("QC")) {
                pbRestrIterator.remove();
            } else if (type.equals("VOD")) {
                vodModeFound = true;
            }
        }
        // Each missing window is added separately, so a recording with neither type gets both.
        if (!vodModeFound) {
            restriction = new PlaybackWindowRestrictions();
            restriction.setType("VOD");
            restriction.setRecording(this);
            playbackWindowRestrictionses.add(restriction);
        }
        if (!rtiModeFound) {
            restriction = new PlaybackWindowRestrictions();
            restriction.setType("RTI");
            restriction.setRecording(this);
            playbackWindowRestrictionses.add(restriction);
        }
        setRecordingMode("RTI & VOD");
    }

    /**
     * Returns the instance of {@link MetadataModel} of this {@link Recording} model.
     * 
     * @return the metadataModel
     */
    public MetadataModel getMetadataModel() {
        return metadataModel;
    }

    /**
     * Sets the instance of {@link MetadataModel} of this {@link Recording} model.
     * 
     * @param metadataModel
     *            the metadataModel to set
     */
    public void setMetadataModel(MetadataModel metadataModel) {
        this.metadataModel = metadataModel;
    }

    /**
     * @return the Priority.
     */
    public Byte getPriority() {
        return priority;
    }

    /**
     * @param priority
     *            the Priority to set
     */
    public void setPriority(Byte priority) {
        this.priority = priority;
    }

    /**
     * Returns the value for licenceStartDate field
     * 
     * @return the licenceStartDate
     */
    public Calendar getLicenceStartDate() {
        return licenceStartDate;
    }

    /**
     * Sets the value for licenceStartDate field
     * 
     * @param licenceStartDate
     *            the licenceStartDate to set
     */
    public void setLicenceStartDate(Calendar licenceStartDate) {
        this.licenceStartDate = licenceStartDate;
    }

    /**
     * Returns the value for licenseEndDate field
     * 
     * @return the licenseEndDate
     */
    public Calendar getLicenseEndDate() {
        return licenseEndDate;
    }

    /**
     * Returns the recordingRecRulesMaps model
     * 
     * @return the {@link RecordingRecRulesMap}'s
     */
    public Set<RecordingRecRulesMap> getRecordingRecRulesMaps() {
        return recordingRecRulesMaps;
    }

    /**
     * Sets the recordingRecRulesMaps value
     * 
     * @param recordingRecRulesMaps
     *            the {@link RecordingRecRulesMap}'s to set
     */
    public void setRecordingRecRulesMaps(Set<RecordingRecRulesMap> recordingRecRulesMaps) {
        this.recordingRecRulesMaps = recordingRecRulesMaps;
    }

    /**
     * Sets the value for licenseEndDate field
     * 
     * @param licenseEndDate
     *            the licenseEndDate to set
     */
    public void setLicenseEndDate(Calendar licenseEndDate) {
        this.licenseEndDate = licenseEndDate;
    }

    /**
     * Returns the Set of PlaybackWindowRestrictions associated with this {@link Recording}
     * 
     * @return Set. .
     */
    public Set<PlaybackWindowRestrictions> getPlaybackWindowRestrictionses() {
        return playbackWindowRestrictionses;
    }

    /**
     * Sets the Set of PlaybackWindowRestrictions associated with this {@link Recording}
     * 
     * @param playbackWindowRestrictionses
     */
    public void setPlaybackWindowRestrictionses(Set<PlaybackWindowRestrictions> playbackWindowRestrictionses) {
        this.playbackWindowRestrictionses = playbackWindowRestrictionses;
    }

    /**
     * Returns trial use field model
     */
    @Override
    public Set<RecordingTrialUseFields> getTrialUseFields() {
        return this.trialUseFields;
    }

    /**
     * Sets trail use field model
     * 
     * @param trialUseFields
     *            the trialUseFields
     */
    public void setTrialUseFields(Set<RecordingTrialUseFields> trialUseFields) {
        this.trialUseFields = trialUseFields;
    }

    /**
     * Returns the VOD PlaybackWindowRestrictions
     * 
     * @return vod PlayBackWindowRestriction, returns null is no vod window restriction is found
     */
    public PlaybackWindowRestrictions getVODPlaybackWindowRestriction() {
        // The first VOD entry found is returned. A HashSet has no defined iteration order, so if
        // several VOD entries exist, which one comes back is not fixed.
        PlaybackWindowRestrictions restriction;
        Iterator<PlaybackWindowRestrictions> pbRestrIterator = playbackWindowRestrictionses.iterator();
        while (pbRestrIterator.hasNext()) {
            restriction = pbRestrIterator.next();
            if (restriction.getType().equals("VOD")) {
                return restriction;
            }
        }
        return null;
    }

    /**
     * Returns the RTI PlaybackWindowRestrictions
     * 
     * @return rti PlayBackWindowRestriction, returns null is no rti window restriction is found
     */
    public PlaybackWindowRestrictions getRTIPlaybackWindowRestriction() {
        PlaybackWindowRestrictions restriction;
        Iterator<PlaybackWindowRestrictions> pbRestrIterator = playbackWindowRestrictionses.iterator();
        while (pbRestrIterator.hasNext()) {
            restriction = pbRestrIterator.next();
            if (restriction.getType().equals("RTI")) {
                return restriction;
            }
        }
        return null;
    }

    /**
     * Returns the QC PlaybackWindowRestrictions
     * 
     * @return qc PlayBackWindowRestriction, returns null is no qc window restriction is found
     */
    public PlaybackWindowRestrictions getQCPlaybackWindowRestriction() {
        PlaybackWindowRestrictions restriction;
        Iterator<PlaybackWindowRestrictions> pbRestrIterator = playbackWindowRestrictionses.iterator();
        while (pbRestrIterator.hasNext()) {
            restriction = pbRestrIterator.next();
            if (restriction.getType().equals("QC")) {
                return restriction;
            }
        }
        return null;
    }

    /**
     * Utility function to populate recording details to a map along with its playback window restrictions and metadata.
     * 
     * 
     * @param mapToPopulate
     *            a map object to which recording details are to be copied.
     */
    public void populateRecordingToMap(HashMap<String, Object> mapToPopulate) {
        populateRecordingDetailsToMap(mapToPopulate);
        // A QC restriction takes precedence. When it is present, RTI and VOD restrictions are not
        // written to the map even if they exist.
        PlaybackWindowRestrictions restriction = getQCPlaybackWindowRestriction();
        if (restriction != null ) {
            restriction.populateQCRestrictionToMap(mapToPopulate);
        } else {
            restriction = getRTIPlaybackWindowRestriction();
            if (restriction != null) {
                restriction.populateRTIRestrictionToMap(mapToPopulate);
            }
            restriction = getVODPlaybackWindowRestriction();
            if (restriction != null) {
                restriction.populateVODRestrictionToMap(mapToPopulate);
            }
        }
        metadataModel.populateMetadataModelMap(mapToPopulate);

    }

    private void populateRecordingDetailsToMap(HashMap<String, Object> mapToPopulate) {
        OffsetPriorityDetails offsetPriorityDetails = new OffsetPriorityDetails();
        // Null fields are skipped, so OffsetPriorityDetails keeps its own values for them.
        if (getOffsetStartTime() != null) {
            offsetPriorityDetails.setOffsetStartTime(getOffsetStartTime());
        }
        if (getOffsetEndTime() != null) {
            offsetPriorityDetails.setOffsetEndTime(getOffsetEndTime());
        }
        if (getPriority() != null) {
            offsetPriorityDetails.setPriority(getPriority());
        }
        offsetPriorityDetails.populateMapFromOffsetPriorityDetails(mapToPopulate);

        mapToPopulate.put("recordingMode", getRecordingMode());
    }

    /**
     * Utility function to populate the recording details and its metadata from a map back into this {@link Recording} model.
     * 
     * @param recordingToPopulate map holding the recording details
     * 
     * @param oldestRight {@link Right}
     */
    public void populateRecording(HashMap<String, Object> recordingToPopulate, Right oldestRight) {
        populateRecordingDetails(recordingToPopulate,oldestRight);
        this.metadataModel.populateMetadataModel(recordingToPopulate);
    }

    /**
     * Utility function to populate the playback window restrictions of this {@link Recording} from a map.
     * 
     * @param recordingToPopulate map holding the restriction details
     */
    public void populatePlaybackRestriction(HashMap<String, Object> recordingToPopulate) {
        // Same precedence as populateRecordingToMap: QC alone, or else VOD and then RTI. Only
        // existing restrictions are filled and none are created, so map values for a type the
        // recording lacks are ignored.
        PlaybackWindowRestrictions restriction = getQCPlaybackWindowRestriction();
        if (restriction != null) {
            restriction.populateQCRestriction(recordingToPopulate);
        } else {
            restriction = getVODPlaybackWindowRestriction();
            if (restriction != null) {
                restriction.populateVODRestriction(recordingToPopulate);
            }
            restriction = getRTIPlaybackWindowRestriction();
            if (restriction != null) {
                restriction.populateRTIRestriction(recordingToPopulate);
            }
        }
    }

    private void populateRecordingDetails(HashMap<String, Object> recordingToPopulate, Right oldestRight) {
        OffsetPriorityDetails offsetPriorityDetails = new OffsetPriorityDetails(recordingToPopulate);

        Integer startTimeOffset = offsetPriorityDetails.getOffsetStartTime();
        Integer endTimeOffset = offsetPriorityDetails.getOffsetEndTime();

        // A missing offset in the map clears the stored offset instead of keeping the old value.
        if (startTimeOffset == null) {
            this.setOffsetStartTime(null);
        } else {
            this.setOffsetStartTime(BigDecimal.valueOf(startTimeOffset.longValue()));
        }

        if (endTimeOffset == null) {
            this.setOffsetEndTime(null);
        } else {
            this.setOffsetEndTime(BigDecimal.valueOf(endTimeOffset.longValue()));
        }
        this.setPriority(offsetPriorityDetails.getPriority());

        // The license start is measured in seconds from the schedule start: the right's window
        // start plus the start offset.
        int licenseStart = schedule.getLicenseWindowStart(oldestRight);
        

        if (startTimeOffset != null) {
            licenseStart += offsetPriorityDetails.getOffsetStartTime().intValue();
        }

        // Cloned so that adding the offset never alters the schedule's own start time.
        Calendar licenseStartCalendar = (Calendar) schedule.getStartTime().clone();
        licenseStartCalendar.add(Calendar.SECOND, licenseStart);
        this.setLicenceStartDate(licenseStartCalendar);

        int duration = schedule.getLicenseWindowDuration(oldestRight);

        if (endTimeOffset != null) {
            duration += offsetPriorityDetails.getOffsetEndTime().intValue();
        }

        // The end is counted from the license start, not from the schedule start, so the start
        // offset moves the end as well. For example, a schedule start of 20:00:00, window start of
        // -300 s, start offset of -60 s, window duration of 7200 s and end offset of 120 s give a
        // license from 19:54:00 to 21:56:00.
        Calendar licenseEndCalendar = (Calendar) licenseStartCalendar.clone();
        licenseEndCalendar.add(Calendar.SECOND, duration);
        this.setLicenseEndDate(licenseEndCalendar);

        // Adjusted times are rebuilt here from the new offsets only. They hold no channel offset
        // until addChannelOffsetToAdjustedTime runs.
        calculateOffsetAdjustedTime();
    }

    /**
     * Determines whether recording is equal to the object
     * 
     * @param obj
     *            object
     * @return boolean is equals
     */
    @Override
    public boolean equals(Object obj) {
        // Identity is the recording ID alone, so two instances with the same ID are equal whatever
        // their other fields hold. Both this method and hashCode throw NullPointerException when
        // this recording's ID is null, so a recording without an ID must not go into a hash-based
        // collection.
        if (obj != null && obj instanceof Recording) {
            return this.recordingId.equals(((Recording) obj).recordingId);
        } else {
            return false;
        }
    }

    /**
     * @return recordingId as hash code
     */
    @Override
    public int hashCode() {
        // Must stay consistent with equals, which also uses only recordingId.
        return this.recordingId.hashCode();
    }

    /**
     * 
     * @return whether this recording is reinitialized or not
     */
    public boolean isReinitialized() {
        return reinitialized;
    }

    /**
     * @param reinitialized
     *            to set
     */
    public void setReinitialized(boolean reinitialized) {
        this.reinitialized = reinitialized;
    }

    /**
     * @return the warning
     */
    public Integer getWarning() {
        return warning;
    }

    /**
     * @param warning
     *            the warning to set
     */
    public void setWarning(Integer warning) {
        this.warning = warning;
    }

    /**
     * Calculate the adjusted start time of a recording: the schedule start time plus offsetStartTime.
     * 
     */
    public Calendar calculateAdjustedStartTime() {

        Calendar cal = (Calendar) schedule.getStartTime().clone();
        if (offsetStartTime != null) {
            // intValue drops any fractional part of the offset, so 1.9 s adds 1 s. The clone above
            // keeps the schedule's own time unchanged.
            cal.add(Calendar.SECOND, offsetStartTime.intValue());
        }

        return cal;
    }

    /**
     * Calculate the adjusted end time of a recording: the schedule end time plus offsetEndTime.
     * 
     */
    public Calendar calculateAdjustedEndTime() {

        Calendar cal = (Calendar) schedule.getEndTime().clone();
        if (offsetEndTime != null) {
            cal.add(Calendar.SECOND, offsetEndTime.intValue());
        }

        return cal;
    }

    /**
     * Get the duration of the adjusted time of a program
     * 
     * @return number of seconds between adjusted start and adjusted end - a.k.a. duration of the adjusted recording of a program
     */
    public long getAdjustedDuration() {
        // Integer division drops leftover milliseconds; for example, 3,601,500 ms gives 3601 s.
        // Both adjusted times must be set.
        return (getAdjustedEndTime().getTimeInMillis() - getAdjustedStartTime().getTimeInMillis()) / 1000;
    }

    /**
     * Calculate the minimum startTime offset among all the playback restrictions times for a recording
     * 
     * @return number of seconds the earliest playback restriction starts, as measured from the start of the recording. Ignores the
     *         offsetStartTime field from recording.
     */
    public int getLicenseWindowStart() {
        // An empty restriction set leaves this null, so intValue throws NullPointerException.
        // getFirstRestrictionStart throws IllegalStateException instead.
        BigDecimal licenseWindowStart = null;
        Iterator<PlaybackWindowRestrictions> pbRestrictionIterator = playbackWindowRestrictionses.iterator();
        while (pbRestrictionIterator.hasNext()) {
            PlaybackWindowRestrictions pbWindowRestriction = pbRestrictionIterator.next();
            BigDecimal startTime = pbWindowRestriction.getStartTime();
            if (licenseWindowStart == null) {
                licenseWindowStart = startTime;
                continue;
            }
            if (startTime.longValue() < licenseWindowStart.longValue()) {
                licenseWindowStart = startTime;
            }
        }
        return licenseWindowStart.intValue();
    }

    /**
     * Calculate the latest end (start plus duration) among all the playback restrictions for a recording.
     * 
     * @return number of seconds the latest playback restriction ends, as measured from the start of the recording. Ignores the
     *         offsetEndTime field from recording.
     */
    public int getLicenseWindowDuration() {
        // Despite its name, this returns the latest end, not a length. For windows (start 0,
        // duration 3600) and (start 600, duration 7200) it returns 7800. Unlike
        // getLastRestrictionEnd, a negative latest end is returned as it is.
        BigDecimal licenseWindowEnd = null;
        Iterator<PlaybackWindowRestrictions> pbRestrictionIterator = playbackWindowRestrictionses.iterator();
        while (pbRestrictionIterator.hasNext()) {
            PlaybackWindowRestrictions pbWindowRestriction = pbRestrictionIterator.next();
            BigDecimal startTime = pbWindowRestriction.getStartTime();
            BigDecimal duration = pbWindowRestriction.getDuration();
            BigDecimal endTime = new BigDecimal((startTime.longValue() + duration.longValue()));
            if (licenseWindowEnd == null) {
                licenseWindowEnd = endTime;
                continue;
            }
            if (endTime.longValue() > licenseWindowEnd.longValue()) {
                licenseWindowEnd = endTime;
            }
        }
        return licenseWindowEnd.intValue();
    }

    /**
     * Retrieves {@link RecordingTrialUseFields} model for provided trialUseFieldId if exists otherwise returns null.
     * 
     * @param trialUseFieldId
     * @return RecordingTrialUseFields.
     */
    public RecordingTrialUseFields getTrialUseField(Long trialUseFieldId) {
        // A null ID matches nothing, so it returns early. equals is called on the argument, so
        // entries with a null field ID never match.
        if (trialUseFieldId == null) {
            return null;
        }
        Iterator<RecordingTrialUseFields> trialUseFieldIterator = this.getTrialUseFields().iterator();
        while (trialUseFieldIterator.hasNext()) {
            RecordingTrialUseFields trialUseField = trialUseFieldIterator.next();
            if (trialUseFieldId.equals(trialUseField.getTrialUseFieldId())) {
                return trialUseField;
            }
        }
        return null;
    }

    /**
     * @return the posterAssetId
     */
    public String getPosterAssetId() {
        return posterAssetId;
    }

    /**
     * @param posterAssetId
     *            the posterAssetId to set
     */
    public void setPosterAssetId(String posterAssetId) {
        this.posterAssetId = posterAssetId;
    }

    /**
     * @return the posterDescription
     */
    public String getPosterDescription() {
        return posterDescription;
    }

    /**
     * @param posterDescription
     *            the posterDescription to set
     */
    public void setPosterDescription(String posterDescription) {
        this.posterDescription = posterDescription;
    }

    public String getPosterImageName() {
        return posterImageName;
    }

    public void setPosterImageName(String posterImageName) {
        this.posterImageName = posterImageName;
    }

    /**
     * Returns the license start offset from the start of the schedule (earliest playback window + offsetStartTime)
     */
    public int getLicenseStartOffset() {
        BigDecimal offsetStartTime = getOffsetStartTime();
        // For example, a first window start of 0 and a start offset of -120 s give -120. Throws
        // IllegalStateException when there are no restrictions.
        return getFirstRestrictionStart() + (offsetStartTime != null ? offsetStartTime.intValue() : 0);
    }

    /**
     * Returns the license end offset from the start of the schedule (last playback window + offsetEndTime)
     */
    public int getLicenseEndOffset() {
        BigDecimal offsetEndTime = getOffsetEndTime();
        // For example, a last window end of 7200 and an end offset of 300 s give 7500. Throws
        // IllegalStateException when there are no restrictions.
        return getLastRestrictionEnd() + (offsetEndTime != null ? offsetEndTime.intValue() : 0);
    }
    

    /**
     * Returns the earliest start offset from the start of schedule.<br>
     * Does not take into account the offsetStartTime, unlike {@link Recording#getLicenseStartOffset()}
     */
    public int getFirstRestrictionStart() {
        // Tolerates a null set as well as an empty one, which the loops in the other restriction
        // methods do not.
        if(playbackWindowRestrictionses != null && !playbackWindowRestrictionses.isEmpty())    {
            // Seeded with Integer.MAX_VALUE so the first restriction always replaces it; the set
            // is known to be non-empty here.
            int result = Integer.MAX_VALUE;
            for (PlaybackWindowRestrictions restriction : getPlaybackWindowRestrictionses()) {
                result = Math.min(result, restriction.getStartTime().intValue());
            }
            return result;
        }
        throw new IllegalStateException("Recording has no playback window restrictions");
    }

    /**
     * Returns the latest end offset from the start of schedule.<br>
     * Does not take into account the offsetEndTime, unlike {@link Recording#getLicenseEndOffset()}
     */
    public int getLastRestrictionEnd() {
        if(playbackWindowRestrictionses != null && !playbackWindowRestrictionses.isEmpty())    {
            // Seeded with 0, so if every window ends before the schedule start, the result is 0
            // and not the negative end.
            int result = 0;
            for (PlaybackWindowRestrictions restriction : getPlaybackWindowRestrictionses()) {
                int endTime = restriction.getStartTime().intValue() + restriction.getDuration().intValue();
                result = Math.max(result, endTime);
            }
            return result;
        }        
        throw new IllegalStateException("Recording has no playback window restrictions");
    }
    
    @Override
    public String toString() {
        // Null-safe on the schedule and the pool, so it can describe partly built recordings.
        Long scheduleId = (getSchedule() != null) ? getSchedule().getScheduleId() : null;
        Long poolId = (getRtcPool() != null) ? getRtcPool().getPoolId() : null;
        return "Recording#" + getRecordingId() + " (scheduleId=" + scheduleId + ", poolId=" + poolId + ")";
    }
}

/*
 * Carries one pending recorder request as plain values, with no references to other model objects.
 * Apart from accessors and toString, its only logic is the pair of offset-adjusted time getters;
 * both go through offsetAdjusted, which adds the matching recording offset and the shared
 * stationOffset to a copy of the schedule time. Those getters need scheduleStartTime or
 * scheduleEndTime set first and never change stored values. The class does not override equals or
 * hashCode itself, so whatever BaseAuditableModel provides applies.
 */
package com.sysavio.tstv.rcs.model;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * A recording request waiting in RECORDING_QUEUE to be sent to a recorder. It is a flat copy of
 * the recording, schedule, program, restriction and metadata values the request message needs,
 * plus the address of the recorder it goes to. One entry is made per recorder, so a recording
 * with mirror recorders has one entry for each of them.
 */
public class RecordingQueue extends BaseAuditableModel {

	private static final long serialVersionUID = -5269337401856339283L;

	// Queue entry
	private Long recordingQueueId;
	/**
	 * state and requestType are stored as given; no method here reads or checks them, so their
	 * meaning comes from the code that fills and reads the queue.
	 */
	private Byte state;
	private Byte requestType;

	// Target recorder
	private Long rmId;
	private String rmName;
	/**
	 * Nothing in this class builds rmURL from rmIpAddress and rmPort; the three are set
	 * independently and can disagree.
	 */
	private String rmIpAddress;
	private Long rmPort;
	/** URL the request is posted to. RecordingQueueHelper does not fill it. */
	private String rmURL;
	private Long poolId;
	private String headendName;

	// Recording
	private Long recordingId;
	private Long contractId;
	/**
	 * Both offsets are read by offsetAdjusted as seconds; intValue drops any fraction toward zero,
	 * so 90.7 shifts the time by 90 seconds and -90.7 by -90.
	 */
	private BigDecimal offsetStartTime;
	private BigDecimal offsetEndTime;
	private String recordingMode;
	/**
	 * A Byte object, so it may be null; its value is not range-checked here.
	 */
	private Byte priority;
	private String programTitle;
	private String programDescription;
	private String packageAssetId;
	private String titleAssetId;
	private String movieAssetId;
	private String posterAssetId;
	private String posterDescription;
	private String posterImageName;
	private Calendar licenceStartDate;
	/**
	 * Spelled license here but licence in licenceStartDate; the accessor names follow each
	 * spelling, so anything mapping properties by name must use both.
	 */
	private Calendar licenseEndDate;

	// Schedule and program
	private Long scheduleId;
	/**
	 * Must be set before getOffsetAdjustedStartTime is called, since offsetAdjusted clones it
	 * without a null check; scheduleEndTime has the same rule for the end getter.
	 */
	private Calendar scheduleStartTime;
	private Calendar scheduleEndTime;
	/**
	 * Kept separately from the start and end times; nothing here checks it against their
	 * difference, and the adjusted getters do not use it.
	 */
	private Long scheduleDuration;
	private String stationId;
	/**
	 * Seconds added to both adjusted times after the recording offset; null adds nothing.
	 */
	private Long stationOffset;
	private String programId;
	private String episodeTitle;
	private String yearProgram;
	private String hdTv;
	private String cc;
	private String repeat;
	private String advisories;

	// Playback window restrictions
	private BigDecimal rtiStartTime;
	/**
	 * This and the other start and duration values of the rti, vod and qc groups are stored as
	 * given; no method here reads them, checks that durations are positive or ties them to the
	 * schedule times.
	 */
	private BigDecimal rtiDuration;
	private String rtiRestrictions;
	private BigDecimal vodStartTime;
	private BigDecimal vodDuration;
	private String vodRestrictions;
	private BigDecimal qcStartTime;
	private BigDecimal qcDuration;
	private String qcRestrictions;

	// Metadata
	private String providerQaContact;
	/**
	 * A Boolean rather than a boolean, so an unset entry reads as null and unboxing it in a
	 * condition would throw NullPointerException; the Integer fields below behave the same way.
	 */
	private Boolean catalogEntry;
	private String billingId;
	private String mpaaRating;
	private String tvRating;
	private String providerId;
	private String providerName;
	private String product;
	private String category;
	private String audioType;
	private Integer maxCopies;
	private Integer previewPeriod;
	private Integer redundancyCount;

	/**
	 * Leaves every field of this class null; callers fill the row through the setters before the
	 * adjusted-time getters can be used.
	 */
	public RecordingQueue() {
	}

	public Long getRecordingQueueId() {
		return this.recordingQueueId;
	}

	public void setRecordingQueueId(Long recordingQueueId) {
		this.recordingQueueId = recordingQueueId;
	}

	public Byte getState() {
		return this.state;
	}

	public void setState(Byte state) {
		this.state = state;
	}

	public Byte getRequestType() {
		return this.requestType;
	}

	public void setRequestType(Byte requestType) {
		this.requestType = requestType;
	}

	public Long getRmId() {
		return this.rmId;
	}

	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}

	public String getRmName() {
		return this.rmName;
	}

	public void setRmName(String rmName) {
		this.rmName = rmName;
	}

	public String getRmIpAddress() {
		return this.rmIpAddress;
	}

	public void setRmIpAddress(String rmIpAddress) {
		this.rmIpAddress = rmIpAddress;
	}

	public Long getRmPort() {
		return this.rmPort;
	}

	public void setRmPort(Long rmPort) {
		this.rmPort = rmPort;
	}

	public String getRmURL() {
		return this.rmURL;
	}

	public void setRmURL(String rmURL) {
		this.rmURL = rmURL;
	}

	public Long getPoolId() {
		return this.poolId;
	}

	public void setPoolId(Long poolId) {
		this.poolId = poolId;
	}

	public String getHeadendName() {
		return this.headendName;
	}

	public void setHeadendName(String headendName) {
		this.headendName = headendName;
	}

	public Long getRecordingId() {
		return this.recordingId;
	}

	public void setRecordingId(Long recordingId) {
		this.recordingId = recordingId;
	}

	public Long getContractId() {
		return this.contractId;
	}

	public void setContractId(Long contractId) {
		this.contractId = contractId;
	}

	public BigDecimal getOffsetStartTime() {
		return this.offsetStartTime;
	}

	public void setOffsetStartTime(BigDecimal offsetStartTime) {
		this.offsetStartTime = offsetStartTime;
	}

	public BigDecimal getOffsetEndTime() {
		return this.offsetEndTime;
	}

	public void setOffsetEndTime(BigDecimal offsetEndTime) {
		this.offsetEndTime = offsetEndTime;
	}

	public String getRecordingMode() {
		return this.recordingMode;
	}

	public void setRecordingMode(String recordingMode) {
		this.recordingMode = recordingMode;
	}

	public Byte getPriority() {
		return this.priority;
	}

	public void setPriority(Byte priority) {
		this.priority = priority;
	}

	public String getProgramTitle() {
		return this.programTitle;
	}

	public void setProgramTitle(String programTitle) {
		this.programTitle = programTitle;
	}

	public String getProgramDescription() {
		return this.programDescription;
	}

	public void setProgramDescription(String programDescription) {
		this.programDescription = programDescription;
	}

	public String getPackageAssetId() {
		return this.packageAssetId;
	}

	public void setPackageAssetId(String packageAssetId) {
		this.packageAssetId = packageAssetId;
	}

	public String getTitleAssetId() {
		return this.titleAssetId;
	}

	public void setTitleAssetId(String titleAssetId) {
		this.titleAssetId = titleAssetId;
	}

	public String getMovieAssetId() {
		return this.movieAssetId;
	}

	public void setMovieAssetId(String movieAssetId) {
		this.movieAssetId = movieAssetId;
	}

	public String getPosterAssetId() {
		return this.posterAssetId;
	}

	public void setPosterAssetId(String posterAssetId) {
		this.posterAssetId = posterAssetId;
	}

	public String getPosterDescription() {
		return this.posterDescription;
	}

	public void setPosterDescription(String posterDescription) {
		this.posterDescription = posterDescription;
	}

	public String getPosterImageName() {
		return this.posterImageName;
	}

	public void setPosterImageName(String posterImageName) {
		this.posterImageName = posterImageName;
	}

	public Calendar getLicenceStartDate() {
		return this.licenceStartDate;
	}

	public void setLicenceStartDate(Calendar licenceStartDate) {
		this.licenceStartDate = licenceStartDate;
	}

	public Calendar getLicenseEndDate() {
		return this.licenseEndDate;
	}

	public void setLicenseEndDate(Calendar licenseEndDate) {
		this.licenseEndDate = licenseEndDate;
	}

	public Long getScheduleId() {
		return this.scheduleId;
	}

	public void setScheduleId(Long scheduleId) {
		this.scheduleId = scheduleId;
	}

	/**
	 * Returns the stored Calendar itself, so changing the result changes this entry; the Calendar
	 * getters and setters all share references this way.
	 */
	public Calendar getScheduleStartTime() {
		return this.scheduleStartTime;
	}

	public void setScheduleStartTime(Calendar scheduleStartTime) {
		this.scheduleStartTime = scheduleStartTime;
	}

	public Calendar getScheduleEndTime() {
		return this.scheduleEndTime;
	}

	public void setScheduleEndTime(Calendar scheduleEndTime) {
		this.scheduleEndTime = scheduleEndTime;
	}

	public Long getScheduleDuration() {
		return this.scheduleDuration;
	}

	public void setScheduleDuration(Long scheduleDuration) {
		this.scheduleDuration = scheduleDuration;
	}

	public String getStationId() {
		return this.stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public Long getStationOffset() {
		return this.stationOffset;
	}

	public void setStationOffset(Long stationOffset) {
		this.stationOffset = stationOffset;
	}

	public String getProgramId() {
		return this.programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getEpisodeTitle() {
		return this.episodeTitle;
	}

	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	public String getYearProgram() {
		return this.yearProgram;
	}

	public void setYearProgram(String yearProgram) {
		this.yearProgram = yearProgram;
	}

	public String getHdTv() {
		return this.hdTv;
	}

	public void setHdTv(String hdTv) {
		this.hdTv = hdTv;
	}

	public String getCc() {
		return this.cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getRepeat() {
		return this.repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getAdvisories() {
		return this.advisories;
	}

	public void setAdvisories(String advisories) {
		this.advisories = advisories;
	}

	public BigDecimal getRtiStartTime() {
		return this.rtiStartTime;
	}

	public void setRtiStartTime(BigDecimal rtiStartTime) {
		this.rtiStartTime = rtiStartTime;
	}

	public BigDecimal getRtiDuration() {
		return this.rtiDuration;
	}

	public void setRtiDuration(BigDecimal rtiDuration) {
		this.rtiDuration = rtiDuration;
	}

	public String getRtiRestrictions() {
		return this.rtiRestrictions;
	}

	public void setRtiRestrictions(String rtiRestrictions) {
		this.rtiRestrictions = rtiRestrictions;
	}

	public BigDecimal getVodStartTime() {
		return this.vodStartTime;
	}

	public void setVodStartTime(BigDecimal vodStartTime) {
		this.vodStartTime = vodStartTime;
	}

	public BigDecimal getVodDuration() {
		return this.vodDuration;
	}

	public void setVodDuration(BigDecimal vodDuration) {
		this.vodDuration = vodDuration;
	}

	public String getVodRestrictions() {
		return this.vodRestrictions;
	}

	public void setVodRestrictions(String vodRestrictions) {
		this.vodRestrictions = vodRestrictions;
	}

	public BigDecimal getQcStartTime() {
		return this.qcStartTime;
	}

	public void setQcStartTime(BigDecimal qcStartTime) {
		this.qcStartTime = qcStartTime;
	}

	public BigDecimal getQcDuration() {
		return this.qcDuration;
	}

	public void setQcDuration(BigDecimal qcDuration) {
		this.qcDuration = qcDuration;
	}

	public String getQcRestrictions() {
		return this.qcRestrictions;
	}

	public void setQcRestrictions(String qcRestrictions) {
		this.qcRestrictions = qcRestrictions;
	}

	public String getProviderQaContact() {
		return this.providerQaContact;
	}

	public void setProviderQaContact(String providerQaContact) {
		this.providerQaContact = providerQaContact;
	}

	public Boolean getCatalogEntry() {
		return this.catalogEntry;
	}

	public void setCatalogEntry(Boolean catalogEntry) {
		this.catalogEntry = catalogEntry;
	}

	public String getBillingId() {
		return this.billingId;
	}

	public void setBillingId(String billingId) {
		this.billingId = billingId;
	}

	public String getMpaaRating() {
		return this.mpaaRating;
	}

	public void setMpaaRating(String mpaaRating) {
		this.mpaaRating = mpaaRating;
	}

	public String getTvRating() {
		return this.tvRating;
	}

	public void setTvRating(String tvRating) {
		this.tvRating = tvRating;
	}

	public String getProviderId() {
		return this.providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getProviderName() {
		return this.providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getProduct() {
		return this.product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAudioType() {
		return this.audioType;
	}

	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}

	public Integer getMaxCopies() {
		return this.maxCopies;
	}

	public void setMaxCopies(Integer maxCopies) {
		this.maxCopies = maxCopies;
	}

	public Integer getPreviewPeriod() {
		return this.previewPeriod;
	}

	public void setPreviewPeriod(Integer previewPeriod) {
		this.previewPeriod = previewPeriod;
	}

	public Integer getRedundancyCount() {
		return this.redundancyCount;
	}

	public void setRedundancyCount(Integer redundancyCount) {
		this.redundancyCount = redundancyCount;
	}

	/**
	 * When the RM starts recording: the schedule start moved by the start offset and the station
	 * offset, both in seconds, as Recording's adjusted start time.
	 */
	public Calendar getOffsetAdjustedStartTime() {
		// With a start of 20:00:00, offsetStartTime -60 and stationOffset 30, this gives 19:59:30.
		return offsetAdjusted(scheduleStartTime, offsetStartTime);
	}

	/**
	 * When the RM stops recording: the schedule end moved by the end offset and the station offset.
	 */
	public Calendar getOffsetAdjustedEndTime() {
		// With an end of 21:00:00, offsetEndTime 120 and stationOffset 30, this gives 21:02:30;
		// with offsetEndTime null it gives 21:00:30.
		return offsetAdjusted(scheduleEndTime, offsetEndTime);
	}

	/**
	 * Works on a copy and returns it, so repeated calls give the same answer while the stored
	 * times are left unchanged.
	 */
	private Calendar offsetAdjusted(Calendar scheduleTime, BigDecimal offset) {
		// Without the clone each call would add the offsets to the stored Calendar again and the
		// schedule time would drift; a null scheduleTime throws NullPointerException here.
		Calendar time = (Calendar) scheduleTime.clone();
		if (offset != null) {
			// For a value outside the int range intValue keeps only the low 32 bits, so only
			// offsets that fit in an int shift the time as given.
			time.add(Calendar.SECOND, offset.intValue());
		}
		// Calendar.add carries into minutes, hours and days, so 30 seconds added to 23:59:45 gives
		// 00:00:15 on the next day.
		if (stationOffset != null) {
			// Long.intValue narrows the same way; since both shifts are in seconds, applying the
			// station offset after the recording offset gives the same result as the reverse.
			time.add(Calendar.SECOND, stationOffset.intValue());
		}
		// The returned Calendar belongs to the caller; changing it does not affect this entry.
		return time;
	}

	/**
	 * Null ids print as null through string concatenation, so this works on a half-filled entry.
	 */
	public String toString() {
		return "RecordingQueue#" + recordingQueueId + " (recordingId=" + recordingId + ", rmId=" + rmId + ")";
	}
}

/*
 * Links one Rm to one Lineup under an RmLineupId. It carries the multicast address and port, SD
 * and HD bitrate bounds, an offset, a channel number, location, media type, manifest name and
 * publish point. Rm.updateSentToRmFlag sets sentToRm on every lineup of an Rm, and Rm.getRmLineup
 * reaches the station id through this object's lineup.
 */
package com.sysavio.tstv.rcs.model;

import java.util.Date;

public class RmLineup extends BaseAuditableModel {

	private RmLineupId id;
	private Lineup lineup;
	private Rm rm;
	private String multicastIpAddress;
	private Integer multicastPort;
	private Long sdMinBitrate;
	private Long sdMaxBitrate;
	private Long hdMinBitrate;
	private Long hdMaxBitrate;
	private Long offset;
	private Long channelNumber;
	/**
	 * Every constructor assigns false here again. A newly built lineup therefore always counts as
	 * unsent until setSentToRm or Rm.updateSentToRmFlag changes it.
	 */
	private boolean sentToRm  = false;
	private String location;
	private String mediaType;
	private String manifestName;
	private String publishPoint;

	/**
	 * This method will check if lineup is already sent to Recorder
	 * @return - true if lineup is sent to Recorder
	 */
	public boolean isSentToRm() {
		return sentToRm;
	}

	/**
	 * This method will set state of lineup if it is already sent to Recorder
	 * @param sentToRm - true if it is sent to Recorder
	 */
	public void setSentToRm(boolean sentToRm) {
		this.sentToRm = sentToRm;
	}


	public Long getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(Long channelNumber) {
		this.channelNumber = channelNumber;
	}

	public RmLineup() {
		this.sentToRm = false;
	}

	/**
	 * Does not pass audit values, so the base class's no-argument constructor runs and the audit
	 * fields stay as that constructor leaves them.
	 */
	public RmLineup(RmLineupId id, Lineup lineup, Rm rm) {
		this.id = id;
		this.lineup = lineup;
		this.rm = rm;
		this.sentToRm = false;
	}

	/**
	 * createdBy and updatedBy come between channelNumber and location, and the two dates come
	 * last. Because createdBy, updatedBy, location, mediaType, manifestName and publishPoint are
	 * all Strings in a row, swapping any of them still compiles.
	 */
	public RmLineup(RmLineupId id, Lineup lineup, Rm rm,
			String multicastIpAddress, Integer multicastPort,
			Long sdMinBitrate, Long sdMaxBitrate, Long hdMinBitrate,
			Long hdMaxBitrate, Long offset, Long channelNumber, String createdBy, String updatedBy,
			String location, String mediaType, String manifestName, String publishPoint,
			Date createDate, Date updateDate) {
		super(createdBy, updatedBy, createDate, updateDate);
		this.id = id;
		this.lineup = lineup;
		this.rm = rm;
		this.multicastIpAddress = multicastIpAddress;
		this.multicastPort = multicastPort;
		this.sdMinBitrate = sdMinBitrate;
		this.sdMaxBitrate = sdMaxBitrate;
		this.hdMinBitrate = hdMinBitrate;
		this.hdMaxBitrate = hdMaxBitrate;
		this.offset = offset;
		this.channelNumber = channelNumber;
		this.sentToRm = false;
		this.location = location;
		this.mediaType = mediaType;
		this.manifestName = manifestName;
		this.publishPoint = publishPoint;
	}

	public RmLineupId getId() {
		return this.id;
	}

	public void setId(RmLineupId id) {
		this.id = id;
	}

	/**
	 * Rm.getRmLineup calls getLineup().getStation().getStationId() on each entry, so a null lineup
	 * here makes that lookup throw.
	 */
	public Lineup getLineup() {
		return this.lineup;
	}

	public void setLineup(Lineup lineup) {
		this.lineup = lineup;
	}

	public Long getOffset() {
		return this.offset;
	}

	public void setOffset(Long offset) {
		this.offset = offset;
	}

	public Rm getRm() {
		return this.rm;
	}

	/**
	 * Only this side of the link changes. The Rm's rmLineups set is not updated, so both sides
	 * must be set to keep them consistent.
	 */
	public void setRm(Rm rm) {
		this.rm = rm;
	}

	public String getMulticastIpAddress() {
		return multicastIpAddress;
	}

	public void setMulticastIpAddress(String multicastIpAddress) {
		this.multicastIpAddress = multicastIpAddress;
	}

	public Integer getMulticastPort() {
		return multicastPort;
	}

	public void setMulticastPort(Integer multicastPort) {
		this.multicastPort = multicastPort;
	}

	public Long getSdMinBitrate() {
		return sdMinBitrate;
	}

	public void setSdMinBitrate(Long sdMinBitrate) {
		this.sdMinBitrate = sdMinBitrate;
	}

	public Long getSdMaxBitrate() {
		return sdMaxBitrate;
	}

	public void setSdMaxBitrate(Long sdMaxBitrate) {
		this.sdMaxBitrate = sdMaxBitrate;
	}

	public Long getHdMinBitrate() {
		return hdMinBitrate;
	}

	public void setHdMinBitrate(Long hdMinBitrate) {
		this.hdMinBitrate = hdMinBitrate;
	}

	public Long getHdMaxBitrate() {
		return hdMaxBitrate;
	}

	public void setHdMaxBitrate(Long hdMaxBitrate) {
		this.hdMaxBitrate = hdMaxBitrate;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setManifestName( String manifestName ) {
		this.manifestName = manifestName;
	}

	public String getManifestName() {
		return manifestName;
	}

	public void setPublishPoint( String publishPoint ) {
		this.publishPoint = publishPoint;
	}

	public String getPublishPoint() {
		return publishPoint;
	}


}

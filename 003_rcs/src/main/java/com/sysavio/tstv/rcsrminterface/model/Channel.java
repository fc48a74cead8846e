/*
 * Holds one recorded channel as a plain bean: where its multicast stream comes from, HD and SD
 * bitrate bounds, the RM and pool it belongs to, and naming and publishing details. Nothing here
 * validates or links the values, and the RM and pool are referred to by id only. The class has no
 * equals or hashCode, so two Channel objects with the same id are separate entries in a Pool's
 * channel set.
 */
package com.sysavio.tstv.rcsrminterface.model;

/**
 * A channel (station) an RM records: its multicast source and the bitrate limits. The id is the
 * station id.
 */
public class Channel {

	private String id;
	private String name;
	private String multicastIpAddress;
	/**
	 * Boxed, so a port that was never set stays null, unlike the bitrates below, which default to
	 * 0.
	 */
	private Integer multicastPort;
	/**
	 * The four bitrate limits are primitive ints: an unset limit reads as 0 and can't be told
	 * apart from an explicit 0.
	 */
	private int hdMaxBitrate;
	private int hdMinBitrate;
	private int sdMaxBitrate;
	private int sdMinBitrate;
	/**
	 * Owner ids only; the Pool that holds this channel in its set is separate, and changing one
	 * doesn't update the other.
	 */
	private Long rmId;
	private Long poolId;
	private String callSign;
	private String location;
	private String mediaType;
	private String manifestName;
	private String publishPoint;

	public Channel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getHdMaxBitrate() {
		return hdMaxBitrate;
	}

	public void setHdMaxBitrate(int hdMaxBitrate) {
		this.hdMaxBitrate = hdMaxBitrate;
	}

	public int getHdMinBitrate() {
		return hdMinBitrate;
	}

	public void setHdMinBitrate(int hdMinBitrate) {
		this.hdMinBitrate = hdMinBitrate;
	}

	public int getSdMaxBitrate() {
		return sdMaxBitrate;
	}

	public void setSdMaxBitrate(int sdMaxBitrate) {
		this.sdMaxBitrate = sdMaxBitrate;
	}

	public int getSdMinBitrate() {
		return sdMinBitrate;
	}

	public void setSdMinBitrate(int sdMinBitrate) {
		this.sdMinBitrate = sdMinBitrate;
	}

	public Long getRmId() {
		return rmId;
	}

	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}

	public Long getPoolId() {
		return poolId;
	}

	public void setPoolId(Long poolId) {
		this.poolId = poolId;
	}

	public String getCallSign() {
		return callSign;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getManifestName() {
		return manifestName;
	}

	public void setManifestName(String manifestName) {
		this.manifestName = manifestName;
	}

	public String getPublishPoint() {
		return publishPoint;
	}

	public void setPublishPoint(String publishPoint) {
		this.publishPoint = publishPoint;
	}
}

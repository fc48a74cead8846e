/*
 * Holds one RM-lineup entry: the composite id, the Lineup and Rm entities, stream settings kept as
 * strings, and station and channel fields. The full constructor fills every field except callSign,
 * stationName, stationId and deleteSafe, which callers set afterwards through setters. encodeHTML
 * overrides the BaseModel method and rewrites stationName and callSign in place as HTML-encoded
 * text.
 */
package com.sysavio.tstv.rcs.dto;

import com.sysavio.tstv.rcs.model.BaseModel;
import com.sysavio.tstv.rcs.model.Lineup;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.RmLineupId;
import com.sysavio.tstv.rcs.util.CommonUtils;

@SuppressWarnings("unused")
public class RMLineupSummary extends BaseModel{

	private RmLineupId id;
	private Lineup lineup;
	private Rm rm;
	private String multicastIpAddress;
	private String multicastPort;
	/**
	 * Bitrates, port and offset are plain strings, and nothing here parses or checks them, so any
	 * text is accepted.
	 */
	private String sdMinBitrate;
	private String sdMaxBitrate;
	private String hdMinBitrate;
	private String hdMaxBitrate;
	private String offset;

	/**
	 * These three station fields are filled only through setters, never by a constructor.
	 */
	private String callSign;
	private String stationName;
	private String stationId;
	private String channelNumber;
	/**
	 * Neither constructor sets this flag, so it stays false until setDeleteSafe is called.
	 */
	private boolean deleteSafe;
	private String location;
	private String mediaType;
	private String manifestName;
	private String publishPoint;

	/**
	 * Leaves every reference field null and deleteSafe false.
	 */
	public RMLineupSummary()
	{		
	}

	/**
	 * Arguments are positional and many share the String type. Swapping two, for example offset
	 * and channelNumber, still compiles but stores each value in the other field, so callers must
	 * keep this exact order.
	 */
	public RMLineupSummary(RmLineupId id, Lineup lineup, Rm rm, String multicastIpAddress,
			String multicastPort, String sdMinBitrate, String sdMaxBitrate,
			String hdMinBitrate, String hdMaxBitrate,String offset, String channelNumber,
			String location, String mediaType, String manifestName, String publishPoint) {
		super();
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
		this.location = location;
		this.mediaType = mediaType;
		this.manifestName = manifestName;
		this.publishPoint = publishPoint;
	}

	public String getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(String channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getCallSign() {
		return callSign;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}	

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public RmLineupId getId() {
		return id;
	}

	public void setId(RmLineupId id) {
		this.id = id;
	}

	public Lineup getLineup() {
		return lineup;
	}

	public void setLineup(Lineup lineup) {
		this.lineup = lineup;
	}

	public Rm getRm() {
		return rm;
	}

	public void setRm(Rm rm) {
		this.rm = rm;
	}

	public String getMulticastIpAddress() {
		return multicastIpAddress;
	}

	public void setMulticastIpAddress(String multicastIpAddress) {
		this.multicastIpAddress = multicastIpAddress;
	}

	public String getMulticastPort() {
		return multicastPort;
	}

	public void setMulticastPort(String multicastPort) {
		this.multicastPort = multicastPort;
	}

	public String getSdMinBitrate() {
		return sdMinBitrate;
	}

	public void setSdMinBitrate(String sdMinBitrate) {
		this.sdMinBitrate = sdMinBitrate;
	}

	public String getSdMaxBitrate() {
		return sdMaxBitrate;
	}

	public void setSdMaxBitrate(String sdMaxBitrate) {
		this.sdMaxBitrate = sdMaxBitrate;
	}

	public String getHdMinBitrate() {
		return hdMinBitrate;
	}

	public void setHdMinBitrate(String hdMinBitrate) {
		this.hdMinBitrate = hdMinBitrate;
	}

	public String getHdMaxBitrate() {
		return hdMaxBitrate;
	}

	public void setHdMaxBitrate(String hdMaxBitrate) {
		this.hdMaxBitrate = hdMaxBitrate;
	}
	
	public String getOffset() {
		return offset;
	}
	
	public void setOffset(String offset) {
		this.offset = offset;
	}

	public boolean isDeleteSafe() {
		return deleteSafe;
	}

	public void setDeleteSafe(boolean deleteSafe) {
		this.deleteSafe = deleteSafe;
	}

	/**
	 * Converts special characters to html encoded characters
	 */
	@Override
	public void encodeHTML() {
		// Only these two fields are encoded. The stored values are replaced, so their getters
		// return encoded text from then on, while location, manifestName and the other strings
		// stay as given.
		this.stationName = CommonUtils.stringToHTMLString(this.stationName);
		this.callSign = CommonUtils.stringToHTMLString(this.callSign);		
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

	public void setPublishPoint(String publishPoint){
		this.publishPoint = publishPoint;
	}

	public String getPublishPoint() {
		return publishPoint;
	}
}

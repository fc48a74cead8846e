package com.sysavio.tstv.rcs.epg.parser.model;

import com.sysavio.tstv.rcs.model.Lineup;
import com.sysavio.tstv.rcs.model.LineupId;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One channel lineup row. It is read with field access like the other row classes.
 */
@XmlRootElement(name="row")
@XmlAccessorType(XmlAccessType.FIELD)
public class LineupElement implements IEPGElement<Lineup> {
	/**
	 * Becomes part of the composite lineup id along with the headend and station numbers.
	 */
	@XmlElement(name="CL_ROW_ID")
	private Long lineupId;
	@XmlElement(name="CL_HEADEND_ID")
	private String headendId;
	@XmlElement(name="CL_STATION_NUM")
	private String stationId;
	@XmlElement(name="CL_DEVICE")
	private String device;
	@XmlElement(name="CL_TMS_CHAN")
	private String tmsChannel;
	@XmlElement(name="CL_SERVICE_TIER")
	private String serviceTier;
	/**
	 * Filled from the XML date text, which keeps the time zone written in the file.
	 */
	@XmlElement(name="CL_EFFECTIVE_DATE")
	private Calendar effectiveDate;
	@XmlElement(name="CL_EXPIRATION_DATE")
	private Calendar expirationDate;
	/**
	 * @return the lineupId
	 */
	public Long getLineupId() {
		return lineupId;
	}
	/**
	 * @param lineupId the lineupId to set
	 */
	public void setLineupId(Long lineupId) {
		this.lineupId = lineupId;
	}
	/**
	 * @return the headendId
	 */
	public String getHeadendId() {
		return headendId;
	}
	/**
	 * @param headendId the headendId to set
	 */
	public void setHeadendId(String headendId) {
		this.headendId = headendId;
	}
	/**
	 * @return the stationId
	 */
	public String getStationId() {
		return stationId;
	}
	/**
	 * @param stationId the stationId to set
	 */
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	/**
	 * @return the device
	 */
	public String getDevice() {
		return device;
	}
	/**
	 * @param device the device to set
	 */
	public void setDevice(String device) {
		this.device = device;
	}
	/**
	 * @return the tmsChannel
	 */
	public String getTmsChannel() {
		return tmsChannel;
	}
	/**
	 * @param tmsChannel the tmsChannel to set
	 */
	public void setTmsChannel(String tmsChannel) {
		this.tmsChannel = tmsChannel;
	}
	/**
	 * @return the serviceTier
	 */
	public String getServiceTier() {
		return serviceTier;
	}
	/**
	 * @param serviceTier the serviceTier to set
	 */
	public void setServiceTier(String serviceTier) {
		this.serviceTier = serviceTier;
	}
	/**
	 * @return the effectiveDate
	 */
	public Calendar getEffectiveDate() {
		// Changes the stored calendar to UTC in place. The instant stays the same, but later reads
		// of hour or day from this object give UTC values.
		if(this.effectiveDate != null)
			this.effectiveDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		return effectiveDate;
	}
	/**
	 * @param effectiveDate the effectiveDate to set
	 */
	public void setEffectiveDate(Calendar effectiveDate) {
		this.effectiveDate = effectiveDate;
	}
	/**
	 * @return the expirationDate
	 */
	public Calendar getExpirationDate() {
		if(this.expirationDate != null)
			this.expirationDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		return expirationDate;
	}
	/**
	 * @param expirationDate the expirationDate to set
	 */
	public void setExpirationDate(Calendar expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	@Override
	public Lineup getModel() {
		Lineup result = new Lineup();
		// The id object must be set first, because the next lines write into it.
		result.setId(new LineupId());
		result.getId().setLineupId(lineupId);
		result.getId().setHeadendId(headendId);
		result.getId().setStationId(stationId);
		result.setDevice(device);
		result.setTmsChannel(tmsChannel);
		result.setServiceTier(serviceTier);
		// Goes through the getters so the model receives the dates already switched to UTC.
		result.setEffectiveDate(getEffectiveDate());
		result.setExpirationDate(getExpirationDate());
		
		result.setCreatedBy(RCSConstants.SYSTEM_USER);
		result.setUpdatedBy(RCSConstants.SYSTEM_USER);
		
		return result;
	}
}

package com.sysavio.tstv.rcs.epg.parser.model;

import com.sysavio.tstv.rcs.model.Headend;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One headend row. Its root name matches the row elements that parseRows reads. With field access,
 * JAXB fills the fields directly and does not call the setters.
 */
@XmlRootElement(name="row")
@XmlAccessorType(XmlAccessType.FIELD)
public class HeadendElement implements IEPGElement<Headend> {
	/**
	 * Each field takes the text of the child element with this exact name. A missing child leaves
	 * the field null, and that null is copied into the model.
	 */
	@XmlElement(name="HE_HEADEND_ID")
	private String headendId;
	@XmlElement(name="HE_COMMUNITY_NAME")
	private String communityName;
	@XmlElement(name="HE_COUNTY_NAME")
	private String countyName;
	@XmlElement(name="HE_COUNTY_SIZE")
	private String countySize;
	@XmlElement(name="HE_ST_COUNTY_CODE")
	private String stCountyCode;
	@XmlElement(name="HE_STATE_SERVED")
	private String state;
	@XmlElement(name="HE_ZIP_CODE")
	private String zipcode;
	@XmlElement(name="HE_DMA_CODE")
	private String dmaCode;
	@XmlElement(name="HE_DMA_NAME")
	private String dmaName;
	/**
	 * The only numeric field here, so its text must read as a decimal number. All other values
	 * stay as strings, unchanged.
	 */
	@XmlElement(name="HE_MSO_CODE")
	private BigDecimal msoCode;
	@XmlElement(name="HE_DMA_RANK")
	private String dmaRank;
	@XmlElement(name="HE_HEADEND_NAME")
	private String headendName;
	@XmlElement(name="HE_HEADEND_LOCATION")
	private String headendLocation;
	@XmlElement(name="HE_MSO_NAME")
	private String msoName;
	@XmlElement(name="HE_TIME_ZONE_CODE")
	private String timeZone;
	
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
	 * @return the communityName
	 */
	public String getCommunityName() {
		return communityName;
	}
	/**
	 * @param communityName the communityName to set
	 */
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	/**
	 * @return the countyName
	 */
	public String getCountyName() {
		return countyName;
	}
	/**
	 * @param countyName the countyName to set
	 */
	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
	/**
	 * @return the countySize
	 */
	public String getCountySize() {
		return countySize;
	}
	/**
	 * @param countySize the countySize to set
	 */
	public void setCountySize(String countySize) {
		this.countySize = countySize;
	}
	/**
	 * @return the stCountyCode
	 */
	public String getStCountyCode() {
		return stCountyCode;
	}
	/**
	 * @param stCountyCode the stCountyCode to set
	 */
	public void setStCountyCode(String stCountyCode) {
		this.stCountyCode = stCountyCode;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * @return the zipcode
	 */
	public String getZipcode() {
		return zipcode;
	}
	/**
	 * @param zipcode the zipcode to set
	 */
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	/**
	 * @return the dmaCode
	 */
	public String getDmaCode() {
		return dmaCode;
	}
	/**
	 * @param dmaCode the dmaCode to set
	 */
	public void setDmaCode(String dmaCode) {
		this.dmaCode = dmaCode;
	}
	/**
	 * @return the dmaName
	 */
	public String getDmaName() {
		return dmaName;
	}
	/**
	 * @param dmaName the dmaName to set
	 */
	public void setDmaName(String dmaName) {
		this.dmaName = dmaName;
	}
	/**
	 * @return the msoCode
	 */
	public BigDecimal getMsoCode() {
		return msoCode;
	}
	/**
	 * @param msoCode the msoCode to set
	 */
	public void setMsoCode(BigDecimal msoCode) {
		this.msoCode = msoCode;
	}
	/**
	 * @return the dmaRank
	 */
	public String getDmaRank() {
		return dmaRank;
	}
	/**
	 * @param dmaRank the dmaRank to set
	 */
	public void setDmaRank(String dmaRank) {
		this.dmaRank = dmaRank;
	}
	/**
	 * @return the headendName
	 */
	public String getHeadendName() {
		return headendName;
	}
	/**
	 * @param headendName the headendName to set
	 */
	public void setHeadendName(String headendName) {
		this.headendName = headendName;
	}
	/**
	 * @return the headendLocation
	 */
	public String getHeadendLocation() {
		return headendLocation;
	}
	/**
	 * @param headendLocation the headendLocation to set
	 */
	public void setHeadendLocation(String headendLocation) {
		this.headendLocation = headendLocation;
	}
	/**
	 * @return the msoName
	 */
	public String getMsoName() {
		return msoName;
	}
	/**
	 * @param msoName the msoName to set
	 */
	public void setMsoName(String msoName) {
		this.msoName = msoName;
	}
	/**
	 * @return the timeZone
	 */
	public String getTimeZone() {
		return timeZone;
	}
	/**
	 * @param timeZone the timeZone to set
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	/**
	 * Builds a new Headend on each call, copying every field one to one.
	 */
	@Override
	public Headend getModel() {
		Headend result = new Headend();
		result.setHeadendId(headendId);
		result.setCommunityName(communityName);
		result.setCountyName(countyName);
		result.setCountySize(countySize);
		result.setStCountyCode(stCountyCode);
		result.setState(state);
		result.setZipcode(zipcode);
		result.setDmaCode(dmaCode);
		result.setDmaName(dmaName);
		result.setMsoCode(msoCode);
		result.setDmaRank(dmaRank);
		result.setHeadendName(headendName);
		result.setHeadendLocation(headendLocation);
		result.setMsoName(msoName);
		result.setTimeZone(timeZone);
		
		// Rows from the feed are always marked as created and updated by the system user.
		result.setCreatedBy(RCSConstants.SYSTEM_USER);
		result.setUpdatedBy(RCSConstants.SYSTEM_USER);
		
		return result;
	}
}

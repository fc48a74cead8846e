/*
 * Maps one station "row" of the EPG XML feed onto a Station. JAXB fills the fields by field access
 * from elements such as STATION_NUM and DMA_NUM, all kept as text. getModel copies them across one
 * to one, spreads the sorted user data over ten numbered slots, and stamps the record as created
 * and updated by the system user.
 */
package com.sysavio.tstv.rcs.epg.parser.model;

import com.sysavio.tstv.rcs.epg.sync.utils.CollectionUtils;
import com.sysavio.tstv.rcs.model.Station;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
public class StationElement implements IEPGElement<Station> {

    /**
     * STATION_NUM is kept as text here, while ScheduleElement reads the same element name into a
     * Long.
     */
    @XmlElement(name = "STATION_NUM")
    private String stationId;

    @XmlElement(name = "STATION_NAME")
    private String stationName;

    @XmlElement(name = "STATION_TIME_ZONE")
    private String timeZone;

    @XmlElement(name = "STATION_CALL_SIGN")
    private String callSign;

    @XmlElement(name = "STATION_CITY")
    private String city;

    @XmlElement(name = "STATION_STATE")
    private String state;

    @XmlElement(name = "STATION_ZIP_CODE")
    private String zipcode;

    @XmlElement(name = "STATION_COUNTRY")
    private String country;

    @XmlElement(name = "DMA_NAME")
    private String dmaName;

    @XmlElement(name = "DMA_NUM")
    private String dmaNumber;

    @XmlElement(name = "FCC_CHANNEL_NUM")
    private String fccChannelNum;

    @XmlElement(name = "STATION_AFFIL")
    private String affiliation;

    /**
     * Passed as read, possibly null, to getSortedUserData in getModel.
     */
    @XmlElement(name = "USER_DATA")
    private List<UserDataElement> userData;

    /**
     * Created for each instance and used only by getModel to sort and index the user data.
     */
    private CollectionUtils collectionUtils = new CollectionUtils();

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public List<UserDataElement> getUserData() {
        return userData;
    }

    public void setUserData(List<UserDataElement> userData) {
        this.userData = userData;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getCallSign() {
        return callSign;
    }

    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDmaName() {
        return dmaName;
    }

    public void setDmaName(String dmaName) {
        this.dmaName = dmaName;
    }

    public String getDmaNumber() {
        return dmaNumber;
    }

    public void setDmaNumber(String dmaNumber) {
        this.dmaNumber = dmaNumber;
    }

    public String getFccChannelNum() {
        return fccChannelNum;
    }

    public void setFccChannelNum(String fccChannelNum) {
        this.fccChannelNum = fccChannelNum;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    /**
     * Builds a new Station on each call. Every text field is copied unchanged, including nulls for
     * elements missing from the row.
     */
    @Override
    public Station getModel() {
        Station result = new Station();
        result.setStationId(stationId);
        result.setStationName(stationName);
        result.setTimeZone(timeZone);
        result.setCallSign(callSign);
        result.setCity(city);
        result.setState(state);
        result.setZipcode(zipcode);
        result.setCountry(country);
        result.setDmaName(dmaName);
        result.setDmaNumber(dmaNumber);
        result.setFccChannelNum(fccChannelNum);
        result.setAffiliation(affiliation);

        // Only the first ten sorted entries reach UserData1 to UserData10. A station has one slot
        // fewer than a schedule, so an eleventh entry is not copied.
        List<String> ud = collectionUtils.getSortedUserData(userData);
        result.setUserData1(collectionUtils.getOrNull(ud, 0));
        result.setUserData2(collectionUtils.getOrNull(ud, 1));
        result.setUserData3(collectionUtils.getOrNull(ud, 2));
        result.setUserData4(collectionUtils.getOrNull(ud, 3));
        result.setUserData5(collectionUtils.getOrNull(ud, 4));
        result.setUserData6(collectionUtils.getOrNull(ud, 5));
        result.setUserData7(collectionUtils.getOrNull(ud, 6));
        result.setUserData8(collectionUtils.getOrNull(ud, 7));
        result.setUserData9(collectionUtils.getOrNull(ud, 8));
        result.setUserData10(collectionUtils.getOrNull(ud, 9));

        // Both audit fields are set to the system user constant.
        result.setCreatedBy(RCSConstants.SYSTEM_USER);
        result.setUpdatedBy(RCSConstants.SYSTEM_USER);
        return result;
    }
}

/*
 * Maps one schedule "row" of an EPG XML feed onto an IncomingSchedule. JAXB fills the annotated
 * fields straight from the XML elements. getModel then copies them across, deriving the start,
 * end, duration in seconds and day of week from AIR_DATE and the HHmmss DURATION text. getAirDate
 * puts the stored calendar into UTC before returning it, so every derived time goes through that
 * zone. User data is sorted and spread over numbered slots, the series link becomes a bare
 * IncomingSeries, and generic name/value pairs are copied with values capped at 1000 characters.
 */
package com.sysavio.tstv.rcs.epg.parser.model;

import com.sysavio.tstv.rcs.epg.sync.utils.CollectionUtils;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.BaseScheduleGeneric;
import com.sysavio.tstv.rcs.model.IncomingSchedule;
import com.sysavio.tstv.rcs.model.IncomingScheduleGeneric;
import com.sysavio.tstv.rcs.model.IncomingSeries;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Bound to XML "row" elements with field access, so JAXB writes the private fields directly and
 * the setters play no part in parsing.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
public class ScheduleElement implements IEPGElement<IncomingSchedule>, Cloneable {

    @XmlElement(name = "STATION_NUM")
    private Long stationNum;

    @XmlElement(name = "DATABASE_KEY")
    private String databaseKey;

    @XmlElement(name = "LANGUAGE")
    private String scheduleLanguage;

    /**
     * When deriving times, read this through getAirDate rather than directly, because that getter
     * sets the zone to UTC.
     */
    @XmlElement(name = "AIR_DATE")
    private Calendar airDate;

    /**
     * Held as HHmmss text, and getDurationInSeconds turns it into seconds; for example "013000"
     * becomes 5400.
     */
    @XmlElement(name = "DURATION")
    private String duration;

    @XmlElement(name = "EVENT_ID")
    private List<EventIdElement> eventId;

    @XmlElement(name = "PART_NUM")
    private Long partNumber;

    @XmlElement(name = "NUM_OF_PARTS")
    private Long noOfParts;

    @XmlElement(name = "SERIES_LINK")
    private SeriesInformationElement serieslink;

    @XmlElement(name = "CC")
    private String cc;

    @XmlElement(name = "STEREO")
    private String stereo;

    @XmlElement(name = "REPEAT")
    private String repeat;

    @XmlElement(name = "LIVE_TAPE_DELAY")
    private String liveTapeDelay;

    @XmlElement(name = "SUBTITLED")
    private String subtitled;

    @XmlElement(name = "PREMIERE_FINALE")
    private String premiereFinale;

    @XmlElement(name = "JOINED_IN_PROGRESS")
    private String joinedInProgress;

    @XmlElement(name = "CABLE_IN_THE_CLASSROOM")
    private String cableInClassroom;

    @XmlElement(name = "TV_RATING")
    private String tvRating;

    @XmlElement(name = "SAP")
    private String sap;

    @XmlElement(name = "BLACKOUT")
    private String blackout;

    @XmlElement(name = "SEX_RATING")
    private String sexRating;

    @XmlElement(name = "VIOLENCE_RATING")
    private String violenceRating;

    @XmlElement(name = "LANGUAGE_RATING")
    private String languageRating;

    @XmlElement(name = "DIALOG_RATING")
    private String dialogRating;

    @XmlElement(name = "FV_RATING")
    private String fvRating;

    @XmlElement(name = "ENHANCED")
    private String enhanced;

    @XmlElement(name = "THREE_D")
    private String threeD;

    @XmlElement(name = "LETTERBOX")
    private String letterbox;

    @XmlElement(name = "HDTV")
    private String hdTv;

    @XmlElement(name = "DOLBY")
    private String dolby;

    @XmlElement(name = "DVS")
    private String dvs;

    /**
     * Passed as read, possibly null, to getSortedUserData in getModel.
     */
    @XmlElement(name = "USER_DATA", nillable = true)
    private List<UserDataElement> userData;

    @XmlElement(name = "SCHEDULE_GENERIC")
    private List<ScheduleGenericElement> scheduleGeneric;

    @XmlElement(name = "REQUEST_RECORD")
    private String requestRecord;

    /**
     * Excluded from XML binding and created for each instance by the constructor.
     * getDurationInSeconds parses with it.
     */
    @XmlTransient
    private DateFormat durationFormat;

    @XmlTransient
    private CollectionUtils collectionUtils = new CollectionUtils();

    /**
     * Parsing HHmmss in GMT makes the parsed instant's epoch milliseconds equal to the duration
     * itself. For example, "013000" gives 5,400,000 ms, with no zone offset added.
     */
    public ScheduleElement() {
        durationFormat = new SimpleDateFormat("HHmmss");
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public Long getStationNum() {
        return stationNum;
    }

    public void setStationNum(Long stationNum) {
        this.stationNum = stationNum;
    }

    public String getDatabaseKey() {
        return databaseKey;
    }

    public void setDatabaseKey(String databaseKey) {
        this.databaseKey = databaseKey;
    }

    public String getScheduleLanguage() {
        return scheduleLanguage;
    }

    public void setScheduleLanguage(String scheduleLanguage) {
        this.scheduleLanguage = scheduleLanguage;
    }

    /**
     * Sets the stored calendar's zone to UTC on every call and returns that same instance, so
     * callers share it, and a null air date comes back as null. Changing the zone keeps the
     * instant but changes the hour and day fields that Calendar reports.
     */
    public Calendar getAirDate() {
        if (airDate != null) {
            airDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return airDate;
    }

    public void setAirDate(Calendar airDate) {
        this.airDate = airDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public List<EventIdElement> getEventId() {
        return eventId;
    }

    public void setEventId(List<EventIdElement> eventId) {
        this.eventId = eventId;
    }

    public Long getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(Long partNumber) {
        this.partNumber = partNumber;
    }

    public Long getNoOfParts() {
        return noOfParts;
    }

    public void setNoOfParts(Long noOfParts) {
        this.noOfParts = noOfParts;
    }

    public SeriesInformationElement getSerieslink() {
        return serieslink;
    }

    public void setSerieslink(SeriesInformationElement serieslink) {
        this.serieslink = serieslink;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getStereo() {
        return stereo;
    }

    public void setStereo(String stereo) {
        this.stereo = stereo;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getLiveTapeDelay() {
        return liveTapeDelay;
    }

    public void setLiveTapeDelay(String liveTapeDelay) {
        this.liveTapeDelay = liveTapeDelay;
    }

    public String getSubtitled() {
        return subtitled;
    }

    public void setSubtitled(String subtitled) {
        this.subtitled = subtitled;
    }

    public String getPremiereFinale() {
        return premiereFinale;
    }

    public void setPremiereFinale(String premiereFinale) {
        this.premiereFinale = premiereFinale;
    }

    public String getJoinedInProgress() {
        return joinedInProgress;
    }

    public void setJoinedInProgress(String joinedInProgress) {
        this.joinedInProgress = joinedInProgress;
    }

    public String getCableInClassroom() {
        return cableInClassroom;
    }

    public void setCableInClassroom(String cableInClassroom) {
        this.cableInClassroom = cableInClassroom;
    }

    public String getTvRating() {
        return tvRating;
    }

    public void setTvRating(String tvRating) {
        this.tvRating = tvRating;
    }

    public String getSap() {
        return sap;
    }

    public void setSap(String sap) {
        this.sap = sap;
    }

    public String getBlackout() {
        return blackout;
    }

    public void setBlackout(String blackout) {
        this.blackout = blackout;
    }

    public String getSexRating() {
        return sexRating;
    }

    public void setSexRating(String sexRating) {
        this.sexRating = sexRating;
    }

    public String getViolenceRating() {
        return violenceRating;
    }

    public void setViolenceRating(String violenceRating) {
        this.violenceRating = violenceRating;
    }

    public String getLanguageRating() {
        return languageRating;
    }

    public void setLanguageRating(String languageRating) {
        this.languageRating = languageRating;
    }

    public String getDialogRating() {
        return dialogRating;
    }

    public void setDialogRating(String dialogRating) {
        this.dialogRating = dialogRating;
    }

    public String getFvRating() {
        return fvRating;
    }

    public void setFvRating(String fvRating) {
        this.fvRating = fvRating;
    }

    public String getEnhanced() {
        return enhanced;
    }

    public void setEnhanced(String enhanced) {
        this.enhanced = enhanced;
    }

    public String getThreeD() {
        return threeD;
    }

    public void setThreeD(String threeD) {
        this.threeD = threeD;
    }

    public String getLetterbox() {
        return letterbox;
    }

    public void setLetterbox(String letterbox) {
        this.letterbox = letterbox;
    }

    public String getHdTv() {
        return hdTv;
    }

    public void setHdTv(String hdTv) {
        this.hdTv = hdTv;
    }

    public String getDolby() {
        return dolby;
    }

    public void setDolby(String dolby) {
        this.dolby = dolby;
    }

    public String getDvs() {
        return dvs;
    }

    public void setDvs(String dvs) {
        this.dvs = dvs;
    }

    public List<UserDataElement> getUserData() {
        return userData;
    }

    public void setUserData(List<UserDataElement> userData) {
        this.userData = userData;
    }

    public List<ScheduleGenericElement> getScheduleGeneric() {
        return scheduleGeneric;
    }

    public void setScheduleGeneric(List<ScheduleGenericElement> scheduleGeneric) {
        this.scheduleGeneric = scheduleGeneric;
    }

    public String getRequestRecord() {
        return requestRecord;
    }

    public void setRequestRecord(String requestrecord) {
        this.requestRecord = requestrecord;
    }

    public DateFormat getDurationFormat() {
        return durationFormat;
    }

    /**
     * A replacement format must also read "HHmmss" in GMT, or getDurationInSeconds and getEndTime
     * will be off by the zone offset.
     */
    public void setDurationFormat(DateFormat durationFormat) {
        this.durationFormat = durationFormat;
    }

    /**
     * Builds a new IncomingSchedule on each call. getEndTime clones the result of getAirDate, so
     * airDate must be set before this runs.
     */
    @Override
    public IncomingSchedule getModel() {
        IncomingSchedule result = new IncomingSchedule();

        result.setScheduleLanguage(scheduleLanguage);
        // String.valueOf turns a Long 42 into "42" and turns null into the text "null".
        result.setStationId(String.valueOf(stationNum));
        result.setStartTime(getStartTime());
        result.setEndTime(getEndTime());
        // The Integer from getDurationInSeconds is unboxed and widened to long, and an unparsable
        // duration gives 0 here.
        result.setDuration((long) getDurationInSeconds());
        result.setTvRating(tvRating);
        result.setHdTv(hdTv);
        result.setPartNumber(partNumber);
        result.setNoOfParts(noOfParts);
        result.setCc(cc);
        result.setStereo(stereo);
        result.setLiveTapeDelay(liveTapeDelay);
        result.setSubtitled(subtitled);
        result.setPremiereFinale(premiereFinale);
        result.setJoinedInProgress(joinedInProgress);
        result.setCableInClassroom(cableInClassroom);
        result.setSap(sap);
        result.setSexRating(sexRating);
        result.setViolenceRating(violenceRating);
        result.setLanguageRating(languageRating);
        result.setDialogRating(dialogRating);
        result.setFvRating(fvRating);
        result.setEnhanced(enhanced);
        result.setThreeD(threeD);
        result.setLetterbox(letterbox);
        result.setDvs(dvs);
        result.setRepeat(repeat);
        result.setBlackout(blackout);
        result.setDolby(dolby);
        result.setRequestRecord(requestRecord);
        // The calendar handed to the helper has already had UTC set on it by getAirDate.
        result.setDayOfWeek(RCSHelperFactory.getHelperFactory().getDateTimeHelper().getDayOfWeek(getAirDate()));

        // Only the first eleven sorted entries are copied, with index 0 going to UserData1 and
        // index 10 going to UserData11. Any further entries are not carried over.
        List<String> serializedUserData = collectionUtils.getSortedUserData(userData);
        result.setUserData1(collectionUtils.getOrNull(serializedUserData, 0));
        result.setUserData2(collectionUtils.getOrNull(serializedUserData, 1));
        result.setUserData3(collectionUtils.getOrNull(serializedUserData, 2));
        result.setUserData4(collectionUtils.getOrNull(serializedUserData, 3));
        result.setUserData5(collectionUtils.getOrNull(serializedUserData, 4));
        result.setUserData6(collectionUtils.getOrNull(serializedUserData, 5));
        result.setUserData7(collectionUtils.getOrNull(serializedUserData, 6));
        result.setUserData8(collectionUtils.getOrNull(serializedUserData, 7));
        result.setUserData9(collectionUtils.getOrNull(serializedUserData, 8));
        result.setUserData10(collectionUtils.getOrNull(serializedUserData, 9));
        result.setUserData11(collectionUtils.getOrNull(serializedUserData, 10));
        // The DATABASE_KEY value becomes the program id.
        result.setProgramId(databaseKey);

        // Only the series identifier is carried over; the series attributes on the element are not
        // copied.
        if (serieslink != null) {
            IncomingSeries series = new IncomingSeries();
            series.setSeriesId(serieslink.getSeriesIdentifier());
            result.setSeries(series);
        }

        // Each generic is built with result as its first constructor argument and appended to
        // result's generic collection. An absent SCHEDULE_GENERIC list adds nothing.
        if (scheduleGeneric != null) {
            for (ScheduleGenericElement genericElement : scheduleGeneric) {
                BaseScheduleGeneric generic = new IncomingScheduleGeneric(result, genericElement.getName(),
                        truncateValue(genericElement.getValue()), genericElement.getAsset());
                result.getScheduleGenerics().add(generic);
            }
        }

        // Both audit fields are set to the system user constant.
        result.setCreatedBy(RCSConstants.SYSTEM_USER);
        result.setUpdatedBy(RCSConstants.SYSTEM_USER);

        return result;
    }

    /**
     * Caps a generic value at 1000 characters. A 1500-character value returns characters 0 to 999,
     * while shorter values and null come back unchanged.
     */
    private String truncateValue(String value) {
        if (value != null && value.length() > 1000) {
            return value.substring(0, 1000);
        }
        return value;
    }

    /**
     * Clones the UTC-zoned air date so the stored start calendar is not altered, then adds the
     * duration. Calendar.add rolls over into hours and days, so 23:30 plus "013000" gives 01:00 on
     * the next day.
     */
    public Calendar getEndTime() {
        Calendar result = (Calendar) getAirDate().clone();
        result.add(Calendar.SECOND, getDurationInSeconds());

        return result;
    }

    /**
     * Returns the stored airDate instance itself rather than a copy.
     */
    public Calendar getStartTime() {
        return getAirDate();
    }

    /**
     * The int cast applies to the epoch milliseconds before the division by 1000, and a day's
     * worth of milliseconds fits in an int. For "235959" the parse gives 86,399,000 ms, which is
     * 86399 s. Text that does not match HHmmss takes the ParseException branch and gives 0.
     */
    public Integer getDurationInSeconds() {
        try {
            return (int) durationFormat.parse(duration).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}

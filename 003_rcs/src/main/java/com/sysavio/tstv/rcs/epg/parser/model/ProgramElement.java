/*
 * Holds one program row that JAXB binds from XML, where each child element such as TITLE or DESC
 * fills its field directly through field access, and converts that row into an IncomingProgram
 * through getModel. Single-value elements are copied as they are. Repeated elements are spread
 * across numbered slots of the model, and only the first few entries of each list are kept. Nested
 * cast, credit and generic elements are converted by their own getModel or constructor and
 * attached to the program under its database key. The two date getters switch their Calendar to
 * UTC before returning it, and getModel reads both dates through those getters.
 */
package com.sysavio.tstv.rcs.epg.parser.model;

import com.sysavio.tstv.rcs.epg.sync.utils.CollectionUtils;
import com.sysavio.tstv.rcs.model.BaseCastCredits;
import com.sysavio.tstv.rcs.model.IncomingCastCredits;
import com.sysavio.tstv.rcs.model.IncomingProgram;
import com.sysavio.tstv.rcs.model.IncomingProgramGeneric;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Parsed PROGRAM VIEW element implementation.
 *
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgramElement implements IEPGElement<IncomingProgram> {

    // *** Program view ***
    @XmlElement(name = "DATABASE_KEY")
    protected String databaseKey;
    @XmlElement(name = "LANGUAGE")
    protected String language;
    @XmlElement(name = "TITLE")
    protected String title;
    /**
     * Repeated REDUCED_TITLE elements are collected in document order, but getModel reads only
     * indexes 0 to 3 of this list, so a fifth reduced title is dropped.
     */
    @XmlElement(name = "REDUCED_TITLE")
    protected List<String> reducedTitle;
    @XmlElement(name = "ALT_TITLE")
    protected String altTitle;
    /**
     * getModel reads indexes 0 to 3 of this list, the same four slots the reduced titles get.
     */
    @XmlElement(name = "REDUCED_DESC")
    protected List<String> reducedDescription;
    /**
     * getModel reads indexes 0 to 5 of this list into six advisory slots.
     */
    @XmlElement(name = "ADVISORY_DESC")
    protected List<String> advisoryDesc;
    /**
     * Cast entries are merged with the credit entries into one set in getModel, and each entry is
     * stamped with this program's database key.
     */
    @XmlElement(name = "CAST_NAME_ROLE")
    protected List<CastNameRoleElement> castNameRole;
    @XmlElement(name = "CREDITS_NAME_ROLE")
    protected List<CreditsNameRoleElement> creditsNameRole;
    @XmlElement(name = "GENRE_DESC")
    protected List<String> genreDesc;
    /**
     * Only indexes 0 and 1 of this list reach the model.
     */
    @XmlElement(name = "DESC")
    protected List<String> description;
    @XmlElement(name = "YEAR")
    protected String yearProgram;
    @XmlElement(name = "MPAA_RATING")
    protected String mpaaRating;
    @XmlElement(name = "STAR_RATING")
    protected String starRating;
    @XmlElement(name = "PROGRAM_RATING")
    protected List<RatingElement> programRating;
    @XmlElement(name = "RUN_TIME")
    protected String runTime;
    @XmlElement(name = "COLOR_CODE")
    protected String colorCode;
    @XmlElement(name = "PROGRAM_LANGUAGE")
    protected String programLanguage;
    @XmlElement(name = "AUDIO_COMPONENT")
    protected List<AudioComponentElement> audioComponent;
    @XmlElement(name = "SUBTITLE_COMPONENT")
    protected List<SubtitleComponentElement> subtitleComponent;
    @XmlElement(name = "ORG_COUNTRY")
    protected String countryOfOrigin;
    @XmlElement(name = "MADE_FOR_TV")
    protected String madeForTv;
    @XmlElement(name = "SOURCE_TYPE")
    protected String sourceType;
    @XmlElement(name = "SHOW_TYPE")
    protected String showType;
    @XmlElement(name = "HOLIDAY")
    protected String holiday;
    @XmlElement(name = "SYN_EPI_NUM")
    protected String syndicateEpisodeNum;
    @XmlElement(name = "ALT_SYN_EPI_NUM")
    protected String altSyndicateEpiNum;
    @XmlElement(name = "EPI_TITLE")
    protected String episodeTitle;
    @XmlElement(name = "NET_SYN_SOURCE")
    protected String netSynSource;
    @XmlElement(name = "NET_SYN_TYPE")
    protected String netSynType;
    @XmlElement(name = "ORG_STUDIO")
    protected String orgStudio;
    /**
     * GAME_DATE is unmarshalled into a Calendar, and getGameDatetime sets its zone to UTC on every
     * read.
     */
    @XmlElement(name = "GAME_DATE")
    protected Calendar gameDatetime;
    @XmlElement(name = "GAME_TIME_ZONE")
    protected String gameTimezone;
    @XmlElement(name = "ORG_AIR_DATE")
    protected Calendar orgAirDate;
    @XmlElement(name = "UNIQUE_ID")
    protected String uniqueId;
    /**
     * getModel passes these entries through collectionUtils.getSortedUserData, and the first 13
     * resulting strings fill the numbered user data slots.
     */
    @XmlElement(name = "USER_DATA")
    private List<UserDataElement> userData;

    /**
     * getModel cuts each generic's value to at most 1000 characters when it converts the generic.
     */
    @XmlElement(name = "PROGRAM_GENERIC")
    protected List<ProgramGenericElement> programGenerics;

    /**
     * A helper created with each element and used only by getModel, for index lookups into the
     * lists and for ordering user data.
     */
    private CollectionUtils collectionUtils = new CollectionUtils();

    public String getDatabaseKey() {
        return databaseKey;
    }

    public void setDatabaseKey(String databaseKey) {
        this.databaseKey = databaseKey;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getReducedTitle() {
        return reducedTitle;
    }

    public void setReducedTitle(List<String> reducedTitle) {
        this.reducedTitle = reducedTitle;
    }

    public String getAltTitle() {
        return altTitle;
    }

    public void setAltTitle(String altTitle) {
        this.altTitle = altTitle;
    }

    public List<String> getReducedDescription() {
        return reducedDescription;
    }

    public void setReducedDescription(List<String> reducedDescription) {
        this.reducedDescription = reducedDescription;
    }

    public List<String> getAdvisoryDesc() {
        return advisoryDesc;
    }

    public void setAdvisoryDesc(List<String> advisoryDesc) {
        this.advisoryDesc = advisoryDesc;
    }

    public List<CastNameRoleElement> getCastNameRole() {
        return castNameRole;
    }

    public void setCastNameRole(List<CastNameRoleElement> castNameRole) {
        this.castNameRole = castNameRole;
    }

    public List<CreditsNameRoleElement> getCreditsNameRole() {
        return creditsNameRole;
    }

    public void setCreditsNameRole(List<CreditsNameRoleElement> creditsNameRole) {
        this.creditsNameRole = creditsNameRole;
    }

    public List<String> getGenreDesc() {
        return genreDesc;
    }

    public void setGenreDesc(List<String> genreDesc) {
        this.genreDesc = genreDesc;
    }

    public List<String> getDescription() {
        return description;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public String getYearProgram() {
        return yearProgram;
    }

    public void setYearProgram(String yearProgram) {
        this.yearProgram = yearProgram;
    }

    public String getMpaaRating() {
        return mpaaRating;
    }

    public void setMpaaRating(String mpaaRating) {
        this.mpaaRating = mpaaRating;
    }

    public String getStarRating() {
        return starRating;
    }

    public void setStarRating(String starRating) {
        this.starRating = starRating;
    }

    public List<RatingElement> getProgramRating() {
        return programRating;
    }

    public void setProgramRating(List<RatingElement> programRating) {
        this.programRating = programRating;
    }

    public String getRunTime() {
        return runTime;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getProgramLanguage() {
        return programLanguage;
    }

    public void setProgramLanguage(String programLanguage) {
        this.programLanguage = programLanguage;
    }

    public List<AudioComponentElement> getAudioComponent() {
        return audioComponent;
    }

    public void setAudioComponent(List<AudioComponentElement> audioComponent) {
        this.audioComponent = audioComponent;
    }

    public List<SubtitleComponentElement> getSubtitleComponent() {
        return subtitleComponent;
    }

    public void setSubtitleComponent(
            List<SubtitleComponentElement> subtitleComponent) {
        this.subtitleComponent = subtitleComponent;
    }

    public String getCountryOfOrigin() {
        return countryOfOrigin;
    }

    public void setCountryOfOrigin(String countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;
    }

    public String getMadeForTv() {
        return madeForTv;
    }

    public void setMadeForTv(String madeForTv) {
        this.madeForTv = madeForTv;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getSyndicateEpisodeNum() {
        return syndicateEpisodeNum;
    }

    public void setSyndicateEpisodeNum(String syndicateEpisodeNum) {
        this.syndicateEpisodeNum = syndicateEpisodeNum;
    }

    public String getAltSyndicateEpiNum() {
        return altSyndicateEpiNum;
    }

    public void setAltSyndicateEpiNum(String altSyndicateEpiNum) {
        this.altSyndicateEpiNum = altSyndicateEpiNum;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getNetSynSource() {
        return netSynSource;
    }

    public void setNetSynSource(String netSynSource) {
        this.netSynSource = netSynSource;
    }

    public String getNetSynType() {
        return netSynType;
    }

    public void setNetSynType(String netSynType) {
        this.netSynType = netSynType;
    }

    public String getOrgStudio() {
        return orgStudio;
    }

    public void setOrgStudio(String orgStudio) {
        this.orgStudio = orgStudio;
    }

    /**
     * Returns the Calendar object held in the field after setting its zone to UTC in place, so
     * every other holder of that object sees the change. The instant it represents stays the same,
     * because setTimeZone keeps the millisecond time and only changes how fields such as hour and
     * day are read. Null is returned as is.
     */
    public Calendar getGameDatetime() {
        if (gameDatetime != null) {
            gameDatetime.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return gameDatetime;
    }

    public void setGameDatetime(Calendar gameDatetime) {
        this.gameDatetime = gameDatetime;
    }

    public String getGameTimezone() {
        return gameTimezone;
    }

    public void setGameTimezone(String gameTimezone) {
        this.gameTimezone = gameTimezone;
    }

    /**
     * Works like getGameDatetime: it switches the held Calendar to UTC in place before returning
     * it, leaves the instant the same, and returns null untouched.
     */
    public Calendar getOrgAirDate() {
        if (orgAirDate != null) {
            orgAirDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return orgAirDate;
    }

    public void setOrgAirDate(Calendar orgAirDate) {
        this.orgAirDate = orgAirDate;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public List<UserDataElement> getUserData() {
        return userData;
    }

    public void setUserData(List<UserDataElement> userData) {
        this.userData = userData;
    }

    public List<ProgramGenericElement> getProgramGenerics() {
        return programGenerics;
    }

    public void setProgramGenerics(List<ProgramGenericElement> programgeneric) {
        this.programGenerics = programgeneric;
    }

    /**
     * Builds a new IncomingProgram on every call, so repeated calls give separate objects with
     * their own timestamps. The steps run in this order: scalar copies, list slots, dates, user
     * data, cast and credits, generics, then audit fields. Generics need the model to exist
     * already, because each IncomingProgramGeneric takes the program itself as its owner.
     */
    @Override
    public IncomingProgram getModel() {
        IncomingProgram result = new IncomingProgram();
        // The DATABASE_KEY value becomes the program id. The same key is stamped on every cast and
        // credit entry below, so those children point at this program.
        result.setProgramId(databaseKey);
        result.setLanguage(language);
        result.setTitle(title);
        // Each numbered slot takes the list entry at the matching index through getOrNull, and
        // indexes past the end are left to getOrNull rather than checked here. With two reduced
        // titles, slots 1 and 2 get them and slots 3 and 4 are looked up at indexes 2 and 3.
        // Entries beyond the last slot are never read.
        result.setReducedTitle1(collectionUtils.getOrNull(reducedTitle, 0));
        result.setReducedTitle2(collectionUtils.getOrNull(reducedTitle, 1));
        result.setReducedTitle3(collectionUtils.getOrNull(reducedTitle, 2));
        result.setReducedTitle4(collectionUtils.getOrNull(reducedTitle, 3));
        result.setAltTitle(altTitle);
        result.setReducedDescription1(collectionUtils.getOrNull(reducedDescription, 0));
        result.setReducedDescription2(collectionUtils.getOrNull(reducedDescription, 1));
        result.setReducedDescription3(collectionUtils.getOrNull(reducedDescription, 2));
        result.setReducedDescription4(collectionUtils.getOrNull(reducedDescription, 3));
        // Advisory descriptions get six slots, unlike the four reduced titles and descriptions, so
        // with eight ADVISORY_DESC elements the seventh and eighth are lost.
        result.setAdvisoryDesc1(collectionUtils.getOrNull(advisoryDesc, 0));
        result.setAdvisoryDesc2(collectionUtils.getOrNull(advisoryDesc, 1));
        result.setAdvisoryDesc3(collectionUtils.getOrNull(advisoryDesc, 2));
        result.setAdvisoryDesc4(collectionUtils.getOrNull(advisoryDesc, 3));
        result.setAdvisoryDesc5(collectionUtils.getOrNull(advisoryDesc, 4));
        result.setAdvisoryDesc6(collectionUtils.getOrNull(advisoryDesc, 5));
        // Genres also get six slots, and the order of the GENRE_DESC elements in the XML decides
        // which genre lands in slot 1.
        result.setGenreDesc1(collectionUtils.getOrNull(genreDesc, 0));
        result.setGenreDesc2(collectionUtils.getOrNull(genreDesc, 1));
        result.setGenreDesc3(collectionUtils.getOrNull(genreDesc, 2));
        result.setGenreDesc4(collectionUtils.getOrNull(genreDesc, 3));
        result.setGenreDesc5(collectionUtils.getOrNull(genreDesc, 4));
        result.setGenreDesc6(collectionUtils.getOrNull(genreDesc, 5));
        // Only two full descriptions are kept.
        result.setDescription1(collectionUtils.getOrNull(description, 0));
        result.setDescription2(collectionUtils.getOrNull(description, 1));
        result.setYearProgram(yearProgram);
        result.setMpaaRating(mpaaRating);
        result.setStarRating(starRating);
        result.setRunTime(runTime);
        result.setColorCode(colorCode);
        result.setProgramLanguage(programLanguage);
        result.setCountryOfOrigin(countryOfOrigin);
        result.setMadeForTv(madeForTv);
        result.setSourceType(sourceType);
        result.setShowType(showType);
        result.setHoliday(holiday);
        result.setSyndicateEpisodeNum(syndicateEpisodeNum);
        result.setAltSyndicateEpiNum(altSyndicateEpiNum);
        result.setEpisodeTitle(episodeTitle);
        result.setNetSynSource(netSynSource);
        result.setNetSynType(netSynType);
        result.setOrgStudio(orgStudio);
        // The null check is on the field itself. The getter then sets the zone to UTC before
        // getTime turns the Calendar into a Date, and that Date is the same instant in any zone.
        // When the element was absent, the model's game date is never set.
        if (gameDatetime != null) {
            result.setGameDatetime(getGameDatetime().getTime());
        }
        result.setGameTimezone(gameTimezone);
        // The original air date follows the same pattern and is set only when ORG_AIR_DATE was
        // present.
        if (orgAirDate != null) {
            result.setOrgAirDate(getOrgAirDate().getTime());
        }
        result.setUniqueId(uniqueId);
        // The helper serializes and sorts the user data before it is slotted, so slot positions
        // follow that sort order and not the order of USER_DATA elements in the XML. With 15
        // entries, the last two sorted strings are dropped.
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
        result.setUserData12(collectionUtils.getOrNull(serializedUserData, 11));
        result.setUserData13(collectionUtils.getOrNull(serializedUserData, 12));


        // Credits and cast go into one set, credits first. Whether two entries count as duplicates
        // depends on the equals and hashCode of the cast credit model. A missing list adds
        // nothing, and if both are missing the model receives an empty set, not null.
        Set<BaseCastCredits> castCredits = new HashSet<BaseCastCredits>();
        if (creditsNameRole != null) {
            for (CreditsNameRoleElement creditsElement : creditsNameRole) {
                IncomingCastCredits credit = creditsElement.getModel();
                // The converted credit does not get the program key from its own element, so it is
                // copied from this row onto every entry; cast entries below get the same
                // treatment.
                credit.setProgramId(this.getDatabaseKey());
                castCredits.add(credit);
            }
        }
        if (castNameRole != null) {
            for (CastNameRoleElement castElement : castNameRole) {
                IncomingCastCredits cast = castElement.getModel();
                cast.setProgramId(this.getDatabaseKey());
                castCredits.add(cast);
            }
        }
        // The model receives the merged set built above, holding entries from both lists.
        result.setCastCreditses(castCredits);

        // Each generic is built with the new program as its parent and appended to the program's
        // own generic collection. Its value passes through truncateValue, while its name and asset
        // pass unchanged. A missing PROGRAM_GENERIC list leaves that collection as the model
        // created it.
        if (this.programGenerics != null) {
            for (ProgramGenericElement genericElement : programGenerics) {
                IncomingProgramGeneric generic = new IncomingProgramGeneric(result, genericElement.getName(),
                        truncateValue(genericElement.getValue()), genericElement.getAsset());
                result.getProgramGenerics().add(generic);
            }
        }
        // Every row converted here is recorded as created and updated by the system user.
        result.setCreatedBy(RCSConstants.SYSTEM_USER);
        result.setUpdatedBy(RCSConstants.SYSTEM_USER);
        // Two separate Date objects are created, so the creation and update times of one call can
        // differ slightly.
        result.setCreateDate(new Date());
        result.setUpdateDate(new Date());

        return result;
    }

    /**
     * Cuts a program generic value down to at most 1000 characters.
     *
     * @param value Program generic value which is potentially too long
     * @return Value of at most 1000 characters, or null if the value was null
     */
    private String truncateValue(String value) {
        // For a 1500-character value the result is its first 1000 characters. A value of exactly
        // 1000 characters, an empty string, or null is returned as given. Length and cut point
        // count UTF-16 char units, as String.length and substring do.
        return (value != null && value.length() > 1000) ? value.substring(0, 1000) : value;
    }


}

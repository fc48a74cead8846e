/*
 * Holds one program's descriptive metadata as strings and dates, together with six sets of related
 * objects (right mappings, schedules, recording-rule maps, cast credits, series mappings and
 * generic entries), and passes audit user and date values to the superclass constructor. Most
 * members only store and return values; getAdvisories and getActors are the only methods that
 * compute something. getAdvisories joins the non-null advisory fields, and getActors builds a name
 * list from the cast credits whose type is CAST. equals and hashCode compare most scalar fields
 * plus two of the sets and must stay in step, while toString identifies a program by programId
 * alone.
 */
package com.sysavio.tstv.rcs.model;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * RCS Program Model
 */
public class BaseProgram extends BaseAuditableModel {

    /**
     * An explicit serialVersionUID keeps the serialized form stable across recompiles; changing
     * this value makes previously serialized instances fail to deserialize against this class.
     */
    private static final long serialVersionUID = -4075038222255277920L;

    /**
     * Key value: toString prints only this field, but equals and hashCode treat it like any other
     * field, so two programs with the same id and different titles are not equal.
     */
    private String programId;
    /**
     * Kept separate from programLanguage; each field has its own accessors and its own step in
     * equals and hashCode, and no code here copies one into the other.
     */
    private String language;
    private String title;
    /**
     * The four numbered reduced titles are stored independently of title and of each other;
     * nothing in this class chooses between them or falls back from one to another.
     */
    private String reducedTitle1;
    private String reducedTitle2;
    private String reducedTitle3;
    private String reducedTitle4;
    private String altTitle;
    private String reducedDescription1;
    private String reducedDescription2;
    private String reducedDescription3;
    private String reducedDescription4;
    /**
     * The six advisory slots are read in ascending numeric order by getAdvisories, so the slot a
     * value occupies decides where it appears in the joined string.
     */
    private String advisoryDesc1;
    private String advisoryDesc2;
    private String advisoryDesc3;
    private String advisoryDesc4;
    private String advisoryDesc5;
    private String advisoryDesc6;
    /**
     * Genre descriptions are only stored and compared; unlike the advisories, no accessor here
     * joins them into one string.
     */
    private String genreDesc1;
    private String genreDesc2;
    private String genreDesc3;
    private String genreDesc4;
    private String genreDesc5;
    private String genreDesc6;
    /**
     * description1 is reachable through two accessor pairs, getDescription1/setDescription1 and
     * the getDescription/setDescription alias, which both read and write this same field.
     */
    private String description1;
    private String description2;
    /**
     * Year, ratings and run time are held as strings, and this class neither parses nor validates
     * them, so any format a caller supplies is stored unchanged.
     */
    private String yearProgram;
    private String mpaaRating;
    private String starRating;
    private String runTime;
    private String colorCode;
    private String programLanguage;
    private String countryOfOrigin;
    private String madeForTv;
    private String sourceType;
    private String showType;
    private String holiday;
    private String syndicateEpisodeNum;
    private String altSyndicateEpiNum;
    private String episodeTitle;
    private String netSynSource;
    private String netSynType;
    private String orgStudio;
    /**
     * The Date is stored by reference, so a caller that later mutates the Date it passed in also
     * changes this program's state and its hash code.
     */
    private Date gameDatetime;
    private String gameTimezone;
    private Date orgAirDate;
    private String uniqueId;
    /**
     * None of the constructors assign the thirteen userData fields, so they stay null until their
     * setters run, yet each one takes part in equals and hashCode.
     */
    private String userData1;
    private String userData2;
    private String userData3;
    private String userData4;
    private String userData5;
    private String userData6;
    private String userData7;
    private String userData8;
    private String userData9;
    private String userData10;
    private String userData11;
    private String userData12;
    private String userData13;
    /**
     * Each collection starts as an empty HashSet with initial capacity 0, so programs built with
     * the no-argument or short constructor never hold null sets. The long constructor overwrites
     * five of them with whatever references it receives, null included.
     */
    private Set<RightProgramMap> rightProgramMappings = new HashSet<RightProgramMap>(0);
    private Set<Schedule> schedules = new HashSet<Schedule>(0);
    private Set<RecRulesProgramMap> recRulesProgramMaps = new HashSet<RecRulesProgramMap>(0);
    /**
     * getActors iterates this set directly, and equals and hashCode include it, so its elements'
     * own equals and hashCode affect program equality.
     */
    private Set<BaseCastCredits> castCreditses = new HashSet<BaseCastCredits>(0);
    private Set<SeriesProgramMap> seriesProgramMappings = new HashSet<SeriesProgramMap>(0);
    /**
     * No constructor sets programGenerics, and equals and hashCode leave it out, so changing it
     * never alters a program's equality or hash.
     */
    private Set<BaseProgramGeneric> programGenerics = new HashSet<BaseProgramGeneric>(0);
    /**
     * Only stored and exposed through its accessors; no method in this class sets it to true, but
     * it does take part in equals and hashCode.
     */
    private boolean genericMappingInitialized = false;

    /**
     * Leaves every scalar field null, the audit fields to the superclass default, and all six
     * collections as their empty initial sets.
     */
    public BaseProgram() {
    }

    /**
     * Sets only the id and the audit fields, which are forwarded to the superclass, so every
     * descriptive field stays null and every collection stays empty.
     */
    public BaseProgram(String programId, String createdBy, String updatedBy, Date createDate, Date updateDate) {
        super(createdBy, updatedBy, createDate, updateDate);
        this.programId = programId;
    }

    /**
     * Assigns every descriptive field and five of the six collections in one call. userData1
     * through userData13, programGenerics and genericMappingInitialized keep their defaults, so
     * callers must set those afterwards through their setters.
     */
    public BaseProgram(String programId, String language, String title,
                       String reducedTitle1, String reducedTitle2, String reducedTitle3, String reducedTitle4, String altTitle,
                       String reducedDescription1, String reducedDescription2, String reducedDescription3, String reducedDescription4,
                       String advisoryDesc1, String advisoryDesc2, String advisoryDesc3, String advisoryDesc4, String advisoryDesc5, String advisoryDesc6,
                       String genreDesc1, String genreDesc2, String genreDesc3, String genreDesc4, String genreDesc5, String genreDesc6,
                       String description1, String description2, String yearProgram, String mpaaRating,
                       String starRating, String runTime, String colorCode, String programLanguage,
                       String countryOfOrigin, String madeForTv, String sourceType, String showType,
                       String holiday, String syndicateEpisodeNum, String altSyndicateEpiNum, String episodeTitle,
                       String netSynSource, String netSynType, String orgStudio,
                       Date gameDatetime, String gameTimezone, Date orgAirDate, String uniqueId, String createdBy,
                       String updatedBy, Date createDate, Date updateDate,
                       Set<RightProgramMap> rightProgramMappings,
                       Set<Schedule> schedules,
                       Set<RecRulesProgramMap> recRulesProgramMaps,
                       Set<BaseCastCredits> castCreditses,
                       Set<SeriesProgramMap> seriesProgramMappings) {
        // Java requires the super call first; the four audit values are stored by the superclass
        // rather than by this class.
        super(createdBy, updatedBy, createDate, updateDate);
        this.programId = programId;
        this.language = language;
        this.title = title;
        this.reducedTitle1 = reducedTitle1;
        this.reducedTitle2 = reducedTitle2;
        this.reducedTitle3 = reducedTitle3;
        this.reducedTitle4 = reducedTitle4;
        this.altTitle = altTitle;
        this.reducedDescription1 = reducedDescription1;
        this.reducedDescription2 = reducedDescription2;
        this.reducedDescription3 = reducedDescription3;
        this.reducedDescription4 = reducedDescription4;
        this.advisoryDesc1 = advisoryDesc1;
        this.advisoryDesc2 = advisoryDesc2;
        this.advisoryDesc3 = advisoryDesc3;
        this.advisoryDesc4 = advisoryDesc4;
        this.advisoryDesc5 = advisoryDesc5;
        this.advisoryDesc6 = advisoryDesc6;
        this.genreDesc1 = genreDesc1;
        this.genreDesc2 = genreDesc2;
        this.genreDesc3 = genreDesc3;
        this.genreDesc4 = genreDesc4;
        this.genreDesc5 = genreDesc5;
        this.genreDesc6 = genreDesc6;
        this.description1 = description1;
        this.description2 = description2;
        this.yearProgram = yearProgram;
        this.mpaaRating = mpaaRating;
        this.starRating = starRating;
        this.runTime = runTime;
        this.colorCode = colorCode;
        this.programLanguage = programLanguage;
        this.countryOfOrigin = countryOfOrigin;
        this.madeForTv = madeForTv;
        this.sourceType = sourceType;
        this.showType = showType;
        this.holiday = holiday;
        this.syndicateEpisodeNum = syndicateEpisodeNum;
        this.altSyndicateEpiNum = altSyndicateEpiNum;
        this.episodeTitle = episodeTitle;
        this.netSynSource = netSynSource;
        this.netSynType = netSynType;
        this.orgStudio = orgStudio;
        this.gameDatetime = gameDatetime;
        this.gameTimezone = gameTimezone;
        this.orgAirDate = orgAirDate;
        this.uniqueId = uniqueId;
        // The passed sets are assigned by reference rather than copied, so later changes to the
        // caller's set objects show up in this program, and a null argument replaces the empty
        // default with null.
        this.rightProgramMappings = rightProgramMappings;
        this.schedules = schedules;
        this.recRulesProgramMaps = recRulesProgramMaps;
        this.castCreditses = castCreditses;
        this.seriesProgramMappings = seriesProgramMappings;
    }

    /**
     * Returns the raw id; the same value is what toString appends after "Program#".
     */
    public String getProgramId() {
        return this.programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReducedTitle1() {
        return this.reducedTitle1;
    }

    public void setReducedTitle1(String reducedTitle1) {
        this.reducedTitle1 = reducedTitle1;
    }

    public String getReducedTitle2() {
        return this.reducedTitle2;
    }

    public void setReducedTitle2(String reducedTitle2) {
        this.reducedTitle2 = reducedTitle2;
    }

    public String getReducedTitle3() {
        return this.reducedTitle3;
    }

    public void setReducedTitle3(String reducedTitle3) {
        this.reducedTitle3 = reducedTitle3;
    }

    public String getReducedTitle4() {
        return this.reducedTitle4;
    }

    public void setReducedTitle4(String reducedTitle4) {
        this.reducedTitle4 = reducedTitle4;
    }

    public String getAltTitle() {
        return this.altTitle;
    }

    public void setAltTitle(String altTitle) {
        this.altTitle = altTitle;
    }

    public String getReducedDescription1() {
        return this.reducedDescription1;
    }

    public void setReducedDescription1(String reducedDescription1) {
        this.reducedDescription1 = reducedDescription1;
    }

    public String getReducedDescription2() {
        return this.reducedDescription2;
    }

    public void setReducedDescription2(String reducedDescription2) {
        this.reducedDescription2 = reducedDescription2;
    }

    public String getReducedDescription3() {
        return this.reducedDescription3;
    }

    public void setReducedDescription3(String reducedDescription3) {
        this.reducedDescription3 = reducedDescription3;
    }

    public String getReducedDescription4() {
        return this.reducedDescription4;
    }

    public void setReducedDescription4(String reducedDescription4) {
        this.reducedDescription4 = reducedDescription4;
    }

    public String getAdvisoryDesc1() {
        return this.advisoryDesc1;
    }

    public void setAdvisoryDesc1(String advisoryDesc1) {
        this.advisoryDesc1 = advisoryDesc1;
    }

    public String getAdvisoryDesc2() {
        return this.advisoryDesc2;
    }

    public void setAdvisoryDesc2(String advisoryDesc2) {
        this.advisoryDesc2 = advisoryDesc2;
    }

    public String getAdvisoryDesc3() {
        return this.advisoryDesc3;
    }

    public void setAdvisoryDesc3(String advisoryDesc3) {
        this.advisoryDesc3 = advisoryDesc3;
    }

    public String getAdvisoryDesc4() {
        return this.advisoryDesc4;
    }

    public void setAdvisoryDesc4(String advisoryDesc4) {
        this.advisoryDesc4 = advisoryDesc4;
    }

    public String getAdvisoryDesc5() {
        return this.advisoryDesc5;
    }

    public void setAdvisoryDesc5(String advisoryDesc5) {
        this.advisoryDesc5 = advisoryDesc5;
    }

    public String getAdvisoryDesc6() {
        return this.advisoryDesc6;
    }

    public void setAdvisoryDesc6(String advisoryDesc6) {
        this.advisoryDesc6 = advisoryDesc6;
    }

    public String getGenreDesc1() {
        return this.genreDesc1;
    }

    public void setGenreDesc1(String genreDesc1) {
        this.genreDesc1 = genreDesc1;
    }

    public String getGenreDesc2() {
        return this.genreDesc2;
    }

    public void setGenreDesc2(String genreDesc2) {
        this.genreDesc2 = genreDesc2;
    }

    public String getGenreDesc3() {
        return this.genreDesc3;
    }

    public void setGenreDesc3(String genreDesc3) {
        this.genreDesc3 = genreDesc3;
    }

    public String getGenreDesc4() {
        return this.genreDesc4;
    }

    public void setGenreDesc4(String genreDesc4) {
        this.genreDesc4 = genreDesc4;
    }

    public String getGenreDesc5() {
        return this.genreDesc5;
    }

    public void setGenreDesc5(String genreDesc5) {
        this.genreDesc5 = genreDesc5;
    }

    public String getGenreDesc6() {
        return this.genreDesc6;
    }

    public void setGenreDesc6(String genreDesc6) {
        this.genreDesc6 = genreDesc6;
    }

    /**
     * Reads the same field that getDescription returns, so the two getters always agree.
     */
    public String getDescription1() {
        return this.description1;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    /**
     * Alias for {@code description1}.
     */
    public String getDescription() {
        return description1;
    }

    /**
     * Alias for {@code description1}.
     */
    public void setDescription(String description) {
        this.description1 = description;
    }


    /**
     * description2 is independent of the getDescription alias, which only covers description1.
     */
    public String getDescription2() {
        return this.description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getYearProgram() {
        return this.yearProgram;
    }

    public void setYearProgram(String yearProgram) {
        this.yearProgram = yearProgram;
    }

    public String getMpaaRating() {
        return this.mpaaRating;
    }

    public void setMpaaRating(String mpaaRating) {
        this.mpaaRating = mpaaRating;
    }

    public String getStarRating() {
        return this.starRating;
    }

    public void setStarRating(String starRating) {
        this.starRating = starRating;
    }

    public String getRunTime() {
        return this.runTime;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }

    public String getColorCode() {
        return this.colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getProgramLanguage() {
        return this.programLanguage;
    }

    public void setProgramLanguage(String programLanguage) {
        this.programLanguage = programLanguage;
    }

    public String getCountryOfOrigin() {
        return this.countryOfOrigin;
    }

    public void setCountryOfOrigin(String countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;
    }

    public String getMadeForTv() {
        return this.madeForTv;
    }

    public void setMadeForTv(String madeForTv) {
        this.madeForTv = madeForTv;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getShowType() {
        return this.showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getHoliday() {
        return this.holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getSyndicateEpisodeNum() {
        return this.syndicateEpisodeNum;
    }

    public void setSyndicateEpisodeNum(String syndicateEpisodeNum) {
        this.syndicateEpisodeNum = syndicateEpisodeNum;
    }

    public String getAltSyndicateEpiNum() {
        return this.altSyndicateEpiNum;
    }

    public void setAltSyndicateEpiNum(String altSyndicateEpiNum) {
        this.altSyndicateEpiNum = altSyndicateEpiNum;
    }

    public String getEpisodeTitle() {
        return this.episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getNetSynSource() {
        return this.netSynSource;
    }

    public void setNetSynSource(String netSynSource) {
        this.netSynSource = netSynSource;
    }

    public String getNetSynType() {
        return this.netSynType;
    }

    public void setNetSynType(String netSynType) {
        this.netSynType = netSynType;
    }

    public String getOrgStudio() {
        return this.orgStudio;
    }

    public void setOrgStudio(String orgStudio) {
        this.orgStudio = orgStudio;
    }

    /**
     * Returns the stored Date reference itself, so mutating the result changes this program and
     * its hash code.
     */
    public Date getGameDatetime() {
        return this.gameDatetime;
    }

    public void setGameDatetime(Date gameDatetime) {
        this.gameDatetime = gameDatetime;
    }

    public String getGameTimezone() {
        return this.gameTimezone;
    }

    public void setGameTimezone(String gameTimezone) {
        this.gameTimezone = gameTimezone;
    }

    /**
     * Returns the stored reference as well; the same mutability applies as for gameDatetime.
     */
    public Date getOrgAirDate() {
        return this.orgAirDate;
    }

    public void setOrgAirDate(Date orgAirDate) {
        this.orgAirDate = orgAirDate;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Returns the live set, not a copy: adding or removing schedules through the result changes
     * this program directly and also changes its hash code, because schedules is part of hashCode.
     */
    public Set<Schedule> getSchedules() {
        return this.schedules;
    }

    /**
     * Replaces the whole set reference; passing null is accepted, and equals and hashCode handle a
     * null schedules field as a distinct value.
     */
    public void setSchedules(Set<Schedule> schedules) {
        this.schedules = schedules;
    }

    /**
     * Returns the live set that getActors reads, so additions made through the result appear in
     * the next getActors call.
     */
    public Set<BaseCastCredits> getCastCreditses() {
        return this.castCreditses;
    }

    /**
     * Replacing this set changes both the getActors output and this program's equality and hash.
     */
    public void setCastCreditses(Set<BaseCastCredits> castCreditses) {
        this.castCreditses = castCreditses;
    }

    /**
     * Series mappings are not part of equals or hashCode, so changing them leaves program equality
     * unchanged.
     */
    public Set<SeriesProgramMap> getSeriesProgramMappings() {
        return this.seriesProgramMappings;
    }

    public void setSeriesProgramMappings(Set<SeriesProgramMap> seriesProgramMappings) {
        this.seriesProgramMappings = seriesProgramMappings;
    }

    /**
     * Returns the live set; right mappings are excluded from equals and hashCode.
     */
    public Set<RightProgramMap> getRightProgramMappings() {
        return this.rightProgramMappings;
    }

    public void setRightProgramMappings(Set<RightProgramMap> rightProgramMappings) {
        this.rightProgramMappings = rightProgramMappings;
    }

    /**
     * Returns the live set; recording-rule maps are excluded from equals and hashCode.
     */
    public Set<RecRulesProgramMap> getRecRulesProgramMaps() {
        return this.recRulesProgramMaps;
    }

    public void setRecRulesProgramMaps(Set<RecRulesProgramMap> recRulesProgramMaps) {
        this.recRulesProgramMaps = recRulesProgramMaps;
    }

    /**
     * The userData getters and setters only pass values through; no constructor or other method in
     * this class writes these fields.
     */
    public String getUserData1() {
        return this.userData1;
    }

    public void setUserData1(String userData1) {
        this.userData1 = userData1;
    }

    public String getUserData2() {
        return this.userData2;
    }

    public void setUserData2(String userData2) {
        this.userData2 = userData2;
    }

    public String getUserData3() {
        return this.userData3;
    }

    public void setUserData3(String userData3) {
        this.userData3 = userData3;
    }

    public String getUserData4() {
        return this.userData4;
    }

    public void setUserData4(String userData4) {
        this.userData4 = userData4;
    }

    public String getUserData5() {
        return this.userData5;
    }

    public void setUserData5(String userData5) {
        this.userData5 = userData5;
    }

    public String getUserData6() {
        return this.userData6;
    }

    public void setUserData6(String userData6) {
        this.userData6 = userData6;
    }

    public String getUserData7() {
        return this.userData7;
    }

    public void setUserData7(String userData7) {
        this.userData7 = userData7;
    }

    public String getUserData8() {
        return this.userData8;
    }

    public void setUserData8(String userData8) {
        this.userData8 = userData8;
    }

    public String getUserData9() {
        return this.userData9;
    }

    public void setUserData9(String userData9) {
        this.userData9 = userData9;
    }

    public String getUserData10() {
        return this.userData10;
    }

    public void setUserData10(String userData10) {
        this.userData10 = userData10;
    }

    public String getUserData11() {
        return this.userData11;
    }

    public void setUserData11(String userData11) {
        this.userData11 = userData11;
    }

    public String getUserData12() {
        return this.userData12;
    }

    public void setUserData12(String userData12) {
        this.userData12 = userData12;
    }

    public String getUserData13() {
        return this.userData13;
    }

    public void setUserData13(String userData13) {
        this.userData13 = userData13;
    }

    /**
     * Joins the non-null advisory fields in slot order with ", " between them. With advisoryDesc1
     * null, advisoryDesc2 "V" and advisoryDesc3 "L", the result is "V, L". When all six are null,
     * the result is the empty string, never null.
     */
    public String getAdvisories() {
        StringBuilder sb = new StringBuilder();
        // Tracks whether anything has been written yet, so the separator goes only between values
        // and never before the first one, even when the early slots are null.
        boolean appended = false;
        // Each slot repeats the same pattern: skip when null; otherwise add a separator if
        // something was already appended, then append the value and set the flag.
        if (advisoryDesc1 != null) {
            sb.append(advisoryDesc1);
            appended = true;
        }
        if (advisoryDesc2 != null) {
            if (appended)
                sb.append(", ");
            sb.append(advisoryDesc2);
            appended = true;
        }
        if (advisoryDesc3 != null) {
            if (appended)
                sb.append(", ");
            sb.append(advisoryDesc3);
            appended = true;
        }
        if (advisoryDesc4 != null) {
            if (appended)
                sb.append(", ");
            sb.append(advisoryDesc4);
            appended = true;
        }
        if (advisoryDesc5 != null) {
            if (appended)
                sb.append(", ");
            sb.append(advisoryDesc5);
            appended = true;
        }
        // The flag is still set after the last slot so the six blocks stay uniform; the return
        // below does not read it.
        if (advisoryDesc6 != null) {
            if (appended)
                sb.append(", ");
            sb.append(advisoryDesc6);
            appended = true;
        }
        // The result always comes from a fresh builder, so repeated calls produce independent
        // strings.
        return sb.toString();
    }

    /**
     * Builds a comma-separated list of names from the cast credits whose type equals "CAST". Other
     * credit types are skipped, as are CAST credits with both names null, and names appear in
     * whatever order the set's iterator yields.
     */
    public String getActors() {
        StringBuilder sb = new StringBuilder();
        boolean appended = false;
        // Iterates castCreditses directly, so the set must be non-null when this runs; the
        // constructors without collection arguments guarantee that by keeping the empty default.
        Iterator<BaseCastCredits> iterator = castCreditses.iterator();

        while (iterator.hasNext()) {
            BaseCastCredits castCredit = iterator.next();
            // The type is compared with an exact, case-sensitive equals against the literal
            // "CAST".
            if (castCredit.getType().equals("CAST")) {
                String firstName = castCredit.getFirstName();
                String lastName = castCredit.getLastName();

                // A credit with both names null contributes nothing, not even a separator, so it
                // cannot leave a doubled ", " in the output.
                if (firstName != null || lastName != null) {
                    // The separator is decided before the names are normalized, and appended
                    // becomes true only after a real name is written, which keeps commas strictly
                    // between entries.
                    if (appended)
                        sb.append(", ");
                    // A null first name becomes empty, and a non-null last name gets a leading
                    // space. First "Ann" and last "Lee" give "Ann Lee", first "Ann" with last null
                    // gives "Ann", and first null with last "Lee" gives " Lee".
                    if (firstName == null) firstName = "";
                    if (lastName == null)
                        lastName = "";
                    else
                        lastName = " " + lastName;
                    sb.append(firstName).append(lastName);
                    appended = true;
                }
            }
        }
        // If no credit qualifies, the method returns the empty string rather than null.
        return sb.toString();
    }

    /**
     * Returns the live set; this collection is ignored by equals and hashCode and is never
     * assigned by a constructor.
     */
    public Set<BaseProgramGeneric> getProgramGenerics() {
        return programGenerics;
    }

    public void setProgramGenerics(Set<BaseProgramGeneric> programGenerics) {
        this.programGenerics = programGenerics;
    }

    /**
     * Plain flag accessor; the flag changes equality between programs because equals compares it.
     */
    public boolean isGenericMappingInitialized() {
        return genericMappingInitialized;
    }

    public void setGenericMappingInitialized(boolean genericMappingInitialized) {
        this.genericMappingInitialized = genericMappingInitialized;
    }

    /**
     * Combines the fields with the usual 31-multiplier scheme, visiting them in alphabetical order
     * of field name. It covers the scalar fields, genericMappingInitialized, castCreditses and
     * schedules, but not the other four collections or the superclass audit fields. Any change
     * here must match equals so that equal programs keep equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Starting at 1 and multiplying by 31 before each addition makes the result depend on
        // field order, so swapping two field values gives a different hash.
        int result = 1;
        // A null field contributes 0, the same rule that equals applies by treating two nulls as
        // matching.
        result = prime * result
                + ((advisoryDesc1 == null) ? 0 : advisoryDesc1.hashCode());
        result = prime * result
                + ((advisoryDesc2 == null) ? 0 : advisoryDesc2.hashCode());
        result = prime * result
                + ((advisoryDesc3 == null) ? 0 : advisoryDesc3.hashCode());
        result = prime * result
                + ((advisoryDesc4 == null) ? 0 : advisoryDesc4.hashCode());
        result = prime * result
                + ((advisoryDesc5 == null) ? 0 : advisoryDesc5.hashCode());
        result = prime * result
                + ((advisoryDesc6 == null) ? 0 : advisoryDesc6.hashCode());
        result = prime * result
                + ((altSyndicateEpiNum == null) ? 0 : altSyndicateEpiNum.hashCode());
        result = prime * result
                + ((altTitle == null) ? 0 : altTitle.hashCode());
        // The set's hash comes from Set.hashCode, the sum of its elements' hashes, so it depends
        // on BaseCastCredits.hashCode and changes whenever a credit is added or removed.
        result = prime * result
                + ((castCreditses == null) ? 0 : castCreditses.hashCode());
        result = prime * result
                + ((colorCode == null) ? 0 : colorCode.hashCode());
        result = prime * result
                + ((countryOfOrigin == null) ? 0 : countryOfOrigin.hashCode());
        result = prime * result
                + ((description1 == null) ? 0 : description1.hashCode());
        result = prime * result
                + ((description2 == null) ? 0 : description2.hashCode());
        result = prime * result
                + ((episodeTitle == null) ? 0 : episodeTitle.hashCode());
        result = prime * result
                + ((gameDatetime == null) ? 0 : gameDatetime.hashCode());
        result = prime * result
                + ((gameTimezone == null) ? 0 : gameTimezone.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so the flag
        // mixes in the same way a Boolean field would.
        result = prime * result + (genericMappingInitialized ? 1231 : 1237);
        result = prime * result
                + ((genreDesc1 == null) ? 0 : genreDesc1.hashCode());
        result = prime * result
                + ((genreDesc2 == null) ? 0 : genreDesc2.hashCode());
        result = prime * result
                + ((genreDesc3 == null) ? 0 : genreDesc3.hashCode());
        result = prime * result
                + ((genreDesc4 == null) ? 0 : genreDesc4.hashCode());
        result = prime * result
                + ((genreDesc5 == null) ? 0 : genreDesc5.hashCode());
        result = prime * result
                + ((genreDesc6 == null) ? 0 : genreDesc6.hashCode());
        result = prime * result + ((holiday == null) ? 0 : holiday.hashCode());
        result = prime * result
                + ((language == null) ? 0 : language.hashCode());
        result = prime * result
                + ((madeForTv == null) ? 0 : madeForTv.hashCode());
        result = prime * result
                + ((mpaaRating == null) ? 0 : mpaaRating.hashCode());
        result = prime * result
                + ((netSynSource == null) ? 0 : netSynSource.hashCode());
        result = prime * result
                + ((netSynType == null) ? 0 : netSynType.hashCode());
        result = prime * result
                + ((orgAirDate == null) ? 0 : orgAirDate.hashCode());
        result = prime * result
                + ((orgStudio == null) ? 0 : orgStudio.hashCode());
        // programId is just one term among many, so two programs with the same id but any other
        // differing field will usually hash differently.
        result = prime * result
                + ((programId == null) ? 0 : programId.hashCode());
        result = prime * result
                + ((programLanguage == null) ? 0 : programLanguage.hashCode());
        result = prime
                * result
                + ((reducedDescription1 == null) ? 0 : reducedDescription1
                .hashCode());
        result = prime
                * result
                + ((reducedDescription2 == null) ? 0 : reducedDescription2
                .hashCode());
        result = prime
                * result
                + ((reducedDescription3 == null) ? 0 : reducedDescription3
                .hashCode());
        result = prime
                * result
                + ((reducedDescription4 == null) ? 0 : reducedDescription4
                .hashCode());
        result = prime * result
                + ((reducedTitle1 == null) ? 0 : reducedTitle1.hashCode());
        result = prime * result
                + ((reducedTitle2 == null) ? 0 : reducedTitle2.hashCode());
        result = prime * result
                + ((reducedTitle3 == null) ? 0 : reducedTitle3.hashCode());
        result = prime * result
                + ((reducedTitle4 == null) ? 0 : reducedTitle4.hashCode());
        result = prime * result + ((runTime == null) ? 0 : runTime.hashCode());
        // Including the live schedules set means that adding a schedule after the program has been
        // put into a HashSet or HashMap moves its hash, and lookups for it there can then fail.
        result = prime * result
                + ((schedules == null) ? 0 : schedules.hashCode());
        result = prime * result
                + ((showType == null) ? 0 : showType.hashCode());
        result = prime * result
                + ((sourceType == null) ? 0 : sourceType.hashCode());
        result = prime * result
                + ((starRating == null) ? 0 : starRating.hashCode());
        result = prime
                * result
                + ((syndicateEpisodeNum == null) ? 0 : syndicateEpisodeNum
                .hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result
                + ((uniqueId == null) ? 0 : uniqueId.hashCode());
        // The userData fields follow string sort order (1, 10, 11, 12, 13, 2 through 9), not
        // numeric order. Reordering these lines changes the hash values but not their consistency
        // with equals.
        result = prime * result
                + ((userData1 == null) ? 0 : userData1.hashCode());
        result = prime * result
                + ((userData10 == null) ? 0 : userData10.hashCode());
        result = prime * result
                + ((userData11 == null) ? 0 : userData11.hashCode());
        result = prime * result
                + ((userData12 == null) ? 0 : userData12.hashCode());
        result = prime * result
                + ((userData13 == null) ? 0 : userData13.hashCode());
        result = prime * result
                + ((userData2 == null) ? 0 : userData2.hashCode());
        result = prime * result
                + ((userData3 == null) ? 0 : userData3.hashCode());
        result = prime * result
                + ((userData4 == null) ? 0 : userData4.hashCode());
        result = prime * result
                + ((userData5 == null) ? 0 : userData5.hashCode());
        result = prime * result
                + ((userData6 == null) ? 0 : userData6.hashCode());
        result = prime * result
                + ((userData7 == null) ? 0 : userData7.hashCode());
        result = prime * result
                + ((userData8 == null) ? 0 : userData8.hashCode());
        result = prime * result
                + ((userData9 == null) ? 0 : userData9.hashCode());
        result = prime * result
                + ((yearProgram == null) ? 0 : yearProgram.hashCode());
        // Integer overflow during the multiplications simply wraps, which Java defines, so the
        // result is deterministic for the same field values.
        return result;
    }

    /**
     * Compares the same fields that hashCode uses, field by field, and returns false at the first
     * mismatch. Two nulls count as equal, and a null never equals a non-null value.
     */
    @Override
    public boolean equals(Object obj) {
        // A reference compared with itself returns true at once, before any field is examined.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses exact runtime class comparison, so an instance of a subclass never equals a plain
        // BaseProgram even when every shared field matches. This keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        // The cast cannot fail here because the class check above has already confirmed the exact
        // type.
        BaseProgram other = (BaseProgram) obj;
        // Every field check from here on follows the same null-aware form; the object calling
        // equals supplies the value on the left, so a null field is never dereferenced.
        if (advisoryDesc1 == null) {
            if (other.advisoryDesc1 != null)
                return false;
        } else if (!advisoryDesc1.equals(other.advisoryDesc1))
            return false;
        if (advisoryDesc2 == null) {
            if (other.advisoryDesc2 != null)
                return false;
        } else if (!advisoryDesc2.equals(other.advisoryDesc2))
            return false;
        if (advisoryDesc3 == null) {
            if (other.advisoryDesc3 != null)
                return false;
        } else if (!advisoryDesc3.equals(other.advisoryDesc3))
            return false;
        if (advisoryDesc4 == null) {
            if (other.advisoryDesc4 != null)
                return false;
        } else if (!advisoryDesc4.equals(other.advisoryDesc4))
            return false;
        if (advisoryDesc5 == null) {
            if (other.advisoryDesc5 != null)
                return false;
        } else if (!advisoryDesc5.equals(other.advisoryDesc5))
            return false;
        if (advisoryDesc6 == null) {
            if (other.advisoryDesc6 != null)
                return false;
        } else if (!advisoryDesc6.equals(other.advisoryDesc6))
            return false;
        if (altSyndicateEpiNum == null) {
            if (other.altSyndicateEpiNum != null)
                return false;
        } else if (!altSyndicateEpiNum.equals(other.altSyndicateEpiNum))
            return false;
        if (altTitle == null) {
            if (other.altTitle != null)
                return false;
        } else if (!altTitle.equals(other.altTitle))
            return false;
        // Set equality holds when both sets have the same size and one contains every element of
        // the other, which relies on the element type's equals and hashCode.
        if (castCreditses == null) {
            if (other.castCreditses != null)
                return false;
        } else if (!castCreditses.equals(other.castCreditses))
            return false;
        if (colorCode == null) {
            if (other.colorCode != null)
                return false;
        } else if (!colorCode.equals(other.colorCode))
            return false;
        if (countryOfOrigin == null) {
            if (other.countryOfOrigin != null)
                return false;
        } else if (!countryOfOrigin.equals(other.countryOfOrigin))
            return false;
        if (description1 == null) {
            if (other.description1 != null)
                return false;
        } else if (!description1.equals(other.description1))
            return false;
        if (description2 == null) {
            if (other.description2 != null)
                return false;
        } else if (!description2.equals(other.description2))
            return false;
        if (episodeTitle == null) {
            if (other.episodeTitle != null)
                return false;
        } else if (!episodeTitle.equals(other.episodeTitle))
            return false;
        if (gameDatetime == null) {
            if (other.gameDatetime != null)
                return false;
        } else if (!gameDatetime.equals(other.gameDatetime))
            return false;
        if (gameTimezone == null) {
            if (other.gameTimezone != null)
                return false;
        } else if (!gameTimezone.equals(other.gameTimezone))
            return false;
        // Compared directly as a primitive, matching the 1231/1237 term in hashCode.
        if (genericMappingInitialized != other.genericMappingInitialized)
            return false;
        if (genreDesc1 == null) {
            if (other.genreDesc1 != null)
                return false;
        } else if (!genreDesc1.equals(other.genreDesc1))
            return false;
        if (genreDesc2 == null) {
            if (other.genreDesc2 != null)
                return false;
        } else if (!genreDesc2.equals(other.genreDesc2))
            return false;
        if (genreDesc3 == null) {
            if (other.genreDesc3 != null)
                return false;
        } else if (!genreDesc3.equals(other.genreDesc3))
            return false;
        if (genreDesc4 == null) {
            if (other.genreDesc4 != null)
                return false;
        } else if (!genreDesc4.equals(other.genreDesc4))
            return false;
        if (genreDesc5 == null) {
            if (other.genreDesc5 != null)
                return false;
        } else if (!genreDesc5.equals(other.genreDesc5))
            return false;
        if (genreDesc6 == null) {
            if (other.genreDesc6 != null)
                return false;
        } else if (!genreDesc6.equals(other.genreDesc6))
            return false;
        if (holiday == null) {
            if (other.holiday != null)
                return false;
        } else if (!holiday.equals(other.holiday))
            return false;
        if (language == null) {
            if (other.language != null)
                return false;
        } else if (!language.equals(other.language))
            return false;
        if (madeForTv == null) {
            if (other.madeForTv != null)
                return false;
        } else if (!madeForTv.equals(other.madeForTv))
            return false;
        if (mpaaRating == null) {
            if (other.mpaaRating != null)
                return false;
        } else if (!mpaaRating.equals(other.mpaaRating))
            return false;
        if (netSynSource == null) {
            if (other.netSynSource != null)
                return false;
        } else if (!netSynSource.equals(other.netSynSource))
            return false;
        if (netSynType == null) {
            if (other.netSynType != null)
                return false;
        } else if (!netSynType.equals(other.netSynType))
            return false;
        if (orgAirDate == null) {
            if (other.orgAirDate != null)
                return false;
        } else if (!orgAirDate.equals(other.orgAirDate))
            return false;
        if (orgStudio == null) {
            if (other.orgStudio != null)
                return false;
        } else if (!orgStudio.equals(other.orgStudio))
            return false;
        // Differing programIds return false here, but matching ids alone do not make two programs
        // equal; every later field must match too.
        if (programId == null) {
            if (other.programId != null)
                return false;
        } else if (!programId.equals(other.programId))
            return false;
        if (programLanguage == null) {
            if (other.programLanguage != null)
                return false;
        } else if (!programLanguage.equals(other.programLanguage))
            return false;
        if (reducedDescription1 == null) {
            if (other.reducedDescription1 != null)
                return false;
        } else if (!reducedDescription1.equals(other.reducedDescription1))
            return false;
        if (reducedDescription2 == null) {
            if (other.reducedDescription2 != null)
                return false;
        } else if (!reducedDescription2.equals(other.reducedDescription2))
            return false;
        if (reducedDescription3 == null) {
            if (other.reducedDescription3 != null)
                return false;
        } else if (!reducedDescription3.equals(other.reducedDescription3))
            return false;
        if (reducedDescription4 == null) {
            if (other.reducedDescription4 != null)
                return false;
        } else if (!reducedDescription4.equals(other.reducedDescription4))
            return false;
        if (reducedTitle1 == null) {
            if (other.reducedTitle1 != null)
                return false;
        } else if (!reducedTitle1.equals(other.reducedTitle1))
            return false;
        if (reducedTitle2 == null) {
            if (other.reducedTitle2 != null)
                return false;
        } else if (!reducedTitle2.equals(other.reducedTitle2))
            return false;
        if (reducedTitle3 == null) {
            if (other.reducedTitle3 != null)
                return false;
        } else if (!reducedTitle3.equals(other.reducedTitle3))
            return false;
        if (reducedTitle4 == null) {
            if (other.reducedTitle4 != null)
                return false;
        } else if (!reducedTitle4.equals(other.reducedTitle4))
            return false;
        if (runTime == null) {
            if (other.runTime != null)
                return false;
        } else if (!runTime.equals(other.runTime))
            return false;
        // Equality of the live schedules sets follows the same Set rules as castCreditses, so two
        // programs differing only in their schedules are unequal.
        if (schedules == null) {
            if (other.schedules != null)
                return false;
        } else if (!schedules.equals(other.schedules))
            return false;
        if (showType == null) {
            if (other.showType != null)
                return false;
        } else if (!showType.equals(other.showType))
            return false;
        if (sourceType == null) {
            if (other.sourceType != null)
                return false;
        } else if (!sourceType.equals(other.sourceType))
            return false;
        if (starRating == null) {
            if (other.starRating != null)
                return false;
        } else if (!starRating.equals(other.starRating))
            return false;
        if (syndicateEpisodeNum == null) {
            if (other.syndicateEpisodeNum != null)
                return false;
        } else if (!syndicateEpisodeNum.equals(other.syndicateEpisodeNum))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (uniqueId == null) {
            if (other.uniqueId != null)
                return false;
        } else if (!uniqueId.equals(other.uniqueId))
            return false;
        // The userData comparisons follow the same string sort order as hashCode; the order
        // affects only which mismatch is found first, not the result.
        if (userData1 == null) {
            if (other.userData1 != null)
                return false;
        } else if (!userData1.equals(other.userData1))
            return false;
        if (userData10 == null) {
            if (other.userData10 != null)
                return false;
        } else if (!userData10.equals(other.userData10))
            return false;
        if (userData11 == null) {
            if (other.userData11 != null)
                return false;
        } else if (!userData11.equals(other.userData11))
            return false;
        if (userData12 == null) {
            if (other.userData12 != null)
                return false;
        } else if (!userData12.equals(other.userData12))
            return false;
        if (userData13 == null) {
            if (other.userData13 != null)
                return false;
        } else if (!userData13.equals(other.userData13))
            return false;
        if (userData2 == null) {
            if (other.userData2 != null)
                return false;
        } else if (!userData2.equals(other.userData2))
            return false;
        if (userData3 == null) {
            if (other.userData3 != null)
                return false;
        } else if (!userData3.equals(other.userData3))
            return false;
        if (userData4 == null) {
            if (other.userData4 != null)
                return false;
        } else if (!userData4.equals(other.userData4))
            return false;
        if (userData5 == null) {
            if (other.userData5 != null)
                return false;
        } else if (!userData5.equals(other.userData5))
            return false;
        if (userData6 == null) {
            if (other.userData6 != null)
                return false;
        } else if (!userData6.equals(other.userData6))
            return false;
        if (userData7 == null) {
            if (other.userData7 != null)
                return false;
        } else if (!userData7.equals(other.userData7))
            return false;
        if (userData8 == null) {
            if (other.userData8 != null)
                return false;
        } else if (!userData8.equals(other.userData8))
            return false;
        if (userData9 == null) {
            if (other.userData9 != null)
                return false;
        } else if (!userData9.equals(other.userData9))
            return false;
        // The last field returns its comparison directly instead of falling through, which ends
        // the method. A null yearProgram matches only another null.
        if (yearProgram == null) {
            return other.yearProgram == null;
        } else return yearProgram.equals(other.yearProgram);
    }

    /**
     * Gives a short label of the form "Program#" plus the id; programId "P1" yields "Program#P1",
     * and a null id yields "Program#null" through Java string concatenation.
     */
    @Override
    public String toString() {
        return "Program#" + programId;
    }

}

/*
 * Models a station record that holds the feed's descriptive values, a locally set lock flag and a
 * set of Lineup objects. Value equality over the feed fields means two records with the same
 * stationId compare unequal when any feed value differs. update copies an incoming record's values
 * onto this instance, so it keeps its id, lock flag and lineups. hashCode depends on fields that
 * the setters and update change, so an instance must not be changed while it sits in a hash-based
 * set or map, or lookups will miss it.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A TV station of the EPG feed. Equality and hashing use stationId and every field the feed
 * supplies. They leave out stationLocked, which is set in RCS and not by the feed, the lineups and
 * the audit fields.
 */
public class Station extends BaseAuditableModel implements IEPGModel<Station>
{
    private static final long serialVersionUID = -1398617536457027641L;
    /**
     * The key: getId returns it, hashCode and equals take it first, and update never copies it.
     */
    private String stationId;
    private String stationName;
    private String callSign;
    private String affiliation;
    private String fccChannelNum;
    /**
     * Changing this value leaves the hash untouched, so it may change while the station sits in a
     * hash-based set.
     */
    private String stationLocked;
    private String timeZone;
    private String city;
    private String state;
    private String zipcode;
    private String country;
    private String dmaName;
    private String dmaNumber;
    /**
     * userData1 to userData10 are ten free-form feed values. Each one is compared, hashed and
     * copied exactly like the named fields.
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

    /**
     * Starts empty rather than null, so callers can add without a check. Neither equals, hashCode
     * nor toString reads it, so comparing or printing a station never walks it.
     */
    private Set<Lineup> lineups = new HashSet<Lineup>(0);

    /**
     * Leaves every String null and lineups empty, so two freshly built Stations are equal and hash
     * alike until a field is set.
     */
    public Station() {
    }

    public String getStationId() {
        return this.stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return this.stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getCallSign() {
        return this.callSign;
    }

    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    public String getAffiliation() {
        return this.affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getFccChannelNum() {
        return this.fccChannelNum;
    }

    public void setFccChannelNum(String fccChannelNum) {
        this.fccChannelNum = fccChannelNum;
    }

    public String getStationLocked() {
        return this.stationLocked;
    }

    public void setStationLocked(String stationLocked) {
        this.stationLocked = stationLocked;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return this.zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDmaName() {
        return this.dmaName;
    }

    public void setDmaName(String dmaName) {
        this.dmaName = dmaName;
    }

    public String getDmaNumber() {
        return this.dmaNumber;
    }

    public void setDmaNumber(String dmaNumber) {
        this.dmaNumber = dmaNumber;
    }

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

    /**
     * Returns the held set itself, so adding to or removing from the result changes this station's
     * lineups.
     */
    public Set<Lineup> getLineups() {
        return this.lineups;
    }

    /**
     * Stores the given set by reference, null included, and a later getLineups then returns null.
     */
    public void setLineups(Set<Lineup> lineups) {
        this.lineups = lineups;
    }

    /**
     * The IEPGModel identifier is stationId.
     */
    public Serializable getId() {
        // Returns null while stationId is unset. String is Serializable, so no conversion is
        // needed.
        return stationId;
    }

    /**
     * A null field adds 0. The fields here must match those in equals.
     */
    public int hashCode() {
        // Starts at 1 and, for each field in turn, multiplies by 31 and adds the field's hash, so
        // the field order weights each value and swapping the city and state values generally
        // gives a different hash. The int arithmetic wraps on overflow as Java defines.
        final int prime = 31;
        int result = 1;
        // Example: with stationId "A" (hash 65) this step gives 31*1+65 = 96, and each later null
        // field only multiplies the result by 31.
        result = prime * result + ((stationId == null) ? 0 : stationId.hashCode());
        result = prime * result + ((stationName == null) ? 0 : stationName.hashCode());
        result = prime * result + ((callSign == null) ? 0 : callSign.hashCode());
        result = prime * result + ((affiliation == null) ? 0 : affiliation.hashCode());
        result = prime * result + ((fccChannelNum == null) ? 0 : fccChannelNum.hashCode());
        result = prime * result + ((timeZone == null) ? 0 : timeZone.hashCode());
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        result = prime * result + ((zipcode == null) ? 0 : zipcode.hashCode());
        result = prime * result + ((country == null) ? 0 : country.hashCode());
        result = prime * result + ((dmaName == null) ? 0 : dmaName.hashCode());
        result = prime * result + ((dmaNumber == null) ? 0 : dmaNumber.hashCode());
        result = prime * result + ((userData1 == null) ? 0 : userData1.hashCode());
        result = prime * result + ((userData2 == null) ? 0 : userData2.hashCode());
        result = prime * result + ((userData3 == null) ? 0 : userData3.hashCode());
        result = prime * result + ((userData4 == null) ? 0 : userData4.hashCode());
        result = prime * result + ((userData5 == null) ? 0 : userData5.hashCode());
        result = prime * result + ((userData6 == null) ? 0 : userData6.hashCode());
        result = prime * result + ((userData7 == null) ? 0 : userData7.hashCode());
        result = prime * result + ((userData8 == null) ? 0 : userData8.hashCode());
        result = prime * result + ((userData9 == null) ? 0 : userData9.hashCode());
        result = prime * result + ((userData10 == null) ? 0 : userData10.hashCode());
        // Equal stations always get the same value because both methods cover the same 22 fields,
        // but unequal stations can still collide.
        return result;
    }

    /**
     * The exact-class check means an instance of a subclass is never equal to a plain Station.
     */
    public boolean equals(Object obj) {
        // Returns true at once for the same reference, skipping the 22 field checks.
        if (this == obj)
            return true;
        // Null is never equal. This check must come before getClass is called on obj, which would
        // throw on null.
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, which keeps equals symmetric between Station and
        // any subclass.
        if (getClass() != obj.getClass())
            return false;
        // The cast cannot fail, since the class check above proved that obj is exactly a Station.
        Station other = (Station) obj;
        // Each block below follows one rule: a null field matches only a null field, and a
        // non-null field must be equal by String.equals, which is case-sensitive. The first
        // mismatch returns false.
        if (stationId == null) {
            if (other.stationId != null)
                return false;
        } else if (!stationId.equals(other.stationId))
            return false;
        if (stationName == null) {
            if (other.stationName != null)
                return false;
        } else if (!stationName.equals(other.stationName))
            return false;
        if (callSign == null) {
            if (other.callSign != null)
                return false;
        } else if (!callSign.equals(other.callSign))
            return false;
        if (affiliation == null) {
            if (other.affiliation != null)
                return false;
        } else if (!affiliation.equals(other.affiliation))
            return false;
        if (fccChannelNum == null) {
            if (other.fccChannelNum != null)
                return false;
        } else if (!fccChannelNum.equals(other.fccChannelNum))
            return false;
        if (timeZone == null) {
            if (other.timeZone != null)
                return false;
        } else if (!timeZone.equals(other.timeZone))
            return false;
        if (city == null) {
            if (other.city != null)
                return false;
        } else if (!city.equals(other.city))
            return false;
        if (state == null) {
            if (other.state != null)
                return false;
        } else if (!state.equals(other.state))
            return false;
        if (zipcode == null) {
            if (other.zipcode != null)
                return false;
        } else if (!zipcode.equals(other.zipcode))
            return false;
        if (country == null) {
            if (other.country != null)
                return false;
        } else if (!country.equals(other.country))
            return false;
        if (dmaName == null) {
            if (other.dmaName != null)
                return false;
        } else if (!dmaName.equals(other.dmaName))
            return false;
        if (dmaNumber == null) {
            if (other.dmaNumber != null)
                return false;
        } else if (!dmaNumber.equals(other.dmaNumber))
            return false;
        if (userData1 == null) {
            if (other.userData1 != null)
                return false;
        } else if (!userData1.equals(other.userData1))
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
        if (userData10 == null) {
            if (other.userData10 != null)
                return false;
        } else if (!userData10.equals(other.userData10))
            return false;
        // Reached only when all 22 fields matched, the same fields that hashCode uses, so equal
        // stations hash alike.
        return true;
    }

    public String toString() {
        // Prints only the id, so logging a station stays short and never touches its lineups.
        return "Station#" + this.stationId;
    }

    /**
     * Copies the feed fields and the creator and updater names from the argument, which must not
     * be null. The id, stationLocked, the lineups and the audit dates stay as they were.
     */
    public void update(Station station) {
        // Reads the argument's private fields directly, which Java allows within the class, and
        // passes each one through its setter, so a subclass that overrides a setter sees these
        // calls. A null argument throws NullPointerException here, before anything is copied.
        setStationName(station.stationName);
        // Every value is copied as it is, null included, so a field that is null in the incoming
        // record clears the stored value.
        setCallSign(station.callSign);
        setAffiliation(station.affiliation);
        setFccChannelNum(station.fccChannelNum);
        setTimeZone(station.timeZone);
        setCity(station.city);
        setState(station.state);
        setZipcode(station.zipcode);
        setCountry(station.country);
        setDmaName(station.dmaName);
        setDmaNumber(station.dmaNumber);
        setUserData1(station.userData1);
        setUserData2(station.userData2);
        setUserData3(station.userData3);
        setUserData4(station.userData4);
        setUserData5(station.userData5);
        setUserData6(station.userData6);
        setUserData7(station.userData7);
        setUserData8(station.userData8);
        setUserData9(station.userData9);
        setUserData10(station.userData10);
        // The audit names come from the argument's inherited getters. After this call,
        // equals(station) holds exactly when the two stationIds match and both objects are of the
        // same class.
        setCreatedBy(station.getCreatedBy());
        setUpdatedBy(station.getUpdatedBy());
    }
}

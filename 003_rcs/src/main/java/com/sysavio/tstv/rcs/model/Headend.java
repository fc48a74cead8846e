/*
 * Models a headend record: fifteen scalar fields describing its location, market area and operator
 * codes, plus sets of Rm and Lineup objects and the audit fields of BaseAuditableModel. As an
 * IEPGModel it exposes headendId through getId and can overwrite its own fields from another
 * Headend through update. equals and hashCode both use exactly the fifteen scalar fields, so two
 * instances with the same values match and hash alike even when their sets or audit data differ.
 * Setters assign directly with no checks, so any field may be null.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Headend extends BaseAuditableModel implements IEPGModel<Headend>
{
    /**
     * Used by getId, toString, equals and hashCode; update overwrites it.
     */
    private String headendId;

    private String communityName;

    private String countyName;

    private String countySize;

    private String stCountyCode;

    private String state;

    private String zipcode;

    private String dmaCode;

    private String dmaName;

    /**
     * Compared with BigDecimal.equals, which also checks scale, so 1.0 and 1.00 are not equal;
     * BigDecimal.hashCode in hashCode likewise differs for them.
     */
    private BigDecimal msoCode;

    private String dmaRank;

    private String headendName;

    private String headendLocation;

    private String msoName;

    private String timeZone;

    /**
     * Starts empty so headends built with the short constructors can take members without a null
     * check; the full constructor replaces it with whatever set is passed, null included.
     */
    private Set<Rm> rms = new HashSet<Rm>(0);
    
    /**
     * Same handling as rms; update leaves both sets untouched.
     */
    private Set<Lineup> lineups = new HashSet<Lineup>(0);

    /**
     * Leaves every field null except the two empty sets.
     */
    public Headend() {
    }
        
    /**
     * Sets only the id, enough for getId and toString; all other scalar fields stay null.
     */
    public Headend(String headendId) {
        this.headendId = headendId;        
    }

    /**
     * Passes the four audit values to BaseAuditableModel and stores the remaining arguments as
     * given, including the two set references, so later changes made to those sets through the
     * caller show here too.
     */
    public Headend(String headendId, String communityName, String countyName, String countySize, String stCountyCode, String state, String zipcode, String dmaCode, String dmaName, BigDecimal msoCode, String dmaRank, String headendName, String headendLocation, String msoName, String timeZone, String createdBy, String updatedBy, Date createDate, Date updateDate, Set<Rm> rms, Set<Lineup> lineups) {
        super(createdBy, updatedBy, createDate, updateDate);
        this.headendId = headendId;
        this.communityName = communityName;
        this.countyName = countyName;
        this.countySize = countySize;
        this.stCountyCode = stCountyCode;
        this.state = state;
        this.zipcode = zipcode;
        this.dmaCode = dmaCode;
        this.dmaName = dmaName;
        this.msoCode = msoCode;
        this.dmaRank = dmaRank;
        this.headendName = headendName;
        this.headendLocation = headendLocation;
        this.msoName = msoName;
        this.timeZone = timeZone;
        this.rms = rms;
        this.lineups = lineups;
    }

    public String getHeadendId() {
        return this.headendId;
    }
    
    public void setHeadendId(String headendId) {
        this.headendId = headendId;
    }

    public String getCommunityName() {
        return this.communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getCountyName() {
        return this.countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCountySize() {
        return this.countySize;
    }

    public void setCountySize(String countySize) {
        this.countySize = countySize;
    }

    public String getStCountyCode() {
        return this.stCountyCode;
    }

    public void setStCountyCode(String stCountyCode) {
        this.stCountyCode = stCountyCode;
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

    public String getDmaCode() {
        return this.dmaCode;
    }

    public void setDmaCode(String dmaCode) {
        this.dmaCode = dmaCode;
    }

    public String getDmaName() {
        return this.dmaName;
    }

    public void setDmaName(String dmaName) {
        this.dmaName = dmaName;
    }

    public BigDecimal getMsoCode() {
        return this.msoCode;
    }

    public void setMsoCode(BigDecimal msoCode) {
        this.msoCode = msoCode;
    }

    public String getDmaRank() {
        return this.dmaRank;
    }

    public void setDmaRank(String dmaRank) {
        this.dmaRank = dmaRank;
    }

    public String getHeadendName() {
        return this.headendName;
    }

    public void setHeadendName(String headendName) {
        this.headendName = headendName;
    }

    public String getHeadendLocation() {
        return this.headendLocation;
    }

    public void setHeadendLocation(String headendLocation) {
        this.headendLocation = headendLocation;
    }

    public String getMsoName() {
        return this.msoName;
    }

    public void setMsoName(String msoName) {
        this.msoName = msoName;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Set<Rm> getRms() {
        return this.rms;
    }
    
    public void setRms(Set<Rm> rms) {
        this.rms = rms;
    }
    
    public Set<Lineup> getLineups() {
        return this.lineups;
    }
    
    public void setLineups(Set<Lineup> lineups) {
        this.lineups = lineups;
    }
    
    /**
     * Fulfils IEPGModel.getId with the headend id string, which is null on a default-built
     * instance.
     */
    public Serializable getId() {
		return headendId;
	}

	/**
	 * Starts at 1 and folds in each of the fifteen scalar fields as result = 31 * result +
	 * fieldHash, with a null field adding 0. Field order matters, so swapping the values of two
	 * fields changes the result. The int arithmetic wraps on overflow, which is harmless for
	 * hashing. The fields match those checked in equals, so equal headends always hash alike; rms,
	 * lineups and audit fields play no part.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((communityName == null) ? 0 : communityName.hashCode());
		result = prime * result
				+ ((countyName == null) ? 0 : countyName.hashCode());
		result = prime * result
				+ ((countySize == null) ? 0 : countySize.hashCode());
		result = prime * result + ((dmaCode == null) ? 0 : dmaCode.hashCode());
		result = prime * result + ((dmaName == null) ? 0 : dmaName.hashCode());
		result = prime * result + ((dmaRank == null) ? 0 : dmaRank.hashCode());
		result = prime * result
				+ ((headendId == null) ? 0 : headendId.hashCode());
		result = prime
				* result
				+ ((headendLocation == null) ? 0 : headendLocation.hashCode());
		result = prime * result
				+ ((headendName == null) ? 0 : headendName.hashCode());
		result = prime * result + ((msoCode == null) ? 0 : msoCode.hashCode());
		result = prime * result + ((msoName == null) ? 0 : msoName.hashCode());
		result = prime * result
				+ ((stCountyCode == null) ? 0 : stCountyCode.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result
				+ ((timeZone == null) ? 0 : timeZone.hashCode());
		result = prime * result + ((zipcode == null) ? 0 : zipcode.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a plain Headend.
	 * Each field is compared null-safely: both null counts as a match, one null does not, and the
	 * first mismatch returns false. Sets and audit fields are ignored.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Headend other = (Headend) obj;
		if (communityName == null) {
			if (other.communityName != null)
				return false;
		} else if (!communityName.equals(other.communityName))
			return false;
		if (countyName == null) {
			if (other.countyName != null)
				return false;
		} else if (!countyName.equals(other.countyName))
			return false;
		if (countySize == null) {
			if (other.countySize != null)
				return false;
		} else if (!countySize.equals(other.countySize))
			return false;
		if (dmaCode == null) {
			if (other.dmaCode != null)
				return false;
		} else if (!dmaCode.equals(other.dmaCode))
			return false;
		if (dmaName == null) {
			if (other.dmaName != null)
				return false;
		} else if (!dmaName.equals(other.dmaName))
			return false;
		if (dmaRank == null) {
			if (other.dmaRank != null)
				return false;
		} else if (!dmaRank.equals(other.dmaRank))
			return false;
		if (headendId == null) {
			if (other.headendId != null)
				return false;
		} else if (!headendId.equals(other.headendId))
			return false;
		if (headendLocation == null) {
			if (other.headendLocation != null)
				return false;
		} else if (!headendLocation.equals(other.headendLocation))
			return false;
		if (headendName == null) {
			if (other.headendName != null)
				return false;
		} else if (!headendName.equals(other.headendName))
			return false;
		if (msoCode == null) {
			if (other.msoCode != null)
				return false;
		} else if (!msoCode.equals(other.msoCode))
			return false;
		if (msoName == null) {
			if (other.msoName != null)
				return false;
		} else if (!msoName.equals(other.msoName))
			return false;
		if (stCountyCode == null) {
			if (other.stCountyCode != null)
				return false;
		} else if (!stCountyCode.equals(other.stCountyCode))
			return false;
		if (state == null) {
			if (other.state != null)
				return false;
		} else if (!state.equals(other.state))
			return false;
		if (timeZone == null) {
			if (other.timeZone != null)
				return false;
		} else if (!timeZone.equals(other.timeZone))
			return false;
		if (zipcode == null) {
			if (other.zipcode != null)
				return false;
		} else if (!zipcode.equals(other.zipcode))
			return false;
		return true;
	}

	/**
	 * Prints "Headend#" plus the id, or "Headend#null" when unset.
	 */
	public String toString() {
        return "Headend#" + this.headendId;
    }
    
	/**
	 * Copies the fifteen scalar fields and the creator and updater names from the argument through
	 * the setters. Create and update dates, rms and lineups keep their current values. Because
	 * every field used by equals is copied, a plain Headend equals its source afterwards.
	 */
	public void update(Headend headend) {
		if(headend == null) {
			System.out.println("opa");
		}
		
		// The id is overwritten too, so getId and toString then report the source's id.
		setHeadendId(headend.headendId);
		setCommunityName(headend.communityName);
		setCountyName(headend.countyName);
		setCountySize(headend.countySize);
		setStCountyCode(headend.stCountyCode);
		setState(headend.state);
		setZipcode(headend.zipcode);
		setDmaCode(headend.dmaCode);
		setDmaName(headend.dmaName);
		setMsoCode(headend.msoCode);
		setDmaRank(headend.dmaRank);
		setHeadendName(headend.headendName);
		setHeadendLocation(headend.headendLocation);
		setMsoName(headend.msoName);
		setTimeZone(headend.timeZone);
		// Audit names come through the getters because they live in BaseAuditableModel.
		setCreatedBy(headend.getCreatedBy());
		setUpdatedBy(headend.getUpdatedBy());
	}
    
    
}

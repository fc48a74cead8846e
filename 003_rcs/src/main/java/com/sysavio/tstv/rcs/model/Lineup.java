/*
 * Lineup and LineupId model one lineup row, keyed by a lineup number, a headend id and a station
 * id, with descriptive fields plus optional Headend and Station references. The key fields can be
 * set either by passing a LineupId or through setLineupId, setHeadendId and setStationId, which
 * create the key on first use. Equality and hashing depend on the key and the five descriptive
 * fields only. update copies just those descriptive fields from another instance and leaves the
 * key and the associations alone.
 */
package com.sysavio.tstv.rcs.model;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Lineup extends BaseAuditableModel implements IEPGModel<Lineup>
{
    /**
     * Composite key. The getters for its parts read through it without a null check, so they need
     * it to be set first.
     */
    private LineupId id;

    private Headend headend;

    private Station station;

    private String device;

    private String tmsChannel;

    private String serviceTier;

    private Calendar effectiveDate;

    private Calendar expirationDate;

    /**
     * Starts as an empty set, so an instance built with the no-argument constructor returns a
     * non-null set. The full constructor and setRmLineups store whatever set they are given as is,
     * including null.
     */
    private Set<RmLineup> rmLineups = new HashSet<RmLineup>(0);

    public Lineup()
    {
    }

    public Lineup(LineupId id, Headend headend, Station station)
    {
        this.id = id;
        this.headend = headend;
        this.station = station;
    }

    /**
     * Builds only the key. The headend and station references stay null until they are set
     * separately.
     */
    public Lineup(Long lineupId, String headendId, String stationId)
    {
        this.id = new LineupId(lineupId, headendId, stationId);
    }

    public Lineup(LineupId id, Headend headend, Station station, String device, String tmsChannel, String serviceTier, Calendar effectiveDate,
            Calendar expirationDate, Set<RmLineup> rmLineups, String createdBy, String updatedBy,
            Date createDate, Date updateDate)
    {
        // Audit values go to the auditable base class; the rest are stored here by reference.
        super(createdBy, updatedBy, createDate, updateDate);

        this.id = id;
        this.headend = headend;
        this.station = station;
        this.device = device;
        this.tmsChannel = tmsChannel;
        this.serviceTier = serviceTier;
        this.effectiveDate = effectiveDate;
        this.expirationDate = expirationDate;
        this.rmLineups = rmLineups;
    }

    @Override
    public LineupId getId()
    {
        return id;
    }

    public void setId(LineupId id)
    {
        this.id = id;
    }

    public Headend getHeadend()
    {
        return headend;
    }

    public void setHeadend(Headend headend)
    {
        this.headend = headend;
    }

    public Station getStation()
    {
        return station;
    }

    public void setStation(Station station)
    {
        this.station = station;
    }

    public String getDevice()
    {
        return device;
    }

    public void setDevice(String device)
    {
        this.device = device;
    }

    public String getTmsChannel()
    {
        return tmsChannel;
    }

    public void setTmsChannel(String tmsChannel)
    {
        this.tmsChannel = tmsChannel;
    }

    public String getServiceTier()
    {
        return serviceTier;
    }

    public void setServiceTier(String serviceTier)
    {
        this.serviceTier = serviceTier;
    }

    public Calendar getEffectiveDate()
    {
        return this.effectiveDate;
    }

    public void setEffectiveDate(Calendar effectiveDate)
    {
        this.effectiveDate = effectiveDate;
    }

    public Calendar getExpirationDate()
    {
        return this.expirationDate;
    }

    public void setExpirationDate(Calendar expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public Set<RmLineup> getRmLineups()
    {
        return this.rmLineups;
    }

    public void setRmLineups(Set<RmLineup> rmLineups)
    {
        this.rmLineups = rmLineups;
    }

    /**
     * Unboxes the key's Long, so a null id or a null lineup number inside it raises
     * NullPointerException.
     */
    public long getLineupId()
    {
        return this.id.getLineupId();
    }

    /**
     * Creates the key on first use, so a Lineup built with the no-argument constructor can have
     * its key parts set one at a time in any order.
     */
    public void setLineupId(long lineupId)
    {
        if (id == null) id = new LineupId();
        this.id.setLineupId(lineupId);
    }

    public void setStationId(String stationId)
    {
        if (id == null) id = new LineupId();
        this.id.setStationId(stationId);
    }

    public String getStationId()
    {
        return this.id.getStationId();
    }

    public void setHeadendId(String headendId)
    {
        if (id == null) id = new LineupId();
        this.id.setHeadendId(headendId);
    }

    public String getHeadendId()
    {
        return this.id.getHeadendId();
    }

    /**
     * Hashes the same six fields that equals compares, which keeps the two consistent. headend,
     * station, rmLineups and audit data are left out, so changing them does not move an instance
     * in a hash set. With every field null the result is 31^6 = 887503681.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((device == null) ? 0 : device.hashCode());
        result = prime * result + ((effectiveDate == null) ? 0 : effectiveDate.hashCode());
        result = prime * result + ((expirationDate == null) ? 0 : expirationDate.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((serviceTier == null) ? 0 : serviceTier.hashCode());
        result = prime * result + ((tmsChannel == null) ? 0 : tmsChannel.hashCode());
        return result;
    }

    /**
     * The exact class must match, so a subclass instance never equals a Lineup. Headend and
     * station objects are not compared; their ids already take part through the key.
     * Calendar.equals also compares calendar settings such as time zone, not only the instant.
     */
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Lineup other = (Lineup)obj;
        if (device == null)
        {
            if (other.device != null) return false;
        }
        else if (!device.equals(other.device)) return false;
        if (effectiveDate == null)
        {
            if (other.effectiveDate != null) return false;
        }
        else if (!effectiveDate.equals(other.effectiveDate)) return false;
        if (expirationDate == null)
        {
            if (other.expirationDate != null) return false;
        }
        else if (!expirationDate.equals(other.expirationDate)) return false;
        if (id == null)
        {
            if (other.id != null) return false;
        }
        else if (!id.equals(other.id)) return false;
        if (serviceTier == null)
        {
            if (other.serviceTier != null) return false;
        }
        else if (!serviceTier.equals(other.serviceTier)) return false;
        if (tmsChannel == null)
        {
            if (other.tmsChannel != null) return false;
        }
        else if (!tmsChannel.equals(other.tmsChannel)) return false;
        return true;
    }

    public String toString()
    {
        // Relies on LineupId.toString, giving for example "Lineup#[lineupId=5, headendId=H1,
        // stationId=S9]", or "Lineup#null" when no key is set.
        return "Lineup#" + id;
    }

    /**
     * Copies only the five descriptive fields and leaves the key, headend, station, rmLineups and
     * audit fields untouched. The Calendar objects are shared with target rather than copied, so
     * later changes to them show through both instances.
     */
    @Override
    public void update(Lineup target)
    {
        this.device = target.device;
        this.tmsChannel = target.tmsChannel;
        this.serviceTier = target.serviceTier;
        this.effectiveDate = target.effectiveDate;
        this.expirationDate = target.expirationDate;
    }
}

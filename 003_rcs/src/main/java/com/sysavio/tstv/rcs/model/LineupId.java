/*
 * LineupId is a serializable composite key made of a lineup number, a headend id and a station id.
 * Equality and hashing take all three parts into account and treat null parts as equal to each
 * other.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

public class LineupId implements Serializable
{
    private Long lineupId;

    private String headendId;

    private String stationId;

    public LineupId()
    {
    }

    public LineupId(Long lineupId, String headendId, String stationId)
    {
        this.lineupId = lineupId;
        this.headendId = headendId;
        this.stationId = stationId;
    }

    public Long getLineupId()
    {
        return this.lineupId;
    }

    public void setLineupId(Long lineupId)
    {
        this.lineupId = lineupId;
    }

    public String getHeadendId()
    {
        return this.headendId;
    }

    public void setHeadendId(String headendId)
    {
        this.headendId = headendId;
    }

    public String getStationId()
    {
        return this.stationId;
    }

    public void setStationId(String stationId)
    {
        this.stationId = stationId;
    }

    public boolean equals(Object other)
    {
        if (this == other) return true;
        if (other == null) return false;
        // Uses instanceof, so a subclass instance can equal a plain LineupId when its three parts
        // match.
        if (!(other instanceof LineupId)) return false;
        LineupId castOther = (LineupId)other;

        // For each part, == succeeds when both sides are null or the same object; otherwise both
        // must be non-null and equal by value. Comparing by value matters for the Long, because
        // two Long objects holding the same number need not be the same object.
        return ((this.getLineupId() == castOther.getLineupId()) || (this.getLineupId() != null
                && castOther.getLineupId() != null && this.getLineupId().equals(
                castOther.getLineupId())))
                && ((this.getHeadendId() == castOther.getHeadendId()) || (this.getHeadendId() != null
                        && castOther.getHeadendId() != null && this.getHeadendId().equals(
                        castOther.getHeadendId())))
                && ((this.getStationId() == castOther.getStationId()) || (this.getStationId() != null
                        && castOther.getStationId() != null && this.getStationId().equals(
                        castOther.getStationId())));
    }

    public int hashCode()
    {
        // Each part adds 0 when null. With all parts null the result is 17·37·37·37 = 861101.
        int result = 17;

        result = 37 * result + (getLineupId() == null ? 0 : this.getLineupId().hashCode());
        result = 37 * result + (getHeadendId() == null ? 0 : this.getHeadendId().hashCode());
        result = 37 * result + (getStationId() == null ? 0 : this.getStationId().hashCode());
        return result;
    }

    public String toString()
    {
        // Prints "null" for unset parts, for example "[lineupId=null, headendId=H1,
        // stationId=null]".
        return "[lineupId=" + lineupId + ", headendId=" + headendId + ", stationId=" + stationId + "]";
    }
}

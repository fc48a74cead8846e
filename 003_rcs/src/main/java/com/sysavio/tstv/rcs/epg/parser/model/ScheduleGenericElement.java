package com.sysavio.tstv.rcs.epg.parser.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A SCHEDULE_GENERIC element: a named value of the feed that has no element of its own. The text
 * is the value; the Name and Asset attributes give its name and the asset it belongs to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScheduleGeneric_Type")
public class ScheduleGenericElement {

    @XmlValue
    private String value;

    @XmlAttribute(name = "Name", required = true)
    private String name;

    @XmlAttribute(name = "Asset")
    private String asset;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

}

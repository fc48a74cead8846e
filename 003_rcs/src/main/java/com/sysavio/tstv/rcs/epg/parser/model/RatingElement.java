package com.sysavio.tstv.rcs.epg.parser.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A PROGRAM_RATING element: the rating, with the rating system in the Type attribute.
 * Not carried into the model.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Rating_Type")
public class RatingElement {

    @XmlValue
    private String value;

    @XmlAttribute(name = "Type")
    private String type;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

}

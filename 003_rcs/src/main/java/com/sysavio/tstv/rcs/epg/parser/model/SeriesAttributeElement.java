package com.sysavio.tstv.rcs.epg.parser.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A SeriesAttribute element of a series link: a value named by the Name attribute.
 * Not carried into the model.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SeriesAttribute_Type")
public class SeriesAttributeElement {

    @XmlValue
    private String value;

    @XmlAttribute(name = "Name")
    private String name;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}

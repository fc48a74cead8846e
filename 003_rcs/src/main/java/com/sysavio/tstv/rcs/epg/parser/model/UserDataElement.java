package com.sysavio.tstv.rcs.epg.parser.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A USER_DATA element: its text is the value, and the optional Order attribute (1 or more) gives
 * the user data slot it fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserData_Type")
public class UserDataElement {

    @XmlValue
    private String value;

    @XmlAttribute(name = "Order")
    private Integer order;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Null when the attribute is absent.
     */
    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

}

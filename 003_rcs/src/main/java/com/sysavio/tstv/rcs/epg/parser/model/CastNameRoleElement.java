package com.sysavio.tstv.rcs.epg.parser.model;

import com.sysavio.tstv.rcs.model.IncomingCastCredits;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A CAST_NAME_ROLE element of a program: a cast member, with first name, last name and
 * role as child elements. In the model it becomes a cast credit of type "CAST" whose
 * description is the role.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CastNameRole_Type")
public class CastNameRoleElement {

    /**
     * The cast credit type of these entries
     */
    private static final String TYPE = "CAST";

    @XmlElement(name = "FirstName")
    private String firstName;

    @XmlElement(name = "LastName")
    private String lastName;

    @XmlElement(name = "Role")
    private String role;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Builds a new cast credit on every call. The program id is left for the program element to
     * set.
     */
    public IncomingCastCredits getModel() {
        IncomingCastCredits result = new IncomingCastCredits();
        result.setFirstName(firstName);
        result.setLastName(lastName);
        result.setDescription(role);
        result.setType(TYPE);
        return result;
    }

}

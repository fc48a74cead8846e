/*
 * Holds one cast or crew credit for a program: first and last name, a free-text description and a
 * type string, plus the audit fields kept by BaseAuditableModel. The constructors take a Program,
 * while the field, getter and setter use the wider BaseProgram type.
 */
package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

public class BaseCastCredits extends BaseAuditableModel {

    /** Serial version UID */
	private static final long serialVersionUID = 8445679017636225733L;
	/** Cast credit ID */
    private Long castCreditsId;
    /** Program */
    private BaseProgram program;
    /** First name */
    private String firstName;
    /** Last name */
    private String lastName;
    /** Description */
    private String description;
    /** Type */
    private String type;

    /** Constructor */
    public BaseCastCredits() {
    	// Fills the audit fields with the system user and two separate Date objects, both taken at
    	// construction.
    	super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
    }

    /** Constructor for required fields */
    public BaseCastCredits(Long castCreditsId, Program program, String type) {
        this.castCreditsId = castCreditsId;
        this.program = program;
        this.type = type;
    }

    /** Constructor for all fields */
    public BaseCastCredits(Long castCreditsId, Program program,
            String firstName, String lastName, String description,
            String type, String createdBy, String updatedBy, Date createDate, Date updateDate) {
    	super(createdBy, updatedBy, createDate, updateDate);
        this.castCreditsId = castCreditsId;
        this.program = program;
        this.firstName = firstName;
        this.lastName = lastName;
        this.description = description;
        this.type = type;
    }

    public Long getCastCreditsId() {
        return this.castCreditsId;
    }

    public void setCastCreditsId(Long castCreditsId) {
        this.castCreditsId = castCreditsId;
    }

    public BaseProgram getProgram() {
        return this.program;
    }

    public void setProgram(BaseProgram program) {
        this.program = program;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String toString(){
        StringBuilder sb = new StringBuilder();
        // Prints the type followed by the bracketed names and description, e.g. "Actor[A, B,
        // null]" when description is unset; any null field prints as "null".
        sb.append(type).append("[").append(firstName).append(", ");
        sb.append(lastName).append(", ").append(description).append("]");
        return sb.toString();
    }
}

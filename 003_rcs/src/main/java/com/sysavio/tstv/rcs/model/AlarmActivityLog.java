/*
 * Abstract model for an alarm or activity log entry. It holds type and severity codes, a component
 * and description, an optional error code and event name, audit names and dates, and a parent link
 * with a set of child entries. Only the no-argument constructor sets both audit users to the
 * system user and both dates to now; every other constructor leaves the dates null. toString
 * renders one readable line, which LogWriter's file fallback writes when a batch cannot be stored.
 */
package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public abstract class AlarmActivityLog {

    /**
     * Parent entry, set only through the full constructor or setParent.
     */
    private AlarmActivityLog parent;
    
    protected Long id;
    
    protected Byte type;
    protected Byte severity;
    protected String component;
    protected String description;
    
    private ErrorCode errorCode;
    protected String eventName;
    
    protected boolean acknowledged;
    
    private String createdBy;
    private String updatedBy;
    private Calendar createDate;
    private Calendar updateDate;
    
    /**
     * Starts empty; the full constructor and setChildren replace it with the caller's set as
     * given, which may be null.
     */
    protected Set<AlarmActivityLog> children = new HashSet<AlarmActivityLog>(0);
    
    public AlarmActivityLog(){
        createdBy = RCSConstants.SYSTEM_USER;
        createDate = Calendar.getInstance();
        updatedBy = RCSConstants.SYSTEM_USER;
        updateDate = Calendar.getInstance();
    }
    
    /**
     * Sets only the id; the audit users and dates stay null and the children set stays empty.
     */
    public AlarmActivityLog( Long id){       
        this.id = id;
    }
    
    
    public boolean isAcknowledged() {
        return acknowledged;
    }


    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }


    /**
     * Leaves type, severity, component, description and both dates null.
     */
    public AlarmActivityLog( Long id, ErrorCode errorCode, String eventName, String createdBy, String updatedBy){
        
        this.id = id;
        this.errorCode = errorCode;
        this.eventName = eventName;

        this.createdBy = createdBy;
        this.updatedBy = updatedBy;
        
    }

    /**
     * Copies type into a new Byte, so a null type throws NullPointerException. Severity is
     * narrowed to a byte: 3 stays 3, but 300 becomes 44. The update user is set to the creator,
     * and no error code is attached, so LogWriter stores NULL in that column.
     */
    public AlarmActivityLog( Byte type, int severity, String component, String description, int referenceId, String eventName, 
    		String createdBy){

        this.type = new Byte(type.byteValue());
    	this.severity = new Byte((byte)severity);
    	
    	this.component = component;
    	this.description = description;
    	this.eventName = eventName;
    	
    	this.createdBy = createdBy;
    	this.updatedBy = createdBy;
    }
    
    /**
     * Same as the constructor above, except that it wraps errorCodeValue in a new ErrorCode;
     * getErrorCode then returns an ErrorCode object.
     */
    public AlarmActivityLog( Byte type, int severity, String component, String description, int referenceId, Integer errorCodeValue, 
    		    String eventName, String createdBy){

        this.type = new Byte(type.byteValue());
    	this.severity = new Byte((byte)severity);
    	
    	this.component = component;
    	this.description = description;
    	this.eventName = eventName;
    	this.errorCode = new ErrorCode();
    	this.errorCode.setErrorCode(errorCodeValue);
    	this.createdBy = createdBy;
    	this.updatedBy = createdBy;
    }

    /**
     * Stores every reference as given, type, severity and children included, with no copying or
     * null checks; the dates stay null.
     */
    public AlarmActivityLog( Long id, AlarmActivityLog parent, ErrorCode errorCode, String eventName, Byte type, Byte severity, String component, String description, String createdBy, String updatedBy, 
            Set<AlarmActivityLog> children)
    {
        this.id = id;
        this.parent = parent;
        
        this.errorCode = errorCode;
        this.eventName = eventName;

        this.type = type;
        this.severity = severity;
        this.component = component;
        this.description = description;
        
        this.children = children;
        this.createdBy = createdBy;
        this.updatedBy = updatedBy;
    }


    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }


    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }


    /**
     * @return the type
     */
    public Byte getType() {
        return type;
    }


    /**
     * @param type the type to set
     */
    public void setType(Byte type) {
        this.type = type;
    }


    /**
     * @return the severity
     */
    public Byte getSeverity() {
        return severity;
    }


    /**
     * @param severity the severity to set
     */
    public void setSeverity(Byte severity) {
        this.severity = severity;
    }


    /**
     * @return the component
     */
    public String getComponent() {
        return component;
    }


    /**
     * @return the errorCode
     */
    public ErrorCode getErrorCode()
    {
        return errorCode;
    }


    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(ErrorCode errorCode)
    {
        this.errorCode = errorCode;
    }


    /**
     * @return the eventName
     */
    public String getEventName() {
        return eventName;
    }


    /**
     * @param eventName the eventName to set
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }


    /**
     * @param component the component to set
     */
    public void setComponent(String component) {
        this.component = component;
    }


    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }


    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * @return the parent
     */
    public AlarmActivityLog getParent() {
        return parent;
    }


    /**
     * @param parent the parent to set
     */
    public void setParent(AlarmActivityLog parent) {
        this.parent = parent;
    }


    /**
     * @return the children
     */
    public Set<AlarmActivityLog> getChildren() {
        return children;
    }


    /**
     * @param children the children to set
     */
    public void setChildren(Set<AlarmActivityLog> children) {
        this.children = children;
    }
    

    /**
     * Format: "<date> [LEVEL] [id, type,createdBy] [component] - description". A null createDate
     * prints the current time. A null severity prints "[]" as well. Severities outside 0-5 print
     * "[]".
     */
    public String toString() {
    	
    	StringBuilder sb = new StringBuilder();
    	Calendar date = getCreateDate();
    	
    	if(date == null) {
    		date = Calendar.getInstance();
    	}
    	
    	// The date is formatted in the calendar's own time zone.
    	sb.append(CommonUtils.formatCalendarDateTimeWithTimeZone(date, date.getTimeZone()));
    	
        String level = "";
        // Null is mapped to -1 because unboxing a null severity would throw; -1 reaches the
        // default branch. Severity 4, for example, prints "[ERROR]".
        switch (severity == null ? -1 : severity) {
            case 0:
                level = "TRACE";
                break;
                
            case 1:
                level = "DEBUG";
                break;

            case 2:
                level = "INFO";
                break;

            case 3:
                level = "WARNING";
                break;

            case 4:
                level = "ERROR";
                break;

            case 5:
                level = "FATAL";
                break;
            
            default:
            	break;
        }
        
        sb.append(" [" + level + "]");
        // A null id, type, createdBy, component or description prints as the text "null".
        sb.append(" [").append(this.id).append(", ").append(this.type).append(",");
        sb.append(this.getCreatedBy()).append("]");
    	
        sb.append(" [" + component + "]" + " - ");
        sb.append(description);
        
    	return sb.toString();
    }
	/**
	 * @return the createDate
	 */
	public Calendar getCreateDate() {
		return createDate;
	}
	/**
	 * @param calendar the createDate to set
	 */
	public void setCreateDate(Calendar calendar) {
		this.createDate = calendar;
	}
	/**
	 * @return the updateDate
	 */
	public Calendar getUpdateDate() {
		return updateDate;
	}
	/**
	 * @param updateDate the updateDate to set
	 */
	public void setUpdateDate(Calendar updateDate) {
		this.updateDate = updateDate;
	}
	/**
	 * @return the createdBy
	 */
	public String getCreatedBy() {
		return createdBy;
	}
	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	/**
	 * @return the updatedBy
	 */
	public String getUpdatedBy() {
		return updatedBy;
	}
	/**
	 * @param updatedBy the updatedBy to set
	 */
	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}
}

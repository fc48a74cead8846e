package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.dto.TrialUseFieldSummary;
import com.sysavio.tstv.rcs.helper.EntityMappingHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A base model object that represents trial use field definitions within the system.
 */
public class TrialUseBaseModel extends BaseAuditableModel {
	/** The trial use field id. */
    private Long trialUseFieldId;
    
    /** The asset type. */
    private Integer assetType;
    
    /** The name. */
    private String name;
    
    /** The value type. */
    private Integer valueType;
    
    /** The value. */
    private String value;
    
    /** The description. */
    private String description;
    
    /** The entity mapping. */
    private EntityMapping entityMapping;
    
    /**
     * The default constructor for the model object. 
     */
    public TrialUseBaseModel(){
        
    }
    
    /**
     * The parameterized constructor object.
     *
     * @param fieldId the field id
     * @param name the name
     * @param assetType the asset type
     * @param valueType the value type
     * @param value the value
     * @param description the description
     * @param entityMapping the entity mapping
     * @param createdBy the created by
     * @param updatedBy the updated by
     * @param createDttm the create dttm
     * @param lastUpdate the last update
     */
    public TrialUseBaseModel(Long fieldId, String name,  Integer assetType, Integer valueType, String value, String description, EntityMapping entityMapping, String createdBy, String updatedBy, Date createDttm, Date lastUpdate){
        super(createdBy, updatedBy, createDttm, lastUpdate);
        this.trialUseFieldId = fieldId;
        this.name =  name;
        this.assetType = assetType; 
        this.valueType = valueType;        
        this.value = value;
        this.description = description;
        this.entityMapping = entityMapping;
    }
    
    /**
     * A copy constructor for internal model definitions. Does not copy the trial use field id.
     * 
     * @param trialUseField
     *        The trial use field model to copy definitions from
     */
    public TrialUseBaseModel(TrialUseBaseModel trialUseField){
        // Neither trialUseFieldId nor the audit fields are copied, so the copy looks like an
        // unsaved definition. Because equals ignores those fields, the copy still equals its
        // source.
        this.setName(trialUseField.getName());
        this.setAssetType(trialUseField.getAssetType());
        this.setValueType(trialUseField.getValueType());
        this.setValue(trialUseField.getValue());
        this.setDescription(trialUseField.getDescription());
        EntityMapping entityMapping = trialUseField.getEntityMapping();
        if (entityMapping!=null){
            // The same EntityMapping instance is shared with the source, not duplicated.
            this.setEntityMapping(entityMapping);
        }
    }
    
    /**
     * A constructor for external model definitions. Does not populate the trial use field id.
     * 
     * @param trialUseSummary
     *         The trial use summary object for building the object
     */
    public TrialUseBaseModel(TrialUseFieldSummary trialUseSummary){
        this.setName(trialUseSummary.getName());
        // Asset type and value type arrive as strings. Integer.parseInt throws
        // NumberFormatException for null or non-numeric input, before any branch below runs.
        this.setAssetType(Integer.parseInt(trialUseSummary.getAssetType()));
        this.setValueType(Integer.parseInt(trialUseSummary.getValueType()));
        this.setDescription(trialUseSummary.getDescription());
        
        EntityMappingHelper helper = RCSHelperFactory.getHelperFactory().getEntityMappingHelper();
        // Exactly one of value and entityMapping ends up set. Name-value keeps the literal value,
        // dynamic looks the mapping up by id, and every other value type is handled as generic.
        if (this.valueType.equals(RCSConstants.TrialUseFieldType.NAME_VALUE_FIELD_VALUE)){
            this.setValue(trialUseSummary.getValue());
            this.setEntityMapping(null);
        } else if (this.valueType.equals(RCSConstants.TrialUseFieldType.DYNAMIC_FIELD_VALUE)){
            this.setValue(null);
            // The summary must carry a numeric mapping id for dynamic fields, or Long.parseLong
            // throws.
            long mapId = Long.parseLong(trialUseSummary.getEntityMappingId());
            EntityMapping entityMapping = helper.getEntityMapping(mapId);
            this.setEntityMapping(entityMapping);
        } else {
            this.setValue(null); 
            String genericValue =  trialUseSummary.getGenericValue();
            EntityMapping entityMapping = helper.findByNameForGenericField(genericValue);
            //need to create entity mapping if it does not exist in the database
            if (entityMapping==null){
                // Creates a generic mapping under this name and asset type when the lookup finds
                // none.
                helper.createEntityMappingForGeneric(genericValue, Integer.parseInt(trialUseSummary.getAssetType()));
            }
            this.setEntityMapping(entityMapping);
        }
    }
    
    /**
     * Gets the name for the field.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the name for the field.
     *
     * @param name
     *        The name of the field
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Gets the entity mapping for the field.
     *
     * @return the entity mapping
     */
    public EntityMapping getEntityMapping(){
        return this.entityMapping;
    }
    
    /**
     * Sets the entity mapping for the object
     * 
     * @param entityMapping
     *          The entity mapping for the object
     */
    public void setEntityMapping(EntityMapping entityMapping){
        this.entityMapping = entityMapping;
    }
    
    /**
     * Gets the trial use field Id.
     *
     * @return the trial use field id
     */
    public Long getTrialUseFieldId() {
        return trialUseFieldId;
    }
    
    /**
     * Sets the trial use field id.
     *
     * @param trialUseFieldId
     *        The trial use field id of the trial use field
     */
    public void setTrialUseFieldId(Long trialUseFieldId) {
        this.trialUseFieldId = trialUseFieldId;
    }
    
    /**
     * Gets the asset type.
     *
     * @return the asset type
     */
    public Integer getAssetType() {
        return assetType;
    }
    
    /**
     * Sets the asset type.
     *
     * @param asset
     *        The asset type of the trial use field
     */
    public void setAssetType(Integer asset) {
        this.assetType = asset;
    }
    
    /**
     * Gets the value type.
     *
     * @return the value type. 
     */
    public Integer getValueType() {
        return valueType;
    }
    
    /**
     * Sets the value type. 
     *
     * @param valueType
     *        The value type of the trail use field definition
     */
    public void setValueType(Integer valueType) {
        this.valueType = valueType;
    }
    
    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }
    
    /**
     * Sets the value.
     *
     * @param value
     *        The value to set for the trial use field definition
     */
    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Sets the description.
     *
     * @param description
     *        The description for the trial use field definition
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * Checks if is name value trial use def.
     *
     * @return true, if is name value trial use def
     */
    public boolean isNameValueTrialUseDef(){
        // A null value type makes all three kind checks return false.
        if (this.valueType!=null){
            return this.valueType.equals(RCSConstants.TrialUseFieldType.NAME_VALUE_FIELD_VALUE);
        }
        return false;
    }
    
    /**
     * Check if the trial use field definition is a dynamic entity mapping definition. 
     * 
     * @return true, if is dynamic entity mapping trial use def
     */
    public boolean isDynamicEntityMappingTrialUseDef(){
        if (this.valueType!=null){
            return this.valueType.equals(RCSConstants.TrialUseFieldType.DYNAMIC_FIELD_VALUE);
        }
        return false;
    }
    
    /**
     * Check if the trial use field definition is a generic entity mapping definition. 
     * 
     * @return true, if is generic entity mapping trial use def
     */
    public boolean isGenericEntityMappingTrialUseDef(){
        if (this.valueType!=null){
            return this.valueType.equals(RCSConstants.TrialUseFieldType.GENERIC_FIELD_VALUE);
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString(){
        // Only the id, name and description are printed; SHORT_PREFIX_STYLE gives, for example,
        // "TrialUseBaseModel[trialUseFieldId=5,name=x,description=y]".
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        .append("trialUseFieldId", this.trialUseFieldId)
        .append("name", this.name)
        .append("description", this.description).toString();
    }

    /**
     * Utility method for updating the trial use field model. 
     * 
     * @param summary
     *      The trial use field summary object to update this object with
     * @param mapping
     *      The entity mapping used for dynamic and generic value types
     */
    public void update(TrialUseFieldSummary summary, EntityMapping mapping) {
        // Fields are assigned one at a time. If parsing the value type throws, assetType and name
        // have already been changed.
        this.assetType = Integer.parseInt(summary.getAssetType());
        this.name = summary.getName();
        this.valueType = Integer.parseInt(summary.getValueType());
        this.description = summary.getDescription();
        //update value or entity mapping based on the value type of the model
        if (this.valueType.equals(RCSConstants.TrialUseFieldType.DYNAMIC_FIELD_VALUE) || this.valueType.equals(RCSConstants.TrialUseFieldType.GENERIC_FIELD_VALUE)){
            this.entityMapping = mapping;
            this.value = null;
        } else {
            this.value = summary.getValue();
            this.entityMapping= null;
        }
        
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same six fields as equals and leaves out trialUseFieldId and the audit fields.
        // Null fields add 0, so an all-null model hashes to 31^6 = 887503681. All these fields are
        // mutable, so changing one while the object sits in a hash-based collection makes it
        // unfindable there.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((assetType == null) ? 0 : assetType.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((entityMapping == null) ? 0 : entityMapping.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        result = prime * result + ((valueType == null) ? 0 : valueType.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof rather than a class comparison, so a subclass instance can equal a base
        // instance with the same field values.
        if (!(obj instanceof TrialUseBaseModel))
            return false;
        TrialUseBaseModel other = (TrialUseBaseModel) obj;
        if (assetType == null) {
            if (other.assetType != null)
                return false;
        } else if (!assetType.equals(other.assetType))
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        // Entity mappings are compared with their own equals, not by identity.
        if (entityMapping == null) {
            if (other.entityMapping != null)
                return false;
        } else if (!entityMapping.equals(other.entityMapping))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        if (valueType == null) {
            if (other.valueType != null)
                return false;
        } else if (!valueType.equals(other.valueType))
            return false;
        return true;
    }
}

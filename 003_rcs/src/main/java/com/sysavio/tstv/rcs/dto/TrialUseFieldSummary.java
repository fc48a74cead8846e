package com.sysavio.tstv.rcs.dto;

import java.io.Serializable;

/**
 * A trial use field as edited on a right or rule page. Every value is kept as the text the page
 * sends, numbers included. trialUseFieldId is the id of the stored field the summary was made
 * from, and null for a field added on the page.
 */
public class TrialUseFieldSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String trialUseFieldId;
	private String name;
	private String description;
	private String assetType;
	private String valueType;
	/**
	 * The value of a name-value field
	 */
	private String value;
	/**
	 * The entity mapping id of a dynamic field
	 */
	private String entityMappingId;
	/**
	 * The generic name of a generic field
	 */
	private String genericValue;

	public TrialUseFieldSummary() {
	}

	public String getTrialUseFieldId() {
		return trialUseFieldId;
	}

	public void setTrialUseFieldId(String trialUseFieldId) {
		this.trialUseFieldId = trialUseFieldId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEntityMappingId() {
		return entityMappingId;
	}

	public void setEntityMappingId(String entityMappingId) {
		this.entityMappingId = entityMappingId;
	}

	public String getGenericValue() {
		return genericValue;
	}

	public void setGenericValue(String genericValue) {
		this.genericValue = genericValue;
	}
}

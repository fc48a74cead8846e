package com.sysavio.tstv.rcs.model;

/**
 * A condition of a recording rule's auto approval: the EPG field given by the entity mapping is
 * compared with the value using the compare operator.
 */
public class RecRulesAutoApproveField extends BaseAuditableModel {

	private static final long serialVersionUID = 1658270013519350377L;

	private Long autoApproveFieldId;
	private RecordingRules rule;
	private EntityMapping entityMapping;
	private String compareOperator;
	private String value;

	public RecRulesAutoApproveField() {
	}

	public Long getAutoApproveFieldId() {
		return this.autoApproveFieldId;
	}

	public void setAutoApproveFieldId(Long autoApproveFieldId) {
		this.autoApproveFieldId = autoApproveFieldId;
	}

	public RecordingRules getRule() {
		return this.rule;
	}

	public void setRule(RecordingRules rule) {
		this.rule = rule;
	}

	public EntityMapping getEntityMapping() {
		return this.entityMapping;
	}

	public void setEntityMapping(EntityMapping entityMapping) {
		this.entityMapping = entityMapping;
	}

	public String getCompareOperator() {
		return this.compareOperator;
	}

	public void setCompareOperator(String compareOperator) {
		this.compareOperator = compareOperator;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

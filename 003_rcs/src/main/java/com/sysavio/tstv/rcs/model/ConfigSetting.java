/*
 * Pairs a setting key with its text value, on top of the inherited audit fields. toString prints
 * both, so key "a" with value "1" prints as "ConfigSetting[a=1]".
 */
package com.sysavio.tstv.rcs.model;

import java.util.Date;

/**
 * One row of CONFIG_SETTING: a setting value stored under its key.
 */
public class ConfigSetting extends BaseAuditableModel {

	private static final long serialVersionUID = 7561905347181032215L;

	private String key;
	private String value;

	public ConfigSetting() {
	}

	/**
	 * Only the key is set; the value and all four audit fields stay null.
	 */
	public ConfigSetting(String key) {
		this.key = key;
	}

	public ConfigSetting(String key, String value, String createdBy, String updatedBy, Date createDate, Date updateDate) {
		super(createdBy, updatedBy, createDate, updateDate);
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		return "ConfigSetting[" + key + "=" + value + "]";
	}
}

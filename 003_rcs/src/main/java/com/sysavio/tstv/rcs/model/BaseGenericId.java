/*
 * Holds a key and a value as plain strings. It overrides neither equals nor hashCode, so two
 * instances with equal parts count as different keys in hash sets and maps.
 */
package com.sysavio.tstv.rcs.model;

/**
 * Key and value part of a generic's identifier.
 */
public class BaseGenericId {

	private String key;
	private String value;

	public BaseGenericId() {
	}

	public BaseGenericId(String key, String value) {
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
		return "[key=" + key + ", value=" + value + "]";
	}
}

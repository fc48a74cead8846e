/*
 * Holds the three string parts of the key and compares them by value. Two keys built from equal
 * strings therefore match in hash sets and maps, and a null part matches only a null part in the
 * same position.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of a MetadataConfig row: the option id, its display name and its type (Provider,
 * Product, Category, TVRating, MPAARating or AudioType). All three take part in equals and
 * hashCode.
 */
public class MetadataConfigId implements Serializable {

	private static final long serialVersionUID = 2457815361086429335L;

	private String id;
	private String name;
	private String type;

	public MetadataConfigId() {
	}

	public MetadataConfigId(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A part matches when both sides hold the same reference, which covers both being null, or
	 * when both are non-null and equal. One null against one non-null fails, and an object of
	 * another class is never equal.
	 */
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		if (!(other instanceof MetadataConfigId)) return false;
		MetadataConfigId castOther = (MetadataConfigId) other;

		return ((this.getId() == castOther.getId()) || (this.getId() != null
				&& castOther.getId() != null && this.getId().equals(castOther.getId())))
				&& ((this.getName() == castOther.getName()) || (this.getName() != null
						&& castOther.getName() != null && this.getName().equals(castOther.getName())))
				&& ((this.getType() == castOther.getType()) || (this.getType() != null
						&& castOther.getType() != null && this.getType().equals(castOther.getType())));
	}

	/**
	 * Folds in each part with seeds 17 and 37, a null part adding 0, so equal keys get equal
	 * codes. With all parts null: 17*37=629, 629*37=23273, 23273*37=861101.
	 */
	public int hashCode() {
		int result = 17;

		result = 37 * result + (getId() == null ? 0 : this.getId().hashCode());
		result = 37 * result + (getName() == null ? 0 : this.getName().hashCode());
		result = 37 * result + (getType() == null ? 0 : this.getType().hashCode());
		return result;
	}

	public String toString() {
		return "[id=" + id + ", name=" + name + ", type=" + type + "]";
	}
}

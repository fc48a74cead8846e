package com.sysavio.tstv.rcs.model;

/**
 * A generic name/value pair attached to a program or a schedule, with the asset type it belongs
 * to and, when known, the entity mapping of its name.
 */
public class BaseGeneric {

	private Long id;
	private String name;
	private String value;
	private String asset;
	private EntityMapping entityMapping;

	public BaseGeneric() {
	}

	public BaseGeneric(String name, String value, String asset, EntityMapping entityMapping) {
		this.name = name;
		this.value = value;
		this.asset = asset;
		this.entityMapping = entityMapping;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAsset() {
		return this.asset;
	}

	public void setAsset(String asset) {
		this.asset = asset;
	}

	public EntityMapping getEntityMapping() {
		return this.entityMapping;
	}

	public void setEntityMapping(EntityMapping entityMapping) {
		this.entityMapping = entityMapping;
	}

	/**
	 * Prints as "Generic[asset] name=value".
	 */
	public String toString() {
		return "Generic[" + asset + "] " + name + "=" + value;
	}
}

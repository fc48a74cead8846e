/*
 * Describes one mapping from a name to a table column, with a numeric type, an optional generic
 * name and an optional asset type. Sorting goes through the ConfigReader resource text for each
 * name, equality rests on mappingId alone, and toString prints the column as table.column.
 */
package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.listener.ConfigReader;

public class EntityMapping extends BaseModel implements Comparable<EntityMapping> {

	private static final long serialVersionUID = 1935710362559201669L;
	
	private Long mappingId;
	private String name;
	private String tableName;
	private String columnName;
	private Integer type;
	private String genericName;
	private Integer assetType;
	
	public EntityMapping() {
		super();
	}

	/**
	 * Sets only the five core fields; genericName and assetType stay null.
	 */
	public EntityMapping(Long mappingId, String name, String tableName, String columnName, Integer type) {
		this.mappingId = mappingId;
		this.name = name;
		this.tableName = tableName;
		this.columnName = columnName;
		this.type = type;
	}
	
	public EntityMapping(Long mappingId, String name, String tableName, String columnName, Integer type, String genericName, Integer assetType) {
		this(mappingId, name, tableName, columnName, type);
		this.assetType = assetType;
		this.genericName = genericName;
	}
	
	/**
	 * Same as the seven-argument form but leaves genericName null.
	 */
	public EntityMapping(Long mappingId, String name, String tableName, String columnName, Integer type, Integer assetType) {
		this(mappingId, name, tableName, columnName, type);
		this.assetType = assetType;
	}

	public Long getMappingId() {
		return mappingId;
	}

	public void setMappingId(Long mappingId) {
		this.mappingId = mappingId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	
	public String getGenericName() {
		return genericName;
	}

	public void setGenericName(String genericName) {
		this.genericName = genericName;
	}

	public Integer getAssetType() {
		return assetType;
	}

	public void setAssetType(Integer assetType) {
		this.assetType = assetType;
	}

	/**
	 * Orders by the resource text that ConfigReader returns for each name, ignoring case. A null
	 * argument sorts this first. Null or empty names sort before other names, and names without a
	 * property sort before names with one; two such names compare equal.
	 */
	public int compareTo(EntityMapping entityMapping) {
		if(entityMapping == null) {
			return 1;
		}
		else if (name == null || name.isEmpty() || entityMapping.getName() == null || entityMapping.getName().isEmpty()) {
			// Reached when either name is null or empty. Boolean.compare(false, true) is -1, so
			// with this name "" and the other "Title" this sorts first, and two empty names give
			// 0.
			return Boolean.compare(name != null && !name.isEmpty(), entityMapping.getName() != null && !entityMapping.getName().isEmpty());
		}
		else if(ConfigReader.getResourceProperty(name) == null || ConfigReader.getResourceProperty(entityMapping.getName()) == null) {
			// Example: if only this name resolves to a property, Boolean.compare(true, false)
			// gives 1 and this sorts after the other.
			return Boolean.compare(ConfigReader.getResourceProperty(name) != null, ConfigReader.getResourceProperty(entityMapping.getName()) != null);
		}
		else {
			// The text found for this name is trimmed before the case-insensitive compare, so text
			// "News " against "news" gives 0.
			return ConfigReader.getResourceProperty(name).trim().compareToIgnoreCase(ConfigReader.getResourceProperty(entityMapping.getName().trim()));
		}
	}
	
	/**
	 * Equality rests on mappingId alone. An argument whose mappingId is null is equal only when
	 * it is this same instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof EntityMapping)) {
			return false;
		}
		
		EntityMapping entityMapping = (EntityMapping) obj;
		if(entityMapping.getMappingId() == null) {
			return entityMapping == this;
		}
		
		// When this mappingId is null and the argument's is not, Long.equals returns false.
		return entityMapping.getMappingId().equals(mappingId);
	}
	
	@Override
	public String toString() {
		// For example tableName "SCHEDULE" and columnName "TITLE" print as SCHEDULE.TITLE; unset
		// parts print as null.
		return tableName+"."+columnName;
	}
}

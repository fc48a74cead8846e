package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.EntityMappingDao;
import com.sysavio.tstv.rcs.model.EntityMapping;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.hibernate.Session;

/**
 * Reads and creates the entity mappings (EntityMapping) of the trial use fields through
 * EntityMappingDao: the dynamic mappings, which point at a column of the EPG data, and the generic
 * mappings, which point at the program and schedule generics of one name.
 */
public class EntityMappingHelper extends BaseHelper {

	public EntityMappingHelper() {
		super();
	}

	/**
	 * Returns the entity mapping with the given id, or null when there is none.
	 */
	public EntityMapping getEntityMapping(long mappingId) {
		EntityMappingDao entityMappingDAO = (EntityMappingDao) getDao(EntityMappingDao.class);
		return (EntityMapping) entityMappingDAO.getOne(EntityMapping.class, Long.valueOf(mappingId));
	}

	/**
	 * Returns the generic entity mapping of the given generic name, or null when there is none.
	 */
	public EntityMapping findByNameForGenericField(String genericName) {
		EntityMappingDao entityMappingDAO = (EntityMappingDao) getDao(EntityMappingDao.class);
		return entityMappingDAO.findGenericByName(genericName);
	}

	/**
	 * Creates the generic entity mapping of the given generic name, in the form the EPG merge gives
	 * the generic mappings it creates (EntityMappingDao): the VALUE column of the program generics.
	 * The EPG merge points the program and schedule generics of that name at it. The mapping is
	 * flushed, so a lookup by name right after finds it.
	 */
	public void createEntityMappingForGeneric(String genericName, int assetType) {
		EntityMappingDao entityMappingDAO = (EntityMappingDao) getDao(EntityMappingDao.class);
		EntityMapping entityMapping = new EntityMapping(null, genericName,
				RCSConstants.GenericTrialUseFieldTable.PROGRAM_GENERIC, "VALUE",
				RCSConstants.EntityMappingType.GENERIC_TRIAL_USE_FIELD_TYPE, genericName, assetType);
		entityMappingDAO.save(entityMapping);
		entityMappingDAO.flush();
	}

	/**
	 * Returns the dynamic trial use entity mappings as an XML summary, in id order:
	 * an EntityMappings element with one EntityMapping element for each mapping, whose child
	 * elements hold its id, name, table name, column name, type, generic name and asset type
	 * (tag names in RCSConstants.EntityMapping).
	 *
	 * @param session
	 *            the startup session; it is the thread's current session, on which the DAOs work
	 */
	public String getDynamicTrialUseEntityMappingSummary(Session session) {
		EntityMappingDao entityMappingDAO = (EntityMappingDao) getDao(EntityMappingDao.class);
		List<EntityMapping> entityMappings = entityMappingDAO.findByType(RCSConstants.EntityMappingType.DYNAMIC_TRIAL_USE_FIELD_TYPE);

		StringBuilder summary = new StringBuilder();
		summary.append("<").append(RCSConstants.EntityMapping.XML_ENTITY_MAPPINGS_TAG_NAME).append(">");
		for (EntityMapping entityMapping : entityMappings) {
			summary.append("<").append(RCSConstants.EntityMapping.XML_ENTITY_MAPPING_TAG_NAME).append(">");
			appendElement(summary, RCSConstants.EntityMapping.MAPPING_ID_TAG_NAME, entityMapping.getMappingId());
			appendElement(summary, RCSConstants.EntityMapping.MAPPING_NAME_TAG_NAME, entityMapping.getName());
			appendElement(summary, RCSConstants.EntityMapping.MAPPING_TABLE_NAME_TAG_NAME, entityMapping.getTableName());
			appendElement(summary, RCSConstants.EntityMapping.MAPPING_COLUMN_NAME_TAG_NAME, entityMapping.getColumnName());
			appendElement(summary, RCSConstants.EntityMapping.MAPPING_TYPE_TAG_NAME, entityMapping.getType());
			appendElement(summary, RCSConstants.EntityMapping.MAPPING_GENERIC_NAME_TAG_NAME, entityMapping.getGenericName());
			appendElement(summary, RCSConstants.EntityMapping.MAPPING_ASSET_TYPE_TAG_NAME, entityMapping.getAssetType());
			summary.append("</").append(RCSConstants.EntityMapping.XML_ENTITY_MAPPING_TAG_NAME).append(">");
		}
		summary.append("</").append(RCSConstants.EntityMapping.XML_ENTITY_MAPPINGS_TAG_NAME).append(">");
		return summary.toString();
	}

	/**
	 * A null value gives an empty element.
	 */
	private void appendElement(StringBuilder xml, String tagName, Object value) {
		xml.append("<").append(tagName).append(">");
		if (value != null) {
			xml.append(StringEscapeUtils.escapeXml(value.toString()));
		}
		xml.append("</").append(tagName).append(">");
	}
}

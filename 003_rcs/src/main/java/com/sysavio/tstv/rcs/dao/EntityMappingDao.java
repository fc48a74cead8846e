package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.EntityMapping;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.SQLQuery;

/**
 * Data access object for the entity mappings (EntityMapping). The EPG merge keeps one generic
 * entity mapping per generic name, so that trial use fields can take their values from the
 * program and schedule generics of that name.
 */
public class EntityMappingDao extends BaseDao {

	private static final Log log = LogFactory.getLog(EntityMappingDao.class);

	public void createMissingEntityMappingsForProgramGenerics() {
		long start = logStart("createMissingEntityMappingsForProgramGenerics");
		createMissingEntityMappings("program_generic", RCSConstants.GenericTrialUseFieldTable.PROGRAM_GENERIC);
		logFinish("createMissingEntityMappingsForProgramGenerics", start);
	}

	public void createMissingEntityMappingsForScheduleGenerics() {
		long start = logStart("createMissingEntityMappingsForScheduleGenerics");
		createMissingEntityMappings("schedule_generic", RCSConstants.GenericTrialUseFieldTable.SCHEDULE_GENERIC);
		logFinish("createMissingEntityMappingsForScheduleGenerics", start);
	}

	public void updateProgramGenericEntityMappings() {
		long start = logStart("updateProgramGenericEntityMappings");
		updateGenericEntityMappings("program_generic");
		logFinish("updateProgramGenericEntityMappings", start);
	}

	public void updateScheduleGenericEntityMappings() {
		long start = logStart("updateScheduleGenericEntityMappings");
		updateGenericEntityMappings("schedule_generic");
		logFinish("updateScheduleGenericEntityMappings", start);
	}

	/**
	 * Adds a generic entity mapping for every generic name of the table that has none yet. A name
	 * already mapped from the other generic table keeps that mapping. The value column of the
	 * generic is the mapped column, and generic values are text.
	 */
	private void createMissingEntityMappings(String genericTable, String mappingTableName) {
		try {
			SQLQuery query = getSession().createSQLQuery(
					"insert into entity_mapping (mapping_id, name, table_name, column_name, type, generic_name, asset_type) \n" +
					"select nextval('entity_mapping_seq'), generic_name.name, :tableName, 'VALUE', :type, generic_name.name, :assetType \n" +
					"from (select distinct generic.name from " + genericTable + " generic \n" +
					"	where generic.name is not null and not exists ( \n" +
					"		select 1 from entity_mapping em where em.type = :type and em.generic_name = generic.name)) generic_name");
			query.setString("tableName", mappingTableName);
			query.setInteger("type", RCSConstants.EntityMappingType.GENERIC_TRIAL_USE_FIELD_TYPE);
			query.setInteger("assetType", RCSConstants.EntityMapping.ASSET_TYPE_STRING);
			query.executeUpdate();
		} catch (RuntimeException re) {
			log.error("createMissingEntityMappings failed for " + genericTable, re);
			throw re;
		}
	}

	/**
	 * Points every generic of the table at the generic entity mapping of its name. Generics that
	 * already point at it are left alone.
	 */
	private void updateGenericEntityMappings(String genericTable) {
		try {
			SQLQuery query = getSession().createSQLQuery(
					"update " + genericTable + " set mapping_id = em.mapping_id \n" +
					"from (select generic_name, min(mapping_id) as mapping_id from entity_mapping \n" +
					"	where type = :type group by generic_name) em \n" +
					"where em.generic_name = " + genericTable + ".name \n" +
					"	and (" + genericTable + ".mapping_id is null or " + genericTable + ".mapping_id <> em.mapping_id)");
			query.setInteger("type", RCSConstants.EntityMappingType.GENERIC_TRIAL_USE_FIELD_TYPE);
			query.executeUpdate();
		} catch (RuntimeException re) {
			log.error("updateGenericEntityMappings failed for " + genericTable, re);
			throw re;
		}
	}

	/**
	 * Returns the entity mappings of the given type (RCSConstants.EntityMappingType), ordered by
	 * id.
	 */
	@SuppressWarnings("unchecked")
	public List<EntityMapping> findByType(int type) {
		try {
			Query query = getSession().createQuery("select em from EntityMapping em where em.type = :type order by em.mappingId");
			query.setInteger("type", type);
			return query.list();
		} catch (RuntimeException re) {
			log.error("findByType failed for type " + type, re);
			throw re;
		}
	}

	/**
	 * Returns the generic entity mapping of the given generic name, or null when there is none.
	 * Should there be more, the one with the lowest id is returned, as updateGenericEntityMappings
	 * does.
	 */
	public EntityMapping findGenericByName(String genericName) {
		try {
			Query query = getSession().createQuery("select em from EntityMapping em where em.type = :type "
					+ "and em.genericName = :genericName order by em.mappingId");
			query.setInteger("type", RCSConstants.EntityMappingType.GENERIC_TRIAL_USE_FIELD_TYPE);
			query.setString("genericName", genericName);
			query.setMaxResults(1);
			return (EntityMapping) query.uniqueResult();
		} catch (RuntimeException re) {
			log.error("findGenericByName failed for " + genericName, re);
			throw re;
		}
	}
}

package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the recording rule to series mappings (RecRulesSeriesMap). Its callers use only what BaseDao provides.
 */
public class RecRulesSeriesMapDao extends BaseDao {
}

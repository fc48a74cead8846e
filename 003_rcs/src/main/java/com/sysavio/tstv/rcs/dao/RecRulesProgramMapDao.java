package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the recording rule to program mappings (RecRulesProgramMap). Its callers use only what BaseDao provides.
 */
public class RecRulesProgramMapDao extends BaseDao {
}

package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the trial use field definitions. Its callers use only what BaseDao provides.
 */
public class TrialUseDefinitionDao extends BaseDao {
}

package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the recording rule to station mappings (RecRulesStationMap). Its callers use only what BaseDao provides.
 */
public class RecRulesStationMapDao extends BaseDao {
}

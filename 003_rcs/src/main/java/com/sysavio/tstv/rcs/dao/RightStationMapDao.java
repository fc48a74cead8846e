package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the right to station mappings (RightStationMap). Its callers use only what BaseDao provides.
 */
public class RightStationMapDao extends BaseDao {
}

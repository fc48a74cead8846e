package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the right to series mappings (RightSeriesMap). Its callers use only what BaseDao provides.
 */
public class RightSeriesMapDao extends BaseDao {
}

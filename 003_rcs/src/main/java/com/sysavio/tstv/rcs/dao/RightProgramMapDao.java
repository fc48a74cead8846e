package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the right to program mappings (RightProgramMap). Its callers use only what BaseDao provides.
 */
public class RightProgramMapDao extends BaseDao {
}

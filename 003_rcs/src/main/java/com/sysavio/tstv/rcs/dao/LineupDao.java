package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the headend lineups (Lineup). Its callers use only what BaseDao provides.
 */
public class LineupDao extends BaseDao {
}

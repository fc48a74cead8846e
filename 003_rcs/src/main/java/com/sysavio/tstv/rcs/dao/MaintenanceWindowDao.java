package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the RM maintenance windows (MaintenanceWindow). Its callers use only what BaseDao provides.
 */
public class MaintenanceWindowDao extends BaseDao {
}

package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the EPG provider configurations. Its callers use only what BaseDao provides.
 */
public class EpgProviderConfigDao extends BaseDao {
}

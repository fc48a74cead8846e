package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the EPG data downloads. Its callers use only what BaseDao provides.
 */
public class EpgDataDownloadDao extends BaseDao {
}

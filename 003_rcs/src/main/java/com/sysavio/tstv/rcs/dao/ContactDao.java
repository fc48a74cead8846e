package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the copyright holder contacts. Its callers use only what BaseDao provides.
 */
public class ContactDao extends BaseDao {
}

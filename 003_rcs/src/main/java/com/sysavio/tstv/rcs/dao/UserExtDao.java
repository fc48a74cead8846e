package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the user extensions (UserExt). Its callers use only what BaseDao provides.
 */
public class UserExtDao extends BaseDao {
}

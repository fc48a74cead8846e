package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the login attempts (LoginAttempts). Its callers use only what BaseDao provides.
 */
public class LoginAttemptsDao extends BaseDao {
}

package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the error codes (ErrorCode). Its callers use only what BaseDao provides.
 */
public class ErrorCodeDao extends BaseDao {
}

package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the RTCs (Rtc). Its callers use only what BaseDao provides.
 */
public class RtcDao extends BaseDao {
}

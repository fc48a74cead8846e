package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the trial use fields of rights (RightTrialUseFields). Its callers use only what BaseDao provides.
 */
public class RightTrialUseFieldsDao extends BaseDao {
}

package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the trial use fields of recording rules (RecRulesTrialUseFields). Its callers use only what BaseDao provides.
 */
public class RecRulesTrialUseFieldsDao extends BaseDao {
}

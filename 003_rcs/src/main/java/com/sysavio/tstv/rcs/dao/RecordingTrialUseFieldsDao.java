package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the trial use fields of recordings (RecordingTrialUseFields). Its callers use only what BaseDao provides.
 */
public class RecordingTrialUseFieldsDao extends BaseDao {
}

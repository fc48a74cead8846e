package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the playback window restrictions (PlaybackWindowRestrictions). Its callers use only what BaseDao provides.
 */
public class PlaybackWindowRestrictionsDao extends BaseDao {
}

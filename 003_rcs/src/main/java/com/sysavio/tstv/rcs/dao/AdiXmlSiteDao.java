package com.sysavio.tstv.rcs.dao;

/**
 * Data access object for the RM ADI XML sites (AdiXmlSite). Its callers use only what BaseDao provides.
 */
public class AdiXmlSiteDao extends BaseDao {
}

package com.sysavio.tstv.rcsrminterface.message.config;

/**
 * Adds or changes the RM, pools, channels, RTCs, ADI XML sites and maintenance window carried.
 */
public class ConfigUpdate extends Config {

	public ConfigUpdate() {
	}
}

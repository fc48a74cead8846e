package com.sysavio.tstv.rcsrminterface.message.config;

/**
 * Removes the channels carried in the RM's pools or, when no pool is carried, the whole RM.
 */
public class ConfigDelete extends Config {

	public ConfigDelete() {
	}
}

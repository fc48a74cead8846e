package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * One metadata option offered on the recording pages. All of its columns form the key.
 */
public class MetadataConfig implements Serializable {

	private static final long serialVersionUID = -4590046237553512702L;

	private MetadataConfigId id;

	public MetadataConfig() {
	}

	public MetadataConfigId getId() {
		return this.id;
	}

	public void setId(MetadataConfigId id) {
		this.id = id;
	}
}

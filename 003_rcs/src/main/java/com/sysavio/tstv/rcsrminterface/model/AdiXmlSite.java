/*
 * Holds one export target of an RM: its id, the owning RM's id, a name and a URL.
 */
package com.sysavio.tstv.rcsrminterface.model;

/**
 * An ADI XML site the RM exports its recordings to.
 */
public class AdiXmlSite {

	private Long id;
	private Long rmId;
	private String name;
	private String url;

	/**
	 * For the XML binding.
	 */
	public AdiXmlSite() {
	}

	/**
	 * Sets all four fields at once; any of them may be null, since nothing here checks them.
	 */
	public AdiXmlSite(Long id, Long rmId, String name, String url) {
		this.id = id;
		this.rmId = rmId;
		this.name = name;
		this.url = url;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRmId() {
		return rmId;
	}

	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

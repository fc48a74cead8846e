package com.sysavio.tstv.rcs.model;

/**
 * An ADI XML site of a recorder: a name and the URL the recorder exports to.
 */
public class AdiXmlSite extends BaseAuditableModel {

	private static final long serialVersionUID = 8152237465213960742L;

	private Long adiXmlSiteId;
	private Rm rm;
	private String name;
	private String url;

	// for internal use for tracking the site if it is already sent or not to Recorder
	private boolean sentToRm = false;

	public AdiXmlSite() {
	}

	public Long getAdiXmlSiteId() {
		return this.adiXmlSiteId;
	}

	public void setAdiXmlSiteId(Long adiXmlSiteId) {
		this.adiXmlSiteId = adiXmlSiteId;
	}

	public Rm getRm() {
		return this.rm;
	}

	public void setRm(Rm rm) {
		this.rm = rm;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return true if the site is already sent to the Recorder
	 */
	public boolean isSentToRm() {
		return this.sentToRm;
	}

	/**
	 * @param sentToRm - true if it is sent to the Recorder
	 */
	public void setSentToRm(boolean sentToRm) {
		this.sentToRm = sentToRm;
	}

	public String toString() {
		return "AdiXmlSite#" + adiXmlSiteId;
	}
}

/*
 * A plain bean: each field starts null and is set and read back unchanged through its getter and
 * setter.
 */
package com.sysavio.tstv.rcs.dto;

/**
 * The program of a program guide slot.
 */
public class PGProgram {

	/**
	 * Kept as text, unlike the numeric ids of PGRecording.
	 */
	private String programId;
	private String title;
	private String episode;

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}
}

package com.sysavio.tstv.rcs.dto;

/**
 * A program or a series as listed on the search and rule pages. Lists of them sort by title.
 */
public class ProgramSeriesSummary implements Comparable<ProgramSeriesSummary> {

	/**
	 * Program id or series id
	 */
	private String id;
	private String title;
	private String description;
	private String episodeTitle;
	/**
	 * "Program" or "Series"
	 */
	private String type;
	/**
	 * Call signs of the channels that show it, comma separated
	 */
	private String channelCallSignsCommmaSeparated;
	/**
	 * Titles of a series' programs, comma separated
	 */
	private String programs;
	/**
	 * Series ids of a program, comma separated
	 */
	private String series;

	public ProgramSeriesSummary(String id, String title, String type) {
		this.id = id;
		this.title = title;
		this.type = type;
	}

	/**
	 * The type comes last, as in the three-argument constructor.
	 */
	public ProgramSeriesSummary(String id, String title, String description, String episodeTitle,
			String type) {
		this(id, title, type);
		this.description = description;
		this.episodeTitle = episodeTitle;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getEpisodeTitle() {
		return episodeTitle;
	}

	public String getType() {
		return type;
	}

	public String getChannelCallSignsCommmaSeparated() {
		return channelCallSignsCommmaSeparated;
	}

	public void setChannelCallSignsCommmaSeparated(String channelCallSignsCommmaSeparated) {
		this.channelCallSignsCommmaSeparated = channelCallSignsCommmaSeparated;
	}

	public String getPrograms() {
		return programs;
	}

	public void setPrograms(String programs) {
		this.programs = programs;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	/**
	 * Orders by title, trimmed and ignoring case. A summary without title comes first.
	 */
	@Override
	public int compareTo(ProgramSeriesSummary summary) {
		if (summary == null || summary.getTitle() == null) {
			return summary != null && title == null ? 0 : 1;
		} else if (title == null) {
			return -1;
		} else {
			return title.trim().compareToIgnoreCase(summary.getTitle().trim());
		}
	}
}

package com.sysavio.tstv.rcs.dto;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The program guide shown for one search: its stations, each with its slots.
 */
public class SchedulingProgramGuide {

	private Collection<PGStation> programGuideStationsColl = new ArrayList<PGStation>();

	public SchedulingProgramGuide() {
	}

	public Collection<PGStation> getProgramGuideStationsColl() {
		return programGuideStationsColl;
	}

	public void setProgramGuideStationsColl(Collection<PGStation> programGuideStationsColl) {
		this.programGuideStationsColl = programGuideStationsColl;
	}
}

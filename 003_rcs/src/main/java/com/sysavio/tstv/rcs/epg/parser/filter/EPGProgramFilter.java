/*
 * Keeps only non-null program elements whose database key is in the given set. The set is stored,
 * not copied, so later changes to it affect filtering.
 */
package com.sysavio.tstv.rcs.epg.parser.filter;

import com.sysavio.tstv.rcs.epg.parser.model.ProgramElement;

import java.util.Set;

public class EPGProgramFilter implements IEPGElementFilter<ProgramElement> {
	private Set<String> programIds;
	
	public EPGProgramFilter(Set<String> programIds) {
		this.programIds = programIds;
	}

	@Override
	public boolean filter(ProgramElement element) {
		return element != null && programIds.contains(element.getDatabaseKey());
	}
}

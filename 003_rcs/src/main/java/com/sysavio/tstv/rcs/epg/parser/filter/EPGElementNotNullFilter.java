/*
 * Accepts every element that is not null, so any unmarshalled row passes.
 */
package com.sysavio.tstv.rcs.epg.parser.filter;

import com.sysavio.tstv.rcs.epg.parser.model.IEPGElement;

public class EPGElementNotNullFilter<T extends IEPGElement<?>> implements IEPGElementFilter<T> {
	@Override
	public boolean filter(T element) {
		return element != null;
	}
}

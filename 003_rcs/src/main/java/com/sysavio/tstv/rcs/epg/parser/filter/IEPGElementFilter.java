/*
 * Decides for each parsed row whether it is passed on; returning true keeps it.
 */
package com.sysavio.tstv.rcs.epg.parser.filter;

import com.sysavio.tstv.rcs.epg.parser.model.IEPGElement;

public interface IEPGElementFilter<T extends IEPGElement<?>> {
	public boolean filter(T element);
}

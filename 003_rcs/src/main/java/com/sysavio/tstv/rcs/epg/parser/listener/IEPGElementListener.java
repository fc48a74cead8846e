/*
 * Callback that receives each parsed row that passed the filter, once per row.
 */
package com.sysavio.tstv.rcs.epg.parser.listener;

import com.sysavio.tstv.rcs.epg.parser.model.IEPGElement;

public interface IEPGElementListener<T extends IEPGElement<?>> {
	void listen(T element);
}

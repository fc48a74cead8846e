/*
 * Adds every element it receives to one list in arrival order. getResult returns that same list,
 * not a copy.
 */
package com.sysavio.tstv.rcs.epg.parser.listener;

import com.sysavio.tstv.rcs.epg.parser.model.IEPGElement;

import java.util.ArrayList;
import java.util.List;

public class EPGElementCollectorListener<T extends IEPGElement<?>> implements IEPGElementListener<T> {
	private List<T> result = new ArrayList<T>();
	
	@Override
	public void listen(T element) {
		result.add(element);
	}
	
	public List<T> getResult() {
		return result;
	}
}

/*
 * Parsed row that builds its model object of type T.
 */
package com.sysavio.tstv.rcs.epg.parser.model;

public interface IEPGElement<T> {
	T getModel();
}

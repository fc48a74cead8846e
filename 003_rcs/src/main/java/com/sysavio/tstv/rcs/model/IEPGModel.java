/*
 * Lets a model copy another's fields through update and report its key.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

public interface IEPGModel<T> {
	public void update(T t);
	public Serializable getId();
}

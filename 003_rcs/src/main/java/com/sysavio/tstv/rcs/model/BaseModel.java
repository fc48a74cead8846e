package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Root of the model and summary classes. It holds no state of its own.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = -2017458613220377162L;

	public BaseModel() {
	}

	/**
	 * Converts the text fields that are shown in the UI to HTML-safe text. Does nothing here;
	 * subclasses that carry display text override it.
	 */
	public void encodeHTML() {
	}
}

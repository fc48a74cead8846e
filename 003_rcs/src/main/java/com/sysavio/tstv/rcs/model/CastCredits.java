/*
 * Adds no members to BaseCastCredits beyond its own serialization version.
 */
package com.sysavio.tstv.rcs.model;

public class CastCredits extends BaseCastCredits {

	private static final long serialVersionUID = -7764508308087313947L;
	
}

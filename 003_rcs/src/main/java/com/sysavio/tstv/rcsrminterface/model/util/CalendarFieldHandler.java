/*
 * Converts between Calendar objects and their xs:dateTime text for Castor: convertUponGet runs
 * when a message is written, and convertUponSet runs when one is read. One DatatypeFactory, built
 * once when the class loads, does both conversions.
 */
package com.sysavio.tstv.rcsrminterface.model.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.exolab.castor.mapping.GeneralizedFieldHandler;

/**
 * Writes a Calendar field of an RCS-RM message as an xs:dateTime with its zone offset, and reads it
 * back. Named in the message mapping (rcsrminterface-mapping.xml).
 */
public class CalendarFieldHandler extends GeneralizedFieldHandler {

	private static final DatatypeFactory DATATYPE_FACTORY;

	static {
		try {
			DATATYPE_FACTORY = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			// Without a DatatypeFactory the class fails to load at all.
			throw new ExceptionInInitializerError(e);
		}
	}

	public CalendarFieldHandler() {
		super();
	}

	@Override
	public Object convertUponGet(Object value) {
		if (value == null) {
			return null;
		}
		Calendar calendar = (Calendar) value;
		GregorianCalendar gregorianCalendar;
		if (calendar instanceof GregorianCalendar) {
			gregorianCalendar = (GregorianCalendar) calendar;
		} else {
			// Other Calendar kinds are rebuilt as a GregorianCalendar with the same zone and
			// instant, because the factory only accepts a GregorianCalendar.
			gregorianCalendar = new GregorianCalendar(calendar.getTimeZone());
			gregorianCalendar.setTimeInMillis(calendar.getTimeInMillis());
		}
		return DATATYPE_FACTORY.newXMLGregorianCalendar(gregorianCalendar).toXMLFormat();
	}

	@Override
	public Object convertUponSet(Object value) {
		if (value == null) {
			return null;
		}
		// Trims surrounding whitespace first. A value with no offset becomes a calendar in the
		// JVM's default zone, and text that isn't a valid xs:dateTime throws
		// IllegalArgumentException.
		return DATATYPE_FACTORY.newXMLGregorianCalendar(((String) value).trim()).toGregorianCalendar();
	}

	@Override
	public Class<?> getFieldType() {
		return Calendar.class;
	}
}

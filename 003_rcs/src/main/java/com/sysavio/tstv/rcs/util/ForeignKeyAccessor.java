package com.sysavio.tstv.rcs.util;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Map;

import org.hibernate.PropertyNotFoundException;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.property.BasicPropertyAccessor;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.property.Setter;

/**
 * Hibernate access strategy for a foreign key column "xId" whose association "x" is mapped
 * read-only on the same column: the value written is the entity's own xId where it has one and it
 * is set, else x.getXId(). Reading sets xId where the entity has a setter for it. Used where
 * callers fill either the id or the association (RecordingLog.recordingId/recording) or only the
 * association (RmLineup's lineup_id, part of the lineup reference).
 */
public class ForeignKeyAccessor implements PropertyAccessor {

	public Getter getGetter(Class theClass, String propertyName) {
		return new ForeignKeyGetter(ownGetter(theClass, propertyName),
				BasicPropertyAccessor.createGetter(theClass, propertyName.substring(0, propertyName.length() - 2)),
				propertyName);
	}

	public Setter getSetter(Class theClass, String propertyName) {
		try {
			return new BasicPropertyAccessor().getSetter(theClass, propertyName);
		} catch (PropertyNotFoundException e) {
			return new NoSetter();
		}
	}

	private static Getter ownGetter(Class theClass, String propertyName) {
		try {
			return BasicPropertyAccessor.createGetter(theClass, propertyName);
		} catch (PropertyNotFoundException e) {
			return null;
		}
	}

	private static class ForeignKeyGetter implements Getter {
		private static final long serialVersionUID = 1L;
		private final Getter own;
		private final Getter association;
		private final String propertyName;

		ForeignKeyGetter(Getter own, Getter association, String propertyName) {
			this.own = own;
			this.association = association;
			this.propertyName = propertyName;
		}

		public Object get(Object owner) {
			Object value = (own != null) ? own.get(owner) : null;
			if (value == null) {
				Object target = association.get(owner);
				if (target != null) {
					value = BasicPropertyAccessor.createGetter(target.getClass(), propertyName).get(target);
				}
			}
			return value;
		}

		public Object getForInsert(Object owner, Map mergeMap, SessionImplementor session) {
			return get(owner);
		}

		public Member getMember() {
			return (own != null) ? own.getMember() : null;
		}

		public Class getReturnType() {
			return (own != null) ? own.getReturnType() : Object.class;
		}

		public String getMethodName() {
			return (own != null) ? own.getMethodName() : null;
		}

		public Method getMethod() {
			return (own != null) ? own.getMethod() : null;
		}
	}

	private static class NoSetter implements Setter {
		private static final long serialVersionUID = 1L;

		public void set(Object target, Object value, SessionFactoryImplementor factory) {
		}

		public String getMethodName() {
			return null;
		}

		public Method getMethod() {
			return null;
		}
	}
}

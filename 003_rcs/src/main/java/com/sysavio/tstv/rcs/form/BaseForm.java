package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.helper.RCSHelperFactory;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Base of the application's forms. Besides its own properties a form can hold any number of
 * fields in its map, keyed by field name. A page binds such a field as the mapped property
 * "value(key)", so fields that repeat per row, such as "multicastip_" followed by a station id, need
 * no property of their own. Values set from a request are Strings.
 */
public abstract class BaseForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> map = new HashMap<String, Object>();

	/**
	 * Returns the live map.
	 */
	public HashMap<String, Object> getMap() {
		return map;
	}

	/**
	 * The field of the map a page binds as "value(key)".
	 */
	public Object getValue(String key) {
		return map.get(key);
	}

	/**
	 * Sets the field of the map a page binds as "value(key)"; from a request, the first value of
	 * the parameter.
	 */
	public void setValue(String key, Object value) {
		map.put(key, value);
	}

	public RCSHelperFactory getHelperFactory() {
		return RCSHelperFactory.getHelperFactory();
	}

	/**
	 * Reports no errors. Subclasses add their own checks to the errors returned here.
	 */
	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return new ActionErrors();
	}

	/**
	 * Fills the form's fields from the model it shows.
	 */
	public abstract void setFormFromModel();

	/**
	 * Builds or updates the model from the form's fields.
	 */
	public abstract void setModelFromForm();
}

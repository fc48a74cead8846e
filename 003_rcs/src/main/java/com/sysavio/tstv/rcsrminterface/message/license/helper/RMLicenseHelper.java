/*
 * Converts an RMLicenses message to and from XML by handing it to the shared MessageBinding; the
 * single instance holds no state, so one object can serve every caller.
 */
package com.sysavio.tstv.rcsrminterface.message.license.helper;

import com.sysavio.tstv.rcsrminterface.message.license.RMLicenses;
import com.sysavio.tstv.rcsrminterface.model.util.MessageBinding;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Writes and reads the licence message an RM answers to a licence request.
 */
public class RMLicenseHelper {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final RMLicenseHelper instance = new RMLicenseHelper();

	private RMLicenseHelper() {
	}

	public static RMLicenseHelper getInstance() {
		return instance;
	}

	public void marshal(Writer writer, RMLicenses licenses) throws MarshalException, ValidationException {
		MessageBinding.marshal(licenses, writer);
	}

	/**
	 * Reads with RMLicenses as the expected root class; malformed or invalid XML surfaces as
	 * MarshalException or ValidationException.
	 */
	public RMLicenses unMarshallResponse(Reader reader) throws MarshalException, ValidationException {
		return (RMLicenses) MessageBinding.unmarshal(RMLicenses.class, reader);
	}
}

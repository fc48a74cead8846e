package com.sysavio.tstv.rcsrminterface.message.config.helper;

import com.sysavio.tstv.rcsrminterface.message.config.Configuration;
import com.sysavio.tstv.rcsrminterface.model.util.MessageBinding;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Writes and reads the configuration messages the RCS posts to an RM.
 */
public class RMConfigHelper {

	private static final RMConfigHelper instance = new RMConfigHelper();

	private RMConfigHelper() {
	}

	public static RMConfigHelper getInstance() {
		return instance;
	}

	public void marshal(Writer writer, Configuration configuration) throws MarshalException, ValidationException {
		MessageBinding.marshal(configuration, writer);
	}

	/**
	 * Reads a configuration message, as the RM receives it.
	 */
	public Configuration unMarshall(Reader reader) throws MarshalException, ValidationException {
		return (Configuration) MessageBinding.unmarshal(Configuration.class, reader);
	}
}

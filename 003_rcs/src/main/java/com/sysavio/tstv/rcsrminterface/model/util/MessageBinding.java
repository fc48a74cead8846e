package com.sysavio.tstv.rcsrminterface.model.util;

import java.io.Reader;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;
import org.xml.sax.InputSource;

/**
 * Castor XML binding of the RCS-RM messages, shared by the message helpers. The classes are bound
 * by introspection, completed by rcsrminterface-mapping.xml for the Calendar fields. Subclasses
 * met where a superclass is declared (Status in a RecordingRequest, ConfigUpdate or ConfigDelete in
 * a Configuration) are written with their xsi:type and read back as that class.
 */
public class MessageBinding {

	private static final String MAPPING_RESOURCE = "/com/sysavio/tstv/rcsrminterface/message/rcsrminterface-mapping.xml";

	private static XMLContext context;

	private static final ClassLoader MESSAGE_CLASS_LOADER = new MessageClassLoader(MessageBinding.class.getClassLoader());

	/**
	 * Loads only the message classes and the java.lang and java.util classes they are made of, so
	 * that an xsi:type in a received document cannot make the unmarshaller create any other class.
	 */
	private static class MessageClassLoader extends ClassLoader {

		MessageClassLoader(ClassLoader parent) {
			super(parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (name.startsWith("com.sysavio.tstv.rcsrminterface.") || isInPackage(name, "java.lang.")
					|| isInPackage(name, "java.util.")) {
				return super.loadClass(name, resolve);
			}
			throw new ClassNotFoundException(name + " is not a message class");
		}

		/**
		 * True for a class of the package itself, not of a subpackage.
		 */
		private static boolean isInPackage(String name, String packagePrefix) {
			return name.startsWith(packagePrefix) && name.indexOf('.', packagePrefix.length()) < 0;
		}
	}

	private static synchronized XMLContext getContext() throws MappingException {
		if (context == null) {
			XMLContext xmlContext = new XMLContext();
			xmlContext.setClassLoader(MessageBinding.class.getClassLoader());
			Mapping mapping = xmlContext.createMapping();
			mapping.loadMapping(new InputSource(MessageBinding.class.getResource(MAPPING_RESOURCE).toExternalForm()));
			xmlContext.addMapping(mapping);
			context = xmlContext;
		}
		return context;
	}

	/**
	 * Writes the message as an XML document. The document goes through a JAXP serializer, because
	 * the one Castor picks by default is not reachable on current JDKs.
	 */
	public static void marshal(Object message, Writer writer) throws MarshalException, ValidationException {
		try {
			SAXTransformerFactory transformerFactory = (SAXTransformerFactory) TransformerFactory.newInstance();
			TransformerHandler handler = transformerFactory.newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			handler.setResult(new StreamResult(writer));
			Marshaller marshaller = getContext().createMarshaller();
			marshaller.setContentHandler(handler);
			marshaller.marshal(message);
		} catch (MappingException e) {
			throw new MarshalException(e);
		} catch (TransformerConfigurationException e) {
			throw new MarshalException(e);
		}
	}

	/**
	 * Reads a message of the given class from an XML document.
	 */
	public static Object unmarshal(Class<?> messageClass, Reader reader) throws MarshalException, ValidationException {
		try {
			Unmarshaller unmarshaller = getContext().createUnmarshaller();
			unmarshaller.setClass(messageClass);
			unmarshaller.setClassLoader(MESSAGE_CLASS_LOADER);
			return unmarshaller.unmarshal(reader);
		} catch (MappingException e) {
			throw new MarshalException(e);
		}
	}
}

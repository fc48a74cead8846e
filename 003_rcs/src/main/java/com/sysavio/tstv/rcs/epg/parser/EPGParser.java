/*
 * Streams an EPG XML export with StAX and binds each "row" child of one named section, such as
 * HEADEND, LINEUP, STATION, SCHEDULE or PROGRAM, to a JAXB element class. Each bound row that
 * passes a filter goes to a listener. The collecting variants gather those rows into a list, and
 * the model getters turn each element into its model object through getModel. Every call reopens
 * the file and scans it from the start, so reading several sections takes several passes. validate
 * checks the same file against an XML Schema that is loaded once and cached for all instances.
 */
package com.sysavio.tstv.rcs.epg.parser;

import com.sysavio.tstv.rcs.epg.parser.filter.EPGElementNotNullFilter;
import com.sysavio.tstv.rcs.epg.parser.filter.IEPGElementFilter;
import com.sysavio.tstv.rcs.epg.parser.listener.EPGElementCollectorListener;
import com.sysavio.tstv.rcs.epg.parser.listener.IEPGElementListener;
import com.sysavio.tstv.rcs.epg.parser.model.HeadendElement;
import com.sysavio.tstv.rcs.epg.parser.model.IEPGElement;
import com.sysavio.tstv.rcs.epg.parser.model.LineupElement;
import com.sysavio.tstv.rcs.epg.parser.model.ProgramElement;
import com.sysavio.tstv.rcs.epg.parser.model.ScheduleElement;
import com.sysavio.tstv.rcs.epg.parser.model.StationElement;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Headend;
import com.sysavio.tstv.rcs.model.IEPGModel;
import com.sysavio.tstv.rcs.model.Lineup;
import com.sysavio.tstv.rcs.model.Station;
import com.sysavio.tstv.rcs.quartzjob.EpgDataDownloadJob;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class EPGParser {
	/**
	 * Used only when getSchema builds the cached schema, and shared by all instances.
	 */
	private static final SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
	/**
	 * volatile lets the double-checked load in getSchema publish a fully built Schema to other
	 * threads.
	 */
	private static volatile Schema schema = null;
	/**
	 * Each parse and each validate opens this file again.
	 */
	private String filePath;
	private static final Log log = LogFactory.getLog(EPGParser.class);
	
	public EPGParser(String epgFilePath) {
		this.filePath = epgFilePath;
	}
	
	public List<Headend> getHeadends() throws Exception{
		return getModel(getHeadendElements());
	}
	
	public List<Lineup> getLineups() throws Exception{
		return getModel(getLineupElements());
	}
	
	public List<Station> getStations() throws Exception{
		return getModel(getStationElements());
	}
	
	/**
	 * Keeps input order; an empty list gives an empty result, and a null entry would throw a
	 * NullPointerException.
	 */
	public <M extends IEPGModel<M>, E extends IEPGElement<M>> List<M> getModel(List<E> elements) {
		List<M> result = new ArrayList<M>();
		for (E element:elements) {
			result.add(element.getModel());
		}
		return result;
	}
	
	public List<HeadendElement> getHeadendElements() throws Exception {
		return parseAndCollectRows("HEADEND", HeadendElement.class, new EPGElementNotNullFilter<HeadendElement>());
	}
	
	public List<LineupElement> getLineupElements() throws Exception {
		return parseAndCollectRows("LINEUP", LineupElement.class, new EPGElementNotNullFilter<LineupElement>());
	}
	
	public List<StationElement> getStationElements() throws Exception {
		return parseAndCollectRows("STATION", StationElement.class, new EPGElementNotNullFilter<StationElement>());
	}
	
	public List<ScheduleElement> getScheduleElements() throws Exception {
		return parseAndCollectRows("SCHEDULE", ScheduleElement.class, new EPGElementNotNullFilter<ScheduleElement>());
	}
	
	public List<ProgramElement> getProgramElements() throws Exception {
		return parseAndCollectRows("PROGRAM", ProgramElement.class, new EPGElementNotNullFilter<ProgramElement>());
	}
	
	/**
	 * A fresh collector per call means the list holds only this pass's rows, in file order; if the
	 * section is absent the list is empty.
	 */
	public <T extends IEPGElement<?>> List<T> parseAndCollectRows(String tag, Class<T> resultClass, IEPGElementFilter<T> filter) throws Exception {
		EPGElementCollectorListener<T> resultCollectorListener = new EPGElementCollectorListener<T>();
		parseRows(tag, resultClass, filter, resultCollectorListener);
		return resultCollectorListener.getResult();
	}
	
	/**
	 * The JAXB context is built on each call for resultClass. The listener is called
	 * synchronously, in document order, before the next row is read.
	 */
	public <T extends IEPGElement<?>> void parseRows(String tag, Class<T> resultClass, IEPGElementFilter<T> filter, IEPGElementListener<T> listener) throws Exception {
		FileInputStream fileInputStream = null;
		XMLStreamReader xmlStreamReader = null;
		
		try {
			Unmarshaller unmarshaller = JAXBContext.newInstance(resultClass).createUnmarshaller();
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// Stops the stream reader from resolving external entities declared in the document.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

			fileInputStream = new FileInputStream(new File(filePath));
			xmlStreamReader = factory.createXMLStreamReader(fileInputStream);
			// Matches the first start element with this local name anywhere in the file; if there
			// is none, the listener is never called and the method returns normally.
			if (findNextTag(xmlStreamReader, tag)) {
				// Rows are read until the closing tag or until a start element not named row
				// appears. An unmarshalled row leaves the reader on the token after it, which is
				// already the next row when no white space stands between them.
				while ((xmlStreamReader.isStartElement() && "row".equals(xmlStreamReader.getLocalName()))
						|| findNextTag(xmlStreamReader, "row", tag)) {
					// Unmarshalling by declared type binds the row's subtree to resultClass and
					// consumes it, whatever the root element's name.
					JAXBElement<T> row = unmarshaller.unmarshal(xmlStreamReader, resultClass);
					// The filter sees the bound value, so a rejected row is dropped without any
					// log entry.
					if (row != null && filter.filter(row.getValue())) {
						listener.listen(row.getValue());
					}
				}
			}
		} catch (Exception e) {
			log.error("Could not unmarshall element "+tag+" into class "+resultClass.getName(), e);
			// The exception is logged and then rethrown, so callers still see the failure after
			// the finally block closes the resources.
			throw e;
		}finally {
			// Closing the reader does not close its underlying input, so the stream is closed
			// explicitly; separate try blocks let one close run even if the other fails.
			try {
				if(fileInputStream != null) 
					fileInputStream.close();
			} catch(IOException ioe) {
				log.error(ioe);
			}
			try {
				if(xmlStreamReader != null) 
					xmlStreamReader.close();
			} catch(XMLStreamException xse) {
				log.error(xse);
			}
		}
	}
	
	/**
	 * this function read XMLStreamReader stream and return true if token is found otherwise false
	 */
	private static boolean findNextTag(XMLStreamReader reader, String tag) throws XMLStreamException {
		while(reader.hasNext()) {
			// Advancing before the test means the current event is never matched: if the reader
			// already sits on a matching start tag, the next one is found.
			reader.next();
			
			if (reader.isStartElement()) {
				String name = reader.getLocalName();
				if (name.equals(tag)) 
					return true;
			}
		}
		
		// Reached only when the document ends without a match.
		return false;
	}
	
	/**
	 * this function read XMLStreamReader stream and return true if start token is found and will return false if stop token is found
	 */
	private static boolean findNextTag(XMLStreamReader reader, String tag, String stopEndTag) throws XMLStreamException {
		while(reader.hasNext()) {
			// Text and comment events fall through and the loop goes on. For example, after the
			// last row the reader sits on white space, next() reaches the section's closing tag,
			// and the method returns false.
			reader.next();
			
			if (reader.isStartElement()) {
				String name = reader.getLocalName();
				if (name.equals(tag)) 
					return true;
				else
					return false;
			}else if (reader.isEndElement()) {
				// End tags other than stopEndTag, such as the closing tag of an enclosing element,
				// are skipped.
				String name = reader.getLocalName();
				if (name.equals(stopEndTag)) 
					return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the full path given to the constructor.
	 */
	public String getFileName() {
		return filePath;
	}

	/**
	 * A schema violation surfaces as a SAXException, and a missing file as a
	 * FileNotFoundException.
	 */
	public void validate() throws SAXException, FileNotFoundException, IOException {
		BufferedInputStream bis = null;
		try {
			Validator validator = getSchema().newValidator();
			// An empty value allows no protocol for fetching external DTDs during validation.
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			
			bis = new BufferedInputStream(new FileInputStream(new File(filePath)));
			Source source = new StreamSource(bis);
			validator.validate(source);
		} finally {
			try {
				if(bis != null) 
					bis.close();
			} catch(IOException ioe) {
				log.error(ioe);
			}
		}
	}
	
	/**
	 * The first check avoids locking once the schema is loaded. The second check, inside the lock,
	 * makes sure only one caller builds it. The lock is the EpgDataDownloadJob class object, which
	 * is shared with any other code that synchronizes on that class.
	 */
	private static Schema getSchema() throws SAXException {
		if (schema != null) 
			return schema;
		
		synchronized (EpgDataDownloadJob.class) {
			if (schema == null) {
				// The path joins the two config values with the platform separator, so directory d
				// and name n give d/n on Unix. If newSchema throws, schema stays null and a later
				// call tries again.
				schema = factory.newSchema(new File(ConfigReader.getConfigProperty("EPG_ORACLE_DIR")+File.separatorChar+ConfigReader.getConfigProperty("EPG_XML_SCHEMA_DOC_NAME")));
			}
			return schema;
		}
	}
}

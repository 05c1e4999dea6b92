/*
 * Parses an OSM XML file from the root of external storage with a SAX reader, feeding each parse
 * event to the RawOSMXmlHandler given at construction. The dispatcher takes this runner from its
 * queue and calls start(). Any I/O, parse or parser-setup error ends the run through the handler's
 * onFailure.
 */
package de.rallenia.androidutils.geodata.retriever.osm;

import android.os.Environment;

import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverRunner;
import de.rallenia.androidutils.geodata.retriever.osm.xml.RawOSMXmlHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * parses a local file
 * 
 */
public class OsmFileRetrieverRunner extends GeodataRetrieverRunner {
	/**
	 * Resolved against the external storage root in run(); a missing file makes the
	 * FileInputStream throw FileNotFoundException, which is an IOException, so the request fails.
	 */
	public static final String FILENAME = "pois.osm";
	private RawOSMXmlHandler handler;
	
	/**
	 * creates new OSM file parser
	 * 
	 * @param rawOSMXmlHandler		current XML handler
	 */
	public OsmFileRetrieverRunner(RawOSMXmlHandler rawOSMXmlHandler) {
		handler = rawOSMXmlHandler;
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		try {

			File inputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), FILENAME);
			// A new parser is built for each run, so runners never share reader state.
			SAXParser sxp = SAXParserFactory.newInstance().newSAXParser();
			XMLReader xr = sxp.getXMLReader();
			//do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        xr.setContentHandler(handler);
	        // try-with-resources closes the stream whether parse returns or throws, and does so
	        // before the outer catch runs.
	        try (FileInputStream fis = new FileInputStream(inputFile)) {
	        	InputSource inputSource = new InputSource(fis);
	        	xr.parse(inputSource);
	        }
			
		} catch (IOException ioe) {
			// Errors end the run after printing the trace and telling the listener through the
			// handler.
			ioe.printStackTrace();
			handler.onFailure();
		} catch (SAXException se) {
			se.printStackTrace();
			handler.onFailure();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			handler.onFailure();
		}
	}
}

/*
 * Fetches OSM XML from an XAPI server and SAX-parses the response into the RawOSMXmlHandler. The
 * request URL is the fixed prefix followed by the element type ("*", "node" or "way") and the
 * filter string given at construction. Errors from URL building, the connection, parsing or parser
 * setup end the run through the handler's onFailure.
 */
package de.rallenia.androidutils.geodata.retriever.osm;

import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverRunner;
import de.rallenia.androidutils.geodata.retriever.osm.xml.RawOSMXmlHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * parses a remote adress
 * 
 */
public class XAPIRetrieverRunner extends GeodataRetrieverRunner {
	
	private final static String XAPIPREFIX = "http://geodata.example/overpass/xapi?";

	private String type;
	private String filterString;
	private RawOSMXmlHandler handler;
	
	public XAPIRetrieverRunner(String type, String filterString, RawOSMXmlHandler handler) {
		this.type = type;
		this.filterString = filterString;
		this.handler = handler;
	}

	@Override
	public void run() {
		// MalformedURLException is a subclass of IOException, so its catch must come first for the
		// code to compile.
		try {
			//create new reader
			String reqUrl = XAPIPREFIX;
			// Plain concatenation with no separator or encoding, so filterString must already be
			// in query form.
			reqUrl += type;
			reqUrl += filterString;
			URL url = new URL(reqUrl);
			URLConnection urlcon=url.openConnection();
			urlcon.setDoOutput(false);
			urlcon.setDoInput(true);
			urlcon.setRequestProperty("Content-Type", "application/xml");
			SAXParser sxp = SAXParserFactory.newInstance().newSAXParser();
			XMLReader xr = sxp.getXMLReader();
			//do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(handler);
			// getInputStream sends the request, and try-with-resources closes the stream whether
			// parsing succeeds or throws.
			try (InputStream is = urlcon.getInputStream()) {
				xr.parse(new InputSource(is));
			}

		} catch (MalformedURLException mfue) {
			// Errors end the run after printing the trace and telling the listener through the
			// handler.
			mfue.printStackTrace();
			handler.onFailure();
		} catch (IOException ioe) {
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

/*
 * Sends a WFS request to a fixed endpoint and streams the response through a SAX parser into the
 * given handler. The request text is written first and the response is read only after the output
 * stream is closed.
 */
package de.rallenia.androidutils.geodata.retriever.wfs;

import android.util.Log;

import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverRunner;
import de.rallenia.androidutils.geodata.retriever.wfs.xml.WFSXmlHandler;

import java.io.DataOutputStream;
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

public class WFSRetrieverRunner extends GeodataRetrieverRunner {

	private static final String WFSPREFIX = "http://wfs.example:4711/geoserver/wfs";

	static final String TAG = WFSRetrieverRunner.class.getSimpleName();

	private WFSGetFeatureRequest request;
	private WFSXmlHandler handler;

	public WFSRetrieverRunner(WFSGetFeatureRequest request, WFSXmlHandler handler) {
		this.request = request;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			Log.i(TAG, "Sending WFS request: " + request.toString());

			// Turning on output makes an HTTP connection send a POST.
			URL url = new URL(WFSPREFIX);
			URLConnection urlcon = url.openConnection();
			urlcon.setDoOutput(true);
			urlcon.setDoInput(true);
			urlcon.setRequestProperty("Content-Type", "application/xml");
			// The body must be fully written and closed before getInputStream, which sends the
			// request and waits for the reply.
			try (DataOutputStream os = new DataOutputStream(urlcon.getOutputStream())) {
				os.writeBytes(request.toString());
				os.flush();
			}

			SAXParser sxp = SAXParserFactory.newInstance().newSAXParser();
			XMLReader xr = sxp.getXMLReader();
			// do not resolve external entities from the server response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// WFSXmlHandler keys values by localName, which only a namespace-aware parser fills
			xr.setFeature("http://xml.org/sax/features/namespaces", true);
			xr.setContentHandler(handler);
			// The handler gets parse events as they arrive, so it may have seen part of a response
			// before a failure.
			try (InputStream is = urlcon.getInputStream()) {
				xr.parse(new InputSource(is));
			}

		} catch (MalformedURLException mfue) {
			// Each checked failure calls onFailure once. Runtime exceptions are not caught and end
			// the run without calling it.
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

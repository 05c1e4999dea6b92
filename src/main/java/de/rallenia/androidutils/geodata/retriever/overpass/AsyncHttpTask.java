/*
 * Background task that sends an Overpass query over HTTP GET and parses the PBF answer into
 * routable points. doInBackground reads only the first Parameters object and builds the request
 * URI. It streams the response body into an OsmParser that was given the callback and request id,
 * then returns the parser's node list. On any exception it reports a null container to the
 * callback; the connection manager is shut down in every case.
 */
package de.rallenia.androidutils.geodata.retriever.overpass;

import android.os.AsyncTask;
import android.util.Log;

import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.OsmParser;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.RoutableOverpassPoint;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttpTask extends AsyncTask<AsyncHttpTask.Parameters, Void, ArrayList<RoutableOverpassPoint>> {
	public final boolean useOffisServer = true;
	public final boolean usePbfFormat = true;

	@Override
	protected final ArrayList<RoutableOverpassPoint> doInBackground(Parameters... params) {
		// Returned unchanged when any step throws, so a failure gives an empty list rather than
		// null; the callback then gets a null container.
		ArrayList<RoutableOverpassPoint> answer = new ArrayList<>();

		GeodataRetrieverCallback callback = params[0].callback;
		int reqId = params[0].reqId;

		HttpClient client = new DefaultHttpClient();
		try {
			// The multi-argument URI constructor quotes characters not allowed in a URI, so the
			// raw query text can be passed after "data=".
			URI uri = new URI("http", "overpass-server.example", "/overpass/interpreter_pbf", "data=" + params[0].query, null);

			HttpGet httpGet = new HttpGet(uri);
			HttpResponse resp = client.execute(httpGet);
			System.out.println(resp.getStatusLine().toString());
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.d(getClass().getName(), "HTTP error, invalid server status code: " + resp.getStatusLine());
			}
			InputStream is = resp.getEntity().getContent();

			OsmParser parser = new OsmParser(callback, reqId);
			parser.parsePbf(is);

			answer = parser.getNodeList();

			// Releases the rest of the response body once the parser is done with the stream.
			resp.getEntity().consumeContent();
		} catch (Exception e) {
			e.printStackTrace();
			callback.onRawGeoDataRetrieved(reqId, null);
		} finally {
			// Closes the connection, also when the answer was not read to its end.
			client.getConnectionManager().shutdown();
		}

		return answer;
	}

	// Simple args container
	public static class Parameters {
		public String query;
		public GeodataRetrieverCallback callback;
		public int reqId;
	}
}

package stubs;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the outside HTTP servers the library talks to (Overpass, XAPI, WFS/GeoServer, MapQuest
 * XAPI), all answering from the made-up area in stubs/area.osm (see OsmArea). stubs/hosts maps their
 * host names to 127.0.0.1. Listens on 127.0.0.1:80 and 127.0.0.1:4711.
 *
 * Tests call start(); alone it runs with main() (see README.md).
 */
public final class StubServer {

	private static boolean started = false;

	/**
	 * Starts the servers once per JVM. A port already in use means another JVM (another test run)
	 * already serves the stand-in there, so that port counts as running.
	 */
	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		// The Overpass, MapQuest XAPI and XAPI services share this one server and are told apart
		// only by path, so the requested host name is ignored, although the real services are
		// separate hosts.
		serve(80, web -> {
			web.createContext("/overpass/interpreter_pbf", new OverpassHandler());
			web.createContext(MapQuestXapiHandler.PATH, new MapQuestXapiHandler());
			web.createContext(XapiHandler.PATH, new XapiHandler());
		});
		serve(4711, wfs -> {
			wfs.createContext(WfsHandler.PATH, new WfsHandler());
		});
		started = true;
	}

	private static void serve(int port, Consumer<HttpServer> handlers) throws IOException {
		HttpServer server = open(port);
		if (server != null) {
			handlers.accept(server);
			server.start();
		}
	}

	private static HttpServer open(int port) throws IOException {
		try {
			// the public port is a RequestLineFront that takes XAPI's raw [ ] | on to the HttpServer behind it
			ServerSocket front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			RequestLineFront.start(front, server.getAddress());
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server-" + port);
				t.setDaemon(true);
				return t;
			}));
			return server;
		} catch (BindException e) {
			return null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in servers on 127.0.0.1:80 and 127.0.0.1:4711 (data: " + OsmArea.FILE + ")");
	}
}

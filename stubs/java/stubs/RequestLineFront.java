package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Part of the stand-in server (StubServer), for the XAPI clients: they send [ ] | raw in the request
 * target, as real web servers take it, but the JDK's HttpServer answers 400 to a target that is not
 * a legal java.net.URI. This front takes the connections on the public port, percent-encodes such
 * characters in the request line, asks for the connection to be closed after the answer, and passes
 * the bytes on to the HttpServer behind it and back.
 */
final class RequestLineFront {

	private static final String UNSAFE = "[]|{}^`\\\"<>";

	private interface Job {
		void run() throws IOException;
	}

	static void start(final ServerSocket front, final InetSocketAddress backend) {
		daemon("stub-server-front-" + front.getLocalPort(), () -> {
			while (true) {
				final Socket client = front.accept();
				daemon("stub-server-front", () -> pass(client, backend));
			}
		});
	}

	private static void pass(final Socket client, InetSocketAddress backend) throws IOException {
		final Socket server = new Socket(backend.getAddress(), backend.getPort());
		try {
			final InputStream in = client.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1 && b != '\n') {
				line.write(b);
			}
			StringBuilder quoted = new StringBuilder();
			for (char c : line.toString("ISO-8859-1").toCharArray()) {
				quoted.append(UNSAFE.indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
			}
			final OutputStream out = server.getOutputStream();
			// Adding Connection: close lets each connection carry just one request, unlike a real
			// HTTP/1.1 web server, which keeps the connection open for further requests by
			// default.
			out.write((quoted + "\nConnection: close\r\n").getBytes("ISO-8859-1"));
			daemon("stub-server-front", () -> in.transferTo(out));
			server.getInputStream().transferTo(client.getOutputStream());
		} finally {
			server.close();
			client.close();
		}
	}

	private static void daemon(String name, final Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (IOException e) {
				// the connection ended
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}
}

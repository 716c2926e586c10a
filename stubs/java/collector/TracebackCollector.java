// Stand-in for the traceback collection server (the ad-event tracking SDK's upload service, not in the repo): a JDK HTTP
// server on 127.0.0.1 that keeps each event the SDK posts to /events (gzip bodies unpacked, CRC32 signature checked),
// answers /ping, and answers /ad_actions with the ad actions the run gives it. Its address goes to the system property
// traceback.baseUrl, which com.dralatec.traceback.integration.Config reads.
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class TracebackCollector {
	private final HttpServer server;
	private final List<JSONObject> events = new ArrayList<JSONObject>();
	private volatile boolean down;
	private volatile String adActions = "{\"ad_actions\":[]}";
	private volatile int pings;
	private volatile int refused;

	private TracebackCollector() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("traceback.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static TracebackCollector start() {
		try {
			return new TracebackCollector();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/** While down, every request is answered 503. */
	public void setDown(boolean down) {
		this.down = down;
	}

	public void setAdActions(String json) {
		adActions = json;
	}

	public int pings() {
		return pings;
	}

	/** Requests answered 503 while down. */
	public int refused() {
		return refused;
	}

	/** The events posted so far under this name ("event" key). */
	public List<JSONObject> events(String name) {
		List<JSONObject> named = new ArrayList<JSONObject>();
		synchronized (events) {
			for (JSONObject event : events) if (name.equals(event.optString("event"))) named.add(event);
		}
		return named;
	}

	/** Waits up to 10 s until count events of this name have been posted; returns those posted by then. */
	public List<JSONObject> await(String name, int count) throws InterruptedException {
		for (int i = 0; i < 100 && events(name).size() < count; i++) Thread.sleep(100);
		return events(name);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String answer = "{}";
		int code = 200;
		if (down) {
			code = 503;
			refused++;
		} else if (path.endsWith("/events")) {
			InputStream in = exchange.getRequestBody();
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
			code = keep(new String(readAll(in), StandardCharsets.UTF_8)) ? 200 : 400;
		} else if (path.endsWith("/ping")) {
			pings++;
		} else if (path.endsWith("/ad_actions")) {
			answer = adActions;
		} else {
			code = 404;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// Keeps a posted event if its signature holds: "cs" is the CRC32 (hex) of the JSON before it was appended
	private boolean keep(String body) {
		int at = body.lastIndexOf(",\"cs\":\"");
		if (at < 0) return false;
		CRC32 crc = new CRC32();
		crc.update((body.substring(0, at) + "}").getBytes(StandardCharsets.UTF_8));
		try {
			JSONObject event = new JSONObject(body);
			if (!Long.toHexString(crc.getValue()).equals(event.optString("cs"))) return false;
			synchronized (events) {
				events.add(event);
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}

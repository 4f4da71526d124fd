/*
 * Stand-in for the app maker's update server (a host that can't be had here): a small HTTP server
 * on loopback that serves the version file the settings tab's update check reads
 * (/rsq/appsystem/version.json, {"version": n}) with the version it is given.
 *
 * Run: java standin.cloud.VersionServer [port] [version]   (defaults: 223, 10003)
 */
package standin.cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer implements Closeable {

	/** The newest version the server offers; the app offers the download when it is above its own. */
	public volatile int version;
	final HttpServer http;

	public VersionServer(int port, int version) throws IOException {
		this.version = version;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/rsq/appsystem/version.json", exchange -> {
			byte[] body = ("{\"version\":" + this.version + "}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		http.start();
	}

	@Override
	public void close() { http.stop(0); }

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 223;
		new VersionServer(port, args.length > 1 ? Integer.parseInt(args[1]) : 10003);
		System.out.println("[update] stand-in serving http://127.0.0.1:" + port + "/rsq/appsystem/version.json");
	}
}

package standin.firmware;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stands in for the camera firmware server (an outside HTTP server) that the firmware screen asks
 * for the newest version: GET /firmware/{current version}/{country} answers with the newest
 * version given at start, where to download it, or errcode 333 when no version was given.
 */
public class FirmwareServer implements AutoCloseable {

	private final HttpServer server;

	public FirmwareServer(int port, String newest) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/firmware/", ex -> {
			String[] p = ex.getRequestURI().getPath().split("/");
			String json = newest == null || p.length < 3 ? "{\"ret\":1,\"errcode\":333}"
					: "{\"ret\":0,\"name\":\"" + newest + "\",\"download_file\":\"firmware/" + newest
							+ ".bin\",\"download_server\":\"127.0.0.1:" + port + "\",\"from\":\"" + p[2] + "\"}";
			byte[] b = json.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Args: port (808, as the app asks) and the newest version. */
	public static void main(String[] args) throws Exception {
		new FirmwareServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("firmware stand-in on 127.0.0.1:" + args[0]);
	}
}

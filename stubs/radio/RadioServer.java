/*
 * Stand-in for the station's Icecast and Shoutcast servers and its stream-list service, listening
 * on this machine only. Run with the JDK alone:
 *     java stubs/radio/RadioServer.java [PORT [TITLE...]]
 * (port 18080, as the app's `link` asset names, and two titles by default). It serves an icecast
 * mount /live (MP3 128 kbps, 44100 Hz) with its status page /status.xsl, a shoutcast1 stream at /
 * (MP3 48 kbps) with its /7.html, and /streams.json listing both and an inactive AAC mount that it
 * does not run. Each stream sends silence paced at its bitrate and, to a client that asks for it,
 * ICY metadata whose StreamTitle goes through the titles, ten seconds each; the status pages count
 * the clients connected to each stream.
 */
package radio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RadioServer {
	private final int port;
	private final String[] titles;
	private final Mount icecast = new Mount(128);
	private final Mount shoutcast = new Mount(48);

	private static class Mount {
		final int bitrate;
		final AtomicInteger listeners = new AtomicInteger();
		final AtomicInteger peak = new AtomicInteger();

		Mount(int bitrate) {
			this.bitrate = bitrate;
		}
	}

	private RadioServer(int port, String[] titles) {
		this.port = port;
		this.titles = titles;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		String[] titles = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length)
				: new String[] { "Первый исполнитель - Песня", "Second Artist - Song" };
		start(port, titles);
		System.out.println("Stream server on http://localhost:" + port + "/streams.json");
	}

	public static HttpServer start(int port, String... titles) throws IOException {
		final RadioServer radio = new RadioServer(port, titles);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", radio::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		switch (exchange.getRequestURI().getPath()) {
			case "/live":
				stream(exchange, icecast);
				break;
			case "/":
				stream(exchange, shoutcast);
				break;
			case "/status.xsl":
				send(exchange, "text/html", "<html><body><table><tr><td>Listeners: " + icecast.listeners
						+ "</td><td>Peak Listeners: " + icecast.peak + "</td></tr></table></body></html>");
				break;
			case "/7.html":
				send(exchange, "text/html", "<html><body>" + shoutcast.listeners + ",1," + shoutcast.peak + ",100,"
						+ shoutcast.listeners + "," + shoutcast.bitrate + "," + title() + "</body></html>");
				break;
			case "/streams.json":
				send(exchange, "application/json", "{\"objects\":["
						+ entry(true, "/live", "icecast", "MP3", icecast.bitrate, ",\"samplerate\":44100") + ","
						+ entry(true, "/", "shoutcast1", "MP3", shoutcast.bitrate, "") + ","
						+ entry(false, "/aac", "icecast", "AAC", 64, ",\"samplerate\":44100") + "]}");
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
		}
	}

	private String entry(boolean active, String mount, String type, String format, int bitrate, String more) {
		return "{\"host\":\"localhost\",\"port\":" + port + ",\"active\":" + active + ",\"mount_point\":\"" + mount
				+ "\",\"s_type\":\"" + type + "\",\"s_format\":\"" + format + "\",\"bitrate\":" + bitrate + more + "}";
	}

	private String title() {
		return titles[(int) (System.currentTimeMillis() / 10000 % titles.length)];
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Sends a quarter second of silence at a time; with metadata asked for, a metadata block follows
	 * each, holding the title when it has changed and empty otherwise.
	 */
	private void stream(HttpExchange exchange, Mount mount) {
		boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
		int metaint = mount.bitrate * 1000 / 8 / 4;
		mount.peak.accumulateAndGet(mount.listeners.incrementAndGet(), Math::max);
		byte[] silence = new byte[metaint];
		String sent = "";
		try (OutputStream out = exchange.getResponseBody()) {
			exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
			if (metadata)
				exchange.getResponseHeaders().add("icy-metaint", String.valueOf(metaint));
			exchange.sendResponseHeaders(200, 0);
			while (true) {
				out.write(silence);
				if (metadata) {
					String title = title();
					byte[] block = title.equals(sent) ? new byte[0]
							: ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
					sent = title;
					int length = (block.length + 15) / 16;
					out.write(length);
					out.write(Arrays.copyOf(block, length * 16));
				}
				out.flush();
				Thread.sleep(250);
			}
		} catch (IOException | InterruptedException gone) {
			// The client has left.
		} finally {
			mount.listeners.decrementAndGet();
		}
	}
}

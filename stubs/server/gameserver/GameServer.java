package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in game server (not the real one): a plain HTTP server on 127.0.0.1 that answers the app's
 * POST /?controller=api&task=execApi&api=<name> from a League held in memory (see Api for the
 * endpoints). Point the app at it with the system property api.url = url().
 * Run on its own: GameServer [port] (prints its URL).
 */
public class GameServer {
	/** The Play Games player of the first team's account, unless the system property player.id names another one. */
	public static final String DEFAULT_PLAYER_ID = "100000000000000000042";

	public final League league;
	private final HttpServer http;
	private final Api api;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	/** A server with a fresh league on port (0: any free port). */
	public GameServer(int port) throws IOException {
		this(port, new League(System.getProperty("player.id", DEFAULT_PLAYER_ID), gpSecret()));
	}

	public GameServer(int port, League league) throws IOException {
		this.league = league;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		api = new Api(league, url());
		http.createContext("/", this::handle);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}

	/** The text the app hashes with the player id into gpSignature: its string resource gpsignature. */
	static String gpSecret() {
		try (Stream<Path> files = Files.list(Path.of("src/main/res/values"))) {
			Pattern p = Pattern.compile("name=\"gpsignature\"[^>]*>([^<]*)<");
			for (Path f : (Iterable<Path>) files::iterator) {
				Matcher m = p.matcher(Files.readString(f));
				if (m.find()) return m.group(1);
			}
		} catch (IOException e) {
			// no resources here: an empty secret
		}
		return "";
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		if (ex.getRequestMethod().equals("GET")) { // images and pages the answers link to
			send(ex, 200, "image/png", League.png(League.RGB[Math.floorMod(query.hashCode(), League.RGB.length)], 0xffffff));
			return;
		}
		Map<String, String> params = new HashMap<>();
		Map<?, ?> body = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
		if (body != null) body.forEach((k, v) -> params.put(String.valueOf(k), v == null ? "" : String.valueOf(v)));
		Api.Answer a;
		synchronized (league) {
			try {
				a = api.call(query.getOrDefault("api", ""), params);
			} catch (RuntimeException e) {
				e.printStackTrace();
				a = Api.code(500);
			}
		}
		send(ex, a.code, "application/json; charset=utf-8", gson.toJson(a.body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

// Stand-in for the app's backend servers, for local runs and tests: one HTTP server on the loopback for every service the app calls.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static stubserver.Api.empty;
import static stubserver.Api.num;
import static stubserver.Data.a;
import static stubserver.Data.d;
import static stubserver.Data.o;
import static stubserver.Data.s;

/**
 * Paths: the main API at the root or under /api (/searchpg, /api/mypg/...; the JDK server refuses paths that
 * begin with "//", so callers that double the slash need the /api form), uploads under /post, sign-in under /sso, and
 * /lbs, /ac, /pgcasa, /routing, /img (placeholder pictures), /shinystat, /pusho, /geoadv. GET /shinystat/_hits and GET /pusho/_devices
 * read back what was recorded.
 */
public final class StubServer {

	public static final int DEFAULT_PORT = 18765;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static HttpServer server;
	private static Data data;
	private static Api api;
	private static final List<Map<String, String>> hits = new ArrayList<>();
	private static final JsonArray devices = new JsonArray();

	private StubServer() {
	}

	public static int port() {
		return Integer.getInteger("stub.port", DEFAULT_PORT);
	}

	/** Starts the server once; a stub already listening on the port (another class loader's) counts as started. */
	public static synchronized void start() {
		if (server != null) return;
		try {
			data = Data.load();
			api = new Api(data);
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (BindException e) {
			if (!running()) throw new IllegalStateException("Port " + port() + " is taken", e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean running() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/_ping").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			return "stubserver".equals(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return false;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Stub server on http://127.0.0.1:" + port());
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Map<String, String> p = new LinkedHashMap<>();
			List<String> files = new ArrayList<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = read(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
			String text = new String(body, StandardCharsets.UTF_8);
			JsonObject json = null;
			if (type.startsWith("application/x-www-form-urlencoded")) {
				form(text, p);
			} else if (type.startsWith("multipart/")) {
				multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), p, files);
			} else if (text.trim().startsWith("{")) {
				json = new JsonParser().parse(text).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : json.entrySet()) {
					if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
				}
			}
			Object out = route(path, p, files, json, ex.getRequestHeaders());
			if (out == null) {
				send(ex, 404, "text/plain", "Not found: " + path);
			} else if (out instanceof byte[]) {
				send(ex, 200, "image/png", (byte[]) out);
			} else {
				send(ex, 200, out instanceof String ? "text/plain" : "application/json", out instanceof String ? (String) out : GSON.toJson(out));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e));
			} catch (Exception ignored) {
				// the client went away
			}
		} finally {
			ex.close();
		}
	}

	private static Object route(String path, Map<String, String> p, List<String> files, JsonObject json, Headers h) throws java.io.IOException {
		String[] seg = path.substring(1).split("/");
		switch (seg[0]) {
			case "_ping": return "stubserver";
			case "shinystat":
				synchronized (hits) {
					if (path.equals("/shinystat/_hits")) return GSON.toJsonTree(hits);
					hits.add(p);
				}
				return "OK";
			case "pusho": return pusho(path, p, json);
			case "geoadv": return path.equals("/geoadv/zone/search") ? zone(p) : null;
			case "lbs": return lbs(p);
			case "ac": return what(p);
			case "pgcasa": return pgcasa(p);
			case "routing": return routing(p);
			case "img": return seg.length < 2 ? null : picture(seg[1]);
			case "sso":
				if (path.equals("/sso/oauth/oauth_auto")) return login(p, h);
				return path.equals("/sso/oauth/oauth_registration/SocialNetwork") ? register(p, h) : null;
			case "post": return seg.length < 2 ? null : api.call(path.substring("/post/".length()), p, files);
			case "": return null;
			default: return api.call(path.substring(1).replaceFirst("^(api/)+", ""), p, files);
		}
	}

	// ---- sign-in (SsoJsonResponse)

	private static JsonObject sso(String token, String error, String message) {
		return o("accessToken", token, "auth_result", error == null ? "OK" : "KO", "message", message, "SSOE", error);
	}

	private static JsonObject social(Headers h) {
		String token = h.getFirst("oauth_social_token"), system = h.getFirst("oauth_social_system");
		for (JsonObject u : data.users) {
			JsonObject links = u.getAsJsonObject("social");
			if (token != null && system != null && links != null && token.equals(s(links, system.toLowerCase(Locale.ROOT)))) return u;
		}
		return null;
	}

	private static JsonObject login(Map<String, String> p, Headers h) {
		synchronized (api) {
			JsonObject user;
			if (!empty(h.getFirst("oauth_social_token"))) {
				user = social(h);
				if (user == null) return sso(null, "SSOE_4", "Account social non collegato");
			} else {
				if (empty(p.get("auth_username")) || empty(p.get("auth_password"))) return sso(null, "SSOE_2", "Utente e password obbligatori");
				user = data.userByName(p.get("auth_username").trim());
				if (user == null || !s(user, "password").equals(p.get("auth_password"))) return sso(null, "SSOE_1", "Utente o password errati");
			}
			return sso(data.login(user), null, "Accesso effettuato");
		}
	}

	private static JsonObject register(Map<String, String> p, Headers h) {
		synchronized (api) {
			String email = p.get("auth_property_email"), password = p.get("auth_password");
			String first = p.get("auth_property_firstName"), last = p.get("auth_property_lastName");
			if (empty(email) || empty(password) || empty(first) || empty(last) || !email.contains("@")) {
				return sso(null, "SSOE_2", "Dati obbligatori mancanti o non validi");
			}
			if (!empty(p.get("auth_property_birthday")) && !p.get("auth_property_birthday").matches("\\d{2}/\\d{2}/\\d{4}")) {
				return sso(null, "SSOE_2", "Data di nascita non valida");
			}
			if (data.userByName(email) != null) return sso(null, "SSOE_3", "Email già registrata");
			if (password.length() < 6) return sso(null, "SSOE_5", "Password troppo corta");
			String system = String.valueOf(h.getFirst("oauth_social_system")).toLowerCase(Locale.ROOT);
			JsonObject u = o("id", data.nextId("u"), "username", email, "email", email, "password", password, "firstname", first, "lastname", last,
					"city", p.get("auth_property_city"), "province", p.get("auth_property_province"), "favourites", new JsonArray(),
					"social", o(system, h.getFirst("oauth_social_token")));
			data.users.add(u);
			return sso(data.login(u), null, "Registrazione completata");
		}
	}

	// ---- autocomplete, home services, routing, zones, push

	private static JsonObject position(double lat, double lon, String loc, String prov, String toponym, int level) {
		return o("lon", lon, "lat", lat, "loc", loc, "prov", prov, "toponym", toponym, "t", level);
	}

	private static JsonObject lbs(Map<String, String> p) {
		JsonObject out = new JsonObject();
		if (p.containsKey("com")) {
			JsonArray a = new JsonArray();
			for (JsonObject c : data.cities) {
				if (s(c, "name").toLowerCase(Locale.ITALIAN).startsWith(p.get("com").trim().toLowerCase(Locale.ITALIAN))) {
					a.add(position(d(c, "lat"), d(c, "lon"), s(c, "name"), s(c, "prov"), null, 4));
				}
			}
			out.add(p.get("com"), a);
		}
		String dv = p.get("dv");
		if (dv == null) return out;
		String q = dv.trim().toLowerCase(Locale.ITALIAN);
		String[] parts = q.split("\\s*,\\s*", 2);
		String street = parts[0].replaceAll("\\s+\\d+\\w*$", ""), civic = parts[0].substring(street.length()).trim();
		String town = parts.length > 1 ? parts[1].replaceAll("\\s*\\(.*", "") : "";
		List<JsonObject> found = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		for (JsonObject c : data.cities) {
			if (parts.length == 1 && s(c, "name").toLowerCase(Locale.ITALIAN).startsWith(q)) {
				found.add(position(d(c, "lat"), d(c, "lon"), s(c, "name"), s(c, "prov"), null, 4));
			}
		}
		for (JsonObject b : data.businesses) {
			String st = Data.street(b);
			if (street.length() >= 2 && st.toLowerCase(Locale.ITALIAN).contains(street) && s(b, "city").toLowerCase(Locale.ITALIAN).startsWith(town)
					&& seen.add(st + "/" + s(b, "city") + "/" + s(b, "prov"))) {
				found.add(position(d(b, "lat"), d(b, "lon"), s(b, "city"), s(b, "prov"), civic.isEmpty() ? st : st + " " + civic, 6));
			}
		}
		Double lat = num(p.get("loclat")), lon = num(p.get("loclon"));
		if (lat != null && lon != null) found.sort(Comparator.comparingDouble(o -> Data.distance(lat, lon, d(o, "lat"), d(o, "lon"))));
		JsonArray a = new JsonArray();
		for (JsonObject o : found.subList(0, Math.min(10, found.size()))) a.add(o);
		out.add(dv, a);
		out.add(q, a);
		return out;
	}

	private static JsonObject what(Map<String, String> p) {
		String q = String.valueOf(p.get("q")).trim().toLowerCase(Locale.ITALIAN);
		Map<String, JsonObject> found = new LinkedHashMap<>();
		String digits = q.replaceAll("[\\s+./-]", "");
		for (JsonObject b : data.businesses) {
			List<String> words = new ArrayList<>();
			words.add(s(b, "cat"));
			words.addAll(Data.strings(b, "kw"));
			words.add(s(b, "name"));
			for (String w : words) if (q.length() >= 2 && w.toLowerCase(Locale.ITALIAN).contains(q)) found.putIfAbsent(w, o("res", w));
			for (String t : Data.strings(b, "tel")) {
				if (digits.matches("\\d{3,}") && t.replaceAll("\\D", "").startsWith(digits)) found.put(t, o("tel", t, "rgs", s(b, "name")));
			}
		}
		return o("results", a(new ArrayList<>(found.values()).subList(0, Math.min(10, found.size())).toArray()));
	}

	private static JsonObject pgcasa(Map<String, String> p) {
		String asked = p.containsKey("category") ? p.get("category") : p.get("categoryid");
		for (JsonObject c : data.options) {
			if (asked != null && c.has("pgcasa") && (asked.equalsIgnoreCase(s(c, "id")) || asked.equalsIgnoreCase(s(c, "label")))) {
				return o("status", "ok", "insegna", s(c, "label") + " a domicilio", "preventivo", Data.LISTINGS + "casa/preventivi/" + s(c, "id"),
						"generico", "Richiedi un preventivo gratuito: " + s(c, "label").toLowerCase(Locale.ITALIAN) + " vicino a te");
			}
		}
		return o("status", "ko");
	}

	/** A straight route between from and to ("lon,lat" each), at 30 km/h; its points are x (lon), y (lat), as the app's Coord reads them. */
	private static JsonObject routing(Map<String, String> p) {
		String[] from = String.valueOf(p.get("from")).split(","), to = String.valueOf(p.get("to")).split(",");
		if (from.length != 2 || to.length != 2) return o("msg", "Partenza e arrivo obbligatori (lon,lat)", "msg_id", 1);
		double x0 = num(from[0]), y0 = num(from[1]), x1 = num(to[0]), y1 = num(to[1]);
		int td = (int) Math.round(Data.distance(y0, x0, y1, x1)), tt = (int) Math.round(td / (30 / 3.6));
		JsonArray coords = new JsonArray();
		for (int i = 0; i <= 4; i++) coords.add(o("x", x0 + (x1 - x0) * i / 4, "y", y0 + (y1 - y0) * i / 4));
		JsonArray points = a(coords.get(0), coords.get(4)), ends = a(0, 4);
		JsonObject leg = o("rleg", a(o("id", 0, "x", x0, "y", y0, "pdes", td, "pt", tt, "dsc", "Partenza"), o("id", 1, "x", x1, "y", y1, "pdes", 0, "pt", 0, "dsc", "Arrivo")),
				"coords", coords, "steps_ends", ends, "steps_coords", ends, "steps_ll", points, "rtg", "fastest", "from", 0, "to", 1, "td", td, "tt", tt);
		JsonObject region = o("min_x", Math.min(x0, x1), "max_x", Math.max(x0, x1), "min_y", Math.min(y0, y1), "max_y", Math.max(y0, y1));
		return o("msg", "OK", "msg_id", 0, "way_points", points,
				"alternatives", a(o("regions", a(region), "rplan", a(leg), "td", td, "tt", tt, "from", 0, "to", 1)));
	}

	/** A placeholder picture: a small PNG of one colour, which the name sets. */
	private static byte[] picture(String name) throws java.io.IOException {
		BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f));
		g.fillRect(0, 0, 48, 32);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The zone of a point: its city's centre, or the city's side towards the point. */
	private static JsonObject zone(Map<String, String> p) {
		double lat = num(p.get("lat")), lon = num(p.get("lon"));
		JsonObject c = data.nearestCity(lat, lon);
		double metres = Data.distance(lat, lon, c), dy = lat - d(c, "lat"), dx = (lon - d(c, "lon")) * Math.cos(Math.toRadians(lat));
		String side = metres < 2000 ? "Centro" : Math.abs(dy) > Math.abs(dx) ? (dy > 0 ? "Nord" : "Sud") : (dx > 0 ? "Est" : "Ovest");
		return o("results", metres < 25000 ? a(o("name", s(c, "name") + " " + side)) : new JsonArray());
	}

	private static Object pusho(String path, Map<String, String> p, JsonObject json) {
		Matcher register = Pattern.compile("/pusho/api/public/device/register/([^/]+)").matcher(path);
		Matcher property = Pattern.compile("/pusho/api/public/device/property/([^/]+)/([^/]+)").matcher(path);
		synchronized (devices) {
			if (path.equals("/pusho/_devices")) return devices.deepCopy();
			if (register.matches() && json != null) {
				json.addProperty("appKey", decode(register.group(1)));
				for (JsonElement e : devices) {
					JsonObject d = e.getAsJsonObject();
					if (s(d, "appKey").equals(s(json, "appKey")) && String.valueOf(s(d, "uuid")).equals(s(json, "uuid"))) {
						json.add("properties", d.get("properties"));
						devices.remove(e);
						break;
					}
				}
				devices.add(json);
				return "OK";
			}
			if (property.matches() && !empty(p.get("key"))) {
				for (JsonElement e : devices) {
					JsonObject d = e.getAsJsonObject();
					if (s(d, "appKey").equals(decode(property.group(1))) && decode(property.group(2)).equals(s(d, "uuid"))) {
						if (!d.has("properties") || d.get("properties").isJsonNull()) d.add("properties", new JsonObject());
						d.getAsJsonObject("properties").addProperty(p.get("key"), p.get("value"));
						return "OK";
					}
				}
			}
			return null;
		}
	}

	// ---- transport

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void form(String query, Map<String, String> p) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** Multipart bodies as the app sends them: form-data parts, text fields and files. */
	private static void multipart(byte[] body, String type, Map<String, String> p, List<String> files) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find()) return;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
			int sep = part.indexOf("\r\n\r\n");
			if (sep < 0) continue;
			String head = part.substring(0, sep), content = part.substring(sep + 4).replaceAll("\r\n$", "");
			Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				files.add(file.group(1));
			} else if (name.find()) {
				p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws java.io.IOException {
		send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}

// Stand-in for the app's backend servers, for local runs and tests: the data set (data.json) and the state kept for the run.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Data {

	/** Day values and opening times as the app's Utils.parseDate writes them. */
	static final String DAY_FORMAT = "yyyy-MM-dd", TIME_FORMAT = "%02d:%02d";
	static final String LISTINGS = "http://m.listings.example/";
	private static final Pattern STREET = Pattern.compile("^(.*?)\\s+(\\d+\\w*)$");

	final List<JsonObject> cities, businesses, events, users, options, estimates;
	final JsonObject schedules, filters = new JsonObject();
	/** The group of each filter, as the featured filters show them. */
	final Map<String, String> groups = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Set<String> thumbs = new HashSet<>();
	private int seq = 100;

	Data(JsonObject root) {
		cities = list(root, "cities");
		businesses = list(root, "businesses");
		events = list(root, "events");
		users = list(root, "users");
		options = list(root, "options");
		estimates = list(root, "estimates");
		schedules = root.getAsJsonObject("schedules");
		for (Map.Entry<String, JsonElement> g : root.getAsJsonObject("filters").entrySet()) {
			for (Map.Entry<String, JsonElement> f : g.getValue().getAsJsonObject().entrySet()) {
				filters.add(f.getKey(), f.getValue());
				groups.put(f.getKey(), g.getKey());
			}
		}
		for (JsonObject u : users) tokens.put(s(u, "token"), s(u, "id"));
		for (JsonObject b : businesses) {
			JsonArray out = new JsonArray();
			for (JsonObject r : list(b, "reviews")) {
				out.add(review(b, "c" + s(b, "id") + "-" + (out.size() + 1), user(s(r, "user")), r.get("vote").getAsInt(), s(r, "title"),
						s(r, "text"), parse(s(r, "date"), DAY_FORMAT), r.has("thumbsup") ? r.get("thumbsup").getAsInt() : 0));
			}
			b.add("reviews", out);
		}
		for (JsonObject q : estimates) {
			q.addProperty("created", System.currentTimeMillis() - q.get("daysAgo").getAsLong() * 86400000L);
			q.addProperty("status", "ACTIVE");
		}
	}

	static Data load() throws Exception {
		InputStream in = Data.class.getResourceAsStream("/data.json");
		if (in == null) in = Files.newInputStream(new File(System.getProperty("stub.data", "stubs/server/data.json")).toPath());
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new Data(new JsonParser().parse(r).getAsJsonObject());
		}
	}

	String nextId(String prefix) {
		return prefix + (seq++);
	}

	String login(JsonObject user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, s(user, "id"));
		return token;
	}

	JsonObject user(String id) {
		for (JsonObject u : users) if (s(u, "id").equals(id)) return u;
		return null;
	}

	JsonObject userByToken(String token) {
		return token == null ? null : user(tokens.get(token));
	}

	JsonObject userByName(String name) {
		for (JsonObject u : users) if (name != null && (name.equalsIgnoreCase(s(u, "username")) || name.equalsIgnoreCase(s(u, "email")))) return u;
		return null;
	}

	/** A listing by its id, or by a detail path or URL whose last segment is the id. */
	JsonObject business(String id) {
		String key = id == null ? "" : id.replaceAll("/+$", "");
		key = key.substring(key.lastIndexOf('/') + 1);
		for (JsonObject b : businesses) if (s(b, "id").equals(key)) return b;
		return null;
	}

	JsonObject city(JsonObject b) {
		for (JsonObject c : cities) if (s(c, "name").equals(s(b, "city")) && s(c, "prov").equals(s(b, "prov"))) return c;
		return null;
	}

	/** Cities named by a where such as "Samone", "samone (TN)" or "Torino, Via Po". */
	List<JsonObject> cities(String where) {
		List<JsonObject> out = new ArrayList<>();
		Matcher m = Pattern.compile("^\\s*([^(,]*?)\\s*(?:\\((\\w+)\\))?\\s*(?:,.*)?$").matcher(where);
		for (JsonObject c : cities) {
			if (m.matches() && s(c, "name").equalsIgnoreCase(m.group(1)) && (m.group(2) == null || s(c, "prov").equalsIgnoreCase(m.group(2)))) out.add(c);
		}
		return out;
	}

	JsonObject nearestCity(double lat, double lon) {
		JsonObject best = null;
		for (JsonObject c : cities) if (best == null || distance(lat, lon, c) < distance(lat, lon, best)) best = c;
		return best;
	}

	// ---- the app's model: JSON keys are the model classes' field names

	static JsonObject location(String description, String code) {
		return o("description", description, "code", code);
	}

	JsonObject place(JsonObject c, String street) {
		return o("codLoc", s(c, "code"), "caplist", c.get("zips"), "zip", c.getAsJsonArray("zips").get(0), "address", street,
				"city", location(s(c, "name"), s(c, "code")), "province", location(s(c, "prov"), s(c, "prov")),
				"region", location(s(c, "region"), null), "country", location("Italia", "IT"), "latitude", d(c, "lat"), "longitude", d(c, "lon"));
	}

	/** A file that this server serves: /img/NAME.png is a placeholder picture that it draws. */
	static String local(String path) {
		return "http://127.0.0.1:" + StubServer.port() + "/" + path;
	}

	static String street(JsonObject b) {
		Matcher m = STREET.matcher(s(b, "address"));
		return m.matches() ? m.group(1) : s(b, "address");
	}

	static String slug(String s) {
		return s.toLowerCase(Locale.ITALIAN).replaceAll("[^a-z0-9]+", "-");
	}

	JsonObject fullResult(JsonObject b, Double lat, Double lon, Calendar now) {
		JsonArray phones = new JsonArray(), fs = new JsonArray(), items = new JsonArray();
		for (String t : strings(b, "tel")) {
			boolean special = t.startsWith("8");
			phones.add(o("number", special ? t : "+39 " + t, "type", special ? "numero_verde" : t.startsWith("3") ? "cellulare" : "fisso"));
		}
		for (String f : strings(b, "filters")) fs.add(filter(f));
		for (String k : strings(b, "kw")) items.add(o("type", "generic", "value", k));
		JsonArray photos = new JsonArray(), cards = new JsonArray(), menu = new JsonArray();
		for (String t : strings(b, "photos")) photos.add(o("url", local("img/" + s(b, "id") + "-" + (photos.size() + 1) + ".png"), "title", t));
		JsonObject showcase = b.getAsJsonObject("showcase"), prices = b.getAsJsonObject("prices");
		if (showcase != null) {
			for (Map.Entry<String, JsonElement> c : showcase.getAsJsonObject("cards").entrySet()) {
				cards.add(o("url", local("img/" + s(b, "id") + "-v" + (cards.size() + 1) + ".png"), "title", c.getKey(), "description", c.getValue()));
			}
		}
		if (prices != null) {
			for (Map.Entry<String, JsonElement> g : prices.getAsJsonObject("groups").entrySet()) {
				JsonArray rows = new JsonArray();
				// a price list row: its name as the value, its price as the type
				for (Map.Entry<String, JsonElement> row : g.getValue().getAsJsonObject().entrySet()) rows.add(o("value", row.getKey(), "type", row.getValue()));
				menu.add(o("title", g.getKey(), "items", rows));
			}
		}
		boolean estimates = false;
		for (JsonObject c : options) estimates |= s(c, "cat").equals(s(b, "cat"));
		Matcher m = STREET.matcher(s(b, "address"));
		return o("id", s(b, "id"), "name", s(b, "name"), "title", s(b, "name"), "address", s(b, "address"), "description", s(b, "desc"), "body", s(b, "desc"),
				"category", location(s(b, "cat"), slug(s(b, "cat"))), "categories", a(s(b, "cat")), "latitude", d(b, "lat"), "longitude", d(b, "lon"),
				"toponym", street(b), "civicNumber", m.matches() ? m.group(2) : null, "city", s(b, "city"), "zip", s(b, "zip"),
				"province", s(b, "prov"), "country", "Italia", "urlDetail", LISTINGS + slug(s(b, "city")) + "/" + s(b, "id"), "url", "detailpg?id=" + s(b, "id"), "type", "B",
				"source", "pg", "isPriority", b.has("priority"), "head", b.has("priority") ? s(b, "cat") + " a" : null,
				"logo", b.has("priority") ? local("img/" + s(b, "id") + "-logo.png") : null, "hasDetail", true, "isCommentable", true, "showOnMap", true,
				"distance", lat == null || lon == null ? null : Math.round(distance(lat, lon, b)), "phones", phones,
				"emailAddress", s(b, "email"), "hasEmailAddress", b.has("email"), "hasEstimates", estimates, "filters", fs,
				"keywords", a(o("title", "Parole chiave", "type", "main", "items", items)),
				"images", photos.size() == 0 ? null : photos, "hasImages", photos.size() > 0, "hasVideo", b.has("video"),
				"videos", b.has("video") ? a(o("path", local("video/" + s(b, "video")))) : null,
				"listinoPrezzi", prices == null ? null : o("nomeListino", s(prices, "name"), "descListino", s(prices, "desc"), "gruppiListino", menu),
				"showcase", showcase == null ? null : cards, "showcaseDescription", s(showcase, "desc"), "hasShowcase", showcase != null,
				"openings", openings(b, now), "comments", comments(b.getAsJsonArray("reviews")));
	}

	JsonObject filter(String id) {
		return o("id", id, "name", filters.get(id));
	}

	static JsonObject comments(JsonArray reviews) {
		int sum = 0;
		for (JsonElement e : reviews) sum += e.getAsJsonObject().get("vote").getAsInt();
		float avg = reviews.size() == 0 ? 0f : 1f * sum / reviews.size();
		return o("comments", reviews.deepCopy(), "total", reviews.size(), "average", avg, "legacyTotal", reviews.size(), "legacyAverage", avg, "access", "rw");
	}

	JsonObject review(JsonObject b, String id, JsonObject u, int vote, String title, String text, long date, int thumbs) {
		return o("id", id, "oid", Long.parseLong(s(b, "id")), "title", title, "text", text, "username", s(u, "firstname") + " " + s(u, "lastname").charAt(0) + ".",
				"vote", vote, "thumbsup", thumbs, "date", o("time", date), "status", "APPROVED", "experienceLevel", 1, "opecName", s(b, "name"),
				"opecCategory", s(b, "cat"), "opecLocation", place(city(b), s(b, "address")), "userId", s(u, "id"));
	}

	/** The opening spans of a listing on a weekday (Calendar.DAY_OF_WEEK), as [from, to] minutes. */
	List<int[]> spans(JsonObject b, int dayOfWeek) {
		List<int[]> out = new ArrayList<>();
		for (String span : schedules.getAsJsonArray(s(b, "hours")).get((dayOfWeek + 5) % 7).getAsString().split(" ")) {
			if (span.isEmpty()) continue;
			String[] t = span.split("[-:]");
			out.add(new int[]{Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]), Integer.parseInt(t[2]) * 60 + Integer.parseInt(t[3])});
		}
		return out;
	}

	private static String hhmm(int minutes) {
		return String.format(Locale.ROOT, TIME_FORMAT, Math.min(minutes, 1439) / 60, Math.min(minutes, 1439) % 60);
	}

	/** Open at some time between from and to (epoch ms). */
	boolean openBetween(JsonObject b, long from, long to) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(from);
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 8 && day.getTimeInMillis() <= to; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			for (int[] s : spans(b, day.get(Calendar.DAY_OF_WEEK))) {
				if (day.getTimeInMillis() + s[0] * 60000L <= to && day.getTimeInMillis() + s[1] * 60000L > from) return true;
			}
		}
		return false;
	}

	/** The week from today, with the state now: open, closing or opening within 30 minutes, or closed. */
	JsonObject openings(JsonObject b, Calendar now) {
		JsonObject o = new JsonObject();
		JsonArray days = new JsonArray();
		int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		String state = "closed";
		Calendar day = (Calendar) now.clone();
		for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			List<int[]> spans = spans(b, day.get(Calendar.DAY_OF_WEEK));
			JsonObject[] slots = {o("type", "morning"), o("type", "afternoon"), o("type", "evening")};
			for (int[] s : spans) {
				slots[s[0] < 780 ? 0 : s[0] < 1080 ? 1 : 2].add("times", a(hhmm(s[0]), hhmm(s[1])));
				boolean allDay = s[0] == 0 && s[1] >= 1439;
				if (i > 0 || !state.equals("closed")) continue;
				if (nowMin >= s[0] && nowMin < s[1]) {
					state = !allDay && s[1] - nowMin <= 30 ? "closed_soon" : "open";
					if (!allDay) o.addProperty("closingTime", hhmm(s[1]) + ":00");
					if (state.equals("closed_soon")) o.addProperty("in", "" + (s[1] - nowMin));
				} else if (nowMin < s[0] && s[0] - nowMin <= 30) {
					state = "open_soon";
					o.addProperty("in", "" + (s[0] - nowMin));
				}
			}
			days.add(o("value", new SimpleDateFormat(DAY_FORMAT, Locale.ITALY).format(day.getTime()), "openingDay", !spans.isEmpty(),
					"timespans", spans.isEmpty() ? null : a((Object[]) slots), "state", i > 0 ? null : spans.isEmpty() ? "closed" : "open"));
		}
		o.addProperty("state", state);
		o.add("days", days);
		return o;
	}

	// ---- helpers

	/** A JSON object from key, value pairs; null values are left out. */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], json(kv[i + 1]));
		return o;
	}

	static JsonArray a(Object... items) {
		JsonArray a = new JsonArray();
		for (Object i : items) a.add(json(i));
		return a;
	}

	private static JsonElement json(Object v) {
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		return v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v));
	}

	static long parse(String value, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.ITALY).parse(value).getTime();
		} catch (Exception e) {
			throw new IllegalArgumentException(value);
		}
	}

	static double distance(double lat, double lon, JsonObject o) {
		return distance(lat, lon, d(o, "lat"), d(o, "lon"));
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static double d(JsonObject o, String k) {
		return o.get(k).getAsDouble();
	}

	static List<JsonObject> list(JsonObject o, String k) {
		List<JsonObject> out = new ArrayList<>();
		if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsJsonObject());
		return out;
	}

	static List<String> strings(JsonObject o, String k) {
		List<String> out = new ArrayList<>();
		if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsString());
		return out;
	}
}

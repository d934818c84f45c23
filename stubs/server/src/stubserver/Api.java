// Stand-in for the app's backend servers, for local runs and tests: the main API and its uploads (Response answers).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.Data.a;
import static stubserver.Data.d;
import static stubserver.Data.o;
import static stubserver.Data.s;

final class Api {

	private static final List<String> PRIVATE = Arrays.asList("mypg/user/info", "mypg/favourites/get", "mypg/favourites/add",
			"mypg/favourites/remove", "mypg/thumbup", "mypg/abuse", "mypg/user/comments", "publish", "estimate/request", "estimate/list",
			"estimate/replies", "estimate/reply", "estimate/close");
	private static final String[] SKY = {"Sereno", "Poco nuvoloso", "Nuvoloso", "Pioggia debole", "Pioggia", "Neve"};
	private static final String[] PHASES = {"Mattina", "Pomeriggio", "Sera", "Notte"};
	private static final String[] WIND = {"N", "NE", "E", "SE", "S", "SO", "O", "NO"};
	private static final String[] SEASONS = {"inverno", "inverno", "primavera", "primavera", "primavera", "estate", "estate", "estate",
			"autunno", "autunno", "autunno", "inverno"};
	private final Data data;

	Api(Data data) {
		this.data = data;
	}

	/** Answers one action; every answer echoes the request as the app's Request is written. */
	synchronized JsonObject call(String action, Map<String, String> p, List<String> files) {
		JsonObject params = new JsonObject();
		for (Map.Entry<String, String> e : p.entrySet()) params.addProperty(e.getKey(), e.getValue());
		JsonObject r = o("status", "200", "action", action,
				"request", o("action", action, "params", o("params", params), "headers", o("params", new JsonObject())));
		try {
			answer(action, p, files, r);
		} catch (IllegalArgumentException e) {
			error(r, "400", "Parametro non valido: " + e.getMessage());
		}
		return r;
	}

	private static void error(JsonObject r, String status, String message) {
		r.addProperty("status", status);
		r.addProperty("message", message);
	}

	private void answer(String action, Map<String, String> p, List<String> files, JsonObject r) {
		Calendar now = Calendar.getInstance();
		Double lat = num(p.get("lat")), lon = num(p.get("lon"));
		if (action.startsWith("search") && !action.equals("searchevent") || action.equals("featuredfilters")) {
			search(action, p, r, now);
		} else if (action.equals("searchevent")) {
			events(p, r);
		} else if (action.equals("forecast")) {
			// a place chosen by name comes as where alone
			List<JsonObject> cities = lat == null || lon == null ? data.cities(req(p, "where")) : null;
			if (cities != null && cities.isEmpty()) error(r, "404", "Località non trovata");
			else forecast(p, r, now, cities == null ? lat : d(cities.get(0), "lat"), cities == null ? lon : d(cities.get(0), "lon"));
		} else if (action.equals("backgroundimages")) {
			int h = now.get(Calendar.HOUR_OF_DAY);
			String season = SEASONS[now.get(Calendar.MONTH)];
			add(r, "home", "home_" + season, "experience", "experience_" + (h >= 6 && h < 18 ? "giorno" : "sera"), "services", "services_" + season);
		} else if (action.equals("reversegeocode")) {
			JsonObject c = data.nearestCity(req(p, "lat", lat), req(p, "lon", lon)), best = null;
			for (JsonObject b : data.businesses) if (best == null || Data.distance(lat, lon, b) < Data.distance(lat, lon, best)) best = b;
			boolean near = Data.distance(lat, lon, best) < 500;
			r.add("results", a(o("latitude", lat, "longitude", lon, "city", s(c, "name"), "province", s(c, "prov"),
					"zip", near ? s(best, "zip") : c.getAsJsonArray("zips").get(0), "toponym", near ? Data.street(best) : null, "address", near ? Data.street(best) : null)));
		} else if (action.equals("geocode")) {
			List<JsonObject> cities = data.cities(req(p, "where"));
			if (cities.isEmpty()) error(r, "404", "Località non trovata");
			places(r, cities, null);
		} else if (action.equals("detailpg") || action.equals("detailgc")) {
			JsonObject b = data.business(req(p, "id"));
			if (b == null) {
				error(r, "404", "Scheda non trovata");
				return;
			}
			r.add("detail", data.fullResult(b, lat, lon, now));
			r.addProperty("pgmob", "COSA=" + clean(s(b, "cat")) + "&amp;DOVE=" + clean(s(b, "city")) + "&amp;ID=" + s(b, "id") + "&amp;SE=PG");
		} else if (action.equals("recoverpassword")) {
			if (data.userByName(req(p, "email")) == null) error(r, "404", "Email non registrata");
			else r.addProperty("message", "Ti abbiamo inviato un'email per reimpostare la password.");
		} else if (action.equals("estimate/options")) {
			String category = p.get("category");
			JsonArray opts = new JsonArray();
			for (JsonObject o : data.options) {
				if (empty(category) || category.equalsIgnoreCase(s(o, "id")) || category.equalsIgnoreCase(s(o, "label"))) opts.add(option(o));
			}
			if (opts.size() == 0) error(r, "404", "Categoria non trovata");
			r.add("options", opts);
		} else if (!PRIVATE.contains(action)) {
			error(r, "404", "Azione sconosciuta: " + action);
		} else if (data.userByToken(p.get("accesstoken")) == null) {
			error(r, "401", "Accesso richiesto");
		} else {
			mypg(action, p, files, r, data.userByToken(p.get("accesstoken")), now);
		}
	}

	private void mypg(String action, Map<String, String> p, List<String> files, JsonObject r, JsonObject user, Calendar now) {
		JsonArray favs = user.getAsJsonArray("favourites"), list = new JsonArray();
		String uid = s(user, "id");
		if (action.equals("mypg/user/info")) {
			r.add("users", a(o("id", uid, "email", s(user, "email"), "firstname", s(user, "firstname"), "lastname", s(user, "lastname"),
					"username", s(user, "username"), "accessToken", p.get("accesstoken"), "image", Data.local("img/user" + uid + ".png"))));
		} else if (action.equals("mypg/favourites/get")) {
			for (JsonElement id : favs) list.add(data.fullResult(data.business(id.getAsString()), null, null, now));
			r.add("results", list);
		} else if (action.startsWith("mypg/favourites/")) {
			JsonObject b = data.business(req(p, "id"));
			JsonElement id = b == null ? null : b.get("id");
			boolean remove = action.endsWith("remove");
			if (b == null || remove && !favs.contains(id)) error(r, "404", "Preferito non trovato");
			else if (remove) favs.remove(id);
			else if (!favs.contains(id)) favs.add(id);
		} else if (action.equals("mypg/thumbup") || action.equals("mypg/abuse")) {
			JsonObject b = data.business(req(p, "oid")), review = null;
			for (JsonElement e : b == null ? new JsonArray() : b.getAsJsonArray("reviews")) {
				if (req(p, "cid").equals(s(e.getAsJsonObject(), "id"))) review = e.getAsJsonObject();
			}
			if (review == null) error(r, "404", "Recensione non trovata");
			else if (action.equals("mypg/abuse")) review.addProperty("reported", true);
			else if (!data.thumbs.add(uid + "/" + s(review, "id"))) error(r, "409", "Hai già votato questa recensione");
			else review.addProperty("thumbsup", review.get("thumbsup").getAsInt() + 1);
		} else if (action.equals("mypg/user/comments")) {
			for (JsonObject b : data.businesses) {
				for (JsonElement e : b.getAsJsonArray("reviews")) if (uid.equals(s(e.getAsJsonObject(), "userId"))) list.add(e.deepCopy());
			}
			r.add("results", a(o("comments", Data.comments(list))));
		} else if (action.equals("publish")) {
			JsonObject b = data.business(req(p, "id"));
			double vote = req(p, "rating", num(p.get("rating")));
			String text = req(p, "review").trim();
			if (b == null) {
				error(r, "404", "Scheda non trovata");
				return;
			}
			if (vote < 1 || vote > 5 || vote != Math.floor(vote) || text.isEmpty()) throw new IllegalArgumentException("rating/review");
			JsonArray reviews = b.getAsJsonArray("reviews");
			reviews.add(data.review(b, "c" + s(b, "id") + "-" + (reviews.size() + 1), user, (int) vote, p.get("title"), text, now.getTimeInMillis(), 0));
			add(r, "message", files.isEmpty() ? "Recensione pubblicata" : "Recensione pubblicata con " + files.size() + " foto", "detail", data.fullResult(b, null, null, now));
		} else if (action.equals("estimate/request")) {
			JsonObject category = null;
			for (JsonObject o : data.options) if (s(o, "id").equals(p.get("categoryid"))) category = o;
			List<JsonObject> cities = data.cities(req(p, "city"));
			if (category == null || cities.isEmpty() || req(p, "text").trim().isEmpty()) throw new IllegalArgumentException("categoryid/city/text");
			JsonArray opts = new JsonArray();
			for (int i = 2; i <= 4; i++) if (p.get("option" + i) != null) opts.add(p.get("option" + i));
			JsonObject q = o("qid", data.nextId("q"), "user", uid, "category", s(category, "id"), "city", s(cities.get(0), "name"), "text", p.get("text"),
					"options", opts, "attachments", a(files.toArray()), "created", now.getTimeInMillis(), "status", "ACTIVE");
			data.estimates.add(q);
			r.add("estimates", a(estimate(q, now)));
		} else if (action.equals("estimate/list")) {
			boolean expired = "true".equals(p.get("expired"));
			String replied = p.get("replied"), status = p.get("status"), order = String.valueOf(p.get("orderby")).toLowerCase(Locale.ROOT);
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject q : data.estimates) {
				JsonObject e = estimate(q, now);
				int replies = e.getAsJsonArray("responseList").size();
				if (!s(q, "user").equals(uid) || expired == s(e, "status").equals("ACTIVE")
						|| !empty(replied) && !replied.equalsIgnoreCase("all") && Boolean.parseBoolean(replied) != replies > 0
						|| !empty(status) && !status.equalsIgnoreCase("all") && !status.equalsIgnoreCase(s(e, "status"))) continue;
				e.addProperty("created", d(q, "created"));
				found.add(e);
			}
			Comparator<JsonObject> byDate = Comparator.comparingDouble(e -> d(e, "created"));
			found.sort(order.contains("repl") ? Comparator.comparingInt((JsonObject e) -> -e.getAsJsonArray("responseList").size()).thenComparing(byDate.reversed())
					: order.contains("asc") ? byDate : byDate.reversed());
			for (JsonObject e : found) {
				e.remove("created");
				list.add(e);
			}
			r.add("estimates", list);
		} else {
			JsonObject q = null;
			for (JsonObject e : data.estimates) if (s(e, "qid").equals(p.get(action.endsWith("close") ? "qid" : "requestid")) && s(e, "user").equals(uid)) q = e;
			if (q == null) {
				error(r, "404", "Richiesta di preventivo non trovata");
				return;
			}
			if (action.endsWith("close")) {
				q.addProperty("status", "CLOSED");
				list.add(estimate(q, now));
			}
			for (JsonObject b : repliers(q)) {
				if (action.endsWith("replies") || action.endsWith("reply") && (s(q, "qid") + "-" + s(b, "id")).equals(p.get("responseid"))) {
					list.add(reply(q, b, action.endsWith("reply")));
				}
			}
			if (list.size() == 0 && action.endsWith("reply")) error(r, "404", "Risposta non trovata");
			r.add("estimates", list);
		}
	}

	// ---- search

	private void search(String action, Map<String, String> p, JsonObject r, Calendar now) {
		String what = first(p, "descVcc", "typedwhat", "what", "keywords"), tel = p.get("tel"), where = p.get("where");
		if (empty(tel) && what != null && what.replaceAll("[\\s+./-]", "").matches("\\d{5,}")) {
			tel = what;
			what = null;
		}
		Double lat = num(p.get("lat")), lon = num(p.get("lon"));
		int size = Math.max(1, (int) req(p, "pagesize", numOr(p.get("pagesize"), 20))), page = Math.max(1, (int) req(p, "page", numOr(p.get("page"), 1)));
		boolean national = "italia".equalsIgnoreCase(String.valueOf(where).trim());
		List<JsonObject> cities = null;
		String[] address = empty(p.get("address")) ? null : p.get("address").split(",", 2);
		String toponym = address == null ? null : address[0].trim();
		boolean enlarge = String.valueOf(p.get("enlarge")).matches("true|1");
		if (!empty(where) && !national && !where.equals("posizione attuale")) {
			cities = data.cities(where);
			if (where.contains(",") && toponym == null) toponym = where.substring(where.indexOf(',') + 1).trim();
			if (cities.size() != 1) {
				if (cities.isEmpty()) error(r, "404", "Località non trovata: " + where);
				else r.addProperty("status", "301");
				places(r, cities, null);
				return;
			}
		}
		boolean addressRecognized = false;
		if (toponym != null) {
			String street = toponym.replaceAll("\\s+\\d+\\w*$", "");
			Map<JsonObject, JsonObject> found = new LinkedHashMap<>();
			// a chosen address names its place after the comma: "Via Roma, Samone (TN)"
			List<JsonObject> in = cities == null && address != null && address.length > 1 ? data.cities(address[1]) : cities;
			for (JsonObject b : data.businesses) {
				if (Data.street(b).equalsIgnoreCase(street) && (in == null || in.contains(data.city(b)))) found.putIfAbsent(data.city(b), b);
			}
			if (found.size() > 1) {
				r.addProperty("status", "302");
				places(r, new ArrayList<>(found.keySet()), Data.street(found.values().iterator().next()));
				return;
			}
			addressRecognized = found.size() == 1;
			if (addressRecognized && (lat == null || lon == null)) {
				lat = d(found.values().iterator().next(), "lat");
				lon = d(found.values().iterator().next(), "lon");
			}
			if (lat == null || lon == null) {
				error(r, "404", "Indirizzo non trovato: " + toponym);
				return;
			}
		}
		JsonObject city = cities == null ? null : cities.get(0);
		boolean outside = city != null && lat != null && lon != null && Data.distance(lat, lon, city) > 20000;
		// enlarged, a search in a city takes the area around it
		if (enlarge && city != null && !addressRecognized) {
			lat = d(city, "lat");
			lon = d(city, "lon");
		}
		boolean geo = lat != null && lon != null && (city == null && !national || addressRecognized || enlarge);
		double km = p.containsKey("rgc") ? req(p, "rgc", num(p.get("rgc"))) : enlarge ? 50 : addressRecognized ? 2 : 5;
		List<double[]> polygon = polygon(p.get("polygon"));
		long from = time(p.get("fromwhen"), now), to = Math.max(from, time(p.get("towhen"), now));
		Set<String> filterby = new LinkedHashSet<>();
		for (String f : action.equals("featuredfilters") ? new String[0] : String.valueOf(p.get("filterby")).split("\\.")) if (data.filters.has(f)) filterby.add(f);
		JsonObject branch = empty(p.get("id")) ? null : data.business(p.get("id"));
		List<String> cats = Arrays.asList(String.valueOf(p.get("categories")).trim().toLowerCase(Locale.ITALIAN).split("\\s*[,;|]\\s*"));
		List<JsonObject> matches = new ArrayList<>();
		Map<JsonObject, Integer> scores = new LinkedHashMap<>();
		boolean enlarged = false, farther = false;
		for (int pass = enlarge ? 1 : 0; pass < 2; pass++, km = 50) {
			enlarged = pass == 1;
			farther = false;
			for (JsonObject b : data.businesses) {
				int score = what == null ? 1 : score(b, what);
				if (score == 0 || city != null && !addressRecognized && !enlarge && !city.equals(data.city(b))
						|| !empty(p.get("categories")) && !cats.contains(s(b, "cat").toLowerCase(Locale.ITALIAN)) && !cats.contains(Data.slug(s(b, "cat"))) && !cats.contains(s(b, "catId"))
						|| !empty(tel) && !phone(b, tel) || polygon != null && !inside(polygon, d(b, "lon"), d(b, "lat"))
						|| !Data.strings(b, "filters").containsAll(filterby) || branch != null && !s(branch, "name").equals(s(b, "name"))
						|| (p.containsKey("fromwhen") || p.containsKey("towhen")) && !data.openBetween(b, from, to)) continue;
				if (geo && polygon == null && Data.distance(lat, lon, b) > km * 1000) {
					farther = true;
					continue;
				}
				scores.put(b, score);
				matches.add(b);
			}
			if (!geo || polygon != null || p.containsKey("rgc") || !matches.isEmpty()) break;
		}
		final Double la = lat, lo = lon;
		String asked = p.containsKey("sortby") ? p.get("sortby") : "relevance";
		final String sortby = !asked.matches("relevance|popularity|distance|gps|address|city|national") || la == null && asked.matches("distance|gps") ? "relevance" : asked;
		Comparator<JsonObject> byDistance = Comparator.comparingDouble(b -> la == null ? 0 : Data.distance(la, lo, b));
		Comparator<JsonObject> byName = Comparator.comparing(b -> s(b, "name"));
		if (sortby.matches("distance|gps")) matches.sort(byDistance.thenComparing(byName));
		else if (sortby.equals("popularity")) matches.sort(Comparator.comparingDouble((JsonObject b) -> -popularity(b)).thenComparing(byName));
		else if (sortby.matches("address|city")) matches.sort(Comparator.comparing((JsonObject b) -> s(b, sortby)).thenComparing(byName));
		else matches.sort(Comparator.comparing((JsonObject b) -> !b.has("priority")).thenComparing(b -> -scores.get(b)).thenComparing(byDistance).thenComparing(byName));
		Set<String> categories = new LinkedHashSet<>(), filters = new LinkedHashSet<>();
		for (JsonObject b : matches) {
			categories.add(s(b, "cat"));
			filters.addAll(Data.strings(b, "filters"));
		}
		JsonArray fs = new JsonArray();
		for (String f : filters) fs.add(data.filter(f));
		r.add("filters", fs);
		// The app shows featured filters as groups (results), each with its filters.
		if (action.equals("featuredfilters")) {
			JsonArray groups = new JsonArray();
			for (String g : new LinkedHashSet<>(data.groups.values())) {
				JsonArray in = new JsonArray();
				for (String f : filters) if (g.equals(data.groups.get(f))) in.add(data.filter(f));
				if (in.size() > 0) groups.add(o("id", Data.slug(g), "name", g, "filters", in));
			}
			if (groups.size() > 0) r.add("results", groups);
			return;
		}
		if (String.valueOf(p.get("nopage")).matches("true|1")) size = Math.max(1, matches.size());
		List<JsonObject> slice = matches.subList(Math.min(matches.size(), (page - 1) * size), Math.min(matches.size(), page * size));
		JsonArray results = new JsonArray();
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (JsonObject b : slice) {
			results.add(data.fullResult(b, la, lo, now));
			minLat = Math.min(minLat, d(b, "lat"));
			maxLat = Math.max(maxLat, d(b, "lat"));
			minLon = Math.min(minLon, d(b, "lon"));
			maxLon = Math.max(maxLon, d(b, "lon"));
		}
		JsonArray sorts = a(o("id", "relevance"), o("id", "popularity"));
		if (la != null) sorts.add(o("id", "distance"));
		String shownWhere = national ? "Italia" : city != null ? s(city, "name") : where;
		double span = Math.max(0.002, Math.max(maxLat - minLat, maxLon - minLon));
		add(r, "results", results, "resultsNumber", matches.size(), "resultsInPage", slice.size(), "pagesize", size, "currentPage", page, "isLastPage", page * size >= matches.size(),
				"zoomLevel", slice.isEmpty() ? null : Math.max(3, Math.min(17, (int) Math.floor(Math.log(360 / span) / Math.log(2)))),
				"sortby", sortby, "sorts", sorts, "categories", a(categories.toArray()), "isEnlarged", enlarged, "isAddressSearch", !empty(p.get("address")),
				"addressRecognized", addressRecognized, "outsideBoundaries", outside,
				"range", geo ? o("km", (float) km, "next", farther ? (int) km * 2 : null) : null, "what", what, "where", shownWhere,
				"latitude", la != null ? la : city != null ? d(city, "lat") : null, "longitude", lo != null ? lo : city != null ? d(city, "lon") : null,
				"pgmob", "COSA=" + clean(what == null ? tel : what) + "&amp;DOVE=" + clean(shownWhere) + "&amp;QTA=" + matches.size() + "&amp;PAGINA=" + page + "&amp;SE=PG");
	}

	private static int score(JsonObject b, String what) {
		String w = what.toLowerCase(Locale.ITALIAN).trim();
		String name = s(b, "name").toLowerCase(Locale.ITALIAN), cat = s(b, "cat").toLowerCase(Locale.ITALIAN);
		String all = name + " " + cat + " " + String.join(" ", Data.strings(b, "kw")).toLowerCase(Locale.ITALIAN);
		if (name.contains(w) || cat.contains(w) || all.contains(w)) return name.contains(w) ? 4 : cat.contains(w) ? 3 : 2;
		for (String word : w.split("\\W+")) {
			if (word.length() > 2 && !all.contains(word.length() > 4 ? word.substring(0, word.length() - 1) : word)) return 0;
		}
		return w.matches(".*\\w{3}.*") ? 1 : 0;
	}

	private static boolean phone(JsonObject b, String tel) {
		String t = tel.replaceAll("\\D", "").replaceFirst("^(0039|39(?=[03]))", "");
		for (String n : Data.strings(b, "tel")) if (t.length() >= 5 && n.replaceAll("\\D", "").startsWith(t)) return true;
		return false;
	}

	private static double popularity(JsonObject b) {
		double sum = 0;
		for (JsonElement e : b.getAsJsonArray("reviews")) sum += e.getAsJsonObject().get("vote").getAsInt();
		return sum;
	}

	/** A polygon "lon lat,lon lat,..." as [lon, lat] points. */
	private static List<double[]> polygon(String s) {
		if (empty(s)) return null;
		List<double[]> out = new ArrayList<>();
		for (String pt : s.trim().split("\\s*,\\s*")) {
			String[] xy = pt.trim().split("\\s+");
			if (xy.length != 2) throw new IllegalArgumentException("polygon");
			out.add(new double[]{num(xy[0]), num(xy[1])});
		}
		if (out.size() < 3) throw new IllegalArgumentException("polygon");
		return out;
	}

	private static boolean inside(List<double[]> poly, double x, double y) {
		boolean in = false;
		for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
			double[] a = poly.get(i), b = poly.get(j);
			if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
		}
		return in;
	}

	private void places(JsonObject r, List<JsonObject> cities, String street) {
		JsonArray places = new JsonArray();
		for (JsonObject c : cities) places.add(data.place(c, street));
		r.add("places", places);
	}

	// ---- events, forecast, estimates

	/** Events in the dates and place; a categories value that names no event category (the "all" tile) does not filter. */
	private void events(Map<String, String> p, JsonObject r) {
		Calendar today = Calendar.getInstance();
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		long from = empty(p.get("from")) ? today.getTimeInMillis() : Data.parse(p.get("from"), "yyyyMMdd");
		long to = empty(p.get("to")) ? Long.MAX_VALUE : Data.parse(p.get("to"), "yyyyMMdd") + 86399999L;
		String where = p.get("where"), what = String.valueOf(p.get("what")).trim().toLowerCase(Locale.ITALIAN);
		List<JsonObject> cities = empty(where) || where.equalsIgnoreCase("italia") ? null : data.cities(where);
		if (cities != null && cities.isEmpty()) {
			error(r, "404", "Località non trovata: " + where);
			return;
		}
		Set<String> cats = new LinkedHashSet<>();
		for (JsonObject e : data.events) if (String.valueOf(p.get("categories")).toLowerCase(Locale.ITALIAN).contains(s(e, "cat"))) cats.add(s(e, "cat"));
		List<JsonObject> events = new ArrayList<>();
		for (JsonObject e : data.events) {
			long start = today.getTimeInMillis() + e.get("start").getAsLong() * 86400000L, end = start + e.get("days").getAsLong() * 86400000L - 1;
			if (start > to || end < from || cities != null && !cities.contains(data.city(e))
					|| !cats.isEmpty() && !cats.contains(s(e, "cat"))
					|| !empty(p.get("what")) && !(s(e, "name") + " " + s(e, "desc")).toLowerCase(Locale.ITALIAN).contains(what)) continue;
			events.add(o("id", s(e, "id"), "name", s(e, "name"), "title", s(e, "name"), "description", s(e, "desc"), "address", s(e, "address") + ", " + s(e, "city"),
					"category", Data.location(s(e, "cat"), Data.slug(s(e, "cat"))), "latitude", d(e, "lat"), "longitude", d(e, "lon"), "opening", s(e, "opening"),
					"startDate", o("time", start), "endDate", o("time", end), "macroCategory", s(e, "cat"), "sub", s(e, "sub"), "venue", s(e, "venue"), "minPrice", s(e, "price"),
					"logo", Data.local("img/" + s(e, "id") + ".png")));
		}
		int size = Math.max(1, (int) req(p, "pagesize", numOr(p.get("pagesize"), 20))), page = Math.max(1, (int) req(p, "page", numOr(p.get("page"), 1)));
		List<JsonObject> slice = events.subList(Math.min(events.size(), (page - 1) * size), Math.min(events.size(), page * size));
		add(r, "events", a(slice.toArray()), "resultsNumber", events.size(), "resultsInPage", slice.size(), "pagesize", size, "currentPage", page,
				"isLastPage", page * size >= events.size(), "where", cities == null ? null : s(cities.get(0), "name"));
	}

	/** Weather made up from the place and the day: the same request gets the same answer. */
	private void forecast(Map<String, String> p, JsonObject r, Calendar now, double lat, double lon) {
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(empty(p.get("from")) ? now.getTimeInMillis() : Data.parse(p.get("from"), "yyyyMMdd"));
		long to = (empty(p.get("to")) ? day.getTimeInMillis() + 4 * 86400000L : Data.parse(p.get("to"), "yyyyMMdd")) + 86399999L;
		JsonArray days = new JsonArray();
		for (int i = 0; i < 10 && day.getTimeInMillis() <= to; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			double base = 14 - 10 * Math.cos((day.get(Calendar.MONTH) + 0.5) / 12 * 2 * Math.PI) - (lat - 42) * 0.8;
			int seed = (int) (lat * 1000 + lon * 100 + day.get(Calendar.DAY_OF_YEAR) * 7919) & 0x7fffffff, sky = seed % 5 == 0 && base < 4 ? 5 : seed % 5;
			int min = (int) Math.round(base - 4 - seed % 3), max = (int) Math.round(base + 4 + seed % 4 - sky);
			int[] at = {min, max - 1, max, min + 1};
			JsonArray hours = new JsonArray();
			for (int h = 0; h < 4; h++) hours.add(forecast(out.format(day.getTime()), PHASES[h], sky == 5 ? 5 : Math.min(4, sky + h / 2), at[h], seed + h));
			JsonObject f = forecast(out.format(day.getTime()), SKY[sky], sky, (min + max) / 2, seed);
			add(f, "minTemperature", "" + min, "maxTemperature", "" + max, "forecasts", hours);
			days.add(f);
		}
		r.add("forecasts", days);
	}

	private static JsonObject forecast(String date, String description, int sky, int temperature, int seed) {
		return o("date", date, "forecast", SKY[sky], "description", description, "value", "" + (sky + 1), "temperature", "" + temperature,
				"precipitation", "" + (sky >= 3 ? seed % 9 + 1 : 0), "windDirection", WIND[seed % 8], "windspeed", "" + (seed % 25 + 3));
	}

	private JsonObject option(JsonObject o) {
		JsonArray sub = new JsonArray();
		for (JsonObject c : Data.list(o, "options")) sub.add(option(c));
		return o("id", s(o, "id"), "label", s(o, "label"), "subdefautlValue", s(o, "subdefautlValue"), "options", sub.size() == 0 ? null : sub);
	}

	private JsonObject category(JsonObject q) {
		for (JsonObject o : data.options) if (s(o, "id").equals(s(q, "category"))) return o;
		return null;
	}

	/** The listings that answer a request for estimates: its category, in its city. */
	private List<JsonObject> repliers(JsonObject q) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject b : data.businesses) if (s(b, "cat").equals(s(category(q), "cat")) && s(b, "city").equals(s(q, "city"))) out.add(b);
		return out;
	}

	private JsonObject estimate(JsonObject q, Calendar now) {
		String status = s(q, "status");
		if (status.equals("ACTIVE") && now.getTimeInMillis() - d(q, "created") > 30 * 86400000L) status = "EXPIRED";
		JsonArray responses = new JsonArray(), att = q.has("attachments") ? q.getAsJsonArray("attachments") : new JsonArray();
		for (JsonObject b : repliers(q)) responses.add(s(q, "qid") + "-" + s(b, "id"));
		return o("qid", s(q, "qid"), "title", s(category(q), "label"), "text", s(q, "text"), "status", status, "active", status.equals("ACTIVE"),
				"creationTime", day((long) d(q, "created")), "attachments", att, "hasAttachment", att.size() > 0, "isMultiple", false,
				"options", q.get("options"), "responseList", responses, "userId", s(q, "user"), "userQid", s(q, "user"));
	}

	private JsonObject reply(JsonObject q, JsonObject b, boolean full) {
		String rqid = s(q, "qid") + "-" + s(b, "id");
		int price = 80 + Math.abs(rqid.hashCode()) % 400;
		return o("qid", s(q, "qid"), "rqid", rqid, "randomId", "" + (100000 + Math.abs((s(b, "id") + s(q, "qid")).hashCode()) % 900000),
				"title", s(category(q), "label"), "text", full ? "Gentile cliente, per l'intervento richiesto (" + s(q, "text") + ") il nostro preventivo è di "
						+ price + " euro, IVA inclusa." : "Preventivo di " + price + " euro", "status", "ACTIVE", "active", true,
				"creationTime", day((long) d(q, "created") + 86400000L), "opec", data.fullResult(b, null, null, Calendar.getInstance()),
				"opecQid", s(b, "id"), "userId", s(q, "user"), "userQid", s(q, "qid"));
	}

	private static String day(long ms) {
		return new SimpleDateFormat("yyyy/MM/dd", Locale.ITALY).format(new java.util.Date(ms));
	}

	// ---- parameters

	private static void add(JsonObject r, Object... kv) {
		for (Map.Entry<String, JsonElement> e : o(kv).entrySet()) r.add(e.getKey(), e.getValue());
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String req(Map<String, String> p, String k) {
		if (empty(p.get(k))) throw new IllegalArgumentException(k);
		return p.get(k);
	}

	private static double req(Map<String, String> p, String k, Double value) {
		if (value == null) throw new IllegalArgumentException(k);
		return value;
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) if (!empty(p.get(k))) return p.get(k).trim();
		return null;
	}

	static Double num(String s) {
		try {
			// the app writes a missing position as "null"
			return empty(s) || s.trim().equals("null") ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(s);
		}
	}

	private static Double numOr(String s, double def) {
		return empty(s) ? def : num(s);
	}

	private static String clean(String s) {
		return s == null ? "" : s.replaceAll("[&=]", " ");
	}

	/** A time parameter: yyyyMMddHHmm (or with seconds, or yyyyMMdd) or epoch milliseconds; absent means now. */
	static long time(String s, Calendar now) {
		if (empty(s)) return now.getTimeInMillis();
		if (s.trim().matches("\\d{13,}")) return Long.parseLong(s.trim());
		for (String f : new String[]{"yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyyMMdd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
			SimpleDateFormat df = new SimpleDateFormat(f, Locale.ITALY);
			df.setLenient(false);
			try {
				if (s.trim().length() == f.replace("'", "").length()) return df.parse(s.trim()).getTime();
			} catch (Exception ignored) {
				// try the next form
			}
		}
		throw new IllegalArgumentException(s);
	}
}

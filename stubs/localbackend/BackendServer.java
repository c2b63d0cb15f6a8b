// Stands in for the app's backend (R.string.MobileServicesURL + "rest/" and "user/", the mobile-site page at
// R.string.MobileSiteURL, and the images its listings and offers name) and for Google's web APIs (geocoding and
// nearby places, at R.string.GoogleWebAPIURL). Answers are computed from each request and stubs/localbackend/data.json.
package localbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local replacement server: {@code mvn -q exec:java@backend} (port 8411, or the port given as argument), or
 * {@link #start(int)} / {@link #stop()} from a test. Each request is logged on one line to stdout.
 */
public class BackendServer {

	public static final int DEFAULT_PORT = 8411;

	/** Listings, offers and places farther than this from the searched point are not "near" it. */
	static final double RADIUS_MILES = 50;

	private static final String DATA_FILE = "stubs/localbackend/data.json";
	private static final List<String> SORTS = Arrays.asList("dist", "alpha", "coupon", "relevance");
	private static final Pattern ZIP = Pattern.compile("\\b(\\d{5})(-\\d{4})?\\b");

	private static HttpServer server;
	/** Where the request lines go: the standard output the server started with. */
	private static java.io.PrintStream console = System.out;

	private final JSONObject data;
	private final Date loaded = new Date();
	// Requests are handled one at a time (the server's default executor), so this state needs no locking.
	/** uid -> user (NotificationType, contact, favorites: listing id -> offer ids live at the last view). */
	private final Map<String, User> users = new HashMap<String, User>();
	/** short code -> {url, expiry}, in issue order. */
	private final Map<String, String[]> shortUrls = new LinkedHashMap<String, String[]>();

	private static class User {
		String type;
		String contact;
		Map<String, Set<String>> favorites = new LinkedHashMap<String, Set<String>>();
	}

	/** An answer the caller reads as a failure: the envelope with errorCode and errorMessage. */
	private static class Failure extends Exception {
		final int status;
		final String code;

		Failure(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}

		Failure(String code, String message) {
			this(200, code, message);
		}
	}

	/** One HTTP answer and, optionally, a note for the log line. */
	private static class Reply {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body = new byte[0];
		String location;
		String note;

		static Reply json(int status, JSONObject json) {
			Reply r = new Reply();
			r.status = status;
			r.body = json.toString().getBytes(StandardCharsets.UTF_8);
			return r;
		}
	}

	/** The parts of a request the answers are computed from. */
	private static class Call {
		String method;
		String path;
		Map<String, String> query = new HashMap<String, String>();
		JSONObject body;
		String base;
		String client;

		String param(String name) throws Failure {
			String value = query.get(name);
			if (value == null || value.isEmpty()) {
				throw new Failure("MissingParameter", "The request has no " + name + ".");
			}
			return value;
		}
	}

	BackendServer(JSONObject data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		int port = DEFAULT_PORT;
		for (String arg : args) {
			if (arg.startsWith("--site-uid=")) {
				siteUid = arg.substring("--site-uid=".length());
			} else if (arg.startsWith("--app-version=")) {
				appVersion = arg.substring("--app-version=".length());
			} else {
				port = Integer.parseInt(arg);
			}
		}
		start(port);
		System.out.println("Local backend listening on http://localhost:" + port + "/ with " + DATA_FILE);
	}

	/** Starts the server on the loopback address; does nothing if it already runs. */
	public static synchronized void start(int port) throws IOException, JSONException {
		if (server != null) {
			return;
		}
		console = System.out;
		synchronized (LOG) {
			LOG.setLength(0);
		}
		final BackendServer backend = new BackendServer(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", backend::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		String target = exchange.getRequestURI().getRawPath()
				+ (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
		Reply reply;
		try {
			reply = route(read(exchange));
		} catch (Failure f) {
			reply = Reply.json(f.status, failure(f.code, f.getMessage()));
			reply.note = "failed " + f.code;
		} catch (JSONException e) {
			reply = Reply.json(200, failure("InvalidRequest", "The request is not what this call takes: " + e.getMessage()));
			reply.note = "failed InvalidRequest";
		} catch (Exception e) {
			reply = Reply.json(500, failure("ServerError", String.valueOf(e)));
			reply.note = "failed " + e;
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.location != null) {
			exchange.getResponseHeaders().set("Location", reply.location);
		}
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
		String line = exchange.getRequestMethod() + " " + target + " " + reply.status + (reply.note == null ? "" : " " + reply.note);
		console.println(line);
		synchronized (LOG) {
			LOG.append(line).append('\n');
		}
	}

	private static Call read(HttpExchange exchange) throws IOException, JSONException {
		Call call = new Call();
		call.method = exchange.getRequestMethod();
		call.path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					call.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		call.body = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
		String host = exchange.getRequestHeaders().getFirst("Host");
		call.base = "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort());
		call.client = exchange.getRemoteAddress().getAddress().getHostAddress();
		return call;
	}

	private Reply route(Call c) throws Exception {
		switch (c.method + " " + c.path) {
			case "POST /rest/localSearch": return ok(localSearch(c.body.getJSONObject("ListingSearchCriteria"), c.base));
			case "POST /rest/promotionSearch": return ok(promotionSearch(c.body, c.base));
			case "POST /rest/findSimilarListings": return ok(findSimilarListings(c.body, c.base));
			case "POST /rest/moreInfo": return ok(details(c.body.optString("ID"), c.body.optString("ListingProvider"), c.base));
			case "POST /rest/nearbyOfferInfo": return ok(details(c.body.optString("ID"), c.body.optString("ProviderName"), c.base));
			case "POST /rest/nearbyOffers": return ok(nearbyOffers(c.body, c.base));
			case "GET /rest/geoIP": return ok(geoIP(c.client));
			case "GET /rest/moreReview": return ok(reviews(c));
			case "GET /rest/getAppVersion": return ok(appVersion != null ? appVersion : data.getString("appVersion"));
			case "GET /rest/getAppOption": return ok(appOption(c.param("appOptionName")));
			case "GET /rest/shortenURL": return ok(shorten(c));
			case "GET /rest/horoscope": return ok(horoscopes("true".equals(c.query.get("useLongContent"))));
			case "GET /rest/getWeatherObservations": return ok(weather(number(c.param("lat")), number(c.param("ln")), c.base));
			case "GET /rest/getSynchSuggestions": return ok(suggestions());
			case "POST /rest/eventNotification": return event(c.body.getJSONObject("EventLoggingModel"));
			case "GET /user/isValidUser": return ok(users.containsKey(c.param("uid")));
			case "GET /user/notificationSetting": return ok(setting(c.param("uid")));
			case "GET /user/notificationSetting/unsubscribe": return ok(unsubscribe(c.param("uid")));
			case "POST /user/notificationSetting/update": return ok(updateSetting(c.body.getJSONObject("NotificationSetting")));
			case "GET /user/getUpdatedFavoriteListings": return ok(updatedFavorites(c.param("uid")));
			case "POST /user/favorite/update": return ok(updateFavorites(c.body));
			case "POST /user/favorite/updateLastView": return ok(updateLastView(c.body));
			case "GET /maps/api/geocode/json": return Reply.json(200, geocode(c));
			case "GET /maps/api/place/nearbysearch/json": return Reply.json(200, nearbyPlaces(c));
			case "GET /site/migrateshellapp": return migratePage();
			case "GET /log": return log();
			default:
				if ("GET".equals(c.method) && c.path.startsWith("/images/") && c.path.endsWith(".png")) {
					return image(c.path);
				}
				if ("GET".equals(c.method) && c.path.startsWith("/s/")) {
					return redirect(c.path.substring(3));
				}
				throw new Failure(404, "UnknownCall", "No such call: " + c.method + " " + c.path);
		}
	}

	private static Reply ok(Object value) throws JSONException {
		JSONObject envelope = new JSONObject().put("isSuccessful", true);
		envelope.put("data", value == null ? JSONObject.NULL : value);
		return Reply.json(200, envelope);
	}

	private static JSONObject failure(String code, String message) {
		try {
			return new JSONObject().put("isSuccessful", false).put("errorCode", code).put("errorMessage", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- places and distances

	/** A point from the request's coordinates when they are valid, else from its location text. */
	private double[] locate(JSONObject request, String latKey, String lngKey, String locationKey) throws Failure, JSONException {
		double lat = request.optDouble(latKey), lng = request.optDouble(lngKey);
		if (validPoint(lat, lng)) {
			return new double[] {lat, lng};
		}
		String text = request.optString(locationKey, "").trim();
		if (text.isEmpty()) {
			throw new Failure("LocationRequired", "Please enter a city and state or a ZIP code.");
		}
		JSONObject place = place(text);
		if (place == null) {
			throw new Failure("LocationNotFound", "We could not find \"" + text + "\". Please enter a city and state (for example Springfield, IL) or a ZIP code.");
		}
		return new double[] {place.getDouble("Latitude"), place.getDouble("Longitude")};
	}

	private static boolean validPoint(double lat, double lng) {
		return !Double.isNaN(lat) && !Double.isNaN(lng) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && !(lat == 0 && lng == 0);
	}

	/**
	 * Looks a place up in the gazetteer: a ZIP code anywhere in the text, else "City, ST" or "City, State" (the last
	 * two comma-separated parts that name one), else a city name that only one place has. Null when unknown.
	 */
	JSONObject place(String text) throws JSONException {
		JSONArray gazetteer = data.getJSONArray("gazetteer");
		Matcher zip = ZIP.matcher(text);
		if (zip.find()) {
			for (int i = 0; i < gazetteer.length(); i++) {
				JSONObject p = gazetteer.getJSONObject(i);
				JSONArray point = p.getJSONObject("Zips").optJSONArray(zip.group(1));
				if (point != null) {
					return placeAt(p, zip.group(1), point.getDouble(0), point.getDouble(1));
				}
			}
			return null;
		}
		List<String> parts = new ArrayList<String>();
		for (String part : text.split(",")) {
			if (!part.trim().isEmpty() && !part.trim().matches("(?i)usa|us|united states")) {
				parts.add(part.trim());
			}
		}
		JSONObject only = null;
		int named = 0;
		for (int i = 0; i < gazetteer.length(); i++) {
			JSONObject p = gazetteer.getJSONObject(i);
			for (int k = parts.size() - 1; k >= 1; k--) {
				String state = parts.get(k);
				if (p.getString("City").equalsIgnoreCase(parts.get(k - 1))
						&& (p.getString("State").equalsIgnoreCase(state) || p.getString("StateName").equalsIgnoreCase(state))) {
					return placeAt(p, null, p.getDouble("Latitude"), p.getDouble("Longitude"));
				}
			}
			if (parts.size() == 1 && p.getString("City").equalsIgnoreCase(parts.get(0))) {
				only = p;
				named++;
			}
		}
		return named == 1 ? placeAt(only, null, only.getDouble("Latitude"), only.getDouble("Longitude")) : null;
	}

	private static JSONObject placeAt(JSONObject p, String zip, double lat, double lng) throws JSONException {
		return new JSONObject().put("City", p.getString("City")).put("State", p.getString("State"))
				.put("StateName", p.getString("StateName")).putOpt("Zip", zip).put("Latitude", lat).put("Longitude", lng);
	}

	/** The gazetteer entry (city centre or ZIP) nearest a point, or null if none is within the radius. */
	private JSONObject nearestPlace(double lat, double lng) throws JSONException {
		JSONObject best = null;
		double bestMiles = RADIUS_MILES;
		JSONArray gazetteer = data.getJSONArray("gazetteer");
		for (int i = 0; i < gazetteer.length(); i++) {
			JSONObject p = gazetteer.getJSONObject(i);
			JSONObject zips = p.getJSONObject("Zips");
			String nearestZip = null;
			double zipMiles = Double.MAX_VALUE;
			for (String zip : keys(zips)) {
				double d = miles(lat, lng, zips.getJSONArray(zip).getDouble(0), zips.getJSONArray(zip).getDouble(1));
				if (d < zipMiles) {
					zipMiles = d;
					nearestZip = zip;
				}
			}
			double d = Math.min(zipMiles, miles(lat, lng, p.getDouble("Latitude"), p.getDouble("Longitude")));
			if (d < bestMiles) {
				bestMiles = d;
				best = placeAt(p, nearestZip, p.getDouble("Latitude"), p.getDouble("Longitude"));
			}
		}
		return best;
	}

	/** Great-circle distance in miles. */
	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double miles(double[] from, JSONObject item) throws JSONException {
		return miles(from[0], from[1], item.getDouble("Latitude"), item.getDouble("Longitude"));
	}

	// ---------------------------------------------------------------- listings

	private List<JSONObject> listings() throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray array = data.getJSONArray("listings");
		for (int i = 0; i < array.length(); i++) {
			all.add(array.getJSONObject(i));
		}
		return all;
	}

	private JSONObject listing(String id) throws JSONException {
		for (JSONObject l : listings()) {
			if (l.getString("ID").equals(id)) {
				return l;
			}
		}
		return null;
	}

	/** The coupons or deals of a listing that have started and not expired. */
	private static JSONArray live(JSONObject listing, String key) throws JSONException {
		JSONArray offers = listing.optJSONArray(key), live = new JSONArray();
		Date now = new Date();
		for (int i = 0; offers != null && i < offers.length(); i++) {
			JSONObject o = offers.getJSONObject(i);
			if (!date(o.getString("StartDate")).after(now) && date(o.getString("ExpiryDate")).after(now)) {
				live.put(o);
			}
		}
		return live;
	}

	private static Set<String> liveOfferIds(JSONObject listing) throws JSONException {
		Set<String> ids = new TreeSet<String>();
		for (String key : new String[] {"Coupons", "Deals"}) {
			JSONArray offers = listing == null ? new JSONArray() : live(listing, key);
			for (int i = 0; i < offers.length(); i++) {
				ids.add(offers.getJSONObject(i).getString("Id"));
			}
		}
		return ids;
	}

	/** ListingType value: 0 paid, 1 organic, 2 coupon, 3 deal, 4 nearby offer (Spotzot). */
	private static int type(JSONObject l) throws JSONException {
		if ("Spotzot".equals(l.getString("Provider"))) {
			return 4;
		}
		if (l.optBoolean("Paid")) {
			return 0;
		}
		return live(l, "Coupons").length() > 0 ? 2 : live(l, "Deals").length() > 0 ? 3 : 1;
	}

	/** Whether a listing is one of the BusinessListingTypes asked for: 0 coupon, 1 deal, 2 no offers, 3 paid, 4 organic. */
	private static boolean ofBusinessTypes(JSONObject l, JSONArray types) throws JSONException {
		boolean coupons = live(l, "Coupons").length() > 0, deals = live(l, "Deals").length() > 0;
		for (int i = 0; i < types.length(); i++) {
			switch (types.getInt(i)) {
				case 0: if (coupons) return true; break;
				case 1: if (deals) return true; break;
				case 2: if (!coupons && !deals) return true; break;
				case 3: if (type(l) == 0) return true; break;
				case 4: if (type(l) == 1) return true; break;
				default: break;
			}
		}
		return false;
	}

	/** The listing as the app parses it; details (description, hours, cards...) only when full. */
	private static JSONObject listingJson(JSONObject l, double[] from, boolean full, String base, Integer rank) throws JSONException {
		String id = l.getString("ID");
		String street = l.getString("StreetNumber") + " " + l.getString("StreetName");
		String phone = l.getString("Phone");
		JSONArray coupons = new JSONArray(), deals = new JSONArray(), ecommerce = new JSONArray();
		JSONArray liveCoupons = live(l, "Coupons"), liveDeals = live(l, "Deals");
		for (int i = 0; i < liveCoupons.length(); i++) {
			JSONObject c = liveCoupons.getJSONObject(i);
			String cid = c.getString("Id");
			coupons.put(new JSONObject().put("Id", cid).put("ExpiryDate", c.getString("ExpiryDate"))
					.put("TextDescription", c.getString("TextDescription"))
					.put("CouponImageURL", base + "/images/coupon/" + cid + ".png")
					.put("CouponPrintURL", "http://www.example.com/coupons/" + cid + "/print")
					.put("CouponPrintURLDesktop", "http://www.example.com/coupons/" + cid + "/print?desktop=true"));
		}
		for (int i = 0; i < liveDeals.length(); i++) {
			JSONObject d = liveDeals.getJSONObject(i);
			String did = d.getString("Id");
			deals.put(new JSONObject().put("Id", did).put("ExpiryDate", d.getString("ExpiryDate"))
					.put("Title", d.getString("Title")).put("ShortDescription", d.getString("ShortDescription"))
					.put("ValueProposition", d.getString("ValueProposition")).put("PercentOff", d.getDouble("PercentOff"))
					.put("PhotoURL", base + "/images/deal/" + did + ".png")
					.put("Website", "http://www.example.com/deals/" + did)
					.put("Ecommerce", new JSONArray().put(new JSONObject().put("Key", "Redirect").put("Value", 0.1))));
		}
		JSONObject bids = l.optJSONObject("Ecommerce");
		for (String key : keys(bids)) {
			ecommerce.put(new JSONObject().put("Key", key).put("Value", bids.getDouble(key)));
		}
		JSONArray reviews = l.optJSONArray("Reviews");
		double ratings = 0;
		for (int i = 0; reviews != null && i < reviews.length(); i++) {
			ratings += reviews.getJSONObject(i).getDouble("Rating");
		}
		int reviewCount = reviews == null ? 0 : reviews.length();

		JSONObject json = new JSONObject()
				.put("ID", id).put("MerchantID", "M" + id.substring(1)).put("Name", l.getString("Name"))
				.put("Type", type(l)).put("ProviderName", l.getString("Provider"))
				.put("Signature", Integer.toHexString((id + "|" + l.getString("Provider")).hashCode()))
				.put("Address", street + ", " + l.getString("City") + ", " + l.getString("State") + " " + l.getString("ZipCode"))
				.put("StreetAddress", street).put("StreetNumber", l.getString("StreetNumber")).put("StreetName", l.getString("StreetName"))
				.put("City", l.getString("City")).put("State", l.getString("State")).put("ZipCode", l.getString("ZipCode"))
				.put("Latitude", l.getDouble("Latitude")).put("Longitude", l.getDouble("Longitude"))
				.put("HideLocation", l.optBoolean("HideLocation")).putOpt("Location", l.optString("Location", null))
				.put("Phone", phone)
				.put("DisplayablePhone", "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6) + "-" + phone.substring(6))
				.put("Categories", l.getJSONArray("Categories")).put("Tags", l.getJSONArray("Tags"))
				.putOpt("Caption", l.optString("Caption", null))
				.put("BusinessImageUrl", base + "/images/listing/" + id + ".png")
				.put("Rating", reviewCount == 0 ? 0 : Math.round(ratings / reviewCount * 10) / 10.0).put("ReviewCount", reviewCount)
				.putOpt("Rank", rank).put("UnifiedFees", l.optDouble("UnifiedFees", 0)).put("Ecommerce", ecommerce)
				.put("Coupons", coupons).put("Deals", deals).put("TotalCoupons", coupons.length()).put("TotalDeals", deals.length())
				.put("IsCachedData", false).put("IsMoreInfoLoaded", full);
		if (from != null) {
			json.put("Distance", Math.round(miles(from, l) * 100) / 100.0);
		}
		if (full) {
			json.putOpt("Description", l.optString("Description", null)).putOpt("HoursOfOperation", l.optString("HoursOfOperation", null))
					.putOpt("CreditCards", l.optString("CreditCards", null)).putOpt("SponsoredBy", l.optString("SponsoredBy", null))
					.putOpt("Website", l.optString("Website", null)).putOpt("WebsiteText", l.optString("WebsiteText", null));
		}
		return json;
	}

	/** How well a listing matches every word of a keyword: 3 per word in the name, 2 in a tag, 1 in a category; 0 if a word is missing. */
	private static int keywordScore(JSONObject l, String keyword) throws JSONException {
		int score = 0;
		for (String word : keyword.toLowerCase(Locale.ENGLISH).split("[^\\p{L}\\p{N}&]+")) {
			if (word.isEmpty()) {
				continue;
			}
			String stem = word.length() > 3 && word.endsWith("s") ? word.substring(0, word.length() - 1) : word;
			int best = l.getString("Name").toLowerCase(Locale.ENGLISH).contains(stem) ? 3
					: anyContains(l.getJSONArray("Tags"), stem) ? 2 : anyContains(l.getJSONArray("Categories"), stem) ? 1 : 0;
			if (best == 0) {
				return 0;
			}
			score += best;
		}
		return score;
	}

	private static boolean anyContains(JSONArray values, String word) throws JSONException {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).toLowerCase(Locale.ENGLISH).contains(word)) {
				return true;
			}
		}
		return false;
	}

	/** How many categories and tags two listings share (categories count double). */
	private static int shared(JSONObject l, JSONArray categories, JSONArray tags) throws JSONException {
		int score = 0;
		for (int i = 0; categories != null && i < categories.length(); i++) {
			score += indexOfIgnoreCase(l.getJSONArray("Categories"), categories.getString(i)) >= 0 ? 2 : 0;
		}
		for (int i = 0; tags != null && i < tags.length(); i++) {
			score += indexOfIgnoreCase(l.getJSONArray("Tags"), tags.getString(i)) >= 0 ? 1 : 0;
		}
		return score;
	}

	private static int indexOfIgnoreCase(JSONArray values, String value) throws JSONException {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equalsIgnoreCase(value)) {
				return i;
			}
		}
		return -1;
	}

	/** A candidate listing with its distance, match score, live offer count and rank. */
	private static class Hit {
		final JSONObject listing;
		final String name;
		final double miles;
		final int score;
		final int offers;
		final boolean paid;
		int rank;

		Hit(JSONObject listing, double miles, int score) throws JSONException {
			this.listing = listing;
			this.name = listing.getString("Name").toLowerCase(Locale.ENGLISH);
			this.miles = miles;
			this.score = score;
			this.offers = live(listing, "Coupons").length() + live(listing, "Deals").length();
			this.paid = type(listing) == 0;
		}
	}

	private static final Comparator<Hit> NEAREST = Comparator.<Hit>comparingDouble(h -> h.miles).thenComparing(h -> h.name);
	private static final Comparator<Hit> BEST = Comparator.<Hit>comparingInt(h -> -h.score).thenComparing(NEAREST);

	/** Ranks the hits in the given order (1 first) and answers with the page from..to of them. */
	private static JSONObject searchResponse(List<Hit> hits, Comparator<Hit> order, int from, int to, double[] at, String sorting, int pageIndex,
			String base, boolean full) throws JSONException {
		hits.sort(order);
		for (int i = 0; i < hits.size(); i++) {
			hits.get(i).rank = i + 1;
		}
		JSONArray sorted = new JSONArray();
		for (Hit h : hits.subList(Math.min(from, hits.size()), Math.min(to, hits.size()))) {
			sorted.put(listingJson(h.listing, at, full, base, h.rank));
		}
		boolean more = to < hits.size();
		return new JSONObject().put("Sorting", sorting).put("LoadedPageIndex", pageIndex).put("RequireAdditionalLoad", more).put("SortedListings", sorted);
	}

	private JSONObject localSearch(JSONObject criteria, String base) throws Exception {
		double[] at = locate(criteria, "Latitude", "Longitude", "Location");
		String keyword = criteria.optString("Keyword", "").trim(), category = criteria.optString("Category", "").trim();
		String sorting = criteria.optString("Sorting", "dist");
		if (!SORTS.contains(sorting)) {
			throw new Failure("InvalidSorting", "Unknown sort order " + sorting + "; use one of " + SORTS + ".");
		}
		JSONArray types = criteria.optJSONArray("BusinessListingTypes");
		if (types == null || types.length() == 0) {
			types = new JSONArray("[0,1,2]");
		}
		JSONArray excluded = criteria.optJSONArray("ExcludeListingProvider");
		int pageSize = Math.max(1, criteria.optInt("PageSize", 25)), pageIndex = Math.max(0, criteria.optInt("PageIndex", 0));

		List<Hit> hits = new ArrayList<Hit>();
		for (JSONObject l : listings()) {
			int score = keyword.isEmpty() ? 1 : keywordScore(l, keyword);
			double d = miles(at, l);
			if (score > 0 && d <= RADIUS_MILES && ofBusinessTypes(l, types)
					&& !(criteria.optBoolean("ExcludeOffers") && type(l) == 4)
					&& (excluded == null || indexOfIgnoreCase(excluded, l.getString("Provider")) < 0)
					&& (category.isEmpty() || indexOfIgnoreCase(l.getJSONArray("Categories"), category) >= 0)) {
				hits.add(new Hit(l, d, score));
			}
		}
		// Paid listings lead every order, as the app's own ListingComparator has them.
		Comparator<Hit> order = "alpha".equals(sorting) ? Comparator.<Hit, String>comparing(h -> h.name).thenComparing(NEAREST)
				: "coupon".equals(sorting) ? Comparator.<Hit>comparingInt(h -> -h.offers).thenComparing(NEAREST)
				: "relevance".equals(sorting) ? BEST : NEAREST;
		JSONObject response = searchResponse(hits, Comparator.<Hit, Boolean>comparing(h -> !h.paid).thenComparing(order),
				pageIndex * pageSize, (pageIndex + 1) * pageSize, at, sorting, pageIndex, base, criteria.optBoolean("IncludeMoreInfo"));
		return response.putOpt("Keyword", keyword.isEmpty() ? null : keyword).putOpt("Category", category.isEmpty() ? null : category);
	}

	private JSONObject promotionSearch(JSONObject request, String base) throws Exception {
		double[] at = locate(request, "Latitude", "Longitude", "Location");
		int listingType = request.getInt("ListingType"), count = request.optInt("count", 5);
		List<Hit> hits = new ArrayList<Hit>();
		for (JSONObject l : listings()) {
			double d = miles(at, l);
			if (type(l) == listingType && d <= RADIUS_MILES) {
				hits.add(new Hit(l, d, 0));
			}
		}
		return searchResponse(hits, NEAREST, 0, count, at, "dist", 0, base, false);
	}

	private JSONObject findSimilarListings(JSONObject request, String base) throws Exception {
		double[] at = locate(request, "Latitude", "Longitude", "Location");
		String reference = request.optString("ReferenceListingID");
		List<Hit> hits = new ArrayList<Hit>();
		for (JSONObject l : listings()) {
			int score = shared(l, request.optJSONArray("Categories"), request.optJSONArray("Tags"));
			double d = miles(at, l);
			if (score > 0 && d <= RADIUS_MILES && type(l) != 4 && !l.getString("ID").equals(reference)) {
				hits.add(new Hit(l, d, score));
			}
		}
		return searchResponse(hits, BEST, 0, request.optInt("Count", 5), at, "relevance", 0, base, false);
	}

	/** moreInfo and nearbyOfferInfo: one listing in full, found by id (and provider, when given). */
	private JSONObject details(String id, String provider, String base) throws Exception {
		JSONObject l = listing(id);
		if (l == null || !(provider.isEmpty() || provider.equalsIgnoreCase(l.getString("Provider")))) {
			throw new Failure("ListingNotFound", "The listing " + id + " is no longer available.");
		}
		return listingJson(l, null, true, base, null);
	}

	private JSONArray nearbyOffers(JSONObject request, String base) throws Exception {
		double[] at = locate(request, "Latitude", "Longitude", "Location");
		String reference = request.optString("ReferenceListingID");
		List<Hit> hits = new ArrayList<Hit>();
		for (JSONObject l : listings()) {
			double d = miles(at, l);
			if (type(l) == 4 && live(l, "Deals").length() > 0 && d <= RADIUS_MILES && !l.getString("ID").equals(reference)) {
				hits.add(new Hit(l, d, shared(l, request.optJSONArray("Categories"), request.optJSONArray("Tags"))));
			}
		}
		hits.sort(BEST);
		JSONArray offers = new JSONArray();
		for (int i = 0; i < Math.min(request.optInt("Count", 4), hits.size()); i++) {
			JSONObject l = hits.get(i).listing, deal = live(l, "Deals").getJSONObject(0);
			offers.put(new JSONObject().put("ID", l.getString("ID")).put("Title", l.getString("Name"))
					.put("Description", deal.getString("Title")).put("Logo", base + "/images/logo/" + l.getString("ID") + ".png")
					.put("Website", "http://www.example.com/deals/" + deal.getString("Id")).put("ProviderName", l.getString("Provider"))
					.put("Signature", Integer.toHexString((l.getString("ID") + "|" + l.getString("Provider")).hashCode())));
		}
		return offers;
	}

	private JSONObject geoIP(String client) throws Exception {
		JSONObject table = data.getJSONObject("geoIP");
		for (String prefix : keys(table)) {
			if (client.startsWith(prefix)) {
				JSONObject p = place(table.getString(prefix));
				return new JSONObject().put("Latitude", p.getDouble("Latitude")).put("Longitude", p.getDouble("Longitude"));
			}
		}
		throw new Failure("LocationUnknown", "No location is known for the address " + client + ".");
	}

	private JSONArray reviews(Call c) throws Exception {
		JSONObject l = listing(c.param("listingId"));
		if (l == null) {
			throw new Failure("ListingNotFound", "The listing " + c.query.get("listingId") + " is no longer available.");
		}
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray reviews = l.optJSONArray("Reviews");
		for (int i = 0; reviews != null && i < reviews.length(); i++) {
			all.add(reviews.getJSONObject(i));
		}
		all.sort(Comparator.comparing((JSONObject r) -> r.optString("Date")).reversed());
		int start = Math.max(0, (int) number(c.query.getOrDefault("startIndex", "0")));
		int size = Math.max(1, (int) number(c.query.getOrDefault("pageSize", "5")));
		SimpleDateFormat shown = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
		JSONArray page = new JSONArray();
		for (int i = start; i < Math.min(all.size(), start + size); i++) {
			JSONObject r = all.get(i);
			page.put(new JSONObject().put("Title", r.getString("Title")).put("Description", r.getString("Description"))
					.put("Rating", r.getInt("Rating")).put("Author", r.getString("Author"))
					.put("DateString", shown.format(new SimpleDateFormat("yyyy-MM-dd").parse(r.getString("Date")))));
		}
		return page;
	}

	// ---------------------------------------------------------------- app data

	private String appOption(String name) throws Exception {
		JSONObject options = data.getJSONObject("appOptions");
		if (!options.has(name)) {
			throw new Failure("UnknownAppOption", "There is no app option " + name + ".");
		}
		return options.getString(name);
	}

	private String shorten(Call c) throws Exception {
		String url = c.param("url"), expiry = c.query.get("expiryDate");
		if (!url.matches("(?i)https?://\\S+")) {
			throw new Failure("InvalidURL", "Only web addresses can be shortened: " + url);
		}
		expiry = expiry == null || expiry.isEmpty() || "null".equals(expiry) ? null : expiry;
		if (expiry != null) {
			date(expiry);
		}
		String code = null;
		for (Map.Entry<String, String[]> e : shortUrls.entrySet()) {
			if (e.getValue()[0].equals(url) && String.valueOf(e.getValue()[1]).equals(String.valueOf(expiry))) {
				code = e.getKey();
			}
		}
		if (code == null) {
			code = Integer.toString(1000 + shortUrls.size(), 36);
			shortUrls.put(code, new String[] {url, expiry});
		}
		return c.base + "/s/" + code;
	}

	private Reply redirect(String code) throws Exception {
		String[] entry = shortUrls.get(code);
		Reply r = new Reply();
		r.type = "text/plain; charset=utf-8";
		if (entry == null || (entry[1] != null && date(entry[1]).before(new Date()))) {
			r.status = entry == null ? 404 : 410;
			r.body = (entry == null ? "Unknown short link" : "This link has expired").getBytes(StandardCharsets.UTF_8);
		} else {
			r.status = 302;
			r.location = entry[0];
		}
		return r;
	}

	private JSONArray horoscopes(boolean longContent) throws JSONException {
		JSONArray all = data.getJSONArray("horoscopes"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject h = all.getJSONObject(i);
			JSONObject sign = new JSONObject().put("Zodiac", h.getString("Zodiac")).put("Dates", h.getString("Dates"))
					.put("ShortContent", h.getString("ShortContent"));
			out.put(longContent ? sign.put("LongContent", h.getString("LongContent")) : sign);
		}
		return out;
	}

	private JSONObject weather(double lat, double lng, String base) throws Exception {
		JSONArray areas = data.getJSONArray("weather");
		JSONObject area = null;
		double best = 2 * RADIUS_MILES;
		for (int i = 0; i < areas.length(); i++) {
			double d = miles(new double[] {lat, lng}, areas.getJSONObject(i));
			if (d < best) {
				best = d;
				area = areas.getJSONObject(i);
			}
		}
		if (area == null) {
			throw new Failure("NoObservations", "No weather observations near " + lat + ", " + lng + ".");
		}
		String unit = "°" + area.getString("Unit");
		JSONObject observations = new JSONObject().put("Attributes", attributes(
				"station-id", area.getString("StationId"), "temp", area.getString("Temp"), "temp-unit", unit,
				"temp-high", area.getString("High"), "temp-low", area.getString("Low"),
				"short-title", area.getString("ShortTitle"), "description", area.getString("Description"),
				"icon", icon(base, area.getString("ShortTitle")), "icon-file-name", slug(area.getString("ShortTitle")) + ".png",
				"wind-direction", area.getString("WindDirection"), "wind-speed", area.getString("WindSpeed"), "wind-speed-unit", "mph",
				"Latitude", String.valueOf(area.getDouble("Latitude")), "Longitude", String.valueOf(area.getDouble("Longitude"))));
		JSONArray forecasts = new JSONArray();
		JSONArray days = area.getJSONArray("Forecasts");
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < days.length(); i++) {
			JSONArray f = days.getJSONArray(i);
			String title = i == 0 ? "Today" : day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
			forecasts.put(new JSONObject().put("Attributes", attributes("title", title, "short-title", f.getString(0),
					"icon", icon(base, f.getString(0)), "hi", f.getString(1), "unit-hi", unit, "lo", f.getString(2), "unit-lo", unit)));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new JSONObject().put("Observations", observations.put("Forecasts", forecasts));
	}

	private static JSONArray attributes(String... keyValues) throws JSONException {
		JSONArray attributes = new JSONArray();
		for (int i = 0; i < keyValues.length; i += 2) {
			attributes.put(new JSONObject().put("Key", keyValues[i]).put("Value", keyValues[i + 1]));
		}
		return attributes;
	}

	private static String icon(String base, String title) {
		return base + "/images/weather/" + slug(title) + ".png";
	}

	private static String slug(String text) {
		return text.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-");
	}

	/** Search-box suggestions: every category and tag of the listings, as of when the data was loaded. */
	private JSONObject suggestions() throws JSONException {
		Set<String> words = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (JSONObject l : listings()) {
			for (String key : new String[] {"Categories", "Tags"}) {
				for (int i = 0; i < l.getJSONArray(key).length(); i++) {
					words.add(l.getJSONArray(key).getString(i));
				}
			}
		}
		return new JSONObject().put("Timestamp", format(loaded)).put("Suggestions", new JSONArray(words));
	}

	private static Reply event(JSONObject model) throws Exception {
		if (model.optString("NotificationType").isEmpty()) {
			throw new Failure("InvalidEvent", "An event needs a NotificationType.");
		}
		Reply r = Reply.json(200, new JSONObject().put("isSuccessful", true));
		r.note = "event " + model;
		return r;
	}

	// ---------------------------------------------------------------- users

	private User user(String uid) throws Failure {
		User user = users.get(uid);
		if (user == null) {
			throw new Failure("UnknownUser", "The user " + uid + " is not registered.");
		}
		return user;
	}

	private JSONObject setting(String uid) throws Exception {
		User user = user(uid);
		return new JSONObject().put("UID", uid).put("NotificationType", user.type).put(contactKey(user.type), user.contact);
	}

	private Object unsubscribe(String uid) {
		users.remove(uid);
		return null;
	}

	private String updateSetting(JSONObject setting) throws Exception {
		String type = setting.getString("NotificationType");
		String key = contactKey(type), contact = setting.optString(key, "");
		if (contact.isEmpty()) {
			throw new Failure("InvalidSetting", type + " notifications need a " + key + ".");
		}
		String uid = setting.optString("UID", "");
		User user = uid.isEmpty() ? new User() : user(uid);
		if (uid.isEmpty()) {
			uid = UUID.randomUUID().toString();
			users.put(uid, user);
		}
		user.type = type;
		user.contact = contact;
		return uid;
	}

	private static String contactKey(String type) throws Failure {
		switch (type.toLowerCase(Locale.ENGLISH)) {
			case "push": return "DeviceToken";
			case "email": return "Email";
			case "sms": return "Phone";
			default: throw new Failure("InvalidSetting", "Unknown notification type " + type + ".");
		}
	}

	/** Keeps the uploaded favorites; one added now has no last view yet (its offers count as new), one kept keeps what was seen at its last view. */
	private Object updateFavorites(JSONObject request) throws Exception {
		User user = user(request.getString("UID"));
		JSONArray uploaded = request.getJSONArray("FavoriteListings");
		Map<String, Set<String>> favorites = new LinkedHashMap<String, Set<String>>();
		for (int i = 0; i < uploaded.length(); i++) {
			String id = uploaded.getJSONObject(i).getString("ListingId");
			Set<String> seen = user.favorites.get(id);
			favorites.put(id, seen != null ? seen : new HashSet<String>());
		}
		user.favorites = favorites;
		return favorites.size();
	}

	private Object updateLastView(JSONObject request) throws Exception {
		User user = user(request.getString("UID"));
		String id = request.getString("ListingId");
		if (!user.favorites.containsKey(id)) {
			throw new Failure("NotAFavorite", "The listing " + id + " is not among the user's favorites.");
		}
		user.favorites.put(id, liveOfferIds(listing(id)));
		return null;
	}

	/** Favorites whose live coupons and deals differ from those live at their last view. */
	private JSONArray updatedFavorites(String uid) throws Exception {
		JSONArray updated = new JSONArray();
		for (Map.Entry<String, Set<String>> favorite : user(uid).favorites.entrySet()) {
			if (!favorite.getValue().equals(liveOfferIds(listing(favorite.getKey())))) {
				updated.put(favorite.getKey());
			}
		}
		return updated;
	}

	// ---------------------------------------------------------------- Google web APIs

	private JSONObject geocode(Call c) throws Exception {
		// Any key or language parameter is ignored here, so a request without a key still gets an
		// OK answer. Google's Geocoding API answers REQUEST_DENIED when no valid key is given.
		JSONObject place;
		if (c.query.containsKey("address")) {
			place = place(c.query.get("address"));
		} else if (c.query.containsKey("latlng")) {
			String[] point = c.query.get("latlng").split(",");
			// A latlng gives at most one result: the gazetteer city within RADIUS_MILES whose
			// centre, or one of whose ZIPs, is nearest the point. Its location is the city centre,
			// not the point asked for. Google's reverse geocoding returns several results for a
			// point, the most specific first, such as a street address.
			place = point.length == 2 ? nearestPlace(number(point[0]), number(point[1])) : null;
		} else {
			return new JSONObject().put("results", new JSONArray()).put("status", "INVALID_REQUEST");
		}
		if (place == null) {
			return new JSONObject().put("results", new JSONArray()).put("status", "ZERO_RESULTS");
		}
		String zip = place.optString("Zip", null);
		JSONArray components = new JSONArray()
				.put(component(place.getString("City"), place.getString("City"), "locality", "political"))
				.put(component(place.getString("StateName"), place.getString("State"), "administrative_area_level_1", "political"))
				.put(component("United States", "US", "country", "political"));
		if (zip != null) {
			components.put(component(zip, zip, "postal_code"));
		}
		String formatted = place.getString("City") + ", " + place.getString("State") + (zip != null ? " " + zip : "") + ", USA";
		JSONObject location = new JSONObject().put("lat", place.getDouble("Latitude")).put("lng", place.getDouble("Longitude"));
		// Each result carries only formatted_address, address_components, geometry.location and
		// types. Google's results also carry place_id and, under geometry, location_type and
		// viewport, which this stub never sends.
		JSONObject result = new JSONObject().put("formatted_address", formatted).put("address_components", components)
				.put("geometry", new JSONObject().put("location", location)).put("types", new JSONArray().put(zip != null ? "postal_code" : "locality"));
		return new JSONObject().put("results", new JSONArray().put(result)).put("status", "OK");
	}

	private static JSONObject component(String longName, String shortName, String... types) throws JSONException {
		return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray(Arrays.asList(types)));
	}

	private JSONObject nearbyPlaces(Call c) throws Exception {
		// A request without location gets the backend's failure envelope (isSuccessful false,
		// errorCode MissingParameter). Google's Nearby Search answers such a request with its own
		// JSON whose status is INVALID_REQUEST.
		String[] point = c.param("location").split(",");
		if (point.length != 2) {
			return new JSONObject().put("results", new JSONArray()).put("status", "INVALID_REQUEST");
		}
		double[] at = {number(point[0]), number(point[1])};
		// Only the pipe-separated types parameter filters the places; radius, keyword, rankby and
		// key are not read. With no types given, no place matches and the answer is ZERO_RESULTS.
		// Google's Nearby Search without a type returns places of any type.
		Set<String> wanted = new LinkedHashSet<String>(Arrays.asList(c.query.getOrDefault("types", "").split("\\|")));
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray places = data.getJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			boolean typed = false;
			for (int t = 0; t < p.getJSONArray("types").length(); t++) {
				typed |= wanted.contains(p.getJSONArray("types").getString(t));
			}
			// The search radius is always RADIUS_MILES (50 miles, about 80 km), whatever radius
			// the request gives. Google caps a Nearby Search radius at 50 000 metres and uses the
			// radius it is sent.
			if (typed && miles(at[0], at[1], p.getDouble("lat"), p.getDouble("lng")) <= RADIUS_MILES) {
				found.add(p);
			}
		}
		// Results come nearest first, by the same great-circle distance as the filter. Google
		// ranks Nearby Search results by prominence unless rankby=distance is asked for.
		found.sort(Comparator.comparingDouble((JSONObject p) -> miles(at[0], at[1], p.optDouble("lat"), p.optDouble("lng"))));
		JSONArray results = new JSONArray();
		// At most 20 results are sent, and no next_page_token, so a caller cannot ask for further
		// pages. Google also pages by 20, but it adds a next_page_token when more results exist.
		for (JSONObject p : found.subList(0, Math.min(20, found.size()))) {
			results.put(new JSONObject().put("id", p.getString("id")).put("place_id", p.getString("id")).put("name", p.getString("name"))
					.put("vicinity", p.getString("vicinity")).put("types", p.getJSONArray("types"))
					.put("icon", c.base + "/images/place/" + p.getJSONArray("types").getString(0) + ".png")
					.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng")))));
		}
		return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
	}

	// ---------------------------------------------------------------- images and the mobile site

	/** A plain placeholder PNG, one colour per image path. */
	private static Reply image(String path) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Color colour = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Reply r = new Reply();
		r.type = "image/png";
		r.body = png.toByteArray();
		return r;
	}

	/** Every request line logged since the start, for whoever checks what reached the server. */
	private static final StringBuilder LOG = new StringBuilder();

	private static Reply log() {
		Reply r = new Reply();
		r.type = "text/plain; charset=utf-8";
		synchronized (LOG) {
			r.body = LOG.toString().getBytes(StandardCharsets.UTF_8);
		}
		return r;
	}

	/** The latest app version the store offers ("--app-version=X" when started); null for data.json's. */
	public static String appVersion = null;

	/** The user id the old mobile site holds for this device ("--site-uid=ID" when started); empty when none. */
	public static String siteUid = "";

	/** The page the splash screen loads: hands the old mobile site's user id to android.migrateUID. */
	private static Reply migratePage() {
		Reply r = new Reply();
		r.type = "text/html; charset=utf-8";
		r.body = ("<!DOCTYPE html><html><head><title>Migrate</title></head><body><script>\n"
				+ "android.migrateUID(\"" + siteUid.replace("\"", "") + "\");\n"
				+ "</script></body></html>\n").getBytes(StandardCharsets.UTF_8);
		return r;
	}

	// ---------------------------------------------------------------- helpers

	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<String>();
		if (object != null) {
			object.keys().forEachRemaining(keys::add);
		}
		return keys;
	}

	private static double number(String text) throws Failure {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			throw new Failure("InvalidRequest", "Not a number: " + text);
		}
	}

	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	private static Date date(String text) throws JSONException {
		try {
			return dateFormat().parse(text);
		} catch (ParseException e) {
			throw new JSONException("not a date (yyyy-MM-ddTHH:mm:ss): " + text);
		}
	}

	private static String format(Date date) {
		return dateFormat().format(date);
	}
}

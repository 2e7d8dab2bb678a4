/*
 * Stand-in of the app's web service, which cannot be had here (shared/API.md). Written from the
 * app's own calls (the OAuth*Task classes and the *VM models they parse): same paths, form fields
 * and JSON names. Every answer is computed from its state, loaded from a data file
 * (stubs/api/data.json, or the tests' own), and from the request: tokens are issued and checked,
 * a voucher top-up changes a balance and records a transaction, phones and profiles are stored.
 * Binds 127.0.0.1 only.
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	private static final DateTimeFormatter TRANSACTION_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final String[] PROFILE_FIELDS = {"Ime", "Prezime", "Email", "Adresa", "PostanskiBroj", "Mjesto", "Telefon", "Mobitel"};

	/** An issued token: user is null for an application token. */
	private static class Token {
		final JSONObject user;
		final long expiresAt;
		Token(JSONObject user, long expiresAt) { this.user = user; this.expiresAt = expiresAt; }
	}

	/** Ends a request early with a status and a JSON body. */
	private static class Reply extends RuntimeException {
		final int status;
		final Object body;
		Reply(int status, Object body) { super(null, null, false, false); this.status = status; this.body = body; }
	}

	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, Token> tokens = new HashMap<>();
	private int orderCounter = 0, lastPhoneId = 0;

	private ApiServer(int port, String dataJson) throws IOException, JSONException {
		data = new JSONObject(dataJson);
		for (JSONObject m : list(data.getJSONArray("Phones"))) lastPhoneId = Math.max(lastPhoneId, m.getInt("MobitelID"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static ApiServer start(int port, String dataJson) {
		try {
			ApiServer s = new ApiServer(port, dataJson);
			s.server.start();
			return s;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("API stand-in could not start: " + e.getMessage(), e);
		}
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String file = args.length > 1 ? args[1] : "stubs/api/data.json";
		ApiServer s = start(port, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		System.out.println(s.getBaseUrl());
		Thread.currentThread().join();
	}

	// ---- dispatch ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object body;
		try {
			body = route(ex.getRequestMethod(), ex.getRequestURI().getPath().replaceAll("/+$", ""), ex);
		} catch (Reply r) {
			status = r.status;
			body = r.body;
		} catch (Exception e) {
			status = 500;
			body = message(String.valueOf(e));
		}
		byte[] out = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	private Object route(String method, String path, HttpExchange ex) throws Exception {
		String[] p = path.split("/");    // "", "api", resource, id-or-language
		if (path.equals("/token")) {
			expect(method, "POST");
			return token(form(ex));
		}
		if (p.length < 3 || p.length > 4 || !p[1].equals("api")) throw new Reply(404, message("Not found: " + path));
		String res = p[2], arg = p.length == 4 ? p[3] : null;
		String lang = "hr".equals(arg) ? "hr" : "en";
		switch (res + (arg == null ? "" : "/")) {
			case "konfiguracija/": expect(method, "GET"); auth(ex, false); return localize(data.get("Configuration"), lang);
			case "kontakt/": expect(method, "GET"); auth(ex, false); return localize(data.get("Contact"), lang);
			case "info/": expect(method, "GET"); auth(ex, false); return localize(data.get("Info"), lang);
			case "lokacija/": expect(method, "GET"); auth(ex, false); return locations(lang);
			case "voucher": expect(method, "POST"); auth(ex, false); return voucher(form(ex));
			case "racun/": expect(method, "GET"); return accounts(auth(ex, true), lang);
			case "promet": expect(method, "POST"); return transactions(auth(ex, true), form(ex));
			case "korisnik/":
				if (method.equals("GET")) return profile(auth(ex, true), arg);
				expect(method, "PUT");
				return saveProfile(auth(ex, true), arg, form(ex));
			case "mobitel":
				if (method.equals("GET")) return phones(auth(ex, true));
				expect(method, "POST");
				return savePhone(auth(ex, true), null, form(ex));
			case "mobitel/":
				if (method.equals("DELETE")) return deletePhone(auth(ex, true), arg);
				expect(method, "PUT");
				return savePhone(auth(ex, true), arg, form(ex));
			default: throw new Reply(404, message("Not found: " + path));
		}
	}

	private static void expect(String method, String wanted) {
		if (!method.equals(wanted)) throw new Reply(405, message("Method " + method + " not allowed"));
	}

	// ---- tokens ----

	private Object token(Map<String, String> f) throws JSONException {
		String grant = f.getOrDefault("grant_type", ""), clientId = f.get("client_id"), secret = f.get("client_secret");
		JSONObject client = find(data.getJSONArray("Clients"), "ClientId", clientId), user = null;
		// the secret is required for client_credentials; with a password grant, client id and secret are checked when sent
		boolean clientOk = client != null && (secret == null ? !grant.equals("client_credentials") : secret.equals(client.getString("ClientSecret")));
		if (grant.equals("client_credentials")) {
			if (!clientOk) throw new Reply(400, oauthError("invalid_client", "Unknown client or wrong secret"));
		} else if (grant.equals("password")) {
			if (clientId != null && !clientOk) throw new Reply(400, oauthError("invalid_client", "Unknown client or wrong secret"));
			user = find(data.getJSONArray("Users"), "KorisnickoIme", f.get("username"));
			if (user == null || !user.getString("Lozinka").equals(f.get("password")))
				throw new Reply(400, oauthError("invalid_grant", "The user name or password is incorrect."));
		} else {
			throw new Reply(400, oauthError("unsupported_grant_type", "grant_type must be client_credentials or password"));
		}
		int lifetime = data.getInt("TokenLifetime");
		String value = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
		tokens.put(value, new Token(user, System.currentTimeMillis() + lifetime * 1000L));
		JSONObject o = new JSONObject().put("access_token", value).put("token_type", "bearer").put("expires_in", lifetime);
		if (user != null) o.put("UserID", user.getInt("UserID"));
		return o;
	}

	/** The token of the request, of the wanted kind; its user (null for the application) or 401. */
	private JSONObject auth(HttpExchange ex, boolean userToken) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		Token t = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(h.substring(7).trim()) : null;
		if (t != null && t.expiresAt <= System.currentTimeMillis()) {
			tokens.values().remove(t);
			t = null;
		}
		if (t == null || (t.user != null) != userToken)
			throw new Reply(401, message("Authorization has been denied for this request."));
		return t.user;
	}

	// ---- public data ----

	private Object locations(String lang) throws JSONException {
		JSONArray cities = data.getJSONArray("Mjesto"), poi = new JSONArray();
		for (JSONObject o : list(data.getJSONArray("Poi"))) {
			JSONObject p = (JSONObject) localize(o, lang), city = find(cities, "Id", o.getInt("MjestoId"));
			p.put("MjestoNaziv", city == null ? JSONObject.NULL : city.get("Naziv"));
			p.put("PostanskiBroj", city == null ? JSONObject.NULL : city.get("PostanskiBroj"));
			poi.put(p);
		}
		return new JSONObject().put("Poi", poi).put("Mjesto", cities);
	}

	/** A copy of v where every {"hr": .., "en": ..} text is replaced by its text in lang. */
	private static Object localize(Object v, String lang) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v, r = new JSONObject();
			if (o.has("en") && (o.length() == 1 || (o.length() == 2 && o.has("hr")))) return o.has(lang) ? o.get(lang) : o.get("en");
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String k = it.next();
				r.put(k, localize(o.get(k), lang));
			}
			return r;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v, r = new JSONArray();
			for (int i = 0; i < a.length(); i++) r.put(localize(a.get(i), lang));
			return r;
		}
		return v;
	}

	// ---- voucher top-up ----

	private Object voucher(Map<String, String> f) throws JSONException {
		boolean hr = "hr".equals(f.get("Jezik"));
		String device = f.getOrDefault("Uredjaj", "").trim();
		JSONObject account;
		if (f.containsKey("RacunId")) {
			JSONObject user = find(data.getJSONArray("Users"), "KorisnickoIme", f.get("KorisnickoIme"));
			if (user == null || !String.valueOf(user.getInt("PartnerId")).equals(f.get("PartnerId")))
				return refill(null, null, hr ? "Korisnik nije pronađen." : "Unknown user.");
			account = find(data.getJSONArray("Accounts"), "RacunId", f.get("RacunId"));
			if (account == null || account.getInt("PartnerId") != user.getInt("PartnerId"))
				return refill(null, null, hr ? "Račun nije pronađen." : "Unknown account.");
			device = "";
		} else {
			account = accountOfDevice(device);
			if (account == null) return refill(null, null, hr ? "ENC uređaj nije pronađen." : "Unknown ENC device.");
			if (find(account.getJSONArray("EncList"), "EncBroj", device).optBoolean("Blokiran", false))
				return refill(null, null, hr ? "ENC uređaj je blokiran." : "The ENC device is blocked.");
		}
		if (!account.getBoolean("Aktivan")) return refill(null, null, hr ? "Račun nije aktivan." : "The account is not active.");
		JSONObject v = find(data.getJSONArray("Vouchers"), "Broj", f.getOrDefault("Voucher", "").trim());
		if (v == null) return refill(null, null, hr ? "Vaučer ne postoji." : "Unknown voucher.");
		if (v.getBoolean("Iskoristen")) return refill(null, null, hr ? "Vaučer je već iskorišten." : "The voucher has already been used.");

		double amount = v.getDouble("Iznos"), balance = round(account.getDouble("StanjeRacuna") + amount);
		v.put("Iskoristen", true);
		account.put("StanjeRacuna", balance);
		LocalDateTime now = LocalDateTime.now().withNano(0);
		data.getJSONArray("Transactions").put(new JSONObject().put("IndikatorPriljevOdljev", "PRI")
				.put("Racun", account.getString("RacunId")).put("ENC", device).put("NovoStanje", balance).put("Iznos", amount)
				.put("Opis", "Nadoplata voucherom " + v.getString("Broj")).put("Registracija", "")
				.put("Datum", TRANSACTION_DATE.format(now)).put("VrijemeUlaska", JSONObject.NULL).put("VrijemeIzlaska", JSONObject.NULL));
		String order = now.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", ++orderCounter);
		return refill(order, new double[] {amount, balance}, "");
	}

	private static JSONObject refill(String order, double[] amountBalance, String error) throws JSONException {
		return new JSONObject().put("BrojNarudzbe", order == null ? "" : order)
				.put("Iznos", amountBalance == null ? JSONObject.NULL : amountBalance[0])
				.put("Stanje", amountBalance == null ? JSONObject.NULL : amountBalance[1])
				.put("IsError", order == null).put("ErrorMessage", error);
	}

	private JSONObject accountOfDevice(String device) throws JSONException {
		for (JSONObject a : list(data.getJSONArray("Accounts")))
			if (find(a.getJSONArray("EncList"), "EncBroj", device) != null) return a;
		return null;
	}

	// ---- the signed-in user's data ----

	private Object accounts(JSONObject user, String lang) throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject a : userAccounts(user)) {
			JSONObject o = (JSONObject) localize(a, lang);
			for (JSONObject d : list(o.getJSONArray("EncList"))) d.put("RacunId", a.getString("RacunId"));
			r.put(o);
		}
		return r;
	}

	private List<JSONObject> userAccounts(JSONObject user) throws JSONException {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject a : list(data.getJSONArray("Accounts")))
			if (a.getInt("PartnerId") == user.getInt("PartnerId")) r.add(a);
		return r;
	}

	private JSONObject userAccount(JSONObject user, String racunId) throws JSONException {
		for (JSONObject a : userAccounts(user)) if (a.getString("RacunId").equals(racunId)) return a;
		return null;
	}

	private Object transactions(JSONObject user, Map<String, String> f) throws JSONException {
		String racun = f.getOrDefault("Racun", ""), enc = f.getOrDefault("ENC", "").trim();
		if (userAccount(user, racun) == null) throw new Reply(400, message("Unknown account: " + racun));
		LocalDateTime from, to;
		try {
			from = day(f.get("DatumOd")).atStartOfDay();
			to = day(f.get("DatumDo")).plusDays(1).atStartOfDay();
		} catch (RuntimeException e) {
			throw new Reply(400, message("DatumOd and DatumDo must be yyyy-MM-dd"));
		}
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject t : list(data.getJSONArray("Transactions"))) {
			LocalDateTime d = LocalDateTime.parse(t.getString("Datum"), TRANSACTION_DATE);
			if (t.getString("Racun").equals(racun) && (enc.isEmpty() || t.getString("ENC").equals(enc))
					&& !d.isBefore(from) && d.isBefore(to)) r.add(0, t);    // newest first among equal dates
		}
		r.sort((a, b) -> b.optString("Datum").compareTo(a.optString("Datum")));
		return new JSONArray(r);
	}

	private static LocalDate day(String s) {
		return LocalDate.parse(s.trim().substring(0, Math.min(10, s.trim().length())));
	}

	private Object profile(JSONObject user, String id) throws JSONException {
		if (!String.valueOf(user.getInt("UserID")).equals(id)) throw new Reply(403, message("Not your profile: " + id));
		JSONObject o = new JSONObject().put("Id", user.getInt("UserID")).put("PartnerId", user.getInt("PartnerId"))
				.put("KorisnickoIme", user.getString("KorisnickoIme"));
		for (String k : PROFILE_FIELDS) o.put(k, user.opt(k) == null ? JSONObject.NULL : user.get(k));
		return o;
	}

	private Object saveProfile(JSONObject user, String id, Map<String, String> f) throws JSONException {
		profile(user, id);
		if (f.containsKey("PostanskiBroj") && !f.get("PostanskiBroj").trim().matches("\\d{1,9}"))
			throw new Reply(400, message("PostanskiBroj must be a number"));
		for (String k : PROFILE_FIELDS)
			if (f.containsKey(k)) user.put(k, k.equals("PostanskiBroj") ? (Object) Integer.valueOf(f.get(k).trim()) : f.get(k));
		return profile(user, id);
	}

	private Object phones(JSONObject user) throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject m : list(data.getJSONArray("Phones"))) if (m.getInt("PartnerId") == user.getInt("PartnerId")) r.put(m);
		return r;
	}

	private JSONObject userPhone(JSONObject user, String id) throws JSONException {
		JSONObject m = find(data.getJSONArray("Phones"), "MobitelID", id);
		if (m == null || m.getInt("PartnerId") != user.getInt("PartnerId")) throw new Reply(404, message("Unknown phone: " + id));
		return m;
	}

	/**
	 * ErrorCode "0" saved; "1" the device already holds two other phones; "2" the number is tied to
	 * another account (VezanoNaDrugiRacunId); "3" the number is already on another phone of this
	 * account; "4" the data is not valid (partner, account or device not the user's, bad number).
	 */
	private Object savePhone(JSONObject user, String id, Map<String, String> f) throws JSONException {
		JSONObject edited = id == null ? null : userPhone(user, id);
		JSONArray all = data.getJSONArray("Phones");
		String racun = f.getOrDefault("RacunId", ""), enc = f.getOrDefault("EncBroj", "").trim();
		String drz = f.getOrDefault("MobitelDrzava", "").trim(), pre = f.getOrDefault("MobitelPredbroj", "").trim();
		String broj = f.getOrDefault("MobitelBroj", "").trim(), number = drz + pre + broj;
		JSONObject account = userAccount(user, racun);
		Object mobitelId = edited == null ? JSONObject.NULL : edited.get("MobitelID");
		if (!String.valueOf(user.getInt("PartnerId")).equals(f.get("PartnerId")) || account == null
				|| (!enc.isEmpty() && find(account.getJSONArray("EncList"), "EncBroj", enc) == null)
				|| !drz.matches("\\d+") || !pre.matches("\\d+") || !broj.matches("\\d+"))
			return phoneResult(mobitelId, "4", null);
		int onDevice = 0;
		for (JSONObject m : list(all)) {
			if (m == edited) continue;
			if (m.getString("Mobitel").equals(number))
				return m.getString("RacunId").equals(racun) ? phoneResult(mobitelId, "3", null) : phoneResult(mobitelId, "2", m.getString("RacunId"));
			if (!enc.isEmpty() && enc.equals(m.optString("EncBroj"))) onDevice++;
		}
		if (onDevice >= 2) return phoneResult(mobitelId, "1", null);
		JSONObject m = edited;
		if (m == null) {
			m = new JSONObject().put("MobitelID", ++lastPhoneId).put("PartnerId", user.getInt("PartnerId"))
					.put("StatusKartica", false).put("TipMobitela", 1);
			all.put(m);
		}
		m.put("RacunId", racun).put("EncBroj", enc.isEmpty() ? JSONObject.NULL : enc).put("Mobitel", number)
				.put("MobitelDrzava", drz).put("MobitelPredbroj", pre).put("MobitelBroj", broj);
		return phoneResult(m.get("MobitelID"), "0", null);
	}

	private static JSONObject phoneResult(Object mobitelId, String code, String otherAccount) throws JSONException {
		return new JSONObject().put("MobitelID", mobitelId).put("ErrorCode", code)
				.put("VezanoNaDrugiRacunId", otherAccount == null ? JSONObject.NULL : otherAccount);
	}

	private Object deletePhone(JSONObject user, String id) throws JSONException {
		JSONObject m = userPhone(user, id);
		JSONArray all = data.getJSONArray("Phones");
		for (int i = 0; i < all.length(); i++) if (all.get(i) == m) all.remove(i);
		return m;
	}

	// ---- helpers ----

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return f;
	}

	/** The first object of a whose key has the given value (compared as text), or null. */
	private static JSONObject find(JSONArray a, String key, Object value) throws JSONException {
		for (JSONObject o : list(a)) if (o.has(key) && String.valueOf(o.get(key)).equals(String.valueOf(value))) return o;
		return null;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
		return r;
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static JSONObject message(String text) {
		try { return new JSONObject().put("Message", text); } catch (JSONException e) { throw new IllegalStateException(e); }
	}

	private static JSONObject oauthError(String error, String description) throws JSONException {
		return new JSONObject().put("error", error).put("error_description", description);
	}
}

// Server stand-in: the older app's API (PrankdialAPI: /api/v1/, /api/v2/, /api/), answered from the same in-memory state.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static stubserver.Http.ApiError;
import static stubserver.Http.Req;
import static stubserver.Http.Res;
import static stubserver.Http.num;
import static stubserver.Http.obj;
import static stubserver.Http.str;
import static stubserver.State.CallRec;
import static stubserver.State.User;

final class OldApi {

    private static final String V1 = "/api/v1/", V2 = "/api/v2/";
    /** The older app's status codes for the stand-in's statuses: queued, ringing, connected, voicemail, complete, failed. */
    private static final int[] OLD_STATUS = {2, 0, 3, 4, 5, 6};
    private static final int FLAG_HEIGHT = 11;
    /** The error types the older app compares with (LoginObject). */
    private static final String INVALID_LOGIN = "InvalidLogin", INVALID_CAPTCHA = "InvalidCaptcha";

    private final State s;

    OldApi(State s) {
        this.s = s;
    }

    void register(Http.Router r) {
        r.add("GET", V1 + "serverstatus", q -> Res.json(obj("serverstatus", maintenance() ? 503 : 200,
                "message", maintenance() ? "We are down for maintenance. Please try again later." : "OK", "special_message", "",
                "special_message_time", "", "prank_last_update", String.valueOf(s.startedAt),
                "callcost_last_update", String.valueOf(s.startedAt), "callerid_last_update", String.valueOf(s.startedAt))));
        r.add("GET", V2 + "android/features", q -> Res.json(s.seed.get("old_features")));
        r.add("GET", V2 + "products", this::products);
        r.add("GET", V1 + "android/ads", q -> Res.json(s.seed.get("old_ads")));
        r.add("GET", V1 + "android/update", q -> Res.json(obj("channel", q.q("channel"), "version", s.settings.get("app_version").getAsString(),
                "mandatory", "1".equals(s.settings.get("app_force_update").getAsString()), "url", s.baseUrl + "/files/update.apk")));
        r.add("GET", "/files/update.apk", q -> new Res(200, "application/vnd.android.package-archive", "placeholder APK".getBytes()));
        r.add("GET", V2 + "pranks", this::pranks);
        r.add("GET", V2 + "countrycodes", this::countryCodes);
        r.add("GET", "/files/countries/sprite.png", q -> new Res(200, "image/png", Media.stripes(countryNames(), 16, FLAG_HEIGHT)));
        r.add("GET", V1 + "call/areacode", this::areaCodes);
        r.add("GET", V1 + "call/free", q -> Res.text(200, String.valueOf(s.freeAvailable(device(q, "device_id")))));
        r.add("GET", V1 + "call/timestamp", q -> Res.json(obj("reset_timestamp", secondsToRefill(device(q, "device_id")))));
        r.add("GET", V2 + "user", this::user);
        r.add("GET", V1 + "user/regenerate", this::regenerate);
        r.add("GET", V1 + "captcha", this::captcha);
        r.add("GET", V1 + "captcha/image", this::captchaImage);
        r.add("POST", V2 + "login", this::login);
        r.add("GET", "/api/facebook/create", this::facebook);
        r.add("POST", "/api/user/signup", this::signup);
        r.add("POST", V2 + "user/signup", this::signup);
        r.add("GET", V1 + "call", this::sendPrank);
        r.add("GET", V1 + "call/status", this::status);
        r.add("GET", V1 + "listen", this::listen);
        r.add("POST", V1 + "listen", this::listen);
        r.add("GET", V1 + "listen/details", this::details);
        r.add("GET", V1 + "vote", this::vote);
        r.add("POST", V1 + "user/remind", this::remind);
        r.add("POST", V2 + "purchase/purchaseiap", this::purchase);
        r.add("GET", V1 + "history/count", q -> Res.text(200, String.valueOf(history(apiUser(q)).size())));
        r.add("GET", V1 + "history", this::history);
        r.add("GET", "/api/purchase/getpurchases", this::purchases);
        r.add("GET", V1 + "submitrecording", this::submitRecording);
        r.add("GET", V1 + "newsletter", this::newsletter);
        r.add("POST", V2 + "user/timezone", this::timezone);
        r.add("POST", V1 + "mobiletokens", this::mobileTokens);
    }

    // ---- shared pieces ----

    private static String date(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String dateTime(long millis) {
        return date(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /** The device's own user; device ids come as device_id, or deviceId on some calls. */
    private User device(Req q, String field) {
        String id = q.q(field);
        if (id == null || id.isEmpty()) throw new ApiError(400, field, "The " + field + " is required.");
        return s.deviceUser(id);
    }

    private static boolean verified(Req q, String deviceField) {
        String device = q.q(deviceField), verifier = q.q("verifier");
        return device != null && verifier != null && verifier.equalsIgnoreCase(State.md5(device + "VERIFIER_SALT"));
    }

    private User apiUser(Req q) {
        return s.userByApiKey(q.q("api_key"));
    }

    private long secondsToRefill(User u) {
        Long at = s.freeRefillAt(u);
        return at == null ? 0 : Math.max(0, (at - s.now() + 999) / 1000);
    }

    private String apiKey(User u) {
        if (u.apiKey == null) u.apiKey = s.token(20);
        return u.apiKey;
    }

    /** Premium while the user holds bought tokens; otherwise the free calls of the day. */
    private JsonObject tokens(User u) {
        boolean premium = u.tokens > 0;
        return obj("type", premium ? "premium" : "free", "count", premium ? u.tokens : s.freeAvailable(u), "reset_timestamp", secondsToRefill(u));
    }

    private JsonObject loginObject(User u, String sessionType) {
        return obj("session", obj("type", sessionType, "token", apiKey(u), "person_id", String.valueOf(u.id)),
                "person", obj("tokens", tokens(u), "token_id", u.tokenId));
    }

    private static Res loginError(String type, String message) {
        return Res.json(obj("error", obj("type", type, "message", message)));
    }

    private static Res error(String message) {
        return Res.json(obj("error", message));
    }

    // ---- catalogue ----

    private Res products(Req q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.list("products")) {
            if (!str(p, "android_product_id").isEmpty()) {
                list.add(obj("sku", str(p, "android_product_id"), "count", num(p, "tokens"), "price", Float.parseFloat(str(p, "cost"))));
            }
        }
        return Res.json(Http.el(list));
    }

    private Res pranks(Req q) {
        String language = q.q("language");
        boolean premium = "1".equals(q.q("include-premium"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : s.list("pranks")) {
            String lang = str(p, "language").substring(0, 2);
            if (language != null && !language.equals("all") && !language.equalsIgnoreCase(lang)) continue;
            if (!premium && num(p, "premium") == 1) continue;
            String uri = str(p, "uri_name"), base = s.baseUrl + "/files/images/" + uri + "/";
            int[] t = s.tally("prank:" + num(p, "id"));
            items.add(obj("title", str(p, "name"), "shortname", uri, "language", lang, "prank_id", num(p, "id"), "premium", num(p, "premium"),
                    "create_timestamp", dateTime(s.prankCreatedAt(p)), "mp3", s.baseUrl + "/files/audio/" + uri + ".mp3",
                    "overall_count", s.prankSent(p), "rating", t[0] + t[1] == 0 ? 50 : 100.0 * t[0] / (t[0] + t[1]),
                    "images", List.of(obj("src", base + "thumb.png", "type", "thumb", "width", 150, "height", 150),
                            obj("src", base + "full-medium.png", "type", "full", "width", 320, "height", 180))));
        }
        return Res.json(obj("total_item_count", items.size(), "items", items));
    }

    private List<String> countryNames() {
        List<String> names = new ArrayList<>();
        for (JsonObject c : s.list("countries")) names.add(str(c, "iso3166"));
        return names;
    }

    private Res countryCodes(Req q) {
        List<JsonObject> items = new ArrayList<>();
        List<JsonObject> countries = s.list("countries");
        for (int i = 0; i < countries.size(); i++) {
            JsonObject c = countries.get(i);
            items.add(obj("position", i * FLAG_HEIGHT, "code", num(c, "country_calling_code"), "cost", num(c, "token_cost"),
                    "name", str(c, "name"), "abbreviation", str(c, "iso3166")));
        }
        return Res.json(obj("countries", obj("kind", "countrycodes", "totalitems", items.size(), "items", items),
                "flags_image", s.baseUrl + "/files/countries/sprite.png", "image_height", FLAG_HEIGHT));
    }

    private Res areaCodes(Req q) {
        String filter = q.q("q");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : s.list("area_codes")) {
            if (filter == null || filter.equals("all") || String.valueOf(num(a, "area_code")).startsWith(filter)) list.add(a);
        }
        return Res.json(Http.el(list));
    }

    // ---- accounts ----

    /** An unknown key gets an empty 401, which the app reads as no user. */
    private Res user(Req q) {
        User u = apiUser(q);
        if (u == null || !verified(q, "device_id")) return Res.text(401, "");
        return Res.json(obj("tokens", tokens(u), "session", obj("type", sessionType(u), "token", u.apiKey, "person_id", String.valueOf(u.id))));
    }

    private static String sessionType(User u) {
        for (String id : u.identities) if (id.startsWith("facebook:")) return "facebook";
        return u.email.isEmpty() ? "token" : "email";
    }

    private Res regenerate(Req q) {
        User u = apiUser(q);
        if (u == null) return error("The api key is not valid.");
        u.apiKey = s.token(20);
        return Res.json(obj("api_key", u.apiKey));
    }

    private Res captcha(Req q) {
        String sid = s.token(12), code = String.valueOf(10000 + s.random.nextInt(90000));
        s.captchas.put(sid, code);
        return Res.json(obj("sid", sid, "url", s.baseUrl + V1 + "captcha/image?sid=" + sid));
    }

    private Res captchaImage(Req q) {
        String code = s.captchas.get(q.q("sid"));
        if (code == null) return Res.text(404, "");
        return new Res(200, "image/png", Media.text(code));
    }

    /** Email and password, or a token id with the captcha shown for its sid (each captcha is good once). */
    private Res login(Req q) {
        if (!verified(q, "device_id")) return loginError("InvalidVerifier", "The request could not be verified.");
        if (q.q("token_id") != null) {
            String code = s.captchas.remove(q.q("sid") == null ? "" : q.q("sid"));
            if (code == null || !code.equals(q.q("code"))) return loginError(INVALID_CAPTCHA, "The code from the picture does not match.");
            User u = s.userByTokenId(q.q("token_id").trim());
            if (u == null || u.merged) return loginError(INVALID_LOGIN, "This token ID is not valid.");
            return Res.json(loginObject(u, "token"));
        }
        String email = q.q("email") == null ? "" : q.q("email").trim().toLowerCase();
        User u = s.userByIdentity("email:" + email);
        if (u == null || u.password == null || !u.password.equals(q.q("password"))) return loginError(INVALID_LOGIN, "Wrong email or password.");
        return Res.json(loginObject(u, "email"));
    }

    private Res facebook(Req q) {
        String token = q.q("access_token");
        if (!verified(q, "deviceId")) return loginError("InvalidVerifier", "The request could not be verified.");
        if (token == null || token.isEmpty()) return loginError(INVALID_LOGIN, "No Facebook session was given.");
        User u = s.userByIdentity("facebook:" + token);
        if (u == null) {
            u = s.newUser();
            u.identities.add("facebook:" + token);
            u.facebookId = token;
        }
        return Res.json(loginObject(u, "facebook"));
    }

    private Res signup(Req q) {
        String email = q.q("email") == null ? "" : q.q("email").trim().toLowerCase(), password = q.q("password");
        if (!verified(q, "device_id")) return loginError("InvalidVerifier", "The request could not be verified.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return loginError("InvalidEmail", "The email address is not valid.");
        if (password == null || password.length() < 4) return loginError("InvalidPassword", "The password needs at least 4 characters.");
        if (s.userByIdentity("email:" + email) != null) return loginError("EmailTaken", "An account with this email exists already.");
        User u = s.newUser();
        u.email = email;
        u.password = password;
        u.identities.add("email:" + email);
        return Res.json(loginObject(u, "email"));
    }

    private Res remind(Req q) {
        User u = apiUser(q);
        if (u == null || !verified(q, "device_id")) return error("The api key is not valid.");
        if (q.q("reminder_setting") != null) u.reminder = q.q("reminder_setting").equals("1");
        return Res.json(obj("success", true, "reminder_setting", u.reminder ? 1 : 0));
    }

    /** Credits a Play purchase to the api key's user, or to the email's user (made when new). */
    private Res purchase(Req q) {
        if (!verified(q, "deviceId")) return loginError("InvalidVerifier", "The request could not be verified.");
        JsonObject product = s.product(q.q("sku") == null ? "" : q.q("sku"));
        if (product == null || str(product, "android_product_id").isEmpty()) return loginError("InvalidProduct", "No such product.");
        if (q.q("google_token") == null || q.q("google_token").isEmpty() || q.q("order_id") == null) {
            return loginError("InvalidPurchase", "The purchase token and order id are required.");
        }
        User u = apiUser(q);
        String email = q.q("email") == null ? "" : q.q("email").trim().toLowerCase();
        if (u == null && q.q("api_key") != null) return loginError(INVALID_LOGIN, "The api key is not valid.");
        if (u == null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return loginError("InvalidEmail", "The email address is not valid.");
        if (u == null) u = s.userByIdentity("email:" + email);
        if (u == null) {
            u = s.newUser();
            u.email = email;
            u.identities.add("email:" + email);
        }
        try {
            s.credit(u, product, null, "google", q.q("order_id"));
        } catch (ApiError e) {
            return loginError("DuplicateTransaction", e.getMessage());
        }
        return Res.json(loginObject(u, sessionType(u)));
    }

    private Res purchases(Req q) {
        User u = apiUser(q);
        if (u == null) return error("The api key is not valid.");
        List<JsonObject> list = new ArrayList<>();
        for (State.Purchase p : s.purchases) {
            if (p.user() == u) list.add(0, obj("date", dateTime(p.at()), "tokens", String.valueOf(p.tokens()), "amount", str(p.product(), "cost")));
        }
        return Res.json(Http.el(list));
    }

    private Res newsletter(Req q) {
        String email = q.q("email");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("The email address is not valid.");
        User u = s.userByIdentity("email:" + email.trim().toLowerCase());
        if (u != null) s.list("newsletters").forEach(n -> u.newsletters.add(num(n, "id")));
        return Res.json(obj("success", "subscribed", "email", email.trim()));
    }

    private Res timezone(Req q) {
        if (!verified(q, "device_id")) return error("The request could not be verified.");
        s.timezones.put(q.q("device_id"), q.q("timezone_offset"));
        return Res.json(obj("success", true));
    }

    private Res mobileTokens(Req q) {
        User device = device(q, "device_id");
        User u = q.q("api_key") != null ? apiUser(q) : s.userByIdentity("email:" + String.valueOf(q.q("email")).trim().toLowerCase());
        if (u == null && q.q("api_key") != null) return error("The api key is not valid.");
        if (u == null && (q.q("email") == null || !q.q("email").contains("@"))) return error("The email address is not valid.");
        s.offerwalls.put(device.deviceId, u != null ? String.valueOf(u.id) : q.q("email").trim());
        return Res.json(obj("success", true, "device_id", device.deviceId));
    }

    // ---- calls ----

    /** Places a call for the api key's user, or for the device's free calls when logged out. */
    private Res sendPrank(Req q) {
        boolean loggedIn = q.q("api_key") != null;
        User u = loggedIn ? apiUser(q) : verified(q, "device_id") ? device(q, "device_id") : null;
        if (u == null) return sendError("invalid_login", loggedIn ? "The api key is not valid." : "The request could not be verified.", 0);
        JsonObject prank = s.prank(q.q("shortname") == null ? "" : q.q("shortname"));
        if (prank == null) return sendError("invalid_prank", "No such prank.", 0);
        if (num(prank, "premium") == 1 && u.tokens == 0) return sendError("premium", "This prank needs tokens.", 0);
        String number = number(q.q("phone_country"), q.q("phone"));
        String callerId = q.q("callerid") == null || q.q("callerid").isEmpty() ? "" : number(q.q("callerid_country"), q.q("callerid"));
        CallRec c;
        try {
            // a user holding tokens is premium to the older app (tokens()) and pays with them
            c = s.placeCall(u, prank, number, callerId, "true".equals(q.q("record")) ? 1 : 0, new LinkedHashMap<>(), u.tokens == 0);
        } catch (ApiError e) {
            int seconds = e.tag.equals("number_throttled") ? s.serverInt("number_throttle_minutes") * 60 : 0;
            return sendError(e.tag, e.getMessage(), seconds);
        }
        c.platform = q.q("platform");
        c.live = q.q("live") != null;
        return Res.json(obj("prankcall_id", String.valueOf(c.id), "shortname", str(prank, "uri_name"), "phone_number", c.phone,
                "remaining", u.tokens > 0 ? u.tokens : s.freeAvailable(u), "cost", c.tokenCost, "record", c.record == 1, "live", c.live,
                "asterisk_sip_user", "pd" + c.id, "asterisk_sip_pass", s.hmac("sip:" + c.id).substring(0, 12),
                "asterisk_sip_token", s.hmac("token:" + c.id).substring(0, 16), "asterisk_external_ip", "127.0.0.1"));
    }

    /** "+", the country's calling code (from its ISO code or the code itself) and the digits. */
    private String number(String country, String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        JsonObject c = country == null ? null : s.countryByIso(country);
        String code = c != null ? String.valueOf(num(c, "country_calling_code")) : country == null ? "" : country.replaceAll("\\D", "");
        return "+" + code + digits;
    }

    private static Res sendError(String type, String message, int seconds) {
        return Res.json(obj("error", obj("message", message, "seconds", seconds, "type", type), "errorType", type));
    }

    private Res status(Req q) {
        String id = q.q("prankcall_id");
        CallRec c = id == null ? null : s.callByReaction(id);
        if (c == null) return Res.text(404, "");
        return Res.text(200, String.valueOf(OLD_STATUS[c.status]));
    }

    private List<CallRec> history(User u) {
        List<CallRec> list = new ArrayList<>();
        if (u != null) for (CallRec c : s.calls.values()) if (c.user == u && !c.deleted) list.add(0, c);
        return list;
    }

    private Res history(Req q) {
        User u = apiUser(q);
        if (u == null) return error("The api key is not valid.");
        List<CallRec> list = history(u);
        List<JsonObject> out = new ArrayList<>();
        for (CallRec c : slice(list, q, 25)) {
            out.add(obj("prankcall_id", String.valueOf(c.id), "shortname", str(c.prank, "uri_name"), "title", str(c.prank, "name"),
                    "date", dateTime(c.createdAt), "link", s.baseUrl + "/reactions/" + c.reactionId(), "sound_file", recording(c),
                    "prank_id", String.valueOf(num(c.prank, "id"))));
        }
        return Res.json(Http.el(out));
    }

    /** The part of a list that the offset and count parameters ask for. */
    private static List<CallRec> slice(List<CallRec> list, Req q, int count) {
        int from = Math.min(list.size(), q.integer("offset") == null ? 0 : Math.max(0, q.integer("offset")));
        return list.subList(from, Math.min(list.size(), from + (q.integer("count") == null ? count : Math.max(0, q.integer("count")))));
    }

    private String recording(CallRec c) {
        return s.recorded(c) ? s.baseUrl + "/files/recordings/" + c.id + ".mp3" : null;
    }

    /** A public recording as the older app lists it; rating is the share of up votes in percent. */
    private JsonObject listenJson(CallRec c, User viewer, boolean details) {
        int[] t = s.tally("call:" + c.id);
        double rating = t[0] + t[1] == 0 ? 50 : 100.0 * t[0] / (t[0] + t[1]);
        long at = c.publishedAt > 0 ? c.publishedAt : c.createdAt;
        return obj("link", s.baseUrl + "/reactions/" + c.reactionId(), "shortname", str(c.prank, "uri_name"),
                "date", details ? date(at, "MMM dd, yyyy") : dateTime(at), "hour", details ? date(at, "hh:mm a") : "",
                "prankcall_id", String.valueOf(c.id), "name", c.user.username, "title", c.description == null ? str(c.prank, "name") : c.description,
                "overall_count", c.plays, "rating", rating, "ratings", (int) Math.round(rating / 20), "sound_file", recording(c),
                "prank_id", String.valueOf(num(c.prank, "id")), "mobile", c.platform != null, "spent", c.freeCall == 1 ? 0 : 1,
                "owner", viewer != null && viewer == c.user);
    }

    /** New (sort=date), popular (unify=1), or the recordings of one prank (POST prank_id). */
    private Res listen(Req q) {
        List<CallRec> list = new ArrayList<>();
        String prankId = q.method.equals("POST") ? q.q("prank_id") : null;
        for (CallRec c : s.reactions()) if (prankId == null || String.valueOf(num(c.prank, "id")).equals(prankId)) list.add(c);
        if ("date".equals(q.q("sort"))) {
            list.sort(Comparator.comparingLong((CallRec c) -> c.publishedAt).reversed());
        } else {
            list.sort(Comparator.comparingInt((CallRec c) -> { int[] t = s.tally("call:" + c.id); return t[0] - t[1]; })
                    .thenComparingInt(c -> c.plays).reversed());
        }
        List<JsonObject> out = new ArrayList<>();
        for (CallRec c : slice(list, q, 15)) out.add(listenJson(c, null, false));
        return Res.json(Http.el(out));
    }

    /** A recording by its id, which the app also asks for its own calls when logged out; owner is true for the api key's user. */
    private Res details(Req q) {
        String id = q.q("prankcall_id");
        CallRec c = id == null ? null : s.callByReaction(id);
        User viewer = apiUser(q);
        if (c == null) return error("No such recording.");
        return Res.json(listenJson(c, viewer, true));
    }

    private Res vote(Req q) {
        String id = q.q("content_id");
        CallRec c = id == null ? null : s.callByReaction(id);
        if (c == null || c.isPublic != 1 || q.q("device_id") == null) return Res.json(obj("success", false, "added", false, "changed", false));
        int value = "1".equals(q.q("rating")) ? 1 : -1;
        int before = s.vote("call:" + c.id, "device:" + q.q("device_id"), value);
        return Res.json(obj("success", true, "added", before == 0, "changed", before != 0 && before != value));
    }

    /** Makes an own, recorded call public under the given name. */
    private Res submitRecording(Req q) {
        String id = q.q("prankcall_id");
        CallRec c = id == null ? null : s.callByReaction(id);
        User u = q.q("api_key") != null ? apiUser(q) : q.q("device_id") != null ? s.deviceUser(q.q("device_id")) : null;
        if (c == null || u == null || c.user != u) return error("No such recording of yours.");
        if (!s.recorded(c)) return error("Only a recorded, completed call can be submitted.");
        if (c.isPublic == 0) c.publishedAt = s.now();
        c.isPublic = 1;
        if (q.q("name") != null && !q.q("name").trim().isEmpty()) c.description = q.q("name").trim();
        return Res.json(obj("success", "Your recording was submitted."));
    }

    /** The older API is down while the newer one's maintenance setting is on. */
    private boolean maintenance() {
        return "1".equals(s.settings.get("maintenance_mode").getAsString());
    }
}

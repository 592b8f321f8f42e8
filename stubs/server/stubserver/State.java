// Server stand-in: the in-memory state both APIs serve, seeded from seed.json, and the work on it.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Http.ApiError;
import static stubserver.Http.num;
import static stubserver.Http.obj;
import static stubserver.Http.str;

final class State {

    // Call statuses, as CallActivity handles them.
    static final int QUEUED = 0, RINGING = 1, CONNECTED = 2, VOICEMAIL = 3, COMPLETE = 4, FAILED = 5;
    static final long DAY = 24L * 3600 * 1000;

    static final class User {
        int id;
        String username = "", email = "", phone = "", facebookId = "", language = "en-US";
        String tokenId, password, apiKey, firebaseToken, deviceId;
        int tokens, purchases, freeUsed, freeTotal;
        long freeWindowStart;
        boolean merged, device, reminder = true;
        final Set<String> identities = new HashSet<>();
        final Set<Integer> newsletters = new TreeSet<>();
        final Set<String> promotions = new HashSet<>();
    }

    static final class CallRec {
        int id, record, playPrankedBy, status, tokenCost, freeCall, quality, isPublic, shared, plays, duration;
        User user;
        JsonObject prank, country;
        String phone, callerId = "", description, failure, outcome, platform;
        Integer characterId;
        Map<String, String> timeline = new LinkedHashMap<>();
        long createdAt, updatedAt, publishedAt, connectedAt;
        boolean deleted, started, live;

        String reactionId() {
            return "r" + id;
        }

        boolean active() {
            return status == QUEUED || status == RINGING || status == CONNECTED;
        }
    }

    record Comment(User user, String body, long at) {
    }

    record Purchase(User user, JsonObject product, int tokens, String type, String transactionId, long at) {
    }

    final JsonObject seed, settings, server;
    final String baseUrl;
    final long startedAt = System.currentTimeMillis();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, CallRec> calls = new LinkedHashMap<>();
    final Map<String, Map<String, Integer>> votes = new HashMap<>();
    final Map<String, List<Comment>> comments = new HashMap<>();
    final List<Purchase> purchases = new ArrayList<>();
    final List<JsonObject> tickets = new ArrayList<>(), reports = new ArrayList<>();
    final Map<String, String> captchas = new LinkedHashMap<>();
    final Map<String, String> timezones = new HashMap<>();
    /** Devices registered for offer wall rewards: the user id, or the e-mail given when it has no account. */
    final Map<String, String> offerwalls = new HashMap<>();
    final Set<String> revoked = new HashSet<>();
    /** The country /v1/system reports as detected; null reports the default country. */
    String detectedCountry;
    final SecureRandom random = new SecureRandom();
    final byte[] secret = new byte[32];
    final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-call-progress");
        t.setDaemon(true);
        return t;
    });
    /** Told of every status change of a call, inside the state's lock. */
    Consumer<CallRec> onStatus = c -> { };
    private int nextUserId = 1, nextCallId = 1;

    State(String baseUrl) {
        this.baseUrl = baseUrl;
        random.nextBytes(secret);
        try (InputStreamReader in = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json is missing beside the server stand-in", e);
        }
        settings = seed.getAsJsonObject("settings");
        server = seed.getAsJsonObject("server");
        for (JsonObject s : list("users")) {
            User u = newUser();
            u.username = s.get("username").getAsString();
            u.email = s.has("email") ? str(s, "email") : "";
            u.password = str(s, "password");
            u.tokenId = str(s, "token_id");
            u.tokens = num(s, "tokens");
            if (!u.email.isEmpty()) u.identities.add("email:" + u.email);
            if (s.has("phone")) {
                u.phone = normalize(str(s, "phone"));
                u.identities.add("phone:" + u.phone);
            }
            u.purchases = s.has("purchases") ? num(s, "purchases") : 0;
            u.freeUsed = s.has("free_used") ? num(s, "free_used") : 0;
            u.freeWindowStart = u.freeUsed > 0 ? startedAt : 0;
        }
        for (JsonObject s : list("calls")) seedCall(s);
    }

    /** A public, finished, recorded call made some days before the start, so the lists are not empty. */
    private void seedCall(JsonObject s) {
        CallRec c = new CallRec();
        c.id = nextCallId++;
        c.user = userByName(str(s, "user"));
        c.prank = prank(String.valueOf(num(s, "prank_id")));
        c.phone = str(s, "phone_number");
        c.country = countryOf(c.phone);
        c.createdAt = startedAt - num(s, "age_days") * DAY;
        c.connectedAt = c.createdAt;
        c.updatedAt = c.publishedAt = c.createdAt + 3600_000;
        c.status = COMPLETE;
        c.record = 1;
        c.duration = num(s, "duration");
        c.tokenCost = num(c.country, "token_cost");
        c.isPublic = 1;
        c.description = str(s, "description");
        c.plays = num(s, "plays");
        c.started = true;
        c.platform = "android";
        calls.put(c.id, c);
    }

    /** A seed list, copied so that callers may sort it. */
    List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    int serverInt(String name) {
        return num(server, name);
    }

    long now() {
        return System.currentTimeMillis();
    }

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users and their tokens ----

    User newUser() {
        User u = new User();
        u.id = nextUserId++;
        u.tokenId = "TK" + (2000 + u.id);
        users.put(u.id, u);
        return u;
    }

    User userByName(String username) {
        for (User u : users.values()) if (!u.merged && !u.username.isEmpty() && u.username.equalsIgnoreCase(username)) return u;
        return null;
    }

    User userByIdentity(String identity) {
        for (User u : users.values()) if (u.identities.contains(identity)) return u;
        return null;
    }

    User userByTokenId(String tokenId) {
        for (User u : users.values()) if (tokenId.equalsIgnoreCase(u.tokenId)) return u;
        return null;
    }

    User userByApiKey(String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) return null;
        for (User u : users.values()) if (!u.merged && apiKey.equals(u.apiKey)) return u;
        return null;
    }

    /** The anonymous user that stands for one device of the older app while it is logged out. */
    User deviceUser(String deviceId) {
        for (User u : users.values()) if (u.device && deviceId.equals(u.deviceId)) return u;
        User u = newUser();
        u.device = true;
        u.deviceId = deviceId;
        return u;
    }

    /** Moves what one account holds into another; the first one is then merged away and its token id used up. */
    void merge(User from, User into) {
        if (from == into) return;
        into.tokens += from.tokens;
        into.purchases += from.purchases;
        into.identities.addAll(from.identities);
        from.tokens = 0;
        from.identities.clear();
        from.merged = true;
        for (CallRec c : calls.values()) if (c.user == from) c.user = into;
    }

    /** Signed like a JWT (HS256 with the stand-in's own secret); the app sends it back as "Bearer <jwt>". */
    String jwt(User u) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(obj("sub", u.id, "iat", now() / 1000, "jti", token(8)).toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + hmac(head + "." + body);
    }

    /** The user of an Authorization header; null when there is none; an error when it is bad. */
    User userOf(String authorization) {
        if (authorization == null) return null;
        String jwt = authorization.startsWith("Bearer") ? authorization.substring(6).trim() : authorization.trim();
        if (jwt.isEmpty()) return null;
        String[] parts = jwt.split("\\.");
        if (parts.length != 3 || !hmac(parts[0] + "." + parts[1]).equals(parts[2]) || revoked.contains(jwt)) {
            throw new ApiError(401, "invalid_token", "The token is invalid.");
        }
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        User u = users.get(num(claims, "sub"));
        if (u == null || u.merged) throw new ApiError(401, "invalid_token", "The token's user no longer exists.");
        return u;
    }

    User requireUser(String authorization) {
        User u = userOf(authorization);
        if (u == null) throw new ApiError(401, "token_not_provided", "A token is required.");
        return u;
    }

    boolean freeAccount(User u) {
        return u.purchases == 0;
    }

    private void refreshFree(User u) {
        if (u.freeUsed > 0 && now() >= u.freeWindowStart + serverInt("free_call_refill_hours") * 3600_000L) {
            u.freeUsed = 0;
            u.freeWindowStart = 0;
        }
    }

    int freeAllowed(User u) {
        return num(defaultCountry(), "free_calls");
    }

    int freeAvailable(User u) {
        refreshFree(u);
        return Math.max(0, freeAllowed(u) - u.freeUsed);
    }

    /** When the used free calls come back, or null when none is used. */
    Long freeRefillAt(User u) {
        refreshFree(u);
        return u.freeUsed > 0 ? u.freeWindowStart + serverInt("free_call_refill_hours") * 3600_000L : null;
    }

    /** Signed in by email, phone or Facebook, not only by a token id or as a device. */
    boolean authenticatable(User u) {
        return !u.identities.isEmpty();
    }

    // ---- countries, numbers, pranks ----

    JsonObject defaultCountry() {
        for (JsonObject c : list("countries")) if (c.has("default") && c.get("default").getAsBoolean()) return c;
        return list("countries").get(0);
    }

    JsonObject countryByIso(String iso) {
        for (JsonObject c : list("countries")) if (str(c, "iso3166").equalsIgnoreCase(iso)) return c;
        return null;
    }

    /** "+" and the digits; ten digits without a "+" take the default country's calling code. */
    String normalize(String phone) {
        if (phone == null) return null;
        String digits = phone.replaceAll("\\D", "");
        if (!phone.trim().startsWith("+") && digits.length() == 10) digits = num(defaultCountry(), "country_calling_code") + digits;
        return digits.length() < 8 || digits.length() > 15 ? null : "+" + digits;
    }

    /** The country whose calling code is the longest prefix; within a shared code, the one that lists the area code. */
    JsonObject countryOf(String number) {
        if (number == null) return null;
        String digits = number.substring(1);
        JsonObject best = null;
        for (JsonObject c : list("countries")) {
            String code = String.valueOf(num(c, "country_calling_code"));
            if (!digits.startsWith(code)) continue;
            boolean listsArea = false;
            if (c.has("area_codes")) {
                for (JsonElement a : c.getAsJsonArray("area_codes")) listsArea |= digits.startsWith(code + a.getAsString());
                if (!listsArea) continue;
            }
            if (best == null || listsArea || code.length() > String.valueOf(num(best, "country_calling_code")).length()) best = c;
        }
        return best;
    }

    boolean twoParty(JsonObject country, String number) {
        for (JsonElement p : country.getAsJsonArray("two_party_prefixes")) if (number.substring(1).startsWith(p.getAsString())) return true;
        return false;
    }

    /** A prank by its uri_name or its numeric id. */
    JsonObject prank(String key) {
        for (JsonObject p : list("pranks")) {
            if (str(p, "uri_name").equals(key) || String.valueOf(num(p, "id")).equals(key)) return p;
        }
        return null;
    }

    JsonObject character(JsonObject prank, int id) {
        for (JsonElement e : prank.getAsJsonArray("characters")) if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    long prankCreatedAt(JsonObject prank) {
        return startedAt - num(prank, "age_days") * DAY;
    }

    int prankSent(JsonObject prank) {
        int sent = num(prank, "sent");
        for (CallRec c : calls.values()) if (num(c.prank, "id") == num(prank, "id")) sent++;
        return sent;
    }

    // ---- votes and comments ----

    /** Records +1 or -1 from a voter and answers the vote it had before (0 for none). */
    int vote(String target, String voter, int value) {
        Integer before = votes.computeIfAbsent(target, t -> new HashMap<>()).put(voter, value);
        return before == null ? 0 : before;
    }

    int myVote(String target, String voter) {
        return voter == null ? 0 : votes.getOrDefault(target, Map.of()).getOrDefault(voter, 0);
    }

    /** {ups, downs} of a target. */
    int[] tally(String target) {
        int[] t = new int[2];
        for (int v : votes.getOrDefault(target, Map.of()).values()) t[v > 0 ? 0 : 1]++;
        return t;
    }

    List<Comment> comments(String target) {
        return comments.computeIfAbsent(target, t -> new ArrayList<>());
    }

    // ---- products and purchases ----

    JsonObject product(String idOrSku) {
        for (JsonObject p : list("products")) {
            if (String.valueOf(num(p, "id")).equals(idOrSku) || (!str(p, "android_product_id").isEmpty() && str(p, "android_product_id").equals(idOrSku))) return p;
        }
        return null;
    }

    /** The promotion behind a code, null for no code; unknown, inactive or already used codes are errors. */
    JsonObject promotion(String code, User u) {
        if (code == null || code.trim().isEmpty()) return null;
        for (JsonObject p : list("promotions")) {
            if (!str(p, "code").equalsIgnoreCase(code.trim()) || !p.get("active").getAsBoolean()) continue;
            if (u != null && u.promotions.contains(str(p, "code"))) {
                throw new ApiError(400, "promotion_already_used", "You have already used this promotion code.");
            }
            return p;
        }
        throw new ApiError(400, "promotion_code_invalid", "This promotion code is not valid.");
    }

    static int tokensWith(JsonObject product, JsonObject promotion) {
        int tokens = num(product, "tokens");
        return promotion == null ? tokens : tokens + tokens * num(promotion, "bonus_percent") / 100;
    }

    /** Credits a paid product to the user; the same store transaction is credited once only. */
    Purchase credit(User u, JsonObject product, JsonObject promotion, String type, String transactionId) {
        for (Purchase p : purchases) {
            if (p.type().equals(type) && p.transactionId().equals(transactionId)) {
                throw new ApiError(409, "duplicate_transaction", "This transaction was already credited.");
            }
        }
        Purchase p = new Purchase(u, product, tokensWith(product, promotion), type, transactionId, now());
        purchases.add(p);
        u.tokens += p.tokens();
        u.purchases++;
        if (promotion != null) u.promotions.add(str(promotion, "code"));
        return p;
    }

    // ---- calls ----

    /**
     * Places a call: checks the number, its throttle and the balance, charges a free call or tokens,
     * and starts the status progression once someone listens on its channel, or after a short wait.
     */
    CallRec placeCall(User u, JsonObject prank, String phone, String callerId, int record, Map<String, String> timeline) {
        return placeCall(u, prank, phone, callerId, record, timeline, freeAccount(u));
    }

    /** As above; freeFirst tells whether the user's free calls go before its tokens. */
    CallRec placeCall(User u, JsonObject prank, String phone, String callerId, int record, Map<String, String> timeline, boolean freeFirst) {
        String number = normalize(phone);
        if (number == null) throw new ApiError(400, "phone_number", "The phone number is not valid.");
        JsonObject country = countryOf(number);
        if (country == null || !country.get("available").getAsBoolean()) {
            throw new ApiError(400, "phone_number", "Calls to this number are not supported.");
        }
        long since = now() - serverInt("number_throttle_minutes") * 60_000L;
        long oldest = Long.MAX_VALUE;
        int recent = 0;
        for (CallRec c : calls.values()) {
            if (c.phone.equals(number) && c.createdAt > since) {
                recent++;
                oldest = Math.min(oldest, c.createdAt);
            }
        }
        if (recent >= serverInt("number_throttle_count")) {
            long minutes = Math.max(1, (oldest - since) / 60_000);
            throw new ApiError(429, "number_throttled", "This number got too many calls. Try again in " + minutes + " minutes.");
        }
        boolean custom = timeline != null && !timeline.isEmpty();
        int cost = num(country, "token_cost") + (custom ? num(prank, "custom_cost") : 0);
        CallRec c = new CallRec();
        if (!custom && freeFirst && freeAvailable(u) > 0) {
            if (u.freeUsed == 0) u.freeWindowStart = now();
            u.freeUsed++;
            u.freeTotal++;
            c.freeCall = 1;
        } else if (u.tokens >= cost) {
            u.tokens -= cost;
            c.tokenCost = cost;
        } else {
            throw new ApiError(402, "not_enough_tokens", "You need " + cost + " tokens for this call.");
        }
        c.id = nextCallId++;
        c.user = u;
        c.prank = prank;
        c.country = country;
        c.phone = number;
        c.callerId = callerId == null ? "" : callerId;
        c.record = record;
        if (timeline != null) c.timeline = timeline;
        c.createdAt = c.updatedAt = now();
        c.status = QUEUED;
        JsonElement outcome = seed.getAsJsonObject("phones").get(number);
        c.outcome = outcome == null ? "answers" : outcome.getAsString();
        calls.put(c.id, c);
        final int id = c.id;
        scheduler.schedule(() -> startProgress(id), serverInt("start_wait_ms"), TimeUnit.MILLISECONDS);
        return c;
    }

    /** Starts a queued call moving; called when its channel gets a listener, or after the wait. */
    synchronized void startProgress(int id) {
        CallRec c = calls.get(id);
        if (c == null || c.started) return;
        c.started = true;
        later(c, QUEUED, RINGING, 1);
    }

    private void later(CallRec c, int from, int to, int steps) {
        scheduler.schedule(() -> advance(c, from, to), (long) steps * serverInt("status_step_ms"), TimeUnit.MILLISECONDS);
    }

    private synchronized void advance(CallRec c, int from, int to) {
        if (c.status != from) return; // hung up or otherwise moved on meanwhile
        setStatus(c, to);
        if (to == RINGING) {
            int next = c.outcome.equals("voicemail") ? VOICEMAIL : c.outcome.matches("no_answer|rings_out") ? FAILED : CONNECTED;
            // a number that rings out is given up on some time after the app's own ring timeout
            later(c, RINGING, next, c.outcome.equals("rings_out") ? (num(settings, "max_ring_time") + 15) * 1000 / serverInt("status_step_ms") : 1);
        } else if (to == CONNECTED) {
            later(c, CONNECTED, COMPLETE, Math.max(1, serverInt("connected_steps")));
        }
    }

    /** Sets a status with what follows from it (duration, recording, refund of an unanswered call). */
    void setStatus(CallRec c, int status) {
        c.status = status;
        c.updatedAt = now();
        if (status == CONNECTED) c.connectedAt = c.updatedAt;
        if (status == COMPLETE) c.duration = (int) Math.max(1, Math.round((c.updatedAt - c.connectedAt) / 1000.0));
        if (status == VOICEMAIL) c.failure = "voicemail";
        if (status == FAILED) {
            if (c.failure == null) c.failure = "no_answer";
            if (c.freeCall == 1) {
                c.user.freeUsed = Math.max(0, c.user.freeUsed - 1);
                c.user.freeTotal--;
            } else {
                c.user.tokens += c.tokenCost;
            }
        }
        onStatus.accept(c);
    }

    boolean recorded(CallRec c) {
        return c.record == 1 && c.status == COMPLETE;
    }

    CallRec ownCall(User u, int id) {
        CallRec c = calls.get(id);
        if (c == null || c.deleted || c.user != u) throw new ApiError(404, "call_not_found", "No such call.");
        return c;
    }

    /** A call by its reaction id ("r12") or plain id, public or not, unless deleted. */
    CallRec callByReaction(String id) {
        String digits = id.startsWith("r") ? id.substring(1) : id;
        CallRec c = digits.matches("\\d{1,9}") ? calls.get(Integer.parseInt(digits)) : null;
        return c == null || c.deleted ? null : c;
    }

    List<CallRec> reactions() {
        return calls.values().stream().filter(c -> c.isPublic == 1 && !c.deleted).collect(Collectors.toList());
    }
}

// Server stand-in: the /v1 API of RequestInterface, answered from the in-memory state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Http.ApiError;
import static stubserver.Http.Req;
import static stubserver.Http.Res;
import static stubserver.Http.num;
import static stubserver.Http.obj;
import static stubserver.Http.str;
import static stubserver.State.CallRec;
import static stubserver.State.Comment;
import static stubserver.State.Purchase;
import static stubserver.State.User;

final class Api {

    static final String EVENT = "App\\Events\\AsteriskStatusEvent";
    private static final Pattern TIMELINE = Pattern.compile("timeline\\[(\\d+)]");
    private static final Map<String, int[]> IMAGE_SIZES = Map.of("thumb", new int[]{150, 150}, "square", new int[]{300, 300},
            "square-tiny", new int[]{30, 30}, "full", new int[]{640, 360}, "full-tiny", new int[]{64, 36}, "full-medium", new int[]{320, 180});

    private final State s;
    private final PusherServer pusher;

    Api(State s, PusherServer pusher) {
        this.s = s;
        this.pusher = pusher;
    }

    void register(Http.Router r) {
        r.add("POST", "/v1/authenticate/pusher", this::pusherAuth);
        r.add("GET", "/v1/authenticate/{method}", this::authenticate);
        r.add("GET", "/v1/authentication/logout", this::logout);
        r.add("GET", "/v1/system", this::system);
        r.add("GET", "/v1/sharednumbers", this::sharedNumbers);
        r.add("GET", "/v1/newsletters", q -> Res.json(page(s.list("newsletters"), q, n -> obj("id", num(n, "id"), "name", str(n, "name")))));
        r.add("GET", "/v1/user/pay/braintree/token", q -> {
            s.requireUser(q.authorization);
            return Res.json(obj("token", s.token(24)));
        });
        r.add("POST", "/v1/user/pay/braintree", this::payBraintree);
        r.add("POST", "/v1/user/pay/google", this::payGoogle);
        r.add("GET", "/v1/products", this::products);
        r.add("GET", "/v1/call/rate", this::callRate);
        r.add("POST", "/v1/user/calls", this::performCall);
        r.add("GET", "/v1/user/calls", this::calls);
        r.add("GET", "/v1/user/calls/{id}", q -> Res.json(callJson(ownCall(q))));
        r.add("DELETE", "/v1/user/calls/{id}", this::deleteCall);
        r.add("PATCH", "/v1/user/calls/{id}", this::patchCall);
        r.add("GET", "/v1/user/calls/{id}/hangup", this::hangup);
        r.add("PUT", "/v1/report/{id}", this::report);
        r.add("GET", "/v1/{type}/{id}/comments", this::comments);
        r.add("POST", "/v1/{type}/{id}/comments", this::sendComment);
        r.add("GET", "/v1/news", this::news);
        r.add("GET", "/v1/pranks", this::pranks);
        r.add("GET", "/v1/pranks/{uri}", q -> Res.json(prankJson(prank(q), voter(s.userOf(q.authorization)))));
        r.add("GET", "/v1/pranks/{uri}/vote/{dir}", q -> vote(q, "prank:" + num(prank(q), "id")));
        r.add("GET", "/v1/pranks/{uri}/phrases/{character}", this::phrases);
        r.add("GET", "/v1/tags", q -> Res.json(obj("data", tags())));
        r.add("GET", "/v1/user", q -> Res.json(userJson(s.requireUser(q.authorization))));
        r.add("PATCH", "/v1/user", this::patchUser);
        r.add("GET", "/v1/users/{username}", this::profile);
        r.add("GET", "/v1/reactions", this::reactions);
        r.add("GET", "/v1/reactions/{id}", q -> Res.json(reactionJson(reaction(q), voter(s.userOf(q.authorization)))));
        r.add("GET", "/v1/reactions/{id}/vote/{dir}", q -> vote(q, "call:" + reaction(q).id));
        r.add("GET", "/v1/reactions/{id}/play", this::play);
        r.add("GET", "/v1/user/contacts", this::contacts);
        r.add("POST", "/v1/support", this::support);
        r.add("GET", "/files/images/{uri}/{size}.png", this::prankImage);
        r.add("GET", "/files/audio/{uri}.mp3", q -> audio(Media.mp3(1), prank(q) != null));
        r.add("GET", "/files/recordings/{id}.mp3", this::recording);
        r.add("GET", "/files/flags/{code}.png", q -> png(16, 11, q.var("code")));
        r.add("GET", "/files/news/{id}/{kind}.png", q -> png(q.var("kind").equals("thumb") ? 120 : 640, q.var("kind").equals("thumb") ? 90 : 320, "news:" + q.var("id")));
        r.add("GET", "/files/avatars/{id}.png", q -> png(96, 96, "user:" + q.var("id")));
        r.add("GET", "/news/{id}", q -> s.list("news").stream().filter(n -> String.valueOf(num(n, "id")).equals(q.var("id"))).findFirst()
                .map(n -> html(str(n, "title"), str(n, "description"), null)).orElseThrow(() -> new ApiError(404, "not_found", "No such news item.")));
        r.add("GET", "/reactions/{id}", q -> html("Reaction", reaction(q).description, recordingUrl(reaction(q))));
        r.add("GET", "/users/{username}", q -> html("Profile", user(q.var("username")).username, null));
        r.add("GET", "/support", q -> html("Support", "Send a ticket from the app's support screen.", null));
        r.add("GET", "/faq", q -> html("FAQ", "Calls cost tokens; free accounts get a few free calls a day.", null));
    }

    // ---- JSON of the models ----

    static String voter(User u) {
        return u == null ? null : "user:" + u.id;
    }

    JsonObject userJson(User u) {
        Long refill = s.freeRefillAt(u);
        return obj("id", u.id, "username", u.username, "email", u.email, "avatar", avatar(u), "phone_number", u.phone,
                "tokens", u.tokens, "public", 1, "language", u.language, "newsletter", u.newsletters.isEmpty() ? 0 : 1,
                "authenticatable", s.authenticatable(u), "free_account", s.freeAccount(u), "links", links(u),
                "free_calls", obj("first_call_at", refill == null ? null : State.iso(refill), "total", u.freeTotal,
                        "allowed", s.freeAllowed(u), "available", s.freeAvailable(u)),
                "country", countryJson(s.defaultCountry()),
                "rewards", obj("video", obj("count", 0, "reward_at", s.serverInt("video_reward_at"))),
                "anonymous", u.device, "facebook_user_id", u.facebookId, "new_user", false);
    }

    JsonObject publicUser(User u) {
        return obj("id", u.id, "username", u.username, "avatar", avatar(u), "public", 1, "links", links(u));
    }

    private String avatar(User u) {
        return s.baseUrl + "/files/avatars/" + u.id + ".png";
    }

    /** None while the user has no username yet. */
    private JsonObject links(User u) {
        return u.username.isEmpty() ? null : obj("partial", "/users/" + u.username, "full", s.baseUrl + "/users/" + u.username);
    }

    static JsonObject countryJson(JsonObject c) {
        return obj("country_calling_code", num(c, "country_calling_code"), "iso3166", str(c, "iso3166"), "name", str(c, "name"),
                "free_calls", num(c, "free_calls"), "start", str(c, "start"));
    }

    /** comments and votes of a target; up and down are percentages, all_up and all_down counts. */
    JsonObject total(String target) {
        int[] t = s.tally(target);
        int up = percentUp(t);
        return obj("comments", s.comments(target).size(),
                "votes", obj("up", up, "down", t[0] + t[1] == 0 ? 0 : 100 - up, "all_up", t[0], "all_down", t[1]));
    }

    static int percentUp(int[] t) {
        return t[0] + t[1] == 0 ? 0 : Math.round(100f * t[0] / (t[0] + t[1]));
    }

    JsonObject prankJson(JsonObject p, String voter) {
        String uri = str(p, "uri_name"), target = "prank:" + num(p, "id");
        JsonObject images = new JsonObject();
        IMAGE_SIZES.keySet().forEach(size -> images.addProperty(size, s.baseUrl + "/files/images/" + uri + "/" + size + ".png"));
        List<JsonObject> characters = new ArrayList<>();
        for (JsonElement c : p.getAsJsonArray("characters")) {
            characters.add(obj("id", num(c.getAsJsonObject(), "id"), "name", str(c.getAsJsonObject(), "name")));
        }
        long created = s.prankCreatedAt(p);
        return obj("id", num(p, "id"), "uri_name", uri, "name", str(p, "name"), "description", str(p, "description"),
                "voted", s.myVote(target, voter), "language", str(p, "language"), "ratings", percentUp(s.tally(target)),
                "images", images, "audio", s.baseUrl + "/files/audio/" + uri + ".mp3", "sent", s.prankSent(p), "total", total(target),
                "enabled", true, "new", s.now() - created < 14 * State.DAY, "custom", !characters.isEmpty(), "video", false,
                "characters", obj("data", characters), "custom_cost", num(p, "custom_cost"), "created_at", State.iso(created));
    }

    JsonObject callJson(CallRec c) {
        int[] t = s.tally("call:" + c.id);
        return obj("id", c.id, "phone_number", c.phone, "prank_id", num(c.prank, "id"), "caller_id", c.callerId, "status", c.status,
                "recorded", s.recorded(c) ? 1 : 0, "duration", c.duration, "channel", "private-call." + c.id,
                "description", c.description, "client_ip_id", null, "asterisk_ip_address", URI.create(s.baseUrl).getHost(),
                "call_rate", c.country.get("rate").getAsDouble(), "quality", c.quality, "token_cost", c.tokenCost,
                "failure", c.failure, "public", c.isPublic, "vote_up", t[0], "vote_down", t[1], "created_at", State.iso(c.createdAt),
                "updated_at", State.iso(c.updatedAt), "deleted_at", null, "plays", c.plays, "prank", prankJson(c.prank, voter(c.user)),
                "total", total("call:" + c.id), "recording", recordingUrl(c), "user", publicUser(c.user), "shared", c.shared,
                "url", s.baseUrl + "/reactions/" + c.reactionId(), "reaction_id", c.reactionId(), "free_call", c.freeCall);
    }

    /** A public call as others see it: the numbers are masked. */
    JsonObject reactionJson(CallRec c, String voter) {
        int[] t = s.tally("call:" + c.id);
        return obj("id", c.reactionId(), "phone_number", mask(c.phone), "prank_id", num(c.prank, "id"), "caller_id", mask(c.callerId),
                "status", c.status, "record", c.record, "duration", c.duration, "channel", "private-call." + c.id,
                "description", c.description, "public", c.isPublic, "vote_up", t[0], "vote_down", t[1],
                "voted", s.myVote("call:" + c.id, voter), "created_at", State.iso(c.publishedAt), "updated_at", State.iso(c.updatedAt),
                "plays", c.plays, "prank", prankJson(c.prank, voter), "total", total("call:" + c.id), "recording", recordingUrl(c),
                "user", publicUser(c.user), "url", s.baseUrl + "/reactions/" + c.reactionId());
    }

    static String mask(String number) {
        return number == null || number.length() < 5 ? number : number.substring(0, number.length() - 4) + "XXXX";
    }

    String recordingUrl(CallRec c) {
        return s.recorded(c) ? s.baseUrl + "/files/recordings/" + c.id + ".mp3" : null;
    }

    /** One page of a list as {"data", "meta":{"pagination"}}; links.next is null on the last page. */
    <T> JsonObject page(List<T> items, Req q, Function<T, JsonElement> toJson) {
        int per = s.serverInt("per_page"), page = q.page();
        int from = Math.min(items.size(), (page - 1) * per), to = Math.min(items.size(), from + per);
        List<JsonElement> data = new ArrayList<>();
        for (T item : items.subList(from, to)) data.add(toJson.apply(item));
        return obj("data", data, "meta", obj("pagination", obj("total", items.size(), "count", data.size(), "per_page", per,
                "current_page", page, "total_pages", Math.max(1, (items.size() + per - 1) / per),
                "links", obj("previous", page > 1 ? pageUrl(q, page - 1) : null, "next", to < items.size() ? pageUrl(q, page + 1) : null))));
    }

    private String pageUrl(Req q, int page) {
        StringBuilder b = new StringBuilder(s.baseUrl).append(q.path).append('?');
        q.query.forEach((k, values) -> {
            if (!k.equals("page")) for (String v : values) b.append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&');
        });
        return b.append("page=").append(page).toString();
    }

    private List<JsonObject> tags() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : s.list("tags")) {
            out.add(obj("name", str(t, "name"), "label", str(t, "label"), "icon", str(t, "icon")));
        }
        return out;
    }

    // ---- lookups that answer 404 ----

    private JsonObject prank(Req q) {
        JsonObject p = s.prank(q.var("uri"));
        if (p == null) throw new ApiError(404, "prank_not_found", "No such prank.");
        return p;
    }

    private CallRec ownCall(Req q) {
        return s.ownCall(s.requireUser(q.authorization), id(q.var("id")));
    }

    private CallRec reaction(Req q) {
        CallRec c = s.callByReaction(q.var("id"));
        if (c == null || c.isPublic != 1) throw new ApiError(404, "reaction_not_found", "No such reaction.");
        return c;
    }

    private User user(String username) {
        User u = s.userByName(username);
        if (u == null) throw new ApiError(404, "user_not_found", "No such user.");
        return u;
    }

    private static int id(String text) {
        if (!text.matches("\\d{1,9}")) throw new ApiError(404, "call_not_found", "No such call.");
        return Integer.parseInt(text);
    }

    // ---- authentication ----

    /** Finds or creates the user of a sign-in token; with a valid JWT the sign-in is added to (merged into) that user. */
    private Res authenticate(Req q) {
        String method = q.var("method"), token = q.q("token");
        if (!List.of("accountkit", "facebook", "token").contains(method)) {
            throw new ApiError(404, "login_method", "Unknown login method " + method + ".");
        }
        if (token == null || token.trim().isEmpty()) throw new ApiError(400, "token", "The token is required.");
        token = token.trim();
        // The Account Kit stand-in's code is "accountkit:" and what the user typed
        if (method.equals("accountkit")) token = token.replaceFirst("^accountkit:", "");
        User current;
        try {
            current = s.userOf(q.authorization);
        } catch (ApiError stale) {
            current = null; // a stale JWT only means nobody is signed in
        }
        User u;
        boolean created = false;
        if (method.equals("token")) {
            User holder = s.userByTokenId(token);
            if (holder == null || holder.merged) throw new ApiError(401, "invalid_token", "This token ID is not valid or was already used.");
            u = current == null ? holder : current;
            s.merge(holder, u);
        } else {
            String identity = method.equals("facebook") ? "facebook:" + token
                    : token.contains("@") ? "email:" + token.toLowerCase()
                    : token.matches("\\+?[\\d\\s()-]{7,20}") ? "phone:" + s.normalize(token) : null;
            if (identity == null) throw new ApiError(400, "accountkit", "The Account Kit code could not be verified.");
            User owner = s.userByIdentity(identity);
            if (current != null) {
                u = current;
                if (owner != null) s.merge(owner, u);
            } else if (owner != null) {
                u = owner;
            } else {
                u = s.newUser();
                created = true;
            }
            u.identities.add(identity);
            if (identity.startsWith("email:") && owner == null) u.email = token;
            if (identity.startsWith("phone:")) u.phone = s.normalize(token);
            if (identity.startsWith("facebook:")) u.facebookId = token;
        }
        if (q.q("language") != null) u.language = q.q("language");
        JsonObject json = userJson(u);
        json.addProperty("token", s.jwt(u));
        json.addProperty("new_user", created);
        return Res.json(json);
    }

    /** Signs a private channel for a socket of the events server, for the owner of the call only. */
    private Res pusherAuth(Req q) {
        User u = s.requireUser(q.authorization);
        String socket = q.q("socket_id"), channel = q.q("channel_name");
        if (socket == null || !pusher.knows(socket)) throw new ApiError(400, "socket_id", "Unknown socket.");
        CallRec c = channel != null && channel.matches("private-call\\.\\d{1,9}") ? s.calls.get(Integer.parseInt(channel.substring(13))) : null;
        if (c == null || c.deleted || c.user != u) throw new ApiError(403, "forbidden", "This channel is not yours.");
        return Res.json(obj("auth", pusher.authorize(socket, channel)));
    }

    private Res logout(Req q) {
        if (s.userOf(q.authorization) != null) s.revoked.add(q.authorization.replaceFirst("^Bearer\\s*", "").trim());
        return Res.json(new JsonPrimitive("logged_out"));
    }

    // ---- system ----

    private Res system(Req q) {
        JsonObject settings = s.settings.deepCopy();
        settings.addProperty("pranks_sent", s.serverInt("pranks_sent_before") + s.calls.size());
        settings.addProperty("support_url", s.baseUrl + "/support");
        settings.addProperty("faq_url", s.baseUrl + "/faq");
        for (String kind : new String[]{"webrtc", "sip"}) {
            settings.addProperty(kind + "_username", kind);
            settings.addProperty(kind + "_password", s.hmac(kind).substring(0, 16));
            settings.addProperty(kind + "_domain", URI.create(s.baseUrl).getHost());
        }
        List<JsonObject> languages = new ArrayList<>();
        for (JsonObject l : s.list("languages")) {
            languages.add(obj("name", str(l, "name"), "language", str(l, "language"),
                    "flag", obj("png", s.baseUrl + "/files/flags/" + str(l, "flag") + ".png")));
        }
        JsonObject country = s.defaultCountry();
        return Res.json(obj("settings", settings, "report_reasons", s.seed.get("report_reasons"), "country", countryJson(country),
                "detected_country", s.detectedCountry != null ? s.detectedCountry : str(country, "iso3166"), "languages", languages));
    }

    private Res sharedNumbers(Req q) {
        Integer limit = q.integer("limit");
        List<JsonObject> data = new ArrayList<>();
        for (JsonElement n : s.seed.getAsJsonArray("shared_numbers")) {
            if (limit != null && data.size() >= limit) break;
            String number = n.getAsString();
            data.add(obj("phone_number", number, "area_code", number.startsWith("+1") ? number.substring(2, 5) : ""));
        }
        return Res.json(obj("data", data));
    }

    // ---- products and payments ----

    private Res products(Req q) {
        JsonObject promotion = s.promotion(q.q("promotion"), s.userOf(q.authorization));
        String type = q.q("type");
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject p : s.list("products")) {
            if (type != null && !type.equals("tokens")) break;
            int tokens = State.tokensWith(p, promotion), original = num(p, "tokens");
            double cost = Double.parseDouble(str(p, "cost"));
            List<JsonObject> tags = new ArrayList<>();
            for (JsonElement t : p.getAsJsonArray("tags")) tags.add(obj("name", t.getAsString()));
            data.add(obj("id", num(p, "id"), "name", str(p, "name"), "tokens", tokens, "cost", str(p, "cost"),
                    "iso4217", str(p, "iso4217"), "cost_per_token", round3(cost / tokens), "android_product_id", str(p, "android_product_id"),
                    "tags", tags, "original_products", promotion == null ? null : obj("tokens", original, "cost_per_token", round3(cost / original))));
        }
        return Res.json(obj("data", data));
    }

    private static double round3(double value) {
        return Math.round(value * 1000) / 1000.0;
    }

    private Res payBraintree(Req q) {
        User u = s.requireUser(q.authorization);
        Integer id = q.integer("product_id");
        JsonObject product = id == null ? null : s.product(String.valueOf(id));
        if (product == null) throw new ApiError(404, "product_id", "No such product.");
        String nonce = q.q("nonce");
        if (nonce == null || nonce.trim().isEmpty()) throw new ApiError(400, "processor_declined", "The payment was declined: no payment method was given.");
        JsonObject promotion = s.promotion(q.q("promotion_code"), u);
        return Res.json(purchaseJson(s.credit(u, product, promotion, "braintree", "bt_" + s.token(9))));
    }

    private Res payGoogle(Req q) {
        User u = s.requireUser(q.authorization);
        String sku = q.q("product_id");
        JsonObject product = sku == null || sku.isEmpty() ? null : s.product(sku);
        if (product == null || str(product, "android_product_id").isEmpty()) throw new ApiError(404, "product_id", "No such product.");
        for (String field : new String[]{"google_token", "transaction_id"}) {
            if (q.q(field) == null || q.q(field).trim().isEmpty()) throw new ApiError(400, field, "The " + field + " is required.");
        }
        JsonObject promotion = s.promotion(q.q("promotion_code"), u);
        return Res.json(purchaseJson(s.credit(u, product, promotion, "google", q.q("transaction_id"))));
    }

    private static JsonObject purchaseJson(Purchase p) {
        return obj("tokens", p.tokens(), "cost", str(p.product(), "cost"), "product_id", num(p.product(), "id"), "type", p.type(),
                "transaction_id", p.transactionId());
    }

    // ---- calls ----

    private Res callRate(Req q) {
        String number = s.normalize(q.q("phone_number"));
        JsonObject c = s.countryOf(number);
        if (c == null) throw new ApiError(400, "phone_number", "The phone number is not valid.");
        String code = String.valueOf(num(c, "country_calling_code")), rate = c.get("rate").getAsString();
        // a customized call costs the prank's custom cost on top; its phrases name the prank
        int customCost = 0;
        for (String phrase : timeline(q).keySet()) {
            for (JsonObject p : s.list("pranks")) if (optionOf(p, phrase, null)) customCost = num(p, "custom_cost");
        }
        JsonObject route = obj("digits", number.substring(1), "carrier_name", str(c, "carrier"), "rate", rate, "iso_3166", str(c, "iso3166"),
                "route_name", str(c, "iso3166").toLowerCase() + "-default", "prefix", "+" + code, "suffix", number.substring(1 + code.length()));
        return Res.json(obj("phone_number", number, "routes", List.of(route), "available", c.get("available").getAsBoolean(),
                "timezone", str(c, "timezone"), "rate", c.get("rate").getAsDouble(), "iso_3166", str(c, "iso3166"),
                "token_cost", num(c, "token_cost") + customCost, "two_party_state", s.twoParty(c, number)));
    }

    /** phrase id to option id, from the timeline[<phrase>]=<option> fields. */
    static Map<String, String> timeline(Req q) {
        Map<String, String> timeline = new LinkedHashMap<>();
        q.params.forEach((key, values) -> {
            Matcher m = TIMELINE.matcher(key);
            if (m.matches()) for (String v : values) timeline.put(m.group(1), v.trim());
        });
        return timeline;
    }

    /** A logged-out caller gets an anonymous account, whose token comes back with the call. */
    private Res performCall(Req q) {
        User u = s.userOf(q.authorization);
        Integer prankId = q.integer("prank_id");
        JsonObject prank = prankId == null ? null : s.prank(String.valueOf(prankId));
        if (prank == null) throw new ApiError(404, "prank_id", "No such prank.");
        Integer characterId = q.integer("character_id");
        if (characterId != null && s.character(prank, characterId) == null) throw new ApiError(400, "character_id", "The prank has no such character.");
        Map<String, String> timeline = timeline(q);
        for (Map.Entry<String, String> e : timeline.entrySet()) {
            if (!optionOf(prank, e.getKey(), e.getValue())) throw new ApiError(400, "timeline", "Option " + e.getValue() + " does not fit phrase " + e.getKey() + ".");
        }
        Integer record = q.integer("record"), prankedBy = q.integer("play_prankedby");
        if (u == null) {
            u = s.newUser();
            u.device = true;
        }
        CallRec c = s.placeCall(u, prank, q.q("phone_number"), q.q("caller_id"), record != null && record == 1 ? 1 : 0, timeline);
        c.characterId = characterId;
        c.playPrankedBy = prankedBy == null ? 0 : prankedBy;
        c.platform = "android";
        return Res.json(obj("id", c.id, "phone_number", c.phone, "prank", prankJson(prank, voter(u)), "caller_id", c.callerId,
                "anonymous", u.device, "created_at", State.iso(c.createdAt), "jwt", s.jwt(u), "user", userJson(u), "record", c.record));
    }

    /** Whether the prank has the phrase with the option; a null option asks for the phrase only. */
    private boolean optionOf(JsonObject prank, String phraseId, String optionId) {
        for (JsonElement c : prank.getAsJsonArray("characters")) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("phrases")) {
                if (!String.valueOf(num(p.getAsJsonObject(), "id")).equals(phraseId)) continue;
                if (optionId == null) return true;
                for (JsonElement o : p.getAsJsonObject().getAsJsonArray("options")) {
                    if (String.valueOf(num(o.getAsJsonObject(), "id")).equals(optionId)) return true;
                }
            }
        }
        return false;
    }

    private Res calls(Req q) {
        User u = s.requireUser(q.authorization);
        List<CallRec> mine = new ArrayList<>();
        for (CallRec c : s.calls.values()) if (c.user == u && !c.deleted) mine.add(0, c);
        mine.sort(Comparator.comparingLong((CallRec c) -> c.createdAt).reversed());
        return Res.json(page(mine, q, this::callJson));
    }

    private Res deleteCall(Req q) {
        ownCall(q).deleted = true;
        return Res.json(new JsonObject());
    }

    /** The three PATCH forms: each changes only the fields it sends. */
    private Res patchCall(Req q) {
        CallRec c = ownCall(q);
        Integer quality = q.integer("quality"), isPublic = q.integer("public"), shared = q.integer("shared");
        if (quality != null && (quality < 1 || quality > 3)) throw new ApiError(400, "quality", "The quality is 1, 2 or 3.");
        if (isPublic != null && isPublic == 1 && !s.recorded(c)) throw new ApiError(400, "public", "Only a recorded, completed call can be made public.");
        if (quality != null) c.quality = quality;
        if (isPublic != null) {
            if (isPublic == 1 && c.isPublic == 0) c.publishedAt = s.now();
            c.isPublic = isPublic == 1 ? 1 : 0;
        }
        if (q.has("description")) c.description = q.q("description");
        if (shared != null) c.shared = shared == 1 ? 1 : 0;
        c.updatedAt = s.now();
        return Res.json(new JsonObject());
    }

    /** Ends a call in progress; a call that has already ended answers 402, which CallActivity leaves alone. */
    private Res hangup(Req q) {
        CallRec c = ownCall(q);
        if (!c.active()) throw new ApiError(402, "call_not_active", "The call has already ended.");
        c.started = true;
        if (c.status == State.CONNECTED) {
            s.setStatus(c, State.COMPLETE);
        } else {
            c.failure = "hangup";
            s.setStatus(c, State.FAILED);
        }
        return Res.json(new JsonObject());
    }

    private Res report(Req q) {
        CallRec c = s.callByReaction(q.var("id"));
        if (c == null) throw new ApiError(404, "not_found", "Nothing to report under this id.");
        String reason = q.q("reason_id");
        boolean known = false;
        for (String kind : new String[]{"reaction", "call_history"}) {
            for (JsonElement r : s.seed.getAsJsonObject("report_reasons").getAsJsonArray(kind)) known |= String.valueOf(num(r.getAsJsonObject(), "id")).equals(reason);
        }
        if (!known) throw new ApiError(400, "reason_id", "Pick one of the report reasons.");
        User u = s.userOf(q.authorization);
        s.reports.add(obj("call_id", c.id, "reason_id", reason, "description", q.q("description"), "email", q.q("email"),
                "user_id", u == null ? null : u.id, "created_at", State.iso(s.now())));
        return Res.json(new JsonObject());
    }

    // ---- comments, news, pranks, reactions ----

    private String commentTarget(Req q) {
        if (q.var("type").equals("reactions")) {
            CallRec c = s.callByReaction(q.var("id"));
            if (c == null) throw new ApiError(404, "not_found", "No such reaction.");
            return "call:" + c.id;
        }
        if (q.var("type").equals("pranks")) {
            JsonObject p = s.prank(q.var("id"));
            if (p == null) throw new ApiError(404, "not_found", "No such prank.");
            return "prank:" + num(p, "id");
        }
        throw new ApiError(404, "type", "Comments are kept for pranks and reactions only.");
    }

    private Res comments(Req q) {
        List<Comment> list = new ArrayList<>(s.comments(commentTarget(q)));
        Collections.reverse(list);
        return Res.json(page(list, q, c -> obj("user", publicUser(c.user()), "body", c.body(), "created_at", State.iso(c.at()))));
    }

    private Res sendComment(Req q) {
        User u = s.requireUser(q.authorization);
        String target = commentTarget(q), body = q.q("body") == null ? "" : q.q("body").trim();
        if (body.isEmpty() || body.length() > 500) throw new ApiError(400, "body", "A comment has 1 to 500 characters.");
        s.comments(target).add(new Comment(u, body, s.now()));
        return Res.json(new JsonObject());
    }

    private Res news(Req q) {
        List<JsonObject> list = s.list("news");
        list.sort(Comparator.comparingInt(n -> num(n, "age_days")));
        return Res.json(page(list, q, n -> obj("id", num(n, "id"), "title", str(n, "title"), "description", str(n, "description"),
                "featured", n.get("featured").getAsBoolean(), "image_url", s.baseUrl + "/files/news/" + num(n, "id") + "/image.png",
                "thumbnail_url", s.baseUrl + "/files/news/" + num(n, "id") + "/thumb.png", "content", s.baseUrl + "/news/" + num(n, "id"),
                "created_at", State.iso(s.startedAt - num(n, "age_days") * State.DAY))));
    }

    private Res pranks(Req q) {
        String order = q.q("order"), language = q.q("language"), search = q.q("q"), tag = q.q("tag");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.list("pranks")) {
            if (language != null && !language.isEmpty() && !language.equals("all") && !str(p, "language").equalsIgnoreCase(language)) continue;
            if (tag != null && !tag.isEmpty() && !tag.equals("all") && !p.getAsJsonArray("tags").contains(new JsonPrimitive(tag))) continue;
            String text = (str(p, "name") + " " + str(p, "description")).toLowerCase();
            if (search != null && !search.trim().isEmpty() && !text.contains(search.trim().toLowerCase())) continue;
            list.add(p);
        }
        if ("popular".equals(order)) {
            list.sort(Comparator.comparingInt((JsonObject p) -> s.prankSent(p)).reversed());
        } else if (order == null || order.isEmpty() || order.equals("newest")) {
            list.sort(Comparator.comparingInt(p -> num(p, "age_days")));
        } else {
            throw new ApiError(400, "order", "Pranks are ordered by newest or popular.");
        }
        String voter = voter(s.userOf(q.authorization));
        JsonObject body = page(list, q, p -> prankJson(p, voter));
        body.add("tags", obj("data", tags()));
        return Res.json(body);
    }

    private Res phrases(Req q) {
        JsonObject prank = prank(q);
        JsonObject character = q.var("character").matches("\\d{1,9}") ? s.character(prank, Integer.parseInt(q.var("character"))) : null;
        if (character == null) throw new ApiError(404, "character_not_found", "The prank has no such character.");
        List<JsonObject> data = new ArrayList<>();
        for (JsonElement e : character.getAsJsonArray("phrases")) {
            JsonObject p = e.getAsJsonObject();
            JsonArray options = new JsonArray();
            for (JsonElement o : p.getAsJsonArray("options")) options.add(o.deepCopy());
            data.add(obj("id", num(p, "id"), "prefix", str(p, "prefix"), "suffix", str(p, "suffix"), "placeholder", str(p, "placeholder"),
                    "options", obj("data", options)));
        }
        return Res.json(obj("data", data));
    }

    private Res vote(Req q, String target) {
        User u = s.requireUser(q.authorization);
        String dir = q.var("dir");
        if (!dir.equals("up") && !dir.equals("down")) throw new ApiError(404, "not_found", "Votes go up or down.");
        s.vote(target, voter(u), dir.equals("up") ? 1 : -1);
        return Res.json(new JsonObject());
    }

    private Res patchUser(Req q) {
        User u = s.requireUser(q.authorization);
        if (q.has("firebase_token")) u.firebaseToken = q.q("firebase_token");
        if (q.has("username") || q.has("email")) {
            String name = q.has("username") ? q.q("username").trim() : null, email = q.q("email");
            if (name != null && !name.matches("[A-Za-z0-9_.]{3,20}")) throw new ApiError(400, "username", "A username has 3 to 20 letters, digits, dots or underscores.");
            User other = s.userByName(name);
            if (other != null && other != u) throw new ApiError(400, "username", "The username has already been taken.");
            if (email != null && !email.trim().isEmpty() && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiError(400, "email", "The email address is not valid.");
            }
            if (name != null) u.username = name;
            if (email != null) u.email = email.trim();
            u.newsletters.clear();
            for (String n : q.all("newsletters[]")) {
                for (JsonObject letter : s.list("newsletters")) if (String.valueOf(num(letter, "id")).equals(n)) u.newsletters.add(num(letter, "id"));
            }
        }
        return Res.json(new JsonObject());
    }

    private Res profile(Req q) {
        User owner = user(q.var("username"));
        List<CallRec> list = new ArrayList<>();
        for (CallRec c : s.reactions()) if (c.user == owner) list.add(0, c);
        String voter = voter(s.userOf(q.authorization));
        JsonObject json = publicUser(owner);
        json.add("reactions", page(list, q, c -> reactionJson(c, voter)));
        return Res.json(json);
    }

    private Res reactions(Req q) {
        String order = q.q("order") == null ? "fresh" : q.q("order"), language = q.q("language");
        List<CallRec> list = new ArrayList<>();
        for (CallRec c : s.reactions()) {
            if (language == null || language.isEmpty() || language.equals("all") || str(c.prank, "language").equalsIgnoreCase(language)) list.add(c);
        }
        switch (order) {
            case "fresh":
                list.sort(Comparator.comparingLong((CallRec c) -> c.publishedAt).reversed());
                break;
            case "hot":
                list.sort(Comparator.comparingInt((CallRec c) -> score(c)).thenComparingInt(c -> c.plays).reversed());
                break;
            case "trending":
                list.sort(Comparator.comparingDouble((CallRec c) -> c.plays / Math.max(1.0, (s.now() - c.publishedAt) / (double) State.DAY)).reversed());
                break;
            default:
                throw new ApiError(400, "order", "Reactions are ordered by fresh, hot or trending.");
        }
        String voter = voter(s.userOf(q.authorization));
        return Res.json(page(list, q, c -> reactionJson(c, voter)));
    }

    private int score(CallRec c) {
        int[] t = s.tally("call:" + c.id);
        return t[0] - t[1];
    }

    private Res play(Req q) {
        reaction(q).plays++;
        return Res.json(new JsonObject());
    }

    /** The numbers the user has called, most recent first. */
    private Res contacts(Req q) {
        User u = s.requireUser(q.authorization);
        Map<String, long[]> numbers = new LinkedHashMap<>();
        for (CallRec c : s.calls.values()) {
            if (c.user != u || c.deleted) continue;
            long[] n = numbers.computeIfAbsent(c.phone, k -> new long[2]);
            n[0]++;
            n[1] = Math.max(n[1], c.createdAt);
        }
        List<Map.Entry<String, long[]>> list = new ArrayList<>(numbers.entrySet());
        list.sort(Comparator.comparingLong((Map.Entry<String, long[]> e) -> e.getValue()[1]).reversed());
        return Res.json(page(list, q, e -> obj("phone_number", e.getKey(), "calls", e.getValue()[0], "last_called_at", State.iso(e.getValue()[1]))));
    }

    private Res support(Req q) {
        User u = s.userOf(q.authorization);
        String email = q.q("email"), description = q.q("description");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "email", "The email address is not valid.");
        if (description == null || description.trim().isEmpty()) throw new ApiError(400, "description", "Please describe the problem.");
        JsonObject ticket = obj("id", s.tickets.size() + 1, "user_id", u == null ? null : u.id, "created_at", State.iso(s.now()));
        for (String f : new String[]{"email", "subject", "description", "advertising_id", "device", "platform", "platform_version", "app_version"}) {
            ticket.addProperty(f, q.q(f));
        }
        s.tickets.add(ticket);
        return Res.json(new JsonObject());
    }

    // ---- files and pages it hands out ----

    private Res prankImage(Req q) {
        int[] size = IMAGE_SIZES.get(q.var("size"));
        if (prank(q) == null || size == null) throw new ApiError(404, "not_found", "No such image.");
        return png(size[0], size[1], "prank:" + q.var("uri"));
    }

    static Res png(int width, int height, String seed) {
        return new Res(200, "image/png", Media.stripes(List.of(seed), width, height));
    }

    private static Res audio(byte[] mp3, boolean exists) {
        if (!exists) throw new ApiError(404, "not_found", "No such audio.");
        return new Res(200, "audio/mpeg", mp3);
    }

    private Res recording(Req q) {
        CallRec c = s.calls.get(id(q.var("id")));
        return audio(c == null ? null : Media.mp3(Math.max(1, Math.min(30, c.duration))), c != null && !c.deleted && s.recorded(c));
    }

    private static Res html(String title, String text, String audioUrl) {
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(text) + "</p>" + (audioUrl == null ? "" : "<audio controls src=\"" + esc(audioUrl) + "\"></audio>")
                + "</body></html>";
        return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

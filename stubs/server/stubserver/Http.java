// Server stand-in: request parsing, routing and JSON helpers shared by both APIs it serves.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Http() {
    }

    /** One request: method, path without a trailing slash, query and form parameters, path variables. */
    static final class Req {
        final String method;
        final String path;
        final String authorization;
        final Map<String, List<String>> query;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, String> vars = new HashMap<>();

        Req(String method, String path, String rawQuery, String body, String contentType, String authorization) {
            this.method = method;
            this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            this.authorization = authorization;
            this.query = parseForm(rawQuery);
            params.putAll(query);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body).forEach((k, v) -> params.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
            }
        }

        /** First value of a query or form parameter, or null. */
        String q(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String name) {
            return params.getOrDefault(name, new ArrayList<>());
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String var(String name) {
            return vars.get(name);
        }

        /** An integer parameter; a present value that is not a number is the caller's error. */
        Integer integer(String name) {
            String value = q(name);
            if (value == null || value.isEmpty()) return null;
            try {
                return Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, name, "The " + name + " must be a number.");
            }
        }

        int page() {
            Integer page = integer("page");
            return page == null || page < 1 ? 1 : page;
        }
    }

    static Map<String, List<String>> parseForm(String text) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A response: status, content type and body. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(JsonElement element) {
            return json(200, element);
        }

        static Res json(int status, JsonElement element) {
            return new Res(status, "application/json", GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
        }

        /** A bare value such as 3, for the older API's plain-number answers. */
        static Res text(int status, String text) {
            return new Res(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An error the API reports in the shape ErrorUtils reads: {"errors":[{"tag","message"}]}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String tag;

        ApiError(int status, String tag, String message) {
            super(message);
            this.status = status;
            this.tag = tag;
        }

        Res toRes() {
            return Res.json(status, obj("errors", List.of(obj("tag", tag, "message", getMessage()))));
        }
    }

    interface Handler {
        Res handle(Req req) throws Exception;
    }

    /** Matches method and path patterns such as /v1/pranks/{uri} and hands on to the handler. */
    static final class Router {
        private final List<Object[]> routes = new ArrayList<>();

        void add(String method, String pattern, Handler handler) {
            List<String> names = new ArrayList<>();
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pattern);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(pattern.substring(last)));
            routes.add(new Object[]{method, Pattern.compile(regex.toString()), names, handler});
        }

        @SuppressWarnings("unchecked")
        Res dispatch(Req req) throws Exception {
            boolean pathKnown = false;
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(req.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route[0].equals(req.method)) continue;
                List<String> names = (List<String>) route[2];
                for (int i = 0; i < names.size(); i++) req.vars.put(names.get(i), decode(m.group(i + 1)));
                return ((Handler) route[3]).handle(req);
            }
            if (pathKnown) throw new ApiError(405, "method_not_allowed", req.method + " is not allowed on " + req.path + ".");
            throw new ApiError(404, "not_found", "Nothing is served at " + req.path + ".");
        }
    }

    static void send(HttpExchange exchange, Res res) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", res.type);
        exchange.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.body);
            }
        }
        exchange.close();
    }

    /** A JSON object from name, value pairs; values are turned into JSON by {@link #el}. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], el(pairs[i + 1]));
        return o;
    }

    static JsonElement el(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof String) return new JsonPrimitive((String) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) array.add(el(item));
            return array;
        }
        return GSON.toJsonTree(value);
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}

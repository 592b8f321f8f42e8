// Server stand-in: starts the app's API (HTTP) and its live call events (Pusher over WebSocket, on the HTTP port + 1).
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static stubserver.Http.ApiError;
import static stubserver.Http.Req;
import static stubserver.Http.Res;
import static stubserver.Http.obj;

public final class StubServer {

    private final HttpServer http;
    private final PusherServer pusher;
    private final State state;
    private final ExecutorService executor;
    private final AtomicInteger inFlight = new AtomicInteger();
    private final List<String> authorizations = java.util.Collections.synchronizedList(new ArrayList<>());

    private StubServer(HttpServer http, PusherServer pusher, State state, ExecutorService executor) {
        this.http = http;
        this.pusher = pusher;
        this.state = state;
        this.executor = executor;
    }

    /** Starts on a free loopback port, with the events server on the next port; tries again when that one is taken. */
    public static StubServer start() {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            for (int attempt = 0; attempt < 20; attempt++) {
                HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
                int port = http.getAddress().getPort();
                if (port == 65535) {
                    http.stop(0);
                    continue;
                }
                State state = new State("http://" + loopback.getHostAddress() + ":" + port);
                PusherServer pusher = new PusherServer(new InetSocketAddress(loopback, port + 1), state);
                if (!pusher.startAndWait()) {
                    http.stop(0);
                    stopQuietly(pusher);
                    continue;
                }
                ExecutorService executor = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-http");
                    t.setDaemon(true);
                    return t;
                });
                StubServer server = new StubServer(http, pusher, state, executor);
                server.wire();
                http.setExecutor(executor);
                http.start();
                return server;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new IllegalStateException("No free pair of loopback ports for the server stand-in");
    }

    private void wire() {
        Http.Router router = new Http.Router();
        Api api = new Api(state, pusher);
        api.register(router);
        new OldApi(state).register(router);
        state.onStatus = c -> pusher.publish("private-call." + c.id, Api.EVENT, obj("call", api.callJson(c)).toString());
        pusher.onSubscribed = channel -> {
            if (channel.matches("private-call\\.\\d{1,9}")) state.startProgress(Integer.parseInt(channel.substring(13)));
        };
        http.createContext("/", exchange -> {
            inFlight.incrementAndGet();
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            Res res;
            try (InputStream in = exchange.getRequestBody()) {
                Req req = new Req(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(),
                        new String(in.readAllBytes(), StandardCharsets.UTF_8), exchange.getRequestHeaders().getFirst("Content-Type"),
                        exchange.getRequestHeaders().getFirst("Authorization"));
                synchronized (state) {
                    res = router.dispatch(req);
                }
            } catch (ApiError e) {
                res = e.toRes();
            } catch (Exception e) {
                e.printStackTrace();
                res = new ApiError(500, "server_error", e.toString()).toRes();
            }
            try {
                Http.send(exchange, res);
            } finally {
                inFlight.decrementAndGet();
            }
        });
    }

    /** The base URL, such as http://127.0.0.1:PORT; the value for the solsalia.api.url property. */
    public String url() {
        return state.baseUrl;
    }

    public void stop() {
        http.stop(0);
        stopQuietly(pusher);
        state.scheduler.shutdownNow();
        executor.shutdownNow();
    }

    private static void stopQuietly(PusherServer pusher) {
        try {
            pusher.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** How many requests are being answered right now. */
    public int inFlight() {
        return inFlight.get();
    }

    /** The Authorization header of each request so far, in order; null where none was sent. */
    public List<String> authorizations() {
        synchronized (authorizations) {
            return new ArrayList<>(authorizations);
        }
    }

    /** Makes /v1/system report this country as the detected one; null reports the default country again. */
    public void setDetectedCountry(String iso3166) {
        synchronized (state) {
            state.detectedCountry = iso3166;
        }
    }

    /** A user's token balance, or null for an unknown user id. */
    public Integer balance(int userId) {
        synchronized (state) {
            State.User u = state.users.get(userId);
            return u == null ? null : u.tokens;
        }
    }

    /** The options a call was customized with, phrase id to option id, or null for an unknown call. */
    public java.util.Map<String, String> callTimeline(int callId) {
        synchronized (state) {
            State.CallRec c = state.calls.get(callId);
            return c == null ? null : new java.util.LinkedHashMap<>(c.timeline);
        }
    }

    /** A call's status (0 queued, 1 ringing, 2 connected, 3 voicemail, 4 complete, 5 failed), or null. */
    public Integer callStatus(int callId) {
        synchronized (state) {
            State.CallRec c = state.calls.get(callId);
            return c == null ? null : c.status;
        }
    }

    /** The newsletter ids a user gets, or null for an unknown user id. */
    public List<Integer> newsletters(int userId) {
        synchronized (state) {
            State.User u = state.users.get(userId);
            return u == null ? null : new ArrayList<>(u.newsletters);
        }
    }

    /** Sets one of the settings /v1/system sends, such as maintenance_mode or app_version; returns the one it replaces. */
    public String setSetting(String name, String value) {
        synchronized (state) {
            String before = state.settings.get(name).getAsString();
            state.settings.addProperty(name, value);
            return before;
        }
    }

    /** The code of the captcha handed out last and not yet used, or null. */
    public String lastCaptcha() {
        synchronized (state) {
            String code = null;
            for (String c : state.captchas.values()) code = c;
            return code;
        }
    }

    /** Whether a user gets the reminder e-mails, or null for an unknown user id. */
    public Boolean reminder(int userId) {
        synchronized (state) {
            State.User u = state.users.get(userId);
            return u == null ? null : u.reminder;
        }
    }

    /** Who a device is registered to for offer wall rewards: a user id, or the e-mail given; null when it is not. */
    public String offerwall(String deviceId) {
        synchronized (state) {
            return state.offerwalls.get(deviceId);
        }
    }

    /** The reason id of the last report made on a call, or null when it has none. */
    public String reportReason(int callId) {
        synchronized (state) {
            String reason = null;
            for (com.google.gson.JsonObject r : state.reports) {
                if (r.get("call_id").getAsInt() == callId) reason = r.get("reason_id").getAsString();
            }
            return reason;
        }
    }

    /** The push token a user's device last sent, or null. */
    public String firebaseToken(int userId) {
        synchronized (state) {
            State.User u = state.users.get(userId);
            return u == null ? null : u.firebaseToken;
        }
    }

    /** The support tickets received, oldest first, each as its JSON text. */
    public List<String> tickets() {
        synchronized (state) {
            return state.tickets.stream().map(Object::toString).collect(java.util.stream.Collectors.toList());
        }
    }

    /** The last call placed, as its number, "from" and its caller id (empty when hidden), such as "+442079460018 from +12025550111"; or null. */
    public String lastCall() {
        synchronized (state) {
            State.CallRec last = null;
            for (State.CallRec c : state.calls.values()) if (last == null || c.id > last.id) last = c;
            return last == null ? null : last.phone + " from " + last.callerId;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}

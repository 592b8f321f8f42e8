// Server stand-in: a small server speaking Pusher's WebSocket protocol, for the live call events.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import static stubserver.Http.obj;

final class PusherServer extends WebSocketServer {

    private final State state;
    private final Map<WebSocket, String> socketIds = new ConcurrentHashMap<>();
    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();
    /** What /v1/authenticate/pusher signed, by socket id and channel. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final InetSocketAddress address;
    private volatile boolean failed;
    /** Told of each channel that got a subscriber. */
    Consumer<String> onSubscribed = channel -> { };

    PusherServer(InetSocketAddress address, State state) {
        super(address);
        this.address = address;
        this.state = state;
    }

    /** Starts listening and waits until the port takes connections; false when the port could not be taken. */
    boolean startAndWait() throws InterruptedException {
        try (ServerSocket probe = new ServerSocket(address.getPort(), 1, address.getAddress())) {
            probe.setReuseAddress(true);
        } catch (IOException taken) {
            return false;
        }
        start();
        for (int i = 0; i < 200 && !failed; i++) {
            try (Socket probe = new Socket(address.getAddress(), address.getPort())) {
                return true;
            } catch (IOException notYet) {
                Thread.sleep(10);
            }
        }
        return false;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/app/")) {
            conn.close(4001, "Expected /app/<key>");
            return;
        }
        String socketId = state.random.nextInt(1_000_000) + "." + state.random.nextInt(1_000_000);
        socketIds.put(conn, socketId);
        channels.put(conn, ConcurrentHashMap.newKeySet());
        send(conn, "pusher:connection_established", null, obj("socket_id", socketId, "activity_timeout", 120).toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        socketIds.remove(conn);
        channels.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            error(conn, 4200, "Not a JSON message");
            return;
        }
        String event = msg.has("event") ? msg.get("event").getAsString() : "";
        JsonElement data = msg.get("data");
        JsonObject fields = data == null || data.isJsonNull() ? new JsonObject()
                : data.isJsonObject() ? data.getAsJsonObject() : JsonParser.parseString(data.getAsString()).getAsJsonObject();
        switch (event) {
            case "pusher:ping":
                send(conn, "pusher:pong", null, "{}");
                break;
            case "pusher:subscribe":
                subscribe(conn, fields);
                break;
            case "pusher:unsubscribe":
                Set<String> mine = channels.get(conn);
                if (mine != null && fields.has("channel")) mine.remove(fields.get("channel").getAsString());
                break;
            default:
                break;
        }
    }

    /** A private channel needs the very auth string that /v1/authenticate/pusher gave for this socket and channel. */
    private void subscribe(WebSocket conn, JsonObject fields) {
        String channel = fields.has("channel") ? fields.get("channel").getAsString() : "";
        if (channel.isEmpty()) {
            error(conn, 4200, "No channel given");
            return;
        }
        if (channel.startsWith("private-")) {
            String expected = issued.get(socketIds.get(conn) + ":" + channel);
            String auth = fields.has("auth") ? fields.get("auth").getAsString() : null;
            if (expected == null || !expected.equals(auth)) {
                error(conn, 4009, "Invalid signature for " + channel);
                return;
            }
        }
        channels.get(conn).add(channel);
        send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
        onSubscribed.accept(channel);
    }

    boolean knows(String socketId) {
        return socketIds.containsValue(socketId);
    }

    /** Signs socket and channel with the stand-in's secret, in Pusher's "key:signature" form, and remembers it. */
    String authorize(String socketId, String channel) {
        String auth = "stub:" + state.hmac(socketId + ":" + channel);
        issued.put(socketId + ":" + channel, auth);
        return auth;
    }

    /** Sends an event to every socket subscribed to the channel. */
    void publish(String channel, String event, String data) {
        channels.forEach((conn, subscribed) -> {
            if (subscribed.contains(channel)) send(conn, event, channel, data);
        });
    }

    private static void send(WebSocket conn, String event, String channel, String data) {
        JsonObject msg = obj("event", event, "data", data);
        if (channel != null) msg.addProperty("channel", channel);
        if (conn.isOpen()) conn.send(msg.toString());
    }

    private static void error(WebSocket conn, int code, String message) {
        if (conn.isOpen()) conn.send(obj("event", "pusher:error", "data", obj("code", code, "message", message)).toString());
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) failed = true; // the server itself failed, most likely the port was taken
    }
}

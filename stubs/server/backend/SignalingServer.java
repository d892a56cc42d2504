/*
 * Stand-in for the intercom's signalling server (outside the app): a socket.io server (netty-socketio, which
 * speaks what the app's socket.io-client 1.0.0 speaks) on 127.0.0.1 that relays the P2P messages of
 * com.intel.webrtc.p2p.PeerClient between connected clients by their IDs. The protocol is the one the app's
 * com.mitevia.jzsq.activity.SocketSignalingChannel documents:
 * - a client connects with the query "token", a JSON text {"name", "password"}; it is refused (closed) when
 *   the name has an account here with another password; otherwise its ID (uid) is the name, or a new one
 *   when the name is empty, sent back in the event "server-authenticated" {uid}. A later client with the
 *   same uid takes the ID over;
 * - "woogeen-message" {to, data} from a client is sent on to the client "to" as "woogeen-message"
 *   {from, data}, and acked with no argument; when "to" is not connected the ack carries an error text.
 */
package backend;

import com.corundumstudio.socketio.AckMode;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SignalingServer {
    /** The one port; the backend's seed gives the app "http://127.0.0.1:18081" as SignalingServer. */
    public static final int PORT = 18081;
    public static final String URL = "http://127.0.0.1:" + PORT;

    private final int port;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, SocketIOClient> clients = new ConcurrentHashMap<>();
    private final List<String> relayed = new ArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger();
    private SocketIOServer server;

    public SignalingServer() {
        this(PORT);
    }

    public SignalingServer(int port) {
        this.port = port;
    }

    /** Only this password lets a client in under name. */
    public SignalingServer addAccount(String name, String password) {
        accounts.put(name, password);
        return this;
    }

    public SignalingServer start() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAckMode(AckMode.MANUAL);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addConnectListener(this::onConnect);
        server.addDisconnectListener(client -> {
            String uid = client.get("uid");
            if (uid != null && clients.remove(uid, client)) {
                System.out.println("[signaling] " + uid + " left");
            }
        });
        server.addEventListener("woogeen-message", Map.class, this::onMessage);
        server.start();
        return this;
    }

    public void stop() {
        server.stop();
        clients.clear();
    }

    /** Whether a client is connected under uid. */
    public boolean isOnline(String uid) {
        return clients.containsKey(uid);
    }

    /** The messages relayed so far, each "from -> to: data". */
    public List<String> relayed() {
        synchronized (relayed) {
            return new ArrayList<>(relayed);
        }
    }

    private void onConnect(SocketIOClient client) {
        String name = "";
        String password = "";
        String token = client.getHandshakeData().getSingleUrlParam("token");
        try {
            JsonObject json = JsonParser.parseString(token).getAsJsonObject();
            name = json.has("name") ? json.get("name").getAsString() : "";
            password = json.has("password") ? json.get("password").getAsString() : "";
        } catch (RuntimeException e) {
            System.out.println("[signaling] refused token " + token);
            client.disconnect();
            return;
        }
        String expected = accounts.get(name);
        if (expected != null && !expected.equals(password)) {
            System.out.println("[signaling] refused " + name + ": wrong password");
            client.disconnect();
            return;
        }
        String uid = name.isEmpty() ? "user" + nextId.incrementAndGet() : name;
        client.set("uid", uid);
        SocketIOClient previous = clients.put(uid, client);
        if (previous != null && previous != client) {
            previous.disconnect();
        }
        System.out.println("[signaling] " + uid + " connected");
        Map<String, Object> authenticated = new HashMap<>();
        authenticated.put("uid", uid);
        client.sendEvent("server-authenticated", authenticated);
    }

    private void onMessage(SocketIOClient client, Map<?, ?> message, AckRequest ack) {
        String from = client.get("uid");
        String to = String.valueOf(message.get("to"));
        Object data = message.get("data");
        SocketIOClient target = clients.get(to);
        if (from == null || target == null) {
            System.out.println("[signaling] " + from + " -> " + to + " unreachable");
            if (ack.isAckRequested()) {
                ack.sendAckData("Remote user cannot be reached.");
            }
            return;
        }
        synchronized (relayed) {
            relayed.add(from + " -> " + to + ": " + data);
        }
        Map<String, Object> forward = new HashMap<>();
        forward.put("from", from);
        forward.put("data", data);
        target.sendEvent("woogeen-message", forward);
        if (ack.isAckRequested()) {
            ack.sendAckData();
        }
    }

    /** Starts the stand-in alone. */
    public static void main(String[] args) {
        new SignalingServer().start();
        System.out.println("[signaling] listening on " + URL);
    }
}

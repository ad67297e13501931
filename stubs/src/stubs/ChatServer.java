/*
 * Stand-in for the app's socket.io chat server (netty-socketio): holds the one-to-one messages
 * that wait for a user until the user reads them, and relays channel texts and pictures to every
 * connection. State lives in memory.
 */
package stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatServer {
    private static final Map<UUID, String> userOf = new HashMap<>();
    private static final Map<String, List<Map>> waiting = new HashMap<>();

    static void start(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // polling alone: a message sent while a client upgrades to websocket can be lost
        config.setTransports(Transport.POLLING);
        // one thread handles the requests in the order they come, so a user's messages keep their order
        config.setWorkerThreads(1);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        SocketIOServer server = new SocketIOServer(config);

        // the connection now belongs to that user, who gets the messages waiting for it
        server.addEventListener("getmessage", String.class, (client, user, ack) -> {
            synchronized (waiting) {
                userOf.put(client.getSessionId(), user);
                client.sendEvent("recieveMessage", new ArrayList<>(waiting.getOrDefault(user, Collections.emptyList())));
            }
        });
        server.addEventListener("sendmessage", Map.class, (client, message, ack) -> {
            synchronized (waiting) {
                Object to = message.get("to");
                waiting.computeIfAbsent(String.valueOf(to), k -> new ArrayList<>()).add(message);
                for (SocketIOClient c : server.getAllClients()) {
                    if (String.valueOf(to).equals(userOf.get(c.getSessionId()))) {
                        c.sendEvent("recieveMessage", Collections.singletonList(message));
                    }
                }
            }
        });
        server.addEventListener("readmessage", Map.class, (client, read, ack) -> {
            synchronized (waiting) {
                List<Map> list = waiting.getOrDefault(String.valueOf(read.get("to")), new ArrayList<>());
                list.removeIf(m -> String.valueOf(m.get("from")).equals(String.valueOf(read.get("from"))));
            }
        });
        server.addEventListener("join", String.class, (client, channel, ack) -> client.joinRoom(channel));
        server.addEventListener("channelmessage", Map.class, (client, message, ack) ->
                server.getBroadcastOperations().sendEvent("channel", String.valueOf(message.get("message"))));
        server.addEventListener("picture", Map.class, (client, picture, ack) ->
                server.getBroadcastOperations().sendEvent("pic", String.valueOf(picture.get("pic"))));
        server.addDisconnectListener(client -> {
            synchronized (waiting) {
                userOf.remove(client.getSessionId());
            }
        });
        try {
            server.start();
        } catch (Exception e) {
            System.err.println("chat port " + port + ": " + e);
            System.exit(1);
        }
    }
}

// Stand-in for the PK race server that pkrun/PKRunningActivity reaches over TCP (JSON objects, no framing, each keyed
// by "Status"): rooms (createRoom, joinRoom to every member on each change), begin with a fresh OpenId, the finish
// ranking built from the uploaded results (sorted by Steps, most first) once every member has uploaded, error texts,
// terminate to the others when the creator leaves before the finish, and heartbeats echoed. Room ids are numbers (a
// join may give them zero-padded, as the app shows them). Runs on 127.0.0.1 on a free port; the app finds it through
// its pk_server_ip_address / pk_server_port settings.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PkServer {
    public static final String HOST = "127.0.0.1";

    private final ServerSocket serverSocket;
    private final Map<String, Room> rooms = new HashMap<String, Room>();
    private int lastRoomId;
    private int lastOpenId;

    private static class Room {
        String id;
        int pkTime;
        Client creator;
        String openId;
        final List<Client> members = new ArrayList<Client>();
        final Map<Client, JsonObject> results = new LinkedHashMap<Client, JsonObject>();
    }

    private class Client {
        final Socket socket;
        final OutputStream out;
        JsonObject user;
        Room room;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(JsonObject message) {
            try {
                write(out, message);
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    /** Binds 127.0.0.1 on a free port and accepts clients on a daemon thread. */
    public PkServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName(HOST));
        Thread accept = new Thread(this::acceptLoop, "PkServer");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Writes one JSON object and flushes it, as one message on the wire. */
    public static void write(OutputStream out, JsonObject message) throws IOException {
        synchronized (out) {
            out.write(message.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** Reads the next JSON object from an unframed stream by matching braces outside strings; null at the end. */
    public static JsonObject read(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        int ch;
        while ((ch = in.read()) != -1) {
            char c = (char) ch;
            if (depth == 0 && c != '{') {
                continue;
            }
            sb.append(c);
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return JsonParser.parseString(sb.toString()).getAsJsonObject();
            }
        }
        return null;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Client client = new Client(serverSocket.accept());
                Thread t = new Thread(() -> serve(client), "PkServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Client client) {
        try {
            Reader in = new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8);
            JsonObject message;
            while ((message = read(in)) != null) {
                handle(client, message);
            }
        } catch (Exception e) {
            // a dropped or garbled connection ends this client
        } finally {
            close(client.socket);
            leave(client);
        }
    }

    private synchronized void handle(Client client, JsonObject m) {
        String status = text(m, "Status");
        if ("createRoom".equals(status)) {
            Room room = new Room();
            room.id = String.valueOf(++lastRoomId);
            room.pkTime = m.has("PKTime") ? m.get("PKTime").getAsInt() : 0;
            room.creator = client;
            rooms.put(room.id, room);
            client.user = user(m);
            client.room = room;
            room.members.add(client);
            JsonObject reply = status("createRoom");
            reply.addProperty("RoomId", room.id);
            client.send(reply);
        } else if ("joinRoom".equals(status)) {
            String id = text(m, "RoomId");
            Room room = id == null ? null : rooms.get(id.trim().replaceFirst("^0+(?=.)", ""));
            if (room == null || room.openId != null) {
                client.send(error("not found this room"));
                return;
            }
            client.user = user(m);
            client.room = room;
            room.members.add(client);
            sendMembers(room);
        } else if ("begin".equals(status)) {
            Room room = client.room;
            if (room == null || room.members.size() < 2) {
                client.send(error("least two members or more"));
                return;
            }
            room.openId = String.valueOf(++lastOpenId);
            JsonObject begin = status("begin");
            begin.addProperty("RoomId", room.id);
            begin.addProperty("OpenId", room.openId);
            for (Client c : room.members) {
                c.send(begin);
            }
        } else if ("finish".equals(status)) {
            Room room = client.room;
            if (room != null && m.has("Result") && m.get("Result").isJsonObject()) {
                room.results.put(client, m.getAsJsonObject("Result"));
                finishIfAllUploaded(room);
            }
        } else if ("heartbeat".equals(status)) {
            JsonObject beat = status("heartbeat");
            beat.addProperty("desc", "");
            client.send(beat);
        }
    }

    private synchronized void leave(Client client) {
        Room room = client.room;
        if (room == null || rooms.get(room.id) != room) {
            return;
        }
        room.members.remove(client);
        room.results.remove(client);
        if (client == room.creator) {
            rooms.remove(room.id);
            JsonObject terminate = status("terminate");
            terminate.addProperty("desc", "this game is terminated by creator");
            for (Client c : room.members) {
                c.send(terminate);
            }
        } else if (room.openId == null) {
            sendMembers(room);
        } else {
            finishIfAllUploaded(room);
        }
    }

    private void sendMembers(Room room) {
        JsonObject join = status("joinRoom");
        join.addProperty("RoomId", room.id);
        join.addProperty("PKTime", room.pkTime);
        JsonArray users = new JsonArray();
        for (Client c : room.members) {
            users.add(c.user);
        }
        join.add("Users", users);
        for (Client c : room.members) {
            c.send(join);
        }
    }

    private void finishIfAllUploaded(Room room) {
        if (room.members.isEmpty() || !room.results.keySet().containsAll(room.members)) {
            return;
        }
        List<JsonObject> ranking = new ArrayList<JsonObject>(room.results.values());
        ranking.sort((a, b) -> steps(b) - steps(a));
        JsonArray result = new JsonArray();
        for (JsonObject r : ranking) {
            result.add(r);
        }
        JsonObject finish = status("finish");
        finish.addProperty("RoomId", room.id);
        finish.addProperty("PKTime", room.pkTime);
        finish.add("Result", result);
        rooms.remove(room.id);
        for (Client c : room.members) {
            c.send(finish);
        }
    }

    private static int steps(JsonObject result) {
        return result.has("Steps") ? result.get("Steps").getAsInt() : 0;
    }

    private static JsonObject user(JsonObject m) {
        JsonObject u = new JsonObject();
        for (String key : new String[] {"_id", "Name", "Photo", "Gender"}) {
            if (m.has(key)) {
                u.add(key, m.get(key));
            }
        }
        return u;
    }

    private static String text(JsonObject m, String key) {
        JsonElement e = m.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        return o;
    }

    private static JsonObject error(String desc) {
        JsonObject o = status("error");
        o.addProperty("desc", desc);
        return o;
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}

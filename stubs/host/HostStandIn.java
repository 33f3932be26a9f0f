/*
 * Serves every request through a Dispatcher that turns a null handler result into a 404 and any
 * thrown exception into a 500 carrying the exception text. The LAN handler tests the WebSocket and
 * /lan/reachable paths before the failNext countdown, so those two never consume or see a forced
 * failure. The events, plays and devices maps are shared by both handlers and the public accessors
 * under the instance lock. The socket lists take a separate lock on the map, which the WebSocket
 * listener callbacks use. Events are seeded from the settings in the constructor, and later
 * requests replace entries of the same guid.
 */
package host;

import com.beltaza.rck.util.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.Okio;

/**
 * Stand-in for the coaching host on the LAN and for the cloud sign-in service, neither of which
 * can be had here. One program plays both, with its settings and first data in one JSON file
 * (stubs/host/host-settings.json):
 * <ul>
 * <li>every second it announces itself as a HostRecord datagram to 127.0.0.1 on the app's UDP port;
 * <li>the host's REST API over HTTPS (a self-signed certificate made at start) keeps the events,
 * plays, image and video records it receives, writes uploaded files under its data folder, serves
 * its version and the APK in its update folder, and lists the cameras that reported as reachable;
 * <li>the WebSocket of each event, on the same port, relays every text message to every socket of
 * that event, the sender included;
 * <li>the cloud sign-in (plain HTTP on a second port) answers the accounts of its settings.
 * </ul>
 * HTTPS and WebSocket come from okhttp's mockwebserver; this class holds only the host's logic.
 * Run it with {@code mvn -q compile exec:java -Dexec.mainClass=host.HostStandIn}.
 */
public class HostStandIn {
    private static final Gson GSON = new Gson();
    private static final Pattern WS = Pattern.compile("/lan/ws/events/([^/?]+)");
    private static final Pattern TEAM_EVENTS = Pattern.compile("/lan/teams/(\\d+)/football_events");
    private static final Pattern EVENT = Pattern.compile("/lan/football_events/([^/?]+)(/plays(/latest)?)?");
    private static final Pattern PLAY = Pattern.compile("/lan/football_plays/([^/?]+)(/(images|videos|source_images|source_videos))?");
    private static final Pattern CAMERAS = Pattern.compile("/api/v1/teams/(\\d+)/cameras");

    private final JsonObject settings;
    private final File dataDir;
    private final MockWebServer lan = new MockWebServer();
    private final MockWebServer cloud = new MockWebServer();
    private final ScheduledExecutorService announcer = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, JsonObject> plays = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, List<WebSocket>> sockets = new LinkedHashMap<>();
    private final Map<String, JsonObject> signedIn = new LinkedHashMap<>();
    private int nextCameraId = 1000;
    private String heardEventGuid;
    private String heardEventName;
    private int failuresLeft;

    public HostStandIn(JsonObject settings) {
        this.settings = settings;
        this.dataDir = new File(settings.get("data_dir").getAsString());
        for (JsonElement e : settings.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            events.put(event.get("guid").getAsString(), event);
        }
    }

    public static JsonObject readSettings(File file) throws IOException {
        return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        HostStandIn host = new HostStandIn(readSettings(new File(args.length > 0 ? args[0] : "stubs/host/host-settings.json")));
        host.start();
        System.out.println("Host stand-in: https://127.0.0.1:" + host.lanPort() + " (LAN), http://localhost:" + host.cloudPort() + " (cloud)");
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("127.0.0.1")
                .build();
        lan.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        lan.setDispatcher(dispatcher(this::lan));
        cloud.setDispatcher(dispatcher(this::cloud));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        lan.start(loopback, settings.get("lan_port").getAsInt());
        cloud.start(loopback, settings.get("cloud_port").getAsInt());
        announcer.scheduleAtFixedRate(this::announce, 0, 1, TimeUnit.SECONDS);
    }

    public void stop() throws IOException {
        announcer.shutdownNow();
        synchronized (sockets) {
            for (List<WebSocket> group : sockets.values()) for (WebSocket socket : group) socket.close(1001, "host stopping");
        }
        lan.shutdown();
        cloud.shutdown();
    }

    public int lanPort() {
        return lan.getPort();
    }

    public int cloudPort() {
        return cloud.getPort();
    }

    /** Adds an event, as the host's own screens would. */
    public synchronized void addEvent(JsonObject event) {
        events.put(event.get("guid").getAsString(), event);
    }

    /** The next requests of the LAN API, polling aside, answer 500, as a host in trouble does. */
    public synchronized void failNext(int requests) {
        failuresLeft = requests;
    }

    public synchronized int failuresLeft() {
        return failuresLeft;
    }

    public synchronized JsonObject play(String guid) {
        return plays.get(guid);
    }

    public synchronized JsonObject device(int cameraId) {
        return devices.get(cameraId);
    }

    public File dataDir() {
        return dataDir;
    }

    private void announce() {
        JsonObject record = new JsonObject();
        record.addProperty("ip_address", "127.0.0.1");
        record.addProperty("port", lanPort());
        record.addProperty("host_name", settings.get("host_name").getAsString());
        record.addProperty("host_guid", settings.get("host_guid").getAsString());
        record.addProperty("team_id", settings.get("team_id").getAsInt());
        byte[] bytes = record.toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), Constants.UDP_LISTEN_PORT));
        } catch (IOException e) {
            System.err.println("Host stand-in: announcement failed: " + e);
        }
    }

    private interface Handler {
        MockResponse handle(RecordedRequest request) throws Exception;
    }

    private static Dispatcher dispatcher(Handler handler) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    MockResponse response = handler.handle(request);
                    return response != null ? response : json(404, error("not found: " + request.getPath()));
                } catch (Exception e) {
                    return json(500, error(e.toString()));
                }
            }
        };
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static String path(RecordedRequest request) {
        return request.getRequestUrl().encodedPath();
    }

    // ---- the LAN host ----

    private synchronized MockResponse lan(RecordedRequest request) throws Exception {
        String path = path(request);
        String method = request.getMethod();
        Matcher m;
        if ((m = WS.matcher(path)).matches()) {
            return webSocket(m.group(1));
        }
        if (path.equals("/lan/reachable")) {
            return reachable(request);
        }
        if (failuresLeft > 0) {
            failuresLeft--;
            return json(500, error("the host failed, as asked"));
        }
        if (path.equals("/lan/version")) {
            return json(200, settings.get("version"));
        }
        if (path.equals("/lan/devices")) {
            JsonArray list = new JsonArray();
            devices.values().forEach(list::add);
            return json(200, wrap("lan_devices", list));
        }
        if (path.equals("/lan/rck_update")) {
            File[] apks = new File(settings.get("update_dir").getAsString()).listFiles((dir, name) -> name.endsWith(".apk"));
            if (apks == null || apks.length == 0) return null;
            Buffer apk = new Buffer();
            apk.writeAll(Okio.source(apks[0]));
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(apk);
        }
        if (path.equals("/lan/preview") && method.equals("POST")) {
            return upload(request, new File(dataDir, "preview"));
        }
        if (path.equals("/lan/football_events") && method.equals("POST")) {
            JsonObject event = body(request).getAsJsonObject("football_event");
            events.put(event.get("guid").getAsString(), event);
            return json(201, event);
        }
        if ((m = TEAM_EVENTS.matcher(path)).matches()) {
            int team = Integer.parseInt(m.group(1));
            String from = request.getRequestUrl().queryParameter("from_revision");
            int fromRevision = from == null ? 0 : Integer.parseInt(from);
            JsonArray list = new JsonArray();
            for (JsonObject event : events.values()) {
                if (event.get("team_id").getAsInt() == team && event.get("revision").getAsInt() > fromRevision) list.add(event);
            }
            return json(200, wrap("football_events", list));
        }
        if ((m = EVENT.matcher(path)).matches()) {
            return event(request, m.group(1), m.group(2) != null, m.group(3) != null);
        }
        if ((m = PLAY.matcher(path)).matches()) {
            return play(request, m.group(1), m.group(3));
        }
        return null;
    }

    private MockResponse reachable(RecordedRequest request) {
        JsonObject device = new JsonObject();
        for (String name : request.getRequestUrl().queryParameterNames()) {
            device.addProperty(name, request.getRequestUrl().queryParameter(name));
        }
        device.addProperty("ip_address", "127.0.0.1");
        device.addProperty("connected_at", System.currentTimeMillis());
        String camera = request.getRequestUrl().queryParameter("camera_id");
        devices.put(camera == null ? 0 : Integer.parseInt(camera), device);
        String eventGuid = request.getRequestUrl().queryParameter("event_guid");
        if (eventGuid != null && !eventGuid.isEmpty()) {
            heardEventGuid = eventGuid;
            heardEventName = request.getRequestUrl().queryParameter("event_name");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("feature_mask", settings.get("feature_mask").getAsInt());
        answer.addProperty("event_guid", heardEventGuid);
        answer.addProperty("event_name", heardEventName);
        return json(200, answer);
    }

    private MockResponse event(RecordedRequest request, String guid, boolean plays, boolean latest) {
        if (!plays) {
            if (!request.getMethod().equals("PUT")) return null;
            JsonObject event = body(request).getAsJsonObject("football_event");
            events.put(guid, event);
            return json(200, wrap("football_event", event));
        }
        if (request.getMethod().equals("POST")) {
            JsonObject play = body(request).getAsJsonObject("football_play");
            String playGuid = play.get("guid").getAsString();
            if (this.plays.containsKey(playGuid)) {
                return json(422, wrap("errors", wrap("guid", GSON.toJsonTree(List.of("has already been taken")))));
            }
            this.plays.put(playGuid, play);
            return json(201, play);
        }
        List<JsonObject> ofEvent = new ArrayList<>();
        for (JsonObject play : this.plays.values()) {
            if (guid.equals(string(play, "football_event_guid"))) ofEvent.add(play);
        }
        if (!latest) {
            JsonArray list = new JsonArray();
            ofEvent.forEach(list::add);
            return json(200, wrap("football_plays", list));
        }
        JsonObject newest = null;
        for (JsonObject play : ofEvent) {
            if (newest == null || number(play, "play_number") > number(newest, "play_number")) newest = play;
        }
        return newest == null ? null : json(200, wrap("football_play", newest));
    }

    private MockResponse play(RecordedRequest request, String guid, String part) throws IOException {
        JsonObject play = plays.get(guid);
        if (part == null) {
            if (request.getMethod().equals("PUT")) {
                JsonObject update = body(request).getAsJsonObject("football_play");
                if (play == null) plays.put(guid, update);
                else update.entrySet().forEach(e -> play.add(e.getKey(), e.getValue()));
                return json(200, plays.get(guid));
            }
            return play == null ? null : json(200, wrap("football_play", play));
        }
        if (play == null) return json(404, error("no play " + guid));
        if (part.startsWith("source_")) {
            return upload(request, new File(dataDir, guid));
        }
        JsonObject record = body(request);
        JsonObject media = record.has("image") ? record.getAsJsonObject("image") : record;
        if (!play.has(part)) play.add(part, new JsonArray());
        play.getAsJsonArray(part).add(media);
        return json(201, media);
    }

    /** Writes the file part of a multipart upload into the folder and says what was stored. */
    private MockResponse upload(RecordedRequest request, File folder) throws IOException {
        String type = request.getHeader("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        JsonObject stored = new JsonObject();
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String disposition = part.headers().get("Content-Disposition");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(disposition);
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(disposition);
                if (filename.find()) {
                    folder.mkdirs();
                    File file = new File(folder, new File(filename.group(1)).getName());
                    long bytes;
                    try (okio.BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        bytes = sink.writeAll(part.body());
                    }
                    stored.addProperty("file", file.getPath());
                    stored.addProperty("bytes", bytes);
                } else if (name.find()) {
                    stored.addProperty(name.group(1), part.body().readUtf8());
                }
            }
        }
        return json(201, stored);
    }

    private MockResponse webSocket(String eventGuid) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (sockets) {
                    sockets.computeIfAbsent(eventGuid, k -> new CopyOnWriteArrayList<>()).add(webSocket);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                List<WebSocket> group;
                synchronized (sockets) {
                    group = new ArrayList<>(sockets.getOrDefault(eventGuid, List.of()));
                }
                for (WebSocket socket : group) socket.send(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                forget(webSocket);
                webSocket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                forget(webSocket);
            }

            private void forget(WebSocket webSocket) {
                synchronized (sockets) {
                    sockets.getOrDefault(eventGuid, new ArrayList<>()).remove(webSocket);
                }
            }
        });
    }

    private static String string(JsonObject object, String key) {
        JsonElement v = object.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static int number(JsonObject object, String key) {
        JsonElement v = object.get(key);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    // ---- the cloud sign-in ----

    private synchronized MockResponse cloud(RecordedRequest request) {
        String path = path(request);
        if (path.equals("/api/v1/sign_in") && request.getMethod().equals("POST")) {
            JsonObject credentials = body(request);
            for (JsonElement a : settings.getAsJsonArray("accounts")) {
                JsonObject account = a.getAsJsonObject();
                if (account.get("email").getAsString().equalsIgnoreCase(string(credentials, "email"))
                        && account.get("password").getAsString().equals(string(credentials, "password"))) {
                    String token = UUID.randomUUID().toString();
                    signedIn.put(token, account);
                    JsonObject user = new JsonObject();
                    user.add("user_id", account.get("user_id"));
                    user.add("email", account.get("email"));
                    user.add("first_name", account.get("first_name"));
                    user.add("last_name", account.get("last_name"));
                    user.addProperty("authentication_token", token);
                    user.addProperty("synapse_admin", false);
                    return json(200, user);
                }
            }
            return json(401, error("Invalid email or password"));
        }
        JsonObject account = signedIn.get(request.getHeader("X-User-Token"));
        if (account == null || !account.get("email").getAsString().equalsIgnoreCase(request.getHeader("X-User-Email"))) {
            return json(401, error("Not signed in"));
        }
        if (path.equals("/api/v1/teams")) {
            return json(200, wrap("teams", account.get("teams")));
        }
        Matcher m = CAMERAS.matcher(path);
        if (m.matches() && request.getMethod().equals("POST")) {
            JsonObject camera = new JsonObject();
            camera.addProperty("id", nextCameraId++);
            camera.addProperty("name", string(body(request), "name"));
            camera.addProperty("team_id", Integer.parseInt(m.group(1)));
            return json(201, wrap("camera", camera));
        }
        return null;
    }
}

/*
 * Stand-in for the app's backend (the REST server behind R.string.base_url), for local runs and
 * tests. It is not that server: it keeps everything in memory, starts from backend-data.json and
 * answers the calls the app makes, in the shapes the app reads.
 */
package com.synevia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * In-memory stand-in for the app's REST backend: accounts and OAuth tokens, trackers and their
 * positions, sharing, SMS receivers and geofences. Listens on 127.0.0.1 only.
 *
 * <p>Alone: {@code java -cp gson.jar stubs/backend/com/synevia/backend/BackendStub.java [port] [data file]}
 * (defaults 18080 and stubs/backend/backend-data.json). From tests: {@link #start(int, Path)},
 * {@link #port()}, {@link #stop()}; each start has a fresh state.
 */
public class BackendStub {

    private static final Gson GSON = new Gson();
    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DETECTED = "yyyy-MM-dd HH:mm:ss";
    private static final int MAX_GEOFENCES = 8;

    private final String clientId;
    private final String clientSecret;
    private final JsonArray configParams;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Tracker> trackers = new LinkedHashMap<>();
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private int nextUserId = 1;
    /** Ids of geofences and SMS receivers. */
    private int nextId = 1;
    private HttpServer server;
    private ExecutorService executor;

    private BackendStub(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        JsonObject client = data.getAsJsonObject("client");
        clientId = client.get("clientId").getAsString();
        clientSecret = client.get("clientSecret").getAsString();
        configParams = data.getAsJsonArray("configParams");
        for (JsonElement e : data.getAsJsonArray("trackers")) {
            JsonObject o = e.getAsJsonObject();
            Tracker t = new Tracker();
            t.id = o.get("coloocId").getAsInt();
            t.imei = str(o, "imei");
            t.macAddress = str(o, "macAddress");
            t.uuid = str(o, "uuid");
            t.type = str(o, "trackerType");
            t.factoryKey = str(o, "factoryKey");
            t.lat = dbl(o, "latitude");
            t.lng = dbl(o, "longitude");
            // a last position from the data file counts as reported when the server starts
            if (t.lat != null && t.lng != null) {
                t.detectedAt = System.currentTimeMillis();
            }
            trackers.put(t.id, t);
        }
    }

    /** Starts a server with a fresh state on 127.0.0.1:port (0 = any free port). */
    public static BackendStub start(int port, Path dataFile) throws IOException {
        BackendStub stub = new BackendStub(dataFile);
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        stub.executor = Executors.newFixedThreadPool(4);
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    /** The port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/backend-data.json");
        BackendStub stub = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + stub.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestHeaders(), body);
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            reply = Reply.json(400, error("bad_request"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, error("server_error"));
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, Headers headers, String body) {
        String p = path.replaceAll("^/+", "");
        switch (method + " " + p) {
            case "POST signup":
                return signup(obj(body));
            case "POST oauth/token":
                return token(headers.getFirst("Authorization"), form(body));
            case "POST social":
                return social(obj(body));
            case "POST recoverPassword":
                return recoverPassword(obj(body));
            case "GET getMobileConfigParams":
                return Reply.json(200, configParams);
            default:
                break;
        }
        if (!p.startsWith("secure/") && !p.equals("user/backgroundService")) {
            return notFound();
        }
        String bearer = bearer(headers);
        User u = bearer == null ? null : users.get(accessTokens.get(bearer));
        if (u == null) {
            return Reply.json(401, error("invalid_token"));
        }
        switch (method + " " + p) {
            case "POST user/backgroundService":
                u.backgroundServiceAt = format(ISO, System.currentTimeMillis());
                return ok(status("0"));
            case "POST secure/getUser":
                return ok(userInfo(u));
            case "POST secure/updateUser":
                return updateUser(u, obj(body));
            case "POST secure/logOutUser":
                accessTokens.remove(bearer);
                return Reply.text("0");
            case "POST secure/updateNotifToken":
                u.pushToken = str(obj(body), "stringParam");
                return Reply.text("0");
            case "GET secure/getUuidList":
                return ok(uuidList(u));
            case "POST secure/shareColooc":
                return Reply.text(acceptShare(u, obj(body)));
            case "POST secure/shareOwnColooc":
                return Reply.text(shareOwn(u, obj(body)));
            case "POST secure/getSharedUserList":
                return ok(sharedUserList(u, obj(body)));
            case "POST secure/deleteColooc":
                return Reply.text(deleteColooc(u, obj(body)));
            case "POST secure/saveColoocIdentifires":
                return saveIdentifiers(u, body);
            case "PUT secure/share/permission":
                return ok(status(setPermission(u, obj(body))));
            case "GET secure/trackers":
                return ok(coloocInfo(u, visible(u)));
            case "POST secure/trackers":
                return activate(u, obj(body));
            case "PUT secure/trackers":
                return ok(putTracker(u, obj(body)));
            default:
                break;
        }
        String[] s = p.split("/+");
        if (s.length == 4 && s[1].equals("trackers") && method.equals("GET")) {
            if (s[2].equals("imei")) {
                return trackerByImei(s[3]);
            }
            if (s[2].equals("info")) {
                Tracker t = trackers.get(toInt(s[3]));
                if (t == null || denied(t, u, false) != null) {
                    return Reply.json(404, json("status", "-3", "resultList", new JsonArray()));
                }
                return ok(coloocInfo(u, List.of(t)));
            }
        }
        if (s.length == 3 && s[1].equals("sms")) {
            if (method.equals("POST")) {
                return ok(addSms(u, trackers.get(toInt(s[2])), obj(body)));
            }
            if (method.equals("DELETE")) {
                return ok(status(removeSms(u, toInt(s[2]))));
            }
        }
        if ((s.length == 4 || s.length == 5) && s[1].equals("trackers") && s[3].equals("geofences")) {
            return geofences(method, u, trackers.get(toInt(s[2])), s.length == 5 ? s[4] : null, body);
        }
        return notFound();
    }

    // ---------------------------------------------------------------- accounts

    private Reply signup(JsonObject b) {
        String email = first(b, "email", "username");
        String username = first(b, "username", "email");
        String password = str(b, "password");
        if (email == null || email.isBlank() || password == null || password.isEmpty()) {
            return Reply.json(400, error("bad_request"));
        }
        if (byLogin(email) != null || byLogin(username) != null) {
            return ok(json("id", 0, "statusCode", -1));
        }
        User u = newUser();
        u.username = username;
        u.email = email;
        u.password = password;
        u.firstName = str(b, "firstName");
        u.lastName = str(b, "lastName");
        u.phoneNumber = str(b, "phoneNumber");
        u.signUpEmail = email;
        u.signUpPhone = u.phoneNumber;
        return ok(json("id", u.id, "statusCode", 0, "username", u.username));
    }

    private Reply token(String auth, Map<String, String> form) {
        if (!clientMatches(auth)) {
            return Reply.json(401, error("invalid_client"));
        }
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("password")) {
            User u = byLogin(form.get("username"));
            if (u == null || u.password == null || !u.password.equals(form.get("password"))) {
                return Reply.json(400, error("invalid_grant"));
            }
            return ok(tokens(u, issue(refreshTokens, u)));
        }
        if (grant.equals("refresh_token")) {
            String refresh = form.get("refresh_token");
            User u = refresh == null ? null : users.get(refreshTokens.get(refresh));
            if (u == null) {
                return Reply.json(400, error("invalid_grant"));
            }
            return ok(tokens(u, refresh));
        }
        return Reply.json(400, error("unsupported_grant_type"));
    }

    /** True when the Basic header carries base64("clientId:clientSecret") of the data file. */
    private boolean clientMatches(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return false;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            return pair.equals(clientId + ":" + clientSecret);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A new access token plus the given refresh token, as the token endpoint answers. */
    private JsonObject tokens(User u, String refresh) {
        return json("access_token", issue(accessTokens, u), "refresh_token", refresh, "token_type", "bearer",
                "user_id", u.id, "colooc_count", owned(u).size());
    }

    private static String issue(Map<String, Integer> tokens, User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        return token;
    }

    /** Sign-in with a provider token: a JWT (Google ID token) names its subject, else the code is the subject. */
    private Reply social(JsonObject b) {
        String code = str(b, "code");
        if (code == null || code.isEmpty()) {
            return Reply.json(400, error("invalid_grant"));
        }
        JsonObject claims = jwtClaims(code);
        String subject = claims != null && str(claims, "sub") != null ? str(claims, "sub") : code;
        String key = str(b, "authProvider") + ":" + subject;
        User u = users.values().stream().filter(x -> key.equals(x.socialKey)).findFirst().orElse(null);
        int statusCode = 200;
        if (u == null) {
            u = newUser();
            u.socialKey = key;
            if (claims != null) {
                u.email = str(claims, "email");
                u.username = u.email;
                u.signUpEmail = u.email;
                u.firstName = str(claims, "given_name");
                u.lastName = str(claims, "family_name");
            }
            statusCode = 201;
        }
        JsonObject o = tokens(u, issue(refreshTokens, u));
        o.addProperty("statusCode", statusCode);
        o.addProperty("email", u.email);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        return ok(o);
    }

    private static JsonObject jwtClaims(String code) {
        String[] parts = code.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return JsonParser.parseString(payload).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Reply recoverPassword(JsonObject b) {
        User u = byLogin(str(b, "stringParam"));
        if (u == null) {
            return Reply.text("-10");
        }
        u.resetRequestedAt = format(ISO, System.currentTimeMillis());
        return Reply.text("0");
    }

    private JsonObject userInfo(User u) {
        return withObject("0", json("firstName", u.firstName, "lastName", u.lastName, "username", u.username,
                "phoneNumber", u.phoneNumber, "coloocCount", owned(u).size(),
                "signUpEmail", u.signUpEmail, "signUpPhone", u.signUpPhone));
    }

    /** Updates the fields present; a social account completing its profile gets its sign-up e-mail and phone here. */
    private Reply updateUser(User u, JsonObject b) {
        u.firstName = or(str(b, "firstName"), u.firstName);
        u.lastName = or(str(b, "lastName"), u.lastName);
        u.phoneNumber = or(str(b, "phoneNumber"), u.phoneNumber);
        u.email = or(str(b, "email"), u.email);
        u.username = or(u.username, u.email);
        u.signUpEmail = or(u.signUpEmail, u.email);
        u.signUpPhone = or(u.signUpPhone, u.phoneNumber);
        return Reply.text("0");
    }

    private User newUser() {
        User u = new User();
        u.id = nextUserId++;
        users.put(u.id, u);
        return u;
    }

    /** The user whose username or e-mail is this (case-insensitive). */
    private User byLogin(String login) {
        if (login == null) {
            return null;
        }
        for (User u : users.values()) {
            if (login.equalsIgnoreCase(u.username) || login.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- trackers

    private Reply trackerByImei(String imei) {
        Tracker t = byImei(imei);
        if (t == null) {
            return Reply.json(404, status("-3"));
        }
        return ok(withObject("0", json("coloocId", t.id, "imei", t.imei, "macAddress", t.macAddress, "trackerType", t.type)));
    }

    /**
     * Activation: the factory tracker is turned on; naming it afterwards makes the caller its owner.
     * A tracker another user owns is left as it is.
     */
    private Reply activate(User u, JsonObject b) {
        Tracker t = byImei(str(b, "imei"));
        if (t == null) {
            return Reply.json(404, status("-3"));
        }
        // whose tracker it is, is settled when it is named (nameTracker: "-8")
        if (t.owner == null || t.ownedBy(u)) {
            t.activated = true;
            t.on = true;
        }
        return ok(withObject("0", json("coloocId", t.id, "imei", t.imei, "trackerType", t.type)));
    }

    private Tracker byImei(String imei) {
        return trackers.values().stream().filter(t -> t.imei.equals(imei)).findFirst().orElse(null);
    }

    /** The PUTs on secure/trackers, told apart by their body keys. */
    private JsonObject putTracker(User u, JsonObject b) {
        if (b.has("macAddressShort")) {
            Tracker t = trackers.get(toInt(str(b, "macAddressShort")));
            if (t == null) {
                return status("-3");
            }
            t.closeToApp = str(b, "isCloseToAppStatus");
            t.closeToAppAt = System.currentTimeMillis();
            return status("0");
        }
        if (!b.has("requestUpdate") && !b.has("dismissAlarm") && !b.has("configurationType")
                && !b.has("minTemperature") && !b.has("maxTemperature")) {
            boolean naming = b.has("name") || b.has("category") || b.has("color");
            return status(naming ? nameTracker(u, b) : "-1");
        }
        Tracker t = trackers.get(intOf(b, "coloocId"));
        String no = denied(t, u, !b.has("requestUpdate"));
        if (no != null) {
            return status(no);
        }
        if (b.has("requestUpdate")) {
            t.updateRequested = true;
            return withObject("0", statusInfo(t));
        }
        if (b.has("dismissAlarm")) {
            t.geoTriggered = false;
            t.on = !Objects.equals(intOf(b, "ap"), 1);
            return status("0");
        }
        if (b.has("configurationType")) {
            if (!"GEO".equals(str(b, "configurationType"))) {
                return status("-1");
            }
            t.geoAlarm = "1".equals(str(b, "value")) || Boolean.TRUE.equals(bool(b, "value"));
            if (!t.geoAlarm) {
                t.geoTriggered = false;
            }
            return withObject("0", json("trackerStatusResponse", statusInfo(t)));
        }
        if (b.has("minTemperature")) {
            t.minT = intOf(b, "minTemperature");
        }
        if (b.has("maxTemperature")) {
            t.maxT = intOf(b, "maxTemperature");
        }
        return status("0");
    }

    /** Names a tracker (name, category, colour); a free activated tracker gets the caller as owner. */
    private String nameTracker(User u, JsonObject b) {
        Tracker t = trackers.get(intOf(b, "coloocId"));
        if (t == null) {
            return "-3";
        }
        if (!t.activated) {
            return "-6";
        }
        if (t.owner == null) {
            t.owner = u.id;
        } else {
            String no = denied(t, u, true);
            if (no != null) {
                return no;
            }
        }
        t.name = or(str(b, "name"), t.name);
        t.category = or(str(b, "category"), t.category);
        t.color = or(str(b, "color"), t.color);
        return "0";
    }

    /**
     * Why user u may not see (write false) or change (write true) tracker t: "-3" unknown,
     * "-6" not activated, "-8" neither owner nor shared, "-7" shared read-only; null when allowed.
     */
    private static String denied(Tracker t, User u, boolean write) {
        if (t == null) {
            return "-3";
        }
        if (!t.activated) {
            return "-6";
        }
        if (t.ownedBy(u)) {
            return null;
        }
        String permission = t.shares.get(u.id);
        if (t.owner == null || permission == null) {
            return "-8";
        }
        return write && !permission.equals("W") ? "-7" : null;
    }

    private List<Tracker> owned(User u) {
        return trackers.values().stream().filter(t -> t.ownedBy(u)).collect(Collectors.toList());
    }

    /** The caller's own trackers, then those shared with them. */
    private List<Tracker> visible(User u) {
        List<Tracker> list = owned(u);
        trackers.values().stream().filter(t -> t.owner != null && t.shares.containsKey(u.id)).forEach(list::add);
        return list;
    }

    private JsonArray uuidList(User u) {
        return GSON.toJsonTree(visible(u).stream().map(t -> t.uuid).distinct().collect(Collectors.toList())).getAsJsonArray();
    }

    /** A ColoocInfo answer: {status, resultList} with one row per tracker as the viewer sees it. */
    private JsonObject coloocInfo(User viewer, List<Tracker> list) {
        JsonArray rows = new JsonArray();
        int rownum = 1;
        for (Tracker t : list) {
            rows.add(row(t, viewer, rownum++));
        }
        return json("status", "0", "resultList", rows);
    }

    /** One tracker row (model.ResultList keys). */
    private JsonObject row(Tracker t, User viewer, int rownum) {
        User owner = users.get(t.owner);
        boolean own = t.ownedBy(viewer);
        Geofence active = activeGeofence(t);
        JsonObject r = new JsonObject();
        r.addProperty("rownum", rownum);
        r.addProperty("coloocId", t.id);
        r.addProperty("coloocName", t.name);
        r.addProperty("coloocColor", t.color);
        r.addProperty("coloocCategory", t.category);
        r.addProperty("latitude", t.lat);
        r.addProperty("longitude", t.lng);
        r.addProperty("detectedTime", t.detectedAt == null ? null : format(DETECTED, t.detectedAt));
        r.addProperty("address", t.lat == null ? "" : String.format(Locale.ROOT, "%.5f, %.5f", t.lat, t.lng));
        r.addProperty("moveNotification", false);
        r.addProperty("locationNotification", false);
        r.addProperty("coloocUserId", viewer.id);
        r.addProperty("userId", owner.id);
        r.addProperty("userType", own ? "OWNER" : "SHARED");
        r.addProperty("userPermission", own ? "W" : t.shares.get(viewer.id));
        r.addProperty("ownerFirstName", owner.firstName);
        r.addProperty("ownerLastName", owner.lastName);
        r.addProperty("trackerStatus", t.beaconStatus);
        r.addProperty("trackerStatusId", severityId(t.severity()));
        r.addProperty("trackerStatusName", statusName(t.severity()));
        r.addProperty("trackerStatusSeverity", t.severity());
        if (t.lastAlarmAt != null) {
            r.addProperty("trackerLastAlarmAt", format(ISO, t.lastAlarmAt));
        }
        r.add("alarms", alarms(t));
        r.add("geoFence", active == null ? null : GSON.toJsonTree(withInside(t, active)));
        r.addProperty("macAddressShort", t.id);
        r.addProperty("imei", t.imei);
        r.addProperty("factory_key", t.factoryKey);
        r.addProperty("minTemperature", t.minT);
        r.addProperty("maxTemperature", t.maxT);
        r.addProperty("trackerType", t.type);
        r.addProperty("movementAlarm", false);
        r.addProperty("temperatureAlarm", t.minT != null || t.maxT != null);
        r.addProperty("geofenceAlarm", t.geoAlarm);
        return r;
    }

    /** Alarm entries with the ColoocConstants types: "2" geofence, "5" temperature. */
    private static JsonArray alarms(Tracker t) {
        JsonArray list = new JsonArray();
        list.add(alarm("2", t.geoAlarm, t.geoTriggered, !t.on));
        list.add(alarm("5", t.minT != null || t.maxT != null, false, !t.on));
        return list;
    }

    private static JsonObject alarm(String type, boolean enabled, boolean triggered, boolean inactive) {
        return json("enabled", enabled, "triggered", triggered, "inactive", inactive, "visible", true, "type", type);
    }

    private static JsonObject statusInfo(Tracker t) {
        return json("trackerStatusName", statusName(t.severity()), "trackerStatusSeverity", t.severity());
    }

    private static String statusName(String severity) {
        switch (severity) {
            case "disabled": return "Off";
            case "alarm": return "Alarm";
            case "update": return "Update requested";
            case "pending": return "Waiting for position";
            default: return "OK";
        }
    }

    private static int severityId(String severity) {
        return List.of("ok", "alarm", "update", "pending", "disabled").indexOf(severity) + 1;
    }

    /** Stores each detection and moves its tracker; a tracker leaving its active geofence with the alarm on gets a GEO alarm. */
    private Reply saveIdentifiers(User u, String body) {
        JsonElement root = body.isBlank() ? new JsonArray() : JsonParser.parseString(body);
        JsonArray items = new JsonArray();
        if (root.isJsonArray()) {
            items = root.getAsJsonArray();
        } else {
            items.add(root);
        }
        for (JsonElement e : items) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            Tracker t = trackers.get(intOf(d, "coloocId"));
            if (t == null) {
                continue;
            }
            d.addProperty("receivedFromUserId", u.id);
            t.detections.add(d);
            Double lat = dbl(d, "latitude");
            Double lng = dbl(d, "longitude");
            if (lat == null || lng == null) {
                continue;
            }
            t.lat = lat;
            t.lng = lng;
            t.detectedAt = parseTime(str(d, "detectedTime"));
            t.beaconStatus = str(d, "status");
            t.updateRequested = false;
            Geofence g = activeGeofence(t);
            if (t.on && t.geoAlarm && g != null && !inside(g, lat, lng) && !t.geoTriggered) {
                t.geoTriggered = true;
                t.lastAlarmAt = t.detectedAt;
            }
        }
        return Reply.text("0");
    }

    /** The owner deleting themself releases the tracker; any other id loses its share. */
    private String deleteColooc(User u, JsonObject b) {
        Tracker t = trackers.get(intOf(b, "stringParam"));
        Integer target = intOf(b, "longParam");
        if (t == null || t.owner == null || target == null) {
            return "-3";
        }
        boolean byOwner = t.ownedBy(u);
        if (target.equals(t.owner)) {
            if (!byOwner) {
                return "-8";
            }
            release(t);
        } else {
            if (!byOwner && target != u.id) {
                return "-8";
            }
            t.shares.remove(target);
        }
        return "0";
    }

    private static void release(Tracker t) {
        t.owner = null;
        t.name = t.category = t.color = null;
        t.shares.clear();
        t.sms.clear();
        t.geofences.clear();
        t.geoAlarm = t.geoTriggered = t.updateRequested = false;
        t.lastAlarmAt = null;
        t.minT = t.maxT = null;
    }

    // ---------------------------------------------------------------- sharing

    /** The caller accepts a tracker offered by its owner referrerId (read-only). */
    private String acceptShare(User u, JsonObject b) {
        Tracker t = trackers.get(intOf(b, "coloocId"));
        Integer referrer = intOf(b, "referrerId");
        if (t == null || t.owner == null || !t.owner.equals(referrer)) {
            return "-3";
        }
        if (!t.ownedBy(u)) {
            t.shares.putIfAbsent(u.id, "R");
        }
        return "0";
    }

    /** The owner shares a tracker with user sharerId (read-only). */
    private String shareOwn(User u, JsonObject b) {
        Tracker t = trackers.get(intOf(b, "coloocId"));
        User friend = users.get(intOf(b, "sharerId"));
        if (t == null || friend == null) {
            return "-3";
        }
        if (!t.ownedBy(u) || friend.id == u.id) {
            return "-8";
        }
        t.shares.putIfAbsent(friend.id, "R");
        return "0";
    }

    private String setPermission(User u, JsonObject b) {
        Tracker t = trackers.get(intOf(b, "coloocId"));
        Integer friend = intOf(b, "id");
        String permission = str(b, "userPermission");
        if (t == null || !t.shares.containsKey(friend)) {
            return "-3";
        }
        if (!t.ownedBy(u)) {
            return "-8";
        }
        if (!"R".equals(permission) && !"W".equals(permission)) {
            return "-1";
        }
        t.shares.put(friend, permission);
        return "0";
    }

    /** Users with whom u shares a tracker either way. */
    private Set<Integer> contacts(User u) {
        Set<Integer> ids = new TreeSet<>();
        for (Tracker t : trackers.values()) {
            if (t.ownedBy(u)) {
                ids.addAll(t.shares.keySet());
            } else if (t.owner != null && t.shares.containsKey(u.id)) {
                ids.add(t.owner);
            }
        }
        ids.remove(u.id);
        return ids;
    }

    private static JsonObject friend(User f, String permission) {
        return json("id", f.id, "firstName", f.firstName, "lastName", f.lastName, "userPermission", permission,
                "shared", permission == null ? 0 : 1);
    }

    /** The owner's contacts (shared 1 with this tracker or 0) and the tracker's SMS receivers. */
    private JsonObject sharedUserList(User u, JsonObject b) {
        Tracker t = trackers.get(intOf(b, "stringParam"));
        String no = denied(t, u, false);
        if (no != null) {
            return friends(no, new JsonArray(), new JsonArray());
        }
        JsonArray list = new JsonArray();
        for (int id : contacts(users.get(t.owner))) {
            list.add(friend(users.get(id), t.shares.get(id)));
        }
        return friends("0", list, GSON.toJsonTree(t.sms).getAsJsonArray());
    }

    private static JsonObject friends(String status, JsonArray list, JsonArray smsList) {
        return json("status", status, "resultList", list, "resultSmsList", smsList);
    }

    private JsonObject addSms(User u, Tracker t, JsonObject b) {
        String no = denied(t, u, true);
        if (no != null) {
            return status(no);
        }
        JsonArray subscribers = b.has("subscribers") ? b.getAsJsonArray("subscribers") : new JsonArray();
        for (JsonElement e : subscribers) {
            if (!e.isJsonObject()) {
                continue;
            }
            Sms s = new Sms();
            s.id = nextId++;
            s.name = str(e.getAsJsonObject(), "name");
            s.mobile = str(e.getAsJsonObject(), "mobile");
            t.sms.add(s);
        }
        return status("SUCCESS");
    }

    private String removeSms(User u, Integer receiverId) {
        for (Tracker t : trackers.values()) {
            for (Sms s : t.sms) {
                if (Objects.equals(s.id, receiverId)) {
                    String no = denied(t, u, true);
                    if (no != null) {
                        return no;
                    }
                    t.sms.remove(s);
                    return "0";
                }
            }
        }
        return "-3";
    }

    // ---------------------------------------------------------------- geofences

    private Reply geofences(String method, User u, Tracker t, String gid, String body) {
        String no = denied(t, u, !method.equals("GET"));
        if (no != null) {
            return ok(json("status", no, "resultList", new JsonArray()));
        }
        if (gid == null && method.equals("GET")) {
            for (Geofence g : t.geofences) {
                withInside(t, g);
            }
            return ok(json("status", "0", "resultList", t.geofences));
        }
        if (gid == null && method.equals("POST")) {
            if (t.geofences.size() >= MAX_GEOFENCES) {
                return ok(status("-16"));
            }
            Geofence g = new Geofence();
            g.id = String.valueOf(nextId++);
            g.coloocId = String.valueOf(t.id);
            g.colooc = new TrackerRef();
            g.colooc.id = t.id;
            g.geofenceType = "S";
            g.coordinates = new ArrayList<>();
            g.createdDate = format(ISO, System.currentTimeMillis());
            apply(t, g, obj(body));
            t.geofences.add(g);
            return ok(withObject("0", withInside(t, g)));
        }
        if (gid == null || (!method.equals("PUT") && !method.equals("DELETE"))) {
            return notFound();
        }
        Geofence g = t.geofences.stream().filter(x -> x.id.equals(gid)).findFirst().orElse(null);
        if (g == null) {
            return ok(status("-3"));
        }
        if (method.equals("DELETE")) {
            t.geofences.remove(g);
            return ok(status("0"));
        }
        apply(t, g, obj(body));
        return ok(withObject("0", withInside(t, g)));
    }

    /** Sets the fields present in b; activating a geofence deactivates the tracker's others. */
    private static void apply(Tracker t, Geofence g, JsonObject b) {
        g.name = or(str(b, "name"), g.name);
        g.active = or(bool(b, "active"), g.active);
        g.pushNotification = or(bool(b, "pushNotification"), or(bool(b, "notification"), g.pushNotification));
        g.smsNotification = or(bool(b, "smsNotification"), g.smsNotification);
        g.geofenceType = or(str(b, "geofenceType"), g.geofenceType);
        g.zoomLevel = or(dbl(b, "zoomLevel"), (double) g.zoomLevel).floatValue();
        if (b.has("coordinates") && b.get("coordinates").isJsonArray()) {
            g.coordinates = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("coordinates")) {
                JsonObject o = e.getAsJsonObject();
                Coordinate c = new Coordinate();
                c.latitude = or(dbl(o, "latitude"), 0.0);
                c.longitude = or(dbl(o, "longitude"), 0.0);
                c.radius = or(intOf(o, "radius"), 0);
                c.orderNumber = or(intOf(o, "orderNumber"), g.coordinates.size());
                g.coordinates.add(c);
            }
        }
        if (g.active) {
            for (Geofence other : t.geofences) {
                other.active = other == g;
            }
        }
        g.modifiedDate = format(ISO, System.currentTimeMillis());
    }

    private static Geofence activeGeofence(Tracker t) {
        return t.geofences.stream().filter(g -> g.active).findFirst().orElse(null);
    }

    private static Geofence withInside(Tracker t, Geofence g) {
        g.insideGeoFence = t.lat == null || t.lng == null ? null : inside(g, t.lat, t.lng);
        return g;
    }

    /** Circle ("S"): within radius metres of the first point; polygon ("P"): ray casting over the points in order. */
    private static boolean inside(Geofence g, double lat, double lng) {
        List<Coordinate> c = new ArrayList<>(g.coordinates);
        c.sort(Comparator.comparingInt(x -> x.orderNumber));
        if (c.isEmpty()) {
            return false;
        }
        if (!"P".equals(g.geofenceType)) {
            return meters(lat, lng, c.get(0).latitude, c.get(0).longitude) <= c.get(0).radius;
        }
        boolean in = false;
        for (int i = 0, j = c.size() - 1; i < c.size(); j = i++) {
            Coordinate a = c.get(i);
            Coordinate b = c.get(j);
            if ((a.latitude > lat) != (b.latitude > lat)
                    && lng < (b.longitude - a.longitude) * (lat - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                in = !in;
            }
        }
        return in;
    }

    /** Great-circle distance in metres. */
    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- helpers

    private static Reply ok(JsonElement e) {
        return Reply.json(200, e);
    }

    private static Reply notFound() {
        return Reply.json(404, error("not_found"));
    }

    /** A JSON object from key, value pairs; null values are left out when written. */
    private static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static JsonObject error(String code) {
        return json("error", code);
    }

    private static JsonObject status(String code) {
        return json("status", code);
    }

    private static JsonObject withObject(String code, Object object) {
        return json("status", code, "object", object);
    }

    private static String bearer(Headers headers) {
        String auth = headers.getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    /** The body as a JSON object; an empty body (Volley sends none on GET/DELETE) is an empty object. */
    private static JsonObject obj(String body) {
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    /** A form-encoded body (oauth/token). */
    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A value as text, whether sent as a JSON string, number or boolean; null when absent. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject o, String key, String otherKey) {
        return or(str(o, key), str(o, otherKey));
    }

    /** value, or fallback when value is null. */
    private static <T> T or(T value, T fallback) {
        return value != null ? value : fallback;
    }

    private static Integer intOf(JsonObject o, String key) {
        return toInt(str(o, key));
    }

    private static Integer toInt(String s) {
        Double d = toDouble(s);
        return d == null ? null : (int) Math.round(d);
    }

    private static Double dbl(JsonObject o, String key) {
        return toDouble(str(o, key));
    }

    private static Double toDouble(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? null : s.equalsIgnoreCase("true") || s.equals("1");
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    /** An app time "yyyy-MM-dd'T'HH:mm:ss" (GMT); now when missing or unreadable. */
    private static long parseTime(String s) {
        SimpleDateFormat f = new SimpleDateFormat(ISO, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return s == null ? System.currentTimeMillis() : f.parse(s).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    // ---------------------------------------------------------------- state

    /** One HTTP answer. */
    private record Reply(int code, String type, String body) {
        static Reply json(int code, JsonElement e) {
            return new Reply(code, "application/json; charset=utf-8", GSON.toJson(e));
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s);
        }
    }

    private static final class User {
        int id;
        String username, email, password, firstName, lastName, phoneNumber;
        String signUpEmail, signUpPhone;
        /** provider + ":" + subject for accounts made by a social sign-in. */
        String socialKey;
        String pushToken, resetRequestedAt, backgroundServiceAt;
    }

    private static final class Tracker {
        int id;
        String imei, macAddress, uuid, type, factoryKey;
        Double lat, lng;
        /** When the last position was detected; null = never reported. */
        Long detectedAt;
        String beaconStatus;
        boolean activated;
        /** Switched on (activation, dismiss without ap) or off (dismiss with ap:1). */
        boolean on;
        Integer owner;
        String name, category, color;
        boolean updateRequested, geoAlarm, geoTriggered;
        Long lastAlarmAt;
        Integer minT, maxT;
        String closeToApp;
        Long closeToAppAt;
        /** user id -> "R" or "W". */
        final Map<Integer, String> shares = new LinkedHashMap<>();
        final List<Sms> sms = new ArrayList<>();
        final List<Geofence> geofences = new ArrayList<>();
        final List<JsonObject> detections = new ArrayList<>();

        boolean ownedBy(User u) {
            return owner != null && owner == u.id;
        }

        String severity() {
            if (!on) {
                return "disabled";
            }
            if (geoTriggered) {
                return "alarm";
            }
            if (updateRequested) {
                return "update";
            }
            return detectedAt == null ? "pending" : "ok";
        }
    }

    /** An SMS alert receiver, serialised as {id, name, mobile}. */
    private static final class Sms {
        Integer id;
        String name, mobile;
    }

    /** A geofence, serialised with the field names of the app's model.Geofence. */
    private static final class Geofence {
        String id, coloocId, name;
        boolean active, pushNotification, smsNotification;
        TrackerRef colooc;
        List<Coordinate> coordinates;
        Boolean insideGeoFence;
        String createdDate, modifiedDate, geofenceType;
        float zoomLevel;
    }

    private static final class TrackerRef {
        int id;
    }

    private static final class Coordinate {
        double latitude, longitude;
        int radius, orderNumber;
    }
}

/*
 * Stand-in for the app's REST backend: the server behind api/*.java (the v1/ endpoints), which also
 * commands the alarm panels, plus the app-store listing page that the update check reads. It keeps
 * everything in memory and answers from what the app sent: users, installations, subscribers
 * (panels), areas, zones, outputs, invitations, settings lists, events, the camera gallery (small
 * PNGs generated and served here) and the mails the real backend would send (kept in an outbox).
 *
 * Start: Backend.main(port [, latestStoreVersion]) or Backend.start(port, version) (port 0 = free).
 * Besides the app's endpoints it answers:
 *   GET  /store/apps/details?id=com.zenravel.argos.free  the listing with the latest version
 *   GET  /images/{id}.png                                 a gallery picture (no authorization)
 *   GET  /v1/activate/{code}                              the activation link sent by mail
 *   GET  /mail/{email}                                    the mails sent to that address
 *   POST /panel/{accountCode}                             what a panel reports: {"Status", "errorStatus",
 *                                                         "Event", "Description", "Zones": {serial: [status]}}
 * Panels commanded by the app answer "onrequest" first and settle on the requested state at the next
 * read. Dates are "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC, as the app parses them.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;

public class Backend {

    private static final List<String> ADMIN_ROLES = Arrays.asList("administrator", "superadministrator");

    private final HttpServer server;
    private final String latestVersion;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // Stored objects: public fields as the app reads them, internal ones under keys starting with '$'.
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), installations = new LinkedHashMap<>(),
            subscribers = new LinkedHashMap<>(), areas = new LinkedHashMap<>(), zones = new LinkedHashMap<>(),
            outputs = new LinkedHashMap<>(), invitations = new LinkedHashMap<>(), images = new LinkedHashMap<>(),
            settings = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> mails = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int seq;

    // The request being answered (requests are answered one at a time).
    private String method, host;
    private List<String> path;
    private JsonObject body;
    private JsonElement rawBody;
    private String token;

    public static void main(String[] args) throws IOException {
        Backend backend = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "1.0");
        System.out.println("Backend stand-in listening at " + backend.url());
    }

    public static Backend start(int port, String latestVersion) throws IOException {
        return new Backend(port, latestVersion);
    }

    private Backend(int port, String latestVersion) throws IOException {
        this.latestVersion = latestVersion == null ? "1.0" : latestVersion;
        // Device types are the serial number prefixes the app tells devices by.
        setting("deviceType", "1|10|PIR detector", "1|20|PIR detector with camera", "1|30|Door/window contact",
                "1|73|Keyfob", "1|E0|Keypad");
        setting("zoneType", "1|0|24 hours", "1|1|Instant", "1|2|Delayed", "1|4|Fire", "1|7|Interior",
                "2|0|Normal", "2|1|Chime", "2|F|Excluded");
        setting("linkZone", "1|wired|Wired", "1|radio|Radio");
        setting("subscriberType", "1|0|KNOX", "1|1|4G", "1|3|KD");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Creates an active account with the given role, as the backend's administrators do; returns its _id. */
    public synchronized String addUser(String email, String password, String role) {
        JsonObject u = newUser(email, password, role);
        u.addProperty("$active", true);
        return id(u);
    }

    /** The texts of the mails sent to this address, oldest first. */
    public synchronized List<String> mailsTo(String email) {
        List<String> res = new ArrayList<>();
        for (JsonObject m : mails) if (s(m, "To").equalsIgnoreCase(email)) res.add(s(m, "Subject") + "\n" + s(m, "Text"));
        return res;
    }

    /** The Device that this user's last sign-in sent (a JSON array text), or null. */
    public synchronized String deviceOf(String email) {
        JsonObject u = userByEmail(email);
        return u == null || !u.has("$device") || u.get("$device").isJsonNull() ? null : u.get("$device").getAsString();
    }

    /** What the panel with this account code reports (same body as POST /panel/{accountCode}). */
    public synchronized void panel(String accountCode, String json) {
        panelReport(accountCode, new JsonParser().parse(json).getAsJsonObject());
    }

    // ------------------------------------------------------------------------------------------
    // HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            method = ex.getRequestMethod();
            host = ex.getRequestHeaders().getFirst("Host");
            token = ex.getRequestHeaders().getFirst("authorization");
            path = new ArrayList<>();
            for (String seg : ex.getRequestURI().getRawPath().split("/"))
                if (!seg.isEmpty()) path.add(URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8"));
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            rawBody = text.trim().isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(text);
            body = rawBody.isJsonObject() ? rawBody.getAsJsonObject() : new JsonObject();
            if (at("GET store/apps/details")) {
                String query = ex.getRequestURI().getQuery();
                if (query == null || !query.contains("id=com.zenravel.argos.free")) throw err(404, "InvalidID", "notFound");
                type = "text/html; charset=utf-8";
                out = ("<html><head><title>Argos</title></head><body><div class=\"details\">"
                        + "<div itemprop=\"softwareVersion\"> " + latestVersion + " </div></div></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (at("GET images/*")) {
                JsonObject img = images.get(arg(1).replace(".png", ""));
                if (img == null) throw err(404, "InvalidID", "notFound");
                type = "image/png";
                out = picture(id(img));
            } else {
                JsonObject reply = new JsonObject();
                reply.addProperty("message", "ok");
                reply.add("results", route());
                out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiErr e) {
            code = e.code;
            out = gson.toJson(e.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            out = gson.toJson(err(400, "InvalidRequest", "invalidRequest: " + e).body).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** True when the request is "METHOD a/b/c" with '*' matching any one segment. */
    private boolean at(String pattern) {
        String[] mp = pattern.split(" ");
        String[] segs = mp[1].split("/");
        if (!method.equals(mp[0]) || segs.length != path.size()) return false;
        for (int i = 0; i < segs.length; i++) if (!segs[i].equals("*") && !segs[i].equals(path.get(i))) return false;
        return true;
    }

    private String arg(int i) {
        return path.get(i);
    }

    private JsonElement route() {
        // Without authorization: the account, the mails, the panels' own reports.
        if (at("POST v1/signup")) return signup();
        if (at("POST v1/signin")) return signin();
        if (at("POST v1/user/recover")) return recover();
        if (at("POST v1/user/resend/*")) return resend(arg(3));
        if (at("POST v1/reset/*")) return reset(arg(2));
        if (at("GET v1/activate/*")) return activate(arg(2));
        if (at("GET mail/*")) return mailList(arg(1));
        if (at("POST panel/*")) return panelReport(arg(1), body);

        JsonObject me = me();
        if (at("GET v1/user/*")) return getUser(me, arg(2));
        if (at("PUT v1/user/*")) return updateUser(me, arg(2));
        if (at("DELETE v1/user/*")) return deleteUser(me, arg(2));
        if (at("GET v1/setting/search/*")) return found(settings.get(arg(3)));

        if (at("GET v1/installation")) return installationList(me, null);
        if (at("GET v1/installation/search/*")) return installationList(me, arg(3).toLowerCase());
        if (at("GET v1/installation/*")) return installationOut(me, visibleInstallation(me, arg(2)), true);
        if (at("POST v1/installation")) return createInstallation(me);
        if (at("PUT v1/installation/*")) return updateInstallation(me, arg(2));
        if (at("DELETE v1/installation/*")) return deleteInstallation(me, arg(2));

        if (at("GET v1/subscriber/recover/pin/*")) return recoverPin(me, arg(4));
        if (at("GET v1/subscriber/*")) return readSubscriber(me, visibleSubscriber(me, arg(2)));
        if (at("POST v1/subscriber")) return createSubscriber(me);
        if (at("PUT v1/subscriber/*")) return updateSubscriber(me, arg(2));
        if (at("DELETE v1/subscriber/*")) return deleteSubscriber(me, masterSubscriber(me, arg(2)));
        if (at("POST v1/config")) return setConfig(me);
        if (at("GET v1/config/*")) return getConfig(me, arg(2));

        if (at("GET v1/area/*")) return getArea(me, arg(2));
        if (at("POST v1/area")) return createArea(me);
        if (at("PUT v1/area/*")) return updateArea(me, arg(2));
        if (at("DELETE v1/area/*")) return deleteArea(me, arg(2));

        if (at("GET v1/zone")) return zoneList(me);
        if (at("GET v1/zone/default/*")) return zoneDefaults(arg(3));
        if (at("GET v1/zone/capture/*")) return capture(me, arg(3));
        if (at("GET v1/zone/*")) return zoneOut(visible(me, zones, arg(2)));
        if (at("POST v1/zone")) return saveZone(me, null);
        if (at("PUT v1/zone/*")) return updateZone(me, arg(2));
        if (at("DELETE v1/zone/*")) return deleteZone(me, arg(2));

        if (at("GET v1/output/*")) return getOutput(me, arg(2));
        if (at("POST v1/output")) return saveOutput(me, null);
        if (at("PUT v1/output/*")) return updateOutput(me, arg(2));
        if (at("DELETE v1/output/*")) return deleteOutput(me, arg(2));

        if (at("POST v1/invitation/search")) return searchInvitations(me);
        if (at("GET v1/invitation/*")) return invitationOut(visibleInvitation(me, arg(2)), me);
        if (at("POST v1/invitation")) return saveInvitation(me, null);
        if (at("PUT v1/invitation/*")) return updateInvitation(me, arg(2));
        if (at("DELETE v1/invitation/*")) return deleteInvitation(me, arg(2));

        if (at("POST v1/gallery")) return searchImages(me);
        if (at("DELETE v1/gallery/*")) return deleteImage(me, arg(2));

        if (at("GET v1/event/mongodb/pagination/*/*/*/*")) return eventPage(me);
        if (at("GET v1/event/mongodb/*")) return getEvent(me, arg(3));
        throw err(404, "InvalidRequest", "notFound");
    }

    // ------------------------------------------------------------------------------------------
    // Users

    private JsonObject newUser(String email, String password, String role) {
        JsonObject u = add(users, "u");
        u.addProperty("Email1", email);
        u.addProperty("userName", email);
        u.addProperty("displayName", email.replaceAll("@.*", ""));
        u.addProperty("Role", role);
        u.add("Roles", strings(role));
        u.addProperty("$passwd", password);
        u.addProperty("$active", false);
        return u;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) if (s(u, "Email1").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private JsonElement signup() {
        String email = s(body, "Email1").trim();
        new Check().need(!email.isEmpty(), "Email1", "required")
                .need(email.isEmpty() || isEmail(email), "Email1", "invalid e-mail")
                .need(email.isEmpty() || userByEmail(email) == null, "Email1", "shouldBeUnique")
                .need(!s(body, "Passwd").isEmpty(), "Passwd", "required").done();
        JsonObject u = newUser(email, s(body, "Passwd"), "user");
        if (body.has("Lang")) u.add("Lang", body.get("Lang"));
        u.addProperty("$activation", code());
        sendActivation(u);
        return userOut(u, true);
    }

    private void sendActivation(JsonObject u) {
        mail(s(u, "Email1"), "Activate your account",
                "Open this link to activate your account: http://" + host + "/v1/activate/" + s(u, "$activation"));
    }

    private JsonElement activate(String code) {
        for (JsonObject u : users.values())
            if (code.equals(s(u, "$activation"))) {
                u.addProperty("$active", true);
                return userOut(u, true);
            }
        throw err(404, "InvalidID", "notFound");
    }

    private JsonElement signin() {
        String email = s(body, "userName").trim();
        new Check().need(!email.isEmpty(), "Email1", "required").need(!s(body, "Passwd").isEmpty(), "Passwd", "required").done();
        JsonObject u = userByEmail(email);
        if (u == null || !s(body, "Passwd").equals(s(u, "$passwd")))
            throw err(401, "InvalidUser", "Wrong e-mail or password").field("Passwd", "Wrong e-mail or password");
        if (!u.get("$active").getAsBoolean()) throw err(403, "UserNotActivated", "UserNotActivated");
        if (body.has("Lang")) u.add("Lang", body.get("Lang"));
        // The device the user signs in from: a JSON array text [{"Type","Id" (its push token)}].
        if (body.has("Device")) u.add("$device", body.get("Device"));
        String t = code();
        tokens.put(t, id(u));
        JsonObject auth = new JsonObject();
        for (String k : new String[]{"_id", "userName", "displayName", "Email1", "Roles"}) auth.add(k, u.get(k));
        auth.addProperty("Token", t);
        return auth;
    }

    private JsonElement recover() {
        JsonObject u = registered(s(body, "Email1"));
        String rtoken = code();
        u.addProperty("$reset", rtoken);
        mail(s(u, "Email1"), "Reset your password", "Your password reset token: " + rtoken
                + "\nThe app sends it to http://" + host + "/v1/reset/" + rtoken);
        return new JsonObject();
    }

    private JsonElement resend(String email) {
        JsonObject u = registered(email);
        if (!u.has("$activation")) u.addProperty("$activation", code());
        sendActivation(u);
        return new JsonObject();
    }

    private JsonObject registered(String email) {
        new Check().need(isEmail(email.trim()), "Email1", email.trim().isEmpty() ? "required" : "invalid e-mail").done();
        JsonObject u = userByEmail(email);
        if (u == null) throw validation("Email1", "unknown e-mail");
        return u;
    }

    private JsonElement reset(String rtoken) {
        for (JsonObject u : users.values())
            if (rtoken.equals(s(u, "$reset"))) {
                new Check().need(!s(body, "Passwd").isEmpty(), "Passwd", "required").done();
                u.addProperty("$passwd", s(body, "Passwd"));
                u.remove("$reset");
                return new JsonObject();
            }
        throw err(404, "InvalidID", "invalid reset token");
    }

    private JsonObject me() {
        String uid = token == null ? null : tokens.get(token);
        if (uid == null || !users.containsKey(uid)) throw err(401, "InvalidApiToken", "InvalidApiToken");
        return users.get(uid);
    }

    private boolean admin(JsonObject me) {
        return ADMIN_ROLES.contains(s(me, "Role"));
    }

    private JsonObject userOut(JsonObject u, boolean full) {
        if (full) return pub(u);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"_id", "userName", "displayName", "Email1", "Avatar"}) if (u.has(k)) o.add(k, u.get(k));
        return o;
    }

    private JsonElement getUser(JsonObject me, String uid) {
        JsonObject u = found(users.get(uid));
        return userOut(u, u == me || admin(me));
    }

    private JsonElement updateUser(JsonObject me, String uid) {
        JsonObject u = found(users.get(uid));
        if (u != me && !admin(me)) throw notAuthorized();
        String email = s(body, "Email1").trim();
        boolean newPass = body.has("Passwd");
        Check c = new Check();
        if (body.has("Email1")) {
            JsonObject other = userByEmail(email);
            c.need(isEmail(email), "Email1", "invalid e-mail").need(other == null || other == u, "Email1", "shouldBeUnique");
        }
        if (newPass) {
            c.need(!s(body, "Passwd").isEmpty(), "Passwd", "required");
            c.need(!s(body, "oldPasswd").isEmpty(), "oldPasswd", "required");
            c.need(s(body, "oldPasswd").isEmpty() || s(body, "oldPasswd").equals(s(u, "$passwd")), "oldPasswd", "wrong password");
        }
        for (String k : new String[]{"Phone1", "Phone2"})
            c.need(s(body, k).isEmpty() || s(body, k).matches("[0-9+ ()-]{3,20}"), k, "invalid phone number");
        if (body.has("displayName")) c.need(!s(body, "displayName").trim().isEmpty(), "displayName", "required");
        c.done();
        if (newPass) u.addProperty("$passwd", s(body, "Passwd"));
        if (body.has("Email1")) {
            u.addProperty("Email1", email);
            u.addProperty("userName", email);
        }
        copy(body, u, "displayName", "firstName", "lastName", "Phone1", "Phone2", "Email2", "Addresses", "Avatar", "Lang");
        return userOut(u, true);
    }

    private JsonElement deleteUser(JsonObject me, String uid) {
        JsonObject u = found(users.get(uid));
        if (u != me && !admin(me)) throw notAuthorized();
        for (JsonObject i : new ArrayList<>(installations.values())) if (uid.equals(s(i, "Parent"))) removeInstallation(i);
        invitations.values().removeIf(v -> uid.equals(s(v, "$from")) || s(v, "Email").equalsIgnoreCase(s(u, "Email1")));
        tokens.values().removeIf(uid::equals);
        users.remove(uid);
        return deleted(uid);
    }

    // ------------------------------------------------------------------------------------------
    // Installations

    private JsonObject installationOut(JsonObject me, JsonObject inst, boolean withSubscribers) {
        JsonObject o = pub(inst);
        if (withSubscribers) {
            JsonArray subs = new JsonArray();
            for (JsonObject sub : subscribers.values())
                if (id(inst).equals(s(sub, "$inst")) && as(me, sub) != null) subs.add(readSubscriber(me, sub));
            o.add("Subscribers", subs);
        }
        return o;
    }

    private boolean canSee(JsonObject me, JsonObject inst) {
        if (id(me).equals(s(inst, "Parent")) || admin(me)) return true;
        for (JsonObject sub : subscribers.values()) if (id(inst).equals(s(sub, "$inst")) && as(me, sub) != null) return true;
        return false;
    }

    private JsonObject visibleInstallation(JsonObject me, String iid) {
        JsonObject inst = found(installations.get(iid));
        if (!canSee(me, inst)) throw notFound();
        return inst;
    }

    private JsonObject ownInstallation(JsonObject me, String iid) {
        JsonObject inst = visibleInstallation(me, iid);
        if (!id(me).equals(s(inst, "Parent")) && !admin(me)) throw notAuthorized();
        return inst;
    }

    /** The caller's installations; with a text, those whose name, description, address or panel account code hold it. */
    private JsonElement installationList(JsonObject me, String text) {
        JsonArray list = new JsonArray();
        for (JsonObject inst : installations.values()) {
            if (!canSee(me, inst)) continue;
            if (text != null) {
                StringBuilder hay = new StringBuilder(s(inst, "Name") + "|" + s(inst, "Description") + "|");
                if (inst.has("Addresses") && inst.get("Addresses").isJsonObject())
                    for (Map.Entry<String, JsonElement> e : inst.getAsJsonObject("Addresses").entrySet())
                        hay.append(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "").append('|');
                for (JsonObject sub : subscribers.values())
                    if (id(inst).equals(s(sub, "$inst")) && as(me, sub) != null) hay.append(s(sub, "accountCode")).append('|');
                if (!hay.toString().toLowerCase().contains(text)) continue;
            }
            list.add(installationOut(me, inst, false));
        }
        return list;
    }

    private JsonElement createInstallation(JsonObject me) {
        new Check().need(!s(body, "Name").trim().isEmpty(), "Name", "required").done();
        JsonObject inst = add(installations, "i");
        copy(body, inst, "Name", "Description", "Addresses");
        inst.addProperty("Parent", id(me));
        return installationOut(me, inst, false);
    }

    private JsonElement updateInstallation(JsonObject me, String iid) {
        JsonObject inst = ownInstallation(me, iid);
        new Check().need(!body.has("Name") || !s(body, "Name").trim().isEmpty(), "Name", "required").done();
        copy(body, inst, "Name", "Description", "Addresses");
        return installationOut(me, inst, false);
    }

    private JsonElement deleteInstallation(JsonObject me, String iid) {
        removeInstallation(ownInstallation(me, iid));
        return deleted(iid);
    }

    private void removeInstallation(JsonObject inst) {
        for (JsonObject sub : new ArrayList<>(subscribers.values())) if (id(inst).equals(s(sub, "$inst"))) removeSubscriber(sub);
        installations.remove(id(inst));
    }

    // ------------------------------------------------------------------------------------------
    // Subscribers (panels)

    /** "master" for the panel's owner, its installation's owner and administrators; "guest" with an accepted invitation. */
    private String as(JsonObject me, JsonObject sub) {
        JsonObject inst = installations.get(s(sub, "$inst"));
        if (id(me).equals(s(sub, "$owner")) || (inst != null && id(me).equals(s(inst, "Parent"))) || admin(me)) return "master";
        return guestInvitation(me, sub) != null ? "guest" : null;
    }

    private JsonObject guestInvitation(JsonObject me, JsonObject sub) {
        for (JsonObject v : invitations.values())
            if (id(sub).equals(s(v, "$sub")) && "accepted".equals(s(v, "Status")) && s(v, "Email").equalsIgnoreCase(s(me, "Email1")))
                return v;
        return null;
    }

    private JsonObject visibleSubscriber(JsonObject me, String sid) {
        JsonObject sub = found(subscribers.get(sid));
        if (as(me, sub) == null) throw notFound();
        return sub;
    }

    private JsonObject masterSubscriber(JsonObject me, String sid) {
        JsonObject sub = visibleSubscriber(me, sid);
        if (!"master".equals(as(me, sub))) throw notAuthorized();
        return sub;
    }

    private JsonObject subscriberByCode(JsonObject me, String accountCode) {
        for (JsonObject sub : subscribers.values())
            if (s(sub, "accountCode").equalsIgnoreCase(accountCode) && (me == null || as(me, sub) != null)) return sub;
        throw notFound();
    }

    /** The owner as Subscriber.Parent: {_id, Email1, userName}. */
    private JsonObject parent(JsonObject sub) {
        JsonObject parent = new JsonObject();
        parent.add("_id", sub.get("$owner"));
        copy(users.getOrDefault(s(sub, "$owner"), new JsonObject()), parent, "Email1", "userName");
        return parent;
    }

    private List<JsonObject> of(Map<String, JsonObject> map, String key, JsonObject owner) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject o : map.values()) if (id(owner).equals(s(o, key))) res.add(o);
        return res;
    }

    /** A read of the panel: first the commands whose time has come are carried out. */
    private JsonObject readSubscriber(JsonObject me, JsonObject sub) {
        settle(sub);
        return subscriberOut(me, sub);
    }

    /** The panel as the caller sees it; a guest sees only the areas of its invitation. Pin is never sent. */
    private JsonObject subscriberOut(JsonObject me, JsonObject sub) {
        JsonObject o = pub(sub);
        String as = as(me, sub);
        o.addProperty("As", as);
        o.add("Parent", parent(sub));
        JsonObject inst = installations.get(s(sub, "$inst"));
        if (inst != null) o.add("Installation", pub(inst));
        JsonObject invitation = "guest".equals(as) ? guestInvitation(me, sub) : null;
        JsonArray areaList = new JsonArray(), zoneList = new JsonArray(), outputList = new JsonArray();
        for (JsonObject a : of(areas, "$sub", sub))
            if (invitation == null || has(invitation.getAsJsonArray("$areas"), id(a))) areaList.add(pub(a));
        boolean camera = false;
        for (JsonObject z : of(zones, "Subscriber", sub)) {
            zoneList.add(zoneOut(z));
            camera |= z.get("Camera").getAsBoolean();
        }
        for (JsonObject out : of(outputs, "Subscriber", sub)) outputList.add(outputOut(out));
        o.add("Areas", areaList);
        o.add("Zones", zoneList);
        o.add("Outputs", outputList);
        o.addProperty("isCamera", camera);
        return o;
    }

    private static final String[] SUBSCRIBER_EDIT = {"Name", "Description", "Installation", "serialNumber", "accountCode", "Device", "barCode"};

    private void checkSubscriber(JsonObject me, JsonObject sub, boolean create) {
        Check c = new Check();
        if (create || body.has("Name")) c.need(!s(body, "Name").trim().isEmpty(), "Name", "required");
        if (create || body.has("serialNumber")) {
            String serial = s(body, "serialNumber");
            c.need(serial.matches("[0-9a-fA-F]{6}"), "serialNumber", serial.isEmpty() ? "required" : "invalid serial number");
            for (JsonObject o : subscribers.values())
                c.need(o == sub || !s(o, "serialNumber").equalsIgnoreCase(serial), "serialNumber", "shouldBeUnique");
        }
        if (create || body.has("accountCode")) {
            String code = s(body, "accountCode");
            c.need(code.matches("[0-9a-fA-F]{4}|[0-9a-fA-F]{6}"), "accountCode", code.isEmpty() ? "required" : "invalid account code");
            for (JsonObject o : subscribers.values())
                c.need(o == sub || !s(o, "accountCode").equalsIgnoreCase(code), "accountCode", "shouldBeUnique");
        }
        if (create || body.has("Installation")) {
            JsonObject inst = installations.get(s(body, "Installation"));
            c.need(inst != null && (id(me).equals(s(inst, "Parent")) || admin(me)), "Installation",
                    s(body, "Installation").isEmpty() ? "required" : "unknown installation");
        }
        c.done();
    }

    private JsonElement createSubscriber(JsonObject me) {
        checkSubscriber(me, null, true);
        JsonObject sub = add(subscribers, "s");
        copy(body, sub, "Name", "Description", "serialNumber", "accountCode", "Device", "barCode", "Support");
        if (!sub.has("Device")) sub.addProperty("Device", "pro4g");
        sub.addProperty("$inst", s(body, "Installation"));
        sub.addProperty("$owner", id(me));
        sub.addProperty("Status", "disarmed");
        sub.add("errorStatus", strings("none"));
        sub.addProperty("alarmFlag", false);
        sub.add("deletedPictures", new JsonArray());
        for (int n = 1; n <= 4; n++) newArea(sub, n, "Area " + n);
        return subscriberOut(me, sub);
    }

    private JsonObject newArea(JsonObject sub, int n, String name) {
        JsonObject a = add(areas, "a");
        a.addProperty("Id", n);
        a.addProperty("Name", name);
        a.addProperty("Status", "disarmed");
        a.addProperty("Disabled", false);
        a.addProperty("accountCode", s(sub, "accountCode"));
        a.addProperty("$sub", id(sub));
        return a;
    }

    /** One endpoint, several meanings: PIN change, status command, hiding a picture, the edit form. */
    private JsonElement updateSubscriber(JsonObject me, String sid) {
        JsonObject sub = visibleSubscriber(me, sid);
        if (body.has("newPin")) {
            String pin = s(sub, "$pin");
            new Check().need(pin.isEmpty() || pin.equals(s(body, "Pin")), "Pin", "wrong PIN")
                    .need(s(body, "newPin").matches("[0-9]{4,8}"), "newPin", "invalid PIN").done();
            sub.addProperty("$pin", s(body, "newPin"));
            event(sub, "1306", "PIN changed by " + s(me, "Email1"), null, null);
        } else if (body.has("Status")) {
            String status = s(body, "Status");
            new Check().need(Arrays.asList("armed", "disarmed", "partialarmed").contains(status), "Status", "invalid status").done();
            checkPin(sub);
            command(sub, status, me);
        } else if (body.has("deletedPictures")) {
            JsonArray hidden = sub.getAsJsonArray("deletedPictures");
            JsonElement d = body.get("deletedPictures");
            for (JsonElement e : d.isJsonArray() ? d.getAsJsonArray() : strings(d.getAsString()))
                if (!hidden.contains(e)) hidden.add(e);
        }
        boolean edit = false;
        for (String k : SUBSCRIBER_EDIT) edit |= body.has(k);
        if (edit) {
            if (!"master".equals(as(me, sub))) throw notAuthorized();
            checkSubscriber(me, sub, false);
            copy(body, sub, "Name", "Description", "serialNumber", "accountCode", "Device", "barCode", "Support");
            if (body.has("Installation")) sub.addProperty("$inst", s(body, "Installation"));
            for (JsonObject a : of(areas, "$sub", sub)) a.add("accountCode", sub.get("accountCode"));
        }
        return subscriberOut(me, sub);
    }

    /** A panel with a PIN carries out a status change only with that PIN. */
    private void checkPin(JsonObject sub) {
        String pin = s(sub, "$pin");
        if (pin.isEmpty()) return;
        if (s(body, "Pin").isEmpty()) throw err(400, "ValidationError", "pinRequired").field("Pin", "required");
        if (!pin.equals(s(body, "Pin"))) throw notAuthorized();
    }

    /** Sends a command: the object shows "onrequest" until a later read finds it carried out. */
    private void command(JsonObject o, String status, JsonObject me) {
        o.addProperty("$pending", status);
        o.addProperty("$reads", 1);
        o.addProperty("$by", s(me, "Email1"));
        o.addProperty("Status", "onrequest");
    }

    /** The requested state when this read finds the command carried out (it is then applied), else null. */
    private String due(JsonObject o) {
        if (!o.has("$pending")) return null;
        int reads = o.get("$reads").getAsInt();
        o.addProperty("$reads", reads - 1);
        if (reads > 0) return null;
        o.add("Status", o.remove("$pending"));
        return s(o, "Status");
    }

    /** Carries out the commands of this panel (its own status, its areas', its outputs') whose time has come. */
    private void settle(JsonObject sub) {
        List<JsonObject> subAreas = of(areas, "$sub", sub);
        String status = due(sub);
        if (status != null) {
            // night mode shows in the panel's own status ("partialarmed"); its areas keep theirs
            if (!status.equals("partialarmed"))
                for (JsonObject a : subAreas)
                    if (!a.get("Disabled").getAsBoolean()) a.addProperty("Status", status);
            event(sub, status.equals("disarmed") ? "1401" : status.equals("armed") ? "3401" : "3441",
                    (status.equals("partialarmed") ? "Night mode" : status) + " by " + s(sub, "$by"), null, null);
        }
        for (JsonObject a : subAreas)
            if ((status = due(a)) != null) {
                event(sub, status.equals("disarmed") ? "1402" : "3402", s(a, "Name") + " " + status + " by " + s(a, "$by"), null, a);
                int armed = 0, night = 0, enabled = 0;
                for (JsonObject x : subAreas)
                    if (!x.get("Disabled").getAsBoolean()) {
                        enabled++;
                        armed += "armed".equals(s(x, "Status")) ? 1 : 0;
                        night += "nightmode".equals(s(x, "Status")) ? 1 : 0;
                    }
                sub.addProperty("Status", armed == enabled ? "armed" : night == enabled ? "partialarmed" : "disarmed");
            }
        for (JsonObject out : of(outputs, "Subscriber", sub))
            if ((status = due(out)) != null)
                event(sub, status.equals("activated") ? "1700" : "3700", s(out, "Name") + " " + status + " by " + s(out, "$by"), null, null);
    }

    private JsonElement deleteSubscriber(JsonObject me, JsonObject sub) {
        removeSubscriber(sub);
        return deleted(id(sub));
    }

    private void removeSubscriber(JsonObject sub) {
        String sid = id(sub);
        areas.values().removeIf(a -> sid.equals(s(a, "$sub")));
        zones.values().removeIf(z -> sid.equals(s(z, "Subscriber")));
        outputs.values().removeIf(o -> sid.equals(s(o, "Subscriber")));
        images.values().removeIf(i -> sid.equals(s(i, "Subscriber")));
        invitations.values().removeIf(v -> sid.equals(s(v, "$sub")));
        events.removeIf(e -> sid.equals(s(e, "Subscriber")));
        subscribers.remove(sid);
    }

    private JsonElement recoverPin(JsonObject me, String sid) {
        JsonObject sub = visibleSubscriber(me, sid);
        JsonObject owner = users.get(s(sub, "$owner"));
        String pin = s(sub, "$pin");
        mail(owner == null ? s(me, "Email1") : s(owner, "Email1"), "PIN of " + s(sub, "Name"),
                pin.isEmpty() ? "The panel " + s(sub, "Name") + " has no PIN." : "The PIN of the panel " + s(sub, "Name") + " is " + pin);
        return new JsonObject();
    }

    private JsonElement setConfig(JsonObject me) {
        JsonObject sub = subscriberByCode(me, s(body, "accountCode"));
        if (!"master".equals(as(me, sub))) throw notAuthorized();
        new Check().need(!s(body, "Address").trim().isEmpty(), "Address", "required")
                .need(!s(body, "Value").trim().isEmpty(), "Value", "required").done();
        if (!sub.has("$config")) sub.add("$config", new JsonObject());
        sub.getAsJsonObject("$config").addProperty(s(body, "Address"), s(body, "Value"));
        event(sub, "1306", "Address " + s(body, "Address") + " set to " + s(body, "Value") + " by " + s(me, "Email1"), null, null);
        return body;
    }

    private JsonElement getConfig(JsonObject me, String accountCode) {
        JsonObject sub = subscriberByCode(me, accountCode);
        if (!"master".equals(as(me, sub))) throw notAuthorized();
        event(sub, "1412", "Configuration update (JRI) requested by " + s(me, "Email1"), null, null);
        JsonObject o = new JsonObject();
        o.addProperty("accountCode", s(sub, "accountCode"));
        o.add("config", sub.has("$config") ? sub.get("$config") : new JsonObject());
        return o;
    }

    // ------------------------------------------------------------------------------------------
    // Areas

    private JsonObject visibleArea(JsonObject me, String aid) {
        JsonObject a = found(areas.get(aid));
        JsonObject sub = visibleSubscriber(me, s(a, "$sub"));
        JsonObject invitation = "guest".equals(as(me, sub)) ? guestInvitation(me, sub) : null;
        if (invitation != null && !has(invitation.getAsJsonArray("$areas"), aid)) throw notFound();
        return a;
    }

    private JsonElement getArea(JsonObject me, String aid) {
        JsonObject a = visibleArea(me, aid);
        settle(subscribers.get(s(a, "$sub")));
        JsonObject o = pub(a);
        JsonArray list = new JsonArray();
        for (JsonObject z : zones.values()) if (has(z.getAsJsonArray("$areas"), aid)) list.add(zoneOut(z));
        o.add("Zones", list);
        return o;
    }

    private JsonElement createArea(JsonObject me) {
        JsonObject sub = masterSubscriber(me, id(subscriberByCode(me, s(body, "accountCode"))));
        int n = 0;
        for (JsonObject a : of(areas, "$sub", sub)) n = Math.max(n, a.get("Id").getAsInt());
        return pub(newArea(sub, n + 1, s(body, "Name").isEmpty() ? "Area " + (n + 1) : s(body, "Name")));
    }

    /** A Status is a command to the panel (checked against its PIN); otherwise only the name can change. */
    private JsonElement updateArea(JsonObject me, String aid) {
        JsonObject a = visibleArea(me, aid);
        JsonObject sub = subscribers.get(s(a, "$sub"));
        if (body.has("Status")) {
            new Check().need(Arrays.asList("armed", "disarmed", "nightmode").contains(s(body, "Status")), "Status", "invalid status").done();
            checkPin(sub);
            command(a, s(body, "Status"), me);
        } else if (body.has("Name")) {
            if (!"master".equals(as(me, sub))) throw notAuthorized();
            a.add("Name", body.get("Name"));
        }
        return pub(a);
    }

    private JsonElement deleteArea(JsonObject me, String aid) {
        JsonObject a = visibleArea(me, aid);
        masterSubscriber(me, s(a, "$sub"));
        areas.remove(aid);
        for (JsonObject z : zones.values()) z.getAsJsonArray("$areas").remove(new JsonPrimitive(aid));
        return deleted(aid);
    }

    // ------------------------------------------------------------------------------------------
    // Zones

    private JsonObject zoneOut(JsonObject z) {
        JsonObject o = pub(z);
        JsonArray list = new JsonArray();
        for (JsonElement aid : z.getAsJsonArray("$areas")) if (areas.containsKey(aid.getAsString())) list.add(pub(areas.get(aid.getAsString())));
        o.add("Areas", list);
        o.add("Outputs", new JsonArray());
        return o;
    }

    /** A zone, output or image of a panel the caller sees. */
    private JsonObject visible(JsonObject me, Map<String, JsonObject> map, String key) {
        JsonObject o = found(map.get(key));
        visibleSubscriber(me, s(o, "Subscriber"));
        return o;
    }

    private JsonElement zoneList(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonObject z : zones.values()) if (as(me, subscribers.get(s(z, "Subscriber"))) != null) list.add(zoneOut(z));
        return list;
    }

    /** The factory settings of a device, told by the first two characters of its serial number. */
    private JsonObject defaults(String serial) {
        String prefix = serial.length() < 2 ? "" : serial.substring(0, 2).toUpperCase();
        String device = serial.equals("FFFFFF") || serial.equals("000000") ? "WR|10" : switch (prefix) {
            case "10", "50" -> "10|70";
            case "20", "60" -> "20|70";
            case "30" -> "30|20";
            case "73" -> "73|00";
            case "E0" -> "E0|00";
            default -> null;
        };
        if (device == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("serialNumber", serial);
        o.addProperty("deviceType", device.substring(0, 2));
        o.addProperty("detectionParam", "00");
        o.addProperty("Type", device.substring(3));
        o.addProperty("Link", device.startsWith("WR") ? "wired" : "radio");
        o.addProperty("Camera", device.startsWith("20"));
        return o;
    }

    private JsonElement zoneDefaults(String serial) {
        JsonObject o = defaults(serial);
        if (o == null) throw err(404, "InvalidID", "unknown device");
        return o;
    }

    private JsonElement updateZone(JsonObject me, String zid) {
        JsonObject z = visible(me, zones, zid);
        JsonObject sub = subscribers.get(s(z, "Subscriber"));
        boolean edit = false;
        for (String k : new String[]{"Name", "serialNumber", "Description", "deviceType", "Link"}) edit |= body.has(k);
        if (edit) return saveZone(me, z);
        JsonArray status = body.has("Status") ? body.getAsJsonArray("Status") : new JsonArray();
        if (body.has("Type")) {
            String type = s(body, "Type");
            new Check().need(type.length() == 2, "Type", "invalid type").done();
            boolean excluded = type.charAt(1) == 'F';
            if (excluded != (s(z, "Type").length() == 2 && s(z, "Type").charAt(1) == 'F'))
                event(sub, excluded ? "1570" : "3570", s(z, "Name") + (excluded ? " excluded" : " included") + " by " + s(me, "Email1"), z, null);
            z.addProperty("Type", type);
        }
        if (status.size() == 0 && !body.has("Type"))
            status = strings(body.has("Disabled") && body.get("Disabled").getAsBoolean() ? "by-pass" : "standby");
        if (status.size() > 0) {
            boolean bypass = status.contains(new JsonPrimitive("by-pass"));
            if (bypass != z.getAsJsonArray("Status").contains(new JsonPrimitive("by-pass")))
                event(sub, bypass ? "1570" : "3570", s(z, "Name") + (bypass ? " bypassed" : " bypass restored") + " by " + s(me, "Email1"), z, null);
            z.add("Status", status);
        }
        z.addProperty("Updated", now());
        return zoneOut(z);
    }

    /** Creates (zone null) or edits a zone from the zone form's body. */
    private JsonElement saveZone(JsonObject me, JsonObject z) {
        JsonObject sub = masterSubscriber(me, s(z == null ? body : z, "Subscriber"));
        String serial = body.has("serialNumber") || z == null ? s(body, "serialNumber").toUpperCase() : s(z, "serialNumber");
        Check c = new Check();
        c.need(!serial.isEmpty(), "serialNumber", "required")
                .need(serial.isEmpty() || serial.matches("[0-9A-F]{6}"), "serialNumber", "invalid serial number");
        if (!serial.equals("FFFFFF") && !serial.equals("000000"))
            for (JsonObject o : of(zones, "Subscriber", sub)) c.need(o == z || !s(o, "serialNumber").equals(serial), "serialNumber", "shouldBeUnique");
        if (z == null || body.has("Name")) c.need(!s(body, "Name").trim().isEmpty(), "Name", "required");
        if (body.has("Type")) c.need(s(body, "Type").length() == 2, "Type", "invalid type");
        JsonArray areaIds = new JsonArray();
        if (body.has("Areas"))
            for (JsonElement n : body.getAsJsonArray("Areas")) {
                if (n.getAsInt() <= 0) continue;
                String aid = null;
                for (JsonObject a : of(areas, "$sub", sub)) if (a.get("Id").getAsInt() == n.getAsInt()) aid = id(a);
                c.need(aid != null, "Areas", "unknown area " + n.getAsInt());
                if (aid != null && !has(areaIds, aid)) areaIds.add(aid);
            }
        c.done();
        JsonObject def = defaults(serial);
        if (z == null) {
            z = add(zones, "z");
            z.addProperty("Subscriber", id(sub));
            z.add("Status", strings("standby"));
            z.addProperty("Disabled", false);
            z.addProperty("Type", def == null ? "10" : s(def, "Type"));
            z.addProperty("Link", def == null ? "radio" : s(def, "Link"));
            z.addProperty("deviceType", def == null ? "unknown" : s(def, "deviceType"));
            z.addProperty("detectionParam", "00");
            z.add("$areas", areaIds);
        }
        z.addProperty("serialNumber", serial);
        z.addProperty("Camera", def != null && def.get("Camera").getAsBoolean());
        copy(body, z, "Name", "Description", "Type", "Link");
        String device = s(body, "deviceType");
        // The form sends the device type's Value followed by its detection parameters.
        for (JsonElement v : settings.get("deviceType").getAsJsonArray("Values")) {
            String value = s(v.getAsJsonObject(), "Value");
            if (device.startsWith(value)) {
                z.addProperty("deviceType", value);
                z.addProperty("detectionParam", device.length() > value.length() ? device.substring(value.length()) : "00");
            }
        }
        if (body.has("Areas")) z.add("$areas", areaIds);
        z.addProperty("Updated", now());
        return zoneOut(z);
    }

    private JsonElement deleteZone(JsonObject me, String zid) {
        JsonObject z = visible(me, zones, zid);
        masterSubscriber(me, s(z, "Subscriber"));
        zones.remove(zid);
        for (JsonObject o : outputs.values()) o.getAsJsonArray("$zones").remove(new JsonPrimitive(zid));
        return deleted(zid);
    }

    /** The camera of the zone takes a picture: a new image of the gallery. */
    private JsonElement capture(JsonObject me, String zid) {
        JsonObject z = visible(me, zones, zid);
        JsonObject sub = subscribers.get(s(z, "Subscriber"));
        if (!z.get("Camera").getAsBoolean()) throw err(400, "InvalidRequest", "zone without camera");
        JsonObject img = add(images, "img");
        img.addProperty("Subscriber", id(sub));
        img.addProperty("$zone", zid);
        img.addProperty("Zone", s(z, "Name"));
        StringBuilder areaNames = new StringBuilder();
        for (JsonElement aid : z.getAsJsonArray("$areas"))
            if (areas.containsKey(aid.getAsString())) areaNames.append(areaNames.length() > 0 ? ", " : "").append(s(areas.get(aid.getAsString()), "Name"));
        img.addProperty("Area", areaNames.toString());
        img.addProperty("Description", "Picture requested by " + s(me, "Email1"));
        img.addProperty("Created", now());
        event(sub, "1609", "Picture of " + s(z, "Name") + " requested by " + s(me, "Email1"), z, null);
        return imageOut(img);
    }

    // ------------------------------------------------------------------------------------------
    // Outputs

    private JsonObject outputOut(JsonObject out) {
        JsonObject o = pub(out);
        JsonArray list = new JsonArray();
        for (JsonElement zid : out.getAsJsonArray("$zones")) if (zones.containsKey(zid.getAsString())) list.add(zoneOut(zones.get(zid.getAsString())));
        o.add("Zones", list);
        return o;
    }

    private JsonElement getOutput(JsonObject me, String oid) {
        JsonObject out = visible(me, outputs, oid);
        settle(subscribers.get(s(out, "Subscriber")));
        return outputOut(out);
    }

    private JsonElement updateOutput(JsonObject me, String oid) {
        JsonObject out = visible(me, outputs, oid);
        if (body.has("Name") || body.has("Zones") || body.has("Description")) return saveOutput(me, out);
        if (body.has("Status")) {
            new Check().need(Arrays.asList("activated", "unactivated").contains(s(body, "Status")), "Status", "invalid status").done();
            command(out, s(body, "Status"), me);
        }
        return outputOut(out);
    }

    /** Creates (output null) or edits an output from the output form's body. */
    private JsonElement saveOutput(JsonObject me, JsonObject out) {
        JsonObject sub = masterSubscriber(me, s(out == null ? body : out, "Subscriber"));
        Check c = new Check();
        if (out == null || body.has("Name")) c.need(!s(body, "Name").trim().isEmpty(), "Name", "required");
        JsonArray zoneIds = new JsonArray();
        if (body.has("Zones"))
            for (JsonElement e : body.getAsJsonArray("Zones")) {
                String zid = s(e.getAsJsonObject(), "Zone");
                c.need(zones.containsKey(zid) && id(sub).equals(s(zones.get(zid), "Subscriber")), "Zones", "unknown zone");
                zoneIds.add(zid);
            }
        c.done();
        if (out == null) {
            out = add(outputs, "o");
            out.addProperty("Subscriber", id(sub));
            out.addProperty("Status", "unactivated");
        }
        copy(body, out, "Name", "Description");
        if (body.has("Zones") || !out.has("$zones")) out.add("$zones", zoneIds);
        return outputOut(out);
    }

    private JsonElement deleteOutput(JsonObject me, String oid) {
        JsonObject out = visible(me, outputs, oid);
        masterSubscriber(me, s(out, "Subscriber"));
        outputs.remove(oid);
        return deleted(oid);
    }

    // ------------------------------------------------------------------------------------------
    // Invitations

    private JsonObject invitationOut(JsonObject v, JsonObject me) {
        JsonObject o = pub(v);
        JsonObject sub = subscribers.get(s(v, "$sub"));
        JsonObject small = new JsonObject();
        copy(sub, small, "_id", "Name", "Description", "accountCode", "serialNumber", "Device", "Status", "errorStatus");
        small.add("Parent", parent(sub));
        o.add("Subscriber", small);
        JsonArray list = new JsonArray();
        for (JsonElement aid : v.getAsJsonArray("$areas"))
            if (areas.containsKey(aid.getAsString())) {
                JsonObject item = new JsonObject();
                item.addProperty("_id", id(v) + "-" + aid.getAsString());
                item.add("Area", pub(areas.get(aid.getAsString())));
                list.add(item);
            }
        o.add("Areas", list);
        o.addProperty("Type", invited(me, v) ? "received" : "sent");
        return o;
    }

    private boolean invited(JsonObject me, JsonObject v) {
        return s(v, "Email").equalsIgnoreCase(s(me, "Email1"));
    }

    private JsonObject visibleInvitation(JsonObject me, String vid) {
        JsonObject v = found(invitations.get(vid));
        if (!invited(me, v) && !"master".equals(as(me, subscribers.get(s(v, "$sub"))))) throw notFound();
        return v;
    }

    private JsonElement searchInvitations(JsonObject me) {
        boolean received = "received".equals(s(body, "Type"));
        JsonArray list = new JsonArray();
        for (JsonObject v : invitations.values()) {
            if (received ? !invited(me, v)
                    : !"master".equals(as(me, subscribers.get(s(v, "$sub")))) || (body.has("Subscriber_2") && !s(body, "Subscriber_2").equals(s(v, "$sub"))))
                continue;
            if (body.has("Status") && !s(body, "Status").equals(s(v, "Status"))) continue;
            list.add(invitationOut(v, me));
        }
        return list;
    }

    /** Creates (invitation null) or edits an invitation; only a panel's masters invite. */
    private JsonElement saveInvitation(JsonObject me, JsonObject v) {
        JsonObject sub = found(subscribers.get(v == null ? s(body, "Subscriber_2") : s(v, "$sub")));
        if (!"master".equals(as(me, sub))) throw notAuthorized();
        String email = body.has("Email") || v == null ? s(body, "Email").trim() : s(v, "Email");
        Check c = new Check().need(!email.isEmpty(), "Email", "required")
                .need(email.isEmpty() || isEmail(email), "Email", "invalid e-mail")
                .need(!email.equalsIgnoreCase(s(me, "Email1")), "Email", "you cannot invite yourself");
        for (JsonObject o : invitations.values())
            c.need(o == v || !id(sub).equals(s(o, "$sub")) || !s(o, "Email").equalsIgnoreCase(email), "Email", "shouldBeUnique");
        JsonArray areaIds = new JsonArray();
        if (body.has("Areas"))
            for (JsonElement aid : body.getAsJsonArray("Areas")) {
                c.need(areas.containsKey(aid.getAsString()) && id(sub).equals(s(areas.get(aid.getAsString()), "$sub")), "Areas", "unknown area");
                areaIds.add(aid);
            }
        c.done();
        if (areaIds.size() == 0) for (JsonObject a : of(areas, "$sub", sub)) areaIds.add(id(a));
        if (v == null) {
            v = add(invitations, "v");
            v.addProperty("$sub", id(sub));
            v.addProperty("$from", id(me));
            v.addProperty("Installation", s(sub, "$inst"));
            v.addProperty("Status", "pending");
            v.addProperty("Sent", now());
            for (String k : new String[]{"allowPictures", "allowZones", "allowOutputs", "allowEvents"}) v.addProperty(k, false);
            v.addProperty("Keyfob", "");
            mail(email, "Invitation", s(me, "Email1") + " invites you to the panel " + s(sub, "Name") + ". Open the app to accept it.");
        }
        v.addProperty("Email", email);
        if (body.has("Areas") || !v.has("$areas")) v.add("$areas", areaIds);
        copy(body, v, "Keyfob", "allowPictures", "allowZones", "allowOutputs", "allowEvents");
        return invitationOut(v, me);
    }

    /** The invited user accepts or rejects; a master edits it. */
    private JsonElement updateInvitation(JsonObject me, String vid) {
        JsonObject v = visibleInvitation(me, vid);
        if (body.has("Status") && invited(me, v)) {
            String status = s(body, "Status");
            new Check().need(status.equals("accepted") || status.equals("rejected"), "Status", "invalid status").done();
            v.addProperty("Status", status);
            v.addProperty(status.equals("accepted") ? "Accepted" : "Rejected", now());
            if (status.equals("accepted"))
                event(subscribers.get(s(v, "$sub")), "1003", "Invitation accepted by " + s(me, "Email1"), null, null);
            return invitationOut(v, me);
        }
        return saveInvitation(me, v);
    }

    private JsonElement deleteInvitation(JsonObject me, String vid) {
        visibleInvitation(me, vid);
        invitations.remove(vid);
        return deleted(vid);
    }

    // ------------------------------------------------------------------------------------------
    // Gallery

    private JsonObject imageOut(JsonObject img) {
        JsonObject o = pub(img);
        o.addProperty("Url", "http://" + host + "/images/" + id(img) + ".png");
        return o;
    }

    /** The body is an Image used as a filter: Subscriber and, when present, Zone (the zone's _id). */
    private JsonElement searchImages(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonObject img : images.values()) {
            if (as(me, subscribers.get(s(img, "Subscriber"))) == null) continue;
            if (body.has("Subscriber") && !s(body, "Subscriber").equals(s(img, "Subscriber"))) continue;
            if (body.has("Zone") && !s(body, "Zone").equals(s(img, "$zone"))) continue;
            list.add(imageOut(img));
        }
        return list;
    }

    private JsonElement deleteImage(JsonObject me, String imgId) {
        masterSubscriber(me, s(visible(me, images, imgId), "Subscriber"));
        images.remove(imgId);
        return deleted(imgId);
    }

    /** A small picture, its colours taken from the image id. */
    private byte[] picture(String imgId) throws IOException {
        int h = imgId.hashCode();
        BufferedImage bi = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++)
            for (int y = 0; y < 120; y++)
                bi.setRGB(x, y, (x < 4 || y < 4 || x > 155 || y > 115) ? 0x202020
                        : (((h >> 16) & 0xff) * x / 160) << 16 | (((h >> 8) & 0xff) * y / 120) << 8 | (h & 0xff));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", bytes);
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------------------------------
    // Events

    private void event(JsonObject sub, String code, String description, JsonObject zone, JsonObject area) {
        JsonObject e = new JsonObject();
        e.addProperty("_id", "e" + (++seq));
        e.addProperty("Event", code);
        e.addProperty("Code", code.substring(1));
        e.addProperty("Type", code.charAt(0) == '1' ? "event" : "restore");
        e.addProperty("Description", description);
        e.addProperty("Created", now());
        e.addProperty("Subscriber", id(sub));
        e.addProperty("subscriberCode", s(sub, "accountCode"));
        e.addProperty("subscriberSerial", s(sub, "serialNumber"));
        e.addProperty("subscriberName", s(sub, "Name"));
        e.addProperty("Zone", zone == null ? "" : s(zone, "serialNumber"));
        e.addProperty("Area", area == null ? "" : s(area, "Name"));
        e.addProperty("areaRf", area == null ? "" : String.valueOf(area.get("Id").getAsInt()));
        e.addProperty("Source", "app");
        e.addProperty("Version", "1");
        events.add(e);
    }

    /** Path segments: anchor {"before"|"lastSeen": event _id}, page size, filter {"subscriberCode","Event"}, sorting. */
    private JsonElement eventPage(JsonObject me) {
        JsonObject anchor = new JsonParser().parse(arg(4)).getAsJsonObject();
        int perPage = Integer.parseInt(arg(5));
        JsonObject filter = new JsonParser().parse(arg(6)).getAsJsonObject();
        String cursor = anchor.has("before") ? s(anchor, "before") : s(anchor, "lastSeen");
        int below = cursor.startsWith("e") ? Integer.parseInt(cursor.substring(1)) : Integer.MAX_VALUE;
        JsonArray page = new JsonArray();
        for (int i = events.size() - 1; i >= 0 && page.size() < perPage; i--) {
            JsonObject e = events.get(i);
            JsonObject sub = subscribers.get(s(e, "Subscriber"));
            if (Integer.parseInt(s(e, "_id").substring(1)) >= below || sub == null || as(me, sub) == null) continue;
            if (filter.has("subscriberCode") && !s(filter, "subscriberCode").equalsIgnoreCase(s(e, "subscriberCode"))) continue;
            if (filter.has("Event") && !s(filter, "Event").equals(s(e, "Event"))) continue;
            page.add(e);
        }
        JsonObject o = new JsonObject();
        if (page.size() > 0) {
            o.add("after", page.get(0).getAsJsonObject().get("_id"));
            o.add("before", page.get(page.size() - 1).getAsJsonObject().get("_id"));
        }
        o.addProperty("perPage", String.valueOf(perPage));
        o.addProperty("thisPage", page.size());
        o.add("results", page);
        return o;
    }

    private JsonElement getEvent(JsonObject me, String eid) {
        for (JsonObject e : events)
            if (eid.equals(s(e, "_id")) && as(me, subscribers.get(s(e, "Subscriber"))) != null) return e;
        throw notFound();
    }

    /** What a panel reports by itself: its status, its error states, a zone's status, an event. */
    private JsonElement panelReport(String accountCode, JsonObject report) {
        JsonObject sub = subscriberByCode(null, accountCode);
        if (report.has("Status")) sub.add("Status", report.get("Status"));
        if (report.has("errorStatus")) sub.add("errorStatus", report.get("errorStatus"));
        if (report.has("Zones"))
            for (Map.Entry<String, JsonElement> e : report.getAsJsonObject("Zones").entrySet())
                for (JsonObject z : of(zones, "Subscriber", sub))
                    if (s(z, "serialNumber").equalsIgnoreCase(e.getKey())) z.add("Status", e.getValue());
        if (report.has("Event")) event(sub, s(report, "Event"), s(report, "Description"), null, null);
        return new JsonObject();
    }

    // ------------------------------------------------------------------------------------------
    // Mails and settings

    private void mail(String to, String subject, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("To", to);
        m.addProperty("Subject", subject);
        m.addProperty("Text", text);
        m.addProperty("Sent", now());
        mails.add(m);
    }

    private JsonElement mailList(String email) {
        JsonArray list = new JsonArray();
        for (JsonObject m : mails) if (s(m, "To").equalsIgnoreCase(email)) list.add(m);
        return list;
    }

    /** A settings list; each value is "Position|Value|Description". */
    private void setting(String label, String... values) {
        JsonObject st = new JsonObject();
        st.addProperty("_id", "st-" + label);
        st.addProperty("Label", label);
        st.addProperty("Description", label);
        st.addProperty("Created", now());
        JsonArray list = new JsonArray();
        for (String v : values) {
            String[] p = v.split("\\|");
            JsonObject item = new JsonObject();
            item.addProperty("_id", label + "-" + p[0] + "-" + p[1]);
            item.addProperty("Lang", "en_US");
            item.addProperty("Position", Integer.parseInt(p[0]));
            item.addProperty("Value", p[1]);
            item.addProperty("Description", p[2]);
            list.add(item);
        }
        st.add("Values", list);
        settings.put(label, st);
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    private JsonObject add(Map<String, JsonObject> map, String prefix) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", prefix + (++seq));
        o.addProperty("Created", now());
        map.put(id(o), o);
        return o;
    }

    private static String id(JsonObject o) {
        return s(o, "_id");
    }

    /** A string field, "" when absent or null. */
    private static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean has(JsonArray list, String value) {
        return list.contains(new JsonPrimitive(value));
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k).deepCopy());
    }

    /** The public fields: every key but the internal ones ('$'). */
    private static JsonObject pub(JsonObject o) {
        JsonObject p = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("$")) p.add(e.getKey(), e.getValue().deepCopy());
        return p;
    }

    private static boolean isEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String code() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return utc.format(new Date());
    }

    private static JsonObject deleted(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        return o;
    }

    private static JsonObject found(JsonObject o) {
        if (o == null) throw notFound();
        return o;
    }

    private static ApiErr notFound() {
        return err(404, "InvalidID", "notFound");
    }

    private static ApiErr notAuthorized() {
        return err(403, "NotAuthorized", "notAuthorized");
    }

    private static ApiErr validation(String param, String msg) {
        return err(400, "ValidationError", msg).field(param, msg);
    }

    private static ApiErr err(int code, String type, String message) {
        return new ApiErr(code, type, message);
    }

    /** An error answer as ApiError.parseError reads it: errorType, errorMessage, errorCode, results [{param, msg}]. */
    private static final class ApiErr extends RuntimeException {
        final int code;
        final JsonObject body = new JsonObject();

        ApiErr(int code, String type, String message) {
            super(message);
            this.code = code;
            body.addProperty("errorType", type);
            body.addProperty("errorMessage", message);
            body.addProperty("errorCode", code);
        }

        ApiErr field(String param, String msg) {
            if (!body.has("results")) body.add("results", new JsonArray());
            JsonObject r = new JsonObject();
            r.addProperty("param", param);
            r.addProperty("msg", msg);
            body.getAsJsonArray("results").add(r);
            return this;
        }
    }

    /** Collects field errors under the request's JSON names; done() answers a ValidationError when there are any. */
    private static final class Check {
        private ApiErr error;
        private final List<String> params = new ArrayList<>();

        Check need(boolean ok, String param, String msg) {
            if (!ok && !params.contains(param)) {
                params.add(param);
                if (error == null) error = err(400, "ValidationError", msg);
                error.field(param, msg);
            }
            return this;
        }

        void done() {
            if (error != null) throw error;
        }
    }
}

// Stands in for the app's cloud server: the endpoints app.api.BedApi calls, kept in memory, on loopback only.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers {"code": 10000 ok | 40001 token unknown | 40004 no record | 50007 no bed | 40000 refused, "msg", "data"}
 * computed from what was sent before. Start with {@code java server.BedServer PORT}.
 */
public class BedServer {

    static final int OK = 10000, REFUSED = 40000, EXPIRED = 40001, NO_RECORD = 40004, NO_BED = 50007;
    static final String APP_VERSION = "2.2.0";


    /** A refusal: the message goes back with its code. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its body or query as JSON, the caller's token and the raw bytes. */
    static class Req {
        JsonObject in = new JsonObject();
        String token;
        byte[] raw;

        String s(String k) {
            JsonElement e = in.get(k);
            if (e == null || e.isJsonNull()) throw new Refused(REFUSED, "missing " + k);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String s(String k, String def) {
            return in.has(k) && !in.get(k).isJsonNull() ? s(k) : def;
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                throw new Refused(REFUSED, "bad " + k);
            }
        }
    }

    interface Endpoint {
        Object answer(Req r);
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;

    // Users by phone; tokens and SMS codes.
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    // Beds by device id, their owners, users sharing them, and each user's selected bed.
    final Map<String, JsonObject> beds = new LinkedHashMap<>();
    final Map<String, String> owners = new HashMap<>();
    final Map<String, TreeSet<String>> sharedWith = new HashMap<>();
    final Map<String, String> selected = new HashMap<>();
    final Map<String, JsonObject> shareCodes = new HashMap<>();
    final Map<String, JsonArray> memories = new HashMap<>();
    final Map<Integer, JsonObject> bedTypes = new LinkedHashMap<>();
    final Map<String, JsonObject> jobs = new HashMap<>();
    final Map<Integer, JsonObject> alarms = new LinkedHashMap<>();
    final List<JsonObject> clockIns = new ArrayList<>();
    final List<JsonObject> nights = new ArrayList<>();
    final Map<Integer, Integer> volumeUploads = new HashMap<>();
    // Each user's volume records (one a window: start_date, end_date in seconds, is_snoring, decibel)
    // and the times (s) of intervention commands (tag 0).
    final Map<Integer, List<JsonObject>> volumes = new HashMap<>();
    final Map<Integer, List<Long>> interventions = new HashMap<>();
    final Map<Integer, Long> audioBytes = new HashMap<>();
    final Map<String, JsonObject> sleepSettings = new HashMap<>();
    final Map<Integer, TreeSet<Integer>> favoriteMusic = new HashMap<>();
    final Map<Integer, TreeSet<String>> favoriteAlbums = new HashMap<>();
    final List<JsonObject> music = new ArrayList<>();
    final Map<Integer, List<JsonObject>> contents = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> versions = new ArrayList<>();
    final List<JsonObject> events = new ArrayList<>();
    private int nextUserId = 1, nextAlarmId = 1;
    /** The latest firmware for the beds' dongles; beds are made with it. */
    private String firmware = "1.0";

    public static BedServer start(int port) throws IOException {
        BedServer server = new BedServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("BedServer on 127.0.0.1:" + args[0]);
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The maker publishes a new firmware: every bed on an older one can be upgraded to it. */
    public synchronized void releaseFirmware(String version) {
        firmware = version;
    }

    BedServer() {
        for (int id = 1; id <= 7; id++) {
            JsonObject type = new JsonObject();
            type.addProperty("id", id);
            type.addProperty("bed_type", "bed type " + id);
            type.addProperty("time", 20);
            type.addProperty("speed", 5);
            bedTypes.put(id, type);
        }
        JsonObject version = new JsonObject();
        version.addProperty("version", APP_VERSION);
        version.addProperty("features", "");
        version.addProperty("download_address", "");
        version.addProperty("platform", "Android");
        versions.add(version);
        routes();
    }

    // ---- plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            Req r = new Req();
            r.token = ex.getRequestHeaders().getFirst("token");
            r.raw = readAll(ex.getRequestBody());
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) r.in.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body = new String(r.raw, StandardCharsets.UTF_8);
            if (type != null && type.startsWith("multipart/")) {
                Matcher m = Pattern.compile("name=\"([^\"]+)\"\r\n(?:[A-Za-z-]+: [^\r]*\r\n)*\r\n([^\r]*)\r\n").matcher(body);
                while (m.find()) r.in.addProperty(m.group(1), m.group(2));
            } else if (body.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    r.in.add(e.getKey(), e.getValue());
            }
            Endpoint endpoint = endpoints.get(ex.getRequestURI().getPath());
            if (endpoint == null) throw new Refused(REFUSED, "no such endpoint");
            Object data = endpoint.answer(r);
            reply.addProperty("code", OK);
            reply.addProperty("msg", "ok");
            reply.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        } catch (Refused e) {
            reply.addProperty("code", e.code);
            reply.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("code", REFUSED);
            reply.addProperty("msg", String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void on(String path, Endpoint e) {
        endpoints.put("/api/v1/" + path, e);
    }

    private String newToken(String phone) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, phone);
        return token;
    }

    /** The phone the token belongs to; refused as expired when unknown. */
    private String phone(Req r) {
        String phone = r.token == null ? null : tokens.get(r.token);
        if (phone == null) throw new Refused(EXPIRED, "login expired");
        return phone;
    }

    /** The registered user of the token. */
    private JsonObject user(Req r) {
        JsonObject user = users.get(phone(r));
        if (user == null) throw new Refused(EXPIRED, "login expired");
        return user;
    }

    private JsonObject userById(int id) {
        for (JsonObject u : users.values()) if (u.get("id").getAsInt() == id) return u;
        throw new Refused(REFUSED, "no such user");
    }

    private JsonObject bed(String deviceId) {
        JsonObject bed = beds.get(deviceId);
        if (bed == null) throw new Refused(REFUSED, "no such bed");
        return bed;
    }

    private boolean mayUse(String phone, String deviceId) {
        return phone.equals(owners.get(deviceId)) || sharedWith.getOrDefault(deviceId, new TreeSet<>()).contains(phone);
    }

    private JsonObject usableBed(Req r, String deviceId) {
        if (!mayUse(phone(r), deviceId)) throw new Refused(REFUSED, "not your bed");
        return bed(deviceId);
    }

    /** The bed of that id; a device new to the server (just put on the network) starts unbound. */
    private JsonObject device(String id) {
        JsonObject bed = beds.get(id);
        if (bed == null) {
            bed = new JsonObject();
            bed.addProperty("device_id", id);
            bed.addProperty("ip_address", "127.0.0.1");
            bed.addProperty("custom_name", id);
            bed.addProperty("hardware_version", "1.0");
            bed.addProperty("software_version", firmware);
            bed.addProperty("bed_type_id", 1);
            bed.addProperty("bed_side", 1);
            bed.addProperty("anti_snore_level", 1);
            bed.addProperty("bind_flag", 0);
            beds.put(id, bed);
        }
        return bed;
    }

    /** {bed_info, bed_type, real_bed_type} as the bed screens read it. */
    private JsonObject bedAnswer(String deviceId) {
        JsonObject bed = bed(deviceId);
        JsonObject type = bedTypes.get(bed.get("bed_type_id").getAsInt());
        JsonObject a = new JsonObject();
        a.add("bed_info", bed);
        a.add("bed_type", type);
        a.add("real_bed_type", type);
        return a;
    }

    private JsonArray bedList(String phone) {
        JsonArray list = new JsonArray();
        for (String id : beds.keySet()) {
            if (!mayUse(phone, id)) continue;
            JsonObject b = beds.get(id).deepCopy();
            b.addProperty("select_status", id.equals(selected.get(phone)));
            b.addProperty("is_owner", phone.equals(owners.get(id)));
            b.addProperty("bed_type", bedTypes.get(b.get("bed_type_id").getAsInt()).get("bed_type").getAsString());
            list.add(b);
        }
        return list;
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
    }

    private static String stamp(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
    }

    private static String hm(long seconds) {
        return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000L));
    }

    /** The night ending on the given day, or null. */
    private JsonObject nightOf(int userId, String day) {
        JsonObject found = null;
        for (JsonObject n : nights)
            if (n.get("user_id").getAsInt() == userId && day(n.get("end_time").getAsLong()).equals(day)) found = n;
        return found;
    }

    private JsonArray array(Iterable<?> items) {
        return new Gson().toJsonTree(items).getAsJsonArray();
    }

    // ---- endpoints

    private void routes() {
        // Account
        on("user/sendSmsCode", r -> {
            String phone = r.s("phone");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return "sent";
        });
        on("user/verifyCode", r -> {
            String phone = r.s("phone");
            if (!r.s("verification_code").equals(smsCodes.get(phone))) throw new Refused(REFUSED, "wrong verification code");
            smsCodes.remove(phone);
            JsonObject a = new JsonObject();
            a.addProperty("is_register", users.containsKey(phone));
            a.addProperty("token", newToken(phone));
            return a;
        });
        on("user/register", r -> {
            String phone = r.s("phone");
            if (!phone.equals(phone(r))) throw new Refused(REFUSED, "phone not verified");
            JsonObject user = users.get(phone);
            if (user == null) user = newUser(phone);
            passwords.put(phone, r.s("password"));
            user.addProperty("initial_password", 1);
            return loginAnswer(phone);
        });
        on("user/login", r -> {
            String phone = r.s("user_account");
            if (!users.containsKey(phone) || !r.s("password").equals(passwords.get(phone)))
                throw new Refused(REFUSED, "wrong phone or password");
            return loginAnswer(phone);
        });
        on("user/changePassword", r -> {
            String phone = phone(r);
            if (!r.s("old_password").equals(passwords.get(phone))) throw new Refused(REFUSED, "wrong password");
            passwords.put(phone, r.s("new_password"));
            return "ok";
        });
        on("user/logout", r -> {
            tokens.remove(r.token);
            return "ok";
        });
        on("user/refreshToken", r -> {
            String phone = phone(r);
            // the old token stays valid: the app refreshes on resume while its other requests
            // carrying the old one are still on their way
            JsonObject a = new JsonObject();
            a.addProperty("token", newToken(phone));
            return a;
        });
        on("user/getUserInfo", r -> user(r));
        on("user/updateUserInfo", r -> {
            JsonObject user = user(r);
            for (Map.Entry<String, JsonElement> e : r.in.entrySet())
                if (!e.getKey().equals("user_account") && !e.getKey().equals("new_account")) user.add(e.getKey(), e.getValue());
            if (r.in.has("new_account")) {
                String old = phone(r), now = r.s("new_account");
                if (users.containsKey(now)) throw new Refused(REFUSED, "phone already registered");
                users.put(now, users.remove(old));
                passwords.put(now, passwords.remove(old));
                user.addProperty("phone", now);
                tokens.replaceAll((t, p) -> p.equals(old) ? now : p);
                owners.replaceAll((d, p) -> p.equals(old) ? now : p);
                // The phone change answers with a token for the new phone, as the screen stores it.
                JsonObject a = user.deepCopy();
                a.addProperty("token", newToken(now));
                return a;
            }
            return user;
        });
        on("user/uploadAvatar", r -> {
            JsonObject user = user(r);
            user.addProperty("head_portrait_time", stamp(System.currentTimeMillis() / 1000));
            user.addProperty("head_portrait_url", "http://127.0.0.1:" + port() + "/avatar/" + user.get("id").getAsString() + ".png");
            user.addProperty("avatar_bytes", r.raw.length);
            return user;
        });
        on("user/deregister", r -> {
            JsonObject user = userById(r.i("user_id"));
            String phone = user.get("phone").getAsString();
            if (!phone.equals(phone(r))) throw new Refused(REFUSED, "not your account");
            users.remove(phone);
            passwords.remove(phone);
            tokens.values().removeIf(phone::equals);
            owners.values().removeIf(phone::equals);
            return "ok";
        });
        on("user/getAntiSnoreSettings", r -> userById(r.i("user_id")));
        on("user/setSnoreLevel", r -> {
            JsonObject user = userById(r.i("user_id"));
            user.addProperty("snore_level", r.i("snore_level"));
            user.addProperty("snore_level_first", 1);
            return user;
        });
        on("user/getSleepSettings", r -> {
            JsonObject s = sleepSettings.get(r.s("user_id") + "/" + r.s("type"));
            if (s == null) {
                s = new JsonObject();
                s.addProperty("mode", r.i("type"));
                s.addProperty("autoplay_music", 0);
                s.addProperty("music_duration", 30);
                s.addProperty("auto_anti_snore_after_music", 0);
            }
            JsonObject last = lastPlayedMusic(r.i("user_id"));
            if (last != null) {
                s = s.deepCopy();
                s.add("last_played_music", last);
            }
            return s;
        });
        on("user/setSleepSettings", r -> {
            JsonObject s = new JsonObject();
            s.addProperty("mode", r.i("type"));
            s.addProperty("autoplay_music", r.i("autoplay_music"));
            s.addProperty("music_duration", r.i("music_duration"));
            s.addProperty("auto_anti_snore_after_music", r.i("auto_anti_snore_after_music"));
            sleepSettings.put(r.s("user_id") + "/" + r.s("type"), s);
            return s;
        });
        on("app/feedback", r -> {
            feedback.add(r.in);
            return "ok";
        });
        on("app/latestVersion", r -> versions.get(versions.size() - 1));
        on("app/versionList", r -> array(versions));
        on("app/event", r -> {
            events.add(r.in);
            return "ok";
        });

        // Beds
        on("device/list", r -> bedList(phone(r)));
        on("device/selected", r -> {
            String id = selected.get(phone(r));
            if (id == null || !beds.containsKey(id)) throw new Refused(NO_BED, "no bed bound");
            return bedAnswer(id);
        });
        on("device/info", r -> {
            usableBed(r, r.s("device_id"));
            return bedAnswer(r.s("device_id"));
        });
        // The beds found on the local network, as the search screen lists them (bind_flag 0: free).
        on("device/state", r -> {
            JsonArray a = new JsonArray();
            for (String id : r.s("device_ids").split(",")) {
                JsonObject d = device(id).deepCopy();
                d.addProperty("is_bind", owners.containsKey(id));
                d.addProperty("bed_type", bedTypes.get(d.get("bed_type_id").getAsInt()).get("bed_type").getAsString());
                a.add(d);
            }
            return a;
        });
        on("device/bind", r -> {
            String phone = phone(r), id = r.s("device_id");
            if (owners.containsKey(id) && !phone.equals(owners.get(id))) throw new Refused(REFUSED, "bed already bound");
            JsonObject bed = device(id);
            bed.addProperty("bind_flag", 1);
            owners.put(id, phone);
            selected.put(phone, id);
            return bedAnswer(id);
        });
        on("device/select", r -> {
            usableBed(r, r.s("device_id"));
            selected.put(phone(r), r.s("device_id"));
            return bedAnswer(r.s("device_id"));
        });
        on("device/unselect", r -> {
            String phone = phone(r);
            if (r.s("device_id").equals(selected.get(phone))) selected.remove(phone);
            return bedList(phone);
        });
        on("device/remove", r -> {
            String phone = phone(r), id = r.s("device_id");
            usableBed(r, id);
            if (phone.equals(owners.get(id))) {
                owners.remove(id);
                sharedWith.remove(id);
                bed(id).addProperty("bind_flag", 0);
                selected.values().removeIf(id::equals);
            } else {
                sharedWith.get(id).remove(phone);
                if (id.equals(selected.get(phone))) selected.remove(phone);
            }
            return bedList(phone);
        });
        on("device/setBedType", r -> {
            JsonObject bed = usableBed(r, r.s("device_id"));
            if (!bedTypes.containsKey(r.i("bed_type_id"))) throw new Refused(REFUSED, "no such bed type");
            bed.addProperty("bed_type_id", r.i("bed_type_id"));
            return bedAnswer(r.s("device_id"));
        });
        on("device/bedTypes", r -> array(bedTypes.values()));
        on("device/rename", r -> {
            JsonObject bed = usableBed(r, r.s("device_id"));
            bed.addProperty("custom_name", r.s("custom_name"));
            return bed;
        });
        // The bed's share: apply_account is the owner who shared it ("" while nobody shares it),
        // reply_account/reply_name the user it is shared with (the caller, when shared with them).
        on("device/owner", r -> {
            String id = r.s("device_id"), phone = phone(r), owner = owners.get(id);
            JsonObject bed = usableBed(r, id);
            TreeSet<String> users = sharedWith.getOrDefault(id, new TreeSet<>());
            String reply = users.contains(phone) ? phone : users.isEmpty() ? "" : users.first();
            JsonObject a = new JsonObject();
            a.addProperty("device_id", id);
            a.addProperty("custom_name", bed.get("custom_name").getAsString());
            a.addProperty("apply_account", reply.isEmpty() ? "" : owner);
            a.addProperty("reply_account", reply);
            a.addProperty("reply_name", reply.isEmpty() ? "" : this.users.get(reply).get("user_name").getAsString());
            return a;
        });
        on("device/detail", r -> {
            String id = r.s("device_id");
            usableBed(r, id);
            JsonObject a = bed(id).deepCopy();
            a.addProperty("bed_type", bedTypes.get(a.get("bed_type_id").getAsInt()).get("bed_type").getAsString());
            a.addProperty("real_bed_type_id", a.get("bed_type_id").getAsInt());
            a.addProperty("select_status", id.equals(selected.get(phone(r))));
            a.add("users", array(sharedWith.getOrDefault(id, new TreeSet<>())));
            return a;
        });
        on("device/check", r -> {
            JsonObject a = new JsonObject();
            a.addProperty("device_id", r.s("device_id"));
            a.addProperty("is_bind", owners.containsKey(r.s("device_id")));
            a.addProperty("may_use", mayUse(phone(r), r.s("device_id")));
            return a;
        });
        on("device/setPosition", r -> {
            JsonObject bed = usableBed(r, r.s("device_id"));
            bed.addProperty("position", r.s("position"));
            return bed;
        });
        on("device/version", r -> usableBed(r, r.s("device_id")).get("software_version"));
        on("device/memory", r -> {
            usableBed(r, r.s("device_id"));
            return memories.getOrDefault(r.s("device_id"), new JsonArray());
        });
        on("device/setMemory", r -> {
            usableBed(r, r.s("device_id"));
            memories.put(r.s("device_id"), r.in.getAsJsonArray("memory_location"));
            return r.in.getAsJsonArray("memory_location");
        });
        on("device/setBedSide", r -> {
            JsonObject bed = usableBed(r, r.s("device_id"));
            bed.addProperty("bed_side", r.i("bed_side"));
            user(r).addProperty("bed_side", r.i("bed_side"));
            return user(r);
        });
        on("share/code", r -> {
            String id = r.s("device_id");
            if (!phone(r).equals(owners.get(id))) throw new Refused(REFUSED, "only the owner can share");
            for (Map.Entry<String, JsonObject> e : shareCodes.entrySet())
                if (e.getValue().get("device_id").getAsString().equals(id)
                        && e.getValue().get("expires").getAsLong() > System.currentTimeMillis()) return e.getValue();
            String number;
            do number = String.format("%06d", random.nextInt(1000000)); while (shareCodes.containsKey(number));
            long expires = System.currentTimeMillis() + 24 * 3600 * 1000L;
            JsonObject share = new JsonObject();
            share.addProperty("number", number);
            share.addProperty("device_id", id);
            share.addProperty("apply_account", phone(r));
            share.addProperty("expires", expires);
            share.addProperty("expiration_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(expires)));
            shareCodes.put(number, share);
            return share;
        });
        on("share/join", r -> {
            JsonObject share = shareCodes.get(r.s("number"));
            if (share == null || share.get("expires").getAsLong() < System.currentTimeMillis())
                throw new Refused(REFUSED, "share code invalid or expired");
            String id = share.get("device_id").getAsString(), phone = phone(r);
            if (!phone.equals(owners.get(id))) sharedWith.computeIfAbsent(id, k -> new TreeSet<>()).add(phone);
            selected.put(phone, id);
            return bedAnswer(id);
        });
        on("share/cancel", r -> {
            String id = r.s("device_id");
            if (!phone(r).equals(owners.get(id))) throw new Refused(REFUSED, "only the owner can cancel");
            TreeSet<String> users = sharedWith.getOrDefault(id, new TreeSet<>());
            String other = r.s("reply_account");
            users.remove(other);
            if (id.equals(selected.get(other))) selected.remove(other);
            return array(users);
        });

        // Firmware
        on("firmware/devices", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : bedList(phone(r))) {
                JsonObject b = e.getAsJsonObject();
                b.addProperty("firmware_version", b.get("software_version").getAsString());
                b.addProperty("latest_version", firmware);
                b.addProperty("need_upgrade", firmware.equals(b.get("software_version").getAsString()) ? 0 : 1);
                b.addProperty("device_status", "ONLINE");
                for (String gmt : new String[]{"gmt_create", "gmt_active", "gmt_online"})
                    b.addProperty(gmt, stamp(System.currentTimeMillis() / 1000));
                list.add(b);
            }
            JsonObject a = new JsonObject();
            a.add("information", list);
            return a;
        });
        on("firmware/submit", r -> {
            usableBed(r, r.s("device_id"));
            JsonObject job = new JsonObject();
            job.addProperty("success", 0);
            job.addProperty("job_id", Long.toHexString(random.nextLong()));
            job.addProperty("device_id", r.s("device_id"));
            job.addProperty("job_status", "IN_PROGRESS");
            jobs.put(job.get("job_id").getAsString(), job);
            return job;
        });
        on("firmware/job", r -> {
            JsonObject job = jobs.get(r.s("job_id"));
            if (job == null) throw new Refused(REFUSED, "no such job");
            // The bed installs the latest firmware by the first query after the job was submitted.
            job.addProperty("job_status", "COMPLETED");
            job.addProperty("dest_version", firmware);
            bed(job.get("device_id").getAsString()).addProperty("software_version", firmware);
            return job;
        });

        // Alarms and rest
        on("alarm/list", r -> {
            String phone = phone(r);
            JsonArray a = new JsonArray();
            for (JsonObject alarm : alarms.values()) if (alarm.get("user_account").getAsString().equals(phone)) a.add(alarm);
            return a;
        });
        on("alarm/add", r -> {
            JsonObject alarm = new JsonObject();
            alarm.addProperty("id", nextAlarmId);
            alarm.addProperty("user_account", phone(r));
            alarm.addProperty("type", r.i("type"));
            alarm.addProperty("cron", r.s("cron"));
            alarm.addProperty("effect", r.in.has("effect") ? r.i("effect") : 0);
            alarm.addProperty("is_use", 0);
            alarms.put(nextAlarmId++, alarm);
            return alarm;
        });
        on("alarm/update", r -> {
            JsonObject alarm = ownAlarm(r);
            alarm.addProperty("type", r.i("type"));
            alarm.addProperty("cron", r.s("cron"));
            if (r.in.has("effect")) alarm.addProperty("effect", r.i("effect"));
            return alarm;
        });
        on("alarm/delete", r -> alarms.remove(ownAlarm(r).get("id").getAsInt()));
        on("alarm/setUse", r -> {
            JsonObject alarm = ownAlarm(r);
            alarm.addProperty("is_use", r.i("is_use"));
            return alarm;
        });
        on("rest/set", r -> {
            JsonObject user = user(r);
            user.addProperty("rest_switch", r.i("rest_switch"));
            user.addProperty("sleep_time", time(r.s("sleep_time")));
            user.addProperty("wake_time", time(r.s("wake_time")));
            user.addProperty("rest_cycle", r.s("rest_cycle"));
            user.addProperty("advance_remind_time", r.i("advance_remind_time"));
            return user;
        });

        // Clock-in, nights and reports
        on("clock/in", r -> {
            JsonObject c = new JsonObject();
            c.addProperty("user_account", phone(r));
            c.addProperty("clock_in_type", r.i("clock_in_type"));
            c.addProperty("clock_time", r.s("clock_time"));
            clockIns.add(c);
            return c;
        });
        on("clock/day", r -> clockOn(phone(r), r.i("clock_in_type"), r.s("clock_day")));
        on("clock/record", r -> clockOn(phone(r), r.i("clock_in_type"), r.s("date")));
        on("snore/report", r -> {
            JsonObject user = userById(r.i("user_id"));
            if (!user.get("phone").getAsString().equals(phone(r))) throw new Refused(REFUSED, "not your account");
            long start = Long.parseLong(r.s("start_time")), end = Long.parseLong(r.s("end_time"));
            if (end <= start) throw new Refused(REFUSED, "end before start");
            nights.removeIf(n -> n.get("user_id").getAsInt() == r.i("user_id") && n.get("start_time").getAsLong() == start);
            JsonObject night = new JsonObject();
            night.addProperty("user_id", r.i("user_id"));
            night.addProperty("start_time", start);
            night.addProperty("end_time", end);
            night.addProperty("volume_uploads", volumeUploads.getOrDefault(r.i("user_id"), 0));
            // the night's snoring windows and interventions
            night.addProperty("snore_times", volumes.getOrDefault(r.i("user_id"), List.of()).stream().filter(v ->
                    v.get("is_snoring").getAsInt() == 1 && v.get("start_date").getAsLong() >= start && v.get("start_date").getAsLong() <= end).count());
            night.addProperty("antisnore_times", interventions.getOrDefault(r.i("user_id"), List.of()).stream().filter(t -> t >= start && t <= end).count());
            nights.add(night);
            return night;
        });
        on("snore/volumes", r -> {
            volumeUploads.merge(r.i("user_id"), 1, Integer::sum);
            // snoring_data: a JSON array, or its text (the older upload)
            JsonElement data = r.in.get("snoring_data");
            for (JsonElement v : data.isJsonArray() ? data.getAsJsonArray() : JsonParser.parseString(data.getAsString()).getAsJsonArray())
                volumes.computeIfAbsent(r.i("user_id"), u -> new ArrayList<>()).add(v.getAsJsonObject());
            return volumeUploads.get(r.i("user_id"));
        });
        on("snore/command", r -> {
            userById(r.i("user_id"));
            if (r.i("command_tag") == 0)
                interventions.computeIfAbsent(r.i("user_id"), u -> new ArrayList<>()).add(System.currentTimeMillis() / 1000);
            return r.i("command_tag");
        });
        on("snore/upload", r -> {
            audioBytes.merge(r.i("user_id"), (long) r.raw.length, Long::sum);
            return audioBytes.get(r.i("user_id"));
        });
        on("snore/night", r -> "ok");
        on("home/info", r -> {
            // The home page: banners, the last night with its loudest snoring and longest snoring
            // run (minutes), and the clock-in of that type on that day; an empty section is {}.
            int userId = user(r).get("id").getAsInt();
            JsonObject a = new JsonObject(), rest = new JsonObject(), snoring = new JsonObject(), last = null;
            JsonArray loop = new JsonArray();
            for (List<JsonObject> list : contents.values())
                for (JsonObject c : list) if (c.has("picture_address")) loop.add(c);
            for (JsonObject n : nights)
                if (n.get("user_id").getAsInt() == userId && (last == null || n.get("end_time").getAsLong() > last.get("end_time").getAsLong())) last = n;
            if (last != null) {
                long start = last.get("start_time").getAsLong(), end = last.get("end_time").getAsLong();
                rest.addProperty("rest_date", day(end));
                rest.addProperty("real_sleep_time", hm(start));
                rest.addProperty("real_wake_time", hm(end));
                rest.addProperty("sleep_time", (end - start) / 60);
                float loudest = 0;
                long runFrom = -1, runTo = -1, longest = -1;
                for (JsonObject v : volumes.getOrDefault(userId, List.of())) {
                    long from = v.get("start_date").getAsLong();
                    if (from < start || from > end || v.get("is_snoring").getAsInt() != 1) {
                        runFrom = -1;
                        continue;
                    }
                    if (runFrom < 0 || from > runTo) runFrom = from;
                    runTo = v.get("end_date").getAsLong();
                    loudest = Math.max(loudest, v.get("decibel").getAsFloat());
                    longest = Math.max(longest, runTo - runFrom);
                }
                if (longest >= 0) {
                    snoring.addProperty("maximum_snore_decibel", loudest);
                    snoring.addProperty("maximum_snore_duration", longest / 60);
                }
            }
            a.add("loop", loop);
            a.add("rest", rest);
            a.add("snoring", snoring);
            try {
                a.add("clock_in", clockOn(phone(r), r.i("clock_in_type"), r.s("date")));
            } catch (Refused none) {
                a.add("clock_in", new JsonObject());
            }
            return a;
        });
        on("report/get", r -> report(user(r), r.s("report_day"), r.i("report_type") == 0 ? 7 : 0));
        on("report/pk", r -> {
            // PK_result: how many of the other users slept less on that day, in percent.
            JsonObject me = user(r);
            String pkDay = r.s("PK_day");
            JsonObject mine = nightOf(me.get("id").getAsInt(), pkDay);
            long my = mine == null ? 0 : mine.get("end_time").getAsLong() - mine.get("start_time").getAsLong();
            int others = 0, beaten = 0;
            for (JsonObject u : users.values()) {
                if (u == me) continue;
                others++;
                JsonObject n = nightOf(u.get("id").getAsInt(), pkDay);
                if (n == null || n.get("end_time").getAsLong() - n.get("start_time").getAsLong() < my) beaten++;
            }
            JsonObject a = new JsonObject();
            a.addProperty("PK_result", others == 0 ? 100 : beaten * 100 / others);
            // with the statistics of the week ending on that day
            a.add("statistical", JsonParser.parseString(report(me, pkDay, 7).get("statistical").getAsString()));
            return a;
        });
        on("report/days", r -> {
            int userId = r.i("user_id");
            String date = r.s("date");
            TreeSet<Integer> days = new TreeSet<>(), months = new TreeSet<>();
            for (JsonObject n : nights) {
                if (n.get("user_id").getAsInt() != userId) continue;
                String d = day(n.get("end_time").getAsLong());
                if (d.startsWith(date + "-") && date.length() == 7) days.add(Integer.parseInt(d.substring(8)));
                if (d.startsWith(date.substring(0, 4))) months.add(Integer.parseInt(d.substring(5, 7)));
            }
            // A month ("yyyy-MM") is answered with its days, a year ("yyyy") with its months.
            JsonObject a = new JsonObject();
            if (date.length() == 7) a.addProperty("day", array(days).toString());
            else a.addProperty("month", array(months).toString());
            return a;
        });

        // Content
        on("content/list", r -> {
            List<JsonObject> list = contents.getOrDefault(r.i("content_type"), new ArrayList<>());
            int from = Math.max(0, r.i("content_start_num"));
            return array(list.subList(Math.min(from, list.size()), list.size()));
        });
        on("content/detail", r -> {
            for (List<JsonObject> list : contents.values())
                for (JsonObject c : list) if (c.get("id").getAsString().equals(r.s("id"))) return c;
            throw new Refused(REFUSED, "no such content");
        });

        // Music
        on("knowledge/musicRecommendation", r -> {
            TreeSet<Integer> favorites = favoriteMusic.getOrDefault(r.i("user_id"), new TreeSet<>());
            JsonArray list = new JsonArray();
            for (JsonObject m : music) {
                // floor: one music type or several, comma-separated ("101,102").
                if (r.in.has("floor") && !java.util.Arrays.asList(r.s("floor").split(",")).contains(m.get("music_type").getAsString())) continue;
                JsonObject item = m.deepCopy();
                item.addProperty("is_favorite", favorites.contains(m.get("music_id").getAsInt()) ? 1 : 0);
                list.add(item);
            }
            JsonObject a = new JsonObject();
            a.addProperty("total_music_number", list.size());
            a.add("music_recommendation_list", list);
            return a;
        });
        on("music/getUserFavoriteMusicList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : music)
                if (favoriteMusic.getOrDefault(r.i("user_id"), new TreeSet<>()).contains(m.get("music_id").getAsInt())) {
                    JsonObject item = m.deepCopy();
                    item.addProperty("is_favorite", 1);
                    list.add(item);
                }
            return list;
        });
        on("music/getUserFavoriteAlbumList", r -> {
            JsonArray list = new JsonArray();
            for (String type : favoriteAlbums.getOrDefault(r.i("user_id"), new TreeSet<>())) {
                JsonObject album = new JsonObject();
                album.addProperty("music_type", type);
                album.addProperty("music_type_name", type);
                list.add(album);
            }
            return list;
        });
        on("music/addUserFavoriteMusic", r -> {
            TreeSet<Integer> set = favoriteMusic.computeIfAbsent(r.i("user_id"), k -> new TreeSet<>());
            for (String id : ids(r, "music_id", "music_id_list")) set.add(Integer.parseInt(id));
            return array(set);
        });
        on("music/deleteUserFavoriteMusic", r -> {
            TreeSet<Integer> set = favoriteMusic.computeIfAbsent(r.i("user_id"), k -> new TreeSet<>());
            for (String id : ids(r, "music_id", "music_id_list")) set.remove(Integer.parseInt(id));
            return array(set);
        });
        on("music/addUserFavoriteAlbum", r -> {
            TreeSet<String> set = favoriteAlbums.computeIfAbsent(r.i("user_id"), k -> new TreeSet<>());
            set.addAll(ids(r, "music_type", "music_type_list"));
            return array(set);
        });
        on("music/deleteUserFavoriteAlbum", r -> {
            TreeSet<String> set = favoriteAlbums.computeIfAbsent(r.i("user_id"), k -> new TreeSet<>());
            set.removeAll(ids(r, "music_type", "music_type_list"));
            return array(set);
        });

        // Administration: accounts made outside the app (a password handed to the owner, no
        // password of the user's own yet), and the catalogue the music and content calls answer from.
        on("admin/addUser", r -> {
            String phone = r.s("phone");
            if (users.containsKey(phone)) throw new Refused(REFUSED, "phone already registered");
            passwords.put(phone, r.s("password"));
            return newUser(phone);
        });
        on("admin/addMusic", r -> {
            JsonObject m = new JsonObject();
            m.addProperty("music_id", music.size() + 1);
            m.addProperty("music_type", r.s("music_type"));
            m.addProperty("music_name", r.s("music_name"));
            m.addProperty("music_url", r.s("music_url"));
            m.addProperty("img_url", r.s("img_url", ""));
            m.addProperty("duration", r.i("duration"));
            music.add(m);
            return m;
        });
        on("admin/addContent", r -> {
            List<JsonObject> list = contents.computeIfAbsent(r.i("content_type"), k -> new ArrayList<>());
            JsonObject c = new JsonObject();
            c.addProperty("id", r.i("content_type") * 1000 + list.size() + 1);
            c.addProperty("content_type", r.i("content_type"));
            c.addProperty("content", r.s("content"));
            // a home banner: content with a picture
            for (String k : new String[]{"picture_address", "jump_address", "jump_type", "name"}) if (r.in.has(k)) c.add(k, r.in.get(k));
            list.add(c);
            return c;
        });
    }

    /** A new account as the register call makes it, not yet with a password of its own. */
    private JsonObject newUser(String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("id", nextUserId++);
        user.addProperty("phone", phone);
        user.addProperty("user_name", phone);
        user.addProperty("gender", 0);
        user.addProperty("birthday", "1900-01-01");
        user.addProperty("rest_switch", 0);
        user.addProperty("firmware_upgrade", 0);
        user.addProperty("initial_password", 0);
        user.addProperty("snore_level", 1);
        user.addProperty("snore_level_first", 0);
        user.addProperty("bed_side", 1);
        user.addProperty("snore_level_time_percentage", 30);
        // the older services: snoring windows that start an intervention, and their period (min)
        user.addProperty("snore_level_time", 12);
        user.addProperty("anti_snore_period", 20);
        user.addProperty("sleep_time", "00:00:00");
        user.addProperty("wake_time", "00:00:00");
        user.addProperty("rest_cycle", "1,2,3,4,5,6,7");
        user.addProperty("advance_remind_time", 0);
        users.put(phone, user);
        return user;
    }

    private JsonObject loginAnswer(String phone) {
        JsonObject a = new JsonObject();
        a.addProperty("token", newToken(phone));
        a.add("user_info", users.get(phone));
        return a;
    }

    /** A time as a TIME column keeps it: "7:5" or "07:05:00" as "07:05:00". */
    private static String time(String text) {
        String[] p = text.split(":");
        try {
            return String.format("%02d:%02d:%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                    p.length > 2 ? Integer.parseInt(p[2]) : 0);
        } catch (RuntimeException e) {
            throw new Refused(REFUSED, "bad time " + text);
        }
    }

    /**
     * The track the user last played, from the app's play events ("操作使用" / "助眠音乐", the track's
     * id fourth), with is_favorite; null when none.
     */
    private JsonObject lastPlayedMusic(int userId) {
        String phone = null;
        for (JsonObject u : users.values()) if (u.get("id").getAsInt() == userId) phone = u.get("phone").getAsString();
        for (int i = events.size() - 1; phone != null && i >= 0; i--) {
            JsonObject e = events.get(i);
            if (!phone.equals(e.has("user_account") ? e.get("user_account").getAsString() : null)
                    || !"操作使用".equals(e.has("first_classification") ? e.get("first_classification").getAsString() : null)
                    || !"助眠音乐".equals(e.has("second_classification") ? e.get("second_classification").getAsString() : null)) continue;
            for (JsonObject m : music) {
                if (!m.get("music_id").getAsString().equals(e.get("fourth_classification").getAsString())) continue;
                JsonObject last = m.deepCopy();
                last.addProperty("is_favorite", favoriteMusic.getOrDefault(userId, new TreeSet<>()).contains(m.get("music_id").getAsInt()) ? 1 : 0);
                return last;
            }
        }
        return null;
    }

    private JsonObject ownAlarm(Req r) {
        JsonObject alarm = alarms.get(r.i("id"));
        if (alarm == null || !alarm.get("user_account").getAsString().equals(phone(r)))
            throw new Refused(REFUSED, "no such alarm");
        return alarm;
    }

    /** The last clock-in of that type on that day; refused as "no record" when there is none. */
    private JsonObject clockOn(String phone, int type, String day) {
        JsonObject last = null;
        for (JsonObject c : clockIns)
            if (c.get("user_account").getAsString().equals(phone) && c.get("clock_in_type").getAsInt() == type
                    && c.get("clock_time").getAsString().startsWith(day)) last = c;
        if (last == null) throw new Refused(NO_RECORD, "no clock-in");
        return last;
    }

    /** One value or a list of them under either key. */
    private static List<String> ids(Req r, String one, String many) {
        List<String> list = new ArrayList<>();
        if (r.in.has(one)) list.add(r.s(one));
        if (r.in.has(many)) {
            JsonElement e = r.in.get(many);
            if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsString());
            else for (String x : e.getAsString().replaceAll("[\\[\\]\"]", "").split(",")) if (!x.isEmpty()) list.add(x.trim());
        }
        return list;
    }

    /**
     * The nights of the 7 days up to reportDay (days = 7) or of reportDay's month (days = 0):
     * per day the real sleep and wake times, whether the day is in the user's rest cycle, and the
     * statistics over them.
     */
    private JsonObject report(JsonObject user, String reportDay, int days) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(reportDay.length() == 7 ? reportDay + "-01" : reportDay));
        } catch (java.text.ParseException e) {
            throw new Refused(REFUSED, "bad report_day");
        }
        if (days == 0) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else {
            c.add(Calendar.DAY_OF_MONTH, -(days - 1));
        }
        String cycle = user.has("rest_cycle") ? user.get("rest_cycle").getAsString() : "";
        String sleep = user.has("sleep_time") ? user.get("sleep_time").getAsString() : "";
        String wake = user.has("wake_time") ? user.get("wake_time").getAsString() : "";
        JsonArray report = new JsonArray();
        int recorded = 0, early = 0, late = 0, wakeEarly = 0, wakeLate = 0, enough = 0, tooShort = 0;
        long total = 0;
        for (int i = 0; i < days; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            // rest_cycle numbers the days as the app's day pickers do: 1 Sunday .. 7 Saturday
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            JsonObject entry = new JsonObject();
            entry.addProperty("day", day);
            entry.addProperty("cycle_type", cycle.contains(String.valueOf(weekday)) ? 1 : 0);
            JsonObject night = nightOf(user.get("id").getAsInt(), day);
            // data_source 3: no night that day; the real times are full "yyyy-MM-dd HH:mm:ss".
            entry.addProperty("data_source", night == null ? 3 : 1);
            if (night != null) {
                long start = night.get("start_time").getAsLong(), end = night.get("end_time").getAsLong();
                String realSleep = hm(start), realWake = hm(end);
                entry.addProperty("real_sleep_time", stamp(start));
                entry.addProperty("real_wake_time", stamp(end));
                recorded++;
                total += end - start;
                if (!sleep.isEmpty()) {
                    if (realSleep.compareTo(sleep) < 0 && realSleep.compareTo("12:00") >= 0) early++;
                    else late++;
                }
                if (!wake.isEmpty()) {
                    if (realWake.compareTo(wake) < 0) wakeEarly++;
                    else wakeLate++;
                }
                if (end - start >= 7 * 3600) enough++;
                else tooShort++;
            }
            report.add(entry);
        }
        JsonObject statistical = new JsonObject();
        statistical.addProperty("average", recorded == 0 ? 0 : total / recorded / 60);
        statistical.addProperty("sleep_early", early);
        statistical.addProperty("sleep_late", late);
        statistical.addProperty("wake_early", wakeEarly);
        statistical.addProperty("wake_late", wakeLate);
        statistical.addProperty("sufficient", enough);
        statistical.addProperty("insufficient", tooShort);
        statistical.addProperty("much", 0);
        JsonObject a = new JsonObject();
        a.addProperty("date", reportDay);
        a.addProperty("report", report.toString());
        a.addProperty("statistical", statistical.toString());
        a.addProperty("sleep_time", sleep);
        a.addProperty("wake_time", wake);
        return a;
    }
}

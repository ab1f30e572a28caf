/*
 * Stand-in for the time-clock server, which cannot be had here: it serves the four endpoints of
 * the app's server/Api.kt over HTTPS from a JSON data file (stubs/server/data.json) and keeps what
 * the app sends in memory for one run. It also serves the app-update files (the version number
 * and the package, stubs/server/files). Its certificate (localhost, updates.example,
 * api.example) is made by build/server-cert.sh.
 *
 *   mvn -q -Pserver   (README: port and data file)
 */
package timeclockserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TimeClockServer {

    static final int OUT = 0, IN = 1, TRANSFER = 2;
    static final String PASSWORD = "timeclock";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A punch as the server recorded it. */
    public static class Punch {
        public final int type;
        public final Instant time;
        public final boolean removeTime;
        public final JsonObject body;

        Punch(int type, Instant time, boolean removeTime, JsonObject body) {
            this.type = type;
            this.time = time;
            this.removeTime = removeTime;
            this.body = body;
        }
    }

    public final JsonArray timeClocks;
    /** Employees by server id, in LightEmployeeData form. */
    public final Map<Integer, JsonObject> employees = new LinkedHashMap<>();
    public final JsonObject inOut;
    public final Map<Integer, List<Punch>> punches = new HashMap<>();
    /** Per device serial number: the version of each employee it was last sent. */
    private final Map<String, Map<Integer, Integer>> sentVersions = new HashMap<>();
    private final Map<Integer, Integer> versions = new HashMap<>();
    private HttpsServer server;
    /** The folder whose files are served by name: app.ver and app.apk. */
    public File files = new File("stubs/server/files");

    public TimeClockServer(File dataFile) throws IOException {
        JsonObject data;
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        timeClocks = data.getAsJsonArray("timeClocks");
        for (JsonElement e : data.getAsJsonArray("employees")) {
            employees.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        inOut = data.getAsJsonObject("inOut");
    }

    /** Starts on the port (0 = any free one) and returns the port. */
    public synchronized int start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The certificate and key that build/server-cert.sh made. */
    static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore", "target/server-cert/server.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** An answer: HTTP status and JSON body. */
    static class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    static Answer error(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        o.addProperty("code", code);
        o.add("fields", new JsonArray());
        return new Answer(status, o);
    }

    static Answer ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("result", result);
        return new Answer(200, o);
    }

    void handle(HttpExchange ex) throws IOException {
        File file = new File(files, ex.getRequestURI().getPath());
        if (!ex.getRequestURI().getPath().contains("/timeClock/") && file.isFile()) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        Answer answer;
        try {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), query,
                    body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
        } catch (RuntimeException e) {
            answer = error(400, "BAD_REQUEST", String.valueOf(e.getMessage()));
        }
        byte[] bytes = GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    synchronized Answer answer(String method, String path, Map<String, String> q, JsonObject body) {
        if (!path.contains("/timeClock/")) return error(404, "NOT_FOUND", "no such path");
        Answer refused = checkTimeClock(q);
        if (refused != null) return refused;
        String serial = q.get("deviceSerialNumber");
        if (path.endsWith("/timeClock/syncEmployees") && method.equals("POST")) return syncEmployees(serial, body);
        if (path.endsWith("/timeClock/sync") && method.equals("POST")) return sync(body);
        if (path.endsWith("/timeClock/punchEmployee") && method.equals("POST")) return punchEmployee(body);
        if (path.endsWith("/timeClock/getEmployeeTimesheetInfo") && method.equals("GET")) {
            return timesheetInfo(Integer.parseInt(q.get("employeeId")));
        }
        return error(404, "NOT_FOUND", "no such endpoint");
    }

    /** The tenant, time clock, token and device serial number that every call carries. */
    Answer checkTimeClock(Map<String, String> q) {
        boolean tenantKnown = false;
        for (JsonElement e : timeClocks) {
            JsonObject tc = e.getAsJsonObject();
            if (!tc.get("tenantCode").getAsString().equals(q.get("tenantCode"))) continue;
            tenantKnown = true;
            if (!tc.get("timeClockCode").getAsString().equals(q.get("timeClockCode"))
                    || !tc.get("authenticationToken").getAsString().equals(q.get("authenticationToken"))) {
                continue;
            }
            for (JsonElement s : tc.getAsJsonArray("deviceSerialNumbers")) {
                if (s.getAsString().equals(q.get("deviceSerialNumber"))) {
                    currentTimeClock = tc;
                    return null;
                }
            }
            return error(400, "INVALID_TIME_CLOCK_DEVICE_SERIAL_NUMBER", "device not registered");
        }
        return tenantKnown ? error(401, "TIME_CLOCK_NOT_FOUND", "time clock not found")
                : error(400, "TENANT_HEADER_WAS_NOT_FOUND", "tenant not found");
    }

    private JsonObject currentTimeClock;

    /** The roster: employees the device lacks, those changed since it was last sent them, those gone. */
    Answer syncEmployees(String serial, JsonObject body) {
        Map<Integer, Integer> sent = sentVersions.computeIfAbsent(serial, k -> new HashMap<>());
        JsonArray inserts = new JsonArray(), updates = new JsonArray(), deletes = new JsonArray();
        List<Integer> onDevice = new ArrayList<>();
        if (body.has("eeIds")) {
            for (JsonElement e : body.getAsJsonArray("eeIds")) onDevice.add(e.getAsInt());
        }
        for (int id : onDevice) {
            if (!employees.containsKey(id)) {
                JsonObject gone = new JsonObject();
                gone.addProperty("id", id);
                deletes.add(gone);
            } else if (!versions.getOrDefault(id, 0).equals(sent.get(id))) {
                updates.add(employees.get(id));
            }
        }
        sent.clear();
        for (Map.Entry<Integer, JsonObject> e : employees.entrySet()) {
            if (!onDevice.contains(e.getKey())) inserts.add(e.getValue());
            sent.put(e.getKey(), versions.getOrDefault(e.getKey(), 0));
        }
        JsonObject result = new JsonObject();
        result.add("timeClockMessage", currentTimeClock.get("message"));
        result.add("color", currentTimeClock.get("color"));
        result.add("logo", JsonNull.INSTANCE);
        result.add("employeesToInsert", inserts);
        result.add("employeesToUpdate", updates);
        result.add("employeesToDelete", deletes);
        return ok(result);
    }

    /** Employee edits and offline punches, with a result per punch. */
    Answer sync(JsonObject body) {
        if (body.has("employees")) {
            for (JsonElement e : body.getAsJsonArray("employees")) {
                JsonObject edit = e.getAsJsonObject();
                JsonObject emp = employees.get(edit.get("id").getAsInt());
                if (emp == null) continue;
                for (String field : new String[]{"pin", "card", "fingerprint", "fingerprintSecondary"}) {
                    if (!edit.has(field)) continue;
                    String value = edit.get(field).isJsonNull() ? "" : edit.get(field).getAsString();
                    emp.add(field, value.isEmpty() ? JsonNull.INSTANCE : edit.get(field));
                }
                versions.merge(edit.get("id").getAsInt(), 1, Integer::sum);
            }
        }
        JsonArray results = new JsonArray();
        if (body.has("punchData")) {
            for (JsonElement e : body.getAsJsonArray("punchData")) {
                JsonObject punch = e.getAsJsonObject();
                String code = record(punch, true);
                JsonObject r = new JsonObject();
                r.add("offlinePunchId", punch.get("offlinePunchId"));
                r.addProperty("success", code == null);
                r.addProperty("error", code);
                results.add(r);
            }
        }
        return ok(results);
    }

    Answer punchEmployee(JsonObject body) {
        String code = record(body, false);
        if (code != null) return error(400, code, code);
        return ok(body);
    }

    static Instant parseTime(String punchTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return f.parse(punchTime).toInstant();
        } catch (ParseException e) {
            return null;
        }
    }

    /** Records a punch; returns the error code that refuses it, or null. */
    public String record(JsonObject punch, boolean offline) {
        int employeeId = punch.get("employeeId").getAsInt();
        if (!employees.containsKey(employeeId)) return "EMPLOYEE_NOT_FOUND";
        int type = punch.get("punchType").getAsInt();
        Instant time = parseTime(punch.get("punchTime").getAsString());
        List<Punch> list = punches.computeIfAbsent(employeeId, k -> new ArrayList<>());
        Punch last = list.isEmpty() ? null : list.get(list.size() - 1);
        if (time == null || time.isAfter(Instant.now().plus(5, ChronoUnit.MINUTES))
                || (offline && last != null && time.isBefore(last.time))) {
            return "INVALID_TIME_CLOCK_OFFLINE_PUNCH_DATE";
        }
        boolean in = last != null && last.type != OUT;
        if (type == IN && in) return "EMPLOYEE_HAS_ALREADY_STARTED_TASK";
        if (type != IN && !in) return "EMPLOYEE_DOES_NOT_HAVE_STARTED_TIMESHEET_TASK";
        boolean removeTime = punch.has("isRemoveTime") && !punch.get("isRemoveTime").isJsonNull()
                && punch.get("isRemoveTime").getAsBoolean();
        list.add(new Punch(type, time, removeTime, punch));
        return null;
    }

    ZoneId zone() {
        JsonElement z = inOut.get("zoneId");
        return z == null || z.isJsonNull() ? ZoneId.systemDefault() : ZoneId.of(z.getAsString());
    }

    /** Hours worked between from and to: each In or Transfer runs to the next punch (or now). */
    double hoursWorked(List<Punch> list, Instant from, Instant to) {
        long seconds = 0;
        for (int i = 0; i < list.size(); i++) {
            Punch p = list.get(i);
            if (p.type == OUT) continue;
            Punch next = i + 1 < list.size() ? list.get(i + 1) : null;
            if (next != null && next.removeTime) continue;
            Instant start = p.time.isBefore(from) ? from : p.time;
            Instant end = next == null ? Instant.now() : next.time;
            if (end.isAfter(to)) end = to;
            if (end.isAfter(start)) seconds += start.until(end, ChronoUnit.SECONDS);
        }
        return Math.round(seconds / 36.0) / 100.0;
    }

    static final String[][] SELECTED = {
            {"paycodeId", "selectedPaycodeId"}, {"assignmentId", "selectedAssignmentId"},
            {"workLocationId", "selectedWorkLocationId"}, {"workLocationAreaId", "selectedWorkLocationAreaId"},
            {"projectId", "selectedProjectId"}, {"subProjectId", "selectedSubProjectId"},
            {"taskId", "selectedTaskId"}, {"subTaskId", "selectedSubTaskId"},
            {"customValue1", "selectedCustomValue1"}, {"customValue2", "selectedCustomValue2"},
            {"customValue3", "selectedCustomValue3"}, {"customValue4", "selectedCustomValue4"}};

    /** What the In/Out screen offers, with this employee's punch state, times and last selections. */
    Answer timesheetInfo(int employeeId) {
        if (!employees.containsKey(employeeId)) return error(400, "EMPLOYEE_NOT_FOUND", "no such employee");
        JsonObject result = inOut.deepCopy();
        List<Punch> list = punches.getOrDefault(employeeId, new ArrayList<>());
        Punch last = list.isEmpty() ? null : list.get(list.size() - 1);
        boolean in = last != null && last.type != OUT;
        result.addProperty("employeeId", employeeId);
        result.addProperty("isPucnhedIn", in);
        result.addProperty("timerStartDateTime",
                in ? LocalDateTime.ofInstant(last.time, zone()).truncatedTo(ChronoUnit.SECONDS).toString() : null);
        ZonedDateTime today = ZonedDateTime.now(zone()).truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        result.addProperty("totalWorkedToday", hoursWorked(list, today.toInstant(), Instant.now()));
        result.addProperty("totalWorkedThisWeek", hoursWorked(list, monday.toInstant(), Instant.now()));
        for (String[] s : SELECTED) {
            JsonElement value = last == null ? null : last.body.get(s[0]);
            result.add(s[1], value == null ? JsonNull.INSTANCE : value);
        }
        return ok(result);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("server.port", "8443"));
        File data = new File(System.getProperty("server.data", "stubs/server/data.json"));
        int bound = new TimeClockServer(data).start(port);
        System.out.println("Time-clock server stand-in on https://localhost:" + bound + "/ with " + data);
        Thread.currentThread().join();
    }
}

/*
 * Stand-in for the app's backend (test support, not app code): a small in-memory server
 * speaking the wire protocol the app's SDK core uses (models, queries, references, files,
 * users, tokens). It starts from a seed file and writes what a real backend would mail
 * (confirmation PINs, new passwords) to its log and stdout. Runs on loopback only.
 */
package backend;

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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Backend {

    static final String PREFIX = "/yambas/rest/apps/";
    static final String MODULE = "ULF0Main";
    /** Reference attributes: "Class.attribute" to the referenced class. */
    static final Map<String, String> REFS = new LinkedHashMap<>();
    static final List<String> CLASSES = Arrays.asList("AdvertisementScreen", "AppUser", "Bike",
            "BikeAllocation", "FeedbackSettings", "LocalGroup", "Partner", "Reservation", "Setting", "UserRoles");
    static {
        REFS.put("Reservation.bikeId", "Bike");
        REFS.put("Reservation.userId", "AppUser");
        REFS.put("BikeAllocation.bikeId", "Bike");
        REFS.put("BikeAllocation.partnerId", "Partner");
        REFS.put("Partner.localGroupId", "LocalGroup");
        REFS.put("AppUser.roleId", "UserRoles");
    }
    private static final List<String> HIDDEN = Arrays.asList("password", "confirmationPin", "sessionToken");

    /** One stored object. */
    static final class Obj {
        final String cls;
        final String id;
        final Map<String, Object> fields = new LinkedHashMap<>();
        final Map<String, List<String>> refs = new LinkedHashMap<>();
        long createdAt = System.currentTimeMillis();
        long lastModifiedAt = createdAt;

        Obj(String cls, String id) {
            this.cls = cls;
            this.id = id;
        }
    }

    /** An HTTP error answer. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String error) {
            super(error);
            this.code = code;
        }
    }

    private final Map<String, Map<String, Obj>> store = new HashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {userId, expiry ms}
    private final Map<String, String> refreshTokens = new HashMap<>(); // refresh token -> userId
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();
    private final String publicBase;
    private volatile long tokenLifetimeSeconds;
    private boolean verbose;
    private HttpServer server;

    private Backend(String seedPath) throws IOException {
        publicBase = System.getProperty("backend.publicBase", "https://quavera.org/yambas/rest/apps/ULF0");
        tokenLifetimeSeconds = Long.getLong("backend.tokenLifetimeSeconds", 3600L);
        for (String c : CLASSES) {
            store.put(c, new LinkedHashMap<String, Obj>());
        }
        loadSeed(seedPath);
    }

    // ---------------------------------------------------------------- entry points

    /** Starts it from stubs/backend/seed.json (relative to the working dir) on port (0 = a free one). */
    public static Backend start(int port) throws IOException {
        return start(port, System.getProperty("backend.seed", "stubs/backend/seed.json"));
    }

    /** Starts it from the given seed file on 127.0.0.1:port (0 = a free one). */
    public static Backend start(int port, String seedPath) throws IOException {
        Backend b = new Backend(seedPath);
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    /** Usage: java backend.Backend [port, default 8089] [seed path]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Backend b = start(port, args.length > 1 ? args[1] : System.getProperty("backend.seed", "stubs/backend/seed.json"));
        b.verbose = true;
        System.out.println("Backend stand-in running at " + b.getUrl() + " (apps under " + PREFIX + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The scheme, host and port to give the app as its endpoint, e.g. http://127.0.0.1:8089. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Session tokens issued from now on live this long. */
    public void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** Everything logged so far. */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The last confirmation PIN "mailed" to userName, or null. */
    public String lastPin(String userName) {
        return lastLogged("PIN for " + userName + ": ");
    }

    /** The last new password "mailed" to userName, or null. */
    public String lastNewPassword(String userName) {
        return lastLogged("New password for " + userName + ": ");
    }

    private String lastLogged(String prefix) {
        List<String> lines = getLog();
        for (int k = lines.size() - 1; k >= 0; k--) {
            if (lines.get(k).startsWith(prefix)) {
                return lines.get(k).substring(prefix.length());
            }
        }
        return null;
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    // ---------------------------------------------------------------- seed

    @SuppressWarnings("unchecked")
    private void loadSeed(String path) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        Map<String, Object> seedFiles = (Map<String, Object>) seed.get("files");
        if (seedFiles != null) {
            for (Map.Entry<String, Object> e : seedFiles.entrySet()) {
                Map<String, Object> spec = (Map<String, Object>) e.getValue();
                files.put(e.getKey(), spec.containsKey("base64")
                        ? Base64.getDecoder().decode((String) spec.get("base64"))
                        : png(Integer.parseInt(((String) spec.get("color")).substring(1), 16),
                                num(spec.get("width"), 64), num(spec.get("height"), 64)));
                fileTypes.put(e.getKey(), "image/png");
            }
        }
        Map<String, Object> objects = (Map<String, Object>) seed.get("objects");
        for (Map.Entry<String, Object> e : objects.entrySet()) {
            for (Object o : (List<Object>) e.getValue()) {
                Map<String, Object> m = (Map<String, Object>) o;
                Obj obj = new Obj(e.getKey(), m.containsKey("id") ? (String) m.get("id") : newId());
                for (Map.Entry<String, Object> f : m.entrySet()) {
                    if (f.getKey().equals("id")) {
                        continue;
                    }
                    if (REFS.containsKey(obj.cls + "." + f.getKey())) {
                        obj.refs.put(f.getKey(), f.getValue() instanceof List
                                ? new ArrayList<>((List<String>) f.getValue())
                                : new ArrayList<>(Collections.singletonList((String) f.getValue())));
                    } else {
                        obj.fields.put(f.getKey(), seedValue(f.getValue()));
                    }
                }
                store.get(obj.cls).put(obj.id, obj);
                if (obj.fields.get("confirmationPin") != null) {
                    log("PIN for " + obj.fields.get("userName") + ": " + obj.fields.get("confirmationPin"));
                }
            }
        }
    }

    private static int num(Object o, int def) {
        return o == null ? def : ((Number) o).intValue();
    }

    /** "now", "now-30d", "now+2h" become epoch ms; "file:name" becomes that file's href. */
    private Object seedValue(Object v) {
        if (!(v instanceof String)) {
            return v;
        }
        String s = (String) v;
        Matcher m = Pattern.compile("now(?:([+-])(\\d+)([dhm]))?").matcher(s);
        if (m.matches()) {
            long unit = m.group(3) == null ? 0 : m.group(3).equals("d") ? 86400000L : m.group(3).equals("h") ? 3600000L : 60000L;
            long amount = m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * unit;
            return System.currentTimeMillis() + ("-".equals(m.group(1)) ? -amount : amount);
        }
        return s.startsWith("file:") ? publicBase + "/files/" + s.substring(5) : s;
    }

    /** A w x h PNG of one RGB colour. */
    static byte[] png(int rgb, int w, int h) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(int32(data.length));
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    // ---------------------------------------------------------------- objects

    private String newId() {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < 12; k++) {
            b.append(String.format("%02x", random.nextInt(256)));
        }
        return b.toString();
    }

    private String href(Obj o) {
        return publicBase + "/models/" + MODULE + "/" + o.cls + "/" + o.id;
    }

    private static List<String> refNames(String cls) {
        List<String> names = new ArrayList<>();
        for (String key : REFS.keySet()) {
            if (key.startsWith(cls + ".")) {
                names.add(key.substring(cls.length() + 1));
            }
        }
        return names;
    }

    private Map<String, Object> toJson(Obj o, boolean withReferencedHrefs) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("href", href(o));
        m.put("createdAt", o.createdAt);
        m.put("lastModifiedAt", o.lastModifiedAt);
        for (Map.Entry<String, Object> f : o.fields.entrySet()) {
            if (!HIDDEN.contains(f.getKey())) {
                m.put(f.getKey(), f.getValue());
            }
        }
        Map<String, Object> referenced = new LinkedHashMap<>();
        for (String ref : refNames(o.cls)) {
            m.put(ref + "Href", href(o) + "/" + ref);
            List<String> hrefs = new ArrayList<>();
            for (Obj target : targets(o, ref)) {
                hrefs.add(href(target));
            }
            if (!hrefs.isEmpty()) {
                referenced.put(ref, hrefs);
            }
        }
        if (withReferencedHrefs) {
            m.put("referencedHrefs", referenced);
        }
        return m;
    }

    private List<Obj> targets(Obj o, String ref) {
        List<Obj> result = new ArrayList<>();
        Map<String, Obj> targetStore = store.get(REFS.get(o.cls + "." + ref));
        List<String> ids = o.refs.get(ref);
        if (ids != null) {
            for (String id : ids) {
                if (targetStore.containsKey(id)) {
                    result.add(targetStore.get(id));
                }
            }
        }
        return result;
    }

    /** The values of a dotted path on an object, following references. */
    private List<Object> values(Obj o, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        List<Object> result = new ArrayList<>();
        if (REFS.containsKey(o.cls + "." + head)) {
            for (Obj target : targets(o, head)) {
                result.addAll(rest == null ? Collections.<Object>singletonList(target.id) : values(target, rest));
            }
            return result;
        }
        Object v = head.equals("id") ? o.id : head.equals("createdAt") ? (Object) o.createdAt
                : head.equals("lastModifiedAt") ? (Object) o.lastModifiedAt
                : HIDDEN.contains(head) ? null : o.fields.get(head);
        while (rest != null && v instanceof Map) {
            dot = rest.indexOf('.');
            v = ((Map<?, ?>) v).get(dot < 0 ? rest : rest.substring(0, dot));
            rest = dot < 0 ? null : rest.substring(dot + 1);
        }
        if (v instanceof List) {
            result.addAll((List<?>) v);
        } else if (v != null && rest == null) {
            result.add(v);
        }
        return result;
    }

    private List<Obj> select(String cls, String q) {
        Query query = Query.parse(q);
        List<Obj> all = new ArrayList<>();
        for (Obj o : store.get(cls).values()) {
            if (query.matches(o, (object, path) -> values((Obj) object, path))) {
                all.add(o);
            }
        }
        int from = Math.min(Math.max(query.offset, 0), all.size());
        int to = query.limit < 0 ? all.size() : Math.min(all.size(), from + query.limit);
        return all.subList(from, to);
    }

    /** Copies the body's plain fields onto o; ids, hrefs and references are the server's own. */
    private void apply(Obj o, Map<String, Object> body) {
        for (Map.Entry<String, Object> e : body.entrySet()) {
            String k = e.getKey();
            if (k.equals("id") || k.equals("href") || k.equals("createdAt") || k.equals("lastModifiedAt")
                    || k.equals("referencedHrefs") || k.endsWith("Href") || REFS.containsKey(o.cls + "." + k)) {
                continue;
            }
            if (e.getValue() == null) {
                o.fields.remove(k);
            } else {
                o.fields.put(k, e.getValue());
            }
        }
        o.lastModifiedAt = System.currentTimeMillis();
    }

    private Obj userNamed(String userName) {
        for (Obj u : store.get("AppUser").values()) {
            if (u.fields.get("userName") != null && u.fields.get("userName").equals(userName)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- users and tokens

    /** The user a request authenticates as; null for a guest. Bad credentials fail with 401. */
    private Obj authenticate(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.trim().isEmpty()) {
            return null;
        }
        if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            Object[] t = tokens.get(auth.substring(7).trim());
            Obj user = t == null ? null : store.get("AppUser").get((String) t[0]);
            if (user == null || System.currentTimeMillis() >= (Long) t[1]) {
                throw new Fail(401, "token");
            }
            return user;
        }
        String[] cred = basic(auth);
        Obj user = cred == null ? null : userNamed(cred[0]);
        if (user == null || !cred[1].equals(user.fields.get("password"))) {
            throw new Fail(401, "unauthorized");
        }
        return user;
    }

    /** {userName, password} of a Basic header, or null. */
    private static String[] basic(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String s = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = s.indexOf(':');
        return colon < 0 ? new String[] {s, ""} : new String[] {s.substring(0, colon), s.substring(colon + 1)};
    }

    private Obj requireUser(HttpExchange ex) {
        Obj user = authenticate(ex);
        if (user == null) {
            throw new Fail(401, "unauthorized");
        }
        return user;
    }

    private Map<String, Object> issueToken(Obj user, String refreshToken) {
        String access = newId() + newId();
        long expiry = System.currentTimeMillis() + tokenLifetimeSeconds * 1000;
        tokens.put(access, new Object[] {user.id, expiry});
        if (refreshToken == null) {
            refreshToken = newId() + newId();
            refreshTokens.put(refreshToken, user.id);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", access);
        m.put("token_type", "bearer");
        m.put("refresh_token", refreshToken);
        m.put("expires_in", tokenLifetimeSeconds);
        m.put("expirationDate", expiry);
        return m;
    }

    private String secret(int length, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < length; k++) {
            b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 500;
        try {
            code = route(ex);
        } catch (Fail f) {
            code = send(ex, f.code, Collections.singletonMap("error", f.getMessage()));
        } catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
            code = send(ex, 400, Collections.singletonMap("error", String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = send(ex, 500, Collections.singletonMap("error", String.valueOf(e)));
        } finally {
            if (verbose) {
                System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
            }
            ex.close();
        }
    }

    @SuppressWarnings("unchecked")
    private int route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(PREFIX)) {
            throw new Fail(404, "not found");
        }
        String[] s = path.substring(PREFIX.length()).split("/");
        String method = ex.getRequestMethod();
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        boolean withRefs = "true".equals(params.get("withReferencedHrefs"));
        int n = s.length; // s[0] is the app name, served the same whatever it is

        if (n == 3 && s[1].equals("oauth") && s[2].equals("token") && method.equals("POST")) {
            Map<String, String> body = form(new String(read(ex), StandardCharsets.UTF_8));
            if ("refresh_token".equals(body.get("grant_type"))) {
                String userId = refreshTokens.get(body.get("refresh_token"));
                if (userId == null || !store.get("AppUser").containsKey(userId)) {
                    throw new Fail(401, "token");
                }
                return send(ex, 200, issueToken(store.get("AppUser").get(userId), body.get("refresh_token")));
            }
            return send(ex, 200, issueToken(requireUser(ex), null));
        }
        if (n >= 2 && s[1].equals("files")) {
            if (n == 2 && method.equals("POST")) {
                requireUser(ex);
                String id = newId();
                files.put(id, read(ex));
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                fileTypes.put(id, type == null ? "application/octet-stream" : type);
                return created(ex, publicBase + "/files/" + id);
            }
            String id = n == 3 ? s[2].replaceFirst("\\.img$", "") : null;
            if (id == null || !files.containsKey(id) || !method.equals("GET")) {
                throw new Fail(404, "file");
            }
            ex.getResponseHeaders().set("Content-Type", fileTypes.get(id));
            return bytes(ex, 200, files.get(id));
        }
        if (n < 2 || !s[1].equals("models")) {
            throw new Fail(404, "not found");
        }
        if (n >= 3 && s[2].equals("me")) {
            Obj me = requireUser(ex);
            if (n == 3 && method.equals("GET")) {
                return send(ex, 200, toJson(me, withRefs));
            }
            if (n == 4 && s[3].equals("password") && method.equals("PUT")) {
                Object pw = ((Map<String, Object>) Json.parse(new String(read(ex), StandardCharsets.UTF_8))).get("password");
                if (!(pw instanceof String) || ((String) pw).isEmpty()) {
                    throw new Fail(400, "password");
                }
                me.fields.put("password", pw);
                me.lastModifiedAt = System.currentTimeMillis();
                return bytes(ex, 204, null);
            }
            throw new Fail(404, "not found");
        }
        if (n == 3 && s[2].equals("requestNewPassword") && method.equals("POST")) {
            String[] cred = basic(ex.getRequestHeaders().getFirst("Authorization"));
            if (cred == null) {
                throw new Fail(401, "unauthorized");
            }
            Obj user = userNamed(cred[0]);
            if (user == null) {
                throw new Fail(404, "user");
            }
            String pw = secret(8, "abcdefghkmnpqrstuvwxyz23456789");
            user.fields.put("password", pw);
            log("New password for " + cred[0] + ": " + pw);
            return bytes(ex, 200, null);
        }
        if (n < 4) {
            throw new Fail(404, "not found");
        }
        String cls = (s[2].equals("Basics") && s[3].equals("User")) ? "AppUser" : s[3];
        Map<String, Obj> objects = store.get(cls);
        if (objects == null) {
            throw new Fail(404, "model");
        }
        if (n == 4 && method.equals("GET")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Obj o : select(cls, params.get("q"))) {
                list.add(toJson(o, withRefs));
            }
            return send(ex, 200, list);
        }
        if (n == 4 && method.equals("POST")) {
            Map<String, Object> body = (Map<String, Object>) Json.parse(new String(read(ex), StandardCharsets.UTF_8));
            Obj o = new Obj(cls, newId());
            if (cls.equals("AppUser")) {
                String userName = (String) body.get("userName");
                if (userName == null || userName.isEmpty()) {
                    throw new Fail(400, "userName");
                }
                if (userNamed(userName) != null) {
                    throw new Fail(409, "id exists");
                }
                String[] cred = basic(ex.getRequestHeaders().getFirst("Authorization"));
                apply(o, body);
                if (!(body.get("password") instanceof String) && cred != null) {
                    o.fields.put("password", cred[1]);
                }
                o.fields.remove("sessionToken");
                o.fields.put("confirmationPin", String.format("%04d", random.nextInt(10000)));
                log("PIN for " + userName + ": " + o.fields.get("confirmationPin"));
            } else {
                requireUser(ex);
                apply(o, body);
            }
            objects.put(o.id, o);
            return created(ex, href(o));
        }
        if (n == 5 && s[4].equals("count") && method.equals("GET")) {
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            return bytes(ex, 200, String.valueOf(select(cls, params.get("q")).size()).getBytes(StandardCharsets.UTF_8));
        }
        Obj o = objects.get(s[4]);
        if (o == null) {
            throw new Fail(404, "not found");
        }
        if (n == 5) {
            if (method.equals("GET")) {
                return send(ex, 200, toJson(o, withRefs));
            }
            requireUser(ex);
            if (method.equals("PUT")) {
                Map<String, Object> body = new LinkedHashMap<>(
                        (Map<String, Object>) Json.parse(new String(read(ex), StandardCharsets.UTF_8)));
                Object pin = cls.equals("AppUser") ? body.remove("confirmationPin") : null;
                if (cls.equals("AppUser")) {
                    body.remove("password");
                    body.remove("sessionToken");
                    Object name = body.get("userName");
                    if (name != null && !name.equals(o.fields.get("userName")) && userNamed(name.toString()) != null) {
                        throw new Fail(409, "id exists");
                    }
                }
                apply(o, body);
                // the right PIN confirms the e-mail address and activates the user
                if (pin != null && String.valueOf(pin).equals(o.fields.get("confirmationPin"))) {
                    o.fields.put("emailAddressConfirmed", 1L);
                    o.fields.put("active", 1L);
                    log("Confirmed " + o.fields.get("userName"));
                }
                return send(ex, 200, toJson(o, withRefs));
            }
            if (method.equals("DELETE")) {
                objects.remove(o.id);
                for (Map<String, Obj> all : store.values()) {
                    for (Obj other : all.values()) {
                        for (Map.Entry<String, List<String>> r : other.refs.entrySet()) {
                            if (REFS.get(other.cls + "." + r.getKey()).equals(cls)) {
                                r.getValue().remove(o.id);
                            }
                        }
                    }
                }
                return bytes(ex, 204, null);
            }
            throw new Fail(405, "method");
        }
        String ref = s[5];
        String targetCls = REFS.get(cls + "." + ref);
        if (targetCls == null || n > 7) {
            throw new Fail(404, "not found");
        }
        if (n == 6 && method.equals("GET")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Obj t : targets(o, ref)) {
                list.add(toJson(t, withRefs));
            }
            return send(ex, 200, list);
        }
        requireUser(ex);
        if (n == 6 && method.equals("POST")) {
            Object href = ((Map<String, Object>) Json.parse(new String(read(ex), StandardCharsets.UTF_8))).get("href");
            String id = href == null ? "" : href.toString().substring(href.toString().lastIndexOf('/') + 1);
            Obj target = store.get(targetCls).get(id);
            if (target == null) {
                throw new Fail(404, "referenced object");
            }
            // every reference of this app's classes holds one object: a new one replaces the old
            o.refs.put(ref, new ArrayList<>(Collections.singletonList(id)));
            o.lastModifiedAt = System.currentTimeMillis();
            return created(ex, href(target));
        }
        if (n == 7 && method.equals("DELETE")) {
            List<String> ids = o.refs.get(ref);
            if (ids != null) {
                ids.remove(s[6]);
            }
            return bytes(ex, 204, null);
        }
        throw new Fail(405, "method");
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            b.write(buf, 0, r);
        }
        return b.toByteArray();
    }

    private static int send(HttpExchange ex, int code, Object json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        return bytes(ex, code, Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static int created(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        return bytes(ex, 201, null);
    }

    private static int bytes(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        return code;
    }
}
